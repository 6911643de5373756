/*
 * Unit tests of Jdk13Helper's URL encoding and decoding with a named charset, and of its splitting
 * on a literal delimiter.
 */
package Jp.DradaTro.DddLib.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Jdk13HelperTest {

	@Test
	public void encodeThenDecodeGivesNonAsciiTextBack() throws Exception {
		String text = "a b&\u00e9=\u65e5\u672c*";
		String encoded = Jdk13Helper.encodeURLEnc(text, "UTF-8");
		// Expected: a space as "+", "&", "=" and "*" escaped, and each non-ASCII character as its
		// UTF-8 bytes in upper-case hex.
		assertEquals("a+b%26%C3%A9%3D%E6%97%A5%E6%9C%AC%2A", encoded);
		assertEquals(text, Jdk13Helper.decodeURLDec(encoded, "UTF-8"));
		assertEquals("\u00e9", Jdk13Helper.decodeURLDec("%c3%a9", "UTF-8"));
	}

	@Test
	public void percentThatStartsNoEscapeStays() throws Exception {
		// A "%" that is not followed by two hex digits is expected to stay as it is, while the
		// rest still decodes.
		assertEquals("100%zz off", Jdk13Helper.decodeURLDec("100%zz+off", "UTF-8"));
		assertEquals("5%1g \u00e9", Jdk13Helper.decodeURLDec("5%1g+%C3%A9", "UTF-8"));
	}

	@Test
	public void splitStringEdgeCases() {
		assertArrayEquals(new String[] {null}, Jdk13Helper.splitString(null, ","));
		assertArrayEquals(new String[] {""}, Jdk13Helper.splitString("", ","));
		assertArrayEquals(new String[] {"a,b"}, Jdk13Helper.splitString("a,b", ""));
		assertArrayEquals(new String[] {"ab"}, Jdk13Helper.splitString("ab", ","));
		// Leading, trailing and adjacent delimiters each give an empty string, and matches run
		// from the left, so "aaa" split on "aa" leaves "" and "a".
		assertArrayEquals(new String[] {"", "a", "", "b", ""}, Jdk13Helper.splitString(",a,,b,", ","));
		assertArrayEquals(new String[] {"", "a"}, Jdk13Helper.splitString("aaa", "aa"));
		assertArrayEquals(new String[] {"h1", " h2"}, Jdk13Helper.splitString("h1:: h2", "::"));
	}
}
