/*
 * Tests that send transactions through an HTTP proxy to a gateway started as in GatewayTest,
 * reusing its helpers. Class setup starts its own gateway and writes a proxy configuration for a
 * free loopback port. It then launches the proxy program and waits until the program accepts
 * connections; teardown kills it. One test uses a proxy written in the test itself, which answers
 * CONNECT with an HTTP/1.1 status line and relays bytes both ways.
 */
package Jp.DradaTro.DddLib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transactions through Debian's tinyproxy, started on a free loopback port, to the stand-in
 * gateway.
 */
public class ProxyTest {

	static Process tinyproxy;
	static String proxy;
	static String httpHost;
	static String httpsHost;
	static int httpsPort;

	@BeforeClass
	public static void start() throws Exception {
		int[] ports = GatewayTest.startGateway("demo-merchant", "demo-key-ha1");
		httpHost = "http://localhost:" + ports[0] + "/";
		httpsHost = "https://localhost:" + ports[1] + "/";
		httpsPort = ports[1];

		int port = GatewayTest.freePort();
		proxy = "127.0.0.1:" + port;
		// no ConnectPort line, so that any port may be tunnelled
		File conf = File.createTempFile("tinyproxy", ".conf");
		conf.deleteOnExit();
		FileWriter writer = new FileWriter(conf);
		writer.write("Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nTimeout 30\nMaxClients 10\n");
		writer.close();
		ProcessBuilder builder = new ProcessBuilder(new String[] {"tinyproxy", "-d", "-c", conf.getPath()});
		builder.redirectErrorStream(true);
		// Output goes to a file beside the configuration. Without this, an unread pipe could fill
		// and stall the process.
		builder.redirectOutput(new File(conf.getPath() + ".log"));
		tinyproxy = builder.start();
		// Tries up to 101 connects, 100 ms apart (about ten seconds), and rethrows the last
		// failure if the proxy never listens.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception exp) {
				if (i == 100) {
					throw exp;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stop() {
		tinyproxy.destroy();
	}

	static Map run(String gwHosts, String httpProxyHost) {
		Map req = GatewayTest.auth(gwHosts);
		req.put("http-proxy-host", httpProxyHost);
		return GatewayTest.run(req);
	}

	@Test
	public void authOverHttpThroughProxy() {
		Map res = run(httpHost, proxy);
		assertEquals("success", res.get("MStatus"));
		assertEquals("K01", res.get("err-code"));
	}

	@Test
	public void authOverHttpsThroughTunnel() {
		Map res = run(httpsHost, proxy);
		assertEquals("success", res.get("MStatus"));
		assertEquals("K01", res.get("err-code"));
	}

	/**
	 * Pumps one direction until end of stream, then closes both sockets. Closing them also ends
	 * the pump running the other way, whose read then fails and is ignored.
	 */
	static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buff = new byte[4096];
			for (int n = in.read(buff); n != -1; n = in.read(buff)) {
				out.write(buff, 0, n);
			}
			from.close();
			to.close();
		} catch (Exception exp) {
		}
	}

	@Test
	public void tunnelOpenedWithHttp11StatusLine() throws Exception {
		// a proxy that answers CONNECT with "HTTP/1.1 200" and relays to the gateway's HTTPS port
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					final Socket client = server.accept();
					InputStream in = client.getInputStream();
					// last keeps the latest four bytes, with older ones shifted out of the int.
					// 0x0d0a0d0a is CR LF CR LF, which ends the CONNECT request's headers.
					for (int last = 0; last != 0x0d0a0d0a; ) {
						int b = in.read();
						if (b == -1) {
							return;
						}
						last = (last << 8) | b;
					}
					final Socket gateway = new Socket("localhost", httpsPort);
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					new Thread() {
						public void run() {
							copy(client, gateway);
						}
					}.start();
					copy(gateway, client);
				} catch (Exception exp) {
				}
			}
		}.start();
		try {
			assertEquals("K01", run(httpsHost, "127.0.0.1:" + server.getLocalPort()).get("err-code"));
		} finally {
			server.close();
		}
	}

	@Test
	public void closedProxyGivesM83() throws Exception {
		// Nothing listens on a fresh free port, so the connection to the proxy is refused and the
		// library is expected to report M83.
		Map res = run(httpHost, "127.0.0.1:" + GatewayTest.freePort());
		assertEquals("3dlib", res.get("MErrLoc"));
		assertEquals("M83", res.get("err-code"));
	}
}
