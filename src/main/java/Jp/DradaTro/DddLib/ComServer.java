/*
 * Sends one prepared request message to a gateway URL over a raw socket, plain HTTP or TLS,
 * optionally through a proxy, and parses the HTTP response by hand. start() checks the scheme,
 * splits host and port out of the URL, then hands off to useHttpConnect or useHttpsConnect. Each
 * of these opens the socket, calls sendData and then receiveData, and closes its sockets. For
 * HTTPS, the socket is opened only after a keystore is loaded from the class path and a TLS socket
 * factory is built, and after a CONNECT tunnel is set up when a proxy is given. receiveData stores
 * the status code and body in fields, which start() then checks and the getters expose. Every
 * failure surfaces as a DddException carrying a result code.
 */
package Jp.DradaTro.DddLib;

import Jp.DradaTro.DddLib.Base.DddException;
import Jp.DradaTro.DddLib.Base.RequestMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

class ComServer
{
  public static final String CERT_FILE = "jssecacerts";

  /**
   * Resolves the keystore file relative to this class's package on the class path; a missing file
   * gives null, which makes the keystore load in useHttpsConnect fail as M82 or M83.
   */
  public URL getCertFileURL()
  {
    return getClass().getResource(CERT_FILE);
  }

  private final String VERSION = "1.0";

  protected final String CONTENT_LENGTH = "Content-Length";

  protected final int CL_TAG_LEN = CONTENT_LENGTH.length();

  private final String KEYSTORE_PASSWD = "<KEYSTORE_PASSWORD>";
  /**
   * Socket read timeout in seconds, multiplied by 1000 for setSoTimeout; 0 lets reads block
   * without limit.
   */
  private int timeout = 0;
  /**
   * Status code of the last response, parsed in receiveData; stays -1 until a status line has been
   * read.
   */
  private int code = -1;
  /**
   * Body of the last response without its headers; null until receiveData completes.
   */
  private String message = null;
  private Logger logger = null;
  /**
   * Comma-separated host names that isTrustHost compares, each trimmed, against certificate CNs.
   */
  protected String sTrustedHosts = null;

  /**
   * Used both as the key JsseResource maps to a provider class name and as the TrustManagerFactory
   * algorithm name.
   */
  protected String sslAlgorithm = null;

  public ComServer(String sTrustedHosts, int timeout, String ssl_alg)
  {
    this.logger = LoggerFactory.getLogger();
    this.sTrustedHosts = sTrustedHosts;
    this.timeout = timeout;
    this.sslAlgorithm = ssl_alg;
  }

  public String getResponseMessage()
  {
    return this.message;
  }

  public int getResponseCode()
  {
    return this.code;
  }

  /**
   * Runs one request/response exchange; on normal return code and message hold the response.
   * DddExceptions from below are logged by result code and rethrown unchanged, while any other
   * exception, such as a NumberFormatException from a non-numeric port, is wrapped as M82.
   */
  public void start(String host, String proxy, RequestMessage reqMsg)
    throws DddException
  {
    this.logger.info("=== SENDMSERVER to host=" + host + ", proxy=" + proxy + " ===");
    try
    {
      if (!host.endsWith("/")) {
        host += "/";
      }
      boolean https_flag = checkProtocol(host);
      Hashtable parsed = parseUrl(host);
      if (https_flag)
      {
        useHttpsConnect((String)parsed.get("host"), Integer.parseInt((String)parsed.get("port")), proxy, reqMsg);
      }
      else
      {
        useHttpConnect((String)parsed.get("host"), Integer.parseInt((String)parsed.get("port")), proxy, reqMsg);
      }

      // Runs only after a full exchange, so code holds the parsed status.
      checkHttpStatusCode();
    } catch (DddException e) {
      if (e.getResultCode().equals("M84"))
        this.logger.error("!!Connected timeout.", e);
      else if (e.getResultCode().equals("M82"))
        this.logger.error("!!Could not connect payment server: " + host + ".", e);
      else if (e.getResultCode().equals("M83"))
        this.logger.error("!!Could not connect proxy server: " + proxy + ".", e);
      else if (e.getResultCode().equals("M81"))
        this.logger.error("!!error writing  to socket.", e);
      else if (e.getResultCode().equals("M95"))
        this.logger.error("!!fail to calculate HMAC.", e);
      else if (e.getResultCode().equals("M92")) {
        this.logger.error("!!bad response.", e);
      }
      throw e;
    } catch (Exception e) {
      this.logger.error("!!Could not connect payment server: " + host + ".");
      throw new DddException("M82", e);
    }
  }

  /**
   * 200 returns normally, six listed statuses get their own codes, and any other status, e.g. 302,
   * becomes M91 with the number as detail.
   */
  private void checkHttpStatusCode()
    throws DddException
  {
    switch (this.code)
    {
    case 200:
      return;
    case 401:
      throw new DddException("M85");
    case 403:
      throw new DddException("M86");
    case 404:
      throw new DddException("M87");
    case 500:
      throw new DddException("M88");
    case 502:
      throw new DddException("M89");
    case 503:
      throw new DddException("M90");
    }

    throw new DddException("M91", String.valueOf(this.code));
  }

  // Splits "protocol://host:port/" into its parts; the URL must carry an explicit port
  private Hashtable parseUrl(String url)
    throws Exception
  {
    Hashtable table = new Hashtable();

    int first = 0;
    int end = 0;

    first = url.indexOf("://");
    table.put("protocol", url.substring(0, first));

    // Searching after "://" skips the scheme's own colon; without a port colon end is -1,
    // substring throws, and start() reports M82.
    end = url.indexOf(":", first + 3);

    table.put("host", url.substring(first + 3, end));

    first = end;
    // The port is the text between the port colon and the slash start() appended, e.g. ":8080/"
    // gives "8080".
    end = url.indexOf("/", first);

    table.put("port", url.substring(first + 1, end));

    return table;
  }

  private boolean checkProtocol(String url)
    throws DddException
  {
    if (url.startsWith("https://"))
      return true;
    if (url.startsWith("http://"))
      return false;
    throw new DddException("M82");
  }

  // Accepts the connection only if a CN in the peer certificate chain is a trusted host
  private void checkCertificate(Socket socket)
    throws DddException
  {
    // The handshake is forced here so the peer chain is available; it already fails if the chain
    // is not trusted by the keystore's trust managers, and this method then adds a host-name
    // check.
    try
    {
      ((SSLSocket)socket).startHandshake();
      SSLSession session = ((SSLSocket)socket).getSession();
      Certificate[] x509 = session.getPeerCertificates();
      boolean check = false;
      String server = null;
      String invalid_server = "";
      // Stops at the first certificate whose CN is trusted, so a match anywhere in the chain, not
      // only on the leaf, is accepted.
      for (int i = 0; i < x509.length; i++)
      {
        String subject_dn = ((X509Certificate)x509[i]).getSubjectDN().toString();
        // The CN is the text after "CN=" up to the next comma or the end, e.g. "CN=h1, O=x" gives
        // "h1"; certificates with no CN are skipped.
        int first = subject_dn.indexOf("CN=");
        if (first != -1) {
          first += 3;
          int end = subject_dn.indexOf(",", first);
          if (end != -1)
            server = subject_dn.substring(first, end);
          else {
            server = subject_dn.substring(first);
          }
          this.logger.debug("SSL Trust Server = " + server);

          check = isTrustHost(server);
          if (check) break;
          // Keeps only the most recent non-matching CN, for the error log below.
          invalid_server = server + " ";
        }
      }

      if (!check) {
        this.logger.error("!!mismatch host name: " + invalid_server);
        // Thrown only to reach the catch below, which reports every failure here, handshake errors
        // included, as M82.
        throw new Exception();
      }
    } catch (Exception e) {
      throw new DddException("M82", e);
    }
  }

  /**
   * Asks an HTTP proxy to open a TCP tunnel to host:port and consumes its reply, so TLS can then
   * be layered on the same socket. Write failures map to M81, read failures to M97, and any status
   * other than an HTTP/1.0 or 1.1 200, including an immediately closed stream, maps to M82.
   */
  private void doTunnelHandshake(Socket tunnel, String host, int port)
    throws DddException
  {
    DataOutputStream t_dos = null;
    try
    {
      t_dos = new DataOutputStream(tunnel.getOutputStream());
      t_dos.writeBytes("CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n");
      t_dos.flush();
    } catch (IOException e) {
      throw new DddException("M81", e);
    } catch (Exception e) {
      throw new DddException("M82", e);
    }

    String status = "";
    BufferedReader t_br = null;
    try
    {
      // ISO-8859-1 decodes each byte to exactly one char.
      t_br = new BufferedReader(new InputStreamReader(tunnel.getInputStream(), "8859_1"));

      status = t_br.readLine();

      String line = null;

      // skip the proxy's response headers
      while (status != null)
      {
        line = t_br.readLine();
        if ((line == null) || (line.length() == 0))
          break;
      }
    } catch (IOException e) {
      throw new DddException("M97", e);
    } catch (Exception e) {
      throw new DddException("M82", e);
    }
    if ((status == null) || ((!status.startsWith("HTTP/1.0 200")) && (!status.startsWith("HTTP/1.1 200"))))
      throw new DddException("M82");
  }

  /**
   * Case-sensitive exact match against each trimmed comma-separated entry; null or no match gives
   * false.
   */
  private boolean isTrustHost(String host)
  {
    if (host == null) {
      return false;
    }
    boolean trust = false;
    Enumeration e = new StringTokenizer(this.sTrustedHosts, ",");

    while (e.hasMoreElements()) {
      String h = (String)e.nextElement();
      if (host.equals(h.trim())) {
        trust = true;
        break;
      }
    }

    return trust;
  }

  /**
   * Parses the status code, then the headers up to the empty line, then the body. The body is read
   * by chunked framing if that header was seen, else by Content-Length, else until end of stream.
   * code is set as soon as the status line parses, and message only on success.
   */
  private void receiveData(Socket socket)
    throws DddException
  {
    this.logger.info("== Reading payment server response ==");

    int resLen = 0;

    String header = "";
    StringBuffer body = new StringBuffer("");
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "8859_1"));

      String line = null;

      if ((line = br.readLine()) == null) {
        throw new DddException("M97");
      }
      int idx = line.indexOf(" ");
      if (idx == -1)
        throw new DddException("M97");
      // e.g. "HTTP/1.1 404 Not Found" gives "404"; a short or non-numeric status throws and is
      // reported as M92.
      String scode = line.substring(idx + 1, idx + 4);
      this.code = Integer.parseInt(scode);
      header += line;
      header += "\r\n";

      boolean bTrnsEncode = false;
      int ctLength = -1;

      while ((line = br.readLine()) != null)
      {
        if (line.length() == 0)
          break;
        // Chunked framing is recognised only from this exact header text, ignoring case; other
        // spacing or values count as not chunked.
        if (line.compareToIgnoreCase("Transfer-Encoding: chunked") == 0) {
          bTrnsEncode = true;
        }if (line.toLowerCase().startsWith(CONTENT_LENGTH.toLowerCase())) {
          idx = line.indexOf(":");
          if (idx == -1)
            throw new DddException("M97");
          // Assumes exactly one space after the colon, e.g. "Content-Length: 120" gives "120";
          // other forms fail to parse and become M92.
          String s = line.substring(idx + 2);
          ctLength = Integer.parseInt(s, 10);
        }
        header += line;
        header += "\r\n";
      }
      header += "\r\n";

      if (bTrnsEncode)
      {
        while ((line = br.readLine()) != null)
        {
          // Each size line is hex, e.g. "1a" means 26 chars; a size line with extensions after ";"
          // fails to parse as M92.
          int chunk = Integer.parseInt(line, 16);
          if (chunk == 0) {
            // The zero-size chunk ends the body; one more line is consumed and trailer headers are
            // not parsed.
            line = br.readLine();
            break;
          }
          // Capped at 4096 chars, so a chunk of 10000 is read in pieces of at most 4096, 4096 and
          // 1808.
          char[] buff = new char[Math.min(chunk, 4096)];

          int cur = 0;
          int read = 0;
          while (read < chunk) {
            cur = br.read(buff, 0, Math.min(buff.length, chunk - read));
            if (cur == -1) {
              break;
            }
            read += cur;
            body.append(buff, 0, cur);
          }
          // A stream that ends mid-chunk is reported as M92.
          if (chunk != read) {
            throw new Exception();
          }

          buff = null;
          // Consumes the CRLF that ends each chunk's data.
          br.readLine();
        }
      } else if (ctLength > -1)
      {
        // Char counts equal byte counts because of the ISO-8859-1 decoding.
        char[] buff = new char[Math.min(ctLength, 4096)];
        int cur = 0;
        int read = 0;
        while (read < ctLength) {
          cur = br.read(buff, 0, Math.min(buff.length, ctLength - read));
          if (cur == -1) {
            break;
          }
          read += cur;
          body.append(buff, 0, cur);
        }
        if (ctLength != read)
        {
          throw new Exception("Content-Length is a not equal readed size.");
        }
      }
      else
      {
        // With neither framing header, the body is everything until the server closes the
        // connection.
        char[] buff = new char[4096];
        int cur = br.read(buff, 0, buff.length);
        while (cur > 0) {
          body.append(buff, 0, cur);
          cur = br.read(buff, 0, buff.length);
          if (cur == 0)
            System.err.println("cur == 0!!!");
        }
      }
      // Used only in the debug log below.
      resLen = header.length() + body.length();
      this.logger.debug("recieve data(" + resLen + "):\n" + header + body.toString());

      this.message = body.toString();
    }
    catch (DddException e0) {
      // InterruptedIOException, which covers socket read timeouts, must be caught before
      // IOException to map to M84; other IO errors map to M97 and parse errors to M92.
      throw e0; } catch (InterruptedIOException e1) {
      throw new DddException("M84", e1);
    }
    catch (IOException e2) {
      throw new DddException("M97", e2);
    } catch (Exception e3) {
      throw new DddException("M92", e3);
    }
  }

  /**
   * An empty sProtocolHostPort means a direct connection and sends the message as built; otherwise
   * the proxy variant carrying that absolute target is sent. Only write failures map to M81, and
   * the log uses the logging form of the message.
   */
  private void sendData(Socket socket, String sProtocolHostPort, RequestMessage reqMsg)
    throws DddException
  {
    String msg;
    if (sProtocolHostPort.length() == 0)
      msg = reqMsg.getMessage();
    else
      msg = reqMsg.getMessageForProxy(sProtocolHostPort);
    DataOutputStream dos = null;
    try
    {
      dos = new DataOutputStream(socket.getOutputStream());
      this.logger.debug("Send request.");
      dos.writeBytes(msg);
      dos.flush();
    } catch (Exception e) {
      throw new DddException("M81", e);
    }
    this.logger.debug("Send data\n" + reqMsg.getMessageForLogging());
  }

  /**
   * Connects to the proxy when one is set, otherwise straight to host:port, then sends and
   * receives on that socket. Connect failures are M83 with a proxy and M82 without, and the socket
   * is closed on every exit path.
   */
  private void useHttpConnect(String host, int port, String proxy, RequestMessage reqMsg)
    throws DddException
  {
    boolean proxy_flag = (proxy != null) && (proxy.length() != 0);

    Socket socket = null;
    try {
      if (proxy_flag)
      {
        this.logger.debug("Use Proxy = " + proxy);
        // The proxy value is a bare "host:port" that gets a scheme only so URL can split it; with
        // no port getPort() returns -1, socket creation fails, and the error is M83.
        URL proxyUrl = new URL("http://" + proxy);
        socket = new Socket(proxyUrl.getHost(), proxyUrl.getPort());
      }
      else
      {
        socket = new Socket(host, port);
      }

      // Set before any read so that a silent server surfaces as M84 from receiveData.
      socket.setSoTimeout(this.timeout * 1000);
    } catch (Exception e1) {
      try { if (socket != null)
          socket.close();
      }
      catch (Exception e2)
      {
      }
      if (proxy_flag)
        throw new DddException("M83", e1);
      throw new DddException("M82", e1);
    }
    try {
      // Through a proxy the request carries the absolute http URL of the target so that the proxy
      // can forward it.
      if (proxy_flag)
        sendData(socket, "http://" + host + ":" + port, reqMsg);
      else
        sendData(socket, "", reqMsg);
    }
    catch (DddException e0)
    {
      try {
        if (socket != null)
          socket.close();
      }
      catch (Exception e2)
      {
      }
      throw e0;
    } catch (Exception e1) {
      try {
        if (socket != null)
          socket.close();
      }
      catch (Exception e2)
      {
      }
      throw new DddException("M81", e1);
    }
    try {
      receiveData(socket);
    }
    catch (DddException e0) {
      throw e0; } catch (Exception e1) {
      throw new DddException("M97", e1);
    }
    finally {
      try { if (socket != null)
          socket.close();
      }
      catch (Exception e2) {
      }
    }
  }

  /**
   * Registers the provider class that JsseResource maps to sslAlgorithm, loads the trust keystore
   * and builds a socket factory that trusts it. It then connects directly or through a CONNECT
   * tunnel, checks the certificate CN, and sends and receives as useHttpConnect does. The TLS
   * socket and the tunnel are closed on every exit path.
   */
  private void useHttpsConnect(String host, int port, String proxy, RequestMessage reqMsg)
    throws DddException
  {
    boolean proxy_flag = (proxy != null) && (proxy.length() != 0);
    try
    {
      String name = JsseResource.getInstance().find(this.sslAlgorithm);
      this.logger.debug("JSSE Provider " + name);
      // Runs on every call; Security.addProvider adds nothing and returns -1 when a provider with
      // the same name is already installed.
      Security.addProvider((Provider)Class.forName(name).newInstance());
    }
    catch (Exception e)
    {
      this.logger.error("\tcan't append JSSE Provider.");
      throw new DddException("M82", e);
    }
    KeyStore ks = null;
    try
    {
      ks = KeyStore.getInstance("JKS");
      URL cacert = getCertFileURL();
      // The keystore file must be a JKS store that opens with this fixed password.
      ks.load(cacert.openStream(), KEYSTORE_PASSWD.toCharArray());
    }
    catch (Exception e0) {
      this.logger.error("!!fail to use a certificate file: " + getCertFileURL() + "!!");
      if (proxy_flag)
        throw new DddException("M83", e0);
      throw new DddException("M82", e0);
    }
    SSLSocketFactory factory = null;
    try
    {
      TrustManagerFactory tmf = 
        TrustManagerFactory.getInstance(this.sslAlgorithm);
      tmf.init(ks);
      // Null key managers mean no client certificate is offered; a null random source selects the
      // default.
      SSLContext ctx = SSLContext.getInstance("SSL");
      ctx.init(null, tmf.getTrustManagers(), null);
      factory = ctx.getSocketFactory();
    } catch (NoSuchAlgorithmException e2) {
      this.logger.error("\tcan't create SSL Context");
      if (proxy_flag)
        throw new DddException("M83", e2);
      throw new DddException("M82", e2);
    }
    catch (Exception e3) {
      if (proxy_flag)
        throw new DddException("M83", e3);
      throw new DddException("M82", e3);
    }
    Socket socket = null;
    Socket tunnel = null;
    try
    {
      if (proxy_flag) {
        this.logger.debug("Use Proxy = " + proxy);
        URL proxyUrl = new URL("http://" + proxy);
        tunnel = new Socket(proxyUrl.getHost(), proxyUrl.getPort());
        tunnel.setSoTimeout(this.timeout * 1000);

        doTunnelHandshake(tunnel, host, port);

        // autoClose is true, so closing the TLS socket also closes the tunnel beneath it.
        socket = factory.createSocket(tunnel, host, port, true);
      } else {
        socket = factory.createSocket(host, port);
      }

      // The handshake in checkCertificate runs under this timeout.
      socket.setSoTimeout(this.timeout * 1000);

      checkCertificate(socket);
    }
    catch (DddException e0)
    {
      try {
        if (socket != null)
          socket.close();
        if (tunnel != null)
          tunnel.close();
      }
      catch (Exception e5)
      {
      }
      throw e0;
    } catch (Exception e3) {
      try {
        if (socket != null)
          socket.close();
        if (tunnel != null)
          tunnel.close();
      }
      catch (Exception e5)
      {
      }
      if (proxy_flag)
        throw new DddException("M83", e3);
      throw new DddException("M82", e3);
    }
    try {
      // Inside the tunnel the proxy form of the message is still sent, carrying the absolute https
      // URL.
      if (proxy_flag)
        sendData(socket, "https://" + host + ":" + port, reqMsg);
      else
        sendData(socket, "", reqMsg);
    }
    catch (DddException e0)
    {
      try {
        if (socket != null)
          socket.close();
        if (tunnel != null)
          tunnel.close();
      }
      catch (Exception e5)
      {
      }
      throw e0;
    } catch (Exception e1) {
      try {
        if (socket != null)
          socket.close();
        if (tunnel != null)
          tunnel.close();
      }
      catch (Exception e5)
      {
      }
      throw new DddException("M81", e1);
    }
    try {
      receiveData(socket);
    }
    catch (DddException e0) {
      throw e0; } catch (Exception e1) {
      throw new DddException("M97", e1);
    }
    finally {
      try { if (socket != null)
          socket.close();
        if (tunnel != null)
          tunnel.close();
      }
      catch (Exception e5)
      {
      }
    }
  }
}
