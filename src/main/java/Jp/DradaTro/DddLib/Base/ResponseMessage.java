package Jp.DradaTro.DddLib.Base;

import java.util.Map;

/**
 * Response message.
 */
public class ResponseMessage extends BaseMessage
	implements ResponseFixedValues, ResponseTags, RequestFixedValues, RequestTags {
	public ResponseMessage(Map fields) {
		super(fields);
	}
	/**
	 * The status line is always 200 OK, whatever MStatus the fields carry.
	 */
	protected String getMessageStartLine()
	{
		return ("HTTP/1.0 200 OK\r\n");
	}
	/**
	 * Returns the HTTP header for the given body.
	 */
	protected String getMessageHeader(String body)
		throws DddException {
		// These are the request header-name constants. Their text matches RES_HEADER_CONT_TYPE and
		// RES_HEADER_CONT_LENGTH.
		return (
			REQ_HEADER_CONT_TYPE
				+ ": "
				+ RES_HVALUE_CONT_TYPE_TEXT_HTML
				+ "\r\n"
				+ REQ_HEADER_CONT_LENGTH
				+ ": "
				+ body.length()
				+ "\r\n"
				+ "\r\n");
	}

	/**
	 * Masks the card number field for display.
	 */
	public String maskPrivateField(String name, String value) {
		if (name.equalsIgnoreCase(REQ_TAG_A_CARD_NUMBER)) { // card-number
			value = maskCardNumber(value);
		}
		return (value);
	}

}
