/*
 * Builds Transaction objects and request maps from values read through Config. The instance fields
 * set here are defaults that a request map can later override in analyzeRequestMap.
 */
package Jp.DradaTro.DddLib;

import java.util.Hashtable;
import java.util.Map;

/**
 * 3Dセキュア実行処理を返します。
 */
public class TransactionFactory {

    /**
     * 設定ファイルに記述した設定値を用いてTransactionクラスのインスタンスを作成します。
     * @return 新たに作成したTransactionクラスのインスタンス
     */
    public static Transaction createInstance() {

        // 設定ファイルより設定データを読み込む
        Config config = new Config();
        // acceptLanguage is not taken from Config here; createRequest supplies it per request
        // instead.
        Transaction trans = new Transaction();

        // 設定データを読み込んでメンバ変数に設定
        trans.gwHostsRaw = config.getGWHostsRaw();
        trans.httpProxyHost = config.getHttpProxyHost();
        trans.secret = config.getSecret();
        trans.keyHA1 = config.getKeyHA1();
        trans.trustedHostsRaw = config.getTrustedHostsRaw();
        try {
            // A timeout that is missing or not an integer throws NumberFormatException, which is
            // ignored, so the Transaction keeps its 120-second default.
            trans.timeout = Integer.parseInt(config.getTimeOutRaw());
        } catch (NumberFormatException exp) {
            
        }
        trans.sslAlgorithm = config.getSslAlgorithm();
        
        return trans;
    }

     /**
     * 設定ファイルに記述した設定値を用いてTransactionクラスのインスタンスを作成します。
     * @param pSecret マーチャントシークレット
     * @param pKeyHA1 鍵ＨＡ１
     * @return 新たに作成したTransactionクラスのインスタンス
     */
    public static Transaction createInstance(String pSecret, String pKeyHA1) {

        Transaction trans = createInstance();
        // Overrides the secret and key-ha1 read from Config with the given values.
        trans.secret = pSecret;
        trans.keyHA1 = pKeyHA1; 

        return trans;
    }

    /**
     * 設定ファイルの値を用いてリクエストを作成します。
     * @return 作成したリクエスト
     */
    public static Map createRequest() {
        
        Hashtable req = new Hashtable();
        Config config = new Config();
        String value = config.getSecret();
        // Only non-empty values are added, because a Hashtable rejects null values and any key
        // that is present overrides the matching Transaction field in analyzeRequestMap.
        if (value != null && value.length() > 0) {
            req.put("secret", value);
        }

        value = config.getKeyHA1();
        if (value != null && value.length() > 0) {
            req.put("key-ha1", value);
        }

        value = config.getAcceptLanguage();
        if (value != null && value.length() > 0) {
            req.put(Transaction.INIT_ACCEPT_LANGUAGE, value);
        }

        value = config.getSslAlgorithm();
        if (value != null && value.length() > 0) {
            req.put(Transaction.INIT_SSL_ALGORITHM, value);
        }

        return req;
    }
}
