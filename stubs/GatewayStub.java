/*
 * GatewayStub: a stand-in for the 3-D Secure gateway, for tests and tries on this machine.
 * It is not the gateway: it serves one merchant, keeps its transactions in memory and has no
 * ACS. It serves HTTP on one port and HTTPS on the other, with its own self-signed key for
 * CN=localhost (gatewaystub.jks, beside this file).
 *
 * Start: GatewayStub <http-port> <https-port> <secret> <key-ha1>
 */
import Jp.DradaTro.DddLib.JceResource;
import Jp.DradaTro.DddLib.Base.BaseMessage;
import Jp.DradaTro.DddLib.Base.Crypto;
import Jp.DradaTro.DddLib.Base.RequestMessage;
import Jp.DradaTro.DddLib.Base.ResponseMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStub {

    // the stand-in's own key for CN=localhost
    protected static final String KEYSTORE = "/gatewaystub.jks";
    protected static final String KEYSTORE_PASSWD = "gatewaystub";

    protected String secret = null;
    protected String keyHA1 = null;
    // txn-id to the recorded transaction (a Hashtable of its fields)
    protected Hashtable transactions = new Hashtable();
    protected int lastTxnNo = 0;

    public GatewayStub(String secret, String keyHA1) {
        this.secret = secret;
        this.keyHA1 = keyHA1;
    }

    public static void main(String[] args) throws Exception {
        GatewayStub gateway = new GatewayStub(args[2], args[3]);
        gateway.listen(new ServerSocket(Integer.parseInt(args[0])));

        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(GatewayStub.class.getResourceAsStream(KEYSTORE), KEYSTORE_PASSWD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, KEYSTORE_PASSWD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        gateway.listen(ctx.getServerSocketFactory().createServerSocket(Integer.parseInt(args[1])));
    }

    /**
     * Serves the connections of one port, one after the other, in a thread of its own.
     */
    protected void listen(final ServerSocket server) {
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        try {
                            serve(socket);
                        } finally {
                            socket.close();
                        }
                    } catch (Exception exp) {
                        System.err.println("GatewayStub: " + exp);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads one request and writes its answer.
     */
    protected void serve(Socket socket) throws Exception {
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "8859_1"));
        String request = in.readLine();
        if (request == null) {
            // the client closed without a request (e.g. a host it doesn't trust)
            return;
        }
        StringTokenizer startLine = new StringTokenizer(request, " ");
        startLine.nextToken();
        String target = startLine.nextToken();
        // a proxied or tunnelled request names the whole URI
        int scheme = target.indexOf("://");
        if (scheme != -1) {
            target = target.substring(target.indexOf("/", scheme + 3));
        }

        Hashtable headers = new Hashtable();
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            int idx = line.indexOf(":");
            headers.put(line.substring(0, idx).trim().toLowerCase(), line.substring(idx + 1).trim());
        }
        char[] chars = new char[Integer.parseInt((String) headers.get("content-length"))];
        int read = 0;
        while (read < chars.length) {
            read += in.read(chars, read, chars.length - read);
        }
        String body = new String(chars);

        OutputStream out = socket.getOutputStream();
        String path = "/3dgw/" + secret + "/";
        if (!target.startsWith(path)) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-length: 0\r\n\r\n".getBytes("8859_1"));
            out.flush();
            return;
        }
        String command = target.substring(path.length());
        RequestMessage req = new RequestMessage(command, (String) headers.get("accept-language"), body);
        Map res = answer(req, (String) headers.get("content-hmac"), body);
        out.write(new ResponseMessage(res).getMessage().getBytes("8859_1"));
        out.flush();
    }

    /**
     * Checks the signature, then runs the command.
     */
    protected Map answer(RequestMessage req, String contentHmac, String body) throws Exception {
        Hashtable hmac = new Hashtable();
        StringTokenizer st = new StringTokenizer(contentHmac == null ? "" : contentHmac, ";");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken().trim();
            int idx = pair.indexOf("=");
            if (idx != -1) {
                hmac.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        if (!secret.equals(hmac.get("s"))
            || !Crypto.hmac(JceResource.DEFAULT_PROVIDER, "HmacSHA1", keyHA1, body).equals(hmac.get("v"))) {
            return failure("K90", "bad Content-HMAC");
        }

        Map fields = req.getFields();
        String command = req.getCommand();
        if (command.equals("auth")) {
            return auth(fields);
        } else if (command.equals("verify")) {
            return verify(fields);
        } else if (command.equals("query")) {
            return query(fields);
        }
        return failure("K96", "unknown command " + command);
    }

    protected synchronized Map auth(Map fields) {
        String cardNumber = (String) fields.get("card-number");
        String cardExp = (String) fields.get("card-exp");
        String amount = (String) fields.get("amount");
        if (isEmpty(cardNumber)) {
            return failure("K50", "no card-number");
        } else if (isEmpty(cardExp)) {
            return failure("K51", "no card-exp");
        } else if (isEmpty(amount)) {
            return failure("K52", "no amount");
        }
        lastTxnNo++;
        String txnId = "TXN" + lastTxnNo;
        Hashtable txn = new Hashtable();
        txn.put("txn-id", txnId);
        txn.put("txn-state", "auth");
        txn.put("amount", amount);
        txn.put("card-number", BaseMessage.maskCardNumber(cardNumber));
        txn.put("pareq", "pareq-" + txnId);
        transactions.put(txnId, txn);

        Hashtable res = success("K01", txn);
        res.put("amount", amount);
        res.put("card-number", txn.get("card-number"));
        res.put("acs-url", "https://localhost/acs/" + txnId);
        res.put("pareq", txn.get("pareq"));
        return res;
    }

    protected synchronized Map verify(Map fields) {
        String txnId = (String) fields.get("txn-id");
        String pares = (String) fields.get("pares");
        if (isEmpty(txnId)) {
            return failure("K55", "no txn-id");
        } else if (isEmpty(pares)) {
            return failure("K56", "no pares");
        }
        Hashtable txn = (Hashtable) transactions.get(txnId);
        if (txn == null) {
            return failure("K16", "unknown txn-id " + txnId);
        }
        // with no ACS here, the cardholder passed when the pares answers the pareq
        txn.put("txn-state", "verified");
        txn.put("3d-xstatus", pares.equals(txn.get("pareq")) ? "Y" : "N");

        Hashtable res = success("K02", txn);
        res.put("3d-xstatus", txn.get("3d-xstatus"));
        return res;
    }

    protected synchronized Map query(Map fields) {
        Hashtable txn = (Hashtable) transactions.get(String.valueOf(fields.get("txn-id")));
        if (txn == null) {
            return failure("K16", "unknown txn-id " + fields.get("txn-id"));
        }
        Hashtable res = success("K04", txn);
        res.put("txn-state", txn.get("txn-state"));
        res.put("amount", txn.get("amount"));
        res.put("card-number", txn.get("card-number"));
        return res;
    }

    protected Hashtable success(String code, Hashtable txn) {
        Hashtable res = new Hashtable();
        res.put("MStatus", "success");
        res.put("err-code", code);
        res.put("txn-id", txn.get("txn-id"));
        return res;
    }

    protected Hashtable failure(String code, String msg) {
        Hashtable res = new Hashtable();
        res.put("MStatus", "failure-hard");
        res.put("MErrLoc", "3dgw");
        res.put("err-code", code);
        res.put("MErrMsg", msg);
        return res;
    }

    protected static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
