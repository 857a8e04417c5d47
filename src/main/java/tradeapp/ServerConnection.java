/*
 * Holds one socket to the trading server. The constructor connects with a five-second timeout and,
 * when a session token exists, binds the connection to it. run, started on its own thread, reads
 * the server's lines and posts each to the Swing thread. There dispatch splits off the leading
 * code and passes the fields to the window that shows them, found by its frame title.
 * Message-window lines open that window when needed, and the static connected flag is shared by
 * every instance.
 */
package tradeapp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * One connection to the trading server. Requests go out raw through send() or as writeUTF frames
 * on output; the reader thread takes the server's lines (one message per line, "~CODE|fields")
 * and hands each, on the Swing thread, to the window method that parses it.
 * The line formats are described at the top of stubs/TradeServer.java.
 */
public class ServerConnection implements Runnable {

    /**
     * Shared by all connections: true after a successful connect, false after disconnect or when
     * the server ends the stream of a connection not closed on purpose.
     */
    static boolean connected = false;

    /**
     * Set by the code that starts run on its own thread, as the login window does.
     */
    Thread thread;
    DataOutputStream output;
    private Socket socket;
    private BufferedReader input;
    /**
     * Marks a deliberate disconnect; run then leaves connected alone at its end, so the reader of
     * an old closed connection cannot clear the flag a newer connection has set.
     */
    private boolean closed = false;
    private final TradeFrame owner;
    private final MarketWatchFrame marketWatch;

    /** Connects at once; on failure connected stays false, output null and send() does nothing. */
    public ServerConnection(TradeFrame owner, MarketWatchFrame marketWatch, String host, Integer port) {
        this.owner = owner;
        this.marketWatch = marketWatch;
        try {
            socket = new Socket();
            // A host that does not answer within 5000 ms throws, which lands in the catch below; a
            // null port also fails there.
            socket.connect(new InetSocketAddress(host, port.intValue()), 5000);
            // Replies are read as UTF-8 lines, the same encoding send writes.
            input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            output = new DataOutputStream(socket.getOutputStream());
            connected = true;
            // binds this connection to the logged-in session
            if (TradeFrame.sessionToken != null && !TradeFrame.sessionToken.equals("")) {
                // Sent first so the server ties this connection to the logged-in session; a null
                // or empty token, as after a logout, sends nothing.
                send("~SESSION|" + TradeFrame.sessionToken + "|$");
            }
        } catch (Exception e) {
            System.out.println("Cannot connect to " + host + ":" + port + " (" + e + ")");
            // Callers test output for null to learn that the connect failed, as the login window
            // does.
            output = null;
            socket = null;
        }
    }

    /** Writes message as raw UTF-8 bytes (the strings carry their own terminators). */
    public final synchronized void send(String message) {
        // Synchronized so two threads sending at once cannot interleave their bytes; no length
        // prefix is written, unlike writeUTF, so the message must end with its own terminator such
        // as |$.
        try {
            byte[] bytes = message.getBytes("UTF-8");
            output.write(bytes, 0, bytes.length);
            output.flush();
        } catch (Exception e) {
        }
    }

    public final void disconnect() {
        closed = true;
        connected = false;
        try {
            // Closing the socket makes the blocked readLine in run fail or return null, which ends
            // the reader thread.
            socket.close();
        } catch (Exception e) {
        }
    }

    public void run() {
        if (socket == null) {
            return;
        }
        if (marketWatch != null) {
            // the market watch asked for its page before this connection existed: ask again now
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Posted to the Swing thread because it reads the page buttons: page 2
                    // selected gives 2, page 3 gives 3, otherwise 1.
                    marketWatch.sendSymbols(marketWatch.page2Button.isSelected() ? 2 : marketWatch.page3Button.isSelected() ? 3 : 1);
                }
            });
        }
        try {
            String line;
            while ((line = input.readLine()) != null) {
                // A final copy is needed for the anonymous class, since line is reassigned on each
                // pass.
                final String message = line;
                // invokeLater runs tasks in the order posted, so lines are dispatched in arrival
                // order and every window update happens on the Swing thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispatch(message);
                    }
                });
            }
        } catch (Exception e) {
        }
        // the server closed the connection
        if (!closed) {
            connected = false;
        }
    }

    /** Hands one server line to the method that parses it. */
    final void dispatch(String line) {
        try {
            // The code is everything up to and including the first '|': "~QUOTE|ABC|N|..." gives
            // "~QUOTE|" and fields from "ABC". A line without '|' gives code "", which matches no
            // branch, so it is ignored.
            String code = line.substring(0, line.indexOf('|') + 1);
            // Limit -1 keeps trailing empty fields, so "A||" gives three fields and positions stay
            // fixed even when the last values are empty.
            String[] f = line.substring(code.length()).split("\\|", -1);
            if (code.equals("~QUOTE|")) {
                updateQuote(f);
            } else if (code.equals("~INDEX|")) {
                // [0] keeps the code with the advancers, as TradeFrame.updateMarketData reads it
                f[0] = "~INDEX|" + f[0];
                MarketWatchFrame mw = (MarketWatchFrame) owner.findFrame("Market Watch");
                if (mw != null) {
                    // With the market watch open it takes the index line; otherwise the main
                    // window updates its own index data.
                    mw.onDataUpdate(f);
                } else {
                    owner.updateMarketData(f);
                }
            } else if (code.equals("~SYMBOLS|")) {
                fillSector(f);
            } else if (code.equals("~ORDERSTATE|")) {
                // Both message branches pass the whole line, not the split fields.
                messageWindow().showMessage(line, 1);
            } else if (code.equals("~ORDEREVENT|")) {
                messageWindow().addOrderEvent(f);
            } else if (code.equals("~TEXT|")) {
                messageWindow().showMessage(line, 2);
            } else if (code.equals("~PIN|")) {
                // after Change Pin: the order windows check the new PIN; a remembered one is the old
                owner.expectedPin = f[0];
                owner.rememberPin = false;
            } else if (code.equals("~ORDERACK|")) {
                // Each open order window gets the acknowledgement; a non-numeric f[0] throws and
                // is logged by the catch below.
                for (int i = 0; i < ORDER_TITLES.length; i++) {
                    OrderFrame of = (OrderFrame) owner.findFrame(ORDER_TITLES[i]);
                    if (of != null) {
                        of.enableInputs(Integer.parseInt(f[0]));
                    }
                }
            } else if (code.equals("~LOGIN|")) {
                UserLoginWindow lw = (UserLoginWindow) owner.findFrame("User Login");
                if (lw != null) {
                    // The raw line is passed because loginReply splits it with its own limit to
                    // keep the trailing server info whole.
                    lw.loginReply(line);
                }
            } else if (code.equals("~FORCEDLOGOUT|")) {
                owner.handleForcedLogout();
            } else if (code.equals("~MBO|")) {
                updateMarketByOrder(f);
            } else if (code.equals("~MBP|")) {
                updateMarketByPrice(f);
            } else if (code.equals("~HISTORY|")) {
                HistoryGraphWindow w = (HistoryGraphWindow) owner.findFrame("Graph - History");
                if (w != null) {
                    w.graph.setData(f);
                }
            } else if (code.equals("~INTRADAY|")) {
                IntraDayGraphWindow w = (IntraDayGraphWindow) owner.findFrame("Graph - IntraDay");
                if (w != null) {
                    w.graph.setData(f);
                }
            } else if (code.equals("~PRICEHISTORY|")) {
                PriceHistoryWindow w = (PriceHistoryWindow) owner.findFrame("Price History");
                if (w != null) {
                    w.setData(f);
                }
            } else if (code.equals("~PNF|")) {
                PointsAndFiguresWindow w = (PointsAndFiguresWindow) owner.findFrame("Points and Figures");
                if (w != null) {
                    w.setData(f);
                }
            } else if (code.equals("~TOP25|")) {
                Top25Window w = (Top25Window) owner.findFrame("Top 25");
                if (w != null) {
                    w.setData(f);
                }
            } else if (code.equals("~PORTFOLIO|")) {
                PortfolioWindow w = (PortfolioWindow) owner.findFrame("Portfolio");
                if (w != null) {
                    w.setData(f);
                }
            } else if (code.equals("~NETEQUITY|")) {
                NetEquityWindow w = (NetEquityWindow) owner.findFrame("Net Equity / Exposure Equation");
                if (w != null) {
                    w.setData(f);
                }
            } else if (code.equals("~ATRISK|")) {
                // The at-risk window is opened first so the lookup below finds it.
                owner.openAccountsAtRisk();
                ((AccountsAtRiskWindow) owner.findFrame("Account(s) at Risk")).setData(f);
            } else if (code.equals("~OUTSTANDING|")) {
                OutstandingOrdersFrame w = (OutstandingOrdersFrame) owner.findFrame("Outstanding Orders");
                // An END line closes the listing and re-enables the window's controls; every other
                // line is one order to insert or update.
                if (w != null && f[0].equals("END")) {
                    w.setControlsEnabled(true);
                } else if (w != null) {
                    w.upsertOrder(f);
                }
            } else if (code.equals("~TLOG|")) {
                TradeLogWindow w = (TradeLogWindow) owner.findFrame("Daily Trade Log");
                if (w != null && f[0].equals("END")) {
                    // The table is rebuilt once at END, after the trades have come in line by
                    // line.
                    w.rebuildTable();
                    w.setControlsEnabled(true);
                } else if (w != null) {
                    w.recordTrade(f);
                }
            }
        } catch (Exception e) {
            // Any parsing error, such as a missing field index, a bad number or an unexpected
            // frame class, drops only this line; the reader thread keeps going.
            System.out.println("Bad server message " + line + ": " + e);
        }
    }

    /**
     * Must match the order windows' frame titles exactly, since those windows are found by title.
     */
    private static final String[] ORDER_TITLES = {"Buy Order", "Sell Order", "Change former order (not recommended)", "Cancel order"};

    /** The Message Window, opened if it is not. */
    private MessageWindow messageWindow() {
        MessageWindow w = (MessageWindow) owner.findFrame("Message Window");
        // Opening on demand lets order states and text messages reach a window even when none was
        // open.
        if (w == null) {
            owner.openMessageWindow();
            w = (MessageWindow) owner.findFrame("Message Window");
        }
        return w;
    }

    /** f: symbol, type, then the values of market watch columns 2..16. */
    private void updateQuote(String[] f) {
        MarketWatchFrame mw = (MarketWatchFrame) owner.findFrame("Market Watch");
        if (mw != null) {
            // Every row whose trimmed symbol matches f[0] ignoring case and whose type equals f[1]
            // is updated, so a symbol placed on two rows updates both.
            for (int r = 0; r < MarketWatchFrame.rowCount; r++) {
                JTextField symbolField = (JTextField) mw.tableModel.getValueAt(r, 1);
                JComboBox typeCombo = (JComboBox) mw.tableModel.getValueAt(r, 0);
                if (!symbolField.getText().trim().equalsIgnoreCase(f[0]) || !f[1].equals(typeCombo.getSelectedItem())) {
                    continue;
                }
                // Field index equals column index: f[2] goes to column 2 and so on up to f[16] in
                // column 16, so a quote needs at least 17 fields.
                for (int c = 2; c <= 16; c++) {
                    JLabel label = (JLabel) mw.tableModel.getValueAt(r, c);
                    label.setText(c == 15 && !Vtrade.showLocks ? "" : f[c]); // the lock flag, when File > Show Locks is on
                    if (c == 14) {
                        float change = Float.parseFloat(f[14]);
                        // Colour by the sign of the change: "1.5" uses the plus colour, "-0.25"
                        // the negative colour, "0" the stable colour.
                        label.setForeground(change > 0 ? mw.changePlusColor : change < 0 ? mw.changeNegativeColor : mw.changeStableColor);
                    }
                    // Setting the same label back makes the model fire a cell update, so the table
                    // repaints it.
                    mw.tableModel.setValueAt(label, r, c);
                }
            }
        }
        // order windows show the columns as refreshFromMarketWatch does: Buy Vol, Buy, Sell Vol, Sell; Last, Change
        for (int i = 0; i < ORDER_TITLES.length; i++) {
            OrderFrame of = (OrderFrame) owner.findFrame(ORDER_TITLES[i]);
            if (of != null) {
                of.updateQuote(f[0], f[1], f[4], f[5], f[7], f[6]);
                of.updateLastTrade(f[0], f[1], f[3], f[14]);
            }
        }
    }

    /** f: one "symbol,type,name" per row for the sector/market board. */
    private void fillSector(String[] f) {
        MarketWatchFrame mw = (MarketWatchFrame) owner.findFrame("Market Watch");
        // The reply is for the sector board, so it is ignored unless that board is selected.
        if (mw == null || !mw.sectorButton.isSelected()) {
            return;
        }
        // the reply replaces the board, also what earlier replies filled in
        mw.clearRows();
        MarketWatchFrame.sectorSymbols.clear();
        MarketWatchFrame.updating = true;
        // Entry r fills row r and entries past the last row are dropped, so with 20 rows a
        // 30-entry reply fills rows 0 to 19.
        for (int r = 0; r < f.length && r < MarketWatchFrame.rowCount; r++) {
            // Limit 3 lets the name keep its commas: "ABC,N,Alpha, Beta Ltd" gives ABC, N and
            // "Alpha, Beta Ltd". An entry with fewer parts leaves its row empty but still uses up
            // that row.
            String[] parts = f[r].split(",", 3);
            if (parts.length < 3) {
                continue;
            }
            JComboBox typeCombo = (JComboBox) mw.tableModel.getValueAt(r, 0);
            typeCombo.setSelectedItem(parts[1]);
            mw.tableModel.setValueAt(typeCombo, r, 0);
            JTextField symbolField = (JTextField) mw.tableModel.getValueAt(r, 1);
            symbolField.setText(parts[0]);
            mw.tableModel.setValueAt(symbolField, r, 1);
            // Keyed by row, symbol and type, for example "0|ABC|N", so the same symbol on two rows
            // keeps two entries.
            MarketWatchFrame.sectorSymbols.put(r + "|" + parts[0] + "|" + parts[1], new QuoteEntry(r, parts[0], parts[2], parts[1]));
        }
        MarketWatchFrame.updating = false;
    }

    /** f: symbol, type, last, prev close, change, buy levels, sell levels (levels ';'-separated). */
    private void updateMarketByOrder(String[] f) {
        JInternalFrame[] frames = owner.desktopPane.getAllFrames();
        // Frames are matched by title: key "ABC|N" matches "Market By Order (ABC|N)", and every
        // matching frame is updated.
        String key = f[0] + "|" + f[1];
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof MarketByOrder && frames[i].getTitle().equals("Market By Order (" + key + ")")) {
                MarketByOrder mbo = (MarketByOrder) frames[i];
                mbo.setQuote(key, f[2], f[3], f[4]);
                mbo.setBuyLevels(key, levels(f[5]));
                mbo.setSellLevels(key, levels(f[6]));
            }
        }
    }

    /** f: symbol, type, last, upper lock, lower lock, bids, asks (levels ';'-separated). */
    private void updateMarketByPrice(String[] f) {
        JInternalFrame[] frames = owner.desktopPane.getAllFrames();
        String key = f[0] + "|" + f[1];
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof MarketByPriceFrame && frames[i].getTitle().equals("Market By Price (" + key + ")")) {
                MarketByPriceFrame mbp = (MarketByPriceFrame) frames[i];
                mbp.lastTradeField.setText(f[2]);
                mbp.upperLockField.setText(f[3]);
                mbp.lowerLockField.setText(f[4]);
                mbp.updateBids(key, levels(f[5]));
                mbp.updateAsks(key, levels(f[6]));
            }
        }
    }

    private static String[] levels(String s) {
        // "".split(";") would give one empty level, so an empty side becomes an empty array.
        return s.equals("") ? new String[0] : s.split(";");
    }
}
