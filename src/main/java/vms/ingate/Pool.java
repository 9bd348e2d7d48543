/*
 * Hands out PPClient sessions from a static array of five slots that all Pool instances share,
 * while each Pool instance remembers only the slot it took. getConnection scans the slots, claims
 * the first free one through the synchronized take, and then reuses its client or creates and
 * connects a new one. removeConnection marks that slot free again. Slot state 1 means in use; any
 * other value, including 0 and 2, means free. Callers must call getConnection successfully before
 * using con, and removeConnection once they are done.
 */
package vms.ingate;

public class Pool {

    /**
     * Sets the length of both static arrays and, through the constructor, the number of slots
     * scanned.
     */
    private static int maxCon = 5;
    private static int minCon = 1;
    /**
     * Copied from maxCon the first time a Pool is constructed.
     */
    private static int poolsize;
    /**
     * Counts client creation attempts, including ones whose connect failed.
     */
    public static int total = 0;
    private static boolean firstTime = true;
    /**
     * Static, so every Pool instance sees the same clients; a client stays here after its slot is
     * released, for reuse.
     */
    private static PPClient[] cons = null;
    private static byte[] consState = null; //1: dang su dung, khac 1: ranh
    /**
     * Valid only after getConnection returns true.
     */
    public PPClient con = null;
    /**
     * Stays -1 until a slot is claimed, which makes removeConnection do nothing.
     */
    private int currentId = -1;

    /**
     * The arrays are allocated only while they are still null, so later instances keep the shared
     * state.
     */
    public Pool() {
        if (cons == null) {
            cons = new PPClient[maxCon];
        }
        if (consState == null) {
            consState = new byte[maxCon];
        }
        if (firstTime) {
            poolsize = maxCon;
        }
        firstTime = false;
    }

    /**
     * Returns true with con and currentId set, or false when all slots are busy or when creating a
     * client in the claimed slot failed. In that case it does not try the remaining slots.
     */
    public boolean getConnection() {
        try {
            int usingCount = 0;
            // This count is used only to log load once more than 3 of the 5 slots are busy.
            for (int i = 0; i < poolsize; i++) {
                if (consState[i] == 1) {
                    usingCount++;
                }
            }
            if (usingCount > 3) {
                System.out.println("Total=" + poolsize + " created:" + total + " inuse:" + usingCount);
            }
            boolean slotFound = false;
            for (int i = 0; i < poolsize; i++) {
                // take marks the slot as in use before the client is touched, so two threads never
                // get the same slot.
                if (take(i)) {
                    slotFound = true;
                    // A stored client is handed out without checking its socket; PPClient.send
                    // reconnects by itself if the socket was closed.
                    if (cons[i] != null) {
                        con = cons[i];
                        currentId = i;
                        return true;
                    } else {
                        try {
                            total++;
                            System.out.println("Create connection " + total + " to IN Server..");
                            cons[i] = new PPClient();
                            cons[i].connect();
                            con = cons[i];
                            currentId = i;
                            return true;
                        } catch (Exception exc) {
                            System.out.println("Can not connect to IN Server: " + exc);
                            cons[i] = null;
                            // Clearing the client and marking the slot free lets a later call try
                            // to create a client in this slot again.
                            consState[i] = 2;
                            return false;
                        }
                    }
                }
            }
            // Stays false only when take refused every slot, meaning all five were in use.
            if (!slotFound) {
                System.out.println("Het ket noi toi IN Server!");
            }
            return false;
        } catch (Exception exc) {
            System.out.println("Can not connect to IN Server: ");
            exc.printStackTrace();
            return false;
        }
    }

    //Danh dau slot i dang su dung neu no ranh; moi lan chi mot luong
    private static synchronized boolean take(int i) {
        // Already in use; the caller moves on to the next slot.
        if (consState[i] == 1) {
            return false;
        }
        consState[i] = 1;
        return true;
    }

    /**
     * Only the state changes; the client stays in cons for the next caller. Calling it again
     * simply writes 2 again.
     */
    public boolean removeConnection() {
        // Dat trang thai -> Free
        if (currentId >= 0 && currentId < consState.length) {
            consState[currentId] = 2;
        }
        return true;
    }

    /**
     * Takes one slot, runs one account query and releases the slot.
     */
    public static void main(String[] args) {
        Pool p = new Pool();
        if (p.getConnection()) {
            System.out.println("RESULT:" + p.con.send("DISACNT,MSISDN=900000001,IMSI=@:", 1000));
            p.removeConnection();
        } else {
            System.out.print("He thong qua tai!");
        }
    }
}
