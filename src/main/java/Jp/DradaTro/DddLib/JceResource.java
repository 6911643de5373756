/*
 * Maps an ssl-algorithm value to a JCE provider class name using the resource bundle
 * Jp.DradaTro.DddLib.Jce, which is loaded once when the class is initialized; keys it cannot
 * resolve fall back to DEFAULT_PROVIDER.
 */
package Jp.DradaTro.DddLib;

import java.util.ResourceBundle;

public final class JceResource {

    private ResourceBundle resources = null;
    public static final String DEFAULT_PROVIDER = "com.sun.crypto.provider.SunJCE";
    private static JceResource instance = new JceResource();

    /**
     * コンストラクタ.
     */
    private JceResource() {
        resources = ResourceBundle.getBundle(ActionResource.class.getPackage().getName() + ".Jce");
    }

    /**
     * 当クラスの唯一のインスタンスを返します。
     * @return JceResource インスタンス
     */
    public static JceResource getInstance() {
        return instance;
    }

    /**
     * 指定されたssl-algorithm値に対応するJCEプロバイダ.
     * @param keyCode 検索条件のssl-algorithm値
     * @return 対応するJCEプロバイダ;undefinedの場合、デフォルトのJCEプロバイダ
     */
    public String find(String keyCode) {
        String provider = "";
        try {
            // Every failure lands in the catch below and yields DEFAULT_PROVIDER: a null key, an
            // absent key, or a value that is not a String.
            provider = (String) resources.getObject(keyCode);
            if (provider == null) {
                throw new Exception();
            }
            return provider;
        } catch (Exception exp) {
            provider = DEFAULT_PROVIDER;
        }
        return provider;
    }
}
