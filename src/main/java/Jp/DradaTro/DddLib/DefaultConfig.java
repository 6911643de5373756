/*
 * Loads the classpath resource /3dlib.properties once, on the first getInstance call, and hands
 * out that single shared bundle so callers can read its string values with get.
 */
package Jp.DradaTro.DddLib;

import java.io.IOException;
import java.util.PropertyResourceBundle;

/**
 * 設定値を外部プロパティファイルから読み込むためのクラス.
 */
final class DefaultConfig extends PropertyResourceBundle {

    // プロパティファイルの場所.
    private static final String PROPERTIES = "/3dlib.properties";

    private static DefaultConfig instance = null;

    /**
     * シングルトンパターン
     * @return DefaultConfigクラスのインスタンス
     * @throws IOException プロパティファイル読み込み時に発生
     */
    public static synchronized DefaultConfig getInstance() throws IOException {
        if (instance == null) {
            instance = new DefaultConfig();
        }
        return instance;
    }

    /**
     * コンストラクタ.
     * プロパティファイルの読み込みを行う
     * @throws java.io.IOException ファイル読み込み時に発生
     */
    private DefaultConfig() throws IOException {
        super(DefaultConfig.class.getResourceAsStream(PROPERTIES));
    }

    /**
     * 指定キーに対応するプロパティを返す.
     * @param key 検索対象キー
     * @return 対応するプロパティ
     */
    public String get(String key) {
        // handleGetObject looks only in this file and returns null for an absent key, so callers
        // get null instead of a MissingResourceException.
        return (String) handleGetObject(key);
    }
}
