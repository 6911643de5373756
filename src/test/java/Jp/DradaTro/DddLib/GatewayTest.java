/*
 * End-to-end tests that run transactions through TransactionFactory against a gateway started in
 * this JVM from the GatewayStub class, with one HTTP port and one HTTPS port. Class setup stores
 * both base URLs in static fields that every test shares. The auth helper builds a request on the
 * factory's defaults, and run sends it with a new Transaction each time; ProxyTest reuses these
 * helpers. Some tests swap the gateway for sockets of their own to get silence or an answer cut
 * short.
 */
package Jp.DradaTro.DddLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transactions against the stand-in gateway (stubs/GatewayStub), with the merchant of
 * 3dlib.properties.
 */
public class GatewayTest {

	static String httpHost;
	static String httpsHost;

	/**
	 * Binds port 0 so the system picks a free port, then closes it and returns the number, so
	 * nothing listens there afterwards.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * Starts a stand-in gateway as its command line does, and returns its HTTP and HTTPS ports.
	 */
	static int[] startGateway(String secret, String keyHA1) throws Exception {
		int[] ports = new int[] {freePort(), freePort()};
		String[] args = new String[] {"" + ports[0], "" + ports[1], secret, keyHA1};
		// The String[] is wrapped in an Object[] so that invoke passes it as main's single
		// argument. Both server sockets are bound inside main, so connections made after it
		// returns are queued and then served.
		Class.forName("GatewayStub").getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {args});
		return ports;
	}

	@BeforeClass
	public static void startGateway() throws Exception {
		int[] ports = startGateway("demo-merchant", "demo-key-ha1");
		httpHost = "http://localhost:" + ports[0] + "/";
		httpsHost = "https://localhost:" + ports[1] + "/";
	}

	static Map auth(String gwHosts) {
		Map req = TransactionFactory.createRequest();
		req.put("gw-hosts", gwHosts);
		req.put("command", "auth");
		req.put("card-number", "4111111111111111");
		req.put("card-exp", "2812");
		req.put("amount", "1000");
		return req;
	}

	static Map run(Map req) {
		return TransactionFactory.createInstance().doTransaction(req);
	}

	@Test
	public void authOverHttp() {
		Map res = run(auth(httpHost));
		assertEquals("success", res.get("MStatus"));
		assertEquals("K01: Authentication request accepted.", res.get("MErrMsg"));
		assertTrue(((String) res.get("txn-id")).length() > 0);
		assertEquals("1000", res.get("amount"));
		assertEquals("41**********1111", res.get("card-number"));
	}

	@Test
	public void verifyThenQueryTheTransaction() {
		Map auth = run(auth(httpHost));
		Map req = TransactionFactory.createRequest();
		// Verify goes over HTTPS although auth went over HTTP. Both ports are served by one
		// gateway object, so the transaction is still found.
		req.put("gw-hosts", httpsHost);
		req.put("command", "verify");
		req.put("txn-id", auth.get("txn-id"));
		// Sending the auth's pareq back as the pares is what makes the gateway set 3d-xstatus to
		// Y.
		req.put("pares", auth.get("pareq"));
		Map res = run(req);
		assertEquals("K02", res.get("err-code"));
		assertEquals(auth.get("txn-id"), res.get("txn-id"));
		assertEquals("Y", res.get("3d-xstatus"));

		// The same map is reused, keeping gw-hosts and txn-id; only the command changes and pares
		// goes.
		req.remove("pares");
		req.put("command", "query");
		res = run(req);
		assertEquals("success", res.get("MStatus"));
		assertEquals("K04", res.get("err-code"));
		assertEquals("verified", res.get("txn-state"));
		assertEquals("1000", res.get("amount"));
	}

	@Test
	public void authOverHttpsChecksTrustedHosts() {
		Map req = auth(httpsHost);
		assertEquals("K01", run(req).get("err-code"));

		// The settings trust localhost, the name in the gateway's certificate, so the first run
		// passes. A list without it is expected to be refused by the library itself with M82.
		req.put("trusted-hosts", "gw.example.com, gw2.example.com");
		Map res = run(req);
		assertEquals("3dlib", res.get("MErrLoc"));
		assertEquals("M82", res.get("err-code"));
	}

	@Test
	public void gatewayErrorGetsTheMessageInTheRequestsLanguage() {
		Map req = auth(httpHost);
		req.remove("card-exp");
		req.put("accept-language", "ja");
		Map res = run(req);
		assertEquals("failure-hard", res.get("MStatus"));
		assertEquals("3dgw", res.get("MErrLoc"));
		assertEquals("K51", res.get("err-code"));
		// The gateway answered with its own English text, but the expected MErrMsg is the code
		// followed by Japanese text. So the message is expected to come from the code and the
		// request's accept-language.
		assertEquals("K51: card-exp\u304c\u3042\u308a\u307e\u305b\u3093\u3002", res.get("MErrMsg"));
		assertEquals("03", res.get("action-code"));
	}

	@Test
	public void wrongKeyGivesK90() {
		Map req = auth(httpHost);
		// A key-ha1 in the request is expected to override the settings' key, so the Content-HMAC
		// no longer matches at the gateway.
		req.put("key-ha1", "another-key");
		assertEquals("K90", run(req).get("err-code"));
	}

	@Test
	public void unreachableHostIsSkipped() throws Exception {
		// the first host tried depends on the current second, so both orders are run
		String closed = "http://localhost:" + freePort() + "/";
		assertEquals("K01", run(auth(closed + "," + httpHost)).get("err-code"));
		assertEquals("K01", run(auth(httpHost + ", " + closed)).get("err-code"));
	}

	@Test
	public void anotherMerchantGets404() {
		Map req = auth(httpHost);
		// The gateway answers any path outside /3dgw/ plus its own secret with 404. The library is
		// expected to report that as M87 with action code 05.
		req.put("secret", "another-merchant");
		Map res = run(req);
		assertEquals("M87", res.get("err-code"));
		assertEquals("05", res.get("action-code"));
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		// The socket is never accepted, so the connection waits in the backlog and no byte is ever
		// answered.
		ServerSocket silent = new ServerSocket(0);
		try {
			Map req = auth("http://localhost:" + silent.getLocalPort() + "/");
			req.put("timeout", "1");
			assertEquals("M84", run(req).get("err-code"));
		} finally {
			silent.close();
		}
	}

	@Test(timeout = 20000)
	public void chunkCutShortGivesM92() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					// The chunk header "10" is hex for 16 bytes, but only three follow before
					// output is shut, so the body ends inside the chunk.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nabc".getBytes());
					socket.shutdownOutput();
					// Reads until the client closes its side, so this socket is closed only after
					// the library is done with it.
					while (socket.getInputStream().read() != -1) {
					}
					socket.close();
				} catch (Exception exp) {
				}
			}
		}.start();
		try {
			assertEquals("M92", run(auth("http://localhost:" + server.getLocalPort() + "/")).get("err-code"));
		} finally {
			server.close();
		}
	}

	@Test
	public void logHoldsTheCardNumberOnlyMasked() {
		Logger logger = Logger.getLogger("Jp.DradaTro.DddLib.TraceLogger");
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		try {
			assertEquals("K01", run(auth(httpHost)).get("err-code"));
		} finally {
			logger.removeAppender(appender);
			// A null level makes the logger inherit its parent's level again. Removing the
			// appender keeps later logging out of the writer.
			logger.setLevel(null);
		}
		assertTrue(log.toString().indexOf("41**********1111") != -1);
		assertFalse(log.toString().indexOf("4111111111111111") != -1);
	}
}
