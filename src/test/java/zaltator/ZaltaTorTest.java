/*
 * Tests the ZaltaTor applet by playing its host: each test sets os.name, gives the applet a stub
 * whose only answer is the codebase, and calls init(). Launcher scripts written into a temporary
 * CD folder touch a marker file when they run, and a test waits for that marker to show which
 * launcher ran. Another test checks that a failed Windows launch shows a dialog naming the
 * expected executable path.
 */
package zaltator;

import static org.junit.Assert.assertTrue;

import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class ZaltaTorTest {
    /**
     * The real name, read at class load, which restoreOs puts back after each test overrides it.
     */
    private static final String OS = System.getProperty("os.name");

    /**
     * The polling loops below have no limit of their own, so this bounds a test whose launcher or
     * dialog never appears.
     */
    @Rule public Timeout timeout = Timeout.seconds(20);
    /**
     * The parent path contains a space, so every launcher path and codebase URL here carries one.
     */
    @Rule public TemporaryFolder cd = new TemporaryFolder(new File("target/a cd"));

    @BeforeClass public static void loadUnderRealOs() throws Exception {
        // the JDK and Swing read os.name once: let them read the real one first
        new ProcessBuilder("true").start().waitFor();
        new ZaltaTor();
        // TemporaryFolder creates its folder inside this parent, which must already exist.
        new File("target/a cd").mkdirs();
    }

    @After public void restoreOs() {
        System.setProperty("os.name", OS);
    }

    /** Plays the host: loads the applet with the given codebase and calls init(). */
    private static void load(String os, URL codeBase) {
        System.setProperty("os.name", os);
        ZaltaTor applet = new ZaltaTor();
        // The stub answers getCodeBase with the given URL and returns null for every other method.
        applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] {AppletStub.class},
                (proxy, method, args) -> "getCodeBase".equals(method.getName()) ? codeBase : null));
        applet.init();
    }

    /** Writes a launcher into the CD's folder; returns the marker it leaves when it runs. */
    private File launcher(String name) throws Exception {
        File marker = new File(cd.getRoot(), name + ".ran");
        // The marker path is single-quoted because it contains a space.
        Files.writeString(cd.newFile(name).toPath(), "#!/bin/sh\ntouch '" + marker + "'\n");
        return marker;
    }

    private void loadAndAwait(String os, File marker) throws Exception {
        load(os, cd.getRoot().toURI().toURL());
        while (!marker.exists()) Thread.sleep(50);
    }

    @Test public void linuxRunsViewCDLauncherFirst() throws Exception {
        // Both scripts exist, but only the ViewCD marker is awaited.
        launcher("ApriCDLinuxExpertMode.sh");
        loadAndAwait("Linux", launcher("ViewCDLinuxExpertMode.sh"));
    }

    @Test public void linuxFallsBackToApriCDLauncher() throws Exception {
        loadAndAwait("Linux", launcher("ApriCDLinuxExpertMode.sh"));
    }

    @Test public void macFallsBackToApriCDLauncher() throws Exception {
        loadAndAwait("Mac OS X", launcher("ApriCDMacOSXExpertMode.command"));
    }

    @Test public void failedLaunchShowsItsReason() throws Exception {
        URL cdOnC = new URL("file:/C:/cd/");
        // load runs on its own thread because init blocks on the failure dialog until it is
        // disposed.
        Thread host = new Thread(() -> load("Windows 10", cdOnC));
        host.start();
        JDialog dialog = null;
        while (dialog == null) {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) dialog = (JDialog) w;
            Thread.sleep(50);
        }
        // The dialog's first component is taken as its JOptionPane, and concatenation turns the
        // message into a string.
        String message = "" + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
        dialog.dispose();
        // Joining after dispose lets init return before the message is checked.
        host.join();
        assertTrue(message, message.contains("C:/cd/Viewer-Windows/ZaltaTor.exe"));
    }

    @Test public void pageThatIsNotLocalStartsNothing() throws Exception {
        // a launch would fail, and its dialog would block here until the timeout
        load("Linux", new URL("http://localhost/cd/"));
    }
}
