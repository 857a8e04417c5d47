/*
 * Drives the Swing client through its menus and windows against the server that ServerTestBase
 * starts once per class on a free port, with a new client started for each test. Helpers log in,
 * type symbols into market watch rows, read table cells, and read the server's data files under
 * stubs, so expected values come from the same records the server serves rather than from
 * literals. Swing state is read and changed inside AppHarness.edt, and replies that arrive later
 * are awaited with AppHarness.waitFor conditions. The restart test clears the static page symbol
 * lists first, so anything it finds afterwards was restored from the saved .inf files.
 */
package tradeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

/** Login, the market watch, the index panel and About against the server stand-in on 127.0.0.1. */
public class ServerJobsTest extends ServerTestBase {


    /** File > Login with the user and password typed in the User Login window. */
    static void login(String user, String password) throws Exception {
        AppHarness.choose("File", "Login");
        UserLoginWindow login = (UserLoginWindow) AppHarness.internalFrame("User Login");
        // Both fields are filled in one event-thread task, and the click comes only after it
        // returns, so the login window reads the user and password that were just set.
        AppHarness.edt(() -> {
            login.userField.setText(user);
            login.passwordField.setText(password);
            return null;
        });
        AppHarness.click(login.loginButton);
    }

    static MarketWatchFrame loginAndWatch() throws Exception {
        // These credentials have to match a record in the server's users.txt; the callers expect
        // the Market Watch window to open once a login succeeds.
        login("demo", "demo123");
        return (MarketWatchFrame) AppHarness.internalFrame("Market Watch");
    }

    /** Types a symbol into a row of the market watch and presses Enter. */
    static void type(MarketWatchFrame mw, int row, String symbol) throws Exception {
        AppHarness.edt(() -> {
            // symbolFields is a static array indexed by board row, and the Enter press is sent in
            // the same event-thread task right after setText, so the key is handled with the new
            // text in place.
            JTextField field = MarketWatchFrame.symbolFields[row];
            field.setText(symbol);
            AppHarness.press(field, KeyEvent.VK_ENTER);
            return null;
        });
    }

    static String cell(MarketWatchFrame mw, int row, int column) throws Exception {
        return AppHarness.edt(() -> {
            Object value = mw.tableModel.getValueAt(row, column);
            // Editable cells hold a JTextField and the others a JLabel; column 0 holds a JComboBox
            // (see the sector test), which this cast would reject, so callers read only from
            // column 1 onward.
            return value instanceof JTextField ? ((JTextField) value).getText() : ((JLabel) value).getText();
        });
    }

    /** The stand-in's data file rows whose first field is the given symbol (or all rows, for null). */
    static List<String[]> data(String file, String symbol) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", file))) {
            // The limit of -1 keeps trailing empty fields, so indices stay aligned with the file
            // layout even when the last fields are blank.
            String[] f = line.split("\\|", -1);
            // Comment and blank lines are skipped, and f[0] is compared exactly, so the symbol
            // must be in upper case as it is in the file, e.g. "OGDC" and not "ogdc".
            if (!line.startsWith("#") && !line.trim().isEmpty() && (symbol == null || f[0].equals(symbol))) {
                rows.add(f);
            }
        }
        return rows;
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("demo", "wrong");
        // The fragment "assword" matches the refusal text whether it reads "Password" or
        // "password".
        AppHarness.dialogText("assword");
        assertTrue(AppHarness.edt(() -> AppHarness.frame.loginItem.isEnabled()));
        assertFalse(AppHarness.edt(() -> AppHarness.frame.toolBar.isVisible()));
    }

    @Test
    public void loginFillsTheSessionLogoutAndLoginAgain() throws Exception {
        loginAndWatch();
        AppHarness.edt(() -> {
            TradeFrame f = AppHarness.frame;
            assertTrue(f.toolBar.isVisible());
            assertTrue(f.logoutItem.isEnabled());
            assertFalse(f.loginItem.isEnabled());
            assertEquals("Client ID: 1001", f.clientIdButton.getText());
            assertEquals("demo", TradeFrame.loggedInUser);
            assertEquals("C", TradeFrame.userType);
            // The expected PIN arrives hex-encoded, two upper-case hex digits per PIN character,
            // so only an even-length string of that form passes.
            assertTrue(f.expectedPin.matches("([0-9A-F]{2})+"));
            assertTrue(f.katsAccounts.containsKey("1001"));
            assertTrue(f.indexComboBox.isShowing());
            return null;
        });
        // Logout asks for confirmation first; the wait then requires both the enabled login item
        // and the closed Market Watch before the same client logs in again.
        AppHarness.choose("File", "Logout");
        AppHarness.answer("Yes");
        AppHarness.waitFor("the logged-out state", () -> AppHarness.frame.loginItem.isEnabled()
                && AppHarness.frame.findFrame("Market Watch") == null);
        loginAndWatch();
        assertTrue(AppHarness.edt(() -> AppHarness.frame.logoutItem.isEnabled()));
    }

    @Test
    public void secondLoginElsewhereEndsTheFirst() throws Exception {
        loginAndWatch();
        // A second raw connection to the same port sends the plain-text login the client sends,
        // with the password encrypted by the client's own cipher.
        try (Socket other = new Socket("127.0.0.1", port)) {
            OutputStream out = other.getOutputStream();
            out.write(("~LOGIN|demo|" + TradeFrame.cipher.encrypt("demo123") + "|$").getBytes("UTF-8"));
            out.flush();
            // readLine blocks until the server's reply line, so the login has been handled before
            // the first client's forced-logout dialog is awaited.
            String reply = new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8")).readLine();
            assertTrue(reply, reply.startsWith("~LOGIN|OK|"));
            AppHarness.dialogText("You have Logged in from another Location.");
        }
        AppHarness.waitFor("the logged-out state", () -> AppHarness.frame.loginItem.isEnabled());
    }

    @Test
    public void marketWatchRowsFillFromTheServer() throws Exception {
        MarketWatchFrame mw = loginAndWatch();
        // Typed in lower case, yet column 1 is later expected to read "OGDC", so the row
        // upper-cases what is typed; NOSUCH has no quote, so its row stays empty.
        type(mw, 0, "ogdc");
        type(mw, 1, "NOSUCH");
        type(mw, 2, "PSO");
        String[] quote = data("quotes.txt", "OGDC").get(0);
        // In quotes.txt, field 3 is the last price and field 2 the previous close, and they should
        // appear in market watch columns 3 and 2.
        AppHarness.waitFor("the OGDC quote", () -> quote[3].equals(cell(mw, 0, 3)));
        assertEquals(quote[2], cell(mw, 0, 2));
        assertEquals("OGDC", cell(mw, 0, 1));
        assertEquals("", cell(mw, 1, 3));
        // a symbol typed over another: the page's list sent with it holds the new one
        type(mw, 1, "PPL");
        // The trailing comma follows the list format of a SYMBOLREQ, where each symbol ends with
        // ",".
        assertTrue(mw.symbolList, mw.symbolList.contains("PPL,") && !mw.symbolList.contains("NOSUCH"));

        // the arrow keys move the highlighted row
        JTable table = AppHarness.find(mw, JTable.class, null);
        AppHarness.edt(() -> {
            table.setRowSelectionInterval(0, 0);
            table.setColumnSelectionInterval(3, 3);
            // The click at x 200, y 5 falls inside row 0, so the input field's key handling starts
            // from a known highlighted row; one down arrow should make selectedRow 1.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 200, 5, 1, false, MouseEvent.BUTTON1));
            AppHarness.press(mw.inputField, KeyEvent.VK_DOWN);
            return null;
        });
        assertEquals(1, (int) AppHarness.edt(() -> mw.selectedRow));

        // the right-click popup opens its items for the row under the mouse; Show Statistics hides and shows the page bar
        rightClick(table, 2);
        AppHarness.click(AppHarness.findShowing(JMenuItem.class, "MBO"));
        AppHarness.internalFrame("Market By Order (PSO|REG)");
        // The page bar's state is recorded first, so the check passes whether Show Statistics
        // hides it or shows it.
        boolean shown = AppHarness.edt(() -> mw.page1Button.isShowing());
        rightClick(table, 0);
        AppHarness.click(AppHarness.findShowing(JMenuItem.class, "Show Statistics"));
        AppHarness.waitFor("the page bar toggled", () -> mw.page1Button.isShowing() != shown);
    }

    /** A right click on the row, which leaves the table's selection as it is. */
    static void rightClick(JTable table, int row) throws Exception {
        AppHarness.edt(() -> {
            // The top of the row's cell rectangle plus 5 puts the point inside that row; the
            // BUTTON3 mask and button mark it as a right click.
            int y = table.getCellRect(row, 3, true).y + 5;
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 200, y, 1, false, MouseEvent.BUTTON3));
            return null;
        });
        // The MBO item showing is taken as proof that the popup has opened.
        AppHarness.waitFor("the popup", () -> AppHarness.findShowing(JMenuItem.class, "MBO") != null);
    }

    @Test
    public void pagesKeepTheirSymbolsAndColumnsAcrossARestart() throws Exception {
        MarketWatchFrame mw = loginAndWatch();
        type(mw, 0, "OGDC");
        AppHarness.click(mw.page2Button);
        // Page 2 starts with no symbols; going back to page 1 must show OGDC again and leave row 2
        // empty, so each page keeps its own rows.
        AppHarness.waitFor("page 2 empty", () -> "".equals(cell(mw, 0, 1)));
        type(mw, 2, "PPL");
        AppHarness.waitFor("the PPL quote", () -> !"".equals(cell(mw, 2, 3)));
        AppHarness.click(mw.page1Button);
        AppHarness.waitFor("page 1 back", () -> "OGDC".equals(cell(mw, 0, 1)) && "".equals(cell(mw, 2, 1)));
        int before = AppHarness.edt(() -> {
            // Moving column 3 to index 5 and widening column 2 by 50 over its current width gives
            // two changes that the saved files must record.
            mw.columnModel.moveColumn(3, 5);
            int w = mw.columnModel.getColumn(2).getWidth();
            mw.columnModel.getColumn(2).setPreferredWidth(w + 50);
            return w;
        });
        Object moved = AppHarness.edt(() -> mw.columnModel.getColumn(5).getHeaderValue());

        AppHarness.choose("File", "Logout");
        AppHarness.answer("Yes");
        AppHarness.waitFor("logged out", () -> AppHarness.frame.findFrame("Market Watch") == null);
        // Compared with the "OGDC|0|1|REG" line checked in SettingsJobsTest, this line records row
        // 2 of page 2.
        assertTrue(AppHarness.read("MarketSymbols.inf").contains("PPL|2|2|REG"));
        String saved = AppHarness.read("MarketColumnSetting.inf");
        // The saved width is the second comma field of the Prev Close line, taken here to be
        // column 2, and it must exceed the width before widening.
        saved = saved.substring(saved.indexOf("Prev Close,"));
        int width = Integer.parseInt(saved.split(",")[1]);
        assertTrue(width > before);
        AppHarness.stop();
        // Clearing the static page lists before restarting means the restored symbols can only
        // come from MarketSymbols.inf.
        MarketWatchFrame.page1Symbols.clear();
        MarketWatchFrame.page2Symbols.clear();
        AppHarness.restart();

        MarketWatchFrame again = loginAndWatch();
        AppHarness.waitFor("page 1 restored with its quote", () -> "OGDC".equals(cell(again, 0, 1)) && !"".equals(cell(again, 0, 3)));
        AppHarness.click(again.page2Button);
        AppHarness.waitFor("page 2 restored", () -> "PPL".equals(cell(again, 2, 1)));
        TableColumnModel columns = again.columnModel;
        assertEquals(moved, AppHarness.edt(() -> columns.getColumn(5).getHeaderValue()));
        assertEquals(width, (int) AppHarness.edt(() -> columns.getColumn(2).getPreferredWidth()));
    }

    @Test
    public void sectorBoardShowsTheSymbolsTheServerNames() throws Exception {
        MarketWatchFrame mw = loginAndWatch();
        List<String> cement = new ArrayList<>();
        for (String[] company : data("companies.txt", null)) {
            if (company[2].equals("CEMENT")) {
                cement.add(company[0]);
            }
        }
        // An empty list would let the board check below pass with nothing shown, so the data must
        // name at least one cement company.
        assertFalse(cement.isEmpty());
        AppHarness.click(mw.sectorButton);
        AppHarness.edt(() -> {
            mw.categoryCombo.setSelectedItem("SECTOR WISE");
            // widened to show its bar, the sector list stays in view on the panel's line, whole, where the user picks from it
            mw.setSize(760, 400);
            mw.validate();
            Rectangle shown = mw.subCategoryCombo.getVisibleRect();
            assertTrue(mw.subCategoryCombo.isShowing() && shown.width == mw.subCategoryCombo.getWidth() && shown.height == mw.subCategoryCombo.getHeight());
            assertEquals(mw.sectorButton.getBounds().getCenterY(), mw.subCategoryCombo.getBounds().getCenterY(), 2);
            mw.subCategoryCombo.setSelectedItem("CEMENT");
            return null;
        });
        AppHarness.waitFor("the cement rows", () -> {
            List<String> shown = new ArrayList<>();
            // Rows are read until the first empty symbol cell or the end of the board, and the set
            // must equal the cement companies exactly, with no extras.
            for (int r = 0; r < MarketWatchFrame.rowCount && !"".equals(cell(mw, r, 1)); r++) {
                shown.add(cell(mw, r, 1));
            }
            return shown.containsAll(cement) && shown.size() == cement.size();
        });
        AppHarness.waitFor("their quotes", () -> !"".equals(cell(mw, 0, 3)));
        // Column 0's cell is a market type combo box; sector boards list REG quotes, so it should
        // read REG.
        JComboBox type = (JComboBox) AppHarness.edt(() -> mw.tableModel.getValueAt(0, 0));
        assertEquals("REG", AppHarness.edt(type::getSelectedItem));
    }

    @Test
    public void indexPanelShowsTheServersIndexValues() throws Exception {
        loginAndWatch();
        AppHarness.waitFor("index values", () -> current().startsWith("Current: "));
        String panel = AppHarness.edt(() -> AppHarness.text(AppHarness.frame.getContentPane()));
        // Besides the current value, the panel text must hold a volume label and an up-triangle
        // arrow.
        assertTrue(panel, panel.contains("Volume: ") && panel.contains("\u25B2 "));
        String kse100 = current();
        AppHarness.edt(() -> {
            AppHarness.frame.indexComboBox.setSelectedItem("KSE30");
            return null;
        });
        // Switching to KSE30 must replace the KSE100 text with a different current value, so both
        // indices need members whose prices give distinct values.
        AppHarness.waitFor("KSE30's values", () -> current().startsWith("Current: ") && !current().equals(kse100));
    }

    /** The index panel's current value label. */
    static String current() throws Exception {
        return AppHarness.edt(() -> {
            String text = AppHarness.text(AppHarness.frame.getContentPane());
            int at = text.indexOf("Current: ");
            // The label runs from "Current: " to the next line break in the text gathered from the
            // content pane; with no label, an empty string is returned so the wait keeps polling.
            return at < 0 ? "" : text.substring(at, text.indexOf('\n', at));
        });
    }

    @Test
    public void aboutShowsTheServerInformation() throws Exception {
        loginAndWatch();
        String[] info = null;
        for (String line : Files.readAllLines(Paths.get("stubs", "server.txt"))) {
            if (line.startsWith("info=")) {
                // The info fields follow "info=" and are split on '|'; if several lines match, the
                // last one wins.
                info = line.substring(5).split("\\|");
            }
        }
        AppHarness.choose("Help", "About");
        // Field 2 identifies the About dialog, and field 10 must appear in the same text.
        String text = AppHarness.dialogText(info[2]);
        assertTrue(text, text.contains(info[10]));
    }
}
