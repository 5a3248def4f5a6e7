// Chat server (stubs/xmpp): starts and stops the Prosody XMPP server the app chats through; not part of the app.
package standin.xmpp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * Runs Prosody (Debian's package) on 127.0.0.1 with the configuration and module of stubs/xmpp, everything in one
 * folder that is wiped on each start: writes the configuration with the ports, starts {@code prosody -F --config},
 * waits for its ports, registers accounts with prosodyctl and stops it by its pid.
 * Accounts are named as the app names them: {@code employee_<id>} for pharmacists, {@code user_<userId>} for
 * patients, each with the password the app computes (upper-case hex MD5 of the account name).
 */
public final class ChatServer {

    /** The virtual host: the domain the app puts in its JIDs. */
    public static final String HOST = "cluster.openfire";
    private static final File STUBS = new File("stubs/xmpp");

    private final File dir, config;
    private final int port, httpPort;
    private final Process process;

    /** Whether prosody is installed here. */
    public static boolean installed() {
        for (String p : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(p, "prosody").canExecute() && new File(p, "prosodyctl").canExecute()) return true;
        }
        return false;
    }

    /** The run folder: xmpp in the build folder these classes were compiled into, else target/xmpp. */
    public static File defaultDir() {
        try {  // <build>/test-classes/standin/xmpp/ChatServer.class
            File classes = new File(ChatServer.class.getResource("ChatServer.class").toURI()).getParentFile().getParentFile().getParentFile();
            return new File(classes.getParentFile(), "xmpp");
        } catch (Exception e) {
            return new File("target/xmpp");
        }
    }

    /** Starts on free ports in dir (wiped first). */
    public static ChatServer start(File dir) throws IOException, InterruptedException {
        return new ChatServer(dir, 0, 0);
    }

    /** Port 0 takes a free port. */
    public static ChatServer start(File dir, int port, int httpPort) throws IOException, InterruptedException {
        return new ChatServer(dir, port, httpPort);
    }

    private ChatServer(File dir, int port, int httpPort) throws IOException, InterruptedException {
        this.dir = dir.getAbsoluteFile();
        this.port = port > 0 ? port : freePort();
        this.httpPort = httpPort > 0 ? httpPort : freePort();
        delete(this.dir);
        new File(this.dir, "data").mkdirs();
        config = new File(this.dir, "prosody.cfg.lua");
        String template = new String(Files.readAllBytes(new File(STUBS, "prosody.cfg.lua").toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), template.replace("@DIR@", this.dir.getPath())
                .replace("@MODULES@", new File(STUBS, "modules").getAbsolutePath()).replace("@HOST@", HOST)
                .replace("@PORT@", String.valueOf(this.port)).replace("@HTTP_PORT@", String.valueOf(this.httpPort))
                .getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder("prosody", "-F", "--config", config.getPath()).directory(this.dir)
                .redirectErrorStream(true).redirectOutput(new File(this.dir, "console.txt")).start();
        long end = System.currentTimeMillis() + 15000;
        while (!(open(this.port) && open(this.httpPort))) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                process.destroyForcibly();
                throw new IOException("prosody did not start: " + read(new File(this.dir, "console.txt")) + read(new File(this.dir, "prosody.log")));
            }
            Thread.sleep(50);
        }
    }

    public int getPort() {
        return port;
    }

    /** The loopback URL that takes back-end system messages: POST {"to","subject","body"}. */
    public String getPushUrl() {
        return "http://127.0.0.1:" + httpPort + "/pharmacy_chat/push";
    }

    /** The password the app computes for an account: upper-case hex MD5 of its name. */
    public static String password(String account) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(account.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void register(String account, String password) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", account, HOST, password)
                .directory(dir).redirectErrorStream(true).start();
        String out = read(p.getInputStream());
        if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("prosodyctl register " + account + ": " + out);
    }

    /** The client sessions as Prosody's shell lists them: one line each with its full JID and status (online, away, ...). */
    public String sessions() throws IOException, InterruptedException {
        Process p = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "shell",
                "c2s:show(nil, { { title = \"JID\", key = \"full_jid\", width = 64 }, \"status\" })")
                .directory(dir).redirectErrorStream(true).start();
        String out = read(p.getInputStream());
        p.waitFor(30, TimeUnit.SECONDS);
        return out;
    }

    /** Registers the stand-in back end's pharmacists (employee_<id>) and patients (user_<userId>) from its seed data. */
    public ChatServer registerAccounts(File backendData) throws IOException, InterruptedException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(backendData.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("pharmacists")) {
            String account = "employee_" + e.getAsJsonObject().get("id").getAsString();
            register(account, password(account));
        }
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            String account = "user_" + e.getAsJsonObject().get("userId").getAsString();
            register(account, password(account));
        }
        return this;
    }

    /** Sends a system message from the bare domain to an account (as the back end does); gives its id. */
    public String push(String to, String subject, String body) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("to", to);
        o.addProperty("subject", subject);
        o.addProperty("body", body);
        HttpURLConnection c = (HttpURLConnection) new URL(getPushUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IOException("push: HTTP " + c.getResponseCode());
        return read(c.getInputStream());
    }

    /** Freezes it (SIGSTOP): connections stay open and nothing is answered, as with a server that hangs. */
    public void pause() throws IOException, InterruptedException {
        signal("-STOP");
    }

    /** Lets a paused server go on (SIGCONT). */
    public void resume() throws IOException, InterruptedException {
        signal("-CONT");
    }

    private void signal(String signal) throws IOException, InterruptedException {
        String pid = read(new File(dir, "prosody.pid")).trim();
        if (new ProcessBuilder("kill", signal, pid).start().waitFor() != 0) throw new IOException("kill " + signal + " " + pid);
    }

    public int getHttpPort() {
        return httpPort;
    }

    /** Stops it by its pid (SIGTERM) and waits until it has gone. */
    public void stop() throws InterruptedException {
        try {
            resume();  // a paused one would not see the SIGTERM
        } catch (IOException ignored) {
        }
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    private static boolean open(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(File f) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
