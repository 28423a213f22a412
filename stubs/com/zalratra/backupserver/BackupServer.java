/*
 * Stand-in for the app's backup server (accounts, backups, uploaded files and their downloads) and
 * for the app-list feed of ActivityMyApps, which can't be had here. It answers what the app sends
 * and reads: multipart/form-data POSTs to /smartmoneyreminder/<name>.php, each answered with one
 * line of text (a result, or an error text the app shows as is), downloads of the uploaded files,
 * and GET /lists/<name>.json from the JSON files under DIR/lists/.
 *
 * Start it (JDK only, on 127.0.0.1):
 *     java stubs/com/zalratra/backupserver/BackupServer.java PORT DIR
 * and run the app with the system property smartmoneyreminder.server=http://127.0.0.1:PORT.
 *
 * Everything is kept as plain files under DIR:
 *     accounts/<id>.properties   id, email, password (SHA-256 hex), created, active, directory
 *     backups/<id>.properties    id, accountsId, directory, label, size, created
 *     uploads/<id>.properties    id, backupId, accountsId, name, created
 *     files/<directory>/<backupId>/<name>   the uploaded bytes
 *     ids.properties             the last id given to each kind
 *     lists/<name>.json          the app lists, served as they are
 */
package com.zalratra.backupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupServer {
    private static final String FILES_PATH = "/smartmoneyreminder/files/";

    /**
     * One part of a multipart/form-data body; filename is null for a plain field.
     */
    private static class Part {
        String filename;
        byte[] data;
    }

    private final File dir;

    public BackupServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/com/zalratra/backupserver/BackupServer.java PORT DIR");
            System.exit(2);
        }
        HttpServer server = new BackupServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Backup server on http://127.0.0.1:" + server.getAddress().getPort() + ", data in " + args[1]);
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port). Requests are handled one at a time.
     */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/smartmoneyreminder/", this::handleApp);
        server.createContext("/lists/", this::handleList);
        server.start();
        return server;
    }

    private void handleApp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES_PATH)) {
                sendFile(ex, new File(dir, "files"), path.substring(FILES_PATH.length()), "application/octet-stream");
            } else if (ex.getRequestMethod().equals("POST") && path.endsWith(".php")) {
                String reply = answer(path.substring(path.lastIndexOf('/') + 1), readForm(ex), ex.getRequestHeaders().getFirst("Host"));
                if (reply == null)
                    ex.sendResponseHeaders(404, -1);
                else
                    sendText(ex, 200, reply);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, String.valueOf(e).replace('\n', ' '));
        } finally {
            ex.close();
        }
    }

    private void handleList(HttpExchange ex) throws IOException {
        try {
            sendFile(ex, new File(dir, "lists"), ex.getRequestURI().getPath().substring("/lists/".length()), "application/json");
        } finally {
            ex.close();
        }
    }

    /**
     * The one-line reply to the request named name, or null for an unknown name.
     */
    private String answer(String name, Map<String, Part> form, String host) throws IOException {
        switch (name) {
            case "registration.php":
                return register(text(form, "email").trim(), text(form, "password"));
            case "signIn.php":
                return signIn(text(form, "email").trim(), text(form, "password"));
            case "createBackup.php":
                return createBackup(text(form, "accountsId"), text(form, "directory"), text(form, "label"),
                        text(form, "created"), text(form, "size"));
            case "queryBackup.php":
                return queryBackup(text(form, "accountsId"));
            case "backupFile.php":
                return backupFile(text(form, "accountsId"), text(form, "directory"), text(form, "backupId"),
                        form.get("uploaded_file"));
            case "queryFiles.php":
                return queryFiles(text(form, "backupId"), host);
            case "removeBackup.php":
                return removeBackup(text(form, "backupId"), text(form, "directory"));
            default:
                return null;
        }
    }

    private String register(String email, String password) throws IOException {
        if (!email.matches("[^@\\s]+@[^@\\s]+"))
            return "Please enter a valid email address.";
        if (password.isEmpty())
            return "Please enter a password.";
        if (findAccount(email) != null)
            return "This email address is already registered.";

        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        Properties account = new Properties();
        account.setProperty("id", nextId("accounts"));
        account.setProperty("email", email);
        account.setProperty("password", sha256(password));
        account.setProperty("created", now());
        account.setProperty("active", "1");
        account.setProperty("directory", HexFormat.of().formatHex(random));
        save("accounts", account);
        return "ID:" + account.getProperty("id");
    }

    private String signIn(String email, String password) throws IOException {
        Properties account = findAccount(email);
        if (account == null || !account.getProperty("password").equals(sha256(password)))
            return "Invalid email address or password.";
        return object(account, "id", "email", "created", "active", "directory");
    }

    private String createBackup(String accountsId, String directory, String label, String created, String size) throws IOException {
        Properties account = load("accounts", accountsId);
        if (account == null || !account.getProperty("directory").equals(directory))
            return "Unknown account. Please sign in again.";

        Properties backup = new Properties();
        backup.setProperty("id", nextId("backups"));
        backup.setProperty("accountsId", accountsId);
        backup.setProperty("directory", directory);
        backup.setProperty("label", label);
        backup.setProperty("size", String.valueOf(Long.parseLong(size.trim())));
        backup.setProperty("created", created.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? created : now());
        save("backups", backup);
        return "[" + object(backup, "id", "accountsId", "directory", "label", "created") + "]";
    }

    private String queryBackup(String accountsId) throws IOException {
        List<String> items = new ArrayList<>();
        for (Properties backup : list("backups")) {
            if (backup.getProperty("accountsId").equals(accountsId))
                items.add(object(backup, "id", "accountsId", "directory", "label", "size", "created"));
        }
        return "[" + String.join(",", items) + "]";
    }

    private String backupFile(String accountsId, String directory, String backupId, Part file) throws IOException {
        Properties backup = load("backups", backupId);
        if (backup == null || !backup.getProperty("accountsId").equals(accountsId) || !backup.getProperty("directory").equals(directory))
            return "Unknown backup.";
        if (file == null || file.filename == null)
            return "No file was uploaded.";
        String name = file.filename.substring(Math.max(file.filename.lastIndexOf('/'), file.filename.lastIndexOf('\\')) + 1);
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            return "Invalid file name.";

        File target = dataFile(backup, name);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file.data);

        // Sending the same file again (a retried upload) replaces it.
        Properties upload = null;
        for (Properties item : list("uploads")) {
            if (item.getProperty("backupId").equals(backupId) && item.getProperty("name").equals(name))
                upload = item;
        }
        if (upload == null) {
            upload = new Properties();
            upload.setProperty("id", nextId("uploads"));
        }
        upload.setProperty("backupId", backupId);
        upload.setProperty("accountsId", accountsId);
        upload.setProperty("name", name);
        upload.setProperty("created", now());
        save("uploads", upload);
        return "OK";
    }

    private String queryFiles(String backupId, String host) throws IOException {
        Properties backup = load("backups", backupId);
        List<String> items = new ArrayList<>();
        for (Properties upload : backup == null ? new ArrayList<Properties>() : list("uploads")) {
            if (!upload.getProperty("backupId").equals(backupId))
                continue;
            String name = upload.getProperty("name");
            Properties item = new Properties();
            item.putAll(upload);
            item.setProperty("fileUrl", "http://" + host + FILES_PATH + backup.getProperty("directory") + "/" + backupId + "/"
                    + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
            item.setProperty("size", String.valueOf(dataFile(backup, name).length()));
            items.add(object(item, "id", "accountsId", "fileUrl", "created", "size"));
        }
        return "[" + String.join(",", items) + "]";
    }

    private String removeBackup(String backupId, String directory) throws IOException {
        Properties backup = load("backups", backupId);
        if (backup == null || !backup.getProperty("directory").equals(directory))
            return "Unknown backup.";
        for (Properties upload : list("uploads")) {
            if (upload.getProperty("backupId").equals(backupId)) {
                dataFile(backup, upload.getProperty("name")).delete();
                new File(dir, "uploads/" + upload.getProperty("id") + ".properties").delete();
            }
        }
        dataFile(backup, "").delete();
        new File(dir, "backups/" + backupId + ".properties").delete();
        return "OK";
    }

    // Storage

    private File dataFile(Properties backup, String name) {
        return new File(dir, "files/" + backup.getProperty("directory") + "/" + backup.getProperty("id") + "/" + name);
    }

    private Properties findAccount(String email) throws IOException {
        for (Properties account : list("accounts")) {
            if (account.getProperty("email").equalsIgnoreCase(email))
                return account;
        }
        return null;
    }

    /**
     * The record kind/id.properties, or null when id is not a stored one.
     */
    private Properties load(String kind, String id) throws IOException {
        File file = new File(dir, kind + "/" + id + ".properties");
        return id.matches("\\d+") && file.isFile() ? read(file) : null;
    }

    /**
     * Every record of a kind, in the order of their ids.
     */
    private List<Properties> list(String kind) throws IOException {
        List<Properties> records = new ArrayList<>();
        File[] files = new File(dir, kind).listFiles((d, name) -> name.endsWith(".properties"));
        for (File file : files == null ? new File[0] : files)
            records.add(read(file));
        records.sort((a, b) -> Long.compare(Long.parseLong(a.getProperty("id")), Long.parseLong(b.getProperty("id"))));
        return records;
    }

    private void save(String kind, Properties record) throws IOException {
        write(new File(dir, kind + "/" + record.getProperty("id") + ".properties"), record);
    }

    private String nextId(String kind) throws IOException {
        File file = new File(dir, "ids.properties");
        Properties ids = file.isFile() ? read(file) : new Properties();
        String id = String.valueOf(Long.parseLong(ids.getProperty(kind, "0")) + 1);
        ids.setProperty(kind, id);
        write(file, ids);
        return id;
    }

    private static Properties read(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void write(File file, Properties properties) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    // HTTP

    /**
     * Sends root/relative with its length, or 404 when it is not a file under root.
     */
    private static void sendFile(HttpExchange ex, File root, String relative, String contentType) throws IOException {
        File file = new File(root, relative);
        if (!ex.getRequestMethod().equals("GET") || !file.isFile()
                || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        // A length of 0 would mean chunked; -1 sends an empty body with Content-Length: 0.
        ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Parses a multipart/form-data body, with the boundary named in its Content-Type.
     */
    private static Map<String, Part> readForm(HttpExchange ex) throws IOException {
        Map<String, Part> form = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary="))
            return form;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        // The first delimiter has no CRLF before it; after each one comes CRLF, or "--" at the end.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (at >= 0)
            at += delimiter.length - 2;
        while (at >= 0 && at + 2 <= body.length && body[at] == '\r' && body[at + 1] == '\n') {
            int start = at + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int end = indexOf(body, delimiter, start);
            if (headersEnd < 0 || end < 0 || headersEnd > end)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.filename = parameter(headers, "filename");
            part.data = Arrays.copyOfRange(body, headersEnd + headerEnd.length, end);
            String name = parameter(headers, "name");
            if (name != null)
                form.put(name, part);
            at = end + delimiter.length;
        }
        return form;
    }

    private static String parameter(String headers, String key) {
        Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    // Values

    /**
     * A form field as text, or "" when it was not sent.
     */
    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /**
     * A JSON object of the given keys of record; "size" is a number, every other value a string.
     */
    private static String object(Properties record, String... keys) {
        StringBuilder json = new StringBuilder("{");
        for (String key : keys) {
            String value = record.getProperty(key);
            json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':')
                    .append(key.equals("size") ? value : quote(value));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < 0x20)
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        }
        return json.append('"').toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
