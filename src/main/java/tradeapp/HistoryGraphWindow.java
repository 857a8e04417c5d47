package tradeapp;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;

/**
 * Internal frame charting the daily history of one symbol, or of an index when opened for one.
 * Enter in the symbol field requests another symbol.
 */
public class HistoryGraphWindow extends JInternalFrame {

    GraphHistroy graph = new GraphHistroy(Color.WHITE, Color.BLACK, 12, Color.BLUE, Color.RED);
    JTextField symbolField = new JTextField(8);

    /** forIndex true: the history of the index named index; otherwise of the market watch's selected symbol. */
    public HistoryGraphWindow(TradeFrame owner, MarketWatchFrame marketWatch, boolean forIndex, String index) {
        super("Graph - History", true, true, false, true);
        // With no selected row the field starts empty, and the request below then sends nothing.
        symbolField.setText(forIndex ? indexName(index) : IntraDayGraphWindow.selectedSymbol(marketWatch)[0]);
        symbolField.addActionListener(new HistorySymbolListener(this));
        IntraDayGraphWindow.layOut(this, symbolField, graph);
        setBounds(30, 30, 600, 460);
        setVisible(true);
        requestGraph();
    }

    /** Asks the server for the history of the symbol in symbolField. */
    final void requestGraph() {
        String symbol = IntraDayGraphWindow.symbol(symbolField);
        // An empty symbol sends nothing and leaves the current chart as it is.
        if (symbol.length() == 0) {
            return;
        }
        // The chart is emptied before asking, even if no answer comes.
        graph.clear();
        // For symbol ABC the request is "~HISTORY|ABC|$".
        TradeFrame.sendRequest("~HISTORY|" + symbol + "|$");
    }

    /** The index name, "KSE" when none is given (as TradeFrame assumes for an index history). */
    static String indexName(String index) {
        // Blank or null gives "KSE"; otherwise the name is trimmed and upper-cased, so " kse100 "
        // becomes "KSE100".
        return (index == null || index.trim().length() == 0) ? "KSE" : index.trim().toUpperCase();
    }
}

class HistorySymbolListener implements ActionListener {
    private final HistoryGraphWindow adaptee;
    HistorySymbolListener(HistoryGraphWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.requestGraph(); }
}
