/*
 * Names the keys of response field maps, plus fixed values for MStatus and MErrLoc. Keys with no
 * prefix are shared; A, V and Q mark auth, verify and query results, and Q_SUB marks keys inside
 * query entries. Many keys repeat one string across prefixes.
 */
package Jp.DradaTro.DddLib.Base;

/**
 * Field names and values of responses (A: auth, V: verify, Q: query).
 */

public interface ResponseTags {
	/**
	 * The Hashtable built by BaseMessage.getFieldMap matches keys exactly, so the mixed case of
	 * MStatus, MErrMsg and MErrLoc must be kept as written.
	 */
	public final static String RES_TAG_MSTATUS = "MStatus";
	public final static String RES_TAG_ACTION_CODE = "action-code";
	public final static String RES_TAG_AUX_MSG = "aux-msg";
	public final static String RES_TAG_ERR_CODE = "err-code";
	public final static String RES_TAG_MERR_MSG = "MErrMsg";
	/**
	 * MErrLoc takes the RES_V_MERR_LOC_* values below, and MStatus takes the RES_V_MSTATUS_*
	 * values.
	 */
	public final static String RES_TAG_MERR_LOC = "MErrLoc";
	/**
	 * MStatus: success
	 */
	public final static String RES_V_MSTATUS_SC = "success";
	/**
	 * MStatus: failure-hard
	 */
	public final static String RES_V_MSTATUS_FH = "failure-hard";
	/**
	 * MErrLoc: 3dlib
	 */
	public final static String RES_V_MERR_LOC_MDK = "3dlib";
	/**
	 * MErrLoc: 3dfep
	 */
	public final static String RES_V_MERR_LOC_FEP = "3dfep";
	/**
	 * MErrLoc: 3dgw
	 */
	public final static String RES_V_MERR_LOC_GW = "3dgw";
	/**
	 * MErrLoc: 3dmpi
	 */
	public final static String RES_V_MERR_LOC_MPI = "3dmpi";
	/**
	 * The A and V keys carry the same strings. The txn-id keys here equal RES_TAG_Q_SUB_TXN_ID and
	 * both request txn-id tags, so any of these constants finds the same map entry.
	 */
	public final static String RES_TAG_A_TXN_ID = "txn-id";
	public final static String RES_TAG_A_CORP_ID = "corp-id";
	public final static String RES_TAG_A_BRAND_ID = "brand-id";
	public final static String RES_TAG_A_ACS_URL = "acs-url";
	public final static String RES_TAG_A_PAREQ = "pareq";
	public final static String RES_TAG_A_3D_MSG_VERSION = "3d-msg-version";
	public final static String RES_TAG_A_3D_XID = "3d-xid";
	public final static String RES_TAG_A_3D_XSTATUS = "3d-xstatus";
	public final static String RES_TAG_A_3D_CAVV_ALGORITHM = "3d-cavv-algorithm";
	public final static String RES_TAG_A_3D_CAVV = "3d-cavv";
	public final static String RES_TAG_A_3D_ECI = "3d-eci";
	public final static String RES_TAG_V_TXN_ID = "txn-id";
	public final static String RES_TAG_V_CORP_ID = "corp-id";
	public final static String RES_TAG_V_BRAND_ID = "brand-id";
	public final static String RES_TAG_V_3D_MSG_VERSION = "3d-msg-version";
	public final static String RES_TAG_V_3D_XID = "3d-xid";
	public final static String RES_TAG_V_3D_XSTATUS = "3d-xstatus";
	public final static String RES_TAG_V_3D_CAVV_ALGORITHM = "3d-cavv-algorithm";
	public final static String RES_TAG_V_3D_CAVV = "3d-cavv";
	public final static String RES_TAG_V_3D_ECI = "3d-eci";
	/**
	 * getFieldMap puts each name into one map, so a body that repeats a Q_SUB key such as txn-id
	 * keeps only the last value parsed for it.
	 */
	public final static String RES_TAG_Q_MAX_REACHED = "max-reached";
	public final static String RES_TAG_Q_SUB_TXN_ID = "txn-id";
	public final static String RES_TAG_Q_SUB_TXN_STATUS = "txn-status";
	public final static String RES_TAG_Q_SUB_ACTION_CODE = "action-code";
	public final static String RES_TAG_Q_SUB_ERR_CODE = "err-code";
	public final static String RES_TAG_Q_SUB_TXN_STATE = "txn-state";
	/**
	 * Equals REQ_TAG_A_CARD_NUMBER, so ResponseMessage.maskPrivateField masks this value in
	 * getMessageBodyForLogging; for example, 1234567890123456 becomes 12**********3456.
	 */
	public final static String RES_TAG_Q_SUB_CARD_NUMBER = "card-number";
	public final static String RES_TAG_Q_SUB_CARD_EXP = "card-exp";
	public final static String RES_TAG_Q_SUB_CORP_ID = "corp-id";
	public final static String RES_TAG_Q_SUB_BRAND_ID = "brand-id";
	public final static String RES_TAG_Q_SUB_AMOUNT = "amount";
	public final static String RES_TAG_Q_SUB_ACQUIRER_BIN = "acquirer-bin";
	public final static String RES_TAG_Q_SUB_DS_LOGIN_ID = "ds-login-id";
	/**
	 * QUERY: Whether a crres message status
	 */
	public final static String RES_TAG_Q_SUB_CRRES_STATUS = "crres-status";
	/**
	 * QUERY: Whether a veres message status
	 */
	public final static String RES_TAG_Q_SUB_VERES_STATUS = "veres-status";
	public final static String RES_TAG_Q_SUB_PARES_SIGN_STATUS = "pares-sign-status";
	public final static String RES_TAG_Q_SUB_PARES_STATUS = "pares-status";
	public final static String RES_TAG_Q_SUB_PARES_ECI = "pares-eci";
	public final static String RES_TAG_Q_SUB_3D_MSG_VERSION = "3d-msg-version";
	public final static String RES_TAG_Q_SUB_3D_XID = "3d-xid";
	public final static String RES_TAG_Q_SUB_3D_XSTATUS = "3d-xstatus";
	public final static String RES_TAG_Q_SUB_3D_CAVV_ALGORITHM = "3d-cavv-algorithm";
	public final static String RES_TAG_Q_SUB_3D_CAVV = "3d-cavv";
	public final static String RES_TAG_Q_SUB_3D_ECI = "3d-eci";
	public final static String RES_TAG_Q_SUB_TIME = "time";
}
