/*
 * STAND-IN for the operator's prepaid IN server, which cannot be had here; not the real server.
 * It speaks only what PPClient and the PrepaidInfo bean use: the telnet-style login
 * (login: / Password: / prompt PPSVNM33P,>), the echo of each line, and the commands
 * DISACNT, MODACNT and CREACNTG2. Accounts come from a text file, one a line in DISACNT's
 * form; changes live in memory only.
 * Run: java stubs/inserver/InServer.java PORT stubs/inserver/accounts.txt
 */
package inserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InServer implements Runnable {
    static final String PROMPT = "PPSVNM33P,>";
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final Set<String> registered = new HashSet<>();
    private final ServerSocket server;

    public InServer(int port, String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile))) {
            if (!line.trim().isEmpty()) {
                Map<String, String> account = fields(line.trim());
                accounts.put(account.get("MSISDN"), account);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        InServer in = new InServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("IN server stand-in on 127.0.0.1:" + in.getPort());
        in.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        while (true) {
            try {
                final Socket s = server.accept();
                new Thread(() -> talk(s)).start();
            } catch (IOException exc) {
                System.out.println("IN stand-in stopped: " + exc);
                return;
            }
        }
    }

    private void talk(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            write(out, "login: ");
            if (in.readLine() == null) {
                return;
            }
            write(out, "Password: ");
            if (in.readLine() == null) {
                return;
            }
            write(out, "\r\n" + PROMPT);
            String line;
            while ((line = in.readLine()) != null) {
                write(out, line + "\r\n" + answer(line.trim()) + "\r\n" + PROMPT);
            }
        } catch (IOException exc) {
            System.out.println("IN stand-in connection closed: " + exc);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    synchronized String answer(String line) {
        int comma = line.indexOf(',');
        String cmd = comma < 0 ? line : line.substring(0, comma);
        Map<String, String> f = fields(comma < 0 ? "" : line.substring(comma + 1));
        Map<String, String> account = accounts.get(f.get("MSISDN"));
        boolean owner = account != null && account.get("IMSI").equals(f.get("IMSI"));
        if (cmd.equals("DISACNT")) {
            if (account == null) {
                return "ACCOUNT NUMBER NOT FOUND;";
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : account.entrySet()) {
                sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
            }
            return sb + ";";
        } else if (cmd.equals("MODACNT") && owner && f.containsKey("PROFILE") && f.containsKey("CITY_LOC")) {
            account.put("PROFILE", f.get("PROFILE"));
            account.put("CITY_LOC", f.get("CITY_LOC"));
            return "ACCOUNT NUMBER UPDATED;";
        } else if (cmd.equals("CREACNTG2") && owner && registered.add(f.get("MSISDN"))) {
            return "ACCOUNT NUMBER UPDATED;";
        }
        return "COMMAND REJECTED: " + line;
    }

    /** KEY=VALUE,KEY=VALUE[;] -> fields in their order. */
    private static Map<String, String> fields(String text) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : text.replaceAll(";$", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return f;
    }
}
