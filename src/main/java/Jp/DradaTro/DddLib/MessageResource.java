/*
 * Looks up error message texts by language and message code from the bundle family
 * Jp.DradaTro.DddLib.MErrMsg. The constructor loads the English and Japanese bundles once into
 * msgMap. The three-argument find builds on the two-argument one and splices an option text into
 * the message.
 */
package Jp.DradaTro.DddLib;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageResource {

    protected static MessageResource instance = null;
    public final static String UNDEFINED = "undefined messege.";
    protected final static String BASE_NAME = ActionResource.class.getPackage().getName() + ".MErrMsg";
    protected HashMap msgMap = new HashMap();

    public static synchronized MessageResource getInstance() {
        if (instance == null) {
            instance = new MessageResource();
        }
        return instance;
    }

    /**
     * Only the keys "en" and "ja" are registered, so find recognises no other language value, such
     * as "en-US".
     */
    protected MessageResource() {
        { // English
            String lang2 = "en";
            msgMap.put(lang2, ResourceBundle.getBundle(BASE_NAME, new Locale(lang2, "")));
        }
        { // Japanese
            String lang2 = "ja";
            msgMap.put(lang2, ResourceBundle.getBundle(BASE_NAME, new Locale(lang2, "")));
        }
    }

    /**
     * 指定言語・指定メッセージコードに対応するメッセージを見つけて返す。
     * @param pLang 言語。アクセプト言語ヘッダー値(e.g. en/ja)；指定ない場合、英語。
     * @param pMsgCode メッセージコード
     * @return 対応するメッセージ;言語またはメッセージが未定義の場合、UNDEFINEDが返される。
     */
    public String find(String pLang, String pMsgCode) {
        String msg = null;
        String lang2 = pLang;
        if ((lang2 == null) || (lang2.length() == 0)) {
            lang2 = "en";
        }
        // A language other than en or ja has no bundle and yields UNDEFINED rather than falling
        // back to English.
        ResourceBundle msgRes = (ResourceBundle) msgMap.get(lang2);
        if (msgRes == null) {
            return UNDEFINED;
        }
        try {
            msg = msgRes.getString(pMsgCode);
            if (msg == null) {
                msg = UNDEFINED;
            }
        } catch (MissingResourceException exp) {
            // getString throws for an absent code, which is reported as UNDEFINED, the same as an
            // unknown language.
            msg = UNDEFINED;
        }
        return msg;
    }

    /**
     * 指定言語・指定メッセージコードに対応するメッセージを見つけて返す。
     * @param pLang 言語。アクセプト言語ヘッダー値(e.g. en/ja)；指定ない場合、英語。
     * @param pMsgCode メッセージコード
     * @param pOptionText メッセージの%d/%sに置き換えられるオプションテキスト
     * @return 対応するメッセージ; 言語またはメッセージが未定義の場合、UNDEFINEDが返される。
     */
    public String find(String pLang, String pMsgCode, String pOptionText) {
        String msg = find(pLang, pMsgCode);

        if (msg.equals(UNDEFINED) == true) {
            return msg;
        }

        if (pOptionText == null) {
            return msg;
        }
        
        // replace %d or %s by option text
        int n = msg.indexOf("%d");
        // Only one placeholder is replaced, and %d wins over %s: for "%s for %d" with option "x",
        // the result is "%s for x".
        if (n == -1) {
            n = msg.indexOf("%s");
        }
        if (n != -1) {
            msg = msg.substring(0, n) + pOptionText + msg.substring(n + 2);
        }

        return msg;
    } 
}
