package Jp.DradaTro.DddLib.Base;

import java.util.Map;

/**
 * Request message sent to the gateway.
 */
public class RequestMessage extends BaseMessage
	implements RequestFixedValues, RequestTags {
	/**
	 * HMAC algorithm
	 */
	protected static final String HMAC_ALGORITHM = "HmacSHA1";
	protected String command = null;
	protected String secret = null;
	protected String keyHA1 = null;
	protected String acceptLanguage = null;
	protected String provider = null;

	public RequestMessage(
		final String command,
		final String secret,
		final String keyHA1,
		final String acceptLanguage,
		final Map fields,
		final String provider) {
		super(fields);
		this.command = command;
		this.secret = secret;
		this.keyHA1 = keyHA1;
		this.acceptLanguage = acceptLanguage;
		this.provider = provider;
	}

	/**
	 * Builds a request from an URL-encoded body; secret, key and provider are empty.
	 */
	public RequestMessage(
		final String command,
		final String acceptLanguage,
		final String bodyStr)
		throws DddException {
		// The field map comes from getFieldMap, so only the last value of a repeated name is kept.
		// The empty secret still appears in the path and in the Content-HMAC header.
		super(getFieldMap(bodyStr));
		this.command = command;
		this.secret = "";
		this.keyHA1 = "";
		this.acceptLanguage = acceptLanguage;
		this.provider = "";
	}
	/**
	 * Returns the whole message with an absolute URI in the start line, for proxies.
	 */
	public String getMessageForProxy(final String protocolHostPort)
		throws DddException {
		String sBody = getMessageBody();
		String sHeader = getMessageHeader(sBody);
		String sStartLine = getMessageStartLineForProxy(protocolHostPort);
		return (sStartLine + sHeader + sBody);
	}
	/**
	 * Returns the gateway URI path.
	 * The order of secret and command is swapped when the system property
	 * "Jp.DradaTro.DddLib.directPath" is set.
	 */
	public String getPath() {
		String propName = "Jp.DradaTro.DddLib.directPath";
		// Only the presence of the property matters; its value is ignored. With secret "s" and
		// command "auth", the path is "/3dgw/s/auth" by default and "/3dgw/auth/s" when it is set.
		if (System.getProperty(propName) == null) {
			// The "3dgw" here is a literal, not REQ_URI_HEAD_STR, so changing one does not change
			// the other.
			return ("/3dgw/" + secret + "/" + command);
		} else {
			return ("/3dgw/" + command + "/" + secret);
		}
	}
	protected String getMessageStartLine()
	{
		return ("POST " + getPath() + " HTTP/1.0\r\n");
	}
	/**
	 * Returns the start line with the path prefixed by protocol, host and port.
	 * @param protocolHostPort "protocol://hostname[:port]"; null or empty gives the plain start line
	 */
	protected String getMessageStartLineForProxy(
		final String protocolHostPort) {
		if (protocolHostPort == null)
			return getMessageStartLine();
		if (protocolHostPort.length() == 0)
			return getMessageStartLine();

		String path;
		if (protocolHostPort.endsWith("/")) {
			path = protocolHostPort + getPath().substring(1);
		} else {
			path = protocolHostPort + getPath();
		}
		return ("POST " + path + " HTTP/1.0\r\n");
	}
	/**
	 * Returns the HTTP header, including the HMAC of the body.
	 */
	protected String getMessageHeader(final String body)
		throws DddException {
		// The Content-HMAC value is taken over this exact body string. getMessage and
		// getMessageForProxy send the same string they pass here.
		String hmac = Crypto.hmac(provider, HMAC_ALGORITHM, keyHA1, body);
		// Content-length is a char count. That matches the byte count because encodeURLEnc emits
		// only ASCII. The header ends with a blank line before the body.
		return (REQ_HEADER_USER_AGENT
			+ ": "
			+ REQ_HVALUE_USER_AGENT_JAVA_100
			+ "\r\n"
			+ REQ_HEADER_CONT_TYPE
			+ ": "
			+ REQ_HVALUE_CONT_TYPE_APP_X_FORM
			+ "\r\n"
			+ REQ_HEADER_CONT_LENGTH
			+ ": "
			+ body.length()
			+ "\r\n"
			+ REQ_HEADER_CONT_HMAC
			+ ": "
			+ "h="
			+ REQ_HVALUE_HMAC_ALGORITHM
			+ "; s="
			+ secret
			+ "; v="
			+ hmac
			+ "\r\n"
			+ REQ_HEADER_ACCEPT_LANGUAGE
			+ ": "
			+ acceptLanguage
			+ "\r\n"
			+ "\r\n");
	}

	public String getCommand() {
		return command;
	}
	public Map getFields() {
		return fields;
	}
	public String getSecret() {
		return secret;
	}
	public String getAcceptLanguage() {
		return acceptLanguage;
	}
	public String getKeyHA1() {
		return keyHA1;
	}

	/**
	 * Masks the card number field for display.
	 */
	public String maskPrivateField(final String name, String value) {
		// The name is compared ignoring case. Only card-number is masked; other fields, card-exp
		// included, are logged as they are.
		if (name.equalsIgnoreCase(REQ_TAG_A_CARD_NUMBER)) { // card-number
			value = maskCardNumber(value);
		}
		return (value);
	}
}
