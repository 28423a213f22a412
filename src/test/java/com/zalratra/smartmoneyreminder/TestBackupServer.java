package com.zalratra.smartmoneyreminder;

import com.zalratra.backupserver.BackupServer;
import com.zalratra.smartmoneyreminder.contants.CSRequest;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * The backup server stand-in, started once for the whole test JVM on a free loopback port, with
 * its data in a temporary folder. CSRequest reads the "smartmoneyreminder.server" setting once,
 * when it is first loaded (the more-apps pages load it too), and Robolectric keeps loaded classes
 * between tests, so AppTestSupport starts it before any test runs and every test shares it.
 */
public final class TestBackupServer {
    private static File dir;

    private TestBackupServer() {
    }

    /**
     * The server's data folder (DIR of the stand-in), starting the server on first use.
     */
    public static synchronized File dir() {
        if (dir == null) {
            try {
                File folder = Files.createTempDirectory("backupserver").toFile();
                int port = new BackupServer(folder).start(0).getAddress().getPort();
                String server = "http://127.0.0.1:" + port;
                System.setProperty("smartmoneyreminder.server", server);
                if (!CSRequest.REQUEST_SIGN_IN.startsWith(server))
                    throw new IllegalStateException("CSRequest was loaded before the server setting was made");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
                dir = folder;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return dir;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children)
            delete(child);
        file.delete();
    }
}
