package Jp.DradaTro.DddLib.Base;

import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC of the request body (Content-HMAC) and of the merchant data.
 */
public class Crypto {
	/**
	 * Algorithm of the merchant data hash
	 */
	protected static final String HASH_ALGORITHM = "HmacSHA1";
	/**
	 * Charset of the key and of the hashed text
	 */
	protected static final String ENCODE_CHARSET = "UTF-8";

	/**
	 * Returns the HMAC of the body in lower-case hex.
	 * @param provider class name of the JCE provider, created by reflection
	 * @param algorithm HMAC algorithm (e.g. HmacSHA1)
	 * @param key key-ha1
	 * @param body text to sign
	 * @throws DddException M95 when the HMAC can't be computed
	 */
	public static String hmac(String provider, String algorithm, String key, String body)
		throws DddException {
		try {
			Provider jce = (Provider) Class.forName(provider).newInstance();
			Mac mac = Mac.getInstance(algorithm, jce);
			mac.init(new SecretKeySpec(key.getBytes(ENCODE_CHARSET), algorithm));
			return (toHex(mac.doFinal(body.getBytes(ENCODE_CHARSET))));
		} catch (Exception exp) {
			throw new DddException("M95", exp);
		}
	}
	/**
	 * Returns the hash of id followed by value, keyed with key, in lower-case hex.
	 * @return the hash; null when it can't be computed (e.g. a null or empty key)
	 */
	public static String genHash(String id, String key, String value) {
		try {
			Mac mac = Mac.getInstance(HASH_ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(ENCODE_CHARSET), HASH_ALGORITHM));
			return (toHex(mac.doFinal((id + value).getBytes(ENCODE_CHARSET))));
		} catch (Exception exp) {
			return (null);
		}
	}
	/**
	 * Writes bytes as lower-case hex, two digits each.
	 */
	protected static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
		return (sb.toString());
	}
}
