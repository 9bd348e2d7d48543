package vms.ingate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bean as OpenEJB embedded deploys it from META-INF/ejb-jar.xml: lookup, create, call. */
public class PrepaidInfoBeanTest {
    private static PrepaidInfo bean;

    @BeforeClass
    public static void deploy() throws Exception {
        InServerStart.once();
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        bean = ((PrepaidInfoHome) new InitialContext(p).lookup("PrepaidInfoRemoteHome")).create();
    }

    /**
     * Reads one key from a fresh getInInfo call and fails the test unless that call succeeded with
     * code 0.
     */
    private static String[] field(String msisdn, String key) throws Exception {
        ResponseInfo info = bean.getInInfo(msisdn);
        assertEquals(0, info.getResponseCode());
        return (String[]) ((Properties) info.getContent()).get(key);
    }

    @Test
    public void getInInfoParsesTheAccountOrSaysNotFound() throws Exception {
        ResponseInfo info = bean.getInInfo("900000001");
        assertEquals(0, info.getResponseCode());
        Properties content = (Properties) info.getContent();
        assertArrayEquals(new String[] {"TT1"}, (String[]) content.get("PROFILE"));
        assertArrayEquals(new String[] {"452011000000001"}, (String[]) content.get("IMSI"));
        assertArrayEquals(new String[] {"912000001", "912000002"}, (String[]) content.get("FF_LIST"));

        info = bean.getInInfo("900000099");
        assertEquals(1, info.getResponseCode());
        assertEquals("ACCOUNT NUMBER NOT FOUND", info.getDescription());

        // A trailing newline makes the MSISDN invalid: the call gives code 1 and quotes the raw
        // input in the description.
        info = bean.getInInfo("900000003\n");
        assertEquals(1, info.getResponseCode());
        assertEquals("Msisdn khong hop le: 900000003\n", info.getDescription());
    }

    @Test
    public void getInInfoSaysNotValidWhenTheInServerIsGone() throws Exception {
        // Borrows the pooled connection, points it at a refused port, drops it and gives it back,
        // so the bean's next call reuses it and its reconnect fails.
        Pool p = new Pool();
        p.getConnection();
        int port = p.con.port;
        p.con.port = InServerStart.closedPort();
        p.con.disconnect();
        p.removeConnection();
        try {
            ResponseInfo info = bean.getInInfo("900000001");
            assertEquals(-3, info.getResponseCode());
            assertEquals("RESULT NOT VALID", info.getDescription());
        } finally {
            p.con.port = port;
        }
    }

    @Test
    public void setHomezoneGoesIntoAZoneAndBack() throws Exception {
        // Entering zone HNI sets PROFILE to ZT1 and CITY_LOC to HNI; leaving sets them back to TT1
        // and ZHUY.
        assertEquals(0, bean.setHomezone("900000002", true, "HNI").getResponseCode());
        assertArrayEquals(new String[] {"ZT1"}, field("900000002", "PROFILE"));
        assertArrayEquals(new String[] {"HNI"}, field("900000002", "CITY_LOC"));

        assertEquals(0, bean.setHomezone("900000002", false, "HNI").getResponseCode());
        assertArrayEquals(new String[] {"TT1"}, field("900000002", "PROFILE"));
        assertArrayEquals(new String[] {"ZHUY"}, field("900000002", "CITY_LOC"));
    }

    @Test
    public void setHomezoneRefusesWhatItCannotConvert() throws Exception {
        // An unknown zone, a short MSISDN, leaving while not in a zone and two other accounts each
        // give their own code.
        assertEquals(-3, bean.setHomezone("900000001", true, "XYZ").getResponseCode());
        assertEquals(1, bean.setHomezone("9000", true, "HNI").getResponseCode());
        assertEquals(3, bean.setHomezone("900000001", false, "HNI").getResponseCode());
        assertEquals(-8, bean.setHomezone("900000005", true, "HNI").getResponseCode());
        assertEquals(-7, bean.setHomezone("900000006", true, "HNI").getResponseCode());
        // None of the refused calls changed the profile.
        assertArrayEquals(new String[] {"TT1"}, field("900000001", "PROFILE"));
    }

    @Test
    public void dkFFRegistersOnce() throws Exception {
        assertEquals(0, bean.dkFF("900000007").getResponseCode());
        assertEquals(2, bean.dkFF("900000007").getResponseCode());
        assertEquals(1, bean.dkFF("9000").getResponseCode());
        assertEquals(1, bean.dkFF("900000003\n").getResponseCode());
    }
}
