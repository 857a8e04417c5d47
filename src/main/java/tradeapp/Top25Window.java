package tradeapp;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing the 25 most active symbols. The list is requested from the server when
 * the frame opens; the reply fills the table through setData.
 */
public class Top25Window extends JInternalFrame {

    DefaultTableModel model = new DefaultTableModel();

    public Top25Window(TradeFrame owner) {
        // The title "Top 25" is how dispatch routes ~TOP25| replies to this window.
        super("Top 25", true, true, false, true);
        JTable table = createTable(model, new String[] {"Symbol", "Volume", "Last", "Change"});
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setVisible(true);
        // Sent once, when the window opens; the reply reaches setData through dispatch.
        TradeFrame.sendRequest("~TOP25|$");
    }

    /** Rows of the reply, each "sym,volume,last,change". */
    public final void setData(String[] rows) {
        // The whole reply is rows, so they start at index 0.
        setRows(model, rows, 0);
    }

    /** A read-only table on the model, with the given column headers. */
    static JTable createTable(DefaultTableModel model, String[] headers) {
        model.setColumnIdentifiers(headers);
        JTable table = new JTable(model);
        // No editor for Object cells: the rows are shown, not edited.
        table.setDefaultEditor(Object.class, null);
        // Columns are positional to the reply fields, so reordering is disabled.
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return table;
    }

    /** Replaces the model's rows by rows[from..], each a comma-separated row; empty ones are skipped. */
    static void setRows(DefaultTableModel model, String[] rows, int from) {
        // Cleared first so each reply replaces the rows instead of appending to them.
        model.setRowCount(0);
        for (int i = from; i < rows.length; i++) {
            // Skips blank entries, such as an empty last field produced by a trailing '|'.
            if (rows[i] != null && rows[i].trim().length() > 0) {
                // DefaultTableModel fits each row to the column count: missing cells stay empty
                // and extra ones are dropped.
                model.addRow(rows[i].split(",", -1));
            }
        }
    }
}
