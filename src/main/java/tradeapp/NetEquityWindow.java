/*
 * Shows an account's net equity figures in five right-aligned labels. The window opens with
 * TradeFrame.clientCode in the account field but sends no request. Only Enter in that field calls
 * refresh, which hands the "P0|" prefix and the field to PortfolioWindow.request. setData fills
 * the labels from a server reply, or shows the reply's error message.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Internal frame showing an account's net equity: cash plus holdings, the exposure, and the margin.
 * Enter in the account field requests another account.
 */
public class NetEquityWindow extends JInternalFrame {

    /**
     * These are display labels; a reply's values follow them in this order after the account.
     */
    static final String[] names = {"Cash", "Holdings Value", "Exposure", "Net Equity", "Margin"};

    JTextField accountField = new JTextField(10);
    JLabel[] valueLabels = new JLabel[names.length];
    /**
     * A single space keeps the message row its height while there is no message.
     */
    JLabel messageLabel = new JLabel(" ");

    public NetEquityWindow(TradeFrame owner) {
        super("Net Equity / Exposure Equation", true, true, false, true);
        accountField.setText(TradeFrame.clientCode);
        accountField.addActionListener(new NetEquityAccountListener(this));
        JPanel topPanel = new JPanel();
        topPanel.add(new JLabel("Account"));
        topPanel.add(accountField);
        JPanel valuePanel = new JPanel(new GridLayout(names.length, 2, 8, 4));
        for (int i = 0; i < names.length; i++) {
            valueLabels[i] = new JLabel("", SwingConstants.RIGHT);
            valuePanel.add(new JLabel(names[i]));
            valuePanel.add(valueLabels[i]);
        }
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(valuePanel, BorderLayout.CENTER);
        getContentPane().add(messageLabel, BorderLayout.SOUTH);
        setVisible(true);
    }

    /** Requests the net equity of the account in accountField. */
    final void refresh() {
        PortfolioWindow.request("P0|", accountField);
    }

    /** fields: account, cash, holdingsValue, exposure, netEquity, margin; or account, ERROR, message. */
    public final void setData(String[] fields) {
        // fields must hold at least the account; the field is overwritten with the account the
        // reply is for.
        accountField.setText(fields[0]);
        boolean error = fields.length > 1 && fields[1].equals("ERROR");
        for (int i = 0; i < names.length; i++) {
            // Value i comes from fields[i + 1]. The reply {"A1","100","200","50","250","30"} shows
            // Cash 100 through Margin 30. A shorter reply blanks the missing labels, and an error
            // blanks all five.
            valueLabels[i].setText(!error && i + 1 < fields.length ? fields[i + 1] : "");
        }
        // For {"A1","ERROR","No account"} the message is "No account". An error reply with no
        // message shows "ERROR", and a normal reply clears the message back to a space.
        messageLabel.setText(error ? (fields.length > 2 ? fields[2] : "ERROR") : " ");
    }
}

class NetEquityAccountListener implements ActionListener {
    private final NetEquityWindow adaptee;
    NetEquityAccountListener(NetEquityWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.refresh(); }
}
