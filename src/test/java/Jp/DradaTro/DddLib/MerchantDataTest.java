/*
 * Round-trip tests of the signed merchant data that a Transaction builds from a map and checks
 * when reading it back.
 */
package Jp.DradaTro.DddLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MerchantDataTest {

	/**
	 * The values hold "&", "=", a space, non-ASCII text and an empty string, and the encoding must
	 * carry each one back unchanged.
	 */
	private Map sample() {
		HashMap map = new HashMap();
		map.put("order-id", "A&B=1");
		map.put("name", "\u5c71\u7530 \u592a\u90ce");
		map.put("note", "");
		return map;
	}

	@Test
	public void createThenAnalyzeGivesTheMapBack() throws Exception {
		Transaction trans = TransactionFactory.createInstance("merchant1", "key1");
		String md = trans.createMerchantData(sample());
		assertEquals(sample(), trans.analyzeMerchantData(md));
		// The data is the hash, then "&", then the encoded fields. The hash is genHash over that
		// rest, with the secret as id and key-ha1 as key.
		assertEquals(Transaction.genHash("merchant1", "key1", md.substring(md.indexOf('&') + 1)),
			md.substring(0, md.indexOf('&')));
	}

	@Test
	public void changedDataOrAnotherKeyGivesNull() throws Exception {
		Transaction trans = TransactionFactory.createInstance("merchant1", "key1");
		String md = trans.createMerchantData(sample());
		// Changing one escaped character, the key or the secret is each expected to make analysis
		// give null.
		assertNull(trans.analyzeMerchantData(md.replaceFirst("A%26B", "A%26C")));
		assertNull(TransactionFactory.createInstance("merchant1", "key2").analyzeMerchantData(md));
		assertNull(TransactionFactory.createInstance("merchant2", "key1").analyzeMerchantData(md));
	}
}
