package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Internal frame charting today's trading in one symbol. The symbol is taken from the market
 * watch's selected row; Enter in the symbol field requests another one.
 */
public class IntraDayGraphWindow extends JInternalFrame {

    GraphHistroy graph = new GraphHistroy(Color.WHITE, Color.BLACK, 12, Color.BLUE, Color.RED);
    JTextField symbolField = new JTextField(8);
    /** Market type of the symbol (REG, FUT, ...), sent with the request. */
    String type = "REG";

    public IntraDayGraphWindow(TradeFrame owner, MarketWatchFrame marketWatch, boolean flag) {
        super("Graph - IntraDay", true, true, false, true);
        String[] selected = selectedSymbol(marketWatch);
        symbolField.setText(selected[0]);
        // The type comes from the same row, so the first request names the selected symbol's
        // market.
        type = selected[1];
        symbolField.addActionListener(new IntraDaySymbolListener(this));
        layOut(this, symbolField, graph);
        setBounds(20, 20, 600, 460);
        setVisible(true);
        requestGraph();
    }

    /** Asks the server for the intraday data of the symbol in symbolField. */
    final void requestGraph() {
        String symbol = symbol(symbolField);
        if (symbol.length() == 0) {
            return;
        }
        // the market of a typed symbol, as MarketByOrder.applySymbol works it out
        if (symbol.indexOf("-") > 0) {
            // A dash after the first character marks another market: "ABC-PRO" gives IPO,
            // "ABC-CJAN" CSF, and "ABC-JAN" FUT unless the type is already SIF.
            type = symbol.indexOf("-PRO") > 0 ? "IPO" : symbol.indexOf("-C") > 0 ? "CSF" : type.equals("SIF") ? "SIF" : "FUT";
        } else if (type.equals("FUT") || type.equals("CSF") || type.equals("IPO")) {
            // A plain symbol typed after a FUT, CSF or IPO one falls back to REG; REG, SIF and
            // other types stay.
            type = "REG";
        }
        graph.clear();
        // For ABC in REG the request is "~INTRADAY|ABC|REG|$".
        TradeFrame.sendRequest("~INTRADAY|" + symbol + "|" + type + "|$");
    }

    /** The symbol field with its label above the window's chart or table. */
    static void layOut(JInternalFrame window, JTextField symbolField, Component center) {
        JPanel topPanel = new JPanel();
        topPanel.add(new JLabel("Symbol"));
        topPanel.add(symbolField);
        window.getContentPane().add(topPanel, BorderLayout.NORTH);
        window.getContentPane().add(center, BorderLayout.CENTER);
    }

    /** The symbol typed in the field, upper-cased and shown so. */
    static String symbol(JTextField symbolField) {
        String symbol = symbolField.getText().trim().toUpperCase();
        // Written back so the field shows exactly the symbol that was requested.
        symbolField.setText(symbol);
        return symbol;
    }

    /**
     * The symbol and market type on the market watch's selected row, or "" and "REG" when there is
     * no market watch or no selected row.
     */
    static String[] selectedSymbol(MarketWatchFrame marketWatch) {
        String[] selected = {"", "REG"};
        // Column 1 must hold the symbol's text field and column 0 the type combo box. Any
        // exception while reading the row, such as a cell of another class, leaves the defaults.
        try {
            if (marketWatch != null && marketWatch.selectedRow >= 0) {
                JTextField field = (JTextField) marketWatch.tableModel.getValueAt(marketWatch.selectedRow, 1);
                selected[0] = field.getText().trim().toUpperCase();
                JComboBox typeCombo = (JComboBox) marketWatch.tableModel.getValueAt(marketWatch.selectedRow, 0);
                if (typeCombo.getSelectedItem() != null) {
                    selected[1] = typeCombo.getSelectedItem().toString();
                }
            }
        } catch (Exception e) {
        }
        return selected;
    }
}

class IntraDaySymbolListener implements ActionListener {
    private final IntraDayGraphWindow adaptee;
    IntraDaySymbolListener(IntraDayGraphWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.requestGraph(); }
}
