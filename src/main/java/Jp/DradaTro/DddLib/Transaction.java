/*
 * Runs one request against a gateway. doTransaction passes the input map to analyzeRequestMap,
 * which stores configuration keys in instance fields and wraps the rest in a RequestMessage; a
 * ComServer sends that message to one of the gateway hosts and moves to the next host on result
 * code M82. The reply becomes a map that replaseMessage enriches with a localized message and an
 * action code, while any DddException becomes a failure-hard map via getResponseMap. Fields set
 * from one call's map stay set for later calls on the same instance. createMerchantData and
 * analyzeMerchantData build and verify hash-prefixed key=value strings.
 */
package Jp.DradaTro.DddLib;

import Jp.DradaTro.DddLib.Base.Crypto;
import Jp.DradaTro.DddLib.Base.DddException;
import Jp.DradaTro.DddLib.Base.Jdk13Helper;
import Jp.DradaTro.DddLib.Base.RequestMessage;
import Jp.DradaTro.DddLib.Base.RequestTags;
import Jp.DradaTro.DddLib.Base.ResponseMessage;
import Jp.DradaTro.DddLib.Base.ResponseTags;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 3Dセキュアサービスへ各種の手続きを実行するためのクラス.
 */
public class Transaction implements RequestTags, ResponseTags {

    // アイテムの区切り文字
    protected static final String ITEM_SEPARATOR = ",";
    // GWホスト
    public static final String INIT_GW_HOSTS = "gw-hosts";
    // HTTPプロキシホスト
    public static final String INIT_HTTP_PROXY_HOST = "http-proxy-host";
    // 信頼できるホスト
    public static final String INIT_TRUSTED_HOSTS = "trusted-hosts";
    // HTTP通信タイムアウト（sec）
    public static final String INIT_TIMEOUT = "timeout";
    // SSLアルゴリズム
    public static final String INIT_SSL_ALGORITHM = "ssl-algorithm";
    // アクセプト言語
    public static final String INIT_ACCEPT_LANGUAGE = "accept-language";
    // マーチャントシークレット
    public static final String INIT_SECRET = "secret";
    // 鍵ＨＡ１                
    public static final String INIT_KEY_HA1 = "key-ha1";
    // コマンド
    public static final String REQ_COMMAND = "command";
    // 認証コマンド                          
    public static final String CMD_AUTH = "auth";
    // 検証コマンド
    public static final String CMD_VERIFY = "verify";
    // 明細照会コマンド
    public static final String CMD_QUERY = "query";
    // 使用可能な言語: 日本語
    public static final String ACCEPT_LANGUAGE_JA = "ja";
    // 使用可能な言語: 英語
    public static final String ACCEPT_LANGUAGE_EN = "en";
    // URLエンコード文字セット: UTF-8
    public static final String MD_ENCODE_CHARSET = "UTF-8";
    // マーチャントデータセパレータ
    public static final String MD_SEPARATOR = "&";
    // マーチャントデータペアセパレータ
    public static final String MD_PAIR_SEPARATOR = "=";

    // GWホスト
    protected String gwHostsRaw = null;
    // HTTPプロキシホスト
    protected String httpProxyHost = null;
    //マーチャントシークレット
    protected String secret = null;
    //鍵ＨＡ１
    protected String keyHA1 = null;
    //HTTP通信タイムアウト（sec）(デフォルトは120秒)
    protected int timeout = 120;
    //信頼できるホスト
    protected String trustedHostsRaw = null;
    //アクセプト言語:英語(デフォルト値)
    protected String acceptLanguage = ACCEPT_LANGUAGE_EN;
    //SSLアルゴリズム(JCEプロバイダーの検索キー)
    protected String sslAlgorithm = null;
    protected Logger logger = null;

    /**
     * コンストラクタ.
     */
    protected Transaction() {
        super();

        // Every instance logs through the one package-wide logger held by LoggerFactory.
        logger = LoggerFactory.getLogger();
    }

    /**
     * リクエストマップを解析し、RequestMessageクラスのインスタンスを作成.
     * @param req リクエストデータのセット
     * @return 解析済みのRequestMessageクラスのインスタンス
     * @throws DddException 解析に失敗したとき発生
     */
    protected RequestMessage analyzeRequestMap(Map req) throws DddException {
        // 通信モジュールに渡すコレクション
        Hashtable newMap = new Hashtable();
        // Stays empty when the map has no command key; doTransaction turns an empty command into
        // error M80.
        String command = "";

        Iterator it = req.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();

            // Recognised configuration keys overwrite the matching fields and are not forwarded.
            // When a key is absent, the field keeps its earlier value, whether that came from the
            // factory or from a previous call.
            if (key.equals(INIT_ACCEPT_LANGUAGE)) {
                acceptLanguage = (String) req.get(key);
            } else if (key.equals(INIT_GW_HOSTS)) {
                gwHostsRaw = (String) req.get(key);
            } else if (key.equals(INIT_HTTP_PROXY_HOST)) {
                httpProxyHost = (String) req.get(key);
            } else if (key.equals(INIT_KEY_HA1)) {
                keyHA1 = (String) req.get(key);
            } else if (key.equals(INIT_SECRET)) {
                secret = (String) req.get(key);
            } else if (key.equals(INIT_SSL_ALGORITHM)) {
                sslAlgorithm = (String) req.get(key);
            } else if (key.equals(INIT_TIMEOUT)) {
                try {
                    // A timeout that is not an integer, or is null, aborts analysis with a
                    // DddException built from "timeout" and the parse error, which doTransaction
                    // turns into an error map.
                    timeout = Integer.parseInt((String) req.get(key));
                } catch (Exception exp) {
                    throw new DddException("timeout", exp);
                }
            } else if (key.equals(INIT_TRUSTED_HOSTS)) {
                trustedHostsRaw = (String) req.get(key);
            } else if (key.equals(REQ_COMMAND)) {
                command = (String) req.get(key);
            } else {
                // Every other key, such as amount or txn-id, goes unchanged into the map handed to
                // the RequestMessage.
                newMap.put(key, req.get(key));
            }
        }

        // 通信モジュールに渡すコレクションを設定
        String provider = JceResource.getInstance().find(sslAlgorithm);
        logger.debug("JCE Provider " + provider);

        // The provider is looked up from sslAlgorithm as it stands after the loop, so a null or
        // unknown algorithm gets the default JCE provider.
        RequestMessage reqMsg = new RequestMessage(command, secret, keyHA1, acceptLanguage, newMap, provider);
        return reqMsg;
    }

    /**
     * 決済手続き実行.
     * @param inParams 入力データのマップ
     * @return 決済結果のMap<br>
     */
    public Map doTransaction(Map inParams) {

        logger.info("== Entering doTransaction ==");
        logger.debug("inParams:");
        {
            Iterator itr = inParams.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) inParams.get(key);
                // Card numbers are logged only in masked form, and the secret and key-ha1 values
                // are not logged at all.
                if (key.equals("card-number")) {
                    logger.debug(" *  " + key + ": " + RequestMessage.maskCardNumber(value));
                } else if (key.equals(INIT_SECRET) || key.equals(INIT_KEY_HA1)) {
                    // 秘密情報はログに出力しない
                    logger.debug(" *  " + key + ": ****");
                } else {
                    logger.debug(" *  " + key + ": " + value);
                }

            }
        }

        RequestMessage reqMsg = null;
        Map resMap = null;
        try {
            // Must run before host selection, because it may replace gwHostsRaw, httpProxyHost,
            // trustedHostsRaw, timeout and sslAlgorithm, which are used below.
            reqMsg = analyzeRequestMap(inParams);

            String command = reqMsg.getCommand();
            if (command == null || command.length() == 0) {
                logger.info("== Exiting doTransaction ==");
                // No command means nothing to send, so the error map for M80 is returned without
                // contacting any gateway.
                return getResponseMap(new DddException("M80"), reqMsg.getFields());
            }
        } catch (DddException exp) {
            // Analysis failed, for example on a bad timeout, so the error map is built from the
            // raw input and returned at once.
            resMap = getResponseMap(exp, inParams);
            logger.warn("MStatus != success");
            {
                Iterator itr = resMap.keySet().iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    String value = (String) resMap.get(key);
                    logger.warn(" *  " + key + ": " + value);
                }
            }
            logger.info("== Exiting doTransaction ==");
            return resMap;
        }

        logger.info("request:");
        {
            Iterator itr = inParams.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) inParams.get(key);
                // At info level only amount and txn-id are logged, and only when present.
                if (key.equals("amount") ||
                    key.equals("txn-id")) {
                    if (value != null) {
                        logger.info(" *  " + key + ": " + value);
                    }
                }
            }
        }

        Map params = reqMsg.getFields();

        try {
            // With no hosts configured, this fails with M93 before any connection is attempted.
            if (getGWHostsVector().isEmpty()) {
                throw new DddException("M93", INIT_GW_HOSTS);
            }

            Calendar calendar = Calendar.getInstance();
            //Gatewayの選択
            Vector hosts = getGWHostsVector();
            // The current second spreads the starting host: with 3 hosts at second 47, the first
            // try goes to host 47 % 3 = 2.
            int hostNo = calendar.get(Calendar.SECOND) % hosts.size();
            logger.debug("Connecting to Gateway...");
            //通信サーバー初期化
            ComServer cs = new ComServer(trustedHostsRaw, timeout, sslAlgorithm);
            //プロキシSetting                        
            String proxy = "";
            if (httpProxyHost != null && httpProxyHost.length() > 0) {
                proxy = httpProxyHost;
            }

            //Gw接続実行                        
            for (int i = 0; i < hosts.size(); i++) {
                try {
                    // hostNo, not i, picks the host; i only counts attempts, so each host is tried
                    // at most once.
                    String host = (String) hosts.elementAt(hostNo);
                    logger.debug("Connecting to Gateway: No." + (i + 1) + " " + host);
                    cs.start(host, proxy, reqMsg);
                    break;
                } catch (DddException exp) {
                    // Only M82 moves on to the next host, wrapping to index 0, so with 3 hosts
                    // starting at 2 the order is 2, 0, 1. Any other code, or M82 on the last
                    // attempt, is rethrown to the catch below.
                    if (exp.getResultCode().equals("M82") && i != hosts.size() - 1) {
                        if (hostNo == hosts.size() - 1) {
                            hostNo = 0;
                        } else {
                            hostNo++;
                        }
                    } else {
                        throw exp;
                    }
                }
            }

            logger.debug("SendMServer: response = " + cs.getResponseMessage());
            //結果設定
            resMap = ResponseMessage.getFieldMap(cs.getResponseMessage());
            // Adds the localized MErrMsg and action-code to the gateway reply when the reply
            // carries an err-code.
            replaseMessage(resMap);

        } catch (DddException exp) {
            // Failures after analysis, including connection errors, become a local failure-hard
            // map.
            resMap = getResponseMap(exp, params);
        }

        String sMStat = (String) resMap.get("MStatus");
        // A map without MStatus counts as success here and is logged at info level.
        if (sMStat != null && sMStat.equals("success") == false) {
            logger.warn("MStatus != success");
            Iterator itr = resMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) resMap.get(key);
                logger.warn(" *  " + key + ": " + value);
            }
        } else {
            logger.info("MStatus = success");
            Iterator itr = resMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) resMap.get(key);
                logger.info(" *  " + key + ": " + value);
            }
        }
        logger.info("== Exiting doTransaction ==");

        return resMap;
    }

    /**
     * エラーコードに対応するメッセージとアクションコードを設定する.
     * @param pResults レスポンスのマップ
     * @return 修正したMap
     */
    protected Map replaseMessage(Map pResults) {
        // Changes pResults in place; without a non-empty err-code, the map is returned untouched.
        String key = "err-code";
        String code = (String) pResults.get(key);
        if (code != null && code.length() > 0) {
            MessageResource resMsg = MessageResource.getInstance();
            String msg = resMsg.find(acceptLanguage, code);
            // An unknown code leaves any MErrMsg from the gateway as it is; a known code replaces
            // it with the code, a colon and the text.
            if (msg != null && (msg.equals(MessageResource.UNDEFINED) == false)) {
                pResults.put("MErrMsg", code + ": " + msg);
                logger.debug("\treplaceMessage: msg = " + msg);
            }

            ActionResource resAct = ActionResource.getInstance();
            String act = resAct.find(code);
            // An action code of -01 is not written, so any action-code already in the reply stays.
            if (act != null && (act.equals("-01") == false)) {
                pResults.put("action-code", act);
                logger.debug("\treplaceMessage: assign action-code: " + act);
            }
        }

        return pResults;
    }

    /**
     * 例外をレスポンスマップへ変換設定する.
     * @param pException 例外のインスタンス
     * @param pSendData 通信モジュールに送信されたデータ
     * @return レスポンスマップ<br>
     * MStatus:              エラーステータス<br>
     * MErrLoc:              エラー発生箇所<br>
     * err-code:             エラーコード<br>
     * MErrMsg:              エラーメッセージ<br>
     * action-code:          アクション情報<br>
     */
    protected Map getResponseMap(DddException pException, Map pSendData) {
        logger.debug("== Entering setLocalError ==");

        Hashtable res_map = new Hashtable();
        // Local failures are always reported as failure-hard with MErrLoc 3dlib, whatever the
        // error code.
        res_map.put("MStatus", "failure-hard");
        res_map.put("MErrLoc", "3dlib");
        String err_code = pException.getResultCode();
        res_map.put("err-code", err_code);

        {
            // エラーメッセージを追加する
            MessageResource msgRes = MessageResource.getInstance();
            // The exception's message is the option text spliced into a %d or %s in the localized
            // message.
            res_map.put("MErrMsg", msgRes.find(acceptLanguage, err_code, pException.getMessage()));
        }

        {
            // アクションコードを追加する
            ActionResource actRes = ActionResource.getInstance();
            // Unlike replaseMessage, this stores the looked-up action code without filtering it.
            res_map.put("action-code", actRes.find(err_code));
        }

        Enumeration enumeration = res_map.keys();
        logger.debug("Set setLocalError() response:");
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = (String) res_map.get(key);
            logger.debug(" *  " + key + ": " + value);
        }
        logger.debug("== Exiting setLocalError ==");
        if (pException != null) {
            logger.error("Stack Trace of DddException class.", pException);
        }
        return res_map;
    }

    /**
     * GWHostsRawの値を読み込み、Vectorに変換.
     * @return Vectorに変換したGWHostsRawの値
     */
    protected Vector getGWHostsVector() {
        // An empty vector makes doTransaction fail with M93.
        if (gwHostsRaw == null || gwHostsRaw.length() == 0) {
            //GwHost空の場合空のベクトルをかえす
            return new Vector();
        }

        String[] hosts = Jdk13Helper.splitString(gwHostsRaw, ITEM_SEPARATOR);
        Vector v = new Vector();

        for (int i = 0; i < hosts.length; i++) {
            // Surrounding spaces are trimmed, so "a, b" yields the hosts "a" and "b".
            String url = hosts[i].trim();
            v.add(url);
            logger.debug("getGWHostsVector() i = " + i + ", host = " + hosts[i]);
        }
        return v;
    }

    /**
     * 指定された値のハッシュを生成する.
     * @param id マーチャントシークレット
     * @param key 鍵ＨＡ１
     * @param value ハッシュ対象の値
     * @return 生成したハッシュ
     */
    public static String genHash(String id, String key, String value) {
        // Produces the same hash that createMerchantData prefixes and analyzeMerchantData checks,
        // when given the same secret and key-ha1.
        return Crypto.genHash(id, key, value);
    }

    /**
     * マーチャントデータ作成
     * 指定されたマップに基づきマーチャントデータを作成します。
     *
     * @param map マーチャントデータ元となるマップ
     *
     * @return String マーチャントデータ文字列
     * @exception UnsupportedEncodingException マーチャントデータにサポートされない文字が含まれる場合
     */
    public String createMerchantData(Map map) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        String sep = "";
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            sb.append(sep);
            String key = (String) it.next();
            // Pairs follow the map's iteration order and are joined by &, with keys and values
            // encoded as UTF-8. A null or empty value gives "key=" with nothing after the =.
            sb.append(Jdk13Helper.encodeURLEnc(key, MD_ENCODE_CHARSET));
            sb.append(MD_PAIR_SEPARATOR);
            String value = (String) map.get(key);
            if (value != null && value.length() != 0) {
                sb.append(Jdk13Helper.encodeURLEnc(value, MD_ENCODE_CHARSET));
            }
            sep = MD_SEPARATOR;
        }
        String md = new String(sb);
        // マーチャントデータのハッシュ生成
        String hash = Crypto.genHash(secret, keyHA1, md);
        // The hash of the encoded pairs goes in front, so the pairs "a=1&b=" become "H&a=1&b=" for
        // hash H. An empty map gives H alone, and an empty hash leaves the pairs unprefixed.
        if (md.length() == 0) {
            md = hash;
        } else if (hash != null && hash.length() != 0) {
            md = hash + MD_SEPARATOR + md;
        }
        return md;
    }

    /**
     * マーチャントデータ解析
     * 指定されたマーチャントデータの文字列を解析します。
     *
     * @param md マーチャントデータ文字列
     *
     * @return Map マーチャントデータが解析されたマップ;ハッシュが一致しない場合、null
     * @exception UnsupportedEncodingException マーチャントデータにサポートされない文字が含まれる場合
     */
    public Map analyzeMerchantData(String md) throws UnsupportedEncodingException {

        // Returns an empty map for null or empty input and for a string with no &, so hash-only
        // data from an empty map is never checked. A null return means the hash did not match.
        HashMap map = new HashMap();
        if (md == null || md.length() == 0) {
            return map;
        }

        int sep_index = md.indexOf(MD_SEPARATOR);
        if (sep_index < 0) {
            return map;
        }
        // Everything before the first & is the hash, which is recomputed over the rest with this
        // instance's secret and key-ha1.
        String md_hash = md.substring(0, sep_index);
        md = md.substring(sep_index + 1);
        String now_hash = Crypto.genHash(secret, keyHA1, md);
        if (md_hash == null || (md_hash.equals(now_hash) == false)) {
            return null;
        }
        // StringTokenizer drops empty tokens, so "a=1&&b=2" still gives two pairs.
        StringTokenizer st = new StringTokenizer(md, MD_SEPARATOR);
        int cnt = st.countTokens();
        if (cnt < 1) {
            return map;
        }
        for (int i = 0; i < cnt; i++) {
            // A pair without a value, like "b=", decodes to key b with an empty value; any text
            // after a second = in a pair is ignored.
            StringTokenizer pair = new StringTokenizer(st.nextToken(), MD_PAIR_SEPARATOR);
            int nPairCnt = pair.countTokens();
            if (1 <= nPairCnt) {
                String key = Jdk13Helper.decodeURLDec(pair.nextToken(), MD_ENCODE_CHARSET);
                String value = "";
                if (1 < nPairCnt) {
                    value = Jdk13Helper.decodeURLDec(pair.nextToken(), MD_ENCODE_CHARSET);
                }
                map.put(key, value);
            }
        }
        return map;
    }
}
