/*
 * Checks how Pool lends IN connections: a connection given back is lent again to the next Pool,
 * and there are five slots, which are freed even when their connect failed.
 */
package vms.ingate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoolTest {

    @BeforeClass
    public static void inServer() throws Exception {
        InServerStart.once();
    }

    @Test
    public void lendsAGivenBackConnectionAgain() {
        Pool first = new Pool();
        assertTrue(first.getConnection());
        first.removeConnection();
        Pool again = new Pool();
        assertTrue(again.getConnection());
        // Getting the very same PPClient object, not a new one, proves the connection was reused.
        assertSame(first.con, again.con);
        assertTrue(again.con.send("DISACNT,MSISDN=900000001,IMSI=@:", 5000).contains("PROFILE=TT1"));
        again.removeConnection();
    }

    @Test
    public void freesASlotWhoseConnectFailedAndRefusesASixth() throws Exception {
        String port = System.getProperty("ingate.port");
        // Every connect now hits a refused port, so all five slots end up holding failed
        // connections.
        System.setProperty("ingate.port", String.valueOf(InServerStart.closedPort()));
        Pool[] out = new Pool[5];
        for (int i = 0; i < out.length; i++) {
            out[i] = new Pool();
            out[i].getConnection();
        }
        System.setProperty("ingate.port", port);
        for (int i = 0; i < out.length; i++) {
            out[i].removeConnection();
        }
        for (int i = 0; i < out.length; i++) {
            out[i] = new Pool();
            assertTrue(out[i].getConnection());
        }
        // With five connections held, a sixth request is refused with false.
        assertFalse(new Pool().getConnection());
        for (int i = 0; i < out.length; i++) {
            out[i].removeConnection();
        }
    }
}
