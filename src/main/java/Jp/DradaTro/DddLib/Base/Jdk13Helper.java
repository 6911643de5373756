package Jp.DradaTro.DddLib.Base;

import java.io.UnsupportedEncodingException;

/**
 * String helpers compatible with JDK 1.3.
 */
public class Jdk13Helper {
	/**
	 * URL-encodes a string with the given charset.
	 * @param s  string to encode
	 * @return encoded string
	 */
	public static String encodeURLEnc(final String s, final String enc)
		throws UnsupportedEncodingException {
		if (s == null) {
			return (null);
		}
		if (s.length() == 0) {
			return (s);
		}
		if ((enc == null) || (enc.length() == 0)) {
			throw new UnsupportedEncodingException("enc == null");
		}
		// Encoding works on the charset's bytes, so one non-ASCII character becomes several
		// escapes. In UTF-8, "é" becomes "%C3%A9".
		byte org_b[] = s.getBytes(enc);
		if (org_b.length == 0) {
			return ("");
		}
		StringBuffer e_sb = new StringBuffer(org_b.length);
		for (int i = 0; i < org_b.length; i++) {
			int b = org_b[i];
			// Only letters, digits, '-', '_' and '.' pass through. Unlike java.net.URLEncoder, '*'
			// is escaped too.
			if (b == '-' || b == '_' || b == '.') {
				e_sb.append((char) b);
			} else if (b >= '0' && b <= '9') {
				e_sb.append((char) b);
			} else if (b >= 'A' && b <= 'Z') {
				e_sb.append((char) b);
			} else if (b >= 'a' && b <= 'z') {
				e_sb.append((char) b);
			} else if (b == ' ') {
				e_sb.append('+');
			} else {
				// Java bytes are signed. Adding 256 maps -128..-1 to 128..255 so two hex digits
				// come out, e.g. -61 becomes 195 and then "C3".
				if (b < 0) {
					b += 256;
				}
				e_sb.append('%');
				int n = b % 16;
				int n16 = b / 16;
				// Hex digits are written in upper case.
				if (n16 < 10) {
					e_sb.append((char) ('0' + n16));
				} else {
					e_sb.append((char) ('A' + (n16 - 10)));
				}
				if (n < 10) {
					e_sb.append((char) ('0' + n));
				} else {
					e_sb.append((char) ('A' + (n - 10)));
				}
			}
		}
		return (e_sb.toString());
	}
	/**
	 * URL-decodes a string with the given charset.
	 * @param   s  string to decode
	 * @return decoded string
	 */
	public static String decodeURLDec(final String s, final String enc)
		throws UnsupportedEncodingException {
		if (s == null) {
			return (null);
		}
		if (s.length() == 0) {
			return (s);
		}
		if ((enc == null) || (enc.length() == 0)) {
			throw new UnsupportedEncodingException("enc == null");
		}
		// A '%' that starts no escape, or stands too near the end for one, stays as it is, so
		// there are never more bytes than characters.
		byte org_b[] = new byte[s.length()];
		int b_cnt = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '+') {
				org_b[b_cnt] = ' ';
				b_cnt++;
			} else if ((ch != '%') || (i + 2 >= s.length())) {
				// Only the low 8 bits of the char are kept, so unescaped characters are expected
				// to be ASCII.
				org_b[b_cnt] = (byte) ch;
				b_cnt++;
			} else {
				char a = s.charAt(i + 1);
				char b = s.charAt(i + 2);
				i += 2;
				int n = 0;
				if (a >= '0' && a <= '9') {
					n = a - '0';
				} else if (a >= 'A' && a <= 'F') {
					n = a - 'A' + 10;
				} else if (a >= 'a' && a <= 'f') {
					n = a - 'a' + 10;
				} else {
					// not a hex escape: keep the '%' as is
					org_b[b_cnt] = '%';
					b_cnt++;
					i -= 2;
					continue;
				}
				n *= 16;
				if (b >= '0' && b <= '9') {
					n += b - '0';
				} else if (b >= 'A' && b <= 'F') {
					n += b - 'A' + 10;
				} else if (b >= 'a' && b <= 'f') {
					n += b - 'a' + 10;
				} else {
					// not a hex escape: keep the '%' as is
					org_b[b_cnt] = '%';
					b_cnt++;
					i -= 2;
					continue;
				}
				// The value 0..255 is moved into byte range. The cast gives the same bits either
				// way, e.g. 195 becomes -61.
				n += -256;
				org_b[b_cnt] = (byte) n;
				b_cnt++;
			}
		}
		// Bytes are decoded together only at the end, so a multibyte character split over several
		// escapes comes back whole.
		return (new String(org_b, 0, b_cnt, enc));
	}
	/**
	 * Splits a string at each occurrence of the separator.
	 * @param   s  string to split
	 * @return parts (the whole string alone if nothing to split)
	 */
	public static String[] splitString(final String s, final String separater) {
		// For null, empty input, an empty separator or no match, the result is a one-element array
		// holding s.
		String sa[] = new String[1];
		sa[0] = s;
		if ((s == null) || (s.length() == 0)) {
			return (sa);
		}
		if ((separater == null) || (separater.length() == 0)) {
			return (sa);
		}
		// The first pass counts matches to size the array. Matches never overlap: "aaa" split by
		// "aa" gives {"", "a"}, and "a," split by "," gives {"a", ""}.
		int len = separater.length();
		int index = s.indexOf(separater);
		int cnt = 0;
		int prev_idx = 0;
		while (index >= 0) {
			prev_idx = index + len;
			index = s.indexOf(separater, prev_idx);
			cnt++;
		}
		if (cnt == 0) {
			return (sa);
		}
		sa = new String[cnt + 1];
		index = s.indexOf(separater);
		cnt = 0;
		prev_idx = 0;
		while (index >= 0) {
			sa[cnt] = s.substring(prev_idx, index);
			cnt++;
			prev_idx = index + len;
			index = s.indexOf(separater, prev_idx);
		}
		sa[cnt] = s.substring(prev_idx);
		return (sa);
	}
}
