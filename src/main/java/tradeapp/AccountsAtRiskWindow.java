package tradeapp;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing the accounts whose net equity has fallen against their margin, as the
 * server pushes them.
 */
public class AccountsAtRiskWindow extends JInternalFrame {

    DefaultTableModel model = new DefaultTableModel();

    public AccountsAtRiskWindow(TradeFrame owner) {
        // Resizable, closable and iconifiable, but not maximizable.
        super("Account(s) at Risk", true, true, false, true);
        // Four columns, matching the four parts of each row string setData receives.
        JTable table = Top25Window.createTable(model, new String[] {"Account", "Name", "Net Equity", "Margin"});
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setVisible(true);
    }

    /** Rows of the server's list, each "acct,name,netEquity,margin". */
    public final void setData(String[] rows) {
        Top25Window.setRows(model, rows, 0);
    }
}
