package Jp.DradaTro.DddLib.Base;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Base class of the messages exchanged with the gateway.
 */
public abstract class BaseMessage
	implements ResultCode {
	/**
	 * Charset used for URL encoding and decoding
	 */
	protected static final String ENCODE_CHARSET = "UTF-8";
	/**
	 * Message fields (name to value)
	 */
	protected Map fields = null;

	protected BaseMessage(final Map fields) {
		this.fields = fields;
	}

	/**
	 * Parses a URL-encoded body ("name=value&name=value") into a field map.
	 */
	public static Map getFieldMap(String body)
		throws DddException {
		// Later pairs with the same name overwrite earlier ones, because every pair goes into this
		// one table.
		Hashtable params = new Hashtable();
		try {
			// StringTokenizer skips empty tokens, so "a=1&&b=2" still yields two pairs.
			StringTokenizer st = new StringTokenizer(body, "&");
			int count = st.countTokens();
			if (count < 1) {
				return (params);
			}
			for (int i = 0; i < count; i++) {
				StringTokenizer pair = new StringTokenizer(st.nextToken(), "=");
				int pairCount = pair.countTokens();
				// A token made only of "=" has no parts. Parsing stops there and returns the
				// fields read so far.
				if (pairCount < 1) {
					return (params);
				}
				String name = Jdk13Helper.decodeURLDec(pair.nextToken(), ENCODE_CHARSET);
				String value = "";
				// A name with nothing after "=" gets an empty value. In "a=b=c" the value is "b"
				// and "c" is dropped.
				if (pairCount > 1) {
					value = Jdk13Helper.decodeURLDec(pair.nextToken(), ENCODE_CHARSET);
				}
				params.put(name, value);
			}
		} catch (UnsupportedEncodingException exp) {
			throw new DddException("M96", exp);
		}
		return (params);
	}
	/**
	 * Returns the whole message (start line, header and body).
	 */
	public String getMessage()
		throws DddException {
		// The body is built first because the header is derived from it.
		String sBody = getMessageBody();
		String sHeader = getMessageHeader(sBody);
		String sStartLine = getMessageStartLine();
		return (sStartLine + sHeader + sBody);
	}
	/**
	 * Returns the whole message with private fields masked, for logging.
	 */
	public String getMessageForLogging()
		throws DddException {
		// The header is derived from the masked body, so the logged header describes the masked
		// text, not the text sent.
		String sBody = getMessageBodyForLogging();
		String sHeader = getMessageHeader(sBody);
		String sStartLine = getMessageStartLine();
		return (sStartLine + sHeader + sBody);
	}
	/**
	 * Returns the start line of the message.
	 */
	protected abstract String getMessageStartLine()
		throws DddException;
	/**
	 * Returns the header of the message for the given body.
	 */
	protected abstract String getMessageHeader(String body)
		throws DddException;
	/**
	 * Returns the URL-encoded message body.
	 */
	public String getMessageBody()
		throws DddException {
		String body = "";
		try {
			String separator = "";
			// Pairs follow the map's iteration order. For a Hashtable that is not insertion order.
			Iterator it = fields.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				String value = (String) fields.get(name);
				// A null value is sent as "name=" rather than left out.
				if (value == null) {
					value = "";
				}
				body =
					body
						+ separator
						+ Jdk13Helper.encodeURLEnc(name, ENCODE_CHARSET)
						+ "="
						+ Jdk13Helper.encodeURLEnc(value, ENCODE_CHARSET);
				separator = "&";
			}
		} catch (UnsupportedEncodingException exp) {
			throw new DddException("M96", exp);
		}
		return (body);
	}
	/**
	 * Returns the URL-encoded message body with private fields masked.
	 */
	public String getMessageBodyForLogging()
		throws DddException {
		String body = "";
		try {
			String separator = "";
			Iterator it = fields.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				String value = (String) fields.get(name);
				if (value == null) {
					value = "";
				}
				String dispvalue = maskPrivateField(name, value);
				body =
					body
						+ separator
						+ Jdk13Helper.encodeURLEnc(name, ENCODE_CHARSET)
						+ "="
						+ Jdk13Helper.encodeURLEnc(dispvalue, ENCODE_CHARSET);
				separator = "&";
			}
		} catch (UnsupportedEncodingException exp) {
			throw new DddException("M96", exp);
		}
		return (body);
	}
	/**
	 * Masks the value of a private field for display.
	 */
	public abstract String maskPrivateField(String fieldName, String fieldValue);
	/**
	 * Masks a card number: characters from index 2 up to index 12 become '*'.
	 */
	public static String maskCardNumber(String cardNumberStr) {
		// Both null and empty input give "".
		if ((cardNumberStr == null) || (cardNumberStr.length() == 0)) {
			return ("");
		}
		// values shorter than 3 characters are returned unchanged
		if (cardNumberStr.length() < 3) {
			return (cardNumberStr);
		}
		StringBuffer sb = new StringBuffer(cardNumberStr);
		// The mask covers index 2 to 11, or stops at the end if the value is shorter.
		// "1234567890123456" becomes "12**********3456", and "12345" becomes "12***".
		int LEN = 12;
		if (LEN > cardNumberStr.length()) {
			LEN = cardNumberStr.length();
		}
		for (int i = 2; i < LEN; i++) {
			sb.setCharAt(i, '*');
		}
		return (sb.toString());
	}
	public Map getFields() {
		return (fields);
	}
}
