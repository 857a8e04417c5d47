package tradeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** Orders end to end against a fresh server stand-in per test: order windows, Message Window, Outstanding Orders, Daily Trade Log. */
public class OrderJobsTest extends OwnServerTestBase {

    static OrderFrame orderWindow(String item, String title) throws Exception {
        AppHarness.choose("Trading", item);
        return (OrderFrame) AppHarness.internalFrame(title);
    }

    /** Types the order (null leaves a field as it is) and presses Submit; true if the window then waits for the server. */
    static boolean submit(OrderFrame f, String volume, String symbol, String price, String pin) throws Exception {
        // Runs on the event thread. A window that refuses the input keeps Submit enabled, so false
        // means nothing was sent.
        return AppHarness.edt(() -> {
            JTextField[] fields = {f.volumeField, f.symbolField, f.priceField, f.pinField};
            String[] values = {volume, symbol, price, pin};
            for (int i = 0; i < fields.length; i++) {
                // Change and cancel windows come filled in, so null keeps that text.
                if (values[i] != null) fields[i].setText(values[i]);
            }
            f.submitButton.doClick();
            return !f.submitButton.isEnabled();
        });
    }

    /** Submits an order the server answers with the message, and waits until the window takes input again. */
    static void place(OrderFrame f, String volume, String symbol, String price, String pin, String message) throws Exception {
        // The window's message is the failure text, so a refusal shows why.
        assertTrue(f.messageLabel.getText(), submit(f, volume, symbol, price, pin));
        waitMessage(message);
        // Submit stays disabled until the answer arrives; a submit before then would do nothing.
        AppHarness.waitFor("the order window again", () -> f.submitButton.isEnabled());
    }

    static void waitMessage(String message) throws Exception {
        // The Message Window may not exist until the first message, so a missing frame counts as
        // not yet.
        AppHarness.waitFor("the message " + message, () -> AppHarness.frame.findFrame("Message Window") != null
                && String.join("\n", column((Container) AppHarness.frame.findFrame("Message Window"), 0)).contains(message));
    }

    static JTable table(Container c) {
        return AppHarness.find(c, JTable.class, null);
    }

    /** The texts of one column of the window's table, row by row. */
    static List<String> column(Container window, int column) throws Exception {
        return AppHarness.edt(() -> {
            List<String> texts = new ArrayList<>();
            for (int r = 0; r < table(window).getRowCount(); r++) {
                // The model holds JLabels, not strings; the cast fails for any other cell type.
                texts.add(((JLabel) table(window).getModel().getValueAt(r, column)).getText());
            }
            return texts;
        });
    }

    /** A click on a row of the table (clicks 2 = double click), or on the header of a model column when row is -1. */
    static void click(JTable table, int row, int column, int button, int clicks) throws Exception {
        AppHarness.edt(() -> {
            // Takes a model column and converts it, so moved columns still get the intended cell
            // or header.
            int view = table.convertColumnIndexToView(column);
            Component target = row < 0 ? table.getTableHeader() : table;
            // The point is 2 pixels inside the cell or header, clear of its border.
            Rectangle r = row < 0 ? table.getTableHeader().getHeaderRect(view) : table.getCellRect(row, view, true);
            // Selects the row as a real click would before the event arrives.
            if (row >= 0) table.setRowSelectionInterval(row, row);
            // Button 3 carries the right-button mask; the event is never a popup trigger.
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    button == 3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, clicks, false, button));
            return null;
        });
    }

    /** An order record of account 1001 in OGDC as the server sends it (~ORDERSTATE, which MessageWindow.showMessage reads). */
    static String record(String code, String no, String ref, String side, String qty, String price, String text) {
        // 39 fields, "-" where unset; the first 17 are given. Code "E" with qty 10 at 112.45 gives
        // filled 10 at 112.45; any other code gives 0 and 0.
        String[] f = new String[39];
        Arrays.fill(f, "-");
        String fill = code.equals("E") ? qty : "0";
        String[] given = {"1001", code, "-", "-", qty, price, qty, fill, fill.equals("0") ? "0" : price, ref, no, "OGDC", "20261213-08:00:00.000", text, side, "NOR", "REG"};
        System.arraycopy(given, 0, f, 0, given.length);
        return "~ORDERSTATE|" + String.join("|", f);
    }

    /** The record with its remark flag, remark and placer empty: split("\\|") drops them, which leaves 36 fields. */
    static String withEmptyLastFields(String record) {
        // Cuts the last "-|-|-" (5 characters) and appends "||", so the last three fields are
        // empty; split drops them, leaving 39 - 3 = 36.
        return record.substring(0, record.length() - "-|-|-".length()) + "||";
    }

    @Test
    public void buySellShortAndLeverageOrdersQueueFillAndReject() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        ServerJobsTest.type(mw, 0, "OGDC");
        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        place(order, "100", "OGDC", "112.00", "1234", "Buy Order # OSLF1001 of 100 OGDC Queued @ 112.00 for account # 1001");
        // A queued order clears the volume for the next one.
        assertEquals("", AppHarness.edt(() -> order.volumeField.getText()));

        // Remember Pin keeps the PIN for the next order, also in a new window
        AppHarness.edt(() -> {
            order.pinField.setText("1234");
            order.rememberPinBox.doClick();
        });
        // The Sell item turns this same window to sell, so order still points at it.
        orderWindow("Sell Order", "Sell Order"); // the same window, turned to sell
        // the sell crosses the quote's buy price: filled there, and the market watch shows the trade
        place(order, "50", "OGDC", "112.30", null, "Sell Order # OSLF1002 of 50 OGDC filled  @ 112.35 - Remaining 0 for account # 1001");
        // Column 3 of the first market watch row holds the last price.
        AppHarness.waitFor("the last price", () -> "112.35".equals(ServerJobsTest.cell(mw, 0, 3)));
        AppHarness.edt(order::dispose);
        OrderFrame leverage = orderWindow("Leverage", "Buy Order");
        assertEquals("1234", AppHarness.edt(() -> new String(leverage.pinField.getPassword())));
        place(leverage, "10", "OGDC", "150", null, "Leverage Buy Order # OSLF1003 of 10 OGDC @ 150.00 Rejected for account # 1001  Due to (price 150 outside the circuit limits 106.78 - 118.02)");
        // A rejected order keeps its volume so it can be sent again.
        assertEquals("10", AppHarness.edt(() -> leverage.volumeField.getText()));

        // a filled leverage buy with an exit offset sends the opposite sell at the fill price plus the offset
        Vtrade.exitOffsets.put("1001OGDCLBUY", "0.50");
        place(leverage, "10", "OGDC", "112.50", null, "Buy Order # OSLF1004 of 10 OGDC filled  @ 112.45");
        waitMessage("Sell Order # OSLF1005 of 10 OGDC Queued @ 112.95 for account # 1001");
    }

    @Test
    public void harmlessMistakesAreRefusedInTheWindowAndNotSent() throws Exception {
        ServerJobsTest.loginAndWatch();
        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        String[][] mistakes = {{"", "OGDC", "1234", "Volume of Shares is missing"}, {"100", "OGDC", "9999", "Invalid Pin Number"},
            {"100", "OG|DC", "1234", "Invalid Symbol"}};
        for (String[] m : mistakes) {
            assertFalse(m[3], submit(order, m[0], m[1], "112.00", m[2]));
            assertEquals(m[3], AppHarness.edt(() -> order.messageLabel.getText().trim()));
        }
        // the server numbers every order it gets: the first one it sees is this one
        place(order, "100", "OGDC", "112.00", "1234", "Order # OSLF1001 of 100 OGDC Queued");
    }

    @Test
    public void changeAndCancelFromTheMenuAndFromOutstandingOrders() throws Exception {
        ServerJobsTest.loginAndWatch();
        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        place(order, "100", "OGDC", "112.00", "1234", "OSLF1001 of 100 OGDC Queued");
        AppHarness.choose("Monitor", "Outstanding Orders");
        OutstandingOrdersFrame outstanding = (OutstandingOrdersFrame) AppHarness.internalFrame("Outstanding Orders");
        // Column 6 holds the order number.
        AppHarness.waitFor("the order listed", () -> column(outstanding, 6).equals(List.of("OSLF1001")));

        // F10: change the order's volume and price
        AppHarness.choose("Trading", "Change Order");
        AppHarness.internalFrame("Change former order (not recommended)");
        AppHarness.edt(() -> order.orderNoField.setText("OSLF1001"));
        place(order, "80", "OGDC", "111.50", "1234", "Buy Order # OSLF1001 has been changed to 80 OGDC @ 111.50 for account # 1001");
        // Columns 3 and 4 are price and volume.
        assertEquals(List.of("111.50", "80"), List.of(column(outstanding, 3).get(0), column(outstanding, 4).get(0)));

        // right double click: cancel it
        click(table(outstanding), 0, 1, 3, 2);
        AppHarness.internalFrame("Cancel order");
        assertEquals("OSLF1001", AppHarness.edt(() -> order.orderNoField.getText()));
        place(order, null, null, null, "1234", "Buy Order # OSLF1001 of 80 OGDC @ 111.50 has been canceled for account # 1001");
        // Column 8 holds the state; C is cancelled.
        assertEquals("C", column(outstanding, 8).get(0));

        // a second order: left double click changes it, F11 cancels it
        place(order, "100", "OGDC", "112.10", "1234", "OSLF1002 of 100 OGDC Queued");
        AppHarness.waitFor("the second order", () -> column(outstanding, 6).contains("OSLF1002"));
        // Row 1, left button, two clicks: this opens the change window.
        click(table(outstanding), 1, 1, 1, 2);
        AppHarness.internalFrame("Change former order (not recommended)");
        place(order, null, null, "112.20", "1234", "Order # OSLF1002 has been changed to 100 OGDC @ 112.20");
        AppHarness.choose("Trading", "Cancel Order");
        AppHarness.internalFrame("Cancel order");
        AppHarness.edt(() -> order.orderNoField.setText("OSLF1002"));
        place(order, null, null, null, "1234", "Order # OSLF1002 of 100 OGDC @ 112.20 has been canceled");
        assertEquals(List.of("C", "C"), column(outstanding, 8));

        // with no order window open, a right double click on a leverage buy or a short sell opens it for cancel
        for (String side : new String[] {"LBUY", "SHORT"}) {
            AppHarness.edt(() -> order.sideBox.setSelectedItem(side));
            // The message asserts Queued, so these prices must keep both orders open.
            place(order, "10", "OGDC", side.equals("LBUY") ? "110.00" : "115.00", "1234", "of 10 OGDC Queued");
        }
        AppHarness.edt(order::dispose);
        // so does one on a stop loss buy of the server's list
        AppHarness.edt(() -> outstanding.upsertOrder(new String[] {"OGDC", "REG", "110.00", "10", "1001", "OSLF1009", "BUY(SL)", "13:00:00", "-", "-", "R9", "-", "1001"}));
        for (String no : new String[] {"OSLF1003", "OSLF1004", "OSLF1009"}) {
            AppHarness.waitFor("the order " + no, () -> column(outstanding, 6).contains(no));
            // Looked up by number, since the rows need not be in placing order.
            click(table(outstanding), column(outstanding, 6).indexOf(no), 1, 3, 2);
            OrderFrame cancel = (OrderFrame) AppHarness.internalFrame("Cancel order");
            assertEquals(no, AppHarness.edt(() -> cancel.orderNoField.getText()));
            AppHarness.edt(cancel::dispose);
        }

        // the cancel of OSLF1001 again leaves the open orders known: a sort still lists them
        AppHarness.edt(() -> ((MessageWindow) AppHarness.frame.findFrame("Message Window"))
                .showMessage(record("C", "OSLF1001", "R1", "BUY", "80", "111.50", "Order cancelled"), 1));
        // A click on the header of model column 1 sorts by it.
        click(table(outstanding), -1, 1, 1, 1);
        assertTrue(column(outstanding, 6).containsAll(List.of("OSLF1003", "OSLF1004", "OSLF1009")));
    }

    @Test
    public void outstandingOrdersListFilterSortCancelRefreshAndPrint() throws Exception {
        // Dealer orders carry the ODEA prefix and an account typed per order.
        ServerJobsTest.login("dealer", "dealer123");
        AppHarness.internalFrame("Market Watch");
        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        String[][] orders = {{"BUY", "1001", "", "100", "OGDC", "112.00"}, {"SELL", "1002", "X1", "200", "PPL", "86.50"},
            {"BUY", "1002", "", "50", "OGDC", "112.10"}};
        for (String[] o : orders) {
            AppHarness.edt(() -> {
                order.sideBox.setSelectedItem(o[0]);
                order.accountField.setText(o[1]);
                order.remarkField.setText(o[2]);
            });
            place(order, o[3], o[4], o[5], "4321", "of " + o[3] + " " + o[4] + " Queued");
        }
        AppHarness.click(AppHarness.toolButton("Outstanding Orders"));
        OutstandingOrdersFrame w = (OutstandingOrdersFrame) AppHarness.internalFrame("Outstanding Orders");
        AppHarness.waitFor("the list", () -> column(w, 6).size() == 3 && w.accountField.isEnabled());
        assertEquals(List.of("ODEA1003", "ODEA1001", "ODEA1002"), column(w, 6)); // by book: best price first
        assertEquals(List.of("DEA", "DEA", "DEA"), column(w, 9));

        // the filters ask the server again and show what matches
        Object[][] filters = {{w.symbolField, "OGDC", 2}, {w.accountField, "1002", 2}, {w.remarkField, "X1", 1}, {w.placerField, "NOB", 0}};
        for (Object[] f : filters) {
            AppHarness.enter((JTextField) f[0], (String) f[1]);
            AppHarness.waitFor("filter " + f[1], () -> column(w, 6).size() == (Integer) f[2]);
            // Cleared before the next filter, so counts never come from two filters at once.
            AppHarness.enter((JTextField) f[0], "");
            AppHarness.waitFor("all again", () -> column(w, 6).size() == 3);
        }

        // without Buy, a click on the Symbol header leaves the sell and its subtotal
        AppHarness.edt(() -> AppHarness.find(w, JCheckBox.class, "Buy").setSelected(false));
        click(table(w), -1, 1, 1, 1);
        assertEquals(List.of("PPL", "S.Total"), column(w, 1));
        AppHarness.edt(() -> AppHarness.find(w, JCheckBox.class, "Buy").setSelected(true));
        click(table(w), -1, 5, 1, 1);
        // Sorted by account: row 0 is 1001, row 1 its subtotal of 100, rows 2 and 3 are 1002, row
        // 4 its subtotal.
        assertEquals(List.of("S.Total", "S.Total"), List.of(column(w, 1).get(1), column(w, 1).get(4)));
        assertEquals(List.of("1001", "100", "1002", "1002"), List.of(column(w, 5).get(0), column(w, 2).get(1), column(w, 5).get(2), column(w, 5).get(3)));

        // Cancel Orders cancels the checked one; Refresh lists what is still open
        AppHarness.edt(() -> {
            ((JCheckBox) w.tableModel.getValueAt(0, 0)).setSelected(true);
            AppHarness.find(w, JButton.class, "Cancel Orders").doClick();
        });
        waitMessage("Order # ODEA1001 of 100 OGDC @ 112.00 has been canceled for account # 1001");
        AppHarness.waitFor("the row cancelled", () -> "C".equals(((JLabel) w.tableModel.getValueAt(0, 8)).getText()));
        AppHarness.click(AppHarness.find(w, JButton.class, "Refresh"));
        AppHarness.waitFor("the open orders", () -> column(w, 6).size() == 2);

        AppHarness.click(AppHarness.find(w, JButton.class, "Print"));
        // No printer here, yet the report lines are built before the dialog.
        AppHarness.dialogText("No printer is available.");
        assertTrue(String.join("\n", w.reportLines).contains("ODEA1002"));
    }

    @Test
    public void dailyTradeLogShowsFillsWithTotalsReloadsAndSaves() throws Exception {
        ServerJobsTest.loginAndWatch();
        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        place(order, "100", "OGDC", "112.50", "1234", "OSLF1001 of 100 OGDC filled  @ 112.45");
        AppHarness.edt(() -> order.sideBox.setSelectedItem("SELL"));
        place(order, "40", "PPL", "86.10", "1234", "OSLF1002 of 40 PPL filled  @ 86.10");

        // the first window of the session loads the day's fills from the server; a live fill joins them
        AppHarness.click(AppHarness.toolButton("Executed Orders"));
        TradeLogWindow log = (TradeLogWindow) AppHarness.internalFrame("Daily Trade Log");
        AppHarness.waitFor("the trade log", () -> column(log, 2).containsAll(List.of("OSLF1001", "OSLF1002")));
        place(order, "10", "OGDC", "112.30", "1234", "OSLF1003 of 10 OGDC filled  @ 112.35");
        AppHarness.waitFor("the live fill", () -> column(log, 2).contains("OSLF1003"));

        // the Symbol header groups each symbol's fills, in time order, under one total
        click(table(log), -1, 0, 1, 1);
        assertEquals(List.of("OGDC", "OGDC", "Symbol Total", "PPL", "Symbol Total", "Grand Total"), column(log, 0));
        assertEquals(List.of("OSLF1001", "OSLF1003"), column(log, 2).subList(0, 2));
        assertEquals(List.of("100", "10", "40"), List.of(column(log, 1).get(2), column(log, 2).get(2), column(log, 2).get(4)));

        // Save KSE / LSE write the trades that pass the filters to the chosen file: the OGDC sells
        AppHarness.enter(log.symbolField, "OGDC");
        AppHarness.edt(() -> {
            // With buys off and symbol OGDC only the sell OSLF1003 passes.
            AppHarness.find(log, JCheckBox.class, "Buy").setSelected(false);
            AppHarness.find(log, JCheckBox.class, "LBuy").setSelected(false);
        });
        File dir = Files.createTempDirectory("tradelog").toFile();
        String[] buttons = {"Save (KSE format)", "Save (LSE format)"};
        for (String b : buttons) {
            AppHarness.click(AppHarness.find(log, JButton.class, b));
            // Vtrade.trades holding the day's three fills shows the log has loaded.
            AppHarness.waitFor("the file chooser", () -> AppHarness.findShowing(JFileChooser.class, null) != null && Vtrade.trades.size() == 3);
            JFileChooser chooser = AppHarness.findShowing(JFileChooser.class, null);
            AppHarness.edt(() -> {
                // Characters 6 to 9 of "Save (KSE format)" are "KSE", so the files are KSE.txt and
                // LSE.txt.
                chooser.setSelectedFile(new File(dir, b.substring(6, 9) + ".txt"));
                chooser.approveSelection();
            });
        }
        // LSE is saved second, so its file shows both saves are done.
        AppHarness.waitFor("the files", () -> new File(dir, "LSE.txt").exists());
        String kse = new String(Files.readAllBytes(new File(dir, "KSE.txt").toPath())), lse = new String(Files.readAllBytes(new File(dir, "LSE.txt").toPath()));
        assertTrue(kse, kse.startsWith("Daily Trade Log for") && kse.contains("\"REG\",\"OGDC\",\"1001\"") && !kse.contains("PPL") && !kse.contains("OSLF1001"));
        assertTrue(lse, lse.contains("\"\",\"OSLF1003\",\"Filled\",\"SELL\",\"OGDC\",\"10\"") && !lse.contains("PPL") && !lse.contains("OSLF1001"));
        assertTrue(lse, lse.contains("\"REG\",\"" + Vtrade.brokerCode + "\",\"\",\"1001\",\"\" "));

        AppHarness.enter(log.symbolField, "");
        AppHarness.edt(() -> {
            AppHarness.find(log, JCheckBox.class, "Buy").setSelected(true);
            AppHarness.find(log, JCheckBox.class, "LBuy").setSelected(true);
        });
        AppHarness.click(AppHarness.find(log, JButton.class, "Reload"));
        AppHarness.waitFor("the reloaded log", () -> column(log, 2).containsAll(List.of("OSLF1001", "OSLF1002", "OSLF1003")));
        AppHarness.click(AppHarness.find(log, JButton.class, "Print"));
        AppHarness.dialogText("No printer is available.");
        assertTrue(String.join("\n", log.lines).contains("OSLF1003"));

        // a fill record whose remark flag, remark and placer are empty (split drops them) is listed too
        AppHarness.edt(() -> ((MessageWindow) AppHarness.frame.findFrame("Message Window"))
                .showMessage(withEmptyLastFields(record("E", "OSLF1009", "R9", "BUY", "10", "112.45", "Order filled")), 1));
        // Read without a wait: showMessage, run on the event thread, adds the row within the call.
        assertTrue(column(log, 2).contains("OSLF1009"));
    }

    @Test
    public void aFillWhileTheTradeLogIsClosedIsListedWhenItOpensAgain() throws Exception {
        ServerJobsTest.loginAndWatch();
        // where the short date has no slashes, too
        TradeLogWindow first = AppHarness.inLocale(Locale.GERMANY, () -> {
            AppHarness.click(AppHarness.toolButton("Executed Orders"));
            return (TradeLogWindow) AppHarness.internalFrame("Daily Trade Log");
        });
        // Reload is enabled only once the day's log has loaded.
        AppHarness.waitFor("the day's log", () -> AppHarness.find(first, JButton.class, "Reload").isEnabled());
        AppHarness.edt(first::dispose); // as Esc closes it
        place(orderWindow("Buy Order", "Buy Order"), "100", "OGDC", "112.50", "1234", "OSLF1001 of 100 OGDC filled  @ 112.45");

        AppHarness.click(AppHarness.toolButton("Executed Orders"));
        TradeLogWindow log = (TradeLogWindow) AppHarness.internalFrame("Daily Trade Log");
        assertEquals(List.of("OSLF1001", "100", "112.45"), List.of(column(log, 2).get(0), column(log, 4).get(0), column(log, 5).get(0)));
        // Reopening the log must not show the fill a second time in the Message Window.
        assertEquals(1, column((Container) AppHarness.frame.findFrame("Message Window"), 0).stream().filter(m -> m.contains("OSLF1001") && m.contains("filled")).count());
    }

    @Test
    public void messageWindowScrollDirectionPersistsAndMessagesAreSaved() throws Exception {
        // Written before the restart so the application reads it as it starts.
        AppHarness.write("Message.inf", "1");
        AppHarness.stop();
        AppHarness.restart();
        ServerJobsTest.loginAndWatch();
        AppHarness.choose("Monitor", "Message Window");
        MessageWindow w = (MessageWindow) AppHarness.internalFrame("Message Window");
        JTable messages = table(w);
        // the right click opens the popup (which the X server here may close again at once); its Scroll Up item
        assertTrue(AppHarness.edt(() -> {
            // A press with the popup trigger set is the right click that opens the popup.
            messages.dispatchEvent(new MouseEvent(messages, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            return w.popupMenu.isVisible();
        }));
        AppHarness.click(w.scrollUpItem);
        // Scroll Up is stored as "0" in Scroll.inf.
        AppHarness.waitFor("Scroll.inf", () -> AppHarness.read("Scroll.inf").startsWith("0"));

        OrderFrame order = orderWindow("Buy Order", "Buy Order");
        place(order, "100", "OGDC", "112.00", "1234", "OSLF1001 of 100 OGDC Queued");
        place(order, "200", "OGDC", "112.00", "1234", "OSLF1002 of 200 OGDC Queued");
        assertTrue(column(w, 0).get(0).contains("OSLF1002")); // the newest on top
        // a record whose remark flag, remark and placer are empty (split drops them) is shown too
        AppHarness.edt(() -> w.showMessage(withEmptyLastFields(record("I", "OSLF1009", "R9", "BUY", "100", "112.00", "Order queued")), 1));
        assertTrue(column(w, 0).get(0).contains("OSLF1009 of 100 OGDC Queued"));
        String log = AppHarness.read("MessagesLog.txt");
        assertTrue(log, log.contains("OSLF1001 of 100 OGDC Queued") && log.contains("OSLF1002 of 200 OGDC Queued"));

        AppHarness.stop();
        AppHarness.restart();
        ServerJobsTest.loginAndWatch();
        AppHarness.choose("Monitor", "Message Window");
        MessageWindow again = (MessageWindow) AppHarness.internalFrame("Message Window");
        // The direction is read back from Scroll.inf after the restart.
        assertTrue(AppHarness.edt(() -> again.scrollUpItem.isSelected() && !again.scrollDown));
    }
}
