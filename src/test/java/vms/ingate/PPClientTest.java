package vms.ingate;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PPClientTest {

    @BeforeClass
    public static void inServer() throws Exception {
        InServerStart.once();
    }

    @Test
    public void connectsSendsAndReconnectsAfterDisconnect() throws Exception {
        PPClient c = new PPClient();
        c.connect();
        String reply = c.send("DISACNT,MSISDN=900000001,IMSI=@:", 5000);
        assertTrue(reply, reply.contains("IMSI=452011000000001,PROFILE=TT1") && reply.endsWith("PPSVNM33P,>"));
        c.disconnect();
        // The command is sent after disconnect and must still get an answer, so send is expected
        // to reconnect and log in again by itself.
        reply = c.send("DISACNT,MSISDN=900000001,IMSI=@:", 5000);
        assertTrue(reply, reply != null && reply.contains("MSISDN=900000001,IMSI=452011000000001"));
    }
}
