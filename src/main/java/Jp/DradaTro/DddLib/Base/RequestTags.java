/*
 * Names the keys of request field maps, grouped by command prefix; RequestMessage and
 * ResponseMessage mask only the value whose key equals REQ_TAG_A_CARD_NUMBER, ignoring case, when
 * they build a body for logging.
 */
package Jp.DradaTro.DddLib.Base;

/**
 * Field names of requests (A: auth, V: verify, Q: query).
 */
public interface RequestTags {
	public final static String REQ_TAG_A_CARD_NUMBER = "card-number";
	public final static String REQ_TAG_A_CARD_EXP = "card-exp";
	public final static String REQ_TAG_A_AMOUNT = "amount";
	public final static String REQ_TAG_A_HTTP_ACCEPT = "http-accept";
	/**
	 * AUTH: User-Agent
	 */
	public final static String REQ_TAG_A_HTTP_USER_AGENT = "http-user-agent";
	/**
	 * Same string as REQ_TAG_Q_TXN_ID, so both name one map key.
	 */
	public final static String REQ_TAG_V_TXN_ID = "txn-id";
	public final static String REQ_TAG_V_PARES = "pares";
	public final static String REQ_TAG_Q_START_TIME = "start-time";
	public final static String REQ_TAG_Q_END_TIME = "end-time";
	public final static String REQ_TAG_Q_3D_XID = "3d-xid";
	public final static String REQ_TAG_Q_3D_XSTATUS = "3d-xstatus";
	public final static String REQ_TAG_Q_3D_ECI = "3d-eci";
	public final static String REQ_TAG_Q_TXN_ID = "txn-id";
	public final static String REQ_TAG_Q_MAXCOUNT = "maxcount";
}
