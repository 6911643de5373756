package Jp.DradaTro.DddLib.Base;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception carrying a result code and an optional cause.
 */
public class DddException extends Exception implements ResultCode {

	/**
	 * Result code
	 */
	protected String resultCode = "";
	/**
	 * Comment
	 */
	protected String comment = "";
	/**
	 * Cause of this exception
	 */
	protected Throwable causeExp = null;

	private DddException() {
		super();
	}
	private DddException(Throwable cause) {
		super();
		causeExp = cause;
	}
	/**
	 * @param	rslt_code   result code
	 */
	public DddException(String rslt_code) {
		super();
		resultCode = rslt_code;
	}
	/**
	 * @param   rslt_code   result code
	 * @param    cmt        comment
	 */
	public DddException(String rslt_code, String cmt) {
		// Exception gets cmt as passed, even null, while the comment field is normalised to "".
		super(cmt);
		resultCode = rslt_code;
		if (cmt == null) {
			comment = "";
		} else {
			comment = cmt;
		}
	}
	/**
	 * @param   rslt_code   result code
	 * @param   cause       cause
	 */
	public DddException(String rslt_code, Throwable cause) {
		// No detail message is set. Only the result code and cause are kept.
		super();
		causeExp = cause;
		resultCode = rslt_code;
	}
	/**
	 * @param   rslt_code   result code
	 * @param   cause       cause
	 * @param    cmt        comment
	 */
	public DddException(String rslt_code, Throwable cause, String cmt) {
		super(cmt);
		causeExp = cause;
		resultCode = rslt_code;
		if (cmt == null) {
			comment = "";
		} else {
			comment = cmt;
		}
	}
	/**
	 * @return  result code
	 */
	public String getResultCode() {
		return (resultCode);
	}
	/**
	 * @return  cause of this exception, or null
	 */
	public Throwable getCause() {
		return (causeExp);
	}
	/**
	 * Prints this stack trace followed by the cause's.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		if (causeExp != null) {
			causeExp.printStackTrace();
		}
	}
	/**
	 * Prints this stack trace followed by the cause's.
	 * @param s PrintStream
	 */
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (causeExp != null) {
			causeExp.printStackTrace(s);
		}
	}
	/**
	 * Prints this stack trace followed by the cause's.
	 * @param s PrintWriter
	 */
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (causeExp != null) {
			causeExp.printStackTrace(s);
		}
	}
} // DddException
