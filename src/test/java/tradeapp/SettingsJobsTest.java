package tradeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Market screen setup, saved settings, tiling, password and PIN, and the service items, against the server stand-in. */
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        int port = AppHarness.freePort();
        AppHarness.startServer(port); // a stand-in of its own: these jobs change its passwords, PINs and cash
        AppHarness.start(port);
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stop();
        AppHarness.stopServer();
        Vtrade.saveMessages = false;
        Vtrade.showLocks = true;
    }

    /** Starts the action as its menu item does and answers each dialog it asks with the next value. */
    static void ask(Runnable action, String... values) throws Exception {
        SwingUtilities.invokeLater(action);
        for (String value : values) {
            AppHarness.waitFor("a dialog asking for " + value, () -> {
                for (Window w : Window.getWindows()) {
                    JTextField field = w instanceof JDialog && w.isShowing() ? AppHarness.find((Container) w, JTextField.class, null) : null;
                    if (field != null) {
                        field.setText(value);
                        AppHarness.find((Container) w, AbstractButton.class, "OK").doClick();
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /** Waits until the Message Window shows a line containing the words. */
    static String message(String words) throws Exception {
        AtomicReference<String> found = new AtomicReference<>();
        AppHarness.waitFor("the message " + words, () -> {
            JInternalFrame w = (JInternalFrame) AppHarness.frame.findFrame("Message Window");
            JTable table = w == null ? null : AppHarness.find(w, JTable.class, null);
            for (int r = 0; table != null && r < table.getModel().getRowCount(); r++) {
                Object v = table.getModel().getValueAt(r, 0);
                found.set(v instanceof JLabel && ((JLabel) v).getText().contains(words) ? ((JLabel) v).getText() : found.get());
            }
            return found.get() != null;
        });
        return found.get();
    }

    static JButton toolButton(String tip) throws Exception {
        return AppHarness.edt(() -> (JButton) Arrays.stream(AppHarness.frame.toolBar.getComponents())
                .filter(c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText())).findFirst().get());
    }

    static void onEdt(Runnable r) throws Exception {
        AppHarness.edt(() -> {
            r.run();
            return null;
        });
    }

    static void widths(MarketWatchFrame mw, int width) {
        for (int i = 0; i < mw.columnModel.getColumnCount(); i++) {
            mw.columnModel.getColumn(i).setPreferredWidth(width);
            mw.columnModel.getColumn(i).setWidth(width);
        }
    }

    static MarketWatchFrame restartAndWatch() throws Exception {
        AppHarness.stop();
        AppHarness.restart();
        return ServerJobsTest.loginAndWatch();
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    @Test
    public void marketScreenSetupColoursTheMarketWatchAtOnceAndAfterARestart() throws Exception {
        ServerJobsTest.type(ServerJobsTest.loginAndWatch(), 0, "OGDC"); // typed, not yet saved
        AppHarness.click(toolButton("Market Screen Setup"));
        MarketScreenSetupWindow setup = (MarketScreenSetupWindow) AppHarness.internalFrame("Market Screen Setup");
        onEdt(() -> setup.fontSizeCombo.setSelectedItem("14"));
        AppHarness.click(setup.colorButtons[2]); // Buyer columns
        AppHarness.waitFor("the colour chooser", () -> AppHarness.findShowing(JColorChooser.class, null) != null);
        JColorChooser chooser = AppHarness.findShowing(JColorChooser.class, null);
        onEdt(() -> chooser.setColor(new Color(10, 20, 30)));
        AppHarness.answer("OK");
        AppHarness.click(AppHarness.find(setup, JButton.class, "Save"));
        AppHarness.edt(() -> null);
        String file = AppHarness.read("MarketSetting.inf");
        assertTrue(file, file.startsWith("fontSize,14\r\nmarketBackgroundColor,188,188,188\r\nmarketForegroundColor,0,0,0\r\n"
                + "buyerColumsColor,10,20,30\r\nsellerColumnsColor,212,85,185\r\n"));
        for (int start = 1; start <= 2; start++) {
            MarketWatchFrame mw = start == 1 ? (MarketWatchFrame) AppHarness.internalFrame("Market Watch") : restartAndWatch();
            JLabel buyVol = (JLabel) AppHarness.edt(() -> mw.tableModel.getValueAt(0, 4));
            assertEquals(new Color(10, 20, 30), buyVol.getForeground());
            assertEquals(14, buyVol.getFont().getSize());
            assertEquals("OGDC", ServerJobsTest.cell(mw, 0, 1));
        }
    }

    @Test
    public void saveSettingsKeepsBoundsColumnsAndSymbolsForTheNextStartAndExitAsksOnce() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        ServerJobsTest.type(mw, 0, "OGDC");
        onEdt(() -> widths(mw, 100));
        AppHarness.click(toolButton("Save Settings")); // an earlier save, longer than the next
        onEdt(() -> {
            mw.setBounds(40, 30, 500, 350);
            mw.columnModel.moveColumn(16, 2); // Last Vol
            widths(mw, 30);
        });
        AppHarness.click(toolButton("Save Settings"));
        AppHarness.edt(() -> null);
        assertTrue(AppHarness.read("FramesSetting.inf").contains("rectangleMarketScreen,40.0,30.0,500.0,350.0\r\n"));
        assertTrue(AppHarness.read("MarketColumnSetting.inf").contains("Last Vol,30,2,16\r\n"));
        assertTrue(AppHarness.read("MarketSymbols.inf").startsWith("OGDC|0|1|REG*"));
        onEdt(mw::dispose); // a save with the Market Watch closed keeps its columns
        AppHarness.click(toolButton("Save Settings"));
        assertTrue(AppHarness.edt(() -> AppHarness.read("MarketColumnSetting.inf")).contains("Last Vol,30,2,16\r\n"));
        // Exit and closing the main window ask once; No keeps the program running
        AppHarness.choose("File", "Exit");
        AppHarness.answer("No");
        SwingUtilities.invokeLater(() -> AppHarness.frame.dispatchEvent(new WindowEvent(AppHarness.frame, WindowEvent.WINDOW_CLOSING)));
        AppHarness.answer("No");
        Thread.sleep(500);
        assertFalse(AppHarness.edt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())));
        assertTrue(AppHarness.edt(() -> AppHarness.frame.isShowing()));

        MarketWatchFrame next = restartAndWatch();
        onEdt(() -> {
            assertEquals(new Rectangle(40, 30, 500, 350), next.getBounds());
            assertEquals(16, next.columnModel.getColumn(2).getModelIndex());
            assertEquals(30, next.columnModel.getColumn(2).getPreferredWidth());
        });
        assertEquals("OGDC", ServerJobsTest.cell(next, 0, 1));
    }

    @Test
    public void tileWindowsLaysTheOpenWindowsSideBySide() throws Exception {
        ServerJobsTest.loginAndWatch();
        AppHarness.choose("Monitor", "Message Window");
        AppHarness.choose("Monitor", "Portfolio");
        AppHarness.internalFrame("Portfolio");
        AppHarness.choose("Services", "Tile Windows");
        onEdt(() -> {
            JInternalFrame[] frames = AppHarness.frame.desktopPane.getAllFrames();
            Rectangle desktop = new Rectangle(AppHarness.frame.desktopPane.getSize());
            assertEquals(3, frames.length);
            for (int i = 0; i < frames.length; i++) {
                assertTrue(desktop.contains(frames[i].getBounds()));
                assertTrue(frames[i].getWidth() * 2 >= desktop.width - 1 && frames[i].getHeight() * 2 >= desktop.height - 1);
                for (int j = 0; j < i; j++) {
                    assertFalse(frames[i].getBounds().intersects(frames[j].getBounds()));
                }
            }
        });
    }

    @Test
    public void changedPasswordLogsInAndChangedPinPassesTheOrderCheck() throws Exception {
        ServerJobsTest.loginAndWatch();
        ask(AppHarness.menuItem("File", "Change Password")::doClick, "wrong", "fresh456");
        message("Password not changed: the old one is wrong");
        ask(AppHarness.menuItem("File", "Change Password")::doClick, "demo123", "fresh456");
        message("Password changed");
        AppHarness.choose("File", "Logout");
        AppHarness.answer("Yes");
        AppHarness.waitFor("the logged-out state", () -> AppHarness.frame.loginItem.isEnabled());
        ServerJobsTest.login("demo", "demo123");
        AppHarness.dialogText("assword");
        ServerJobsTest.login("demo", "fresh456");
        AppHarness.internalFrame("Market Watch");

        ask(AppHarness.menuItem("File", "Change Pin")::doClick, "1234", "9876");
        message("PIN changed");
        AppHarness.choose("Trading", "Buy Order");
        OrderFrame order = (OrderFrame) AppHarness.internalFrame("Buy Order");
        for (String pin : new String[] {"1234", "9876"}) {
            onEdt(() -> {
                order.symbolField.setText("OGDC");
                order.volumeField.setText("100");
                order.priceField.setText("112.40");
                order.pinField.setText(pin);
                order.submitButton.doClick();
                // the old PIN is refused by the order window itself, the new one passes
                assertEquals(pin.equals("1234") ? "Invalid Pin Number " : "", order.messageLabel.getText());
            });
        }
    }

    @Test
    public void servicesAnswerWithTheServersFigures() throws Exception {
        ServerJobsTest.loginAndWatch();
        ask(AppHarness.menuItem("Services", "Search Symbol")::doClick, "petroleum");
        for (String[] company : ServerJobsTest.data("companies.txt", null)) {
            if (company[1].toLowerCase().contains("petroleum")) {
                message(company[0] + "  " + company[1]);
            }
        }
        ask(AppHarness.menuItem("Services", "User Information")::doClick);
        message("User demo: Ahmed Khan, client, default account 1001, trades 1001 Ahmed Khan");

        double cash = Double.parseDouble(ServerJobsTest.data("accounts.txt", "1001").get(0)[3]);
        ask(AppHarness.menuItem("Monitor", "Cash Withdrawal")::doClick, "1001", "1000");
        message("Withdrawal of 1000.00 from account 1001 accepted: cash left " + money(cash - 1000));
        ask(AppHarness.menuItem("Monitor", "Cash Withdrawal")::doClick, "1001", money(cash));
        message("refused: available cash " + money(cash - 1000));

        double value = 0;
        for (String[] h : ServerJobsTest.data("holdings.txt", "1001")) {
            double price = Double.parseDouble(h[3]);
            for (String[] q : ServerJobsTest.data("quotes.txt", h[1])) {
                price = q[1].equals("REG") ? Double.parseDouble(q[3]) : price;
            }
            value += Long.parseLong(h[2]) * price;
        }
        ask(() -> new TradeMarginListener(AppHarness.frame).actionPerformed(null), "1001");
        message("Account 1001: trade value " + money(value) + " (holdings " + money(value) + " + open buys 0.00), net equity "
                + money(cash - 1000 + value) + ", margin " + money((cash - 1000 + value) * 100 / value) + "%");
    }

    @Test
    public void helpDownloadAndTheHiddenItemsDoWhatTheirNamesSay() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        TradeFrame f = AppHarness.frame;
        AppHarness.choose("Help", "Vtrade Help");
        assertTrue(AppHarness.dialogText("Help: keys").contains("Ctrl+F   Services > Market Screen Setup"));

        // Save Messages (hidden): the choice is kept, and the messages that follow go to MessagesLog.txt
        onEdt(f.saveMessagesItem::doClick);
        assertEquals("1\r\n", AppHarness.read("Message.inf"));
        ask(AppHarness.menuItem("Help", "Download Vtrade")::doClick);
        assertTrue(message("can be downloaded from ").endsWith(" www.example.com"));
        ask(f.announcementButton::doClick); // hidden
        message("Karachi Stock Exchange: the market is open, trading hours 09:30-15:30");
        ask(AppHarness.menuItem("Trading", "Account Statement")::doClick, "1001");
        message("Statement of account 1001 Ahmed Khan: cash 250000.00");
        ask(() -> new MarkDeliveryListener(f).actionPerformed(null), "1001", "ogdc", "600"); // in no menu
        message("Cannot mark 600 OGDC of account 1001 for delivery: it holds 500, 0 marked");
        ask(() -> new MarkDeliveryListener(f).actionPerformed(null), "1001", "OGDC", "500");
        message("500 OGDC of account 1001 marked for delivery (500 of 500)");
        assertTrue(AppHarness.read("MessagesLog.txt").contains("can be downloaded from www.example.com\r\n"));

        // Show Locks (hidden): off leaves the Flag column empty, on shows the lock
        onEdt(f.showLocksItem::doClick);
        assertEquals("0\r\n", AppHarness.read("Lock.inf"));
        ServerJobsTest.type(mw, 0, "UNITY");
        AppHarness.waitFor("the quote", () -> !ServerJobsTest.cell(mw, 0, 3).trim().equals(""));
        assertEquals("", ServerJobsTest.cell(mw, 0, 15));
        onEdt(f.showLocksItem::doClick);
        ServerJobsTest.type(mw, 1, "SYS");
        AppHarness.waitFor("the upper lock", () -> ServerJobsTest.cell(mw, 1, 15).equals("U"));

        // MTS Buy (disabled): the buy order window on the regular market
        onEdt(() -> new MtsBuyListener(f).actionPerformed(null));
        assertEquals("REG", ((OrderFrame) AppHarness.internalFrame("Buy Order")).typeBox.getSelectedItem());
    }
}
