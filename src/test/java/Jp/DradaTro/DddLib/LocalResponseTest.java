/*
 * Tests of answers the library gives without reaching a gateway, and of the settings and default
 * request that the factory loads from the settings file.
 */
package Jp.DradaTro.DddLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class LocalResponseTest {

	@Test
	public void requestWithoutCommandGivesM80() {
		// The request starts from the factory's defaults, which hold accept-language "en", so the
		// message is expected in English.
		Map req = TransactionFactory.createRequest();
		req.put("amount", "1000");
		Map res = TransactionFactory.createInstance().doTransaction(req);
		assertEquals("failure-hard", res.get("MStatus"));
		assertEquals("3dlib", res.get("MErrLoc"));
		assertEquals("M80", res.get("err-code"));
		assertEquals("No command in the request.", res.get("MErrMsg"));
		assertEquals("03", res.get("action-code"));
	}

	@Test
	public void emptyGwHostsGivesM93InJapanese() {
		Map req = TransactionFactory.createRequest();
		req.put("command", "auth");
		req.put("accept-language", "ja");
		// An empty gw-hosts in the request is expected to give M93 rather than fall back on the
		// host named in the settings.
		req.put("gw-hosts", "");
		Map res = TransactionFactory.createInstance().doTransaction(req);
		assertEquals("3dlib", res.get("MErrLoc"));
		assertEquals("M93", res.get("err-code"));
		assertEquals("\u8a2d\u5b9a\u304c\u4e0d\u6b63\u3067\u3059: gw-hosts\u3002", res.get("MErrMsg"));
		assertEquals("05", res.get("action-code"));
	}

	@Test
	public void factoryCarriesTheSettingsFile() {
		Transaction trans = TransactionFactory.createInstance();
		// The fields are read directly, which this test can do because it shares Transaction's
		// package.
		assertEquals("https://localhost:18443/", trans.gwHostsRaw);
		// an empty setting is skipped, as if it were not there
		assertNull(trans.httpProxyHost);
		assertEquals("demo-merchant", trans.secret);
		assertEquals("demo-key-ha1", trans.keyHA1);
		assertEquals("localhost", trans.trustedHostsRaw);
		assertEquals("SunX509", trans.sslAlgorithm);

		Hashtable expected = new Hashtable();
		expected.put("secret", "demo-merchant");
		expected.put("key-ha1", "demo-key-ha1");
		expected.put("accept-language", "en");
		expected.put("ssl-algorithm", "SunX509");
		// Hashtable equality means the default request holds exactly these four keys. gw-hosts and
		// trusted-hosts are expected only on the Transaction.
		assertEquals(expected, TransactionFactory.createRequest());
	}
}
