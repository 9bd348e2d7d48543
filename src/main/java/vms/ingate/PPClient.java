/*
 * Keeps one Telnet-style text session to the IN server. connect opens the socket, reads the
 * greeting and logs in with two line sends, then starts a background thread that drains queued
 * commands and closes the socket after five minutes without a send. send writes a CRLF-terminated
 * command and hands off to receive, which polls the input stream until a prompt marker appears or
 * the wait runs out, and returns whatever text arrived. The step field is shared by connect and
 * receive so that the first login reply can end early. Bytes and chars map one to one through
 * ISO-8859-1 in both directions.
 */
package vms.ingate;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;

public class PPClient {
    /**
     * Read from the ingate.port system property, falling back to 23, the standard Telnet port.
     */
    public int port = Integer.getInteger("ingate.port", 23);
    /**
     * Read from the ingate.host system property, with a fixed fallback.
     */
    public String host = System.getProperty("ingate.host", "10.151.9.164");
    private OutputStream out;
    private InputStream in;
    public Socket s;
    /**
     * The background thread started by connect takes entries from index 0, so queued commands go
     * out in insertion order.
     */
    private ArrayList cmds = new ArrayList(); //Cac request chua xu ly
    /**
     * Updated by every send; the background thread closes the session once now minus this value
     * exceeds 300000 ms.
     */
    private long lastUseTime = 0;   //time su dung lan cuoi cung => tu dong close neu qua 5 phut ko dung
    /**
     * While 0, receive returns as soon as more than five characters have arrived; from 1 on, only
     * a prompt marker or a timeout ends a read.
     */
    private int step = 0;

    public PPClient() {
        super();
    }

    /**
     * Opens one session and logs in, as a manual connectivity check.
     */
    public static void main(String[] args) {
        try {
            PPClient c = new PPClient();
            c.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send reconnects whenever s is null or closed, so connect is also reached lazily after an
     * idle close or a failed send; each call starts another background thread.
     */
    public void connect() throws Exception{
            s = new Socket(host, port);
            out = s.getOutputStream();
            in = s.getInputStream();
            // Takes the server greeting off the stream, waiting up to 2000 ms, so that it is not
            // read as the reply to the username.
            receive(2000);
            //Auth
            System.out.println("Sending Username...");
            step = 0;
            // The login lines go through send, which sets lastUseTime, so the idle timer starts
            // counting from the login.
            send("zone", 5000);
            System.out.println("Sending password...");
            step = 1;
            send("PASSWORD_PLACEHOLDER", 5000);
            System.out.println("Authenticated!");

            //Xu ly request cho va kiem tra timeout
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each pass either sends the head of the queue with a 1000 ms read wait,
                        // or checks the idle limit and sleeps 500 ms before polling again.
                        while(true) {
                            if (cmds.size() > 0) {
                                String cmd = (String) cmds.get(0);
                                cmds.remove(0);
                                send(cmd, 1000);
                            } else {
                                if (System.currentTimeMillis() - lastUseTime > 5 * 60 * 1000) { //sau 5 phut ko dung -> close connection
                                    System.out.println("Close Idle Connection.");
                                    // disconnect sets s to null, so the next send opens a fresh
                                    // session through connect.
                                    disconnect();
                                    return;
                                }
                                Thread.sleep(500);
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }).start();
    }

    /**
     * Any close error is swallowed. Setting s to null is the signal send uses to reconnect.
     */
    public void disconnect() throws Exception{
        try {
            in.close();
            out.close();
            s.close();
            s = null;
        } catch (Exception exc) {
        }
    }

    /**
     * timeout is in milliseconds and counts only the time spent sleeping while no bytes are
     * available; time spent reading data does not reduce it.
     */
    public String receive(int timeout) {
        String rs = "";
        try {
            int timeOut = timeout;
            //lay du lieu
            while (true) {
                // A fresh 8092-byte buffer is used for each read, so a larger reply is gathered
                // over several reads and appended to rs.
                byte[] buf = new byte[8092];
                if (in.available() != 0) {
                    int num = in.read(buf);
                    // ISO-8859-1 gives exactly one char per byte, so cutting the decoded buffer at
                    // num keeps exactly the bytes just read.
                    String data = byteArrayToString(buf).substring(0, num);
                    rs += data;
                    System.out.print(data);
                    //Dung khi nhan du du lieu hoac gap dau nhac
                    if ((step == 0 && rs.length() > 5) || rs.indexOf("PPSVNM33P,>") != -1 || rs.endsWith("login: ")) {
                        return rs;
                    }
                } else {
                    Thread.sleep(50);
                    timeOut -= 50;
                    // Each empty poll costs 50 ms. With timeout 1000, after k sleeps timeOut is
                    // 1000 - 50k, which first drops below 50 at k = 20, so about one second of
                    // silence ends the read with the partial text.
                    if (timeOut < 50) {
                        System.out.println("TIMEOUT - DISCONNECT CONNECTION");
                        return rs;
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return rs;
    }

    /**
     * Gets a reply by writing cmd plus CRLF and calling receive with the same timeout. If any step
     * throws, it drops the session, reconnects and writes once more. It returns null only when
     * that second attempt also throws.
     */
    public String send(String cmd, int timeout) {
        try {
            lastUseTime = System.currentTimeMillis();
            // Covers the first use and sessions closed by the idle thread.
            if (s == null || (s.isClosed())) {
                connect();
            }
            out.write(stringToByteArray(cmd + "\r\n"));
            out.flush();
            return receive(timeout);
        } catch (Exception exc0) {
            System.out.println("Send data to server failed: " + exc0);
            System.out.println("Retry...");
            try {
                disconnect();
                connect();
                out.write(stringToByteArray(cmd + "\r\n"));
                out.flush();
                System.out.println("Retry OK");
                return receive(timeout);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Null input gives null; otherwise each byte becomes one char through ISO8859_1.
     */
    public static String byteArrayToString(byte[] in) throws UnsupportedEncodingException {
        String str = null;
        if (in != null) {
            str = new String(in, "ISO8859_1");
        }
        return str;
    }

    /**
     * Null input gives null; chars outside ISO-8859-1 do not keep their value.
     */
    public static byte[] stringToByteArray(String in) throws UnsupportedEncodingException {
        byte[] buf = null;
        if (in != null) {
            buf = in.getBytes("ISO8859_1");
        }
        return buf;
    }
}
