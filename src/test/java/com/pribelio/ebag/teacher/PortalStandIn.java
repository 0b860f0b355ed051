package com.pribelio.ebag.teacher;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the portal stand-in (stubs/portal) once, as a separate JDK process on this machine's
 * ports 80 and 443, and leaves it running for the rest of the test JVM. Its data lives as long as
 * it runs, so each test makes its own users and classes.
 */
public final class PortalStandIn {
    private static Process process;

    public static synchronized void ensureRunning() throws Exception {
        if (process != null || listening(80)) {
            return;
        }
        File java = new File(System.getProperty("java.home"), "bin/java");
        process = new ProcessBuilder(java.getPath(), "-cp", System.getProperty("java.class.path"),
                "-Dstub.dir=" + System.getProperty("stub.dir"), "-Doss.dir=" + System.getProperty("oss.dir"),
                "portal.Portal").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && !(listening(80) && listening(443)); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
