package Jp.DradaTro.DddLib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Action code resource class
 * 
 * */
public final class ActionResource
{
  public static final String UNDEFINED = "-01";
  protected ResourceBundle actionCode = null;
  protected static ActionResource instance = null;
  protected static final String BASE_NAME = ActionResource.class.getPackage().getName() + ".ActionCode";

  private ActionResource()
  {
    this.actionCode = ResourceBundle.getBundle(BASE_NAME);
  }

  public static ActionResource getInstance()
  {
    if (instance == null)
      instance = new ActionResource();
    return instance;
  }

  /**
   * Get the action code for an error code from the ResourceBundle
   * @param sErrCode
   * @return the action code, or "-01" if undefined
   */
  public String find(String sErrCode)
  {
    try
    {
      String code = this.actionCode.getString(sErrCode);
      if ((code == null) || (code.length() == 0)) {
        return UNDEFINED;
      }
      return code;
    } catch (MissingResourceException exp) {
    }
    return UNDEFINED;
  }
}
