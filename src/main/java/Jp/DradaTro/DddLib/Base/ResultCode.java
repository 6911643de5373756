/*
 * Defines string result codes that library code can return or compare, grouped by a leading
 * letter: K for the main success and failure outcomes, L for a subset of those failures, M for MDK
 * communication faults and B for the transaction log deletion batch. Within each letter the two
 * digits cluster by cause, so the codes fall in ranges such as K25–K35 for request headers and
 * K80–K87 for database steps. Nothing here holds state or runs logic, and a class that implements
 * this interface can use the names without qualifying them.
 */
package Jp.DradaTro.DddLib.Base;

/**
 * Result codes returned by the 3-D Secure library.
 * <p>
 * Every value is one letter and two digits, and no two constants share a value, so a code maps
 * back to exactly one name. These are compile-time constants that get inlined into callers, so
 * changing a value means recompiling those callers. Compare codes with equals, not ==.
 */
public interface ResultCode {
	
	// Success
	public final static String RESULT_CODE_SUCCESS_AUTH = "K01";
	/**
	 * Success is not tied to one letter: K01–K04 share the K prefix with the failures below, and
	 * B90 is the batch's success, so a caller cannot tell success from the first letter alone and
	 * must compare whole codes.
	 */
	public final static String RESULT_CODE_SUCCESS_VERIFY = "K02";
	public final static String RESULT_CODE_SUCCESS_VERIFY_ATTEMPT = "K03";
	public final static String RESULT_CODE_SUCCESS_QUERY = "K04";
											
	// General and MPI errors
	public final static String RESULT_CODE_OTHER_ERROR = "K10";
	/**
	 * No constant takes K05 through K09, so the failure codes start at K10.
	 */
	public final static String RESULT_CODE_MPI_CALL_FAILED_EXCEPTION = "K11";
	public final static String RESULT_CODE_MPI_CALL_FAILED_NOT_EXCEPTION = "K12";
	
	// Card and authentication errors
	public final static String RESULT_CODE_OFF_THE_DDD_SECURE_CARD = "K13";
	
	public static final String RESULT_CODE_DDD_SECURE_UNREGISTRATION = "K14";
											
	public static final String RESULT_CODE_VEREQ_ATTESTATION_IMPOSSIBLE = "K15";
	public static final String RESULT_CODE_TRANSACTION_INFO_NOT_FOUND = "K16";
	public static final String RESULT_CODE_TRANSACTION_STATE_NOT_PAREQ = "K17";
	public static final String RESULT_CODE_PARES_SIGNATURE_CHECK_FAILED = "K18";
	public static final String RESULT_CODE_PAREQ_ATTESTATION_IMPOSSIBLE = "K19";
	public static final String RESULT_CODE_AUTH_FAILED = "K20";
	public static final String RESULT_CODE_MERCHANT_NAME_EN_NOT_FOUND = "K21";
	public static final String RESULT_CODE_MERCHANT_URL_NOT_FOUND = "K22";
	
	// Request format and header errors
	public final static String RESULT_CODE_REQ_FORMAT_ERROR = "K25";
	/**
	 * K26–K30 name headers that are present but in error, while K31–K34 name the same headers when
	 * absent; ACCEPT_LANG has only the error form, K29, with no absent counterpart.
	 */
	public final static String RESULT_CODE_REQ_HEAD_USER_AGENT_ERROR = "K26";
	public final static String RESULT_CODE_REQ_HEAD_CONT_TYPE_ERROR = "K27";
	public final static String RESULT_CODE_REQ_HEAD_CONT_LENGTH_ERROR = "K28";
	public final static String RESULT_CODE_REQ_HEAD_ACCEPT_LANG_ERROR = "K29";
	public final static String RESULT_CODE_REQ_HEAD_CONT_HMAC_ERROR = "K30";
	public final static String RESULT_CODE_REQ_HEAD_USER_AGENT_NONE = "K31";
	public final static String RESULT_CODE_REQ_HEAD_CONT_TYPE_NONE = "K32";
	public final static String RESULT_CODE_REQ_HEAD_CONT_LENGTH_NONE = "K33";
	public final static String RESULT_CODE_REQ_HEAD_CONT_HMAC_NONE = "K34";
	public final static String RESULT_CODE_REQ_NO_MSG_BODY = "K35";

	// Request body field errors
	public final static String RESULT_CODE_REQ_SUBJECT_CARD_NUMBER_ERROR = "K36";
	/**
	 * The field error codes line up with the field absent codes at an offset of 14 for the first
	 * seven fields, so card number is K36 and K50 and PARES is K42 and K56; the fields from
	 * START_TIME to MAXCOUNT have only an error code.
	 */
	public final static String RESULT_CODE_REQ_SUBJECT_CARD_EXP_ERROR = "K37";
	public final static String RESULT_CODE_REQ_SUBJECT_AMOUNT_ERROR = "K38";
	public final static String RESULT_CODE_REQ_SUBJECT_HTTP_ACCEPT_ERROR = "K39";
	public final static String RESULT_CODE_REQ_SUBJECT_HTTP_USER_AGENT_ERROR = "K40";
	public final static String RESULT_CODE_REQ_SUBJECT_TXN_ID_ERROR = "K41";
	public final static String RESULT_CODE_REQ_SUBJECT_PARES_ERROR = "K42";
	public final static String RESULT_CODE_REQ_SUBJECT_START_TIME_ERROR = "K43";
	public final static String RESULT_CODE_REQ_SUBJECT_END_TIME_ERROR = "K44";
	public final static String RESULT_CODE_REQ_SUBJECT_DDD_XID_ERROR = "K45";
	public final static String RESULT_CODE_REQ_SUBJECT_DDD_XSTATUS_ERROR = "K46";
	public final static String RESULT_CODE_REQ_SUBJECT_DDD_ECI_ERROR = "K47";
	public final static String RESULT_CODE_REQ_SUBJECT_MAXCOUNT_ERROR = "K48";
	
	// Missing request body fields
	public final static String RESULT_CODE_REQ_SUBJECT_CARD_NUMBER_NONE = "K50";
	public final static String RESULT_CODE_REQ_SUBJECT_CARD_EXP_NONE = "K51";
	public final static String RESULT_CODE_REQ_SUBJECT_AMOUNT_NONE = "K52";
	public final static String RESULT_CODE_REQ_SUBJECT_HTTP_ACCEPT_NONE = "K53";
	public final static String RESULT_CODE_REQ_SUBJECT_HTTP_USER_AGENT_NONE = "K54";
	public final static String RESULT_CODE_REQ_SUBJECT_TXN_ID_NONE = "K55";
	public final static String RESULT_CODE_REQ_SUBJECT_PARES_NONE = "K56";

	// Database errors
	public final static String RESULT_CODE_DB_MAKE_NEW_TRANSACTION_FAILED = "K80";
	/**
	 * Each K8x code names the database step that failed, so K82, K83, K86 and K87 are all
	 * transaction state update failures, told apart only by the stage named in the constant.
	 */
	public final static String RESULT_CODE_DB_GET_CARD_COMPANY_INFO_FAILED = "K81";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_VEREQ = "K82";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_AFTER_AUTH = "K83";
	public final static String RESULT_CODE_DB_SEARCH_TRANSACTION_STATE_FAILED = "K84";
	public final static String RESULT_CODE_DB_EXCLUSION_CHECK_TRANSACTION_FAILED = "K85";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_VERIFY = "K86";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_AFTER_VERIFY = "K87";
	
	// Merchant check errors
	public static final String RESULT_CODE_MCHK_BAD_CONTENT_HMAC = "K90";
	/**
	 * K91 is a database fault raised during the merchant check and is kept apart from the K80–K87
	 * database codes, so a caller matching on database failures must check both ranges.
	 */
	public static final String RESULT_CODE_MCHK_DB_ERROR = "K91";
	public static final String RESULT_CODE_MCHK_AUTH_ERROR = "K92";
	public static final String RESULT_CODE_MCHK_AUTH_TIME_LIMIT = "K93";
	public static final String RESULT_CODE_MCHK_LIMIT_MAX_OVER = "K94";
	public static final String RESULT_CODE_MCHK_NO_3D = "K95";
	public static final String RESULT_CODE_MCHK_NO_COMMAND = "K96";

	// "L" variants of the general, MPI and card errors
	public final static String RESULT_CODE_OTHER_ERROR_L = "L10";
	/**
	 * Each L code keeps the two digits of the K code with the same base name, so L10 pairs with
	 * K10 and L19 with K19; only K10–K15, K19, K80–K82 and K86 have an L counterpart.
	 */
	public final static String RESULT_CODE_MPI_CALL_FAILED_EXCEPTION_L = "L11";
	public final static String RESULT_CODE_MPI_CALL_FAILED_NOT_EXCEPTION_L = "L12";
	public final static String RESULT_CODE_OFF_THE_DDD_SECURE_CARD_L = "L13";
	
	public final static String RESULT_CODE_DDD_SECURE_UNREGISTRATION_L = "L14";
	public final static String RESULT_CODE_VEREQ_ATTESTATION_IMPOSSIBLE_L = "L15";
	
	public final static String RESULT_CODE_PAREQ_ATTESTATION_IMPOSSIBLE_L = "L19";
	
	// "L" variants of the database errors
	public final static String RESULT_CODE_DB_MAKE_NEW_TRANSACTION_FAILED_L = "L80";
	public final static String RESULT_CODE_DB_GET_CARD_COMPANY_INFO_FAILED_L = "L81";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_VEREQ_L = "L82";
	public final static String RESULT_CODE_DB_UPDATE_TRANSACTION_STATE_FAILED_VERIFY_L = "L86";
	
	// MDK communication errors
	public final static String RESULT_CODE_MDK_MISS_COMMAND = "M80";
	/**
	 * M80–M97 all cover MDK communication, with socket write (M81) and socket read (M97) failures
	 * at opposite ends of the range.
	 */
	public final static String RESULT_CODE_MDK_SOCKET_WRITE_ERROR = "M81";
	public final static String RESULT_CODE_MDK_GW_CONNECT_ERROR = "M82";
	public final static String RESULT_CODE_MDK_PROXY_CONNECT_ERROR = "M83";
	public final static String RESULT_CODE_MDK_CONNECT_TIMEOUT = "M84";
	/**
	 * M85–M90 each stand for the one HTTP status named in the constant, M91 is the code named for
	 * an unknown status, and BAD_RESPONSE (M92) is separate from all the status codes.
	 */
	public final static String RESULT_CODE_MDK_HTTP_STATUS_401 = "M85";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_403 = "M86";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_404 = "M87";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_500 = "M88";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_502 = "M89";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_503 = "M90";
	public final static String RESULT_CODE_MDK_HTTP_STATUS_UNKNOWN = "M91";
	public final static String RESULT_CODE_MDK_BAD_RESPONSE = "M92";
	public final static String RESULT_CODE_MDK_CONFIG_FILE_ERROR = "M93";
	public final static String RESULT_CODE_MDK_SYS_RESOURCE_ERROR = "M94";
	public final static String RESULT_CODE_MDK_HMAC_ERROR = "M95";
	public final static String RESULT_CODE_MDK_UNSUPPORTED_ENCODING = "M96";
	public final static String RESULT_CODE_MDK_SOCKET_READ_ERROR = "M97";
	
	// Transaction log deletion batch
	public final static String RESULT_CODE_DEL_TXN_LOG_SUCCESS = "B90";
	/**
	 * B91–B93 are the batch's failures beside its B90 success, and since the batch has its own
	 * letter, B90 and K90 share digits but remain different codes.
	 */
	public final static String RESULT_CODE_DEL_TXN_LOG_OTHER_ERROR = "B91";
	public final static String RESULT_CODE_DEL_TXN_LOG_SYS_READ_ERROR = "B92";
	public final static String RESULT_CODE_DEL_TXN_LOG_DB_ERROR = "B93";
}
