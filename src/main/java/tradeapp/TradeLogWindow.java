/*
 * Keeps the day's executed trades in the shared store Vtrade.trades and shows them in a filterable
 * table inside an internal frame. Trades come in through addTrade, which handles one live message
 * and draws it at once if it passes the filters, or through recordTrade, which handles one log
 * reply and only stores it. Both key a trade by ticket number plus the first letter of its type.
 * Filter edits, header clicks, Refresh and the market box rebuild the table from a sorted snapshot
 * of the store, adding symbol, client and grand total rows and refilling the printable text in
 * lines. The save buttons write the filtered store in one of two quoted comma-separated layouts,
 * and the column layout is kept between windows in mainWindow.dailyLogColumns.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Daily trade log window: shows executed trades with symbol, client and grand totals
 * and saves them in KSE or LSE text format.
 */
public class TradeLogWindow extends JInternalFrame implements InternalFrameListener {

    /**
     * Static, so one flag serves every window of this class. The first window built asks the
     * server for the log through resetTrades and sets it. Later windows skip the request and draw
     * whatever the store already holds.
     */
    static boolean initialized = false;

    /**
     * Default-locale formatter shared by the three total rows. Each of them sets at most two
     * fraction digits before formatting, so an average of 10.8333 shows as 10.83. With the default
     * grouping of a locale such as the US, an amount of 3250 shows as 3,250.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Plain text report for the Print button: the heading lines from addHeaderLines, then one
     * fixed-width line per drawn trade. Each refresh rebuilds it, and addTrade appends a line for
     * every new trade, whether or not that trade passed the filters.
     */
    LinkedList lines;
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * Path from the last approved save dialog. It stays set for the life of the window, and
     * saveToFile falls back to the dialog only while it is null.
     */
    private String savePath = null;
    /**
     * One reusable row of 13 cells, matching the 13 headers. Every row builder overwrites all 13
     * slots before it calls model.addRow.
     */
    private Object[] rowCells = new Object[13];
    /**
     * Symbol, account and remark of the last row actually drawn. addFilteredRows compares the next
     * entry with them to decide where a total row goes. They are not reset between rebuilds, but
     * its i != 0 test keeps the first entry of a pass from closing a group.
     */
    private String lastSymbol = "";
    private String lastAccount = "";
    private String lastRemark = "";
    /**
     * Running figures of the current symbol group. addSymbolTotal prints them, adds them into the
     * client and grand figures and then zeroes them.
     */
    private int buyQty = 0;
    private int sellQty = 0;
    private float buyAmount = 0;
    private float sellAmount = 0;
    /**
     * Running figures of the current account group. Only addSymbolTotal feeds them, and
     * addClientTotal prints and clears them.
     */
    private int clientBuyQty = 0;
    private int clientSellQty = 0;
    private float clientBuyAmount = 0;
    private float clientSellAmount = 0;
    /**
     * Number of trade rows drawn since the last grand total; it is printed in the last column of
     * the Grand Total row.
     */
    private int tradeCount = 0;
    /**
     * Figures over everything drawn since the last grand total, fed only by addSymbolTotal.
     * addGrandTotal and clearRows reset them.
     */
    private int grandBuyQty = 0;
    private int grandSellQty = 0;
    private float grandBuyAmount = 0;
    private float grandSellAmount = 0;

    /**
     * Average price of the current symbol group, recomputed after each drawn row as amount divided
     * by quantity. Example: 100 at 10.5 and then 200 at 11 gives 3250 / 300 = 10.8333.
     */
    private float symbolAvgBuy = 0;
    private float symbolAvgSell = 0;

    /**
     * Today's date as dd-mm-yy, taken once at the end of jbInit. It is used in the suggested file
     * names and as the date field of the LSE layout, so a window kept open past midnight keeps the
     * earlier date.
     */
    private String dateStamp;

    JScrollPane scrollPane = new JScrollPane();
    private JTable table;
    /**
     * Empty 0-by-13 data set that gives the model its column count before any trade is added.
     */
    private String[][] rows;
    private OrderTableModel model;
    DefaultTableColumnModel columnModel;

    private JPanel filterPanel;

    private JLabel marketLabel;
    private JComboBox marketBox;
    private JLabel symbolLabel;
    JTextField symbolField;
    private JLabel accountLabel;
    JTextField accountField;
    private JButton refreshButton;
    private JCheckBox buyBox;
    private JCheckBox sellBox;
    TradeFrame mainWindow;
    private JButton saveKseButton;
    private JButton saveLseButton;
    JTextField orderPlacerField;
    private JLabel orderPlacerLabel;
    private JLabel remarkLabel;
    JTextField remarkField;
    private JButton printButton;
    JTextField dealerField;
    private JLabel dealerLabel;
    private JButton reloadButton;
    JLabel noteLabel;
    private JCheckBox lbuyBox;
    private JCheckBox shortBox;

    /**
     * Creates the frame.
     */
    public TradeLogWindow(TradeFrame mainWindow) {
        // Every control is created before jbInit wires listeners and before any row is added.
        // Listeners attached in jbInit may rebuild the table as soon as they are registered.
        super("Daily Trade Log", true, true, false, false); // resize, close, max, iconify
        new BorderLayout();
        model = null;
        columnModel = null;
        filterPanel = new JPanel();
        marketLabel = new JLabel();
        marketBox = new JComboBox();
        symbolLabel = new JLabel();
        symbolField = new SymbolField();
        accountLabel = new JLabel();
        accountField = new JTextField();
        refreshButton = new JButton();
        buyBox = new JCheckBox();
        sellBox = new JCheckBox();
        saveKseButton = new JButton();
        saveLseButton = new JButton();
        orderPlacerField = new JTextField();
        orderPlacerLabel = new JLabel();
        remarkLabel = new JLabel();
        remarkField = new JTextField();
        printButton = new JButton();
        dealerField = new JTextField();
        dealerLabel = new JLabel();
        reloadButton = new JButton();
        noteLabel = new JLabel();
        lbuyBox = new JCheckBox();
        shortBox = new JCheckBox();
        this.mainWindow = mainWindow;
        SwingUtilities.updateComponentTreeUI(this);

        // The model gets the headers and the empty data set first, so getColumnCount returns 13
        // here. The loop then builds one TableColumn per header, each bound to the model index of
        // the same number.
        model = new OrderTableModel();
        columnModel = new DefaultTableColumnModel();
        String[] headers
                = {"Symbol", "Market", "Order#", "Type", "FillVol ", "Price", "Account#", "Action", "Order Placer", "Remark", "Dealer", "Ticket", "Time"};
        rows = new String[0][13];
        model.setDataVector(rows, headers);

        // Create columns and add them to the table column model.
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = new TableColumn(i);
            column.setHeaderValue(model.getColumnName(i));
            columnModel.addColumn(column);
        }

        // TradeTable is handed this window. The renderer and editor are registered for JComponent,
        // the type of the JLabel cells that every row builder stores.
        table = new TradeTable(this);
        table.setDefaultRenderer(JComponent.class, new CellRenderer());
        table.setDefaultEditor(JComponent.class, new CellEditor());
        // With auto-resize off, the preferred widths below stay as given. A table wider than the
        // view then scrolls sideways instead of squeezing its columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumn column;

        // Pixel widths for view columns 0 to 11 in header order; the Time column keeps the
        // TableColumn default width. restoreColumns may replace all of these with the widths saved
        // by the last closed window.
        column = columnModel.getColumn(0);
        column.setPreferredWidth(80); //sets width of a column
        column = columnModel.getColumn(1);
        column.setPreferredWidth(50);
        column = columnModel.getColumn(2);
        column.setPreferredWidth(80);
        column = columnModel.getColumn(3);
        column.setPreferredWidth(80);
        column = columnModel.getColumn(4);
        column.setPreferredWidth(60);
        column = columnModel.getColumn(5);
        column.setPreferredWidth(60);
        column = columnModel.getColumn(6);
        column.setPreferredWidth(70);
        column = columnModel.getColumn(7);
        column.setPreferredWidth(40);
        column = columnModel.getColumn(8);
        column.setPreferredWidth(70);
        column = columnModel.getColumn(9);
        column.setPreferredWidth(80);
        column = columnModel.getColumn(10);
        column.setPreferredWidth(50);
        column = columnModel.getColumn(11);
        column.setPreferredWidth(70);

        TableColumn column2 = columnModel.getColumn(11);
        column2.setPreferredWidth(70);
        table.setRowHeight(25);
        table.setEnabled(true);
        table.setForeground(new Color(105, 59, 2));

        // The model is set before the column model. The prepared column model then replaces any
        // columns the table built from the model, so the widths above are the ones that remain.
        table.setModel(model);
        table.setColumnModel(columnModel);

        // Build ColumnState object
        ColumnState colState = new ColumnState();

        // The header listener and the restoreColumns call below both act on the final column
        // model, because they run after setColumnModel. restoreColumns reapplies the order and
        // widths saved when the last window closed.
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderMouseListener(header, colState, this));

        // restore columns width order
        restoreColumns();

        // One action instance closes the frame on Escape. The frame's own maps use the default
        // when-focused condition. Each control is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
        // so the key works while that control, or anything inside it, holds focus.
        EscapeKeyAction ESCaction = new EscapeKeyAction(this);

        this.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        this.getActionMap().put("closeExecutedOrders", ESCaction);

        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        table.getActionMap().put("closeExecutedOrders", ESCaction);

        refreshButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        refreshButton.getActionMap().put("closeExecutedOrders", ESCaction);

        marketBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        marketBox.getActionMap().put("closeExecutedOrders", ESCaction);

        buyBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        buyBox.getActionMap().put("closeExecutedOrders", ESCaction);

        sellBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        sellBox.getActionMap().put("closeExecutedOrders", ESCaction);

        symbolField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        symbolField.getActionMap().put("closeExecutedOrders", ESCaction);

        accountField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        accountField.getActionMap().put("closeExecutedOrders", ESCaction);

        saveKseButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        saveKseButton.getActionMap().put("closeExecutedOrders", ESCaction);

        saveLseButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        saveLseButton.getActionMap().put("closeExecutedOrders", ESCaction);

        orderPlacerField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        orderPlacerField.getActionMap().put("closeExecutedOrders", ESCaction);

        dealerField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        dealerField.getActionMap().put("closeExecutedOrders", ESCaction);

        remarkField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        remarkField.getActionMap().put("closeExecutedOrders", ESCaction);

        refreshButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        refreshButton.getActionMap().put("closeExecutedOrders", ESCaction);

        printButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeExecutedOrders");
        printButton.getActionMap().put("closeExecutedOrders", ESCaction);

        // This window listens to its own frame events, for closing and activation, in addition to
        // the FrameStateListener added in jbInit. Both run when the frame closes.
        addInternalFrameListener(this);
        // The frame becomes visible before jbInit lays out the controls and before any trade is
        // loaded.
        show();

        // Any exception while building controls or loading trades is only printed. The already
        // visible frame stays as far as it got.
        try {
            lines = new LinkedList();
            addHeaderLines();
            jbInit();
            // Only the first window sends the log request. A later window draws the store's
            // current contents straight from collectEntries, without sorting, using mode 0, so the
            // only totals it gets are the closing ones.
            if (!initialized) {
                resetTrades(); // request the day's trade log from the server
                initialized = true;
            } else {
                lines.clear();
                addFilteredRows(collectEntries(), 0);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Builds the filter bar and table area with absolute bounds inside null layouts and wires
     * every control to its listener. It ends by setting dateStamp. The constructor calls it once,
     * after lines exists, because listeners attached here may already call rebuildTable, which
     * writes to lines.
     */
    private void jbInit() throws Exception {
        BorderFactory.createEtchedBorder(new Color(248, 254, 255), new Color(121, 124, 136));
        scrollPane.setAutoscrolls(true);
        scrollPane.setBounds(new Rectangle(4, 62, 888, 430));
        // FrameStateListener saves the column layout on close. WindowResizeListener keeps the
        // table area fitted to the frame's size.
        this.addInternalFrameListener(new FrameStateListener(this));
        this.addComponentListener(new WindowResizeListener(this));
        // With a null layout, every child needs explicit bounds. Growing and shrinking are handled
        // by hand in WindowResizeListener and internalFrameActivated.
        getContentPane().setLayout(null);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setBackground(new Color(207, 207, 207));
        table.setBackground(Color.white);
        table.setGridColor(Color.black);
        filterPanel.setBounds(new Rectangle(5, 0, 896, 58));
        filterPanel.setLayout(null);
        marketLabel.setBackground(new Color(212, 118, 140));
        marketLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        marketLabel.setAlignmentX(LEFT_ALIGNMENT);
        marketLabel.setText("MARKET");
        marketLabel.setBounds(new Rectangle(11, 6, 57, 22));
        marketBox.setBounds(new Rectangle(75, 6, 63, 22));
        // The listener is registered before the items are added. Any action event fired while the
        // list fills therefore already runs rebuildTable, which is why lines and the model must
        // exist by now.
        marketBox.addActionListener(new MarketSelectionListener(this));
        marketBox.addItem("ALL");
        marketBox.addItem("REG");
        marketBox.addItem("FUT");
        marketBox.addItem("IPO");
        marketBox.addItem("CSF");
        marketBox.addItem("KMT");
        marketBox.addItem("LMT");
        marketBox.addItem("IMT");
        marketBox.setBackground(new Color(255, 255, 255));
        // The setNextFocusableComponent calls form a Tab cycle: market, symbol, Buy, Sell, Reload,
        // Save KSE, Save LSE, account, order placer, remark, dealer, Refresh, Print and back to
        // market. LBuy and Short are not in it.
        marketBox.setNextFocusableComponent(symbolField);
        symbolLabel.setBounds(new Rectangle(154, 7, 53, 22));
        symbolLabel.setText("SYMBOL");
        symbolLabel.setAlignmentX(LEFT_ALIGNMENT);
        symbolLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        symbolLabel.setBackground(new Color(212, 118, 140));
        symbolField.setNextFocusableComponent(buyBox);
        symbolField.setText("");
        symbolField.setBounds(new Rectangle(228, 7, 82, 22));
        // Each text filter reaches rebuildTable two ways: through its focus listener when focus
        // leaves the field, and through its action listener when Enter is pressed.
        symbolField.addFocusListener(new SymbolFocusListener(this));
        symbolField.addActionListener(new SymbolActionListener(this));

        accountLabel.setBackground(new Color(212, 118, 140));
        accountLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        accountLabel.setAlignmentX(LEFT_ALIGNMENT);
        accountLabel.setText("ACCOUNT");
        accountLabel.setBounds(new Rectangle(11, 29, 67, 26));
        accountField.setNextFocusableComponent(orderPlacerField);
        accountField.setText("");
        accountField.setBounds(new Rectangle(75, 31, 63, 22));
        accountField.addFocusListener(new AccountFocusListener(this));
        accountField.addActionListener(new AccountActionListener(this));

        // Refresh goes through refreshSorted, the symbol-grouped order with a total row after each
        // symbol, unlike the filters, which rebuild in the plain order.
        refreshButton.setBounds(new Rectangle(631, 28, 127, 26));
        refreshButton.setAlignmentY(TOP_ALIGNMENT);
        refreshButton.setNextFocusableComponent(printButton);
        refreshButton.setActionCommand("Refresh");
        // The icon is looked up beside this class in package tradeapp, by its exact file name.
        refreshButton.setIcon(new ImageIcon(TradeLogWindow.class.getResource("refresh.PNG")));
        refreshButton.setMnemonic('0');
        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new RefreshListener(this));

        // Buy, LBuy and Short have no listener of their own. Changing them takes effect at the
        // next rebuild or the next live trade.
        buyBox.setBackground(Color.white);
        buyBox.setNextFocusableComponent(sellBox);
        buyBox.setOpaque(false);
        buyBox.setSelected(true);
        buyBox.setText("Buy");
        buyBox.setBounds(new Rectangle(311, 7, 46, 20));

        sellBox.setBackground(Color.white);
        sellBox.setNextFocusableComponent(reloadButton);
        sellBox.setOpaque(false);
        sellBox.setSelected(true);
        sellBox.setText("Sell");
        sellBox.setBounds(new Rectangle(408, 7, 42, 20));
        // Only the Sell box rebuilds the table as soon as it changes.
        sellBox.addActionListener(new SellBoxListener(this));

        saveKseButton.setBounds(new Rectangle(631, 1, 127, 26));
        saveKseButton.setNextFocusableComponent(saveLseButton);
        saveKseButton.setText("Save (KSE format)");
        // Both save buttons go through chooseAndSave, which reloads the trades and asks for a file
        // every time. The number passed selects the layout in saveToFile.
        saveKseButton.addActionListener(new SaveKseListener(this));
        saveLseButton.setBounds(new Rectangle(758, 1, 127, 26));
        saveLseButton.setNextFocusableComponent(accountField);
        saveLseButton.setText("Save (LSE format)");
        saveLseButton.addActionListener(new SaveLseListener(this));

        orderPlacerField.setNextFocusableComponent(remarkField);
        orderPlacerField.setText("");
        orderPlacerField.setBounds(new Rectangle(228, 32, 82, 22));
        orderPlacerField.addFocusListener(new OrderPlacerFocusListener(this));
        orderPlacerField.addActionListener(new OrderPlacerActionListener(this));
        orderPlacerLabel.setBackground(new Color(212, 118, 140));
        orderPlacerLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        orderPlacerLabel.setAlignmentX(LEFT_ALIGNMENT);
        orderPlacerLabel.setText("ORDER PLACER");
        orderPlacerLabel.setBounds(new Rectangle(139, 31, 81, 22));

        remarkLabel.setBounds(new Rectangle(314, 31, 53, 22));
        remarkLabel.setText("REMARK");
        remarkLabel.setAlignmentX(LEFT_ALIGNMENT);
        remarkLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        remarkLabel.setBackground(new Color(212, 118, 140));
        remarkField.setNextFocusableComponent(dealerField);
        remarkField.setText("");
        remarkField.setBounds(new Rectangle(368, 31, 82, 22));
        remarkField.addFocusListener(new RemarkFocusListener(this));
        remarkField.addActionListener(new RemarkActionListener(this));

        printButton.setText("Print");
        // Print sends the current text lines to ReportPrinter. It prints the last rebuild, with
        // the filters it used, plus any lines addTrade has added since.
        printButton.addActionListener(new PrintListener(this));

        printButton.setMnemonic('0');
        printButton.setActionCommand("Refresh");
        printButton.setIcon(new ImageIcon(TradeLogWindow.class.getResource("Print.PNG")));
        printButton.setAlignmentY(TOP_ALIGNMENT);
        printButton.setNextFocusableComponent(marketBox);
        printButton.setBounds(new Rectangle(758, 28, 127, 26));

        dealerField.setNextFocusableComponent(refreshButton);
        dealerField.setBounds(new Rectangle(505, 31, 82, 22));
        dealerField.addFocusListener(new DealerFocusListener(this));
        dealerField.addActionListener(new DealerActionListener(this));
        dealerLabel.setBackground(new Color(212, 118, 140));
        dealerLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        dealerLabel.setAlignmentX(LEFT_ALIGNMENT);
        dealerLabel.setText("DEALER");
        dealerLabel.setBounds(new Rectangle(457, 31, 53, 22));

        reloadButton.setBounds(new Rectangle(504, 1, 127, 26));
        reloadButton.setNextFocusableComponent(saveKseButton);
        reloadButton.setText("Reload");
        // Reload clears the store and the table and asks the server for the whole log again. The
        // button stays disabled until setControlsEnabled(true) runs.
        reloadButton.addActionListener(new ReloadListener(this));

        noteLabel.setForeground(new Color(0, 0, 125));
        noteLabel.setText("Use \u2018Reload Button\u2019 in case of missing Trades.");

        noteLabel.setBounds(new Rectangle(8, 496, 448, 15));

        // LBuy and Short start selected like Buy and Sell, so every trade type passes until a box
        // is cleared.
        lbuyBox.setSelected(true);
        lbuyBox.setText("LBuy");
        lbuyBox.setBounds(new Rectangle(356, 7, 54, 20));
        shortBox.setSelected(true);
        shortBox.setText("Short");
        shortBox.setBounds(new Rectangle(449, 7, 54, 20));
        this.filterPanel.add(this.accountLabel, null);
        this.filterPanel.add(this.marketBox, null);
        this.filterPanel.add(this.accountField, null);
        this.filterPanel.add(this.marketLabel, null);
        this.filterPanel.add(this.symbolField, null);

        this.filterPanel.add(this.orderPlacerField, null);
        this.filterPanel.add(this.orderPlacerLabel, null);
        this.filterPanel.add(this.remarkField, null);
        this.filterPanel.add(this.remarkLabel, null);
        this.filterPanel.add(this.buyBox, null);

        this.filterPanel.add(this.symbolLabel, null);
        this.filterPanel.add(this.dealerLabel, null);
        this.filterPanel.add(this.dealerField, null);
        this.filterPanel.add(this.refreshButton, null);
        this.filterPanel.add(this.saveLseButton, null);
        this.filterPanel.add(this.printButton, null);
        this.filterPanel.add(this.reloadButton, null);
        this.filterPanel.add(this.saveKseButton, null);
        this.filterPanel.add(this.lbuyBox);
        this.filterPanel.add(this.shortBox);
        this.filterPanel.add(this.sellBox, null);

        this.getContentPane().add(noteLabel, null);

        // The filter panel covers y 0 to 58, and the scroll pane begins at y 62 with the table
        // inside its viewport.
        this.getContentPane().add(this.scrollPane, null);
        scrollPane.getViewport().add(table, null);
        this.getContentPane().add(filterPanel, null);
        // The frame icon uses an absolute resource path under /tradeapp/, with the file name taken
        // from Vtrade.iconName.
        this.setFrameIcon(new ImageIcon(TradeLogWindow.class.getResource("/tradeapp/" + Vtrade.iconName)));
        filterPanel.setBackground(MarketWatchFrame.evenRowBackground);
        getContentPane().setBackground(MarketWatchFrame.evenRowBackground);
        addFocusListener(new WindowFocusListener(this));
        // Set last, so dateStamp holds a value before the constructor can reach chooseAndSave or
        // buildLseText.
        dateStamp = todayFormatted("dd-mm-yy");
    }

    /**
     * Adds a new trade from a server message to the store and, if it passes the filters, to the table.
     */
    public final synchronized boolean addTrade(String[] Args) {
        // Synchronized on the window, so addTrade, recordTrade and setControlsEnabled never
        // overlap on one window. Any exception thrown in the body goes back to the caller.
        String oderNo;
        String tradeType;
        String symbol;
        String volume;
        String rate;
        String action = "E";
        String account;
        String order_placer;
        String remark;
        String dealer;
        String time;
        String marketType;
        String ticketNo;
        // Field positions in the live message: account 0, price 5, volume 7, order 10, symbol 11,
        // time 12, type 14, market 16, ticket 17 and remark 37. A message with fewer than 18
        // fields throws ArrayIndexOutOfBoundsException before anything is stored.
        oderNo = Args[10];
        tradeType = Args[14];
        symbol = Args[11];
        volume = Args[7];
        rate = Args[5]; // Price
        account = Args[0];
        // Placer and dealer are both read from field 38. Empty last fields are not in the split.
        order_placer = Args.length > 38 ? Args[38] : "";
        remark = Args.length > 37 ? Args[37] : "";
        dealer = Args.length > 38 ? Args[38] : "";
        time = Args[12];
        marketType = Args[16];
        ticketNo = Args[17];
        // For a user of type C the dealer is a single space, so only an empty dealer filter lets
        // these trades through.
        if (TradeFrame.userType.equalsIgnoreCase("C") == true) {
            dealer = " ";
        }
        // A remark of a single dash is kept as a blank, which only an empty remark filter matches.
        if (remark.equals("-")) {
            remark = " ";
        }
        OrderEntry order_info_OR_trade_info = new OrderEntry(symbol, rate, volume, account, oderNo, tradeType, action, order_placer, remark, dealer, time, marketType, ticketNo, false);
        // Example key: ticket 4471 with type BUY gives 4471B. SELL and SHORT both give S, so for
        // one ticket only the first of the two is stored. An empty type throws
        // StringIndexOutOfBoundsException.
        String t_key = ticketNo + tradeType.charAt(0);
        // A key already in the store drops the whole message: no row, no text line and no store
        // change. A trade stored earlier by recordTrade under the same key is therefore not added
        // again.
        if (Vtrade.trades.get(t_key) == null) {
            // These are the six filters addFilteredRows uses. A text filter passes when its field
            // is empty or equal ignoring case, and the market passes on ALL or the selected name.
            if ((accountField.getText().trim().equalsIgnoreCase(order_info_OR_trade_info.account) || accountField.getText().trim().equals("")) && (symbolField.getText().trim().equalsIgnoreCase(order_info_OR_trade_info.symbol) || symbolField.getText().trim().equals("")) && (remarkField.getText().trim().equalsIgnoreCase(order_info_OR_trade_info.remark) || remarkField.getText().trim().equals("")) && (dealerField.getText().trim().equalsIgnoreCase(order_info_OR_trade_info.dealer) || dealerField.getText().trim().equals("")) && (marketBox.getSelectedItem().toString().equalsIgnoreCase(order_info_OR_trade_info.market) || marketBox.getSelectedItem().equals("ALL")) && (orderPlacerField.getText().trim().equalsIgnoreCase(order_info_OR_trade_info.placer) || orderPlacerField.getText().trim().equals(""))) {
                // BUY and LBUY get the blue background, SELL and SHORT the brown one. A type that
                // matches neither, or whose box is cleared, gets no row but is still stored.
                if ((tradeType.equalsIgnoreCase("BUY") && buyBox.isSelected()) || (tradeType.equalsIgnoreCase("LBUY") && lbuyBox.isSelected())) {
                    JLabel symbolLab = new JLabel();
                    symbolLab.setText(symbol);
                    symbolLab.setForeground(new Color(255, 255, 255));
                    symbolLab.setOpaque(true);
                    symbolLab.setBackground(new Color(18, 117, 166));
                    symbolLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[0] = symbolLab;
                    JLabel marketTypeLab = new JLabel(marketType);
                    marketTypeLab.setForeground(new Color(255, 255, 255));
                    marketTypeLab.setOpaque(true);
                    marketTypeLab.setBackground(new Color(18, 117, 166));
                    marketTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[1] = marketTypeLab;
                    JLabel orderLab = new JLabel(oderNo, SwingConstants.CENTER);
                    orderLab.setForeground(new Color(255, 255, 255));
                    orderLab.setOpaque(true);
                    orderLab.setBackground(new Color(18, 117, 166));
                    orderLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[2] = orderLab;
                    JLabel tradeTypeLab = new JLabel(" " + tradeType);
                    tradeTypeLab.setForeground(new Color(255, 255, 255));
                    tradeTypeLab.setOpaque(true);
                    tradeTypeLab.setBackground(new Color(18, 117, 166));
                    tradeTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[3] = tradeTypeLab;
                    JLabel volumeLab = new JLabel(volume, SwingConstants.RIGHT);
                    volumeLab.setForeground(new Color(255, 255, 255));
                    volumeLab.setOpaque(true);
                    volumeLab.setBackground(new Color(18, 117, 166));
                    volumeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[4] = volumeLab;
                    // The price is parsed as a float only for display, so a non-numeric price
                    // throws NumberFormatException here. The stored entry and the text line keep
                    // the raw string.
                    JLabel rateLab = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                    rateLab.setForeground(new Color(255, 255, 255));
                    rateLab.setOpaque(true);
                    rateLab.setBackground(new Color(18, 117, 166));
                    rateLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[5] = rateLab;
                    JLabel accountLab = new JLabel(account, SwingConstants.CENTER);
                    accountLab.setForeground(new Color(255, 255, 255));
                    accountLab.setOpaque(true);
                    accountLab.setBackground(new Color(18, 117, 166));
                    accountLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[6] = accountLab;
                    JLabel actionLab = new JLabel(action, SwingConstants.CENTER);
                    actionLab.setForeground(new Color(255, 255, 255));
                    actionLab.setOpaque(true);
                    actionLab.setBackground(new Color(18, 117, 166));
                    actionLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[7] = actionLab;
                    JLabel orderPlacerLab = new JLabel(order_placer);
                    orderPlacerLab.setForeground(new Color(255, 255, 255));
                    orderPlacerLab.setOpaque(true);
                    orderPlacerLab.setBackground(new Color(18, 117, 166));
                    orderPlacerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[8] = orderPlacerLab;
                    JLabel remarkLab = new JLabel(remark);
                    remarkLab.setForeground(new Color(255, 255, 255));
                    remarkLab.setOpaque(true);
                    remarkLab.setBackground(new Color(18, 117, 166));
                    remarkLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[9] = remarkLab;
                    JLabel dealerLab = new JLabel(dealer);
                    dealerLab.setForeground(new Color(255, 255, 255));
                    dealerLab.setOpaque(true);
                    dealerLab.setBackground(new Color(18, 117, 166));
                    dealerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[10] = dealerLab;
                    JLabel ticketLab = new JLabel(ticketNo);
                    ticketLab.setForeground(new Color(255, 255, 255));
                    ticketLab.setOpaque(true);
                    ticketLab.setBackground(new Color(18, 117, 166));
                    ticketLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[11] = ticketLab;

                    JLabel timeLab = new JLabel(time);
                    timeLab.setForeground(new Color(255, 255, 255));
                    timeLab.setOpaque(true);
                    timeLab.setBackground(new Color(18, 117, 166));
                    timeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[12] = timeLab;
                    // The row goes at the bottom of the table, after any total rows already there.
                    // The totals stay as they were until the next rebuild.
                    model.addRow(rowCells);
                } else if ((tradeType.equalsIgnoreCase("SELL") && sellBox.isSelected()) || (tradeType.equalsIgnoreCase("SHORT") && shortBox.isSelected())) {
                    JLabel symbolLab = new JLabel();
                    symbolLab.setForeground(new Color(255, 255, 255));
                    symbolLab.setText(symbol);
                    symbolLab.setOpaque(true);
                    symbolLab.setBackground(new Color(153, 128, 54));
                    symbolLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[0] = symbolLab;
                    JLabel marketTypeLab = new JLabel(marketType);
                    marketTypeLab.setForeground(new Color(255, 255, 255));
                    marketTypeLab.setOpaque(true);
                    marketTypeLab.setBackground(new Color(153, 128, 54));
                    marketTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[1] = marketTypeLab;
                    JLabel orderLab = new JLabel(oderNo, SwingConstants.CENTER);
                    orderLab.setForeground(new Color(255, 255, 255));
                    orderLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    orderLab.setOpaque(true);
                    orderLab.setBackground(new Color(153, 128, 54));
                    rowCells[2] = orderLab;
                    JLabel tradeTypeLab = new JLabel(" " + tradeType);
                    tradeTypeLab.setForeground(new Color(255, 255, 255));
                    tradeTypeLab.setOpaque(true);
                    tradeTypeLab.setBackground(new Color(153, 128, 54));
                    tradeTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[3] = tradeTypeLab;
                    JLabel volumeLab = new JLabel(volume, SwingConstants.RIGHT);
                    volumeLab.setForeground(new Color(255, 255, 255));
                    volumeLab.setOpaque(true);
                    volumeLab.setBackground(new Color(153, 128, 54));
                    volumeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[4] = volumeLab;
                    JLabel rateLab = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                    rateLab.setForeground(new Color(255, 255, 255));
                    rateLab.setOpaque(true);
                    rateLab.setBackground(new Color(153, 128, 54));
                    rateLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[5] = rateLab;
                    JLabel accountLab = new JLabel(account, SwingConstants.CENTER);
                    accountLab.setForeground(new Color(255, 255, 255));
                    accountLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    accountLab.setOpaque(true);
                    accountLab.setBackground(new Color(153, 128, 54));
                    rowCells[6] = accountLab;
                    JLabel actionLab = new JLabel(action, SwingConstants.CENTER);
                    actionLab.setForeground(new Color(255, 255, 255));
                    actionLab.setOpaque(true);
                    actionLab.setBackground(new Color(153, 128, 54));
                    actionLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[7] = actionLab;
                    JLabel orderPlacerLab = new JLabel(order_placer);
                    orderPlacerLab.setForeground(new Color(255, 255, 255));
                    orderPlacerLab.setOpaque(true);
                    orderPlacerLab.setBackground(new Color(153, 128, 54));
                    orderPlacerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[8] = orderPlacerLab;
                    JLabel remarkLab = new JLabel(remark);
                    remarkLab.setForeground(new Color(255, 255, 255));
                    remarkLab.setOpaque(true);
                    remarkLab.setBackground(new Color(153, 128, 54));
                    remarkLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[9] = remarkLab;
                    JLabel dealerLab = new JLabel(dealer);
                    dealerLab.setForeground(new Color(255, 255, 255));
                    dealerLab.setOpaque(true);
                    dealerLab.setBackground(new Color(153, 128, 54));
                    dealerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[10] = dealerLab;
                    JLabel ticketLab = new JLabel(ticketNo);
                    ticketLab.setForeground(new Color(255, 255, 255));
                    ticketLab.setOpaque(true);
                    ticketLab.setBackground(new Color(153, 128, 54));
                    ticketLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[11] = ticketLab;

                    JLabel timeLab = new JLabel(time);
                    timeLab.setForeground(new Color(255, 255, 255));
                    timeLab.setOpaque(true);
                    timeLab.setBackground(new Color(153, 128, 54));
                    timeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[12] = timeLab;
                    model.addRow(rowCells);
                }
            }
            // The text line is written for every new trade, including those that failed the
            // filters. The market column is always the literal REG, whatever the trade's market.
            lines.add(padRight(symbol, 10) + "REG " + padRight(time, 8) + " " + padRight(order_placer, 7) + padRight(oderNo, 9) + padRight(tradeType, 5) + padRight(volume, 6) + padRight(rate, 8) + padRight(account, 8) + remark);
            Vtrade.trades.put(t_key, order_info_OR_trade_info);
        }
        // Always true; a failure surfaces only as an exception.
        return true;
    }

    /**
     * Stores a trade from a trade log reply without adding it to the table.
     */
    public final synchronized boolean recordTrade(String[] Args) {
        String oderNo;
        String tradeType;
        String symbol;
        String volume;
        String rate;
        String action = "E";
        String account;
        String order_placer;
        String remark;
        String dealer;
        String time;
        String marketType;
        String ticketNo;
        // Log reply positions: account 0, symbol 1, volume 2, price 3, type 4, time 5, market 6,
        // order 7, ticket 11 and dealer 12, while field 10 goes to TradeFrame.lastTradeRef. Fewer
        // than 13 fields throws ArrayIndexOutOfBoundsException.
        oderNo = Args[7];
        tradeType = Args[4];
        symbol = Args[1];
        volume = Args[2];
        rate = Args[3];
        account = Args[0];
        // lastTradeRef is updated for every reply, including one whose trade is already stored.
        TradeFrame.lastTradeRef = Args[10];
        // The substring takes characters 1 to 3 of the order number, so an order number shorter
        // than 4 characters throws StringIndexOutOfBoundsException. Example: XSLF0012 gives SLF,
        // and the placer becomes the account.
        order_placer = oderNo.substring(1, 4); // if SLF, then get customer
        if (order_placer.equalsIgnoreCase("SLF")) {
            order_placer = account;
        }
        // Log trades carry no remark. Any non-empty remark filter hides them, and both save
        // layouts fall back to the account as the client id.
        remark = "";
        dealer = Args[12];
        time = Args[5];
        marketType = Args[6];
        ticketNo = Args[11];
        if (TradeFrame.userType.equalsIgnoreCase("C") == true) {
            dealer = " ";
        }
        if (remark.equals("-")) {
            remark = " ";
        }
        OrderEntry order_info_OR_trade_info = new OrderEntry(symbol, rate, volume, account, oderNo, tradeType, action, order_placer, remark, dealer, time, marketType, ticketNo, false);
        String t_key = ticketNo + tradeType.charAt(0);
        // Duplicate keys keep the first entry. No text line is written either, so the trade shows
        // up only after the next rebuild.
        if (Vtrade.trades.get(t_key) == null) {
            Vtrade.trades.put(t_key, order_info_OR_trade_info);
        }
        return true;
    }

    // rebuilds the trade table

    public final void rebuildTable() {
        // Full rebuild in the plain sort order. The text heading comes first, then clearRows
        // empties the table and zeroes the totals, then a snapshot of the store is sorted and
        // drawn. clearRows must come before addFilteredRows because the totals build up in fields.
        lines.clear();
        addHeaderLines();
        clearRows();
        Object[] objects = collectEntries();
        sortRows(objects);
        addFilteredRows(objects, 0);
        return;
    }

    /**
     * Appends a grey Symbol Total row. Its columns are 1 buy quantity, 2 sell quantity, 3 buy
     * amount, 4 sell amount, 5 average buy and 7 average sell, with the rest blank. Example: buys
     * of 100 at 10.5 and 200 at 11 show 300, 0, 3,250, 0 and 10.83.
     */
    private void addSymbolTotal() {
        numberFormat.setMaximumFractionDigits(2);
        JLabel totalLabel = new JLabel("Symbol Total");
        totalLabel.setOpaque(true);
        totalLabel.setBackground(new Color(197, 197, 197));
        totalLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[0] = totalLabel;
        JLabel totalBuyQtyLabel = new JLabel(numberFormat.format(buyQty), SwingConstants.RIGHT);
        totalBuyQtyLabel.setForeground(new Color(18, 117, 166));
        totalBuyQtyLabel.setOpaque(true);
        totalBuyQtyLabel.setBackground(new Color(197, 197, 197));
        totalBuyQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));

        rowCells[1] = totalBuyQtyLabel;
        JLabel totalSellQtyLabel = new JLabel(numberFormat.format(sellQty), SwingConstants.RIGHT);
        totalSellQtyLabel.setForeground(new Color(153, 128, 54));
        totalSellQtyLabel.setOpaque(true);
        totalSellQtyLabel.setBackground(new Color(197, 197, 197));
        totalSellQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));

        rowCells[2] = totalSellQtyLabel;
        JLabel totalBuyAmtLabel = new JLabel(numberFormat.format(buyAmount), SwingConstants.RIGHT);
        totalBuyAmtLabel.setForeground(new Color(18, 117, 166));
        totalBuyAmtLabel.setOpaque(true);
        totalBuyAmtLabel.setBackground(new Color(197, 197, 197));
        totalBuyAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[3] = totalBuyAmtLabel;
        JLabel totalSellAmtLabel = new JLabel(numberFormat.format(sellAmount), SwingConstants.RIGHT);
        totalSellAmtLabel.setForeground(new Color(153, 128, 54));
        totalSellAmtLabel.setOpaque(true);
        totalSellAmtLabel.setBackground(new Color(197, 197, 197));
        totalSellAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[4] = totalSellAmtLabel;
        JLabel totalAvgBuyLabel = new JLabel(numberFormat.format(symbolAvgBuy), SwingConstants.RIGHT);
        totalAvgBuyLabel.setForeground(new Color(18, 117, 166));
        totalAvgBuyLabel.setOpaque(true);
        totalAvgBuyLabel.setBackground(new Color(197, 197, 197));
        totalAvgBuyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[5] = totalAvgBuyLabel;
        JLabel blankLabel = new JLabel("");
        blankLabel.setForeground(new Color(153, 128, 54));
        blankLabel.setOpaque(true);
        blankLabel.setBackground(new Color(197, 197, 197));
        blankLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[6] = blankLabel;
        JLabel totalAvgSellLabel = new JLabel(numberFormat.format(symbolAvgSell), SwingConstants.RIGHT);
        totalAvgSellLabel.setForeground(new Color(153, 128, 54));
        totalAvgSellLabel.setOpaque(true);
        totalAvgSellLabel.setBackground(new Color(197, 197, 197));
        totalAvgSellLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[7] = totalAvgSellLabel;
        JLabel emptyLabel8 = new JLabel("");
        emptyLabel8.setForeground(new Color(153, 128, 54));
        emptyLabel8.setOpaque(true);
        emptyLabel8.setBackground(new Color(197, 197, 197));
        emptyLabel8.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[8] = emptyLabel8;
        JLabel emptyLabel9 = new JLabel("");
        emptyLabel9.setForeground(new Color(153, 128, 54));
        emptyLabel9.setOpaque(true);
        emptyLabel9.setBackground(new Color(197, 197, 197));
        emptyLabel9.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[9] = emptyLabel9;
        JLabel emptyLabel10 = new JLabel("");
        emptyLabel10.setForeground(new Color(153, 128, 54));
        emptyLabel10.setOpaque(true);
        emptyLabel10.setBackground(new Color(197, 197, 197));
        emptyLabel10.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[10] = emptyLabel10;
        JLabel emptyLabel11 = new JLabel("");
        emptyLabel11.setForeground(new Color(153, 128, 54));
        emptyLabel11.setOpaque(true);
        emptyLabel11.setBackground(new Color(197, 197, 197));
        emptyLabel11.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[11] = emptyLabel11;
        JLabel emptyLabel12 = new JLabel("");
        emptyLabel12.setForeground(new Color(153, 128, 54));
        emptyLabel12.setOpaque(true);
        emptyLabel12.setBackground(new Color(197, 197, 197));
        emptyLabel12.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[12] = emptyLabel12;
        model.addRow(rowCells);

        // The symbol figures are rolled up here. The client and grand rows therefore only ever
        // contain figures that have passed through a symbol total.
        grandBuyQty += buyQty;
        grandSellQty += sellQty;
        grandBuyAmount += buyAmount;
        grandSellAmount += sellAmount;

        clientBuyQty += buyQty;
        clientSellQty += sellQty;
        clientBuyAmount += buyAmount;
        clientSellAmount += sellAmount;

        // Zeroing makes buyQty + sellQty equal 0, which is the test that stops addFilteredRows
        // from writing a second total for the same group.
        buyQty = 0;
        sellQty = 0;
        buyAmount = 0;
        sellAmount = 0;

        symbolAvgBuy = 0;
        symbolAvgSell = 0;
    }

    /**
     * Appends a darker Client Total row with quantities and amounts in columns 1 to 4 and no
     * averages, then clears the client and symbol figures. It leaves the grand figures alone,
     * since addSymbolTotal already added these amounts to them.
     */
    private void addClientTotal() {
        numberFormat.setMaximumFractionDigits(2);
        JLabel totalLabel = new JLabel("Client Total");
        totalLabel.setOpaque(true);
        totalLabel.setBackground(new Color(130, 130, 130));
        totalLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[0] = totalLabel;
        JLabel totalBuyQtyLabel = new JLabel(numberFormat.format(clientBuyQty), SwingConstants.RIGHT);
        totalBuyQtyLabel.setForeground(new Color(15, 80, 110));
        totalBuyQtyLabel.setOpaque(true);
        totalBuyQtyLabel.setBackground(new Color(130, 130, 130));
        totalBuyQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[1] = totalBuyQtyLabel;
        JLabel totalSellQtyLabel = new JLabel(numberFormat.format(clientSellQty), SwingConstants.RIGHT);
        totalSellQtyLabel.setForeground(new Color(95, 80, 30));
        totalSellQtyLabel.setOpaque(true);
        totalSellQtyLabel.setBackground(new Color(130, 130, 130));
        totalSellQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[2] = totalSellQtyLabel;
        JLabel totalBuyAmtLabel = new JLabel(numberFormat.format(clientBuyAmount), SwingConstants.RIGHT);
        totalBuyAmtLabel.setForeground(new Color(15, 80, 110));
        totalBuyAmtLabel.setOpaque(true);
        totalBuyAmtLabel.setBackground(new Color(130, 130, 130));
        totalBuyAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[3] = totalBuyAmtLabel;
        JLabel totalSellAmtLabel = new JLabel(numberFormat.format(clientSellAmount), SwingConstants.RIGHT);
        totalSellAmtLabel.setForeground(new Color(95, 80, 30));
        totalSellAmtLabel.setOpaque(true);
        totalSellAmtLabel.setBackground(new Color(130, 130, 130));
        totalSellAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));

        rowCells[4] = totalSellAmtLabel;
        JLabel emptyLabel5 = new JLabel("");
        emptyLabel5.setForeground(new Color(18, 117, 166));
        emptyLabel5.setOpaque(true);
        emptyLabel5.setBackground(new Color(130, 130, 130));
        emptyLabel5.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[5] = emptyLabel5;
        JLabel emptyLabel6 = new JLabel("");
        emptyLabel6.setForeground(new Color(153, 128, 54));
        emptyLabel6.setOpaque(true);
        emptyLabel6.setBackground(new Color(130, 130, 130));
        emptyLabel6.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[6] = emptyLabel6;
        JLabel emptyLabel7 = new JLabel("");
        emptyLabel7.setForeground(new Color(153, 128, 54));
        emptyLabel7.setOpaque(true);
        emptyLabel7.setBackground(new Color(130, 130, 130));
        emptyLabel7.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[7] = emptyLabel7;
        JLabel emptyLabel8 = new JLabel("");
        emptyLabel8.setForeground(new Color(153, 128, 54));
        emptyLabel8.setOpaque(true);
        emptyLabel8.setBackground(new Color(130, 130, 130));
        emptyLabel8.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[8] = emptyLabel8;
        JLabel emptyLabel9 = new JLabel("");
        emptyLabel9.setForeground(new Color(153, 128, 54));
        emptyLabel9.setOpaque(true);
        emptyLabel9.setBackground(new Color(130, 130, 130));
        emptyLabel9.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[9] = emptyLabel9;
        JLabel emptyLabel10 = new JLabel("");
        emptyLabel10.setForeground(new Color(153, 128, 54));
        emptyLabel10.setOpaque(true);
        emptyLabel10.setBackground(new Color(130, 130, 130));
        emptyLabel10.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[10] = emptyLabel10;
        JLabel emptyLabel11 = new JLabel("");
        emptyLabel11.setForeground(new Color(153, 128, 54));
        emptyLabel11.setOpaque(true);
        emptyLabel11.setBackground(new Color(130, 130, 130));
        emptyLabel11.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[11] = emptyLabel11;
        JLabel emptyLabel12 = new JLabel("");
        emptyLabel12.setForeground(new Color(153, 128, 54));
        emptyLabel12.setOpaque(true);
        emptyLabel12.setBackground(new Color(130, 130, 130));
        emptyLabel12.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[12] = emptyLabel12;
        model.addRow(rowCells);

        clientBuyQty = 0;
        clientSellQty = 0;
        clientBuyAmount = 0;
        clientSellAmount = 0;

        buyQty = 0;
        sellQty = 0;
        buyAmount = 0;
        sellAmount = 0;
        symbolAvgBuy = 0;
        symbolAvgSell = 0;
    }

    /**
     * Appends the Grand Total row with quantities and amounts in columns 1 to 4 and the trade
     * count beside a Trades label, then zeroes every accumulator. It holds only what earlier
     * symbol totals rolled up, so each call follows an addSymbolTotal.
     */
    private void addGrandTotal() {
        numberFormat.setMaximumFractionDigits(2);
        JLabel totalLabel = new JLabel("Grand Total");
        totalLabel.setOpaque(true);
        totalLabel.setBackground(new Color(160, 160, 160));
        totalLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[0] = totalLabel;
        JLabel totalBuyQtyLabel = new JLabel(numberFormat.format(grandBuyQty), SwingConstants.RIGHT);
        totalBuyQtyLabel.setOpaque(true);
        totalBuyQtyLabel.setBackground(new Color(160, 160, 160));
        totalBuyQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[1] = totalBuyQtyLabel;
        JLabel totalSellQtyLabel = new JLabel(numberFormat.format(grandSellQty), SwingConstants.RIGHT);
        totalSellQtyLabel.setOpaque(true);
        totalSellQtyLabel.setBackground(new Color(160, 160, 160));
        totalSellQtyLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[2] = totalSellQtyLabel;
        JLabel totalBuyAmtLabel = new JLabel(numberFormat.format(grandBuyAmount), SwingConstants.RIGHT);
        totalBuyAmtLabel.setOpaque(true);
        totalBuyAmtLabel.setBackground(new Color(160, 160, 160));
        totalBuyAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[3] = totalBuyAmtLabel;
        JLabel totalSellAmtLabel = new JLabel(numberFormat.format(grandSellAmount), SwingConstants.RIGHT);
        totalSellAmtLabel.setOpaque(true);
        totalSellAmtLabel.setBackground(new Color(160, 160, 160));
        totalSellAmtLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[4] = totalSellAmtLabel;
        JLabel emptyLabel5 = new JLabel("");
        emptyLabel5.setOpaque(true);
        emptyLabel5.setBackground(new Color(160, 160, 160));
        emptyLabel5.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[5] = emptyLabel5;
        JLabel emptyLabel6 = new JLabel("");
        emptyLabel6.setOpaque(true);
        emptyLabel6.setBackground(new Color(160, 160, 160));
        emptyLabel6.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[6] = emptyLabel6;
        JLabel emptyLabel7 = new JLabel("");
        emptyLabel7.setOpaque(true);
        emptyLabel7.setBackground(new Color(160, 160, 160));
        emptyLabel7.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[7] = emptyLabel7;
        JLabel emptyLabel8 = new JLabel("");
        emptyLabel8.setOpaque(true);
        emptyLabel8.setBackground(new Color(160, 160, 160));
        emptyLabel8.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[8] = emptyLabel8;
        JLabel emptyLabel9 = new JLabel("");
        emptyLabel9.setOpaque(true);
        emptyLabel9.setBackground(new Color(160, 160, 160));
        emptyLabel9.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[9] = emptyLabel9;
        JLabel emptyLabel10 = new JLabel("");
        emptyLabel10.setOpaque(true);
        emptyLabel10.setBackground(new Color(160, 160, 160));
        emptyLabel10.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[10] = emptyLabel10;
        JLabel tradesLabel = new JLabel("Trades");
        tradesLabel.setOpaque(true);
        tradesLabel.setBackground(new Color(160, 160, 160));
        tradesLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[11] = tradesLabel;
        // The count gets two leading spaces and the same formatter as the amounts; for example,
        // 1234 shows as two spaces and 1,234 where the locale groups thousands.
        JLabel totalTradesLabel = new JLabel("  " + numberFormat.format(tradeCount));
        totalTradesLabel.setOpaque(true);
        totalTradesLabel.setBackground(new Color(160, 160, 160));
        totalTradesLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        rowCells[12] = totalTradesLabel;
        model.addRow(rowCells);

        tradeCount = 0;
        grandBuyQty = 0;
        grandSellQty = 0;
        grandBuyAmount = 0;
        grandSellAmount = 0;

        clientBuyQty = 0;
        clientSellQty = 0;
        clientBuyAmount = 0;
        clientSellAmount = 0;

        buyQty = 0;
        sellQty = 0;
        buyAmount = 0;
        sellAmount = 0;
        symbolAvgBuy = 0;
        symbolAvgSell = 0;
    }

    /**
     * Draws the given entries in order, skipping those that fail the filters. Mode decides where
     * total rows go: 0 only at the end; 1 at each symbol change; 2 at each account change, adding
     * a client total, and at each symbol change; 3 at each remark change, adding a grand total,
     * and at each symbol change. Totals build up in fields, so callers run clearRows first.
     */
    public final void addFilteredRows(Object[] dataRows, int mode) {
        // Filter values are read once per pass, so edits made during a rebuild do not affect it.
        boolean buy = buyBox.isSelected();
        boolean lbuy = lbuyBox.isSelected();
        boolean sell = sellBox.isSelected();
        boolean shorts = shortBox.isSelected();
        String account = accountField.getText().trim();
        String symbol = symbolField.getText().trim();
        String order_placer = orderPlacerField.getText().trim();
        String userId = dealerField.getText().trim();
        String remark = remarkField.getText().trim();
        // i counts entries of the array, not drawn rows. The first-entry and last-entry tests
        // therefore refer to entries whether or not they pass the filters.
        for (int i = 0; i < dataRows.length; i++) {
            OrderEntry order_info_OR_trade_info = (OrderEntry) dataRows[i];
            // A break is checked before the current entry is handled, against the last row
            // actually drawn. The pending-quantity test skips it when nothing was drawn since the
            // last total. Example in mode 1: drawn symbols A, A, B give a Symbol Total after the
            // second A, written when B is reached.
            if (mode == 1) { // totals per symbol
                if (!lastSymbol.equalsIgnoreCase(order_info_OR_trade_info.symbol) && i != 0 && buyQty + sellQty != 0) {
                    addSymbolTotal();
                }
            } else if (mode == 2) { // totals per account
                // An account change closes both the symbol group and the client group. A symbol
                // change within the same account closes only the symbol group.
                if (lastAccount.equalsIgnoreCase(order_info_OR_trade_info.account) == false && i != 0 && buyQty + sellQty != 0) {
                    addSymbolTotal();
                    addClientTotal();
                } else if (lastSymbol.equalsIgnoreCase(order_info_OR_trade_info.symbol) == false && i != 0 && buyQty + sellQty != 0) {
                    addSymbolTotal();
                }
            } else if (mode == 3) { // totals per remark
                // A remark change closes the symbol group and then writes a grand total, which
                // also resets the trade count and the client figures.
                if (lastRemark.equalsIgnoreCase(order_info_OR_trade_info.remark) == false && i != 0 && buyQty + sellQty != 0) {
                    addSymbolTotal();
                    addGrandTotal();
                } else if (lastSymbol.equalsIgnoreCase(order_info_OR_trade_info.symbol) == false && i != 0 && buyQty + sellQty != 0) {
                    addSymbolTotal();
                }
            }

            if ((account.equalsIgnoreCase(order_info_OR_trade_info.account) || account.equals("")) && (symbol.equalsIgnoreCase(order_info_OR_trade_info.symbol) || symbol.equals("")) && (remark.equalsIgnoreCase(order_info_OR_trade_info.remark) || remark.equals("")) && (userId.equalsIgnoreCase(order_info_OR_trade_info.dealer) || userId.equals("")) && (marketBox.getSelectedItem().toString().equalsIgnoreCase(order_info_OR_trade_info.market) || marketBox.getSelectedItem().equals("ALL")) && (order_placer.equalsIgnoreCase(order_info_OR_trade_info.placer) || order_placer.equals(""))) {
                // Type names are compared ignoring case. A type outside the four names draws
                // nothing and adds nothing to any total.
                if ((order_info_OR_trade_info.type.equalsIgnoreCase("BUY") && buy) || (order_info_OR_trade_info.type.equalsIgnoreCase("LBUY") && lbuy)) {
                    JLabel symbolLab = new JLabel(order_info_OR_trade_info.symbol);
                    symbolLab.setForeground(new Color(255, 255, 255));
                    symbolLab.setOpaque(true);
                    symbolLab.setBackground(new Color(18, 117, 166));
                    symbolLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[0] = symbolLab;
                    JLabel marketTypeLab = new JLabel(order_info_OR_trade_info.market);
                    marketTypeLab.setForeground(new Color(255, 255, 255));
                    marketTypeLab.setOpaque(true);
                    marketTypeLab.setBackground(new Color(18, 117, 166));
                    marketTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[1] = marketTypeLab;
                    JLabel orderLab = new JLabel(order_info_OR_trade_info.orderNo, SwingConstants.CENTER);
                    orderLab.setForeground(new Color(255, 255, 255));
                    orderLab.setOpaque(true);
                    orderLab.setBackground(new Color(18, 117, 166));
                    orderLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[2] = orderLab;
                    JLabel orderTypeLab = new JLabel(" " + order_info_OR_trade_info.type);
                    orderTypeLab.setForeground(new Color(255, 255, 255));
                    orderTypeLab.setOpaque(true);
                    orderTypeLab.setBackground(new Color(18, 117, 166));
                    orderTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[3] = orderTypeLab;
                    JLabel quantityLab = new JLabel(order_info_OR_trade_info.volume, SwingConstants.RIGHT);
                    quantityLab.setForeground(new Color(255, 255, 255));
                    quantityLab.setOpaque(true);
                    quantityLab.setBackground(new Color(18, 117, 166));
                    quantityLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[4] = quantityLab;
                    JLabel priceLab = new JLabel(Vtrade.priceFormat.format(new Float(new Float(order_info_OR_trade_info.price).floatValue()).floatValue()), SwingConstants.RIGHT);
                    priceLab.setForeground(new Color(255, 255, 255));
                    priceLab.setOpaque(true);
                    priceLab.setBackground(new Color(18, 117, 166));
                    priceLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[5] = priceLab;
                    JLabel clientAccLab = new JLabel(order_info_OR_trade_info.account, SwingConstants.CENTER);
                    clientAccLab.setForeground(new Color(255, 255, 255));
                    clientAccLab.setOpaque(true);
                    clientAccLab.setBackground(new Color(18, 117, 166));
                    clientAccLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[6] = clientAccLab;
                    JLabel actionLab = new JLabel(order_info_OR_trade_info.status, SwingConstants.CENTER);
                    actionLab.setForeground(new Color(255, 255, 255));
                    actionLab.setOpaque(true);
                    actionLab.setBackground(new Color(18, 117, 166));
                    actionLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[7] = actionLab;
                    JLabel orderPlacerLab = new JLabel(order_info_OR_trade_info.placer);
                    orderPlacerLab.setForeground(new Color(255, 255, 255));
                    orderPlacerLab.setOpaque(true);
                    orderPlacerLab.setBackground(new Color(18, 117, 166));
                    orderPlacerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[8] = orderPlacerLab;
                    JLabel remarkLab = new JLabel(order_info_OR_trade_info.remark);
                    remarkLab.setForeground(new Color(255, 255, 255));
                    remarkLab.setOpaque(true);
                    remarkLab.setBackground(new Color(18, 117, 166));
                    remarkLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[9] = remarkLab;
                    JLabel userIDLab = new JLabel(order_info_OR_trade_info.dealer);
                    userIDLab.setForeground(new Color(255, 255, 255));
                    userIDLab.setOpaque(true);
                    userIDLab.setBackground(new Color(18, 117, 166));
                    userIDLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[10] = userIDLab;
                    JLabel lableTicketNo = new JLabel(order_info_OR_trade_info.ticket);
                    lableTicketNo.setForeground(new Color(255, 255, 255));
                    lableTicketNo.setOpaque(true);
                    lableTicketNo.setBackground(new Color(18, 117, 166));
                    lableTicketNo.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[11] = lableTicketNo;
                    JLabel lableTime = new JLabel(order_info_OR_trade_info.time);
                    lableTime.setForeground(new Color(255, 255, 255));
                    lableTime.setOpaque(true);
                    lableTime.setBackground(new Color(18, 117, 166));
                    lableTime.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[12] = lableTime;
                    model.addRow(rowCells);
                    // Fixed-width text: symbol 10, REG, time 8, placer 7, order 9, type 5, volume
                    // 6, price 8, account 8, then the remark. padRight gives a shorter value one
                    // extra space, so BUY in width 5 takes 6 characters. A value at or over its
                    // width is cut to exactly that width.
                    lines.add(padRight(order_info_OR_trade_info.symbol, 10)
                            + "REG " + padRight(order_info_OR_trade_info.time, 8) + " " + padRight(order_info_OR_trade_info.placer, 7)
                            + padRight(order_info_OR_trade_info.orderNo, 9) + padRight(order_info_OR_trade_info.type, 5) + padRight(order_info_OR_trade_info.volume, 6)
                            + padRight(order_info_OR_trade_info.price, 8) + padRight(order_info_OR_trade_info.account, 8) + order_info_OR_trade_info.remark);
                    // These are set only after drawing, so entries that fail the filters never
                    // cause a break.
                    lastSymbol = order_info_OR_trade_info.symbol;
                    lastAccount = order_info_OR_trade_info.account;
                    lastRemark = order_info_OR_trade_info.remark;
                    // new Integer and new Float throw NumberFormatException on a volume such as
                    // 100.5 or an empty price, and nothing here catches it. Example: 200 at 11
                    // adds 200 to buyQty and 2200 to buyAmount.
                    buyQty = buyQty + new Integer(order_info_OR_trade_info.volume).intValue();
                    tradeCount++;
                    buyAmount = buyAmount + new Float(order_info_OR_trade_info.price) * new Integer(order_info_OR_trade_info.volume).intValue();
                    // This is float division, so a group whose total quantity is still zero gives
                    // NaN instead of throwing.
                    symbolAvgBuy = buyAmount / buyQty;
                    // On the last entry the closing totals are written here. The end check below
                    // then finds nothing pending and adds no second set.
                    if (i == dataRows.length - 1) {
                        addSymbolTotal();
                        if (mode == 2) {
                            addClientTotal();
                        }
                        addGrandTotal();
                    }
                } else if ((order_info_OR_trade_info.type.equalsIgnoreCase("SELL") && sell) || (order_info_OR_trade_info.type.equalsIgnoreCase("SHORT") && shorts)) {
                    JLabel symbolLab = new JLabel(order_info_OR_trade_info.symbol);
                    symbolLab.setForeground(new Color(255, 255, 255));
                    symbolLab.setOpaque(true);
                    symbolLab.setBackground(new Color(153, 128, 54));
                    symbolLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[0] = symbolLab;
                    JLabel marketTypeLab = new JLabel(order_info_OR_trade_info.market);
                    marketTypeLab.setForeground(new Color(255, 255, 255));
                    marketTypeLab.setOpaque(true);
                    marketTypeLab.setBackground(new Color(153, 128, 54));
                    marketTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[1] = marketTypeLab;
                    JLabel orderLab = new JLabel(order_info_OR_trade_info.orderNo, SwingConstants.CENTER);
                    orderLab.setForeground(new Color(255, 255, 255));
                    orderLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    orderLab.setOpaque(true);
                    orderLab.setBackground(new Color(153, 128, 54));
                    rowCells[2] = orderLab;
                    JLabel orderTypeLab = new JLabel(" " + order_info_OR_trade_info.type);
                    orderTypeLab.setForeground(new Color(255, 255, 255));
                    orderTypeLab.setOpaque(true);
                    orderTypeLab.setBackground(new Color(153, 128, 54));
                    orderTypeLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[3] = orderTypeLab;
                    JLabel quantityLab = new JLabel(order_info_OR_trade_info.volume, SwingConstants.RIGHT);
                    quantityLab.setForeground(new Color(255, 255, 255));
                    quantityLab.setOpaque(true);
                    quantityLab.setBackground(new Color(153, 128, 54));
                    quantityLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[4] = quantityLab;
                    JLabel priceLab = new JLabel(Vtrade.priceFormat.format(new Float(order_info_OR_trade_info.price).floatValue()), SwingConstants.RIGHT);
                    priceLab.setForeground(new Color(255, 255, 255));
                    priceLab.setOpaque(true);
                    priceLab.setBackground(new Color(153, 128, 54));
                    priceLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[5] = priceLab;
                    JLabel clientAccLab = new JLabel(order_info_OR_trade_info.account, SwingConstants.CENTER);
                    clientAccLab.setForeground(new Color(255, 255, 255));
                    clientAccLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    clientAccLab.setOpaque(true);
                    clientAccLab.setBackground(new Color(153, 128, 54));
                    rowCells[6] = clientAccLab;
                    JLabel actionLab = new JLabel(order_info_OR_trade_info.status, SwingConstants.CENTER);
                    actionLab.setForeground(new Color(255, 255, 255));
                    actionLab.setOpaque(true);
                    actionLab.setBackground(new Color(153, 128, 54));
                    actionLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[7] = actionLab;
                    JLabel orderPlacerLab = new JLabel(order_info_OR_trade_info.placer);
                    orderPlacerLab.setForeground(new Color(255, 255, 255));
                    orderPlacerLab.setOpaque(true);
                    orderPlacerLab.setBackground(new Color(153, 128, 54));
                    orderPlacerLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[8] = orderPlacerLab;
                    JLabel remarkLab = new JLabel(order_info_OR_trade_info.remark);
                    remarkLab.setForeground(new Color(255, 255, 255));
                    remarkLab.setOpaque(true);
                    remarkLab.setBackground(new Color(153, 128, 54));
                    remarkLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[9] = remarkLab;
                    JLabel userIDLab = new JLabel(order_info_OR_trade_info.dealer);
                    userIDLab.setForeground(new Color(255, 255, 255));
                    userIDLab.setOpaque(true);
                    userIDLab.setBackground(new Color(153, 128, 54));
                    userIDLab.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[10] = userIDLab;
                    JLabel lableTicketNo = new JLabel(order_info_OR_trade_info.ticket);
                    lableTicketNo.setForeground(new Color(255, 255, 255));
                    lableTicketNo.setOpaque(true);
                    lableTicketNo.setBackground(new Color(153, 128, 54));
                    lableTicketNo.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[11] = lableTicketNo;
                    JLabel lableTime = new JLabel(order_info_OR_trade_info.time);
                    lableTime.setForeground(new Color(255, 255, 255));
                    lableTime.setOpaque(true);
                    lableTime.setBackground(new Color(153, 128, 54));
                    lableTime.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    rowCells[12] = lableTime;
                    model.addRow(rowCells);
                    lines.add(padRight(order_info_OR_trade_info.symbol, 10)
                            + "REG " + padRight(order_info_OR_trade_info.time, 8) + " " + padRight(order_info_OR_trade_info.placer, 7)
                            + padRight(order_info_OR_trade_info.orderNo, 9) + padRight(order_info_OR_trade_info.type, 5) + padRight(order_info_OR_trade_info.volume, 6)
                            + padRight(order_info_OR_trade_info.price, 8) + padRight(order_info_OR_trade_info.account, 8) + order_info_OR_trade_info.remark);
                    lastSymbol = order_info_OR_trade_info.symbol;
                    lastAccount = order_info_OR_trade_info.account;
                    lastRemark = order_info_OR_trade_info.remark;
                    tradeCount++;
                    // Same accounting as the buy branch, applied to the sell figures and the
                    // average sell price.
                    sellQty = sellQty + new Integer(order_info_OR_trade_info.volume).intValue();
                    sellAmount = sellAmount + new Float(order_info_OR_trade_info.price) * new Integer(order_info_OR_trade_info.volume).intValue();
                    symbolAvgSell = sellAmount / sellQty;
                    if (i == dataRows.length - 1) {
                        addSymbolTotal();
                        if (mode == 2) {
                            addClientTotal();
                        }
                        addGrandTotal();
                    }
                }
            }
            // Handles a last entry that drew no row. If figures are still pending, the closing
            // totals go here; if nothing is pending, no total row is added, so a pass that draws
            // nothing leaves the table empty.
            if (i == dataRows.length - 1) {
                if (buyQty + sellQty != 0) {
                    addSymbolTotal();
                    if (mode == 2) {
                        addClientTotal();
                    }
                    addGrandTotal();
                }
            }
        }
    }

    /**
     * Both closing and closed drop the table model and update the main window's saved frame bounds.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        // After close the model field is null, so methods that add or remove rows are meant for an
        // open window only. System.gc only asks for a collection.
        model = null;
        System.gc();
        mainWindow.refreshFrameBounds();
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        model = null;
        System.gc();
        mainWindow.refreshFrameBounds();
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    /**
     * Only the height is refitted: the scroll pane keeps its width and ends 100 pixels above the
     * frame's bottom, and the note sits 40 pixels up. A 560-pixel frame gives a 460-pixel table
     * area and the note at y 520.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        scrollPane.setSize(scrollPane.getWidth(), this.getHeight() - 100);
        noteLabel.setBounds(new Rectangle(8, this.getHeight() - 40, 448, 15));
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        // Tells the main window which window was last used, by title.
        mainWindow.touchRecent(title);
    }

    /**
     * Zeroes every accumulator and empties the table. It does not touch lines or the store, so
     * callers that rebuild the text clear lines and call addHeaderLines themselves.
     */
    final void clearRows() {
        tradeCount = 0;
        grandBuyQty = 0;
        grandSellQty = 0;
        grandBuyAmount = 0;
        grandSellAmount = 0;

        clientBuyQty = 0;
        clientSellQty = 0;
        clientBuyAmount = 0;
        clientSellAmount = 0;

        buyQty = 0;
        sellQty = 0;
        buyAmount = 0;
        sellAmount = 0;
        symbolAvgBuy = 0;
        symbolAvgSell = 0;

        // Row 0 is removed as many times as the row count taken before the loop, so the loop runs
        // exactly once per existing row.
        int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            model.removeRow(0);
        }

        // Pauses the calling thread for 10 milliseconds. An interrupt ends the pause early and is
        // swallowed, leaving the thread's interrupted status cleared.
        try {
            Thread.currentThread();
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Arrays.sort on objects is stable, so the second sort sets the final order. TradeSorter only
     * decides between entries that TradeOrderSorter treats as equal.
     */
    private static void sortRows(Object[] r) {
        Arrays.sort(r, new TradeSorter());
        Arrays.sort(r, new TradeOrderSorter());
    }

    /**
     * Copies the store's values into a new array in the store's enumeration order; callers sort it
     * when they need a fixed order. The array is sized from size() first, so the store must not
     * change during the copy.
     */
    static Object[] collectEntries() {
        Object[] r = new Object[Vtrade.trades.size()];
        Enumeration rowEnum = Vtrade.trades.elements();
        int count = -1;
        while (rowEnum.hasMoreElements()) {
            r[++count] = rowEnum.nextElement();
        }
        return r;
    }

    /**
     * Same steps as rebuildTable. A header click on any column other than Symbol uses it, so the
     * result does not depend on which of those columns was clicked.
     */
    final void refresh() {
        lines.clear();
        addHeaderLines();
        clearRows();
        Object[] objects = collectEntries();
        sortRows(objects);
        addFilteredRows(objects, 0);
    }

    /**
     * Six heading lines: the title after 31 characters of padding, the current time, the date as
     * dd-mm-yy, a rule, the column titles and another rule.
     */
    final void addHeaderLines() {
        lines.add(padRight(" ", 30) + "Trade History");
        lines.add("Time: " + currentTime());
        lines.add("Date: " + todayFormatted("dd-mm-yy"));
        lines.add("------------------------------------------------------------------------------");
        lines.add(padRight("Symbol", 8) + "Market Time   " + " " + padRight("Placer", 7)
                + padRight("OrderNo", 9) + padRight("Type", 5) + padRight("Volume", 6)
                + padRight(" Rate", 7) + padRight(" Account", 9) + "Remark");
        lines.add("------------------------------------------------------------------------------");
    }

    final void refreshSorted() {
        lines.clear();
        addHeaderLines();
        clearRows();
        Object[] objects = collectEntries();
        // All three sorts reorder the same array in place,
        // so the rows reach addFilteredRows in TradeSorter order, with ties kept in the order
        // left by the two earlier sorts.
        Arrays.sort(objects, new TradeOrderSorter());
        Arrays.sort(objects, new TradeTimeSorter());
        Arrays.sort(objects, new TradeSorter());
        // Mode 1 writes a Symbol Total wherever consecutive drawn rows change symbol, so the
        // groups come out as the sort above arranged them.
        addFilteredRows(objects, 1);
    }

    /**
     * Writes layout 1 (KSE) or 2 (LSE) to savePath, replacing the file's contents, and returns
     * false if anything throws. With no path yet it goes through chooseAndSave to ask for one.
     */
    private boolean saveToFile(int format) {
        if (savePath == null) {
            return chooseAndSave(format);
        }
        try {
            File logFile = new File(savePath);
            String text = "Kim";
            if (format == 1) {
                text = buildKseText();
            } else if (format == 2) {
                text = buildLseText();
            }

            // try-with-resources closes the writer even when write throws. FileWriter encodes with
            // the platform default charset.
            try (FileWriter fileWriter = new FileWriter(logFile)) {
                fileWriter.write(text);
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Calls resetTrades before showing the dialog, so the file holds whatever the store contains
     * at the moment the dialog is approved. The suggested name is KSEtradeLog or LSEtradeLog plus
     * dateStamp, for example KSEtradeLog07-03-24.txt.
     */
    final boolean chooseAndSave(int format) {
        resetTrades();
        this.repaint();
        String suggestedName;
        if (format == 1) {
            suggestedName = "KSEtradeLog" + dateStamp + ".txt";
        } else {
            suggestedName = "LSEtradeLog" + dateStamp + ".txt";
        }

        File defaultFile = new File(suggestedName);
        fileChooser.setSelectedFile(defaultFile);
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Setting savePath here lets the saveToFile call below write at once instead of
            // opening the dialog again.
            savePath = fileChooser.getSelectedFile().getPath();
            this.repaint();
            return saveToFile(format);
        } else {
            this.repaint();
            return false;
        }
    }

    /**
     * One heading line, then for each stored trade that passes the boxes and filters a line of 20
     * quoted, comma-separated fields ending in a space and CRLF. Trades are read straight from the
     * store in its enumeration order, so the table's sort and total rows play no part.
     */
    private String buildKseText() {
        String Res = "";
        // The from and to times in the heading are fixed text. Only the dates and the current time
        // change.
        Res += "Daily Trade Log for "  + todayFormatted("dd/mm/yy") + ", from 00:00:00 to 23:59:00 as per "  + todayFormatted("dd/mm/yy") + ", " + currentTime() + " \r\n";
        Enumeration orderEnum = Vtrade.trades.elements();
        while (orderEnum.hasMoreElements()) {
            OrderEntry order = (OrderEntry) orderEnum.nextElement();
            boolean buy = buyBox.isSelected();
            boolean sell = sellBox.isSelected();
            boolean lbuy = lbuyBox.isSelected();
            boolean shorts = shortBox.isSelected();
            String account = accountField.getText().trim();
            String symbol = symbolField.getText().trim();
            String order_placer = orderPlacerField.getText().trim();
            String userId = dealerField.getText().trim();
            String remark = remarkField.getText().trim();

            // The table's filters plus the four type boxes. A trade whose type is none of BUY,
            // LBUY, SELL or SHORT is never written.
            if ((((order.type.equalsIgnoreCase("BUY") && buy || order.type.equalsIgnoreCase("LBUY") && lbuy) ||  (order.type.equalsIgnoreCase("SELL") && sell || order.type.equalsIgnoreCase("SHORT") && shorts)) && (order.account.equalsIgnoreCase(account) || account.equals("")) && (order.symbol.equalsIgnoreCase(symbol) || symbol.equals("")) && (order.placer.equalsIgnoreCase(order_placer) || order_placer.equals("")) && (order.dealer.equalsIgnoreCase(userId) || userId.equals("")) && (order.remark.equalsIgnoreCase(remark) || remark.equals("")) && (marketBox.getSelectedItem().toString().equalsIgnoreCase(order.market) || marketBox.getSelectedItem().equals("ALL")))) {
                // Client id rule: a non-blank remark wins. Otherwise it is the text after the
                // first // in the account, when // is not at position 0; otherwise it is the whole
                // account. Example: account AC12//C77 with no remark gives C77.
                String client_ID = order.account;
                if (order.remark.trim().equalsIgnoreCase("") == false) {
                    client_ID = order.remark;
                } else if (order.account.indexOf("//") > 0) {
                    client_ID = order.account.substring(order.account.indexOf("//") + 2);
                } else {
                    client_ID = order.account;
                }
                // The amount field is volume times price as floats, so 300 at 10.5 prints 3150.0.
                // Both values must parse, or NumberFormatException ends the save.
                Res += "\"" + Vtrade.brokerCode + "\",\"" + order.market + "\",\"" + order.symbol + "\",\"" + client_ID + "\",\"" + "" + "\",\"" + order.time + "\",\"" + order.orderNo + "\",\"Filled\",\"" + order.type + "\",\"" + order.volume + "\",\"" + order.volume + "\",\"" + order.volume + "\",\"" + order.price + "\",\"" + "dc" + "\",\"" + order.ticket + "\",\"" + "" + "\",\"" + "" + "\",\"" + new Float(order.volume).floatValue() * new Float(order.price).floatValue() + "\",\"" + order.placer + "\",\"" + order.remark + "\" \r\n";
            }
        }
        return Res;
    }

    /**
     * Same selection and client-id rules as buildKseText, but with no heading line. Each trade
     * becomes one line of 24 quoted fields, with dateStamp as the trade date and fixed values such
     * as Filled, Regular and REG.
     */
    private String buildLseText() {
        String Res = "";
        Enumeration orderEnum = Vtrade.trades.elements();
        while (orderEnum.hasMoreElements()) {
            OrderEntry order = (OrderEntry) orderEnum.nextElement();
            boolean buy = buyBox.isSelected();
            boolean sell = sellBox.isSelected();
            boolean lbuy = lbuyBox.isSelected();
            boolean shorts = shortBox.isSelected();
            String account = accountField.getText().trim();
            String symbol = symbolField.getText().trim();
            String order_placer = orderPlacerField.getText().trim();
            String userId = dealerField.getText().trim();
            String remark = remarkField.getText().trim();

            if ((((order.type.equalsIgnoreCase("BUY") && buy || order.type.equalsIgnoreCase("LBUY") && lbuy) ||  (order.type.equalsIgnoreCase("SELL") && sell || order.type.equalsIgnoreCase("SHORT") && shorts)) && (order.account.equalsIgnoreCase(account) || account.equals("")) && (order.symbol.equalsIgnoreCase(symbol) || symbol.equals("")) && (order.placer.equalsIgnoreCase(order_placer) || order_placer.equals("")) && (order.dealer.equalsIgnoreCase(userId) || userId.equals("")) && (order.remark.equalsIgnoreCase(remark) || remark.equals("")) && (marketBox.getSelectedItem().toString().equalsIgnoreCase(order.market) || marketBox.getSelectedItem().equals("ALL")))) {
                String client_ID = order.account;
                if (order.remark.trim().equalsIgnoreCase("") == false) {
                    client_ID = order.remark;
                } else if (order.account.indexOf("//") > 0) {
                    client_ID = order.account.substring(order.account.indexOf("//") + 2);
                } else {
                    client_ID = order.account;
                }
                Res += "\"\",\"" + order.orderNo + "\",\"Filled\",\"" + order.type + "\",\"" + order.symbol + "\",\"" + order.volume + "\",\"\",\"\",\"" + order.price + "\",\"" + dateStamp + "\",\"" + order.time + "\",\"\",\"" + order.ticket + "\",\"" + client_ID + "\",\"Regular\",\"\",\"" + Vtrade.brokerCode + "\",\"\",\"\",\"REG\",\"" + Vtrade.brokerCode + "\",\"\",\"" + order.placer + "\",\"" + order.remark + "\" \r\n";
            }
        }
        return Res;
    }

    /**
     * Splits the US SHORT date on "/" in the order month/day/year. One-digit parts
     * are padded, so 3/7/24 becomes "07-03-24" in dd-mm-yy. A non-numeric part throws
     * NumberFormatException. An unknown format name returns the US short date unchanged.
     */
    private static String todayFormatted(String formatType) {
        Calendar now = Calendar.getInstance();
        Date currentTime = now.getTime();
        // The US short format fixes the month/day/year order of the split below, whatever the
        // default locale is.
        String dateString = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(currentTime); // MM/dd/yy
        StringTokenizer dateTokens = new StringTokenizer(dateString, "/");
        String month = dateTokens.nextToken();
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = dateTokens.nextToken();
        if (day.length() == 1) {
            day = "0" + day;
        }
        String year = dateTokens.nextToken();
        // Adding 20 and then taking substring(2) leaves the two-digit year unchanged: 24 becomes
        // 2024 and then 24 again.
        year = "20" + year;
        new Integer(month);
        new Integer(day);
        new Integer(year);
        if (formatType.equalsIgnoreCase("mm-dd-yy")) {
            dateString = month + "-" + day + "-" + year.substring(2);
        } else if (formatType.equalsIgnoreCase("dd-mm-yy")) {
            dateString = day + "-" + month + "-" + year.substring(2);
        } else if (formatType.equalsIgnoreCase("dd/mm/yy")) {
            dateString = day + "/" + month + "/" + year.substring(2);
        }
        return dateString;
    }

    /**
     * Example: five past nine and seven seconds in the morning is written as 9:5:7.
     */
    private static String currentTime() {
        Calendar cal = new GregorianCalendar();
        int hours = cal.get(Calendar.HOUR_OF_DAY);     // 0..23
        int minutes = cal.get(Calendar.MINUTE);         // 0..59
        int seconds = cal.get(Calendar.SECOND);         // 0..59
        return hours + ":" + minutes + ":" + seconds; // 24 hours, no zero padding
    }

    /**
     * A shorter string gets spaces up to one past the width, so padRight("AB", 4) is AB plus three
     * spaces, 5 characters in all. A string at or over the width is cut to exactly that width, so
     * padRight("ABCDE", 4) is ABCD. A null argument throws NullPointerException.
     */
    private static String padRight(String s, int lengthIs) {
        int j, i = s.length();
        if (i < lengthIs) {
            for (j = i; j <= lengthIs; j++) {
                s += " ";
            }
            return s;
        } else {
            return s.substring(0, lengthIs);
        }
    }

    /**
     * Reapplies the entries saveColumns wrote, one per view position from 0 to 12, as
     * header,width,viewIndex,modelIndex. Each entry moves the column with that model index to its
     * saved position and sets its width. Because entries come in view order, positions 0 to i are
     * final after entry i. Example: Price,60,2,5 puts model column 5 third, 60 pixels wide.
     */
    private void restoreColumns() {
        // Any exception, such as a number that does not parse, ends the restore at that entry and
        // leaves the remaining columns as they were.
        try {
            // for all header columns
            for (int i = 0; i < /*column count*/13; i++) {
                // split with ","
                String[] str = TradeFrame.splitString(mainWindow.dailyLogColumns[i], ",");
                // Entries that do not split into exactly four parts are skipped, and that column
                // keeps its current place and width.
                if (str.length == 4) {
                    int width = new Integer(str[1]).intValue();
                    int moveLocation = new Integer(str[2]).intValue();
                    int modelIndex = new Integer(str[3]).intValue();
                    for (int j = 0; j < columnModel.getColumnCount(); j++) {
                        TableColumn column = columnModel.getColumn(j);
                        if (column.getModelIndex() == modelIndex) {
                            columnModel.moveColumn(j, moveLocation);
                            column.setPreferredWidth(width);
                            break;
                        }
                    }
                }
            } // for all columns
        } catch (Exception ex) {
        }
    }

    /**
     * Writes one entry per column in the current view order. The width saved is the column's
     * actual width, which restoreColumns then applies as the preferred width. Example: Price shown
     * third at 60 pixels is stored as Price,60,2,5. Any exception stops the loop, and the entries
     * already written remain.
     */
    public final void saveColumns() {
        try {
            int i = 0;
            Enumeration columns = columnModel.getColumns();
            while (columns.hasMoreElements()) {
                TableColumn col = (TableColumn) columns.nextElement();
                int id = col.getModelIndex(); // Get actual column index

                // store header value, width, view index, and model index in dailyLogColumns array
                mainWindow.dailyLogColumns[i] =
                        col.getHeaderValue() + "," +
                        col.getWidth() + "," +
                        i + "," +
                        id;
                i++;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Switches the text filters, market box and all five buttons together, including Reload after
     * resetTrades. The check boxes are left as they are. Focus moves to the account field even
     * when the controls are being disabled.
     */
    public final synchronized void setControlsEnabled(boolean value) {
        accountField.setEnabled(value);
        orderPlacerField.setEnabled(value);
        dealerField.setEnabled(value);
        remarkField.setEnabled(value);
        symbolField.setEnabled(value);
        saveKseButton.setEnabled(value);
        saveLseButton.setEnabled(value);
        refreshButton.setEnabled(value);
        reloadButton.setEnabled(value);
        printButton.setEnabled(value);
        marketBox.setEnabled(value);
        this.grabFocus();
        accountField.grabFocus();
    }

    /**
     * Vtrade.trades is shared through Vtrade, so this empties the store for every window, though
     * only this window's table is cleared here. The text lines are left unchanged.
     */
    final void resetTrades() {
        reloadButton.setEnabled(false);
        Vtrade.trades.clear();
        clearRows();

        try {
            TradeFrame.sendRequest("~TLOG|0|$"); // request the day's trade log
            // logState is cleared only when sendRequest returns without an exception. If the
            // request throws, the error is dropped and logState keeps its old value.
            TradeFrame.logState = "";
        } catch (Exception ex) {
        }
    }
}

class HeaderMouseListener extends java.awt.event.MouseAdapter {
    private final JTableHeader header;
    private final ColumnState columnState;
    private final TradeLogWindow adaptee;

    HeaderMouseListener(JTableHeader header, ColumnState columnState, TradeLogWindow adaptee) {
        this.header = header;
        this.columnState = columnState;
        this.adaptee = adaptee;
    }

    /** Symbol (model column 0) sorts with a total per symbol; any other column sorts plainly. */
    public void mouseClicked(java.awt.event.MouseEvent e) {
        int viewColumn = header.columnAtPoint(e.getPoint());
        // columnAtPoint returns -1 for a click outside every column, and such clicks are ignored.
        if (viewColumn < 0) {
            return;
        }
        // The model index is used, so the Symbol column still selects the grouped view after it
        // has been dragged to another position.
        columnState.sortColumn = header.getColumnModel().getColumn(viewColumn).getModelIndex();
        if (columnState.sortColumn == 0) {
            adaptee.refreshSorted();
        } else {
            adaptee.refresh();
        }
    }
}

class EscapeKeyAction extends javax.swing.AbstractAction {
    private final TradeLogWindow adaptee;

    EscapeKeyAction(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // dispose fires the internal frame closed event, so FrameStateListener still saves the
        // column layout when Escape closes the window.
        adaptee.dispose();
    }
}

/** Keeps the column layout (order and widths) for the next window: saved when the frame closes. */
class FrameStateListener extends javax.swing.event.InternalFrameAdapter {
    private final TradeLogWindow adaptee;

    FrameStateListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void internalFrameClosed(InternalFrameEvent e) {
        // saveColumns reads columnModel, which the window's own close handlers leave in place, so
        // the order in which the close listeners run does not matter.
        adaptee.saveColumns();
    }
}

class WindowResizeListener extends java.awt.event.ComponentAdapter {
    private final TradeLogWindow adaptee;

    WindowResizeListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Unlike internalFrameActivated, this also fits the width, 20 pixels less than the frame. A
     * 900-by-560 frame gives an 880-by-460 table area and the note at y 520.
     */
    public void componentResized(java.awt.event.ComponentEvent e) {
        // the table fills the frame between the filter bar and the note, as on activation
        adaptee.scrollPane.setSize(adaptee.getWidth() - 20, adaptee.getHeight() - 100);
        adaptee.noteLabel.setBounds(new Rectangle(8, adaptee.getHeight() - 40, 448, 15));
    }
}

class MarketSelectionListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    MarketSelectionListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Rebuilds in the plain sort order with only the closing totals, the same path the text
        // filters use.
        adaptee.rebuildTable();
    }
}

/** Rebuilds the table when a filter field is left with changed text. */
class TradeLogFilterFocusListener extends FilterFocusAdapter {
    private final TradeLogWindow adaptee;

    TradeLogFilterFocusListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Rebuilds in the plain sort order with only the closing totals, the same as pressing Enter in
     * the field.
     */
    void applyFilter() {
        adaptee.rebuildTable();
    }
}

/**
 * These focus subclasses add nothing to TradeLogFilterFocusListener; each field simply gets its
 * own instance.
 */
class SymbolFocusListener extends TradeLogFilterFocusListener {
    SymbolFocusListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class AccountFocusListener extends TradeLogFilterFocusListener {
    AccountFocusListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class OrderPlacerFocusListener extends TradeLogFilterFocusListener {
    OrderPlacerFocusListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class RemarkFocusListener extends TradeLogFilterFocusListener {
    RemarkFocusListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class DealerFocusListener extends TradeLogFilterFocusListener {
    DealerFocusListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

/** Enter in a filter field (or a Buy/Sell box change) rebuilds the table from the store. */
class TradeLogFilterListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    TradeLogFilterListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Rebuilds the whole table from the store. In this window it is attached to the five text
     * filters and to the Sell box.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.rebuildTable();
    }
}

/**
 * These action subclasses add nothing to TradeLogFilterListener; each control simply gets its own
 * instance.
 */
class SymbolActionListener extends TradeLogFilterListener {
    SymbolActionListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class AccountActionListener extends TradeLogFilterListener {
    AccountActionListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class OrderPlacerActionListener extends TradeLogFilterListener {
    OrderPlacerActionListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class RemarkActionListener extends TradeLogFilterListener {
    RemarkActionListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class DealerActionListener extends TradeLogFilterListener {
    DealerActionListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class SellBoxListener extends TradeLogFilterListener {
    SellBoxListener(TradeLogWindow adaptee) {
        super(adaptee);
    }
}

class RefreshListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    RefreshListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Refresh uses the symbol-grouped order with a total after each symbol, which the filters
        // and the market box do not.
        adaptee.refreshSorted();
    }
}

class SaveKseListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    SaveKseListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Argument 1 selects the KSE layout in saveToFile.
        adaptee.chooseAndSave(1);
    }
}

class SaveLseListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    SaveLseListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Argument 2 selects the LSE layout in saveToFile.
        adaptee.chooseAndSave(2);
    }
}

class PrintListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    PrintListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Prints the current text lines: the last rebuild with the filters it used, plus lines
        // added by addTrade since.
        ReportPrinter.print(adaptee, adaptee.lines);
    }
}

class ReloadListener implements java.awt.event.ActionListener {
    private final TradeLogWindow adaptee;

    ReloadListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Drops every stored trade and asks the server for the full log again, and disables the
        // Reload button until setControlsEnabled(true).
        adaptee.resetTrades();
    }
}

/** Focus given to the frame goes on to its account filter, where setControlsEnabled leaves it. */
class WindowFocusListener extends java.awt.event.FocusAdapter {
    private final TradeLogWindow adaptee;

    WindowFocusListener(TradeLogWindow adaptee) {
        this.adaptee = adaptee;
    }

    public void focusGained(java.awt.event.FocusEvent e) {
        adaptee.accountField.requestFocus();
    }
}
