/*
 * Drives the depth and chart windows through the same menus, popups and mouse events a user would,
 * then checks their models, private fields and painted pixels against the data files and worked
 * numbers. Private state is read by reflection, and Swing state is always read through
 * AppHarness.edt. Orders are placed first, either through the order window or by a direct socket
 * session as dealer, so that the book the depth windows fetch holds known levels. Chart checks
 * paint a component into an off-screen image and look for exact colours, some only within an x
 * column, to find where an indicator begins.
 */
package tradeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Market depth and charts against the server stand-in: MBO, MBP, the graphs, price history, points and figures, top 25. */
public class ChartJobsTest extends ServerTestBase {


    /** A private field (the depth windows keep theirs private); a text component's text, a table cell label's text. */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException here.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(Object o, String name) throws Exception {
        return AppHarness.edt(() -> ((JTextComponent) field(o, name)).getText());
    }

    static String label(TableModel model, int row, int column) throws Exception {
        // The depth models hold JLabel cells, so the cast fails with ClassCastException on any
        // other cell type.
        return AppHarness.edt(() -> ((JLabel) model.getValueAt(row, column)).getText());
    }

    /** Logs in, types the symbol on row 0 of the market watch and clicks the row, as a user does before a popup or menu item. */
    static MarketWatchFrame watch(String symbol) throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        ServerJobsTest.type(mw, 0, symbol);
        // The quote column filling in shows the symbol was accepted before the row is selected.
        AppHarness.waitFor("the quote", () -> !"".equals(ServerJobsTest.cell(mw, 0, 3)));
        JTable table = AppHarness.find(mw, JTable.class, null);
        AppHarness.edt(() -> {
            table.setRowSelectionInterval(0, 0);
            table.setColumnSelectionInterval(3, 3);
            // A single left click at x 200, y 5 after selecting row 0, column 3, so the watch
            // treats that row as the current symbol for later popups and menu items.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 5, 1, false, MouseEvent.BUTTON1));
        });
        return mw;
    }

    static void popup(MarketWatchFrame mw, String item) throws Exception {
        ServerJobsTest.rightClick(AppHarness.find(mw, JTable.class, null), 0);
        // findShowing searches every showing window because the popup menu lives in its own
        // window, not in the watch frame.
        AppHarness.click(AppHarness.findShowing(JMenuItem.class, item));
    }

    /** A limit order entered in Trading > Buy Order / Sell Order (OrderJobsTest's steps); waits until the window takes input again. */
    static void placeOrder(String item, String symbol, String volume, String price) throws Exception {
        OrderFrame of = OrderJobsTest.orderWindow(item, item);
        assertTrue(OrderJobsTest.submit(of, volume, symbol, price, "1234"));
        // The submit button is re-enabled only after the reply, so disposing earlier could drop
        // the order's acknowledgement.
        AppHarness.waitFor("the order's reply", () -> of.submitButton.isEnabled());
        AppHarness.edt(of::dispose);
    }

    static void doubleClick(JTable table, int button) throws Exception {
        // The modifier mask must match the button or listeners testing the mask would ignore the
        // event.
        int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
        // A click count of 2 at x 20, y 10 is what marks this as a double click.
        AppHarness.edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, mask, 20, 10, 2, false, button)));
    }

    /** An order of another user (the dealer) sent straight to the server. */
    static void dealerOrder(String order) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // The login goes out as raw UTF-8 bytes with the password encrypted by the same cipher
            // the program uses; the one reply line is read and ignored.
            out.write(("~LOGIN|dealer|" + TradeFrame.cipher.encrypt("dealer123") + "|$").getBytes("UTF-8"));
            in.readLine();
            // writeUTF adds a two-byte length before the text, unlike the login line. Lines are
            // then skipped until ~ORDERACK, so the order is in the book before the test continues.
            out.writeUTF(TradeFrame.cipher.encrypt(order));
            while (!in.readLine().startsWith("~ORDERACK")) {
            }
        }
    }

    @Test
    public void marketByOrderShowsTheBookAndOpensOwnOrders() throws Exception {
        MarketWatchFrame mw = ServerJobsTest.loginAndWatch();
        dealerOrder("O00|1002|OGDC|BUY|REG|50|109.00|-|NOR|*");
        placeOrder("Buy Order", "OGDC", "100", "110.00");
        placeOrder("Sell Order", "OGDC", "300", "115.00");
        AppHarness.choose("Monitor", "Market By Order");
        MarketByOrder mbo = (MarketByOrder) AppHarness.internalFrame("Market By Order");
        JTextComponent symbol = (JTextComponent) field(mbo, "symbolField");
        // Entered in lower case; the title check below shows the window asks for it upper-cased in
        // the REG market.
        AppHarness.enter((javax.swing.JTextField) symbol, "ogdc");
        TableModel buys = (TableModel) field(mbo, "buyModel");
        TableModel sells = (TableModel) field(mbo, "sellModel");
        // Both sides must have a first level before anything is read, or the assertions would race
        // the server's reply.
        AppHarness.waitFor("the book", () -> !"".equals(label(buys, 0, 2)) && !"".equals(label(sells, 0, 0)));
        String[] quote = ServerJobsTest.data("quotes.txt", "OGDC").get(0);
        assertEquals("Market By Order (OGDC|REG)", mbo.getTitle());
        assertEquals(quote[3], text(mbo, "ltpField"));
        assertEquals(Vtrade.lowerPriceLimit(Float.parseFloat(quote[2]), "REG"), text(mbo, "floorField"));
        assertEquals(Vtrade.upperPriceLimit(Float.parseFloat(quote[2]), "REG"), text(mbo, "ceilField"));
        assertEquals("0.0", text(mbo, "chgValueField"));
        assertEquals("CHG", AppHarness.edt(() -> ((JLabel) field(mbo, "chgLabel")).getText()));
        // Buys are laid out count/flag, volume, price with the highest price first: the own 100 at
        // 110.00 above the dealer's 50 at 109.00, and no third level.
        assertArrayEquals(new String[] {"dc", "100", "110.00", "50", "109.00", ""},
                new String[] {label(buys, 0, 0), label(buys, 0, 1), label(buys, 0, 2), label(buys, 1, 1), label(buys, 1, 2), label(buys, 2, 2)});
        assertArrayEquals(new String[] {"115.00", "300"}, new String[] {label(sells, 0, 0), label(sells, 0, 1)});
        // the user's own orders are marked, the dealer's is not; a double click opens an own one for change (left) or cancel (right)
        assertEquals(mw.blinkPlusColor, AppHarness.edt(() -> ((JLabel) buys.getValueAt(0, 2)).getBackground()));
        assertEquals(new Color(65, 132, 255), AppHarness.edt(() -> ((JLabel) buys.getValueAt(1, 2)).getBackground()));
        // a level may carry a flag before the order reference: the flag is shown, the reference still opens the own order
        AppHarness.edt(() -> {
            // Each level is price,volume,flag,order reference; reusing the stored reference keeps
            // the double clicks below opening the own orders.
            mbo.setBuyLevels("OGDC|REG", new String[] {"110.00,100,F," + ((String[]) field(mbo, "buyOrderIds"))[0]});
            mbo.setSellLevels("OGDC|REG", new String[] {"115.00,300,F," + ((String[]) field(mbo, "sellOrderIds"))[0]});
            return null;
        });
        // The flag lands in column 0 for buys and column 2 for sells, since the sell table mirrors
        // the buy one; one level each clears the dealer's second row.
        assertArrayEquals(new String[] {"F", "", "F"}, new String[] {label(buys, 0, 0), label(buys, 1, 2), label(sells, 0, 2)});
        doubleClick((JTable) field(mbo, "buyTable"), MouseEvent.BUTTON1);
        OrderFrame change = (OrderFrame) AppHarness.internalFrame("Change former order");
        AppHarness.waitFor("the buy order to change", () -> "CHANGE".equals(change.orderKindBox.getSelectedItem())
                && "110.00".equals(change.priceField.getText()) && "100".equals(change.volumeField.getText())
                && !change.orderNoField.getText().isEmpty() && !change.volumeField.isEnabled());
        doubleClick((JTable) field(mbo, "sellTable"), MouseEvent.BUTTON3);
        // The same order frame is reused and retitled for the cancel, so it is still reached
        // through change.
        AppHarness.waitFor("the sell order to cancel", () -> change.getTitle().equals("Cancel order")
                && "SELL".equals(change.sideBox.getSelectedItem()) && "300".equals(change.volumeField.getText()));
        // once cancelled, its row is cleared of the mark and the order
        assertTrue(OrderJobsTest.submit(change, null, null, null, "1234"));
        AppHarness.waitFor("the sell row cleared", () -> "".equals(label(sells, 0, 0)));
        assertEquals("", label(sells, 0, 2));
        assertEquals(new Color(210, 190, 205), AppHarness.edt(() -> ((JLabel) sells.getValueAt(0, 1)).getBackground()));
        assertEquals(null, ((String[]) field(mbo, "sellOrderIds"))[0]);
        // a level of one field clears the side, own orders with it
        AppHarness.edt(() -> {
            mbo.setBuyLevels("OGDC|REG", new String[] {"0"});
            mbo.setSellLevels("OGDC|REG", new String[] {"0"});
        });
        assertArrayEquals(new String[] {"", "", null}, new String[] {label(buys, 0, 1), label(buys, 1, 2), ((String[]) field(mbo, "buyOrderIds"))[0]});
        // "0", a single field, empties the book side; the emptied price cell takes a darker blue
        // than an unmarked dealer level.
        assertEquals(new Color(50, 120, 255), AppHarness.edt(() -> ((JLabel) buys.getValueAt(0, 2)).getBackground()));
    }

    @Test
    public void marketByPriceAggregatesTheBookByPrice() throws Exception {
        MarketWatchFrame mw = watch("PPL");
        placeOrder("Buy Order", "PPL", "100", "85.00");
        placeOrder("Buy Order", "PPL", "300", "85.00");
        placeOrder("Buy Order", "PPL", "100", "84.00");
        popup(mw, "MBP");
        MarketByPriceFrame mbp = (MarketByPriceFrame) AppHarness.internalFrame("Market By Price (PPL|REG)");
        TableModel bids = (TableModel) field(mbp, "bidModel");
        // A count of 2 on the first row means the two 85.00 orders were merged into one level.
        AppHarness.waitFor("the bids", () -> "2".equals(label(bids, 0, 0)));
        // Bid columns are count, volume, price: 100 + 300 = 400 at 85.00, then one order of 100 at
        // 84.00.
        assertArrayEquals(new String[] {"400", "85.00", "1", "100", "84.00"},
                new String[] {label(bids, 0, 1), label(bids, 0, 2), label(bids, 1, 0), label(bids, 1, 1), label(bids, 1, 2)});
        // totals and the volume-weighted average: (85 * 400 + 84 * 100) / 500; an empty side has no average
        assertArrayEquals(new String[] {"500", "84.80", "0", ""},
                new String[] {text(mbp, "bidVolume"), text(mbp, "bidAveragePrice"), text(mbp, "askVolume"), text(mbp, "askAveragePrice")});
        // The upper lock field must show the text Vtrade.upperPriceLimit gives for 86.15 in REG.
        assertEquals(Vtrade.upperPriceLimit(86.15f, "REG"), AppHarness.edt(() -> mbp.upperLockField.getText()));
        // an entry of price and volume has no order count; one of a single field clears the side
        AppHarness.edt(() -> {
            mbp.updateAsks("PPL|REG", new String[] {"86.50,200"});
            mbp.updateBids("PPL|REG", new String[] {"0"});
        });
        TableModel asks = (TableModel) field(mbp, "askModel");
        // Ask columns run price, volume, count, the reverse of bids; a two-field entry shows "dc"
        // as its count, and the cleared bid side shows volume "0".
        assertArrayEquals(new String[] {"86.50", "200", "dc", "", "0"},
                new String[] {label(asks, 0, 0), label(asks, 0, 1), label(asks, 0, 2), label(bids, 0, 2), text(mbp, "bidVolume")});
    }

    static BufferedImage paint(Component c) throws Exception {
        return AppHarness.edt(() -> {
            // BufferedImage rejects a zero width or height, so the component must be laid out
            // before painting.
            BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(image.getGraphics());
            return image;
        });
    }

    static boolean has(BufferedImage image, Color color) {
        // Compares whole RGB ints, so only an exact colour counts; TYPE_INT_RGB reports full
        // alpha, as Color.getRGB does for opaque colours.
        return Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())).anyMatch(c -> c == color.getRGB());
    }

    static final Color MACD_SIGNAL = new Color(255, 100, 243);

    /** Whether the column x of the image holds the colour between the rows top and bottom. */
    static boolean inColumn(BufferedImage image, Color color, int x, int top, int bottom) {
        // Both ends are inclusive and nothing checks bounds, so x, top and bottom must lie inside
        // the image.
        for (int y = top; y <= bottom; y++) {
            if (image.getRGB(x, y) == color.getRGB()) return true;
        }
        return false;
    }

    @Test
    public void historyGraphDrawsTheDailyHistoryAndTrendLines() throws Exception {
        popup(watch("OGDC"), "Graph - History");
        GraphHistroy graph = ((HistoryGraphWindow) AppHarness.internalFrame("Graph - History")).graph;
        List<String[]> days = ServerJobsTest.data("history.txt", "OGDC");
        AppHarness.waitFor("the history", () -> graph.rows != null);
        assertEquals(days.size(), graph.rows.length);
        String[] last = days.get(days.size() - 1);
        // The graph reorders each day's fields: file fields 1, 3, 4, 2, 5, 6 become the row's six
        // entries.
        assertArrayEquals(new String[] {last[1], last[3], last[4], last[2], last[5], last[6]}, graph.rows[days.size() - 1]);
        BufferedImage bars = paint(graph);
        assertTrue("bars and MACD", has(bars, Color.GREEN) && has(bars, Color.RED) && has(bars, MACD_SIGNAL));
        // an indicator starts at the bar that ends its first window: MACD (26 days) at bar 25, its 9-point signal at bar 33
        float[][] at = graph.barPositions;
        // The indicator pane is searched from three pixels below its plot top to its bottom, so
        // bars and borders above it are not counted.
        int top = (Integer) field(graph, "indicatorPlotTop") + 3, bottom = (Integer) field(graph, "indicatorBottom");
        // Bar 25 is the 26th bar, the first with a full 26-day window; blue in its x column but
        // not in bar 24's shows where MACD begins.
        assertTrue("MACD from bar 25", inColumn(bars, Color.BLUE, (int) at[25][0], top, bottom) && !inColumn(bars, Color.BLUE, (int) at[24][0], top, bottom));
        assertTrue("signal from bar 33", inColumn(bars, MACD_SIGNAL, (int) at[33][0], top, bottom) && !inColumn(bars, MACD_SIGNAL, (int) at[32][0], top, bottom));
        AppHarness.edt(() -> {
            // Chart style 2 and the RSI indicator, for the candle painting below.
            graph.chartStyle = 2;
            graph.indicator = "RSI";
        });
        BufferedImage candles = paint(graph);
        assertTrue("candles and RSI", has(candles, new Color(255, 0, 255)));
        // RSI (14 days) from bar 13
        assertTrue("RSI from bar 13", inColumn(candles, new Color(255, 0, 255), (int) at[13][0], top, bottom) && !inColumn(candles, new Color(255, 0, 255), (int) at[12][0], top, bottom));
        // a trend line: press, drag, release
        AppHarness.edt(() -> {
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 60, 1, false, MouseEvent.BUTTON1));
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 300, 120, 1, false, MouseEvent.BUTTON1));
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 120, 1, false, MouseEvent.BUTTON1));
        });
        // Press, drag and release in one sequence add exactly one trend line.
        assertEquals(1, graph.lines.size());

        // the index's history: the Statistics History button of the index panel
        AppHarness.click((JButton) field(AppHarness.frame, "statsHistoryButton"));
        AppHarness.waitFor("the KSE100 history", () -> {
            HistoryGraphWindow h = (HistoryGraphWindow) AppHarness.frame.findFrame("Graph - History");
            // The window counts only once its symbol field reads KSE100 and its rows have arrived.
            return h != null && h.graph.rows != null && h.symbolField.getText().equals("KSE100");
        });
    }

    @Test
    public void intraDayGraphDrawsTheDaysBars() throws Exception {
        popup(watch("OGDC"), "Graph - IntraDay");
        GraphHistroy graph = ((IntraDayGraphWindow) AppHarness.internalFrame("Graph - IntraDay")).graph;
        List<String[]> bars = ServerJobsTest.data("intraday.txt", "OGDC");
        AppHarness.waitFor("the day's bars", () -> graph.rows != null);
        assertEquals(bars.size(), graph.rows.length);
        // The first graph row starts with the third field of the first intraday.txt bar.
        assertEquals(bars.get(0)[2], graph.rows[0][0]);
        assertTrue(has(paint(graph), Color.GREEN));
        // a futures symbol typed into the window is asked for in its market
        IntraDayGraphWindow w = (IntraDayGraphWindow) AppHarness.internalFrame("Graph - IntraDay");
        List<String[]> futures = ServerJobsTest.data("intraday.txt", "HBL-MAY");
        AppHarness.enter(w.symbolField, "hbl-may");
        // Typed in lower case; the graph's private symbol becomes HBL-MAY and its row count
        // matches the futures bars.
        AppHarness.waitFor("the futures bars", () -> "HBL-MAY".equals(field(graph, "symbol")) && graph.rows.length == futures.size());
    }

    @Test
    public void priceHistoryListsTheDailyRows() throws Exception {
        watch("OGDC");
        AppHarness.choose("Services", "Price History");
        PriceHistoryWindow w = (PriceHistoryWindow) AppHarness.internalFrame("Price History");
        List<String[]> days = ServerJobsTest.data("history.txt", "OGDC");
        AppHarness.waitFor("the rows", () -> w.model.getRowCount() == days.size());
        for (int c = 0; c < 6; c++) { // date, open, high, low, close, volume
            // Columns 0 to 5 of the first row match fields 1 to 6 of the first history.txt day.
            assertEquals(days.get(0)[c + 1], w.model.getValueAt(0, c));
        }
    }

    @Test
    public void pointsAndFiguresComputesTheColumnsFromTheCloses() throws Exception {
        MarketWatchFrame mw = watch("OGDC");
        // The Services menu item is disabled, so the chart is opened from the watch's popup.
        assertFalse(AppHarness.menuItem("Services", "Points & Figures").isEnabled());
        popup(mw, "Points & Figures");
        PointsAndFiguresWindow w = (PointsAndFiguresWindow) AppHarness.internalFrame("Points and Figures");
        AppHarness.waitFor("the chart", () -> w.model.getColumnCount() > 1);
        // box 0.11 (1% of the last close 10.52); levels 90 94 95 91 91 93 95: X from 90 up to 95; 91 is three
        // boxes down: O from 94 to 91; 93 is not three up; 95 is: X from 92 to 95
        String[] fields = ("ABC|a|b|1|1|d|1|1|1|10.00|1|d|1|1|1|10.35|1|d|1|1|1|10.52|1|d|1|1|1|10.10|1"
                + "|d|1|1|1|10.05|1|d|1|1|1|10.30|1|d|1|1|1|10.52|1").split("\\|");
        // Each level n prints as n × 0.11, so 90 is 9.90 and 95 is 10.45; model rows run from the
        // top level down, and a column with no mark at a level holds an empty string.
        AppHarness.edt(() -> w.setData(fields));
        assertEquals("[[10.45, X, , X], [10.34, X, O, X], [10.23, X, O, X], [10.12, X, O, X], [10.01, X, O, ], [9.90, X, , ]]",
                AppHarness.edt(() -> w.model.getDataVector().toString()));
    }

    @Test
    public void top25ListsTheMostActiveSymbols() throws Exception {
        ServerJobsTest.loginAndWatch();
        // its item and button are disabled by the code once logged in: call the listener they would call
        assertFalse(AppHarness.menuItem("Services", "Top25").isEnabled());
        // Called on the event thread with a null event, so the listener must not read its event.
        AppHarness.edt(() -> new Top25ItemListener(AppHarness.frame).actionPerformed(null));
        Top25Window w = (Top25Window) AppHarness.internalFrame("Top 25");
        AppHarness.waitFor("the list", () -> w.model.getRowCount() > 0);
        List<String[]> quotes = ServerJobsTest.data("quotes.txt", null);
        // Sorts by the twelfth field as a number, largest first; List.sort is stable, so ties keep
        // file order.
        quotes.sort((a, b) -> Long.compare(Long.parseLong(b[11]), Long.parseLong(a[11])));
        // The window lists at most 25 symbols, fewer when quotes.txt has fewer.
        assertEquals(Math.min(25, quotes.size()), w.model.getRowCount());
        assertArrayEquals(new String[] {quotes.get(0)[0], quotes.get(0)[11]}, new Object[] {w.model.getValueAt(0, 0), w.model.getValueAt(0, 1)});
        assertTrue(AppHarness.edt(() -> w.isShowing() && w.getWidth() > 0));
    }

    @Test
    public void graphHistroyMainOpensTheDemoGraph() throws Exception {
        // where the decimal separator is a comma, too
        AppHarness.inLocale(Locale.GERMANY, () -> {
            // The German locale is restored when main returns, so only main's own work runs with
            // comma decimals; later painting and events use the old default.
            GraphHistroy.main(new String[0]);
            return null;
        });
        JFrame demo = (JFrame) AppHarness.edt(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && "Graph - History".equals(f.getTitle())).findFirst().get());
        // The demo frame's content pane holds the graph as its first component.
        GraphHistroy graph = (GraphHistroy) demo.getContentPane().getComponent(0);
        assertEquals("2008-05-25", graph.rows[graph.rows.length - 1][0]);
        assertTrue(has(paint(graph), MACD_SIGNAL));
        // closing it ends the program: no window is left
        AppHarness.edt(() -> demo.dispatchEvent(new WindowEvent(demo, WindowEvent.WINDOW_CLOSING)));
        // After WINDOW_CLOSING the frame is no longer displayable, which shows its close handling
        // disposes it.
        assertFalse(AppHarness.edt(demo::isDisplayable));
    }

    @Test
    public void setDataReadsTheHeaderAndWholeDaysOnly() throws Exception {
        GraphHistroy graph = new GraphHistroy(Color.WHITE, Color.BLACK, 12, Color.BLUE, Color.RED);
        // The header is the symbol, two dates and two prices; days follow in groups of six. The
        // trailing "2024-01-04|8" is not a whole day and is dropped.
        graph.setData(TradeFrame.splitString("ABC|Jan 02, 24|Jan 03, 24|10.3|7.01|2024-01-02|10.3|9.5|9.8|10.1|1500|2024-01-03|9.9|7.01|9.9|7.5|900|2024-01-04|8", "|"));
        assertEquals(2, graph.rows.length);
        assertArrayEquals(new String[] {"2024-01-03", "9.9", "7.01", "9.9", "7.5", "900"}, graph.rows[1]);
        // the price range is widened to whole numbers around the data; the volume range is the data's
        assertArrayEquals(new Object[] {"ABC", "Jan 03, 24", 11f, 6f, 1500L, 900L}, new Object[] {field(graph, "symbol"),
                field(graph, "endDate"), field(graph, "maxPrice"), field(graph, "minPrice"), field(graph, "maxVolume"), field(graph, "minVolume")});
    }
}
