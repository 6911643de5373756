/*
 * Example: how a merchant's application calls the library.
 * Each argument is a request field as key=value, e.g.
 *   command=auth card-number=4111111111111111 card-exp=2812 amount=1000
 * and every response field is printed as key=value.
 */
import Jp.DradaTro.DddLib.Transaction;
import Jp.DradaTro.DddLib.TransactionFactory;

import java.util.Iterator;
import java.util.Map;

public class Example {

    public static void main(String[] args) {
        // settings from 3dlib.properties
        Transaction trans = TransactionFactory.createInstance();
        Map req = TransactionFactory.createRequest();
        for (int i = 0; i < args.length; i++) {
            int idx = args[i].indexOf("=");
            req.put(args[i].substring(0, idx), args[i].substring(idx + 1));
        }

        Map res = trans.doTransaction(req);
        Iterator it = res.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            System.out.println(key + "=" + res.get(key));
        }
    }
}
