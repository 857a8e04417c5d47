package tradeapp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Starts the program the way a user does, against a settings folder of the test's own, and drives its windows. */
class AppHarness {

    /**
     * Shared by every test in the JVM. restart sets it and stop disposes it.
     */
    static TradeFrame frame;
    static Process server;

    /** A fresh settings folder whose ServerName.inf points at 127.0.0.1 and the given port, then the main window. */
    static TradeFrame start(int port) throws Exception {
        // Each start gets a new empty folder, so files from another test or run are never read.
        // The trailing separator is there because file paths are built by concatenation.
        File dir = Files.createTempDirectory("tradeapp").toFile();
        Vtrade.settingsDir = dir.getPath() + File.separator;
        Vtrade.dataDir = Vtrade.settingsDir;
        Vtrade.dataPath = Vtrade.settingsDir;
        // Line one is the host and line two the port.
        write("ServerName.inf", "127.0.0.1\n" + port + "\n");
        // a new start of the program knows no server and no orders yet
        TradeFrame.serverInfo = "";
        // These are static and survive between tests in one JVM, so they are reset here as a new
        // process would have them.
        Vtrade.orders.clear();
        return restart();
    }

    /** Opens the main window again on the same settings, as a second start of the program does. */
    static TradeFrame restart() throws Exception {
        Vtrade.initialize();
        // The window is built on the Swing thread, after initialize has read the settings.
        frame = edt(Vtrade::start);
        return frame;
    }

    static void write(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(Vtrade.settingsDir + name)) {
            w.write(text);
        }
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Vtrade.settingsDir + name).toPath()), "UTF-8");
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return so the server
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the server stand-in on 127.0.0.1 and waits until it accepts connections. */
    static void startServer(int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the server's source file with this JDK's own java launcher. Its output and errors
        // both go to target/server.log.
        server = new ProcessBuilder(java, "stubs/TradeServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target", "server.log")).start();
        // A connection that succeeds means the server is listening. The check is repeated every
        // 200 ms, and after 30 s the last connection error is thrown.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    static void stop() throws Exception {
        if (frame != null) {
            // Logs out and disposes the internal frames, then the main window, all on the Swing
            // thread.
            edt(() -> {
                frame.logout();
                for (JInternalFrame f : frame.desktopPane.getAllFrames()) {
                    f.dispose();
                }
                frame.dispose();
                return null;
            });
        }
        // Dialogs left open by a test are closed so the next test starts with none showing.
        closeDialogs();
    }

    static void stopServer() throws Exception {
        server.destroy();
        // Waits until the process has exited, so its port is released before another server
        // starts.
        server.waitFor();
    }

    static <T> T edt(Callable<T> c) throws Exception {
        // The call runs directly when already on the Swing thread, because invokeAndWait throws an
        // Error when called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                // Exceptions are rethrown on the caller's thread. An Error such as AssertionError
                // is not caught here; invokeAndWait wraps it in an InvocationTargetException.
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs c with the default locale set to the given one, as on a machine of that locale. */
    static <T> T inLocale(Locale locale, Callable<T> c) throws Exception {
        Locale before = Locale.getDefault();
        // The default locale applies to the whole JVM, the Swing thread included. It is restored
        // even when c throws.
        Locale.setDefault(locale);
        try {
            return c.call();
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * A lambda with a void body picks this overload. One that returns a value picks the Callable
     * form.
     */
    static void edt(Runnable r) throws Exception {
        edt(() -> {
            r.run();
            return null;
        });
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition runs on the Swing thread every 50 ms for up to 15 s. If it throws, the
        // wait ends at once with that exception and does not retry.
        while (!edt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A key pressed in the component: its key listeners get it, as they do when it has the focus. */
    static void press(java.awt.Component c, int keyCode) {
        // The listeners are called directly, not through the event queue, so no focus is needed
        // and they run before press returns. Key bindings are not reached, only KeyListeners. The
        // caller must already be on the Swing thread.
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : c.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    /** Types the text into the field and presses Enter. */
    static void enter(JTextField field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            // Fires the action listeners as Enter does in a focused field.
            field.postActionEvent();
        });
    }

    /** The main window's tool bar button with that tool tip. */
    static JButton toolButton(String tip) throws Exception {
        return edt(() -> (JButton) Arrays.stream(frame.toolBar.getComponents())
                .filter(c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText())).findFirst().get());
    }

    /** Clicks later on the Swing thread, so that a modal dialog the click opens does not block the test. */
    static void click(AbstractButton button) {
        // Returns before the click runs.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The menu item of the main window's menu bar with that text. */
    static JMenuItem menuItem(String menu, String text) throws Exception {
        return edt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = frame.getJMenuBar().getMenu(i);
                if (m != null && m.getText().equals(menu)) {
                    for (Component c : m.getMenuComponents()) {
                        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                            return (JMenuItem) c;
                        }
                    }
                }
            }
            throw new AssertionError("no menu item " + menu + " > " + text);
        });
    }

    /** Chooses a menu item as a user does, then waits until the Swing thread has handled it. */
    static void choose(String menu, String text) throws Exception {
        click(menuItem(menu, text));
        // This empty task is queued behind the click, so the click has been handled when it
        // returns. Work that the click hands to other threads may still be running.
        edt(() -> null);
    }

    /** Waits for the open internal frame whose title starts with the given text. */
    static JInternalFrame internalFrame(String title) throws Exception {
        AtomicReference<JInternalFrame> found = new AtomicReference<>();
        waitFor("the window " + title, () -> {
            for (JInternalFrame f : frame.desktopPane.getAllFrames()) {
                // A prefix match, so "Net Equity" finds the full title. When several frames match,
                // the first in getAllFrames order is used.
                if (f.getTitle().startsWith(title)) {
                    found.set(f);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a showing dialog whose text contains the given words, closes it and returns its text. */
    static String dialogText(String words) throws Exception {
        AtomicReference<String> found = new AtomicReference<>();
        waitFor("a dialog saying " + words, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    String text = text((Container) w);
                    if (text.contains(words)) {
                        found.set(text);
                        // The matched dialog is disposed, so a later wait for the same words needs
                        // a new dialog.
                        w.dispose();
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get();
    }

    /** Answers the showing option dialog with the given button text. */
    static void answer(String button) throws Exception {
        waitFor("a dialog with " + button, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // The button text must match exactly. The click runs on the Swing thread,
                    // inside the wait's condition.
                    AbstractButton b = find((Container) w, AbstractButton.class, button);
                    if (b != null) {
                        b.doClick();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    static void closeDialogs() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                sb.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof JTextComponent) {
                sb.append(((JTextComponent) child).getText()).append('\n');
            } else if (child instanceof JOptionPane) {
                // The pane's message object is appended through toString. Its child labels are
                // appended as well, so the text may repeat.
                sb.append(((JOptionPane) child).getMessage()).append('\n');
            }
            if (child instanceof Container) {
                sb.append(text((Container) child));
            }
        }
        return sb.toString();
    }

    /** The first component of that type and text in any showing window (popup menus among them). */
    static <T extends Component> T findShowing(Class<T> type, String text) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                T t = w.isShowing() ? find(w, type, text) : null;
                if (t != null && t.isShowing()) {
                    return t;
                }
            }
            return null;
        });
    }

    /** The first component of that type below c whose text is the given one (any, when text is null). */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A null text matches any component of the type. Only buttons and labels have a text
            // here, so others never match a non-null text. The search is depth first, with a
            // parent before its children.
            if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        return null;
    }
}
