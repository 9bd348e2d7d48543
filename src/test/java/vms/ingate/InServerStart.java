package vms.ingate;

import java.net.ServerSocket;

import inserver.InServer;

/** Starts one IN server stand-in on a loopback port for the whole test JVM, before the first PPClient. */
final class InServerStart {
    private static InServer server;

    /**
     * Every test class calls this, but only the first call starts a server, so all share one port.
     */
    static synchronized void once() throws Exception {
        if (server == null) {
            server = new InServer(0, "stubs/inserver/accounts.txt");
            Thread t = new Thread(server);
            // As a daemon, the accept loop cannot keep the test JVM alive.
            t.setDaemon(true);
            t.start();
            System.setProperty("ingate.host", "127.0.0.1");
            System.setProperty("ingate.port", String.valueOf(server.getPort()));
        }
    }

    /** A loopback port that nothing listens on: connecting to it is refused. */
    static int closedPort() throws Exception {
        // The port is released when the try block ends, so nothing listens there afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
