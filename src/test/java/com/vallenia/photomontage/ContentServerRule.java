/*
 * Launches the content server as a child java process running one source file, probes its port
 * with TCP connects, and destroys it from a shutdown hook. ensureStarted is synchronized, and the
 * static server field makes repeated calls reuse a live process. stop() finds its targets by
 * command line instead of by that field.
 */
package com.vallenia.photomontage;

import com.app.diwaligreetingcardmaker.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Brings up the content server's stand-in (stubs/server/ContentServer.java) for a Robolectric
 * test: call {@link #ensureStarted()} in the test or its @Before. It starts the server once per JVM
 * on the port of R.string.content_server_url, waits until the port answers, and stops it when the
 * JVM exits. A server already answering on that port is used as it is.
 */
public final class ContentServerRule {

    /**
     * The last process launched here; a live one is not launched again.
     */
    private static Process server;

    private ContentServerRule() {
    }

    public static synchronized void ensureStarted() throws Exception {
        // The port is the URL's explicit port, so the configured URL must carry one; getPort()
        // gives -1 otherwise.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.content_server_url)).getPort();
        if (answers(port)) {
            return;
        }
        // Relaunches only when nothing was started or the last process has exited, as after
        // stop().
        if (server == null || !server.isAlive()) {
            // Uses the running JVM's own launcher, which can run a single .java source file
            // directly.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            server = new ProcessBuilder(java, "stubs/server/ContentServer.java", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
            Process started = server;
            // The local copy ties the hook to this process even if server is later reassigned.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        }
        // Polls every 200 ms for up to 60 s, about 300 probes, before giving up.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (answers(port)) {
                return;
            }
        }
        throw new IllegalStateException("content server did not start on port " + port + ", see target/content-server.log");
    }

    /**
     * Takes down the server that this JVM started, from whichever test sandbox, as when it goes
     * away; the next ensureStarted() brings it back.
     */
    public static void stop() {
        // Matching by command line reaches the server even when another test sandbox loaded its
        // own copy of this class with its own field.
        ProcessHandle.current().children()
                .filter(child -> child.info().commandLine().orElse("").contains("ContentServer.java"))
                .forEach(child -> {
                    child.destroy();
                    // Waiting for the exit makes sure the process is gone before the caller goes
                    // on.
                    child.onExit().join();
                });
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            // A connection accepted within 500 ms counts as answering; a refusal or a timeout
            // returns false.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
