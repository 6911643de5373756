/*
 * Maps an algorithm value to a JSSE provider class name using the resource bundle
 * Jp.DradaTro.DddLib.Jsse, which is loaded once when the class is initialized; keys it cannot
 * resolve fall back to DEFAULT_PROVIDER.
 */
package Jp.DradaTro.DddLib;

import java.util.ResourceBundle;

public final class JsseResource {

    private ResourceBundle resources = null;
    public static final String DEFAULT_PROVIDER = "com.sun.net.ssl.internal.ssl.Provider";
    private static JsseResource instance = new JsseResource();

    /**
     * コンストラクタ.
     */
    private JsseResource() {
        resources = ResourceBundle.getBundle(ActionResource.class.getPackage().getName() + ".Jsse");
    }

    /**
     * 当クラスの唯一のインスタンスを返します。
     * @return JsseResource インスタンス
     */
    public static JsseResource getInstance() {
        return instance;
    }

    /**
     * 指定されたアルゴリズムに対応するJSSEプロバイダ.
     * @param keyCode 検索条件のアルゴリズム
     * @return 対応するJSSEプロバイダ;undefinedの場合、デフォルトのJSSEプロバイダ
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
