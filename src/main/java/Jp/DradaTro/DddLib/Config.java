/*
 * Holds the library's settings in Properties whose defaults table is filled from DefaultConfig, so
 * values set on this object override defaults and unset keys fall back to them. Getters return
 * trimmed values. The list getters split a comma-separated value into trimmed Vector entries, and
 * the list setters join a collection back into one such string.
 */
package Jp.DradaTro.DddLib;

import Jp.DradaTro.DddLib.Base.Jdk13Helper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

class Config extends Properties
{
  public static final String GW_HOSTS = "GW_HOSTS";
  public static final String HTTP_PROXY_HOST = "HTTP_PROXY_HOST";
  public static final String SECRET = "SECRET";
  public static final String KEY_HA1 = "KEY_HA1";
  public static final String TRUSTED_HOSTS = "TRUSTED_HOSTS";
  public static final String ACCEPT_LANGUAGE = "ACCEPT_LANGUAGE";
  public static final String SSL_ALGORITHM = "SSL_ALGORITHM";
  public static final String TIMEOUT = "TIMEOUT";
  private static final String SEPARATOR = ",";

  public Config()
  {
    // A fresh Properties is passed as the defaults table and filled below through the inherited
    // defaults field.
    super(new Properties());

    Logger logger = LoggerFactory.getLogger();
    try
    {
      DefaultConfig res = DefaultConfig.getInstance();

      Enumeration e = res.getKeys();

      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        String value = res.get(key);
        // Empty or missing default values are skipped, so getters see null rather than "".
        if ((value == null) || (value.length() == 0))
          continue;
        this.defaults.setProperty(key, value);
      }
    }
    catch (Exception e)
    {
      // A DefaultConfig failure is only logged; the object stays usable with empty defaults.
      logger.fatal("Cache exception from DefaultConfig.getInstance().", e);
    }

    logger.debug("***** DefaultConfig values *****");
    Enumeration e = this.defaults.keys();

    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      logger.debug(key + " = " + this.defaults.get(key));
    }
    logger.debug("***** DefaultConfig values *****");
  }

  public Object clone()
  {
    // The copy builds its own defaults from DefaultConfig and copies only the explicitly set keys,
    // with values trimmed by get.
    Config copy = new Config();
    Iterator i = keySet().iterator();
    while (i.hasNext()) {
      String key = (String)i.next();
      copy.put(new String(key), new String(get(key)));
    }

    return copy;
  }

  /**
   * Looks in own entries, then defaults; trims the result and returns null when neither has the
   * key.
   */
  private String get(String key)
  {
    String s = getProperty(key);

    if (s != null) {
      s = s.trim();
    }

    return s;
  }

  private void set(String key, String value)
  {
    setProperty(key, value);
  }

  public String getGWHostsRaw() {
    return get(GW_HOSTS);
  }

  /**
   * Each piece produced by splitting on commas is trimmed; an absent key gives an empty Vector.
   */
  public Vector getGWHosts() {
    if (getGWHostsRaw() == null) {
      return new Vector();
    }
    String[] hosts = Jdk13Helper.splitString(getGWHostsRaw(), SEPARATOR);

    Vector v = new Vector();
    for (int i = 0; i < hosts.length; i++) {
      v.add(hosts[i].trim());
    }

    return v;
  }

  public void setGWHostsRaw(String urls) {
    set(GW_HOSTS, urls);
  }

  /**
   * Entries are trimmed and joined with commas, e.g. ["a ", " b"] becomes "a,b". An empty
   * collection, or one holding only an empty string, throws NoSuchElementException and leaves the
   * stored value unchanged.
   */
  public void setGWHosts(Collection urls) {
    StringBuffer buf = new StringBuffer();

    Iterator i = urls.iterator();
    while (i.hasNext()) {
      if (buf.length() > 0) {
        buf.append(SEPARATOR);
      }
      buf.append(((String)i.next()).trim());
    }

    if (buf.length() > 0) {
      setGWHostsRaw(buf.toString());
    } else {
      throw new NoSuchElementException("No Element.");
    }
  }

  public String getSecret()
  {
    return get(SECRET);
  }

  public void setSecret(String secret) {
    set(SECRET, secret);
  }

  public String getKeyHA1() {
    return get(KEY_HA1);
  }

  public void setKeyHA1(String key) {
    set(KEY_HA1, key);
  }

  public String getTrustedHostsRaw() {
    return get(TRUSTED_HOSTS);
  }

  /**
   * Splits and trims the same way as getGWHosts, and an absent key likewise gives an empty Vector.
   */
  public Vector getTrustedHosts() {
    if (getTrustedHostsRaw() == null) {
      return new Vector();
    }
    String[] hosts = Jdk13Helper.splitString(getTrustedHostsRaw(), SEPARATOR);

    Vector v = new Vector();
    for (int i = 0; i < hosts.length; i++) {
      v.add(hosts[i].trim());
    }

    return v;
  }

  public void setTrustedHostsRaw(String urls) {
    set(TRUSTED_HOSTS, urls);
  }

  /**
   * Joins with the same rules as setGWHosts, including the exception for an empty result.
   */
  public void setTrustedHosts(Collection urls) {
    StringBuffer buf = new StringBuffer();

    Iterator i = urls.iterator();
    while (i.hasNext()) {
      if (buf.length() > 0) {
        buf.append(SEPARATOR);
      }
      buf.append(((String)i.next()).trim());
    }

    if (buf.length() > 0) {
      setTrustedHostsRaw(buf.toString());
    } else {
      throw new NoSuchElementException("No Element.");
    }
  }

  /**
   * Returned unparsed as text; null when neither set nor defaulted.
   */
  public String getTimeOutRaw() {
    return get(TIMEOUT);
  }

  public void setTimeOutRaw(String sec) {
    set(TIMEOUT, sec);
  }

  public String getHttpProxyHost() {
    return get(HTTP_PROXY_HOST);
  }

  public void setHttpProxyHost(String url) {
    set(HTTP_PROXY_HOST, url);
  }

  public String getAcceptLanguage() {
    return get(ACCEPT_LANGUAGE);
  }

  public void setAcceptLanguage(String lang) {
    set(ACCEPT_LANGUAGE, lang);
  }

  public String getSslAlgorithm() {
    return get(SSL_ALGORITHM);
  }

  public void setSslAlgorithm(String name) {
    // put, like setProperty, rejects a null name with NullPointerException.
    put(SSL_ALGORITHM, name);
  }
}
