/*
 * Lists the tradable accounts, drawn from two tables of AccountEntry values: the owner's
 * katsAccounts and TradeFrame.clientsByCode. setAccount refills the table model with the entries
 * whose id starts with a filter. A double click or Enter on a row passes that row's client id to
 * the owner's updateClientId.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing the accounts the user may trade for. Double click or Enter on a row makes
 * that account the current client.
 */
public class AccountsListWindow extends JInternalFrame {

    TradeFrame owner;
    DefaultTableModel model = new DefaultTableModel();
    JTable table;

    public AccountsListWindow(TradeFrame owner) {
        super("Accounts List", true, true, false, true);
        this.owner = owner;
        table = Top25Window.createTable(model, new String[] {"Client ID", "Name"});
        table.addMouseListener(new AccountsListMouseListener(this));
        table.addKeyListener(new AccountsListKeyListener(this));
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setVisible(true);
    }

    /** Shows the accounts whose client id starts with filter, sorted by id. */
    public final void setAccount(String filter) {
        // A null filter becomes "", which matches every account. Matching ignores case: " ab"
        // becomes "AB" and matches "ab12".
        String prefix = filter == null ? "" : filter.trim().toUpperCase();
        // Keyed by client id, so rows come out in String order. An id present in both tables
        // appears once, holding the clientsByCode entry, because that table is added second and
        // put replaces.
        TreeMap accounts = new TreeMap();
        addAccounts(accounts, owner.katsAccounts, prefix);
        addAccounts(accounts, TradeFrame.clientsByCode, prefix);
        // Clears the old rows first, so each call shows only the current filter's matches.
        model.setRowCount(0);
        for (Iterator it = accounts.values().iterator(); it.hasNext();) {
            AccountEntry entry = (AccountEntry) it.next();
            model.addRow(new Object[] {entry.clientId, entry.name});
        }
    }

    private static void addAccounts(TreeMap accounts, Hashtable table, String prefix) {
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            AccountEntry entry = (AccountEntry) e.nextElement();
            // The id is upper-cased here, as the prefix was, so the comparison is
            // case-insensitive.
            if (entry.clientId.toUpperCase().startsWith(prefix)) {
                accounts.put(entry.clientId, entry);
            }
        }
    }

    /** Makes the selected row's account the current client. */
    final void chooseAccount() {
        // -1 when no row is selected, in which case nothing changes.
        int row = table.getSelectedRow();
        if (row >= 0) {
            owner.updateClientId((String) model.getValueAt(row, 0));
        }
    }
}

class AccountsListMouseListener extends MouseAdapter {
    private final AccountsListWindow adaptee;
    AccountsListMouseListener(AccountsListWindow adaptee) { this.adaptee = adaptee; }
    public void mouseClicked(MouseEvent e) {
        // Exactly two clicks: a single or triple click does nothing.
        if (e.getClickCount() == 2) {
            adaptee.chooseAccount();
        }
    }
}

class AccountsListKeyListener extends KeyAdapter {
    private final AccountsListWindow adaptee;
    AccountsListKeyListener(AccountsListWindow adaptee) { this.adaptee = adaptee; }
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Consumed, so the table does not also move the selection down.
            e.consume();
            adaptee.chooseAccount();
        }
    }
}
