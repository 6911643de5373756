package Jp.DradaTro.DddLib.Base;

/**
 * Fixed values used in responses.
 */
public interface ResponseFixedValues {
	/**
	 * header: Content-type
	 */
	public final static String RES_HEADER_CONT_TYPE = "Content-type";
	/**
	 * header: Content-length
	 */
	public final static String RES_HEADER_CONT_LENGTH = "Content-length";
	/**
	 * header value: Content-type (text/html)
	 */
	public final static String RES_HVALUE_CONT_TYPE_TEXT_HTML = "text/html";
}
