/*
 * Builds a modal-less About dialog from eight server strings. Each string is paired with the label
 * at the same index of labels, and the pairs are laid out as a two-column grid above an OK button.
 * The dialog sizes itself to its content but does not show itself, so the caller must make it
 * visible.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog showing the server's information, one labelled line per string, and an OK button that
 * closes it.
 */
public class AboutDialog extends JDialog {

    /** Labels of the eight strings, in the order TradeFrame.showAbout passes them. */
    static final String[] labels = {"Broker", "Server", "Address", "Phone", "Address", "E-mail", "Website", "Disclaimer"};

    public AboutDialog(TradeFrame owner, String title, String broker, String server, String address, String phone,
                       String secondAddress, String email, String website, String disclaimer) {
        super(owner, title);
        String[] values = {broker, server, address, phone, secondAddress, email, website, disclaimer};
        // One grid row per value, with label and value side by side. There is an 8-pixel
        // horizontal and a 4-pixel vertical gap, so the eight values give an 8-by-2 grid.
        JPanel infoPanel = new JPanel(new GridLayout(values.length, 2, 8, 4));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < values.length; i++) {
            // labels and values share indexes, so labels must hold at least values.length entries.
            infoPanel.add(new JLabel(labels[i] + ":"));
            infoPanel.add(new JLabel(values[i]));
        }
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new AboutOkListener(this));
        buttonPanel.add(okButton);
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK and closes it.
        getRootPane().setDefaultButton(okButton);
        pack();
    }
}

class AboutOkListener implements ActionListener {
    private final AboutDialog adaptee;
    AboutOkListener(AboutDialog adaptee) { this.adaptee = adaptee; }
    /**
     * Disposing releases the dialog's window resources rather than only hiding it.
     */
    public void actionPerformed(ActionEvent e) { adaptee.dispose(); }
}
