/*
 * Shows a ten-row order book for one symbol and order type inside an internal frame, with buy
 * orders on the left, sell orders on the right, and last price, floor, ceiling and change above
 * them. Entering a symbol or picking an order type runs applySymbol. It builds a SYMBOL|TYPE key,
 * sends a request over the market watch connection and clears the rows. Incoming data is then
 * pushed in through setQuote, setBuyLevels and setSellLevels, which change the text and colour of
 * the JLabel held in each table cell. buyOrderIds and sellOrderIds record which rows are the
 * user's own orders in Vtrade.orders, and a double-click on such a row opens or reuses an order
 * frame filled in to change or cancel that order. The small listener classes at the end only
 * forward Swing events to these methods.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * currentSymbol is the shared state here: applySymbol compares its key with it to decide whether
 * to send a request and clear the rows, and the level and quote setters overwrite it with the
 * symbol they receive.
 */
public class MarketByOrder extends JInternalFrame implements InternalFrameListener {
    private DecimalFormat priceFormat;
    private JTable buyTable;
    private JTable sellTable;
    /**
     * An all-null ten-by-three grid used only as the starting data of both models; the constructor
     * then replaces every cell with its own JLabel.
     */
    private static String[][] emptyRows = new String[10][3];
    /**
     * For each buy row, the order id when that row is one of the user's orders in Vtrade.orders,
     * else null. onBuyRowClick acts only on non-null slots, and the ten slots match the ten table
     * rows.
     */
    private String[] buyOrderIds = new String[10];
    /**
     * Sell-side counterpart of buyOrderIds, filled by setSellLevels and read by onSellRowClick.
     */
    private String[] sellOrderIds = new String[10];
    private MarketWatchFrame marketWatch;
    /**
     * Holds either the SYMBOL|TYPE key built by applySymbol or the symbol string passed to
     * setQuote, setBuyLevels or setSellLevels.
     */
    private String currentSymbol = ""; //for which symbol the levels are shown
    private DefaultTableModel buyModel = null;
    private DefaultTableModel sellModel = null;
    private DefaultTableColumnModel buyColumns=null;
    private DefaultTableColumnModel sellColumns=null;

    private Border cellBorder;
    private JPanel contentPanel = new JPanel();
    private JPanel buyPanel = new JPanel();
    private JPanel sellPanel = new JPanel();
    private JTextField symbolField = new SymbolField();
    private JLabel ltpLabel = new JLabel();
    private JLabel chgLabel; // это лэйбл перед полем change
    private JTextField ltpField = new JTextField();
    TradeFrame mainFrame;
    private JTextField floorField = new JTextField();
    private JTextField ceilField = new JTextField();
    private JLabel floorLabel = new JLabel();
    private JLabel ceilLabel = new JLabel();
    /**
     * applySymbol switches among REG, FUT, CSF and IPO from the symbol text. The selected item is
     * appended to the request key and passed to the floor and ceiling helpers in setQuote.
     */
    private Object[] orderTypes = new Object[]{"REG","FUT","ODL","SIF","IPO","CSF","KMT","LMT","IMT"};
    private JComboBox orderTypeBox = new JComboBox(orderTypes);
    private JTextField sellVolumeField = new JTextField();
    private JTextField sellValueField = new JTextField();
    private JTextField buyVolumeField = new JTextField();
    private JTextField buyValueField = new JTextField();
    private JTextField sellAvgField = new JTextField();
    private JTextField buyAvgField = new JTextField();
    private JTextField chgValueField; //прямоугольник с значениями change (процентов)

    /**
     * Builds both tables, binds Esc, shows the frame and then calls jbInit for the rest of the
     * layout. marketWatch must be set before jbInit, because jbInit reads its selected row and its
     * listeners later use marketWatch.connection.
     */
    public MarketByOrder(TradeFrame mainFrame,MarketWatchFrame marketWatch) {
        super("Market By Order", true, true, false, false);
        this.mainFrame=mainFrame;

        // Applies the current look and feel to the frame before any children are added.
        SwingUtilities.updateComponentTreeUI(this);
        this.marketWatch = marketWatch;

        buyModel = new MarketTableModel();
        sellModel = new MarketTableModel();
        buyColumns = new DefaultTableColumnModel();
        sellColumns = new DefaultTableColumnModel();
        //********************** start tableModel
        String []columnNames = { "Flag", "Volume", "Price" };
        // The column names fix the layout: buy is Flag, Volume, Price and sell is mirrored as
        // Price, Volume, Flag, so the two price columns meet where the panels touch at x=161.
        buyModel.setDataVector(emptyRows, columnNames);
        int buyColumnsNumber = buyModel.getColumnCount();
        // Columns are built by hand into a separate column model, so their widths can be fixed
        // before the model and column model are attached to the table.
        for (int i = 0; i < buyColumnsNumber; i++) {
            TableColumn col = new TableColumn(i);
            col.setHeaderValue(buyModel.getColumnName(i));
            buyColumns.addColumn(col);
        }
        buyTable = new BuyTable(this);
        // Each cell holds a JLabel, so the renderer and editor are registered for JComponent-class
        // cells rather than strings.
        buyTable.setDefaultRenderer(JComponent.class, new CellRenderer());
        buyTable.setDefaultEditor(JComponent.class, new CellEditor());
        buyTable.setGridColor(Color.BLACK);
        buyTable.setBackground(Color.white);
        buyTable.setRowHeight(22);
        buyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The fixed widths 30+70+60 = 160 pixels fill the 161-pixel buy panel set in jbInit.
        // AUTO_RESIZE_OFF keeps them from stretching.
        TableColumn column = buyColumns.getColumn(0);
        column.setMinWidth(30);
        column.setMaxWidth(30);
        column.setPreferredWidth(30);
        column = buyColumns.getColumn(1);
        column.setMinWidth(70);
        column.setMaxWidth(70);
        column.setPreferredWidth(70);
        column = buyColumns.getColumn(2);
        column.setMinWidth(60);
        column.setMaxWidth(60);
        column.setPreferredWidth(60);
        buyTable.setModel(buyModel);
        buyTable.setColumnModel(buyColumns);
        //*****************  for repaint buyTable
        this.cellBorder = BorderFactory.createLineBorder(new Color(0, 0, 0), 1);
        // Gives every cell its own opaque JLabel; later updates change these labels' text and
        // background instead of storing strings. The buy shade brightens down the rows, from
        // (50,120,255) at row 0 to (185,228,255) at row 9, and setBuyLevels and clearBuyLevels
        // repeat this formula to restore it.
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 3; j++) {
               JLabel tempL;
                // The Flag column, index 0 here, is left-aligned; volume and price are
                // right-aligned.
                if (j==0)
                    tempL=new JLabel("",SwingConstants.LEFT);
                else
                    tempL=new JLabel("",SwingConstants.RIGHT);
                    // Only the statement before this belongs to the else, so opacity, colour, font
                    // and placement apply to every label whichever alignment it got.
                    tempL.setOpaque(true);
                    tempL.setBackground(new Color(50+(i)*15, 120+(i)*12, 255));
                    tempL.setFont(new Font("SansSerif", Font.BOLD, 13));
                    buyTable.setValueAt(tempL, i,j);
            }
        buyTable.setBackground(new Color(222, 222, 239));
        buyTable.getTableHeader().setBackground(new Color(212, 208, 200));
        buyTable.setBorder(this.cellBorder);
        buyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //*********************** end tableModel
        this.buyPanel.add("North", buyTable.getTableHeader());
        // The header is added to the panel next to the table because no scroll pane supplies it.
        this.buyPanel.add("Center", buyTable);

        //sellPanel
        //********************** start tableModel
        String []columnNames2 = { "Price", "Volume", "Flag" };
        sellModel.setDataVector(emptyRows, columnNames2);
        int sellColumnsNumber = sellModel.getColumnCount();
        for (int i = 0; i < sellColumnsNumber; i++) {
            TableColumn col = new TableColumn(i);
            col.setHeaderValue(sellModel.getColumnName(i));
            sellColumns.addColumn(col);
        }
        sellTable = new SellTable(this);
        sellTable.setDefaultRenderer(JComponent.class, new CellRenderer());
        sellTable.setDefaultEditor(JComponent.class, new CellEditor());
        sellTable.setGridColor(Color.BLACK);
        sellTable.setBackground(Color.white);
        sellTable.setRowHeight(22);
        sellTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        column = sellColumns.getColumn(0);
        column.setMinWidth(60);
        column.setMaxWidth(60);
        column.setPreferredWidth(60);
        column = sellColumns.getColumn(1);
        column.setMinWidth(70);
        column.setMaxWidth(70);
        column.setPreferredWidth(70);
        column = sellColumns.getColumn(2);
        column.setMinWidth(30);
        column.setMaxWidth(30);
        column.setPreferredWidth(30);
        sellTable.setModel(sellModel);
        sellTable.setColumnModel(sellColumns);
        //*****************  for repaint sellTable
        this.cellBorder = BorderFactory.createLineBorder(new Color(0, 0, 0), 1);
        // Sell shades darken down the rows, from (210,190,205) at row 0 to (156,100,70) at row 9.
        // setSellLevels and clearSellLevels repeat the same formula.
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 3; j++) {
               JLabel tempL;
                // On the sell side the Flag column is index 2, the right-most.
                if (j==2)
                    tempL=new JLabel("",SwingConstants.LEFT);
                else
                    tempL=new JLabel("",SwingConstants.RIGHT);
                    tempL.setOpaque(true);
                    tempL.setBackground(new Color(210-(i)*6, 190-(i)*10, 205-(i)*15));
                    tempL.setFont(new Font("SansSerif", Font.BOLD, 13));
                    sellTable.setValueAt(tempL, i,j);
            }
            sellTable.setBackground(new Color(222, 222, 239));
            sellTable.getTableHeader().setBackground(new Color(212, 208, 200));
            sellTable.setBorder(this.cellBorder);
            sellTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            //*********************** end tableModel
            this.sellPanel.add("North", sellTable.getTableHeader());
            this.sellPanel.add("Center", sellTable);
            //adding ESCAPE listeners for close the frame by pressing Esc button
            EscapeAction escAction = new EscapeAction(this);
            this.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "closeMarketByOrder");
            this.getActionMap().put("closeMarketByOrder", escAction);
            this.sellTable.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "closeMarketByOrder");
            this.sellTable.getActionMap().put("closeMarketByOrder", escAction);
            this.buyTable.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "closeMarketByOrder");
            this.buyTable.getActionMap().put("closeMarketByOrder", escAction);
            this.symbolField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeMarketByOrder");
            this.symbolField.getActionMap().put("closeMarketByOrder", escAction);
            // The frame is shown before jbInit adds the content panel. Any exception from jbInit
            // is discarded without a message.
            show();
            try {
                jbInit();
            }catch (Exception e) {}
        }
    /**
     * Places every control at fixed pixel positions, attaches the action and mouse listeners, and,
     * when the market watch has a selected row, copies that row's symbol and order type into this
     * frame.
     */
    private void jbInit() throws Exception {
        priceFormat=new DecimalFormat("#####.##");
        priceFormat.setMaximumFractionDigits(3);
        priceFormat.setMinimumFractionDigits(3);
        contentPanel.setBackground(new Color(207, 207, 207));
        // With a null layout, each child is visible only at the bounds given to it by setBounds.
        contentPanel.setLayout(null);
        buyPanel.setBackground(new Color(50, 120, 255));
        buyPanel.setBounds(new Rectangle(1, 64, 161, 271));
        sellPanel.setBackground(new Color(150, 90, 55));
        sellPanel.setBounds(new Rectangle(161, 64, 161, 271));
        symbolField.setNextFocusableComponent(orderTypeBox);
        symbolField.setText("");
        symbolField.setBounds(new Rectangle(58, 3, 76, 23));
        // Enter in the symbol field runs applySymbol.
        symbolField.addActionListener( new SymbolAction(this));
        ltpLabel.setBounds(new Rectangle(242, 3, 25, 19));
        ltpLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        ltpLabel.setText("LTP");
        ltpField.setBounds(new Rectangle(268, 3, 54, 19));
        ltpField.setBackground(Color.lightGray);
        // Disabled, but with a black disabled-text colour, so the field shows plain black text the
        // user cannot type into. Floor, ceiling and change use the same pattern.
        ltpField.setEnabled(false);
        ltpField.setFont(new Font("Dialog", Font.BOLD, 13));
        ltpField.setBorder(BorderFactory.createLineBorder(Color.black));
        ltpField.setDisabledTextColor(Color.black);
        ltpField.setEditable(true);
        ltpField.setText("");
        ltpField.setHorizontalAlignment(SwingConstants.RIGHT);
            this.setFrameIcon(new ImageIcon(MarketByOrder.class.
                    getResource("/tradeapp/" +Vtrade.iconName)));
        this.setOpaque(false);
        floorField.setText("");
        floorField.setHorizontalAlignment(SwingConstants.RIGHT);
        floorField.setBackground(Color.lightGray);
        floorField.setEnabled(false);
        floorField.setFont(new Font("Dialog", Font.BOLD, 13));
        floorField.setBorder(BorderFactory.createLineBorder(Color.black));
        floorField.setDisabledTextColor(Color.black);
        floorField.setEditable(true);
        floorField.setBounds(new Rectangle(180, 23, 54, 19));
        ceilField.setText("");
        ceilField.setHorizontalAlignment(SwingConstants.RIGHT);
        ceilField.setBackground(Color.lightGray);
        ceilField.setEnabled(false);
        ceilField.setFont(new Font("Dialog", Font.BOLD, 13));
        ceilField.setBorder(BorderFactory.createLineBorder(Color.black));
        ceilField.setDisabledTextColor(Color.black);
        ceilField.setEditable(true);
        ceilField.setBounds(new Rectangle(180, 3, 54, 19));
        floorLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        floorLabel.setForeground(new Color(0, 0, 150));
        floorLabel.setText("FLOOR");
        floorLabel.setBounds(new Rectangle(139, 23, 39, 19));
        ceilLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        ceilLabel.setForeground(new Color(212, 85, 185));
        ceilLabel.setText("CEIL");
        ceilLabel.setBounds(new Rectangle(139, 3, 40, 19));
        orderTypeBox.setNextFocusableComponent(symbolField);
        orderTypeBox.setBounds(new Rectangle(1, 3, 54, 23));
        // Changing the order type also runs applySymbol, so the key and the request follow the new
        // type.
        orderTypeBox.addActionListener( new OrderTypeAction(this));
        sellVolumeField.setBackground(new Color(150, 90, 55));
        sellVolumeField.setFont(new Font("SansSerif", Font.BOLD, 13));
        sellVolumeField.setBorder(BorderFactory.createLineBorder(Color.black));
        sellVolumeField.setEditable(false);
        sellVolumeField.setHorizontalAlignment(SwingConstants.RIGHT);
        sellVolumeField.setBounds(new Rectangle(161, 43, 61, 21));
        sellValueField.setBackground(new Color(150, 90, 55));
        sellValueField.setFont(new Font("SansSerif", Font.BOLD, 13));
        sellValueField.setBorder(BorderFactory.createLineBorder(Color.black));
        sellValueField.setEditable(false);
        sellValueField.setText("");
        sellValueField.setHorizontalAlignment(SwingConstants.RIGHT);
        sellValueField.setBounds(new Rectangle(221, 43, 69, 21));
        buyVolumeField.setBackground(new Color(50, 120, 255));
        buyVolumeField.setFont(new Font("SansSerif", Font.BOLD, 13));
        buyVolumeField.setBorder(BorderFactory.createLineBorder(Color.black));
        buyVolumeField.setEditable(false);
        buyVolumeField.setHorizontalAlignment(SwingConstants.RIGHT);
        buyVolumeField.setBounds(new Rectangle(30, 43, 71, 21));
        buyValueField.setBackground(new Color(50, 120, 255));
        buyValueField.setFont(new Font("SansSerif", Font.BOLD, 13));
        buyValueField.setBorder(BorderFactory.createLineBorder(Color.black));
        buyValueField.setEditable(false);
        buyValueField.setText("");
        buyValueField.setHorizontalAlignment(SwingConstants.RIGHT);
        buyValueField.setBounds(new Rectangle(100, 43, 62, 21));
        sellAvgField.setBackground(new Color(150, 90, 55));
        sellAvgField.setFont(new Font("Dialog", Font.BOLD, 11));
        sellAvgField.setBorder(BorderFactory.createLineBorder(Color.black));
        sellAvgField.setEditable(false);
        sellAvgField.setText("");
        sellAvgField.setHorizontalAlignment(SwingConstants.RIGHT);
        sellAvgField.setBounds(new Rectangle(289, 43, 32, 21));
        buyAvgField.setBackground(new Color(50, 120, 255));
        buyAvgField.setFont(new Font("Dialog", Font.BOLD, 11));
        buyAvgField.setBorder(BorderFactory.createLineBorder(Color.black));
        buyAvgField.setEditable(false);
        buyAvgField.setHorizontalAlignment(SwingConstants.RIGHT);
        buyAvgField.setBounds(new Rectangle(1, 43, 32, 21));

        // These listeners turn double-clicks on own-order rows into change or cancel forms.
        buyTable.addMouseListener(new BuyRowListener(this));
        sellTable.addMouseListener(new SellRowListener(this));

        contentPanel.add(symbolField, null);
        contentPanel.add(orderTypeBox, null);
        contentPanel.add(ceilLabel, null);
        contentPanel.add(ltpLabel, null);
        contentPanel.add(floorLabel, null);
        contentPanel.add(floorField, null);
        contentPanel.add(ceilField, null);
        contentPanel.add(ltpField, null);
        contentPanel.add(sellValueField);
        contentPanel.add(buyVolumeField);
        contentPanel.add(buyValueField);
        contentPanel.add(sellVolumeField);
        contentPanel.add(sellPanel, null);
        contentPanel.add(buyPanel, null);
        contentPanel.add(sellAvgField);
        contentPanel.add(buyAvgField);
        // At 340x365 the frame holds the panels, which reach to x=322 (161+161) and y=335
        // (64+271).
        this.setBounds(650,1,340,365);
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        //поле с подсчетом change (процентов) - прямоуг вариант
        chgValueField = new JTextField();
        chgValueField.setText("");
        chgValueField.setHorizontalAlignment(SwingConstants.RIGHT);
        chgValueField.setFont(new Font("Dialog", Font.BOLD, 13));
        chgValueField.setEnabled(false);
        chgValueField.setEditable(true);
        chgValueField.setDisabledTextColor(Color.BLACK);
        chgValueField.setBounds(new Rectangle(268, 3, 54, 19));
        chgValueField.setBorder(BorderFactory.createLineBorder(Color.black));
        chgValueField.setBackground(Color.LIGHT_GRAY);
        // This later setBounds replaces the one above, putting the change field under LTP at y=23
        // with the same x and size.
        chgValueField.setBounds(268, 23, 54, 19);
        contentPanel.add(chgValueField);

        //add CHG label перед полем chgValueField
        chgLabel = new JLabel();
        chgLabel.setText("CHG");
        chgLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        chgLabel.setBounds(new Rectangle(242, 3, 25, 19));
        // As with the change field, the second setBounds puts the CHG label under the LTP label.
        chgLabel.setBounds(242, 23, 25, 19);
        contentPanel.add(chgLabel);
        // The frame listens to its own events: deactivation reports the title to mainFrame, and
        // closing sends a request for currentSymbol.
        this.addInternalFrameListener(this);
        // Column 0 of the market watch row holds a JComboBox and column 1 a JTextField. The
        // order-type box already has its listener, and setSelectedItem fires its action event, so
        // this copy ends in applySymbol and the first request.
        if(marketWatch!=null && marketWatch.selectedRow>=0){
            JTextField tf = (JTextField)marketWatch.tableModel.getValueAt(marketWatch.selectedRow, 1);
            symbolField.setText(tf.getText());
            JComboBox cb = (JComboBox)marketWatch.tableModel.getValueAt(marketWatch.selectedRow, 0);
            orderTypeBox.setSelectedItem(cb.getSelectedItem());
        }
    }
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    /**
     * Passes the current title, which applySymbol sets to include the key (e.g. "Market By Order
     * (ABC|REG)"), to mainFrame.touchRecent.
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {
        mainFrame.touchRecent(this.title);
    }
    /**
     * Sends the request string for currentSymbol in the same format applySymbol uses, and sends
     * nothing while currentSymbol is empty. A failing send is ignored, so the close goes ahead.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        try {
            if (this.currentSymbol.equals(""))
                return;
            else
                marketWatch.connection.send(new StringBuilder("~ONESYMBOLREQMBO|").append(currentSymbol).append("|MBO$").toString());
        } catch (Exception ex) {
        }

    }
    public void internalFrameClosed(InternalFrameEvent e) {
    }
//**********************   end of visual components*********************************************

    public final void setQuote(String symbol, String lastTradedPrice, String prevClose, String change)
    {
        // lastTradedPrice and prevClose must parse as floats; otherwise a NumberFormatException
        // leaves this method before the change is shown. A bad change string is tolerated and
        // counted as 0.
        currentSymbol = symbol;
        ltpField.setText( Vtrade.priceFormat.format(new Float(lastTradedPrice).floatValue()) );
        String orderType = orderTypeBox.getSelectedItem().toString();
        // Both floor and ceiling are derived from prevClose, with the selected order type
        // passed to Vtrade.
        floorField.setText(Vtrade.lowerPriceLimit(new Float(prevClose).floatValue(),orderType));
        ceilField.setText(Vtrade.upperPriceLimit(new Float(prevClose).floatValue(),orderType));

        //set change
        float chgValue = 0;
        // The sign picks the colour of both the CHG label and the field's disabled text. For
        // example, "-1.5" uses changeNegativeColor and shows -1.5, while "abc" falls back to 0 and
        // shows 0.0 in changeStableColor.
        try{
            chgValue = new Float(change).floatValue();
        }catch(NumberFormatException nfe){

        }
        if (chgValue > 0){
            chgLabel.setForeground(marketWatch.changePlusColor);
            chgValueField.setDisabledTextColor(marketWatch.changePlusColor);
        }
        else if (chgValue < 0){
            chgLabel.setForeground(marketWatch.changeNegativeColor);
            chgValueField.setDisabledTextColor(marketWatch.changeNegativeColor);
        }
        else{
            chgLabel.setForeground(marketWatch.changeStableColor);
            chgValueField.setDisabledTextColor(marketWatch.changeStableColor);
        }
        chgValueField.setText(""+chgValue);
        repaint();
    }

    /**
     * Each entry is "price,volume", "price,volume,id" or "price,volume,flag,id", split on commas.
     * Entry x fills row x, totals over all entries go to the volume and average fields, and rows
     * from levels.length on are reset. At most ten entries fit the ten rows and the ten-slot id
     * array.
     */
    public final void setBuyLevels(String symbol, String levels[])
    {
        currentSymbol = symbol;
        double levelVolume, buyVolume = 0d;
        float price = 0f;
        float buyValue = 0f;

        for(int x=0; x<levels.length; x++){
            String s[] = TradeFrame.splitString(levels[x], ",");
            //если размер buy level 1 все уровни очищаем
            if (s.length==1){
                // A one-field entry wipes every buy row and id. Later entries still refill their
                // own rows, and the running totals keep what was summed so far.
                clearBuyLevels();
                continue;
            }
            // Volume is parsed as a double and price as a float; a non-numeric field throws
            // NumberFormatException and stops the update part way.
            levelVolume = new Double(s[1]).doubleValue();
            buyVolume += levelVolume;
            price = Float.valueOf(s[0]).floatValue();
            // buyValue sums price times volume, so buyValue/buyVolume at the end is the
            // volume-weighted average price. For example, "10.5,100,A1" and "10.4,200,X,B2" give
            // volume 300, value 1050+2080 = 3130 and an average of about 10.433.
            buyValue += price*levelVolume;
            // Two-field entries add to the totals but leave their row untouched.
            if(s.length >=3){
                // The id is the last field: index 2 of three or index 3 of four. If Vtrade.orders
                // holds it, the row is the user's own, gets blinkPlusColor and keeps its id for
                // onBuyRowClick. Otherwise the row gets its normal shade and any old id is
                // dropped.
                Color tempCol = null;
                //ищем order id в Vtrade.orders
                if (Vtrade.orders.get((s.length==3?s[2]:s[3])) != null) {
                    tempCol = marketWatch.blinkPlusColor;
                    buyOrderIds[x] = (s.length==3?s[2]:s[3]);
                } else {
                    tempCol = new Color(50+(x)*15, 120+(x)*12, 255);
                    buyOrderIds[x] = null;
                }
                JLabel tempL = (JLabel)buyModel.getValueAt(x, 0);
                // Four-field entries show their third field as the flag; three-field entries show
                // "dc".
                tempL.setText((s.length==4?s[2]:"dc"));
                tempL.setBackground(tempCol);
                // The same label is set back through the model so the model can report the changed
                // cell to the table.
                buyModel.setValueAt(tempL, x, 0); //orderno
                tempL = (JLabel)buyModel.getValueAt(x, 1);
                tempL.setText(Vtrade.formatVolume(levelVolume));
                tempL.setBackground(tempCol);
                buyModel.setValueAt(tempL,x,1);//volume
                tempL = (JLabel)buyModel.getValueAt(x, 2);
                tempL.setText(Vtrade.formatPrice(price));
                tempL.setBackground(tempCol);
                buyModel.setValueAt(tempL, x, 2);//order price
            }
        }
        //clear the rows below the received levels, with their own-order mark and order id
        for (int k = levels.length; k < 10; k++) {
            // Rows from levels.length to 9 get the default shade, empty text and no id, so a
            // shorter book leaves no stale rows; three entries, for example, reset rows 3 to 9.
            buyOrderIds[k] = null;
            for (int i = 0; i < 3; i++) {
                ((JLabel)buyModel.getValueAt(k, i)).setBackground(new Color(50+(k)*15, 120+(k)*12, 255));
            }
            JLabel tempL = (JLabel)buyModel.getValueAt(k, 0);
            tempL.setText("");
            buyModel.setValueAt(tempL, k, 0);//order no
            tempL = (JLabel)buyModel.getValueAt(k, 1);
            tempL.setText("");
            buyModel.setValueAt(tempL, k, 1);//order volume
            tempL = (JLabel)buyModel.getValueAt(k, 2);
            tempL.setText("");
            buyModel.setValueAt(tempL, k, 2);//order price
        }
        buyVolumeField.setText(Vtrade.formatVolume(buyVolume));
        // The average is shown only when some volume arrived, which avoids dividing by zero, so an
        // empty book leaves it blank.
        buyValueField.setText(buyVolume > 0 ? Vtrade.formatPrice(buyValue/buyVolume) : "");
        repaint();
    }

    /**
     * Takes the same entry format and steps as setBuyLevels, mirrored for the sell table: the flag
     * goes in column 2, the price in column 0, and own orders get blinkNegativeColor.
     */
    public final void setSellLevels(String symbol, String levels[])
    {
        currentSymbol = symbol;
        double levelVolume, sellVolume = 0d;
        float price = 0f;
        float sellValue = 0f;

        for(int x=0; x<levels.length; x++){
            String s[] = TradeFrame.splitString(levels[x], ",");
            //еесли размер sell level 1 все уровни очищаем
            if (s.length==1){
                clearSellLevels();
                continue;
            }
            levelVolume = new Double(s[1]).doubleValue();
            sellVolume += levelVolume;
            price = Float.valueOf(s[0]).floatValue();
            sellValue += price*levelVolume;

            if(s.length >=3){
                Color tempCol = null;
                //ищем order id в Vtrade.orders
                if (Vtrade.orders.get((s.length==3?s[2]:s[3])) != null) {
                    tempCol = marketWatch.blinkNegativeColor;
                    sellOrderIds[x] = (s.length==3?s[2]:s[3]);
                } else {
                    tempCol = new Color(210-(x)*6, 190-(x)*10, 205-(x)*15);
                    sellOrderIds[x] = null;
                }
                // Column indices run in reverse here compared with the buy side, matching the
                // mirrored sell headers.
                JLabel tempL = (JLabel)sellModel.getValueAt(x, 2);
                tempL.setText((s.length==4?s[2]:"dc"));
                tempL.setBackground(tempCol);
                sellModel.setValueAt(tempL,x,2);//orderno
                tempL = (JLabel)sellModel.getValueAt(x, 1);
                tempL.setText(Vtrade.formatVolume(levelVolume));
                tempL.setBackground(tempCol);
                sellModel.setValueAt(tempL,x,1);//volume
                tempL = (JLabel)sellModel.getValueAt(x, 0);
                tempL.setText(Vtrade.formatPrice(price));
                tempL.setBackground(tempCol);
                sellModel.setValueAt(tempL,x,0);//order price
            }
        }
        //clear the rows below the received levels, with their own-order mark and order id
        for (int k = levels.length; k < 10; k++) {
            // Resets the sell rows past the received entries, as on the buy side, so no stale row
            // keeps an id for onSellRowClick.
            sellOrderIds[k] = null;
            for (int i = 0; i < 3; i++) {
                ((JLabel)sellModel.getValueAt(k, i)).setBackground(new Color(210-(k)*6, 190-(k)*10, 205-(k)*15));
            }
            JLabel tempL = (JLabel)sellModel.getValueAt(k, 2);
            tempL.setText("");
            sellModel.setValueAt(tempL, k, 2);//order no
            tempL = (JLabel)sellModel.getValueAt(k, 1);
            tempL.setText("");
            sellModel.setValueAt(tempL, k, 1);//order volume
            tempL = (JLabel)sellModel.getValueAt(k, 0);
            tempL.setText("");
            sellModel.setValueAt(tempL, k, 0);//order price
        }
        sellValueField.setText(Vtrade.formatVolume(sellVolume));
        sellVolumeField.setText(sellVolume > 0 ? Vtrade.formatPrice(sellValue/sellVolume) : "");
        repaint();
    }

    /**
     * Empties the four total fields and every cell's text on both sides. Unlike clearBuyLevels and
     * clearSellLevels, it leaves row backgrounds and the order id arrays as they are.
     */
    private void clearAll() {
        buyValueField.setText("");
        buyVolumeField.setText("");
        sellVolumeField.setText("");
        sellValueField.setText("");
        JLabel tempL;
        for (int k = 0; k < 10; k++) {
            for (int i = 0; i < 3; i++) {
                tempL = (JLabel)buyModel.getValueAt(k, i);
                tempL.setText("");
                buyModel.setValueAt(tempL, k, i);
                tempL = (JLabel)sellModel.getValueAt(k, i);
                tempL.setText("");
                sellModel.setValueAt(tempL, k, i);
            }
        }
    }

    /**
     * Runs when a buy entry has a single field. It blanks every buy cell and total, restores each
     * row's default shade and drops every stored id, so no buy row stays double-clickable.
     */
    private void clearBuyLevels()
    {
        buyValueField.setText("");
        buyVolumeField.setText("");
        JLabel tempL;
        for (int k = 0; k < 10; k++) {
            buyOrderIds[k] = null;
            for (int i = 0; i < 3; i++) {
                tempL = (JLabel)buyModel.getValueAt(k, i);
                tempL.setText("");
                tempL.setBackground(new Color(50+(k)*15, 120+(k)*12, 255));
                buyModel.setValueAt(tempL, k, i);
            }
        }
    }

    /**
     * Sell-side counterpart of clearBuyLevels, restoring the sell shades and dropping every sell
     * order id.
     */
    private void clearSellLevels()
    {
        sellVolumeField.setText("");
        sellValueField.setText("");
        JLabel tempL;
        for (int k = 0; k < 10; k++) {
            sellOrderIds[k] = null;
            for (int i = 0; i < 3; i++) {
                tempL = (JLabel)sellModel.getValueAt(k, i);
                tempL.setText("");
                tempL.setBackground(new Color(210-(k)*6, 190-(k)*10, 205-(k)*15));
                sellModel.setValueAt(tempL, k, i);
            }
        }
    }

    /**
     * Does nothing while the symbol field is empty. Otherwise it sets the order type from the
     * symbol text, builds the key SYMBOL|TYPE from the trimmed upper-case text, and retitles the
     * frame. Only when that key differs from currentSymbol does it send a request, clear the book
     * and store the key.
     */
    final void applySymbol()
    {
        if(!symbolField.getText().equalsIgnoreCase("")){
            String s = symbolField.getText().toUpperCase();
            // Examples: "ABC-PRO" selects IPO, "ABC-C1" selects CSF, and "ABC-X" selects FUT
            // unless SIF is chosen. A "-" at index 0 does not count, and plain "ABC" drops FUT,
            // CSF or IPO back to REG.
            if (s.indexOf("-") > 0) { //если have a "-" inside,
                //т.е. FUT/CSF/IPO
                if (s.indexOf("-PRO") > 0){
                        orderTypeBox.setSelectedItem("IPO");
                }else if(s.indexOf("-C")>0){
                        orderTypeBox.setSelectedItem("CSF");
                } else if(!orderTypeBox.getSelectedItem().equals("SIF")){
                        orderTypeBox.setSelectedItem("FUT");
                }
            }else{ //для подстраховки чтоб не накачать последнему символу,
                //оставшемуся от CSF/IPO/FUT типа
                if (orderTypeBox.getSelectedItem().equals("FUT") ||
                    orderTypeBox.getSelectedItem().equals("CSF") ||
                    orderTypeBox.getSelectedItem().equals("IPO")){
                    orderTypeBox.setSelectedItem("REG");
                }
            }
            // setSelectedItem above may fire the box's action event and run applySymbol again
            // first. Because the send and the clear depend on the key differing from
            // currentSymbol, which that call updates, a repeat with the same key sends nothing.
            // "abc" with FUT selected ends as key ABC|REG.
            String key = new StringBuilder(String.valueOf(symbolField.getText().trim().toUpperCase())).append("|").append(orderTypeBox.getSelectedItem()).toString();
            setTitle(new StringBuilder("Market By Order (").append(key).append(")").toString());
            try{
                if (!key.equalsIgnoreCase(currentSymbol) && !key.equals(""))
                    marketWatch.connection.send(new StringBuilder("~ONESYMBOLREQMBO|").append(key).append("|MBO$").toString());
            } catch (Exception e){
            }

            // clearAll empties the rows of the old symbol before data for the new key arrives.
            if (!key.equalsIgnoreCase(currentSymbol)) {
                clearAll();
                currentSymbol = key;
            }
        }
    }

    /**
     * Only double-clicks on rows with a stored own-order id act: the left button opens a CHANGE
     * form and the right button a CANCEL form for that id.
     */
    public final void onBuyRowClick(MouseEvent e) {
        if (e.getClickCount() >= 2) { //if double click
            int row = buyTable.rowAtPoint(e.getPoint());
            if (buyOrderIds[row] != null) {
                if (SwingUtilities.isLeftMouseButton(e)) { //if left button,
                    placeOrder("buy", buyOrderIds[row], "CHANGE");
                } else if (SwingUtilities.isRightMouseButton(e)) {//if right button,
                    placeOrder("buy", buyOrderIds[row], "CANCEL");
                }
            }
        }
    }

    /**
     * Sell-table counterpart of onBuyRowClick, reading sellOrderIds.
     */
    public final void onSellRowClick(MouseEvent e) {
        if (e.getClickCount() >= 2) { //if a double click
            int row = sellTable.rowAtPoint(e.getPoint());
            if (sellOrderIds[row] != null) {
                if (SwingUtilities.isLeftMouseButton(e)) { //if left button,
                    placeOrder("sell", sellOrderIds[row], "CHANGE");
                } else if (SwingUtilities.isRightMouseButton(e)) {//if right button,
                    placeOrder("sell", sellOrderIds[row], "CANCEL");
                }
            }
        }
    }

    /**
     * Reuses the first open order frame found by title, checking Buy Order, then Sell Order, then
     * the change-order title, then Cancel order. If none is open, it opens a buy or sell order for
     * the entry's symbol and market. The form is then filled from the OrderEntry, and side, kind,
     * type, symbol and volume are disabled.
     */
    private void placeOrder(String side, String orderid, String orderKind) {
        String symbol = symbolField.getText();
        // The id came from a row whose id was stored only while Vtrade.orders held it, so the
        // entry is looked up under that same key. The symbol filled in below is taken from this
        // frame's field, not from the entry.
        OrderEntry entry = (OrderEntry)Vtrade.orders.get(orderid);

        if (!side.equals("none")) {
            OrderFrame w = (OrderFrame) mainFrame.findFrame("Buy Order");
            if (w == null)
                w = (OrderFrame) mainFrame.findFrame("Sell Order");
            if (w == null)
                w = (OrderFrame) mainFrame.findFrame("Change former order (not recommended)");
            if (w == null)
                w = (OrderFrame) mainFrame.findFrame("Cancel order");
            //new buy or sell order window
            if (w == null) {
                if (side.equalsIgnoreCase("BUY")) {
                    mainFrame.openBuyOrder(entry.symbol, entry.market);
                    w = (OrderFrame) mainFrame.findFrame("Buy Order");
                } else if (side.equalsIgnoreCase("SELL")) {
                    mainFrame.openSellOrder(entry.symbol, entry.market);
                    w = (OrderFrame) mainFrame.findFrame("Sell Order");
                }
                //using existed buy/sell/change order window
            } else {
                if (side.equalsIgnoreCase("BUY")) {
                    w.sideBox.setSelectedItem("BUY");
                } else if (side.equalsIgnoreCase("SELL")) {
                    w.sideBox.setSelectedItem("SELL");
                }
            }

            try {
                // setSelected can throw PropertyVetoException; a veto is ignored and the form is
                // still filled.
                w.setSelected(true);
            } catch (Exception e) {
            }
            // The type follows the symbol text: "-PRO" gives IPO, any other "-" after index 0
            // gives FUT, and no "-" gives REG.
            if (symbol.indexOf("-") > 0) { //if have a "-" inside,
                //::::::::::for IPO and FUT types::::::::
                if (symbol.indexOf("-PRO") > 0) {
                    w.typeBox.setSelectedItem("IPO");
                } else {
                    w.typeBox.setSelectedItem("FUT");
                }
            } else { //::::::::for REG type::::::::::::::
                w.typeBox.setSelectedItem("REG");
            }
            //::::::::::::::::::::::::::fills the form fields:::::::::::::::::
            w.sideBox.setEnabled(false);
            w.orderKindBox.setEnabled(false);
            w.typeBox.setEnabled(false);
            w.orderKindBox.setSelectedItem(orderKind);
            w.symbolField.setText(symbol);
            w.symbolField.setEnabled(false);
            w.accountField.setText(entry.account);
            w.volumeField.setText(entry.volume);
            w.volumeField.setEnabled(false);
            w.priceField.setText(entry.price);
            w.orderNoField.setText(entry.orderNo);
            w.toFront();
            try {
                w.setSelected(true);
                // A cancel focuses the submit button; a change focuses the price field, which is
                // left enabled for editing.
                if (orderKind.equalsIgnoreCase("Cancel")) {
                    w.submitButton.grabFocus();
                } else {
                    w.symbolField.grabFocus();
                    w.priceField.requestFocus();
                }
            } catch (Exception e) {
            }
        }
    }
}

// Listeners created by MarketByOrder.

// Esc closes the frame as its close button does, so internalFrameClosing still runs.
class EscapeAction extends javax.swing.AbstractAction {
    private final MarketByOrder adaptee;

    EscapeAction(MarketByOrder adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.doDefaultCloseAction();
    }
}

/**
 * Enter in the symbol field is forwarded to applySymbol.
 */
class SymbolAction implements java.awt.event.ActionListener {
    private final MarketByOrder adaptee;

    SymbolAction(MarketByOrder adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.applySymbol();
    }
}

/**
 * Order-type box events are forwarded to applySymbol, so a new type re-requests the book under the
 * new key.
 */
class OrderTypeAction implements java.awt.event.ActionListener {
    private final MarketByOrder adaptee;

    OrderTypeAction(MarketByOrder adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.applySymbol();
    }
}

/**
 * Forwards every click on the buy table; onBuyRowClick itself filters for double-clicks and
 * own-order rows.
 */
class BuyRowListener extends java.awt.event.MouseAdapter {
    private final MarketByOrder adaptee;

    BuyRowListener(MarketByOrder adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.onBuyRowClick(e);
    }
}

/**
 * Forwards every click on the sell table to onSellRowClick, which applies the same double-click
 * and id checks.
 */
class SellRowListener extends java.awt.event.MouseAdapter {
    private final MarketByOrder adaptee;

    SellRowListener(MarketByOrder adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.onSellRowClick(e);
    }
}
