package Jp.DradaTro.DddLib.Base;

/**
 * Fixed values used in requests.
 */
public interface RequestFixedValues {
	/**
	 * Head of the request URI
	 */
	public final static String REQ_URI_HEAD_STR = "3dgw";
	/**
	 * URI command: auth
	 */
	public final static String REQ_COMMAND_AUTH = "auth";
	/**
	 * URI command: verify
	 */
	public final static String REQ_COMMAND_VERIFY = "verify";
	/**
	 * URI command: query
	 */
	public final static String REQ_COMMAND_QUERY = "query";
	/**
	 * attr: request message
	 */
	public final static String REQ_ATTR_REQ_MSG = "requestMessage";
	/**
	 * attr: merchant id
	 */
	public final static String REQ_ATTR_MERCHANT_ID = "merchantId";
	/**
	 * attr: dddEnable
	 */
	public final static String REQ_ATTR_DDD_ENABLE = "dddEnable";
	/**
	 * header: User-Agent
	 */
	public final static String REQ_HEADER_USER_AGENT = "User-Agent";
	/**
	 * header: Content-type
	 */
	public final static String REQ_HEADER_CONT_TYPE = "Content-type";
	/**
	 * header: Content-length
	 */
	public final static String REQ_HEADER_CONT_LENGTH = "Content-length";
	/**
	 * header: Content-HMAC
	 */
	public final static String REQ_HEADER_CONT_HMAC = "Content-HMAC";
	/**
	 * header: Accept-Language
	 */
	public final static String REQ_HEADER_ACCEPT_LANGUAGE = "Accept-Language";
	/**
	 * header value: User-Agent (Java)
	 */
	public final static String REQ_HVALUE_USER_AGENT_JAVA_100 =
		"3DLib/1.0.0(Java)";
	/**
	 * header value: Content-type
	 */
	public final static String REQ_HVALUE_CONT_TYPE_APP_X_FORM =
		"application/x-www-form-urlencoded";
	/**
	 * HMAC algorithm named in the Content-HMAC header
	 */
	public final static String REQ_HVALUE_HMAC_ALGORITHM = "HMAC-SHA1-160";
	/**
	 * header value: Accept-Language (Japanese)
	 */
	public final static String REQ_HVALUE_ACCEPT_LANGUAGE_JA = "ja";
	/**
	 * header value: Accept-Language (English)
	 */
	public final static String REQ_HVALUE_ACCEPT_LANGUAGE_EN = "en";
}
