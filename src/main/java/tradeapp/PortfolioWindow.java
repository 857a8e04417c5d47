/*
 * Shows one account's holdings in a read-only six-column table. Enter in the account field calls
 * refresh, which sends an encrypted request through the shared request stream; the constructor
 * itself sends nothing. The server's reply reaches setData because the reply dispatch finds this
 * frame by its title "Portfolio". The reply either fills the rows or clears them and shows the
 * server's error text below the table.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing an account's holdings. Enter in the account field requests another
 * account.
 */
public class PortfolioWindow extends JInternalFrame {

    JTextField accountField = new JTextField(10);
    DefaultTableModel model = new DefaultTableModel();
    /**
     * A single space rather than empty text keeps the label's height, so the table does not shift
     * when a message appears.
     */
    JLabel messageLabel = new JLabel(" ");

    public PortfolioWindow(TradeFrame owner) {
        // Resizable, closable and iconifiable but not maximizable; the title must stay
        // "Portfolio", the name the reply dispatch looks this frame up by.
        super("Portfolio", true, true, false, true);
        accountField.setText(TradeFrame.clientCode);
        accountField.addActionListener(new PortfolioAccountListener(this));
        JPanel topPanel = new JPanel();
        topPanel.add(new JLabel("Account"));
        topPanel.add(accountField);
        JTable table = Top25Window.createTable(model,
                new String[] {"Symbol", "Quantity", "Avg Cost", "Market Price", "Value", "Gain/Loss"});
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(messageLabel, BorderLayout.SOUTH);
        setVisible(true);
    }

    /** Requests the holdings of the account in accountField. */
    final void refresh() {
        request("S0|", accountField);
    }

    /** Sends the encrypted account request (S0| portfolio, P0| net equity) for the account in the field. */
    static void request(String code, JTextField accountField) {
        String account = accountField.getText().trim();
        if (account.length() == 0) {
            return;
        }
        try {
            // Code and account travel as one encrypted string; any failure in encrypting or
            // writing is dropped without a message, leaving the table as it was.
            TradeFrame.requestStream.writeUTF(TradeFrame.cipher.encrypt(code + account));
        } catch (Exception e) {
            return;
        }
    }

    /** fields: account, then rows "sym,qty,avgCost,mktPrice,value,gain"; or account, ERROR, message. */
    public final void setData(String[] fields) {
        // The field is overwritten with the account the reply is for.
        accountField.setText(fields[0]);
        if (fields.length > 1 && fields[1].equals("ERROR")) {
            model.setRowCount(0);
            // For [account, ERROR, text] the label shows text; with no third field it shows ERROR.
            messageLabel.setText(fields.length > 2 ? fields[2] : "ERROR");
            return;
        }
        // Rows start at index 1, past the account.
        Top25Window.setRows(model, fields, 1);
        messageLabel.setText(" ");
    }
}

class PortfolioAccountListener implements ActionListener {
    private final PortfolioWindow adaptee;
    PortfolioAccountListener(PortfolioWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.refresh(); }
}
