package tradeapp;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame showing the point-and-figure chart of the market watch's selected symbol: from
 * the daily closes, a column of X while the price rises by whole boxes and a column of O while it
 * falls, a new column starting on a reversal of three boxes.
 */
public class PointsAndFiguresWindow extends JInternalFrame {

    static final int REVERSAL = 3;

    String symbol;
    JLabel infoLabel = new JLabel(" ");
    DefaultTableModel model = new DefaultTableModel();
    JTable table;

    public PointsAndFiguresWindow(TradeFrame owner, MarketWatchFrame marketWatch) {
        super("Points and Figures", true, true, false, true);
        symbol = IntraDayGraphWindow.selectedSymbol(marketWatch)[0];
        infoLabel.setText("Symbol: " + symbol);
        table = Top25Window.createTable(model, new String[] {"Price"});
        // Auto-resize off, so the 20-pixel columns keep their width and the pane scrolls sideways.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(Object.class, renderer);
        getContentPane().add(infoLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setBounds(50, 50, 500, 400);
        setVisible(true);
        if (symbol.length() > 0) {
            TradeFrame.sendRequest("~PNF|" + symbol + "|$");
        }
    }

    /**
     * fields as GraphHistroy.setData takes them (five header fields, then date, high, low, open,
     * close, volume per day); only the closes are used. The box is 1% of the last close, at least
     * 0.01.
     */
    public final void setData(String[] fields) {
        // An incomplete last group is dropped: 17 fields give (17 - 5) / 6 = 2 days.
        int days = (fields.length - 5) / 6;
        if (days == 0) {
            model.setRowCount(0);
            return;
        }
        double[] closes = new double[days];
        for (int i = 0; i < days; i++) {
            // A close that is not a number throws out of setData and leaves the previous chart.
            closes[i] = Double.parseDouble(fields[5 + i * 6 + 4]);
        }
        // 1% of the last close, rounded to cents.
        double box = Math.max(0.01, Math.round(closes[days - 1] * 0.01 * 100) / 100.0);
        // Each column is {1 for X or -1 for O, lowest box, highest box}, boxes counted in units of box.
        Vector columns = new Vector();
        // Box example: a last close of 153.40 gives 1.53, and one of 0.30 gives 0.01. The 1e-9
        // keeps an exact multiple of box from flooring one box low.
        int base = (int) Math.floor(closes[0] / box + 1e-9);
        int[] column = null;
        for (int i = 1; i < days; i++) {
            int level = (int) Math.floor(closes[i] / box + 1e-9);
            // No column starts until a close leaves the base box. The first move either way starts
            // one without needing a reversal.
            if (column == null) {
                if (level > base) {
                    column = new int[] {1, base, level};
                } else if (level < base) {
                    column = new int[] {-1, level, base};
                } else {
                    continue;
                }
                columns.addElement(column);
            } else if (column[0] == 1) {
                if (level > column[2]) {
                    column[2] = level;
                } else if (level <= column[2] - REVERSAL) {
                    // Reversal down: a top of 50 and a close at box 47 open an O column from 47 to
                    // 49.
                    column = new int[] {-1, level, column[2] - 1};
                    columns.addElement(column);
                }
            } else {
                if (level < column[1]) {
                    column[1] = level;
                } else if (level >= column[1] + REVERSAL) {
                    // Mirror of the X case: the new X column starts one box above the O column's
                    // bottom.
                    column = new int[] {1, column[1] + 1, level};
                    columns.addElement(column);
                }
            }
        }
        // The range includes the base box, so one day gives a single row.
        int low = base;
        int high = base;
        for (int c = 0; c < columns.size(); c++) {
            column = (int[]) columns.elementAt(c);
            low = Math.min(low, column[1]);
            high = Math.max(high, column[2]);
        }
        // One row per box, highest price first; the first column is the box's price.
        Object[] headers = new Object[columns.size() + 1];
        headers[0] = "Price";
        for (int c = 0; c < columns.size(); c++) {
            headers[c + 1] = String.valueOf(c + 1);
        }
        Object[][] rows = new Object[high - low + 1][columns.size() + 1];
        for (int level = high; level >= low; level--) {
            Object[] row = rows[high - level];
            row[0] = Vtrade.formatPrice(level * box);
            for (int c = 0; c < columns.size(); c++) {
                column = (int[]) columns.elementAt(c);
                row[c + 1] = (level >= column[1] && level <= column[2]) ? (column[0] == 1 ? "X" : "O") : "";
            }
        }
        // Column widths are set after this because setDataVector rebuilds the table's columns.
        model.setDataVector(rows, headers);
        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        for (int c = 1; c < headers.length; c++) {
            table.getColumnModel().getColumn(c).setPreferredWidth(20);
        }
        infoLabel.setText("Symbol: " + symbol + "   Box: " + Vtrade.formatPrice(box) + "   Reversal: " + REVERSAL + " boxes");
    }
}
