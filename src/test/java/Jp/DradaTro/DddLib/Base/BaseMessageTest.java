/*
 * Unit tests of BaseMessage's parsing of a form-encoded string into a field map and of its
 * card-number masking.
 */
package Jp.DradaTro.DddLib.Base;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class BaseMessageTest {

	@Test
	public void getFieldMapDecodesPairs() throws Exception {
		// Expected: the empty token of "&&" skipped, the later a=2 replacing a=1, escapes decoded
		// as UTF-8 bytes and "+" as a space, "c=" giving an empty value and "d=x=y" keeping only
		// "x".
		Map map = BaseMessage.getFieldMap("a=1&&b=%E6%97%A5+x&c=&a=2&d=x=y");
		Hashtable expected = new Hashtable();
		expected.put("a", "2");
		expected.put("b", "\u65e5 x");
		expected.put("c", "");
		expected.put("d", "x");
		assertEquals(expected, map);
	}

	@Test
	public void getFieldMapStopsAtTokenOfOnlyEquals() throws Exception {
		Map map = BaseMessage.getFieldMap("x=1&=&y=2");
		assertEquals(1, map.size());
		assertEquals("1", map.get("x"));
		assertEquals(0, BaseMessage.getFieldMap("").size());
	}

	@Test
	public void maskCardNumber() {
		// Sixteen digits keep the first two and last four; five digits keep only the first two.
		assertEquals("12**********3456", BaseMessage.maskCardNumber("1234567890123456"));
		assertEquals("12***", BaseMessage.maskCardNumber("12345"));
		assertEquals("12", BaseMessage.maskCardNumber("12"));
		assertEquals("", BaseMessage.maskCardNumber(null));
	}
}
