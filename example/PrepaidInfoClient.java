/*
 * The README's example caller: boots Apache OpenEJB embedded in this JVM, which deploys the
 * PrepaidInfo bean from target/classes/META-INF/ejb-jar.xml, looks up its home and runs one job:
 *   getInInfo MSISDN | setHomezone MSISDN true|false ZONE | dkFF MSISDN
 */
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import vms.ingate.PrepaidInfo;
import vms.ingate.PrepaidInfoHome;
import vms.ingate.ResponseInfo;

public class PrepaidInfoClient {

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        // This factory boots embedded OpenEJB inside this JVM, so no separate server needs to be
        // running.
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        PrepaidInfo bean = ((PrepaidInfoHome) new InitialContext(p).lookup("PrepaidInfoRemoteHome")).create();
        ResponseInfo result;
        if (args.length > 1 && args[0].equals("getInInfo")) {
            result = bean.getInInfo(args[1]);
        } else if (args.length > 2 && args[0].equals("setHomezone")) {
            // ZONE is optional and becomes null when missing. Any flag other than "true" (any
            // case) is read as false.
            result = bean.setHomezone(args[1], Boolean.parseBoolean(args[2]), args.length > 3 ? args[3] : null);
        } else if (args.length > 1 && args[0].equals("dkFF")) {
            result = bean.dkFF(args[1]);
        } else {
            System.out.println("Usage: getInInfo MSISDN | setHomezone MSISDN true|false ZONE | dkFF MSISDN");
            // The return is needed so that result is definitely assigned at the printing below.
            System.exit(2);
            return;
        }
        System.out.println("\nCODE: " + result.getResponseCode());
        System.out.println("DESCRIPTION: " + result.getDescription());
        if (result.getContent() != null) {
            // Content is expected to be a Properties whose values are String arrays; anything else
            // throws ClassCastException.
            for (Map.Entry<Object, Object> e : ((Properties) result.getContent()).entrySet()) {
                System.out.println(e.getKey() + ": " + Arrays.toString((String[]) e.getValue()));
            }
        }
        System.exit(0); //Pool giu thread kiem tra ket noi ranh 5 phut
    }
}
