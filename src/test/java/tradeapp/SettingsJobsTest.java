/*
 * Each test gets a server of its own, because these tests change passwords, PINs, cash and
 * delivery marks that the server keeps only in memory, and the base class resets Vtrade's static
 * flags afterwards. ask starts a menu action on the event thread and answers each input dialog it
 * opens, in order; message polls the Message Window table for a line of server text;
 * restartAndWatch starts the client again and logs in. Settings tests change a window, save, then
 * check both the written .inf files and the state restored after a restart.
 */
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
import java.util.List;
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

import org.junit.Test;

/** Market screen setup, saved settings, tiling, password and PIN, and the service items, against the server stand-in. */
public class SettingsJobsTest extends OwnServerTestBase {

    /** Starts the action as its menu item does and answers each dialog it asks with the next value. */
    static void ask(Runnable action, String... values) throws Exception {
        // The action is queued with invokeLater rather than run through AppHarness.edt, since it
        // opens dialogs that have to be answered while it is still running.
        SwingUtilities.invokeLater(action);
        for (String value : values) {
            // Each value waits for the next showing dialog with a text field, types into it and
            // presses OK; with no values, the action is only started and nothing is awaited.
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
                // A row that does not match keeps the earlier find, so the last matching row wins;
                // the whole label text is returned so callers can compare it with logged lines.
                found.set(v instanceof JLabel && ((JLabel) v).getText().contains(words) ? ((JLabel) v).getText() : found.get());
            }
            return found.get() != null;
        });
        return found.get();
    }

    static void widths(MarketWatchFrame mw, int width) {
        for (int i = 0; i < mw.columnModel.getColumnCount(); i++) {
            // Both the preferred and the current width are set, so the new width shows at once and
            // is also the one saved.
            mw.columnModel.getColumn(i).setPreferredWidth(width);
            mw.columnModel.getColumn(i).setWidth(width);
        }
    }

    static MarketWatchFrame restartAndWatch() throws Exception {
        AppHarness.stop();
        AppHarness.restart();
        return ServerJobsTest.loginAndWatch();
    }

    @Test
    public void marketScreenSetupColoursTheMarketWatchAtOnceAndAfterARestart() throws Exception {
        ServerJobsTest.type(ServerJobsTest.loginAndWatch(), 0, "OGDC"); // typed, not yet saved
        AppHarness.click(AppHarness.toolButton("Market Screen Setup"));
        MarketScreenSetupWindow setup = (MarketScreenSetupWindow) AppHarness.internalFrame("Market Screen Setup");
        AppHarness.edt(() -> setup.fontSizeCombo.setSelectedItem("14"));
        AppHarness.click(setup.colorButtons[2]); // Buyer columns
        AppHarness.waitFor("the colour chooser", () -> AppHarness.findShowing(JColorChooser.class, null) != null);
        JColorChooser chooser = AppHarness.findShowing(JColorChooser.class, null);
        AppHarness.edt(() -> chooser.setColor(new Color(10, 20, 30)));
        AppHarness.answer("OK");
        // The empty edt task that follows returns only after the event-thread work queued before
        // it, including the save, has run.
        AppHarness.click(AppHarness.find(setup, JButton.class, "Save"));
        AppHarness.edt(() -> null);
        String file = AppHarness.read("MarketSetting.inf");
        // Lines end in CRLF and come in this order; the colours left untouched in the setup window
        // keep the values this string expects.
        assertTrue(file, file.startsWith("fontSize,14\r\nmarketBackgroundColor,188,188,188\r\nmarketForegroundColor,0,0,0\r\n"
                + "buyerColumsColor,10,20,30\r\nsellerColumnsColor,212,85,185\r\n"));
        for (int start = 1; start <= 2; start++) {
            // The first pass checks the running client, and the second the one started again from
            // the saved files.
            MarketWatchFrame mw = start == 1 ? (MarketWatchFrame) AppHarness.internalFrame("Market Watch") : restartAndWatch();
            // Column 4 is a buyer column, so its label carries the chosen colour and the 14-point
            // font.
            JLabel buyVol = (JLabel) AppHarness.edt(() -> mw.tableModel.getValueAt(0, 4));
            assertEquals(new Color(10, 20, 30), buyVol.getForeground());
            assertEquals(14, buyVol.getFont().getSize());
            assertEquals("OGDC", ServerJobsTest.cell(mw, 0, 1));
            // the page's symbols are asked for once
            AppHarness.waitFor("the quote", () -> !"".equals(ServerJobsTest.cell(mw, 0, 3)));
            // An exact "OGDC," shows that the symbol was listed once and not added again when the
            // settings were applied.
            assertEquals("OGDC,", mw.symbolList);
        }

        // on page 2 the settings are applied to page 2's board
        MarketWatchFrame mw = (MarketWatchFrame) AppHarness.internalFrame("Market Watch");
        AppHarness.edt(() -> mw.page2Button.doClick());
        ServerJobsTest.type(mw, 0, "PPL");
        AppHarness.click(AppHarness.toolButton("Market Screen Setup"));
        MarketScreenSetupWindow again = (MarketScreenSetupWindow) AppHarness.internalFrame("Market Screen Setup");
        AppHarness.click(AppHarness.find(again, JButton.class, "Save"));
        AppHarness.edt(() -> null);
        // Saving on page 2 must keep PPL in row 0 of that page and leave it as the only symbol
        // requested.
        assertEquals(List.of("PPL", "PPL,"), List.of(ServerJobsTest.cell(mw, 0, 1), mw.symbolList));
    }

    @Test
    public void saveSettingsKeepsBoundsColumnsAndSymbolsForTheNextStartAndExitAsksOnce() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        ServerJobsTest.type(mw, 0, "OGDC");
        AppHarness.edt(() -> widths(mw, 100));
        AppHarness.click(AppHarness.toolButton("Save Settings")); // an earlier save, longer than the next
        AppHarness.edt(() -> {
            mw.setBounds(40, 30, 500, 350);
            mw.columnModel.moveColumn(16, 2); // Last Vol
            widths(mw, 30);
        });
        AppHarness.click(AppHarness.toolButton("Save Settings"));
        AppHarness.edt(() -> null);
        // The bounds are written as doubles, and the restart below must restore them as the
        // rectangle 40, 30, 500, 350.
        assertTrue(AppHarness.read("FramesSetting.inf").contains("rectangleMarketScreen,40.0,30.0,500.0,350.0\r\n"));
        // The fields are the column name, width 30, view position 2 and model index 16, which the
        // restart checks at column 2.
        assertTrue(AppHarness.read("MarketColumnSetting.inf").contains("Last Vol,30,2,16\r\n"));
        // Each saved symbol record ends with '*' and holds symbol, row, page and market type.
        assertTrue(AppHarness.read("MarketSymbols.inf").startsWith("OGDC|0|1|REG*"));
        AppHarness.edt(mw::dispose); // a save with the Market Watch closed keeps its columns
        AppHarness.click(AppHarness.toolButton("Save Settings"));
        // Reading inside edt makes the check wait for the save queued by the click.
        assertTrue(AppHarness.edt(() -> AppHarness.read("MarketColumnSetting.inf")).contains("Last Vol,30,2,16\r\n"));
        // Exit and closing the main window ask once; No keeps the program running
        AppHarness.choose("File", "Exit");
        AppHarness.answer("No");
        // The close event is queued rather than dispatched here, because its confirmation dialog
        // would block the caller until answered.
        SwingUtilities.invokeLater(() -> AppHarness.frame.dispatchEvent(new WindowEvent(AppHarness.frame, WindowEvent.WINDOW_CLOSING)));
        AppHarness.answer("No");
        // The pause gives any further confirmation dialog time to appear before the check that
        // none is showing.
        Thread.sleep(500);
        assertFalse(AppHarness.edt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())));
        assertTrue(AppHarness.edt(() -> AppHarness.frame.isShowing()));

        MarketWatchFrame next = restartAndWatch();
        AppHarness.edt(() -> {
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
        AppHarness.edt(() -> {
            JInternalFrame[] frames = AppHarness.frame.desktopPane.getAllFrames();
            Rectangle desktop = new Rectangle(AppHarness.frame.desktopPane.getSize());
            // The Market Watch, Message Window and Portfolio are the three frames expected on the
            // desktop.
            assertEquals(3, frames.length);
            for (int i = 0; i < frames.length; i++) {
                assertTrue(desktop.contains(frames[i].getBounds()));
                // Each frame must take about half the desktop or more in each direction; the -1
                // allows for odd sizes, e.g. a 1001-pixel desktop with 500-pixel frames passes,
                // since 1000 >= 1000.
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
        // The first try gives a wrong old password, which the server refuses; the second changes
        // it for this server only.
        ask(AppHarness.menuItem("File", "Change Password")::doClick, "wrong", "fresh456");
        message("Password not changed: the old one is wrong");
        ask(AppHarness.menuItem("File", "Change Password")::doClick, "demo123", "fresh456");
        message("Password changed");
        AppHarness.choose("File", "Logout");
        AppHarness.answer("Yes");
        AppHarness.waitFor("the logged-out state", () -> AppHarness.frame.loginItem.isEnabled());
        // After logging out, the old password must be refused and the new one must open the Market
        // Watch.
        ServerJobsTest.login("demo", "demo123");
        AppHarness.dialogText("assword");
        ServerJobsTest.login("demo", "fresh456");
        AppHarness.internalFrame("Market Watch");

        // The server answers a PIN change with the newly encoded PIN, and the order window checks
        // against that.
        ask(AppHarness.menuItem("File", "Change Pin")::doClick, "1234", "9876");
        message("PIN changed");
        AppHarness.choose("Trading", "Buy Order");
        OrderFrame order = (OrderFrame) AppHarness.internalFrame("Buy Order");
        for (String pin : new String[] {"1234", "9876"}) {
            AppHarness.edt(() -> {
                order.symbolField.setText("OGDC");
                order.volumeField.setText("100");
                // Volume 100 at 112.40 is meant to be a valid order for OGDC, so the only
                // difference between the two passes is the PIN.
                order.priceField.setText("112.40");
                order.pinField.setText(pin);
                order.submitButton.doClick();
                // the old PIN is refused by the order window itself, the new one passes
                assertEquals(pin.equals("1234") ? "Invalid Pin Number " : "", order.messageLabel.getText());
            });
        }
    }

    @Test
    public void servicesSendWhatTheUserTypedAndShowTheAnswer() throws Exception {
        ServerJobsTest.loginAndWatch();
        // The search is typed in lower case and the server upper-cases it, so the answer still
        // names OGDC.
        ask(AppHarness.menuItem("Services", "Search Symbol")::doClick, "ogdc");
        message("OGDC");
        ask(AppHarness.menuItem("Services", "User Information")::doClick);
        message("User demo");
        ask(AppHarness.menuItem("Monitor", "Cash Withdrawal")::doClick, "1001", "1000");
        // The server formats the amount with two decimals, so "1000" comes back as "1000.00".
        message("Withdrawal of 1000.00 from account 1001");
        // The listener is invoked directly with a null event.
        ask(() -> new TradeMarginListener(AppHarness.frame).actionPerformed(null), "1001");
        message("Account 1001: trade value");
    }

    @Test
    public void helpDownloadAndTheHiddenItemsDoWhatTheirNamesSay() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        TradeFrame f = AppHarness.frame;
        AppHarness.choose("Help", "Vtrade Help");
        assertTrue(AppHarness.dialogText("Help: keys").contains("Ctrl+F   Services > Market Screen Setup"));

        // Save Messages (hidden): the choice is kept, and the messages that follow go to MessagesLog.txt
        AppHarness.edt(() -> f.saveMessagesItem.doClick());
        // Turning Save Messages on writes "1" to Message.inf at once; the messages that follow
        // should be written to MessagesLog.txt.
        assertEquals("1\r\n", AppHarness.read("Message.inf"));
        ask(AppHarness.menuItem("Help", "Download Vtrade")::doClick);
        String download = message("can be downloaded from ");
        ask(f.announcementButton::doClick); // hidden
        message("the market is");
        ask(AppHarness.menuItem("Trading", "Account Statement")::doClick, "1001");
        message("Statement of account 1001");
        ask(() -> new MarkDeliveryListener(f).actionPerformed(null), "1001", "ogdc", "500"); // in no menu
        message("500 OGDC of account 1001");
        // The download line, captured while saving was on, must appear in the log as a whole
        // CRLF-terminated line.
        assertTrue(AppHarness.read("MessagesLog.txt").contains(download + "\r\n"));

        // Show Locks (hidden): off leaves the Flag column empty, on shows the lock
        AppHarness.edt(() -> f.showLocksItem.doClick());
        // Turning Show Locks off writes "0" to Lock.inf; column 15 is the Flag column, which must
        // stay empty for the UNITY row.
        assertEquals("0\r\n", AppHarness.read("Lock.inf"));
        ServerJobsTest.type(mw, 0, "UNITY");
        AppHarness.waitFor("the quote", () -> !ServerJobsTest.cell(mw, 0, 3).trim().equals(""));
        assertEquals("", ServerJobsTest.cell(mw, 0, 15));
        AppHarness.edt(() -> f.showLocksItem.doClick());
        ServerJobsTest.type(mw, 1, "SYS");
        // With locks shown again, the SYS row's Flag column should read U, the upper-lock flag.
        AppHarness.waitFor("the upper lock", () -> ServerJobsTest.cell(mw, 1, 15).equals("U"));

        // MTS Buy (disabled): the buy order window on the regular market
        AppHarness.edt(() -> new MtsBuyListener(f).actionPerformed(null));
        assertEquals("REG", ((OrderFrame) AppHarness.internalFrame("Buy Order")).typeBox.getSelectedItem());
    }
}
