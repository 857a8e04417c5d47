package tradeapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing the daily prices of one symbol (or of an index when opened for one).
 * Enter in the symbol field requests another symbol.
 */
public class PriceHistoryWindow extends JInternalFrame {

    JTextField symbolField = new JTextField(8);
    DefaultTableModel model = new DefaultTableModel();

    /** forIndex true: the history of the index named index; otherwise of the market watch's selected symbol. */
    public PriceHistoryWindow(TradeFrame owner, MarketWatchFrame marketWatch, boolean forIndex, String index) {
        // dispatch finds this window by the title "Price History", so the title must stay as it
        // is.
        super("Price History", true, true, false, true);
        // Opened for an index, the field holds the index name; otherwise the first element of the
        // market watch selection.
        symbolField.setText(forIndex ? HistoryGraphWindow.indexName(index) : IntraDayGraphWindow.selectedSymbol(marketWatch)[0]);
        symbolField.addActionListener(new PriceHistorySymbolListener(this));
        JTable table = Top25Window.createTable(model, new String[] {"Date", "Open", "High", "Low", "Close", "Volume"});
        IntraDayGraphWindow.layOut(this, symbolField, new JScrollPane(table));
        setBounds(40, 40, 480, 400);
        setVisible(true);
        // The request goes out as soon as the frame is shown.
        requestHistory();
    }

    /** Asks the server for the price history of the symbol in symbolField. */
    final void requestHistory() {
        String symbol = IntraDayGraphWindow.symbol(symbolField);
        if (symbol.length() == 0) {
            return;
        }
        // Old rows are cleared so another symbol's prices do not show while the reply is pending.
        model.setRowCount(0);
        TradeFrame.sendRequest("~PRICEHISTORY|" + symbol + "|$");
    }

    /**
     * fields as GraphHistroy.setData takes them: symbol, start date, end date, high, low, then six
     * per day: date, high, low, open, close, volume.
     */
    public final void setData(String[] fields) {
        model.setRowCount(0);
        // Days start after the five header fields, and a day is read only when all six fields are
        // present. With 17 fields, days start at 5 and 11 (11 + 5 = 16 < 17).
        for (int i = 5; i + 5 < fields.length; i += 6) {
            // The reply order (date, high, low, open, close, volume) is rearranged into the column
            // order Date, Open, High, Low, Close, Volume.
            model.addRow(new Object[] {fields[i], fields[i + 3], fields[i + 1], fields[i + 2], fields[i + 4], fields[i + 5]});
        }
    }
}

class PriceHistorySymbolListener implements ActionListener {
    private final PriceHistoryWindow adaptee;
    PriceHistorySymbolListener(PriceHistoryWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.requestHistory(); }
}
