/*
 * Shows a running log of server, system and order messages as one-column table rows, each row a
 * colored JLabel, and acts on those messages along the way. showMessage parses raw server records
 * and addOrderEvent parses order-event arrays; both turn them into text and colors. Both also
 * update the owner's pending orderEntry, the shared Vtrade.orders and Vtrade.trades maps and the
 * Outstanding Orders and Daily Trade Log frames when those are open. New rows go at the bottom or
 * the top according to scrollDown, which the popup menu actions toggle and save to Scroll.inf and
 * which the constructor reads back. When saving is on, message text is also appended to
 * MessagesLog.txt. A fill with a configured exit offset sends an opposite order to the server.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

// Message window (two types: system/admin + order events).
public class MessageWindow extends JInternalFrame implements InternalFrameListener {

    /**
     * Single-column table holding one JLabel per message; its row height of 21 is also used by the
     * scroll arithmetic in the add methods.
     */
    private JTable table;
    /**
     * Scroll pane whose viewport holds the table; the add methods move this viewport to keep the
     * newest row in view.
     */
    private JScrollPane scrollPane = new JScrollPane();
    /**
     * Column model built by hand in the constructor, with one TableColumn for each model column.
     */
    private DefaultTableColumnModel columnModel = null;
    /**
     * Row store for the messages; every add path writes a one-element Object[] holding a JLabel
     * into it.
     */
    private DefaultTableModel tableModel = null;
    /**
     * Zero rows by one column, so setDataVector gives the model its single column without any
     * initial rows; reassigned by each constructor call.
     */
    private static String[][] emptyRows;
    // true: new messages are added at the bottom, false: at the top
    boolean scrollDown = true;

    /**
     * Owner frame; its orderEntry field is read, replaced or cleared here, and its findFrame
     * locates the other open windows by title.
     */
    private TradeFrame mainWindow;

    /**
     * Context menu with the two scroll-direction items, filled in buildUi and shown by
     * MessageTableMouseListener.
     */
    JPopupMenu popupMenu = new JPopupMenu();
    /**
     * This item and scrollUpItem are kept mutually exclusive by hand, so every place that selects
     * one clears the other.
     */
    JCheckBoxMenuItem scrollDownItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem scrollUpItem = new JCheckBoxMenuItem();

    public MessageWindow() {
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the model, the column model and the table before calling buildUi, because buildUi
     * attaches a mouse listener to the table. It then restores the saved scroll direction. The
     * super call makes the frame resizable but not closable, maximizable or iconifiable.
     */
    public MessageWindow(TradeFrame mainWindow) {
        super("Message Window", true, false, false, false);

        this.mainWindow = mainWindow;

        SwingUtilities.updateComponentTreeUI(this);

        tableModel = new DefaultTableModel();
        columnModel = new DefaultTableColumnModel();

        // One column with an empty header text.
        String[] columnsnames = { "" };
        emptyRows = new String[0][1];

        tableModel.setDataVector(emptyRows, columnsnames);

        int numberofColumns = tableModel.getColumnCount();
        // Each TableColumn gets model index i, which links it to model column i. Here the loop
        // runs once.
        for (int i = 0; i < numberofColumns; i++) {
            TableColumn column = new TableColumn(i);
            column.setHeaderValue(tableModel.getColumnName(i));
            columnModel.addColumn(column);
        }

        table = new MessageTable(this);
        table.setDefaultRenderer(JComponent.class, new CellRenderer());
        table.setDefaultEditor(JComponent.class, new CellEditor());
        // The value 21 must match the 21 used when computing scroll positions in appendMessage,
        // addMessage and addOrderEvent.
        table.setRowHeight(21);
        // The table is disabled, so users cannot select or edit rows in the log.
        table.setEnabled(false);

        table.setModel(tableModel);
        table.setColumnModel(columnModel);

        Border b = BorderFactory.createLineBorder(new Color(0, 0, 0), 1);
        table.setBorder(b);

        this.getContentPane().add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(table, null);

        this.show();

        // The icon is cleared here, but buildUi sets it again right after, so the resource icon is
        // the one that stays.
        this.setFrameIcon(null);

        try {
            buildUi();

            RandomAccessFile raf = null;
            // read the saved scroll direction
            try {
                // Opening in "rw" mode creates Scroll.inf if it is missing. An empty file makes
                // readLine return null, which keeps the default Scroll Down.
                raf = new RandomAccessFile(Vtrade.dataPath + "Scroll.inf", "rw");
                String str = raf.readLine();
                // Scroll Down is selected first and is replaced only when the first line is "0".
                // Any other content, such as "1", keeps new rows at the bottom.
                scrollDownItem.setSelected(true);
                scrollUpItem.setSelected(false);
                if (str != null && str.equalsIgnoreCase("0")) {
                    scrollDown = false;
                    scrollDownItem.setSelected(false);
                    scrollUpItem.setSelected(true);
                }
                raf.close();
            } catch (IOException v) {
                try {
                    raf.close();
                } catch (IOException v2) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row building, logging and placement as addMessage but in Verdana. It is used for server
     * notices from showMessage and for the red exit-order failure line.
     */
    private synchronized void appendMessage(String Message, Color foreground, Color color) {
        Object[] objects = new Object[1];
        JLabel label = new JLabel();
        label.setText(Message);
        label.setForeground(foreground);
        label.setBackground(color);
        label.setFont(new Font("Verdana", Font.BOLD, 13));

        label.setOpaque(true);
        objects[0] = label;

        // The text is logged before the row is added, so the log keeps it even if the table update
        // fails.
        if (Vtrade.saveMessages) {
            TradeFrame.appendSettingFile("MessagesLog.txt", Message);
        }

        // scrolling
        if (scrollDown) {
            tableModel.addRow(objects);
            JViewport view = scrollPane.getViewport();
            // Scrolls only once the rows are taller than the viewport. With 10 rows (210 px) in a
            // 150 px view, the view moves to y = 210. With 5 rows (105 px), everything already
            // fits and nothing moves.
            if (tableModel.getRowCount() * 21 > view.getHeight()) {
                view.setViewPosition(new Point(1, 21 * tableModel.getRowCount()));
            }
        } else {
            // In top mode the newest row is inserted at index 0 and the view is pinned near the
            // origin so that row stays visible.
            tableModel.insertRow(0, objects);
            JViewport view = scrollPane.getViewport();
            view.setViewPosition(new Point(1, 1));
        }
    }

    /**
     * Public entry point for plain text rows in Arial bold. It logs the text when
     * Vtrade.saveMessages is set, then adds the row at the bottom or top following scrollDown.
     */
    public final synchronized void addMessage(String Message, Color foreground, Color color) {
        Object[] objects = new Object[1];
        JLabel label = new JLabel();
        label.setText(Message);
        label.setForeground(foreground);
        label.setBackground(color);
        label.setOpaque(true);
        label.setFont(new Font("Arial", Font.BOLD, 13));
        objects[0] = label;

        if (Vtrade.saveMessages) {
            TradeFrame.appendSettingFile("MessagesLog.txt", Message);
        }

        // scrolling
        if (scrollDown) {
            tableModel.addRow(objects);
            JViewport view = scrollPane.getViewport();
            if (tableModel.getRowCount() * 21 > view.getHeight()) {
                view.setViewPosition(new Point(1, 21 * tableModel.getRowCount()));
            }
        } else {
            tableModel.insertRow(0, objects);
            JViewport view = scrollPane.getViewport();
            view.setViewPosition(new Point(1, 1));
        }
    }

    /**
     * Expects at least 16 fields: event type, order id, side, symbol, quantity, price, status,
     * client account, account number, remaining or error text, initiator, remark, exec id, time,
     * channel and tag. A 17th field replaces the order id. Statuses I, C and R build a plain row,
     * E handles a fill, and any other status adds no row. Any exception, such as too few fields or
     * a non-numeric quantity, is swallowed and ends processing with nothing logged.
     */
    public final synchronized void addOrderEvent(String[] orderEvent) {

        String message = "";

        try {

            String eventType = orderEvent[0];

            String orderId = orderEvent[1];

            String side = orderEvent[2];

            String symbol = orderEvent[3];
            String qty = orderEvent[4];
            // The quantity is parsed here before anything else, so a non-numeric quantity drops
            // the whole event.
            String qtyText = Vtrade.qtyFormat.format(new Double(orderEvent[4]));
            String price = orderEvent[5];
            String orderStatus = orderEvent[6];
            String clientAccount = orderEvent[7];
            String accountNo = orderEvent[8];
            String remaining = orderEvent[9];
            String initiator = orderEvent[10];
            String remark2 = orderEvent[11];
            String execId = orderEvent[12];
            String time = orderEvent[13];
            String channel = orderEvent[14];
            String orderTag = orderEvent[15];

            // When present, field 16 replaces the order id used in the text and in the orderEntry
            // checks.
            if (orderEvent.length > 16) {
                orderId = orderEvent[16];
            }

            String remark = "";
            // An initiator that differs from the account adds " initiated by ..." to the text. A
            // remark of "-" means there is no remark.
            if (!accountNo.equals(initiator)) {
                remark = remark + " initiated by " + initiator;
            }

            if (!remark2.equals("-")) {
                remark = remark + " - Remark: " + remark2;
            }

            JLabel label;
            Object[] objects;

            // Within this branch an event type starting with 'C' takes precedence over the status.
            // A change event therefore reads "Changed" even when its status is I, C or R.
            if (orderStatus.equalsIgnoreCase("I") || orderStatus.equalsIgnoreCase("C") || orderStatus.equalsIgnoreCase("R")) {
                String priceText;
                // Only the exact text "0.0" counts as a market order and shows "Mkt". Any other
                // price text is shown as it is.
                if (price.equalsIgnoreCase("0.0")) {
                    priceText = "Mkt";
                } else {
                    priceText = price;
                }

                label = new JLabel();
                label.setOpaque(true);
                label.setBackground(new Color(225, 225, 225));
                label.setFont(new Font("Verdana", Font.BOLD, 13));
                if (eventType.charAt(0) == 'C') {
                    // Stop-loss sides are renamed before the orderEntry comparison below, so a
                    // pending entry matches only if its type holds the renamed form. A side not
                    // listed here keeps the default foreground.
                    if (side.equalsIgnoreCase("BUY") || side.equalsIgnoreCase("LBUY")) {
                        label.setForeground(new Color(99, 125, 206));
                    } else if (side.equalsIgnoreCase("SELL") || side.equalsIgnoreCase("SHORT")) {
                        label.setForeground(new Color(214, 69, 0));
                    } else if (side.equalsIgnoreCase("BUY(SL)")) {
                        side = "Stop Loss BUY";
                        label.setForeground(new Color(99, 125, 206));
                    } else if (side.equalsIgnoreCase("SELL(SL)")) {
                        side = "Stop Loss SELL";
                        label.setForeground(new Color(165, 130, 14));
                    }

                    // A pending entry with the same account, symbol and side is replaced by one
                    // with status "I" that carries this event's order id and price, which keeps
                    // the owner's current order in step with the server.
                    if (mainWindow.orderEntry != null && mainWindow.orderEntry.account.equals(accountNo) && mainWindow.orderEntry.symbol.equals(symbol) && mainWindow.orderEntry.type.equals(side)) {
                        mainWindow.orderEntry = new OrderEntry(symbol, priceText, qty, accountNo, orderId, side, "I", initiator, remark2, execId, time, channel, orderTag, true);
                    }

                    message = time + "  " + side + " Order " + orderId + " " + qtyText + " " + symbol + " at " + priceText + " Changed for the Account # " + accountNo + remark;
                    label.setText(message);
                } else if (orderStatus.equalsIgnoreCase("I")) {
                    if (side.equalsIgnoreCase("BUY") || side.equalsIgnoreCase("LBUY")) {
                        label.setForeground(new Color(13, 81, 115));
                    } else if (side.equalsIgnoreCase("SELL") || side.equalsIgnoreCase("SHORT")) {
                        label.setForeground(new Color(165, 130, 14));
                    } else if (side.equalsIgnoreCase("BUY(SL)")) {
                        side = "Stop Loss BUY";
                        label.setForeground(new Color(13, 81, 115));
                    } else if (side.equalsIgnoreCase("SELL(SL)")) {
                        side = "Stop Loss SELL";
                        label.setForeground(new Color(165, 130, 14));
                    }

                    if (mainWindow.orderEntry != null) {
                        if (mainWindow.orderEntry.account.equals(accountNo) && mainWindow.orderEntry.symbol.equals(symbol) && mainWindow.orderEntry.type.equals(side)) {
                            mainWindow.orderEntry = new OrderEntry(symbol, priceText, qty, accountNo, orderId, side, "I", initiator, remark2, execId, time, channel, orderTag, true);
                        }
                    }

                    message = time + "  " + side + " Order " + orderId + " " + qtyText + " " + symbol + " at " + priceText + " Queued for the Account # " + accountNo + remark;

                    label.setText(message);
                } else if (orderStatus.equalsIgnoreCase("C")) {
                    if (side.equalsIgnoreCase("BUY") || side.equalsIgnoreCase("LBUY")) {
                        label.setForeground(new Color(123, 114, 24));
                    } else if (side.equalsIgnoreCase("SELL") || side.equalsIgnoreCase("SHORT")) {
                        label.setForeground(new Color(195, 93, 97));
                    } else if (side.equalsIgnoreCase("BUY(SL)")) {
                        side = "Stop Loss BUY";
                        label.setForeground(new Color(123, 114, 24));
                    } else if (side.equalsIgnoreCase("SELL(SL)")) {
                        side = "Stop Loss SELL";
                        label.setForeground(new Color(195, 93, 97));
                    }

                    // A cancel clears the pending entry only when its order number matches.
                    // Exceptions from this check are ignored so the row is still shown.
                    if (mainWindow.orderEntry != null) {
                        try {
                            if (mainWindow.orderEntry.orderNo.equals(orderId)) {
                                mainWindow.orderEntry = null;
                            }
                        } catch (Exception v) {
                        }
                    }

                    message = time + "  " + side + " Order " + orderId + " " + qtyText + " " + symbol + " at " + priceText + " Cancelled for the Account # " + accountNo + remark;
                    label.setText(message);
                } else if (orderStatus.equalsIgnoreCase("R")) {
                    // Rejections set no foreground, so the label keeps its default text color.
                    // Only stop-loss sides are renamed.
                    if (!side.equalsIgnoreCase("buy") && !side.equalsIgnoreCase("sell")) {
                        if (side.equalsIgnoreCase("buy(SL)")) {
                            side = "Stop Loss BUY";
                        } else if (side.equalsIgnoreCase("sell(SL)")) {
                            side = "Stop Loss SELL";
                        }
                    }

                    if (mainWindow.orderEntry != null) {
                        try {
                            if (mainWindow.orderEntry.orderNo.equals(orderId)) {
                                mainWindow.orderEntry = null;
                            }
                        } catch (Exception v) {
                        }
                    }

                    String errRemark = "";
                    // For rejects the remaining field carries the error text. "-" means no text,
                    // and the initiator and remark suffix is not added here.
                    if (!remaining.equalsIgnoreCase("-")) {
                        errRemark = " - " + remaining;
                    }

                    message = time + "  " + side + " Order " + orderId + " " + qtyText + " " + symbol + " at " + priceText + " Rejected for the Account # " + accountNo + errRemark;

                    label.setText(message);

                }
                // Rows are shown only when showAllMessages is 'Y' or the logged-in user initiated
                // the order. The orderEntry updates above run either way.
                if (TradeFrame.showAllMessages == 'Y' || TradeFrame.loggedInUser.equalsIgnoreCase(initiator)) {
                    objects = new Object[1];
                    objects[0] = label;
                    if (scrollDown) {
                        tableModel.addRow(objects);
                        JViewport view = scrollPane.getViewport();
                        if (tableModel.getRowCount() * 21 > view.getHeight()) {
                            view.setViewPosition(new Point(1, 21 * tableModel.getRowCount()));
                        }
                    } else {
                        tableModel.insertRow(0, objects);
                        JViewport view = scrollPane.getViewport();
                        view.setViewPosition(new Point(1, 1));
                    }
                }
            } else if (orderStatus.equalsIgnoreCase("E")) {
                String priceText;
                if (price.equalsIgnoreCase("0.0")) {
                    priceText = "Mkt";
                } else {
                    priceText = price;
                }

                String action = "";
                // A side outside BUY, LBUY, SELL and SHORT leaves action blank. The text then
                // starts with " Order" and the label gets no colors.
                if (side.equalsIgnoreCase("BUY") || side.equalsIgnoreCase("LBUY")) {
                    action = "Bought";
                } else if (side.equalsIgnoreCase("SELL") || side.equalsIgnoreCase("SHORT")) {
                    action = "Sold";
                }

                message = time + "  " + action + " Order " + orderId + " " + qtyText + " " + symbol + " filled at " + priceText + " - remaining " + remaining + " for the Account # " + accountNo + remark;

                if (mainWindow.orderEntry != null) {
                    try {
                        if (mainWindow.orderEntry.orderNo.equals(orderId)) {
                            // The remaining quantity is copied onto the pending entry, which is
                            // cleared only when it is exactly "0".
                            mainWindow.orderEntry.remaining = remaining;
                            if (mainWindow.orderEntry.remaining.equals("0")) {
                                mainWindow.orderEntry = null;
                            }
                        }
                    } catch (Exception v) {
                    }
                }

                if (TradeFrame.showAllMessages == 'Y' || TradeFrame.loggedInUser.equalsIgnoreCase(initiator)) {
                    objects = new Object[1];
                    label = new JLabel();
                    label.setText(message);
                    label.setOpaque(true);
                    label.setFont(new Font("Verdana", Font.BOLD, 13));
                    if (action.equalsIgnoreCase("Bought")) {
                        label.setForeground(new Color(13, 81, 115));
                        label.setBackground(new Color(167, 220, 246));
                    }
                    if (action.equalsIgnoreCase("Sold")) {
                        label.setForeground(new Color(89, 75, 29));
                        label.setBackground(new Color(227, 211, 162));
                    }

                    objects[0] = label;

                    try {
                        // Only fills that pass the display filter beep, and a beep failure does
                        // not block the row.
                        Toolkit.getDefaultToolkit().beep();
                    } catch (Exception v) {
                    }
                    if (scrollDown) {
                        tableModel.addRow(objects);
                        JViewport view = scrollPane.getViewport();
                        if (tableModel.getRowCount() * 21 > view.getHeight()) {
                            view.setViewPosition(new Point(1, 21 * tableModel.getRowCount()));
                        }
                    } else {
                        tableModel.insertRow(0, objects);
                        JViewport view = scrollPane.getViewport();
                        view.setViewPosition(new Point(1, 1));
                    }
                }

                // ------------FILLED--------------

                // keep the fill for the trade log when its window is not open
                String[] response = orderEvent;
                TradeLogWindow tradeLogFrame = null;

                // The fill is stored only when the Daily Trade Log window is not open.
                tradeLogFrame = (TradeLogWindow) mainWindow.findFrame("Daily Trade Log");
                if (tradeLogFrame == null) {
                    String orderId2 = response[1];
                    String side2 = response[2];
                    String symbol2 = response[3];
                    String qty2 = response[4];
                    String price2 = response[5];
                    String status = response[6];
                    // This uses the client account (field 7), while the message text uses the
                    // account number from field 8.
                    String account2 = response[7];
                    String initiator2 = response[10];
                    String remark3 = response[11];
                    String execid = response[12];
                    String time2 = response[13];
                    String channel2 = response[14];
                    String orderTag2 = response[15];

                    // Users of type "N" get a blank exec id, and a "-" remark is stored as a
                    // single space.
                    if (TradeFrame.userType.equalsIgnoreCase("N")) {
                        execid = " ";
                    }
                    if (remark3.equals("-")) {
                        remark3 = " ";
                    }

                    OrderEntry oe = new OrderEntry(symbol2, price2, qty2, account2, orderId2, side2, status, initiator2, remark3, execid, time2, channel2, orderTag2, false);
                    // The key is the tag plus the first letter of the side, so tag "T17" with side
                    // "SELL" gives "T17S". A later fill with the same tag and side letter replaces
                    // the earlier entry.
                    Vtrade.trades.put(orderTag2 + side2.charAt(0), oe);
                }

                // send the opposite order at the configured offset from the fill price
                String offset = (String) Vtrade.exitOffsets.get(clientAccount + symbol + side);

                if (offset != null) {
                    // The exit price is the fill price plus the offset, for example 10.25 + 0.5 =
                    // 10.75. It is rounded by formatting with Vtrade.priceFormat and parsing the
                    // result back, so that format must produce plain parsable digits or the outer
                    // catch ends the method.
                    float exitPrice = new Float(price) + new Float(offset);
                    float roundedPrice = new Float(Vtrade.priceFormat.format(exitPrice));

                    String side3;
                    // A buy or leverage buy sends SELL. Every other side sends BUY.
                    if (side.equals("BUY") || side.equals("LBUY")) {
                        side3 = "SELL";
                    } else {
                        side3 = "BUY";
                    }

                    // Fields in order: O00, client id, symbol, opposite side, channel, the raw
                    // unformatted quantity, the rounded price, "-", NOR and a closing "*".
                    String packet = "O00|" + TradeFrame.clientId + "|" + symbol + "|" + side3 + "|" + channel + "|" + qty + "|" + roundedPrice + "|-|NOR|" + "*";
                    try {
                        // The packet is sent encrypted. A failure to send is shown in red.
                        TradeFrame.requestStream.writeUTF(TradeFrame.cipher.encrypt(packet));
                    } catch (Exception v) {
                        // appendMessage is synchronized on this same window. The thread already
                        // holds that lock, so the call goes through, and the failure row bypasses
                        // the display filter.
                        appendMessage(time + "  " + side3 + " exit order of " + qtyText + " " + symbol + " @ " + roundedPrice + " could not be sent", new Color(255, 255, 255), new Color(255, 0, 0));
                    }
                }
            }
            // The log write happens once at the end. When an earlier exception ends the method,
            // nothing is logged for this event.
            if (!Vtrade.saveMessages) {
                return;
            }
            TradeFrame.appendSettingFile("MessagesLog.txt", message);
        } catch (Exception v) {
        }
    }

    // Takes the time part of a date-time stamp and moves its hour five hours ahead, on a 24-hour clock.
    private static String adjustTimestamp(String str) {
        // Example: "d-21:30:05.250" becomes "d-21:30:05" after cutting at the first dot, then
        // "21:30:05" as the second piece split on '-'. The hour becomes (21 + 5) % 24 = 2, giving
        // "2:30:05" with no leading zero. A missing piece or a non-numeric hour returns
        // "00:00:00".
        String ret = "";
        try {
            String[] stringArray = str.split("\\.");
            ret = stringArray[0];
            String[] stringArray2 = ret.split("\\-");
            str = stringArray2[1];
            stringArray = str.split("\\:");
            String h = stringArray[0];
            String m = stringArray[1];
            String s = stringArray[2];

            int hour = new Integer(h).intValue();
            ret = new Integer((hour + 5) % 24).toString();

            ret = ret + ":" + m + ":" + s;

        } catch (Exception v) {
            ret = "00:00:00";
        }
        return ret;
    }

    // Shows a server message (type 1: order/system event, type 2: plain text)
    // with a timestamp in front of it.
    public final synchronized void showMessage(String message, int type) {

        // The first 12 characters are a header that is skipped, and the rest is split on '|'.
        // Field 1 is the status code: "S" is a system notice with its text in field 4, a record
        // with fewer than 12 fields is a short notice, and a longer record is a full order record.
        if (type == 1) {
            String array[] = null;
            Color foreground = null;
            Color background = null;
            String remarkdata = "";
            String time = "";

            array = message.substring(12).split("\\|");

            if (array[1].equalsIgnoreCase("S")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                Date now = new Date();
                time = " ";
                foreground = new Color(225, 225, 0);
                background = new Color(36, 83, 125);

                remarkdata = array[4];

            } else if (array.length < 12) {

                // A short notice takes its time from field 6 and shows the order from field 5 and
                // the reason from field 7.
                time = adjustTimestamp(array[6]);

                foreground = new Color(0, 0, 0);
                background = new Color(240, 248, 255);
                remarkdata = " Order # " + array[5] + " Due to (" + array[7] + ")";
            } else {

                // Field 14 (the side) is replaced by its display form here, so every later check
                // in this method sees "Buy", "Leverage Buy", "Sell" or "Short Sell".
                if (array[14].equalsIgnoreCase("BUY")) {
                    array[14] = "Buy";
                    foreground = new Color(13, 81, 115);
                    background = new Color(167, 220, 246);
                }
                if (array[14].equalsIgnoreCase("LBUY")) {
                    array[14] = "Leverage Buy";
                    foreground = new Color(13, 81, 115);
                    background = new Color(167, 220, 246);
                }
                if (array[14].equalsIgnoreCase("SELL")) {
                    array[14] = "Sell";
                    foreground = new Color(89, 75, 29);
                    background = new Color(227, 211, 162);
                }
                if (array[14].equalsIgnoreCase("SHORT")) {
                    array[14] = "Short Sell";
                    foreground = new Color(89, 75, 29);
                    background = new Color(227, 211, 162);
                }

                String orderRemark = "";
                // The remark appears only when the record has more than 37 fields and field 36 is
                // not empty, and its text comes from field 37.
                if (array.length > 37) {
                    if (array[36].length() > 0) {
                        orderRemark = " Remark " + array[37];
                    }

                }

                // A "0" timestamp shows as 00:00:00. An empty one also ends up as 00:00:00,
                // through adjustTimestamp's fallback.
                if (array[12] == "" || array[12].equalsIgnoreCase("0")) {
                    time = "00:00:00";
                } else {
                    time = adjustTimestamp(array[12]);
                }

                OutstandingOrdersFrame ordersFrame;
                TradeLogWindow tradeLogFrame;

                switch (array[1].charAt(0)) {
                case 'C':
                    if (mainWindow.orderEntry != null) {
                        try {
                            if (mainWindow.orderEntry.orderNo.equals(array[10])) {
                                mainWindow.orderEntry = null;
                            }
                        } catch (Exception v) {
                        }
                    }

                    if (array[14].equalsIgnoreCase("BUY") || array[14].equalsIgnoreCase("Leverage Buy")) {
                        foreground = new Color(13, 81, 115);
                    } else {
                        foreground = new Color(89, 75, 29);
                    }
                    background = new Color(253, 208, 224);
                    // For cancels, field 6 is the quantity and field 5 the price. Field 0 is the
                    // account.
                    remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[6]) + " " + array[11] + " @ " + Vtrade.formatPrice(array[5]) + " has been canceled for account # " + array[0];
                    ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                    if (ordersFrame != null) {
                        // Unlike the other branches, this upsert receives the array whose side
                        // field already holds the display name, not a fresh split of the message.
                        ordersFrame.upsertOrderByRef(array);
                    }
                    break;

                case 'E':
                case 'I':
                case 'P':
                    if (array[1].charAt(0) == 'I' || array[1].charAt(0) == 'P') {
                        if (mainWindow.orderEntry != null) {
                            if (mainWindow.orderEntry.account.equals(array[0]) && mainWindow.orderEntry.symbol.equals(array[11]) && mainWindow.orderEntry.type.equalsIgnoreCase(array[14])) {
                                String oc = "";
                                // The creator code comes from the order reference. A reference
                                // shorter than 11 characters gives characters 1 to 3, and "SLF"
                                // there means the account itself: "XABC1234" gives "ABC", while
                                // "XSLF0001" gives the account number. Longer references give
                                // "NA".
                                if (array[10].length() < 11) {
                                    if (array[10].substring(1, 4).equalsIgnoreCase("SLF")) {
                                        oc = array[0];
                                    } else {
                                        oc = array[10].substring(1, 4);
                                    }
                                } else {
                                    oc = "NA";
                                }

                                mainWindow.orderEntry = new OrderEntry(array[11], array[5], array[6], array[0], array[10], array[14], "I", oc, array[20], array[0], adjustTimestamp(array[12]), array[16], array[9], true);
                            }
                        }
                    } else {
                        // An execution clears the pending entry whenever the order numbers match,
                        // whatever quantity remains.
                        if (mainWindow.orderEntry != null) {
                            try {
                                if (mainWindow.orderEntry.orderNo.equals(array[10])) {
                                    mainWindow.orderEntry = null;
                                }
                            } catch (Exception v) {
                            }
                        }
                    }

                    // "Leverage Buy" collapses to "Buy" here, so the text always says Buy. Because
                    // the side is now "Buy", the SELL block below cannot run for the same record.
                    if (array[14].equalsIgnoreCase("BUY") || array[14].equalsIgnoreCase("Leverage Buy")) {
                        array[14] = "Buy";
                        foreground = new Color(13, 81, 115);
                        background = new Color(167, 220, 246);
                        // The subtype is found from field 13 containing "filled", "queued" or
                        // "changed" after its first character; a match at position 0 is ignored.
                        // If several words appear, the last matching block sets the text and
                        // colors.
                        if (array[13].indexOf("filled") > 0) {
                            remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[7]) + " " + array[11] + " filled  @ " + Vtrade.formatPrice(array[8]) + " - Remaining " + Vtrade.formatQty(array[6]) + " for account # " + array[0];
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                // The frames get a fresh split of the message, so they see the raw
                                // side code rather than the display name.
                                ordersFrame.applyFill(message.substring(12).split("\\|"));
                            }

                            // log to the trade
                            // log window
                            tradeLogFrame = (TradeLogWindow) mainWindow.findFrame("Daily Trade Log");
                            if (tradeLogFrame != null) {
                                tradeLogFrame.addTrade(message.substring(12).split("\\|"));
                            }
                        }
                        if (array[13].indexOf("queued") > 0) {
                            foreground = new Color(10, 81, 115);
                            background = new Color(245, 245, 245);
                            remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[4]) + " " + array[11] + " Queued @ " + Vtrade.formatPrice(array[5]) + " for account # " + array[0] + " "
                                    + orderRemark;
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                ordersFrame.upsertOrderByRef(message.substring(12).split("\\|"));
                            }

                            // The queued order is stored in Vtrade.orders whether or not the
                            // Outstanding Orders window is open.
                            storeOrder(message.substring(12).split("\\|"));

                        }
                        if (array[13].indexOf("changed") > 0) {
                            foreground = new Color(13, 81, 115);
                            background = new Color(192, 192, 192);
                            remarkdata = array[14] + " Order # " + array[10] + " has been changed to " + Vtrade.formatQty(array[4]) + " " + array[11] + " @ " + Vtrade.formatPrice(array[5]) + " for account # " + array[0];
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                ordersFrame.upsertOrderByRef(message.substring(12).split("\\|"));
                            }

                            storeOrder(message.substring(12).split("\\|"));
                        }
                    }

                    if (array[14].equalsIgnoreCase("SELL") || array[14].equalsIgnoreCase("Short Sell")) {
                        array[14] = "Sell";
                        foreground = new Color(89, 75, 29);
                        background = new Color(227, 211, 162);
                        if (array[13].indexOf("filled") > 0) {
                            remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[7]) + " " + array[11] + " filled  @ " + Vtrade.formatPrice(array[8]) + " - Remaining " + Vtrade.formatQty(array[6]) + " for account # " + array[0];
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                ordersFrame.applyFill(message.substring(12).split("\\|"));
                            }

                            // log to the trade
                            // log window
                            tradeLogFrame = (TradeLogWindow) mainWindow.findFrame("Daily Trade Log");
                            if (tradeLogFrame != null) {
                                tradeLogFrame.addTrade(message.substring(12).split("\\|"));
                            }
                        }
                        if (array[13].indexOf("queued") > 0) {
                            foreground = new Color(165, 130, 14);
                            background = new Color(245, 245, 245);
                            remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[4]) + " " + array[11] + " Queued @ " + Vtrade.formatPrice(array[5]) + " for account # " + array[0] + " "
                                    + orderRemark;
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                ordersFrame.upsertOrderByRef(message.substring(12).split("\\|"));
                            }

                            storeOrder(message.substring(12).split("\\|"));
                        }
                        if (array[13].indexOf("changed") > 0) {
                            foreground = new Color(89, 75, 29);
                            background = new Color(192, 192, 192);
                            remarkdata = array[14] + " Order # " + array[10] + " has been changed to " + Vtrade.formatQty(array[4]) + " " + array[11] + " @ " + Vtrade.formatPrice(array[5]) + " for account # " + array[0];
                            ordersFrame = (OutstandingOrdersFrame) mainWindow.findFrame("Outstanding Orders");
                            if (ordersFrame != null) {
                                ordersFrame.upsertOrderByRef(message.substring(12).split("\\|"));
                            }

                            storeOrder(message.substring(12).split("\\|"));
                        }
                    }
                    break;

                case 'R':
                    // Rejected cancels and changes (RCX, RCH) show white on red and leave the
                    // pending entry in place. Other rejects clear it when the order numbers match.
                    if (array[1].equalsIgnoreCase("RCX") || array[1].equalsIgnoreCase("RCH")) {
                        foreground = new Color(255, 255, 255);
                        background = new Color(255, 0, 0);
                        remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[4]) + " " + array[11] + " @ " + Vtrade.formatPrice(array[5]) + " Rejected for account # " + array[0] + "  Due to ("
                                + array[13] + ")";
                    } else {

                        foreground = new Color(0, 0, 0);
                        background = new Color(240, 248, 255);
                        remarkdata = array[14] + " Order # " + array[10] + " of " + Vtrade.formatQty(array[4]) + " " + array[11] + " @ " + Vtrade.formatPrice(array[5]) + " Rejected for account # " + array[0] + "  Due to ("
                                + array[13] + ")";

                        if (mainWindow.orderEntry != null) {
                            try {
                                if (mainWindow.orderEntry.orderNo.equals(array[10])) {
                                    mainWindow.orderEntry = null;
                                }
                            } catch (Exception v) {
                            }

                        }
                    }
                    break;
                }
            }

            // A "CX" status adds no row and instead requests the full outstanding-orders list.
            if (array[1].equalsIgnoreCase("CX")) {
                TradeFrame.sendRequest("~OUTSTANDING|ALL|||||||$");
            } else {

                // Records of 12 or fewer fields are shown at once. Longer records are dropped when
                // field 13 contains "venue" after its first character.
                if (array.length <= 12) {
                    appendMessage(time + " " + remarkdata, foreground, background);
                    return;
                }

                if (array[13].indexOf("venue") > 0) {
                    return;
                }

                appendMessage(time + " " + remarkdata, foreground, background);
            }

        } else if (type == 2) {
            // Type 2 shows field 1 after splitting on '|', stamped with the local clock as
            // HH:mm:ss, through addMessage. Any other type is ignored.
            String[] array = message.split("\\|");
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Date now = new Date();
            String dateString = dateFormat.format(now).toString();
            addMessage(dateString + " " + array[1], new Color(0, 0, 0), new Color(240, 248, 255));
        }

    }

    /**
     * Builds an OrderEntry from a raw order record and stores it in Vtrade.orders under its tag
     * (field 9), replacing any entry with that tag, so a change overwrites the queued order. A
     * non-numeric price throws out to showMessage's caller.
     */
    private void storeOrder(String[] order) {

        String orderRef = order[10];
        String orderId = order[10];
        String side = order[14];
        String symbol = order[11];
        String qty = order[6];
        String price = order[5];
        String status = order[1];
        String account = order[0];

        String creator = "NA";
        // Same creator rule as in showMessage: a short reference gives characters 1 to 3, "SLF"
        // maps to the account, and 11 or more characters keep "NA".
        if (orderRef.length() < 11) {
            if (orderRef.substring(1, 4).equalsIgnoreCase("SLF")) {
                creator = account;
            } else {
                creator = orderRef.substring(1, 4);
            }
        }

        String remark = order[20];
        String shownAccount = account;
        String time = order[12];
        String channel = order[16];
        String orderTag = order[9];

        String adjustTime = adjustTimestamp(time);

        if (remark.equals("-")) {
            remark = " ";
        }

        // Users of type "C" get a blank shown account.
        if (TradeFrame.userType.equalsIgnoreCase("C")) {
            shownAccount = "";
        }

        // Any price that parses to zero, such as "0" or "0.00", is stored as "Mkt".
        if (new Float(price).floatValue() == 0.0F) {
            price = "Mkt";
        }

        OrderEntry oe = new OrderEntry(symbol, price, qty, account, orderId, side, status, creator, remark, shownAccount, adjustTime, channel, orderTag, false);
        Vtrade.orders.put(orderTag, oe);

    }

    private void buildUi() {
        // The icon is loaded from the classpath under /tradeapp/ using Vtrade.iconName.
        this.setFrameIcon(new ImageIcon(MessageWindow.class.getResource("/tradeapp/" + Vtrade.iconName)));

        // The table must already exist, which is why the main constructor creates it before
        // calling this method.
        table.addMouseListener(new MessageTableMouseListener(this));
        // context menu
        scrollDownItem.setText("Scroll Down");
        scrollDownItem.addActionListener(new ScrollDownAction(this));
        scrollUpItem.setText("Scroll Up");
        scrollUpItem.addActionListener(new ScrollUpAction(this));
        // Scroll Up is listed above Scroll Down in the menu.
        popupMenu.add(scrollUpItem);
        popupMenu.add(scrollDownItem);
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent arg0) {
        // Both closing and closed ask the owner to refresh its record of frame bounds.
        mainWindow.refreshFrameBounds();
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent arg0) {
        mainWindow.refreshFrameBounds();
    }

    /**
     * The remaining frame events need no handling.
     */
    @Override
    public void internalFrameOpened(InternalFrameEvent arg0) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent arg0) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent arg0) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent arg0) {
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent arg0) {
    }

    /**
     * Overwrites the start of the file in place without truncating it, so old content longer than
     * str stays after the new line. Scroll.inf only ever gets "0" or "1", so it keeps a single
     * line. writeBytes stores only the low byte of each character. On failure the file is closed
     * and the error is printed.
     */
    public static void writeLine(String filename, String str) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(Vtrade.dataPath + filename, "rw");
            raf.seek(0);
            raf.writeBytes(str + "\r\n");
            raf.close();
        } catch (Exception v) {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException v2) {
            }
            System.out.println(v.toString());
        }
    }

}

/** "Scroll Down": new messages go at the bottom; saved as "1" in Scroll.inf. */
class ScrollDownAction implements java.awt.event.ActionListener {
    /**
     * The window whose scrollDown flag and menu items this action changes.
     */
    private final MessageWindow adaptee;

    ScrollDownAction(MessageWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Only rows added later follow the new direction; rows already shown are not reordered.
        adaptee.scrollDown = true;
        adaptee.scrollDownItem.setSelected(true);
        adaptee.scrollUpItem.setSelected(false);
        // The choice is saved so the constructor restores bottom insertion on the next start.
        MessageWindow.writeLine("Scroll.inf", "1");
    }
}

/** "Scroll Up": new messages go at the top; saved as "0" in Scroll.inf. */
class ScrollUpAction implements java.awt.event.ActionListener {
    /**
     * The window whose scrollDown flag and menu items this action changes.
     */
    private final MessageWindow adaptee;

    ScrollUpAction(MessageWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.scrollDown = false;
        adaptee.scrollDownItem.setSelected(false);
        adaptee.scrollUpItem.setSelected(true);
        // The choice is saved as "0", the only value the constructor reads as top insertion.
        MessageWindow.writeLine("Scroll.inf", "0");
    }
}

/** Shows the Scroll Up / Scroll Down menu on the platform's popup click. */
class MessageTableMouseListener extends java.awt.event.MouseAdapter {
    /**
     * The window whose popup menu is shown.
     */
    private final MessageWindow adaptee;

    MessageTableMouseListener(MessageWindow adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Both press and release are checked because platforms differ on which of the two events is
     * the popup trigger.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(java.awt.event.MouseEvent e) {
        if (e.isPopupTrigger()) {
            // The menu opens at the click point in the clicked component's coordinates.
            adaptee.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
