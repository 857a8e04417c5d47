/*
 * Builds and runs the main trading window: a JFrame whose menu bar also carries the tool bar, with
 * an index statistics strip at the top and a JDesktopPane in which each feature opens as a
 * JInternalFrame. The constructor wires every widget in jbInit, then reads the settings files
 * (window bounds, server name, message and lock flags, company list, order table columns) and
 * leaves the UI in the logged-out state. Internal windows are found by title through findFrame,
 * focusFrame and focusAndGrab; most open methods first bring an existing window forward and
 * otherwise create one placed from a static Rectangle. refreshFrameBounds copies live window
 * bounds into those Rectangles and saveFrameBounds writes them out, so positions carry over
 * between runs. Requests reach the server through the static requestStream, either as plain UTF-8
 * bytes via sendRequest or as cipher-encrypted writeUTF strings, and the package-level listener
 * classes each forward one menu item or button to a TradeFrame method.
 */
package tradeapp;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

public class TradeFrame extends JFrame implements WindowListener {

    private JPanel contentPanel;
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu = new JMenu("File");
    JMenuItem exitItem = new JMenuItem("Exit");
    private JMenu helpMenu = new JMenu("Help");
    private JMenuItem helpItem = new JMenuItem(Vtrade.appName + " Help");
    JToolBar toolBar = new JToolBar();
    JButton loginButton = new JButton(new ImageIcon(TradeFrame.class.getResource("Login16.png")));
    JButton logoutButton = new JButton(new ImageIcon(TradeFrame.class.getResource("logout16.png")));
    private JButton buyButton = new JButton();
    private BorderLayout mainLayout = new BorderLayout();
    JMenuItem loginItem = new JMenuItem("Login");
    private JButton sellButton = new JButton();
    private JButton netEquityButton = new JButton();
    JMenuItem logoutItem = new JMenuItem("Logout");
    private JMenu tradingMenu = new JMenu("Trading");
    private JMenuItem buyOrderItem = new JMenuItem("Buy Order");
    private JMenuItem sellOrderItem = new JMenuItem("Sell Order");
    private JMenuItem outstandingOrdersItem = new JMenuItem("Outstanding Orders");
    private JMenuItem dailyTradeLogItem = new JMenuItem("Daily Trade Log");
    private JButton portfolioButton = new JButton();
    private JButton outstandingButton = new JButton();
    private JButton executedButton = new JButton();
    private JMenu tradeMenu = new JMenu("Trade");
    private JMenuItem netEquityItem = new JMenuItem("Net Equity / Exposure Equation");
    private JMenuItem portfolioItem = new JMenuItem("Portfolio");
    private JMenu statementMenu = new JMenu("Statement");
    private JMenuItem accountStatementItem = new JMenuItem("Account Statement");
    JMenu servicesMenu = new JMenu("Services");
    JMenuItem searchSymbolItem = new JMenuItem("Search Symbol");
    private JButton marketSetupButton = new JButton(new ImageIcon(TradeFrame.class.getResource("mktSetup16.png")));
    private JMenuItem markDeliveryItem = new JMenuItem("Mark Delivery");
    JButton clientIdButton = new JButton();
    JDesktopPane desktopPane = new JDesktopPane();
    /**
     * Start-up bounds for each kind of internal window. jbInit sets defaults, loadFrameBounds
     * overwrites them from FramesSetting.inf, refreshFrameBounds copies them from open windows,
     * and saveFrameBounds writes them back. Because they are static, every TradeFrame instance
     * shares one set.
     */
    private static Rectangle netEquityBounds;
    private static Rectangle placeOrderBounds;
    private static Rectangle portfolioBounds;
    private static Rectangle marketScreenBounds;
    private static Rectangle messageBoardBounds;
    private static Rectangle accountsListBounds;
    private static Rectangle pendingOrdersBounds;
    private static Rectangle executedOrdersBounds;
    static Rectangle exchangeStatisticsBounds;
    private static Rectangle top25Bounds;
    static Rectangle tradeMarginBounds;
    private static Rectangle marginClientsBounds;
    SessionManager sessionManager = new SessionManager();
    /**
     * Created at the end of jbInit with the DESede algorithm. openNetEquity, openPortfolio and
     * askAndSend use it to encrypt request strings before writing them with writeUTF.
     */
    static CipherHelper cipher;
    /**
     * setClientId and updateClientId set this together with the clientIdButton caption, so both
     * always show the same id after either call.
     */
    static String clientId = "";
    static String sessionToken = "";
    /**
     * closeAllFrames resets clientCode and userType to "". openNetEquity and openPortfolio only
     * send their account request when userType is "N" or "C" and clientCode is not empty.
     */
    static String clientCode = "";
    static String userType = "";
    static String sessionId = "";
    static String statusText;
    static boolean loginPending = false;
    static boolean autoRefresh = false;
    static boolean dataReady = false;
    static String closeAction = "close";
    static boolean companiesLoaded = false;
    static String[][] cachedRows;
    static char separatorChar;
    static String bannerText = "";
    static String serverInfo = "";
    static String accountFilter = "";
    static String selectedSymbol = "";
    static String selectedAccount = "";
    static String lastError;
    ServerConnection connectionHandle;
    static String pendingMessage = "";
    static boolean refreshing = false;
    /**
     * Keyed by index name as it arrives in the market data fields. updateMarketData fills this
     * table and refreshIndexLabels reads it using the combo box's current text.
     */
    static Hashtable clientsByCode = new Hashtable();
    static Hashtable symbolsByCode = new Hashtable();
    /**
     * Holds the most recently touched window title first. touchRecent keeps at most one entry per
     * title, and reopenRecent walks the list from the front.
     */
    private static Hashtable indexQuotes = new Hashtable();
    private LinkedList recentWindows = new LinkedList();
    OrderEntry orderEntry;
    static String serverName;
    static String serverPort;
    static String loggedInUser = "";
    static char showAllMessages = 'N';
    static boolean readOnly = false;
    static String lastTradeRef = "";
    static String logState = "";
    boolean rememberPin = false;
    String savedPin = "";
    String clientName = "";
    String customerNo = "";
    boolean accountModeA = false;
    boolean accountModeB = false;
    boolean accountModeC = false;
    Hashtable katsAccounts = new Hashtable();
    String expectedPin = "";
    String marketState = "";
    static String pendingSymbol = "";
    static String pendingAccount = "";
    JComboBox indexComboBox;
    /**
     * Shared outbound stream to the server. sendRequest writes raw UTF-8 bytes with no length
     * prefix, while the encrypted requests use DataOutputStream.writeUTF, which adds a two-byte
     * length and uses modified UTF-8. A reader on the other end has to tell the two framings
     * apart.
     */
    static DataOutputStream requestStream;
    static boolean reloadPending = false;
    /**
     * Thirteen saved lines each, one per order table column. They are read at start-up and
     * rewritten by closeAllFrames when it closes an open Market Watch.
     */
    String[] outstandingColumns = new String[13];
    String[] dailyLogColumns = new String[13];
    /**
     * jbInit limits priceFormat to two fraction digits and volumeFormat to none. In a US-style
     * default locale, a price of 12345.678 then shows as 12,345.68 and a volume of 1500.4 as
     * 1,500.
     */
    private NumberFormat priceFormat = NumberFormat.getInstance();
    private NumberFormat volumeFormat = NumberFormat.getInstance();
    /**
     * Index change colours: green above zero, red below zero, blue at exactly zero.
     * updateMarketData and refreshIndexLabels both use them.
     */
    private Color blueColor = new Color(0, 0, 255);
    private Color redColor = new Color(255, 0, 0);
    private Color greenColor = new Color(0, 128, 0);
    JMenuItem accountsListItem = new JMenuItem("Accounts List");
    private JMenuItem marketWatchItem = new JMenuItem("Market Watch");
    private JMenuItem intraDayGraphItem = new JMenuItem("Graph - IntraDay");
    private JMenuItem exchangeStatisticsItem = new JMenuItem("Exchange Statistics");
    private JMenuItem messageWindowItem = new JMenuItem("Message Window");
    private JMenuItem changeOrderItem = new JMenuItem("Change Order");
    private JMenuItem cancelOrderItem = new JMenuItem("Cancel Order");
    private JButton top25Button = new JButton(new ImageIcon(TradeFrame.class.getResource("top2516.png")));
    private JMenuItem top25Item = new JMenuItem("Top25");
    private JMenuItem tradeMarginItem = new JMenuItem("Trade & Margin Equation");
    private JMenuItem userInfoItem = new JMenuItem("User Information");
    JLabel backgroundLabel = new JLabel();
    private JMenuItem aboutItem = new JMenuItem("About");
    private JMenuItem marketScreenSetupItem = new JMenuItem("Market Screen Setup");
    JMenuItem changePasswordItem = new JMenuItem("Change Password");
    JMenuItem changePinItem = new JMenuItem("Change Pin");
    private JMenuItem marketByOrderItem = new JMenuItem("Market By Order");
    private JMenuItem marketByPriceItem = new JMenuItem("Market By Price");
    private JMenuItem pointsAndFiguresItem = new JMenuItem("PointsAndFigures");
    private JMenuItem historyGraphItem = new JMenuItem("Graph - History");
    private JMenuItem pointsAndFiguresMenuItem = new JMenuItem("Points & Figures");
    private JButton saveSettingsButton = new JButton(new ImageIcon(TradeFrame.class.getResource("save.gif")));
    private JMenuItem priceHistoryItem = new JMenuItem("Price History");
    JLabel statusLabel = new JLabel("", SwingConstants.RIGHT);
    private JMenuItem cashWithdrawalItem = new JMenuItem("Cash Withdrawal");
    JButton announcementButton = new JButton(new ImageIcon(TradeFrame.class.getResource("Announcement.GIF")));
    JCheckBoxMenuItem saveMessagesItem = new JCheckBoxMenuItem("Save Messages");
    private JMenuItem shortSellItem = new JMenuItem("Short Sell");
    JCheckBoxMenuItem showLocksItem = new JCheckBoxMenuItem("Show Locks");
    private JButton indexButton = new IndexButton();
    private JMenuItem tileWindowsItem = new JMenuItem("Tile Windows");
    private JMenuItem leverageItem = new JMenuItem("Leverage");
    private JMenuItem mtsBuyItem = new JMenuItem("MTS Buy");
    private JMenuItem mtsSellItem = new JMenuItem("MTS Sell");
    private JMenuItem downloadItem = new JMenuItem();
    /**
     * Widgets of the index strip. The left panel holds the history button, index selector and
     * current, change, high and low labels. The right panel holds volume, value, average and the
     * up, down and unchanged counts.
     */
    private final JPanel indexTopPanel = new JPanel();
    private final JPanel indexLeftPanel = new JPanel();
    private final JPanel indexRightPanel = new JPanel();
    private final JLabel currentLabel = new JLabel("");
    private final JLabel changeLabel = new JLabel("");
    private final JLabel highLabel = new JLabel("");
    private final JLabel lowLabel = new JLabel("");
    private final JLabel volumeLabel = new JLabel("");
    private final JLabel averageLabel = new JLabel("");
    private final JLabel valueLabel = new JLabel("");
    private final JLabel upLabel = new JLabel("");
    private final JLabel downLabel = new JLabel("");
    private final JLabel neutralLabel = new JLabel("");
    private final JButton statsHistoryButton = new JButton(new ImageIcon(TradeFrame.class.getResource("List.png")));

    //Construct the frame
    public TradeFrame() {
        // The icon is looked up on the class path under /tradeapp/ using the name held in
        // Vtrade.iconName.
        setIconImage(Toolkit.getDefaultToolkit().getImage(TradeFrame.class.getResource("/tradeapp/" + Vtrade.iconName)));
        // Enabling window events routes them through processWindowEvent, which this class
        // overrides to ask for confirmation on close.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Any exception from jbInit is only printed, so a failure part-way leaves a frame that is
        // only partly wired and shows no error to the user.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {
        // The format limits are set first because updateMarketData and refreshIndexLabels format
        // every index figure through these two instances.
        priceFormat.setMaximumFractionDigits(2);
        volumeFormat.setMaximumFractionDigits(0);

        contentPanel = (JPanel) getContentPane();
        contentPanel.setLayout(mainLayout);
        // With DO_NOTHING_ON_CLOSE the window never closes by itself. It ends only when
        // confirmExit gets Yes and calls System.exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setSize(new Dimension(881, 673));
        setTitle(Vtrade.appName + "\u2122 Ver " + Vtrade.version + " - Powered by Acme Software Co");
        addWindowListener(new WindowCloseListener(this));

        fileMenu.setVerifyInputWhenFocusTarget(true);
        fileMenu.setActionCommand("File");
        fileMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/File24.png")));
        fileMenu.setText("File");
        exitItem.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/exit.png")));
        exitItem.setActionCommand("Exit");
        exitItem.setText("Exit");
        exitItem.addActionListener(new ExitListener(this));
        helpMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("help24.png")));
        helpMenu.setText("Help");
        // F1 is the Help accelerator. HelpListener builds its key list from accelerators set like
        // this one, so any item without an accelerator never appears in that list.
        helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
        helpItem.addActionListener(new HelpListener(this));
        loginButton.setIcon(new ImageIcon(TradeFrame.class.getResource("Login16.png")));
        loginButton.addActionListener(new LoginButtonListener(this));
        loginButton.setToolTipText("Log In");
        // The login and logout buttons start hidden. The whole tool bar is hidden in the
        // logged-out state as well, so they stay out of sight until both are shown.
        loginButton.setVisible(false);
        logoutButton.addActionListener(new LogoutButtonListener(this));
        logoutButton.setToolTipText("Log Out");
        logoutButton.setVisible(false);
        loginItem.setText("Login");
        loginItem.addActionListener(new LoginItemListener(this));
        logoutItem.setText("Logout");
        logoutItem.addActionListener(new LogoutItemListener(this));
        logoutItem.setVisible(false);
        tradingMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/monitor.png")));
        // The field tradingMenu is captioned Monitor, and tradeMenu is later captioned Trading.
        // HelpListener and the menu bar show these captions, not the field names.
        tradingMenu.setText("Monitor");
        buyOrderItem.setActionCommand("Buy Order");
        buyOrderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false));
        buyOrderItem.addActionListener(new BuyOrderItemListener(this));
        sellOrderItem.setText("Sell Order");
        sellOrderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false));
        sellOrderItem.addActionListener(new SellOrderItemListener(this));
        outstandingOrdersItem.setText("Outstanding Orders");
        outstandingOrdersItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false));
        outstandingOrdersItem.addActionListener(new OutstandingOrdersItemListener(this));
        dailyTradeLogItem.setText("Daily Trade Log");
        // Passing true makes Ctrl+F6 fire on key release, while the plain F6 of Outstanding Orders
        // fires on key press. Change Order, Cancel Order and the Ctrl variants of F4 and F5 also
        // fire on release.
        dailyTradeLogItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.CTRL_MASK, true));
        dailyTradeLogItem.addActionListener(new DailyTradeLogItemListener(this));
        portfolioButton.setBackground(new Color(185, 122, 87));
        portfolioButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        portfolioButton.setText(" P ");
        portfolioButton.addActionListener(new PortfolioButtonListener(this));
        portfolioButton.setToolTipText("Portfolio");
        tradeMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("Status24.png")));
        tradeMenu.setText("Trading");
        netEquityItem.setText("Net Equity / Exposure Equation");
        netEquityItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false));
        netEquityItem.addActionListener(new NetEquityItemListener(this));
        portfolioItem.setText("Portfolio");
        portfolioItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false));
        portfolioItem.addActionListener(new PortfolioItemListener(this));
        statementMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("Status24.png")));
        statementMenu.setText("Statement");
        // statementMenu is hidden here. showLoggedInState enables it but never makes it visible,
        // so Account Statement is not reachable through the menu bar.
        statementMenu.setVisible(false);
        accountStatementItem.setText("Account Statement");
        accountStatementItem.addActionListener(new AccountStatementListener(this));
        servicesMenu.setIcon(new ImageIcon(TradeFrame.class.getResource("Services.png")));
        servicesMenu.setText("Services");
        searchSymbolItem.setText("Search Symbol");
        searchSymbolItem.addActionListener(new SearchSymbolListener(this));
        marketSetupButton.setMnemonic('0');
        marketSetupButton.addActionListener(new MarketSetupButtonListener(this));
        marketSetupButton.setToolTipText("Market Screen Setup");
        markDeliveryItem.setText("Mark Delivery");
        markDeliveryItem.addActionListener(new MarkDeliveryListener(this));
        clientIdButton.setBorderPainted(false);
        contentPanel.setBackground(new Color(212, 208, 255));
        accountsListItem.setText("Accounts List");
        accountsListItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK, false));
        accountsListItem.addActionListener(new AccountsListListener(this));
        marketWatchItem.setEnabled(true);
        marketWatchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false));
        marketWatchItem.addActionListener(new MarketWatchListener(this));
        desktopPane.setBackground(UIManager.getColor("Button.highlight"));
        intraDayGraphItem.setText("Graph - IntraDay");
        intraDayGraphItem.addActionListener(new IntraDayGraphListener(this));
        exchangeStatisticsItem.setText("Exchange Statistics");
        exchangeStatisticsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        exchangeStatisticsItem.addActionListener(new ExchangeStatisticsListener(this));
        messageWindowItem.setText("Message Window");
        messageWindowItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
        messageWindowItem.addActionListener(new MessageWindowListener(this));
        changeOrderItem.setText("Change Order");
        changeOrderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));
        changeOrderItem.addActionListener(new ChangeOrderListener(this));
        cancelOrderItem.setText("Cancel Order");
        cancelOrderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true));
        cancelOrderItem.addActionListener(new CancelOrderListener(this));
        top25Button.addActionListener(new Top25ButtonListener(this));
        top25Button.addActionListener(new Top25ButtonListener(this));
        top25Button.setToolTipText("Top25");
        // The Top25 button is hidden, and both showLoggedInState and setLoggedOutState disable it.
        // The Services menu item is the route the shown code gives to openTop25.
        top25Button.setVisible(false);
        top25Item.setText("Top25");
        top25Item.addActionListener(new Top25ItemListener(this));
        tradeMarginItem.setText("Trade & Margin Equation");
        tradeMarginItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
        tradeMarginItem.addActionListener(new TradeMarginListener(this));
        userInfoItem.setText("User Information");
        userInfoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, false));
        userInfoItem.addActionListener(new UserInfoListener(this));
        backgroundLabel.setFont(new Font("Dialog", Font.PLAIN, 100));
        backgroundLabel.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/" + Vtrade.backgroundImage)));
        // This relies on setSize having already run. With the 881 by 673 size, the label starts at
        // x = (881 - 700) / 2 = 90 and spans the frame's full width and height.
        backgroundLabel.setBounds(new Rectangle((getWidth() - 700) / 2, 0, getWidth(), getHeight()));
        aboutItem.setText("About");
        aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false));
        aboutItem.addActionListener(new AboutListener(this));
        marketScreenSetupItem.setText("Market Screen Setup");
        marketScreenSetupItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false));
        marketScreenSetupItem.addActionListener(new MarketScreenSetupListener(this));
        changePasswordItem.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/chpwd.png")));
        changePasswordItem.setText("Change Password");
        changePasswordItem.addActionListener(new ChangePasswordListener(this));
        changePinItem.setIcon(new ImageIcon(TradeFrame.class.getResource("/tradeapp/lock.png")));
        changePinItem.setText("Change Pin");
        changePinItem.addActionListener(new ChangePinListener(this));
        marketByOrderItem.setText("Market By Order");
        marketByOrderItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK, false));
        marketByOrderItem.addActionListener(new MarketByOrderListener(this));
        marketByPriceItem.setText("Market By Price");
        marketByPriceItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK, false));
        marketByPriceItem.addActionListener(new MarketByPriceListener(this));
        pointsAndFiguresItem.setText("PointsAndFigures");
        pointsAndFiguresItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
        pointsAndFiguresItem.addActionListener(new PointsAndFiguresListener(this));
        historyGraphItem.setText("Graph - History");
        historyGraphItem.addActionListener(new HistoryGraphListener(this));
        pointsAndFiguresMenuItem.setText("Points & Figures");
        pointsAndFiguresMenuItem.addActionListener(new PointsFiguresListener(this));
        saveSettingsButton.setToolTipText("Save Settings");
        saveSettingsButton.setIcon(new ImageIcon(TradeFrame.class.getResource("save.gif")));
        saveSettingsButton.addActionListener(new SaveSettingsListener(this));
        priceHistoryItem.setText("Price History");
        priceHistoryItem.addActionListener(new PriceHistoryListener(this));
        statusLabel.setForeground(SystemColor.activeCaption);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cashWithdrawalItem.setText("Cash Withdrawal");
        cashWithdrawalItem.addActionListener(new CashWithdrawalListener(this));
        announcementButton.setToolTipText("KSE Announcement Audio");
        announcementButton.setMnemonic('0');
        announcementButton.addActionListener(new AnnouncementListener(this));
        announcementButton.setIcon(new ImageIcon(TradeFrame.class.getResource("Announcement.GIF")));
        announcementButton.setVisible(false);
        saveMessagesItem.setText("Save Messages");
        saveMessagesItem.addActionListener(new SaveMessagesListener(this));
        // The Save Messages item is hidden, yet loadMessageSetting still sets its checked state
        // from Message.inf. Its listener writes the file back whenever it is toggled.
        saveMessagesItem.setVisible(false);
        shortSellItem.setText("Short Sell");
        shortSellItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false));
        shortSellItem.addActionListener(new ShortSellListener(this));
        showLocksItem.setText("Show Locks");
        showLocksItem.addActionListener(new ShowLocksListener(this));
        showLocksItem.setVisible(false);
        indexButton.setFont(new Font("Dialog", Font.BOLD, 12));
        indexButton.setForeground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        tileWindowsItem.setText("Tile Windows");
        tileWindowsItem.addActionListener(new TileWindowsListener(this));
        leverageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false));
        leverageItem.addActionListener(new LeverageListener(this));
        mtsBuyItem.addActionListener(new MtsBuyListener(this));
        // The MTS items start disabled. Neither showLoggedInState nor setLoggedOutState changes
        // them, so no state method in this class makes them usable.
        mtsSellItem.setEnabled(false);
        mtsSellItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK, true));
        mtsSellItem.addActionListener(new MtsSellListener(this));
        mtsBuyItem.setEnabled(false);
        mtsBuyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK, true));
        downloadItem.setText("Download Vtrade");
        downloadItem.addActionListener(new DownloadListener(this));
        buyButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        buyButton.setBackground(new Color(173, 216, 230));
        buyButton.setText(" B ");
        buyButton.addActionListener(new BuyButtonListener(this));
        buyButton.setToolTipText("Buy Order");
        // Tool bar order: B, separator, S, login, logout, separator, E, separator, O, separator,
        // P, separator, N, separator, then Top25, market setup, announcement, save settings,
        // Index, separator and the client id button.
        toolBar.add(buyButton);
        sellButton.setBackground(new Color(255, 192, 203));
        sellButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        sellButton.setText(" S ");
        sellButton.setToolTipText("Sell Order");
        sellButton.addActionListener(new SellButtonListener(this));
        toolBar.addSeparator();
        toolBar.add(sellButton, null);
        toolBar.add(loginButton);
        toolBar.add(logoutButton);
        toolBar.addSeparator();
        executedButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        executedButton.setBackground(new Color(201, 77, 230));
        executedButton.setText(" E ");
        executedButton.addActionListener(new ExecutedButtonListener(this));
        executedButton.setToolTipText("Executed Orders");
        toolBar.add(executedButton, null);
        toolBar.addSeparator();
        outstandingButton.setForeground(Color.WHITE);
        outstandingButton.setBackground(new Color(64, 64, 64));
        outstandingButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        outstandingButton.setText(" O ");
        outstandingButton.addActionListener(new OutstandingButtonListener(this));
        outstandingButton.setToolTipText("Outstanding Orders");
        toolBar.add(outstandingButton, null);
        toolBar.addSeparator();
        toolBar.add(portfolioButton, null);
        toolBar.addSeparator();
        netEquityButton.setBackground(new Color(34, 177, 76));
        netEquityButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        netEquityButton.setText(" N ");
        netEquityButton.setToolTipText("Net Equity / Exposure Equation");
        netEquityButton.addActionListener(new NetEquityButtonListener(this));
        toolBar.add(netEquityButton, null);
        toolBar.addSeparator();
        toolBar.add(top25Button, null);
        toolBar.add(marketSetupButton, null);
        toolBar.add(announcementButton, null);
        toolBar.add(saveSettingsButton, null);
        toolBar.add(indexButton);
        toolBar.addSeparator();
        toolBar.add(clientIdButton);
        fileMenu.add(loginItem);
        fileMenu.add(logoutItem);
        fileMenu.add(changePasswordItem);
        fileMenu.add(changePinItem);
        fileMenu.add(saveMessagesItem);
        fileMenu.add(showLocksItem);
        fileMenu.add(exitItem);
        helpMenu.add(helpItem);
        helpMenu.add(aboutItem);
        helpMenu.add(downloadItem);
        menuBar.add(fileMenu);
        menuBar.add(tradingMenu);
        menuBar.add(tradeMenu);
        menuBar.add(statementMenu);
        menuBar.add(servicesMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        // The spacer label and the tool bar go into the menu bar itself, so the buttons sit on the
        // menu line. For these two children JMenuBar.getMenu returns null, and HelpListener skips
        // them by checking for null.
        menuBar.add(new JLabel("                   "));
        toolBar.setVisible(false);
        menuBar.add(toolBar);
        tradingMenu.add(marketWatchItem);
        tradingMenu.add(messageWindowItem);
        tradingMenu.add(exchangeStatisticsItem);
        tradingMenu.add(marketByOrderItem);
        tradingMenu.add(marketByPriceItem);
        tradingMenu.addSeparator();
        tradingMenu.add(netEquityItem);
        tradingMenu.add(portfolioItem);
        tradingMenu.add(outstandingOrdersItem);
        tradingMenu.add(dailyTradeLogItem);
        tradingMenu.add(cashWithdrawalItem);
        tradeMenu.add(buyOrderItem);
        tradeMenu.add(sellOrderItem);
        tradeMenu.add(shortSellItem);
        tradeMenu.add(leverageItem);
        tradeMenu.add(mtsBuyItem);
        tradeMenu.add(mtsSellItem);
        tradeMenu.add(changeOrderItem);
        tradeMenu.add(cancelOrderItem);
        tradeMenu.add(accountsListItem);
        tradeMenu.add(accountStatementItem);
        servicesMenu.add(top25Item);
        servicesMenu.add(searchSymbolItem);
        servicesMenu.add(intraDayGraphItem);
        servicesMenu.add(historyGraphItem);
        servicesMenu.add(pointsAndFiguresMenuItem);
        servicesMenu.add(priceHistoryItem);
        servicesMenu.add(userInfoItem);
        servicesMenu.addSeparator();
        servicesMenu.add(marketScreenSetupItem);
        servicesMenu.add(tileWindowsItem);
        setJMenuBar(menuBar);
        // A one-row, two-column grid splits the strip in half. The left half's FlowLayout aligns
        // left and the right half's aligns right, so the two label groups hug opposite edges.
        indexTopPanel.setLayout(new GridLayout(1, 2));
        getContentPane().add(indexTopPanel, "North");
        // A JPanel's default layout is a FlowLayout, which is why this cast succeeds without a
        // layout being set first.
        FlowLayout flowLayout = (FlowLayout) indexLeftPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        indexTopPanel.add(indexLeftPanel);
        indexComboBox = new JComboBox();
        indexComboBox.addActionListener(new IndexComboListener(this));
        statsHistoryButton.setOpaque(false);
        statsHistoryButton.setPreferredSize(new Dimension(23, 22));
        statsHistoryButton.setToolTipText("Statistics History");
        // MarketWatchFrame is in the same package, so this relative lookup resolves the same
        // List.png as the field initializer.
        statsHistoryButton.setIcon(new ImageIcon(MarketWatchFrame.class.getResource("List.png")));
        statsHistoryButton.setText("");
        statsHistoryButton.addActionListener(new StatisticsHistoryListener(this));
        indexLeftPanel.add(statsHistoryButton);
        indexLeftPanel.add(indexComboBox);
        indexComboBox.setFont(new Font("Tahoma", Font.BOLD, 11));
        // updateMarketData compares these names, trimmed and ignoring case, with the index names
        // in the incoming fields. A name missing from this list never updates the current, change,
        // high and low labels.
        indexComboBox.setModel(new DefaultComboBoxModel(new String[]{"KSE100", "ALLSHR", "KSE30", "KMI30", "KMIALLSHR", "BKTi", "OGTi", "NITPGI", "UPP9", "NBPPGI", "MZNPI", "JSMFI"}));
        indexComboBox.setSelectedIndex(0);
        indexComboBox.setToolTipText("Select Indice");
        currentLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        currentLabel.setForeground(Color.BLUE);
        changeLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        changeLabel.setForeground(new Color(0, 128, 0));
        highLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        highLabel.setForeground(new Color(0, 128, 0));
        lowLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        lowLabel.setForeground(new Color(255, 0, 0));
        indexLeftPanel.add(currentLabel);
        indexLeftPanel.add(changeLabel);
        indexLeftPanel.add(highLabel);
        indexLeftPanel.add(lowLabel);
        flowLayout = (FlowLayout) indexRightPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        indexTopPanel.add(indexRightPanel);
        volumeLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        indexRightPanel.add(volumeLabel);
        valueLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        indexRightPanel.add(valueLabel);
        averageLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        indexRightPanel.add(averageLabel);
        upLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        upLabel.setForeground(new Color(0, 128, 0));
        indexRightPanel.add(upLabel);
        downLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        downLabel.setForeground(new Color(255, 0, 0));
        indexRightPanel.add(downLabel);
        neutralLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        neutralLabel.setForeground(Color.BLUE);
        indexRightPanel.add(neutralLabel);
        contentPanel.add(desktopPane, "Center");
        desktopPane.add(backgroundLabel, null);
        desktopPane.add(statusLabel, null);
        statusLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        // The status label is placed at a fixed spot, 0,120 and 281 by 40, on the desktop beside
        // the background label, and uses large bold text.
        statusLabel.setBounds(new Rectangle(0, 120, 281, 40));
        // The index strip stays hidden until showIndexPanel runs from the Exchange Statistics item
        // or the Index button.
        indexTopPanel.setVisible(false);
        // Defaults are set before loadFrameBounds, so any line of FramesSetting.inf that is
        // missing, mismatched or unparsable leaves its default in place.
        netEquityBounds = new Rectangle(600, 355, 420, 335);
        placeOrderBounds = new Rectangle(240, 300, 545, 180);
        portfolioBounds = new Rectangle(0, 0, 580, 585);
        marketScreenBounds = new Rectangle(2, 2, 300, 300);
        messageBoardBounds = new Rectangle(0, 300, 800, 80);
        accountsListBounds = new Rectangle(500, 16, 300, 260);
        pendingOrdersBounds = new Rectangle(123, 108, 840, 516);
        executedOrdersBounds = new Rectangle(200, 80, 860, 520);
        exchangeStatisticsBounds = new Rectangle(459, 283, 590, 195);
        top25Bounds = new Rectangle(99, 30, 583, 520);
        tradeMarginBounds = new Rectangle(210, 32, 513, 509);
        marginClientsBounds = new Rectangle(500, 16, 116, 243);
        // The loaders run in a fixed order and each one swallows its own I/O errors, so a missing
        // or bad file only leaves its own settings at their defaults.
        loadFrameBounds();
        loadServerName();
        loadMessageSetting();
        loadLockSetting();
        loadCompanies();
        loadOutstandingColumns();
        loadDailyLogColumns();
        cipher = new CipherHelper("DESede", "DESEDE_KEY_PLACEHOLDER__");
        // The UI starts logged out: tool bar hidden and every trading item disabled. Only Exit,
        // Login and the items never disabled here can be used.
        setLoggedOutState();
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Titles are trimmed, and removing before addFirst keeps one entry per title. For example, the
     * list [A, B, C] after touchRecent(" C ") becomes [C, A, B].
     */
    public final void touchRecent(String title) {
        recentWindows.remove(title.trim());
        recentWindows.addFirst(title.trim());
    }

    /**
     * Tries titles from most recent to oldest and stops at the first that focusAndGrab can bring
     * forward. Titles of windows already closed stay in the list and are simply skipped.
     */
    private void reopenRecent() {
        for (int i = 0; i < recentWindows.size(); i++) {
            if (focusAndGrab(recentWindows.get(i).toString())) {
                return;
            }
        }
    }

    /**
     * Writes one line per column in current view order: header, width, view position and model
     * index. For example, a Symbol column 80 wide in position 1 with model index 1 gives
     * "Symbol,80,1,1". If Market Watch is not open the text stays empty and the file is left
     * untouched.
     */
    public final void saveMarketColumns() {
        String s = "";
        try {
            MarketWatchFrame marketWatchFrame = (MarketWatchFrame) findFrame("Market Watch");
            if (marketWatchFrame != null) {
                int i = 0;
                for (Enumeration enumeration = marketWatchFrame.columnModel.getColumns(); enumeration.hasMoreElements(); i++) {
                    TableColumn tablecolumn = (TableColumn) enumeration.nextElement();
                    s = s + tablecolumn.getHeaderValue() + "," + tablecolumn.getWidth() + "," + i + "," + tablecolumn.getModelIndex() + "\r\n";
                }

            }
            if (s.equals("")) {
                return;
            }
            writeSettingFile("MarketColumnSetting.inf", s);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Writes every symbol from the three Market Watch pages as "symbol|row|page|type" records
     * joined by "*" on one line, for example "ABC|3|1|REG*". Hashtable enumeration order is not
     * fixed, so each record's row field carries its position. The pages are read only while the
     * Market Watch window is open.
     */
    public final void saveMarketSymbols() {
        String s = "";
        try {
            MarketWatchFrame marketWatchFrame = (MarketWatchFrame) findFrame("Market Watch");
            if (marketWatchFrame != null) {
                for (Enumeration enumeration = MarketWatchFrame.page1Symbols.elements(); enumeration.hasMoreElements();) {
                    QuoteEntry quoteentry = (QuoteEntry) enumeration.nextElement();
                    s = s + quoteentry.symbol + "|" + quoteentry.row + "|1|" + quoteentry.type + "*";
                }

                for (Enumeration enumeration = MarketWatchFrame.page2Symbols.elements(); enumeration.hasMoreElements();) {
                    QuoteEntry quoteentry = (QuoteEntry) enumeration.nextElement();
                    s = s + quoteentry.symbol + "|" + quoteentry.row + "|2|" + quoteentry.type + "*";
                }

                for (Enumeration enumeration = MarketWatchFrame.page3Symbols.elements(); enumeration.hasMoreElements();) {
                    QuoteEntry quoteentry = (QuoteEntry) enumeration.nextElement();
                    s = s + quoteentry.symbol + "|" + quoteentry.row + "|3|" + quoteentry.type + "*";
                }

            }
            if (s.equals("")) {
                return;
            }
            writeSettingFile("MarketSymbols.inf", s + "\r\n");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each line holds a tag, x, y, width and height, in exactly the order loadFrameBounds reads
     * them back by position. The tags are fixed file names, not field names: rectanglePortFolio
     * carries netEquityBounds and rectangleHolding carries portfolioBounds. getX and its siblings
     * return doubles, so values are written as, for example, "600.0".
     */
    public final void saveFrameBounds() {
        try {
            String s = "rectanglePortFolio," + netEquityBounds.getX() + "," + netEquityBounds.getY() + "," + netEquityBounds.getWidth() + "," + netEquityBounds.getHeight() + "\r\n";
            s = s + "rectanglePlaceOrder," + placeOrderBounds.getX() + "," + placeOrderBounds.getY() + ",515, 180\r\n";
            s = s + "rectangleHolding," + portfolioBounds.getX() + "," + portfolioBounds.getY() + "," + portfolioBounds.getWidth() + "," + portfolioBounds.getHeight() + "\r\n";
            s = s + "rectangleMarketScreen," + marketScreenBounds.getX() + "," + marketScreenBounds.getY() + "," + marketScreenBounds.getWidth() + "," + marketScreenBounds.getHeight() + "\r\n";
            s = s + "rectangleMessageBoard," + messageBoardBounds.getX() + "," + messageBoardBounds.getY() + "," + messageBoardBounds.getWidth() + "," + messageBoardBounds.getHeight() + "\r\n";
            s = s + "rectangleDealersClientScreen," + accountsListBounds.getX() + "," + accountsListBounds.getY() + "," + accountsListBounds.getWidth() + "," + accountsListBounds.getHeight() + "\r\n";
            s = s + "rectanglePendingOrders," + pendingOrdersBounds.getX() + "," + pendingOrdersBounds.getY() + "," + pendingOrdersBounds.getWidth() + "," + pendingOrdersBounds.getHeight() + "\r\n";
            s = s + "rectangleExecutedOrders," + executedOrdersBounds.getX() + "," + executedOrdersBounds.getY() + "," + executedOrdersBounds.getWidth() + "," + executedOrdersBounds.getHeight() + "\r\n";
            s = s + "rectangleExchangeStatistics," + exchangeStatisticsBounds.getX() + "," + exchangeStatisticsBounds.getY() + "," + exchangeStatisticsBounds.getWidth() + "," + exchangeStatisticsBounds.getHeight() + "\r\n";
            s = s + "rectangleTop25," + top25Bounds.getX() + "," + top25Bounds.getY() + "," + top25Bounds.getWidth() + "," + top25Bounds.getHeight() + "\r\n";
            s = s + "rectangleTradeAndMarginEquation," + tradeMarginBounds.getX() + "," + tradeMarginBounds.getY() + "," + tradeMarginBounds.getWidth() + "," + tradeMarginBounds.getHeight() + "\r\n";
            s = s + "rectangleDealersMarginClientsScreen," + marginClientsBounds.getX() + "," + marginClientsBounds.getY() + "," + marginClientsBounds.getWidth() + "," + marginClientsBounds.getHeight() + "\r\n";
            writeSettingFile("FramesSetting.inf", s);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The path is Vtrade.settingsDir joined directly to the name, so the directory string must
     * already end with a separator. setLength(0) clears the old content so a shorter text leaves
     * no old tail behind. writeBytes keeps only the low byte of each char, and one more CRLF is
     * always appended.
     */
    public static void writeSettingFile(String fileName, String text) {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + fileName, "rw");
            randomaccessfile.setLength(0L);
            randomaccessfile.writeBytes(text + "\r\n");
            randomaccessfile.close();
        } catch (Exception exception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception) {
            }
            System.out.println(exception.toString());
        }
    }

    /**
     * Unlike writeSettingFile, this keeps the existing content: it seeks to the end and appends
     * one line under the data directory plus the user folder, not the settings directory.
     */
    public static void appendSettingFile(String fileName, String text) {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.dataDir + Vtrade.userFolder + fileName, "rw");
            randomaccessfile.seek(randomaccessfile.length());
            randomaccessfile.writeBytes(text + "\r\n");
            randomaccessfile.close();
        } catch (Exception exception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
                System.out.println(exception.toString());
            } catch (IOException ioexception) {
            }
        }
    }

    /**
     * Sends the text as raw UTF-8 bytes with no length prefix. The request strings in this file
     * are framed as "~CODE|...|$" inside the text itself. Any failure, including no usable stream,
     * drops the request silently.
     */
    public static void sendRequest(String request) {
        try {
            byte bytes[] = request.getBytes("UTF-8");
            requestStream.write(bytes, 0, bytes.length);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opening with "rw" creates an empty file when none exists. readLine then returns null and
     * both serverName and serverPort stay null. The first line is the host and the second the
     * port.
     */
    private static void loadServerName() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "ServerName.inf", "rw");
            serverName = randomaccessfile.readLine();
            serverPort = randomaccessfile.readLine();
            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
                System.out.println(ioexception.toString());
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * Only a first line of exactly "1", in any case, turns message saving on. A missing, empty or
     * other value leaves Vtrade.saveMessages and the menu item as they were.
     */
    private void loadMessageSetting() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "Message.inf", "rw");
            String s;
            if ((s = randomaccessfile.readLine()) != null) {
                if (s.equalsIgnoreCase("1")) {
                    Vtrade.saveMessages = true;
                    saveMessagesItem.setSelected(true);
                }
            }
            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * The item is checked before reading, so a missing or empty file leaves it checked. Only a
     * first line of "0" clears both the item and Vtrade.showLocks.
     */
    private void loadLockSetting() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "Lock.inf", "rw");
            String s = randomaccessfile.readLine();
            showLocksItem.setSelected(true);
            if (s != null) {
                if (s.equalsIgnoreCase("0")) {
                    Vtrade.showLocks = false;
                    showLocksItem.setSelected(false);
                }
            }
            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * Both maps are cleared first, so a failed read leaves them empty rather than stale. Each line
     * needs at least six "|"-separated tokens. A shorter line throws inside the inner try and is
     * skipped. StringTokenizer drops empty fields, so "ABC|Name|X||G|Y" gives only five tokens and
     * is skipped. companiesLoaded turns true at the first line that loads.
     */
    private static void loadCompanies() {
        Vtrade.companies.clear();
        Vtrade.companyGroups.clear();
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "CompaniesInfo.inf", "rw");
            String s;
            while ((s = randomaccessfile.readLine()) != null) {
                String as[] = splitString(s, "|");
                try {
                    Vtrade.companies.put(as[0], new CompanyInfo(as[0], as[1], as[2], as[5], "1", as[3]));
                    Vtrade.companyGroups.put(as[3], as[3]);
                    companiesLoaded = true;
                } catch (Exception exception) {
                }
            }
            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * Reads the twelve lines in the fixed order saveFrameBounds writes them, and applies each one
     * only if its tag matches. Values are parsed as Float and truncated, so "600.0" becomes 600
     * and "12.7" becomes 12. Once a read or parse fails, the catch ends the method and that line
     * and every later one keep their current values.
     */
    private static void loadFrameBounds() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "FramesSetting.inf", "rw");
            String fields[] = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ",");
            if (fields[0].equalsIgnoreCase("rectanglePortFolio")) {
                netEquityBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectanglePlaceOrder")) {
                placeOrderBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleHolding")) {
                portfolioBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleMarketScreen")) {
                marketScreenBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleMessageBoard")) {
                messageBoardBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleDealersClientScreen")) {
                accountsListBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectanglePendingOrders")) {
                pendingOrdersBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleExecutedOrders")) {
                executedOrdersBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            // the exchange statistics line is read but not applied
            MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ",");
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleTop25")) {
                top25Bounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleTradeAndMarginEquation")) {
                tradeMarginBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            if ((fields = MarketWatchFrame.splitTokens(randomaccessfile.readLine(), ","))[0].equalsIgnoreCase("rectangleDealersMarginClientsScreen")) {
                marginClientsBounds = new Rectangle((new Float(fields[1])).intValue(), (new Float(fields[2])).intValue(), (new Float(fields[3])).intValue(), (new Float(fields[4])).intValue());
            }
            randomaccessfile.close();
        } catch (Exception exception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Closes all windows first, which records their bounds and column settings, then resets the UI
     * before telling the user and ending the session. Unlike logout, it does not save market
     * symbols or reset the frame title.
     */
    public final void handleForcedLogout() {
        closeAllFrames();
        setLoggedOutState();
        JOptionPane.showMessageDialog(desktopPane, "You have Logged in from another Location.", "Alert", JOptionPane.ERROR_MESSAGE, new ImageIcon("Alert.gif"));
        if (sessionManager.activeSession != null) {
            sessionManager.endSession();
        }
        System.gc();
    }

    /**
     * The delimiter string is a set of single characters. Runs of delimiters collapse, empty
     * fields vanish and each token is trimmed. For example, splitString("Buy Order: ABC", ":")
     * gives ["Buy Order", "ABC"], "a||b" split on "|" gives ["a", "b"], and an empty text gives an
     * empty array.
     */
    public static String[] splitString(String text, String delimiters) {
        StringTokenizer stringtokenizer = new StringTokenizer(text, delimiters);
        String tokens[] = new String[stringtokenizer.countTokens()];
        for (int i = 0; stringtokenizer.hasMoreElements(); tokens[i++] = stringtokenizer.nextToken().trim()) {
        }
        return tokens;
    }

    /**
     * Most windows match on their full title. The four order-window titles match on the text
     * before the first ":" and all store into placeOrderBounds, so with several open the last one
     * in getAllFrames order wins. Finally the most recent window is brought forward again.
     */
    public final void refreshFrameBounds() {
        JInternalFrame ainternalframe[];
        try {
            ainternalframe = desktopPane.getAllFrames();
        } catch (Exception exception) {
            return;
        }
        for (int i = 0; i < ainternalframe.length; i++) {
            String titleParts[] = splitString(ainternalframe[i].getTitle(), ":");
            if (ainternalframe[i].getTitle().equals("Market Watch")) {
                marketScreenBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Net Equity / Exposure Equation")) {
                netEquityBounds = ainternalframe[i].getBounds();
            } else if (titleParts[0].equals("Buy Order")) {
                placeOrderBounds = ainternalframe[i].getBounds();
            } else if (titleParts[0].equals("Sell Order")) {
                placeOrderBounds = ainternalframe[i].getBounds();
            } else if (titleParts[0].equals("Change former order (not recommended)")) {
                placeOrderBounds = ainternalframe[i].getBounds();
            } else if (titleParts[0].equals("Cancel order")) {
                placeOrderBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Portfolio")) {
                portfolioBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Outstanding Orders")) {
                pendingOrdersBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Daily Trade Log")) {
                executedOrdersBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Exchange Statistics")) {
                exchangeStatisticsBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Message Window")) {
                messageBoardBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Accounts List")) {
                accountsListBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Top 25")) {
                top25Bounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Trade & Margin Equation")) {
                tradeMarginBounds = ainternalframe[i].getBounds();
            } else if (ainternalframe[i].getTitle().equals("Account(s) at Risk")) {
                marginClientsBounds = ainternalframe[i].getBounds();
            }
        }

        reopenRecent();
    }

    /**
     * Compares only the trimmed text before the first ":" of each title, so "Buy Order: ABC" is
     * found by "Buy Order". Returns the first match in getAllFrames order, or null if there is
     * none or on any exception. Callers cast the result to the window type they expect.
     */
    public final Object findFrame(String title) {
        try {
            JInternalFrame ainternalframe[] = desktopPane.getAllFrames();
            for (int i = 0; i < ainternalframe.length; i++) {
                String titleParts[] = splitString(ainternalframe[i].getTitle(), ":");
                if (titleParts[0].equals(title)) {
                    try {
                        return ainternalframe[i];
                    } catch (Exception exception) {
                    }
                }
            }

        } catch (Exception exception1) {
        }
        return null;
    }

    /**
     * Needs an exact full-title match, unlike findFrame. Resetting Vtrade.idleCount counts the
     * call as user activity. If setSelected is vetoed the loop moves on to any other frame with
     * the same title, and the method returns false when none can be selected.
     */
    public final boolean focusFrame(String title) {
        try {
            Vtrade.idleCount = 0;
            JInternalFrame ainternalframe[] = desktopPane.getAllFrames();
            for (int i = 0; i < ainternalframe.length; i++) {
                if (ainternalframe[i].getTitle().equals(title)) {
                    try {
                        ainternalframe[i].toFront();
                        ainternalframe[i].setSelected(true);
                        return true;
                    } catch (Exception exception) {
                    }
                }
            }

        } catch (Exception exception1) {
        }
        return false;
    }

    /**
     * Same as focusFrame, including the idle reset and the exact title match, but it also calls
     * grabFocus on the frame it brings forward.
     */
    public final boolean focusAndGrab(String title) {
        try {
            Vtrade.idleCount = 0;
            JInternalFrame ainternalframe[] = desktopPane.getAllFrames();
            for (int i = 0; i < ainternalframe.length; i++) {
                if (ainternalframe[i].getTitle().equals(title)) {
                    try {
                        JInternalFrame internalframe = ainternalframe[i];
                        internalframe.toFront();
                        internalframe.setSelected(true);
                        internalframe.grabFocus();
                        return true;
                    } catch (Exception exception) {
                    }
                }
            }

        } catch (Exception exception1) {
        }
        return false;
    }

    /**
     * Nearly mirrors setLoggedOutState: the tool bar appears and trading items are enabled. Top25,
     * Points and Figures and Mark Delivery stay disabled, and the client id caption is cleared
     * until setClientId fills it.
     */
    public final void showLoggedInState() {
        toolBar.setVisible(true);
        loginButton.setEnabled(false);
        buyButton.setEnabled(true);
        executedButton.setEnabled(true);
        portfolioButton.setEnabled(true);
        logoutButton.setEnabled(true);
        marketSetupButton.setEnabled(true);
        outstandingButton.setEnabled(true);
        netEquityButton.setEnabled(true);
        sellButton.setEnabled(true);
        top25Button.setEnabled(false);
        announcementButton.setEnabled(true);
        exitItem.setEnabled(true);
        loginItem.setEnabled(false);
        logoutItem.setEnabled(true);
        changePasswordItem.setEnabled(true);
        changePinItem.setEnabled(true);
        tradingMenu.setEnabled(true);
        buyOrderItem.setEnabled(true);
        dailyTradeLogItem.setEnabled(true);
        outstandingOrdersItem.setEnabled(true);
        sellOrderItem.setEnabled(true);
        tradeMenu.setEnabled(true);
        portfolioItem.setEnabled(true);
        netEquityItem.setEnabled(true);
        statementMenu.setEnabled(true);
        accountStatementItem.setEnabled(true);
        servicesMenu.setEnabled(true);
        searchSymbolItem.setEnabled(true);
        top25Item.setEnabled(false);
        pointsAndFiguresMenuItem.setEnabled(false);
        markDeliveryItem.setEnabled(false);
        clientIdButton.setText("");
    }

    /**
     * An open Message Window is just brought forward. A new one takes messageBoardBounds but,
     * unlike most other windows, is not selected or given focus.
     */
    public final void openMessageWindow() {
        if (focusFrame("Message Window")) {
            return;
        }
        MessageWindow messagewindow = new MessageWindow(this);
        messagewindow.setBounds(messageBoardBounds);
        desktopPane.add(messagewindow);
    }

    /**
     * A new Market Watch takes marketScreenBounds. Several other methods depend on this window
     * being open to learn the selected symbol.
     */
    public final void openMarketWatch() {
        if (focusFrame("Market Watch")) {
            return;
        }
        MarketWatchFrame marketwatchframe = new MarketWatchFrame(this);
        marketwatchframe.setBounds(marketScreenBounds);
        desktopPane.add(marketwatchframe);
        marketwatchframe.toFront();
        marketwatchframe.grabFocus();
    }

    /**
     * The symbol is the text of column 1 of the selected Market Watch row. An open graph is reused
     * only when it shows the same symbol, ignoring case, so "ABC" selected with "abc" displayed is
     * reused. A different symbol disposes the old graph first. With no Market Watch open the
     * symbol is "" and the new graph receives a null frame.
     */
    public final void openGraphIntraDay(boolean flag) {
        String symbol = "";
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) != null) {
            if (marketwatchframe.selectedRow >= 0) {
                JTextField symbolCell = (JTextField) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 1);
                symbol = symbolCell.getText().trim();
            }
        }
        IntraDayGraphWindow intradaygraphwindow;
        if ((intradaygraphwindow = (IntraDayGraphWindow) findFrame("Graph - IntraDay")) != null) {
            if (symbol.equalsIgnoreCase(intradaygraphwindow.symbolField.getText().trim())) {
                intradaygraphwindow.toFront();
                intradaygraphwindow.grabFocus();
                try {
                    intradaygraphwindow.setSelected(true);
                } catch (Exception e) {
                }
                return;
            } else {
                intradaygraphwindow.dispose();
            }

        }

        intradaygraphwindow = new IntraDayGraphWindow(this, marketwatchframe, true);
        desktopPane.add(intradaygraphwindow);
        intradaygraphwindow.toFront();
        intradaygraphwindow.grabFocus();
        try {
            intradaygraphwindow.setSelected(true);
        } catch (Exception e) {
        }
    }

    /**
     * For an index request the compared symbol is the literal "KSE", and only when Market Watch is
     * open. Otherwise the selected row's symbol is used. Reuse or replace then works as in
     * openGraphIntraDay, and forIndex and indexName go to the new window.
     */
    public final void openGraphHistory(boolean forIndex, String indexName) {
        String symbol = "";
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) != null) {
            if (!forIndex) {
                if (marketwatchframe.selectedRow >= 0) {
                    JTextField symbolCell = (JTextField) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 1);
                    symbol = symbolCell.getText().trim();
                }
            } else {
                symbol = "KSE";
            }
        }
        HistoryGraphWindow historygraphwindow;
        if ((historygraphwindow = (HistoryGraphWindow) findFrame("Graph - History")) != null) {
            if (symbol.equalsIgnoreCase(historygraphwindow.symbolField.getText().trim())) {
                historygraphwindow.toFront();
                historygraphwindow.grabFocus();
                try {
                    historygraphwindow.setSelected(true);
                } catch (Exception e) {
                }
                return;
            } else {
                historygraphwindow.dispose();
            }

        }

        historygraphwindow = new HistoryGraphWindow(this, marketwatchframe, forIndex, indexName);
        desktopPane.add(historygraphwindow);
        historygraphwindow.toFront();
        historygraphwindow.grabFocus();
        try {
            historygraphwindow.setSelected(true);
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup and reuse-or-replace steps as openGraphHistory, applied to the Price History
     * window.
     */
    public final void openPriceHistory(boolean forIndex, String indexName) {
        String symbol = "";
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) != null) {
            if (!forIndex) {
                if (marketwatchframe.selectedRow >= 0) {
                    JTextField symbolCell = (JTextField) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 1);
                    symbol = symbolCell.getText().trim();
                }
            } else {
                symbol = "KSE";
            }
        }
        PriceHistoryWindow pricehistorywindow;
        if ((pricehistorywindow = (PriceHistoryWindow) findFrame("Price History")) != null) {
            if (symbol.equalsIgnoreCase(pricehistorywindow.symbolField.getText().trim())) {
                pricehistorywindow.toFront();
                pricehistorywindow.grabFocus();
                try {
                    pricehistorywindow.setSelected(true);
                } catch (Exception e) {
                }
                return;
            } else {
                pricehistorywindow.dispose();
            }

        }

        pricehistorywindow = new PriceHistoryWindow(this, marketwatchframe, forIndex, indexName);
        desktopPane.add(pricehistorywindow);
        pricehistorywindow.toFront();
        pricehistorywindow.grabFocus();
        try {
            pricehistorywindow.setSelected(true);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a modal dialog only once serverInfo holds the "|"-separated server details, passing
     * tokens 1 to 6 and token 10 to the dialog. It is centred on the frame: with 881 by 673 and a
     * 400 by 300 dialog it lands at (240, 186). With no server details the user gets an error
     * message instead.
     */
    public final void showAbout() {
        if (focusAndGrab("About Us")) {
            return;
        }
        if (serverInfo != null && !serverInfo.equals("")) {
            String as[] = splitString(serverInfo, "|");
            AboutDialog aboutdialog = new AboutDialog(this, "Disclaimer", as[2], as[1], as[4], as[3], as[4], as[5], as[6], as[10]);
            aboutdialog.setLocation((getWidth() - aboutdialog.getWidth()) / 2, (getHeight() - aboutdialog.getHeight()) / 2);
            aboutdialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            aboutdialog.setModal(true);
            aboutdialog.show();
        } else {
            JOptionPane.showMessageDialog(this, " You are not connected with the server", "", JOptionPane.ERROR_MESSAGE, new ImageIcon("dummyName.gif"));
            return;
        }
    }

    /**
     * The window is added to the desktop before it gets top25Bounds. refreshFrameBounds looks for
     * the title "Top 25" to update those bounds.
     */
    public final void openTop25() {
        if (focusAndGrab("Top 25")) {
            return;
        }
        Top25Window top25window = new Top25Window(this);
        desktopPane.add(top25window);
        top25window.setBounds(top25Bounds);
        top25window.toFront();
        top25window.grabFocus();
        try {
            top25window.setSelected(true);
        } catch (Exception exception) {
        }
    }

    /**
     * Centred across the frame, with its bottom edge at half the frame height. For an 881 by 673
     * frame and a 300 by 200 window it sits at (290, 136).
     */
    public final void openUserLogin() {
        if (focusFrame("User Login")) {
            return;
        }
        UserLoginWindow userloginwindow = new UserLoginWindow(this);
        userloginwindow.setLocation(getWidth() / 2 - userloginwindow.getWidth() / 2, getHeight() / 2 - userloginwindow.getHeight());
        desktopPane.add(userloginwindow);
        userloginwindow.toFront();
        userloginwindow.grabFocus();
        try {
            userloginwindow.setSelected(true);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads exactly thirteen lines. On a shorter file the remaining entries are null, and a
     * brand-new empty file, which "rw" creates, gives all nulls.
     */
    private void loadOutstandingColumns() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "OutstandingColumnSetting.inf", "rw");
            for (int i = 0; i < 13; i++) {
                outstandingColumns[i] = randomaccessfile.readLine();
            }

            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * Joins the thirteen entries with CRLF and writes them through writeSettingFile. It runs only
     * from closeAllFrames while Market Watch is open.
     */
    private void saveOutstandingColumns() {
        String s = "";
        try {
            for (int i = 0; i < 13; i++) {
                s = s + outstandingColumns[i] + "\r\n";
            }

            writeSettingFile("OutstandingColumnSetting.inf", s);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same thirteen-line read as loadOutstandingColumns, for the daily trade log table.
     */
    private void loadDailyLogColumns() {
        RandomAccessFile randomaccessfile = null;
        try {
            randomaccessfile = new RandomAccessFile(Vtrade.settingsDir + "DailyTradeLogColumnSetting.inf", "rw");
            for (int i = 0; i < 13; i++) {
                dailyLogColumns[i] = randomaccessfile.readLine();
            }

            randomaccessfile.close();
        } catch (IOException ioexception) {
            try {
                if (randomaccessfile != null) {
                    randomaccessfile.close();
                }
            } catch (IOException ioexception1) {
            }
        }
    }

    /**
     * Same thirteen-line write as saveOutstandingColumns, under the daily trade log file name.
     */
    private void saveDailyLogColumns() {
        String s = "";
        try {
            for (int i = 0; i < 13; i++) {
                s = s + dailyLogColumns[i] + "\r\n";
            }

            writeSettingFile("DailyTradeLogColumnSetting.inf", s);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * With a row selected, the title looked for is "Market By Order (SYMBOL|MARKET)", using column
     * 1's text and column 0's combo value, for example "Market By Order (ABC|REG)". focusAndGrab
     * needs this exact title. A new window is not given saved bounds.
     */
    public final void openMarketByOrder() {
        String titleSuffix = "";
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) != null) {
            if (marketwatchframe.selectedRow >= 0) {
                JTextField symbolCell = (JTextField) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 1);
                JComboBox marketCell = (JComboBox) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 0);
                String symbol = symbolCell.getText().trim();
                Object market = marketCell.getSelectedItem();
                titleSuffix = " (" + symbol + "|" + market + ")";
            }
        }
        if (focusAndGrab("Market By Order" + titleSuffix)) {
            return;
        }
        MarketByOrder marketbyorder = new MarketByOrder(this, marketwatchframe);
        desktopPane.add(marketbyorder);
        marketbyorder.toFront();
        marketbyorder.grabFocus();
        try {
            marketbyorder.setSelected(true);
        } catch (Exception e) {
        }
    }

    /**
     * Same title building and exact-match reuse as openMarketByOrder, for the Market By Price
     * window.
     */
    public final void openMarketByPrice() {
        String titleSuffix = "";
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) != null) {
            if (marketwatchframe.selectedRow >= 0) {
                JTextField symbolCell = (JTextField) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 1);
                JComboBox marketCell = (JComboBox) marketwatchframe.tableModel.getValueAt(marketwatchframe.selectedRow, 0);
                String symbol = symbolCell.getText().trim();
                Object market = marketCell.getSelectedItem();
                titleSuffix = " (" + symbol + "|" + market + ")";
            }
        }
        if (focusAndGrab("Market By Price" + titleSuffix)) {
            return;
        }
        MarketByPriceFrame marketbypriceframe = new MarketByPriceFrame(this, marketwatchframe);
        desktopPane.add(marketbypriceframe);
        marketbypriceframe.toFront();
        marketbypriceframe.grabFocus();
        try {
            marketbypriceframe.setSelected(true);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when Market Watch is not open, because the new window is built from it.
     */
    public final void openPointsAndFigures() {
        MarketWatchFrame marketwatchframe;
        if ((marketwatchframe = (MarketWatchFrame) findFrame("Market Watch")) == null) {
            return;
        }
        if (focusAndGrab("Points and Figures")) {
            return;
        }
        PointsAndFiguresWindow pointsandfigureswindow = new PointsAndFiguresWindow(this, marketwatchframe);
        desktopPane.add(pointsandfigureswindow);
        pointsandfigureswindow.toFront();
        pointsandfigureswindow.grabFocus();
        try {
            pointsandfigureswindow.setSelected(true);
        } catch (Exception e) {
        }
    }

    public final void openMarketScreenSetup() {
        if (focusAndGrab("Market Screen Setup")) {
            return;
        }
        MarketScreenSetupWindow marketscreensetupwindow = new MarketScreenSetupWindow(this);
        desktopPane.add(marketscreensetupwindow);
        marketscreensetupwindow.toFront();
        marketscreensetupwindow.grabFocus();
        try {
            marketscreensetupwindow.setSelected(true);
        } catch (Exception exception) {
        }
    }

    /**
     * After adding the window, it is given the current accountFilter so the list opens filtered
     * the same way as before.
     */
    public final void openAccountsList() {
        if (focusAndGrab("Accounts List")) {
            return;
        }
        AccountsListWindow accountslistwindow = new AccountsListWindow(this);
        accountslistwindow.setBounds(accountsListBounds);
        desktopPane.add(accountslistwindow);
        accountslistwindow.setAccount(accountFilter);
        accountslistwindow.toFront();
        accountslistwindow.grabFocus();
        try {
            accountslistwindow.setSelected(true);
        } catch (Exception exception) {
        }
    }

    /**
     * The title "Account(s) at Risk" is the one refreshFrameBounds maps to marginClientsBounds, so
     * its position is kept between runs.
     */
    public final void openAccountsAtRisk() {
        if (focusAndGrab("Account(s) at Risk")) {
            return;
        }
        AccountsAtRiskWindow accountsatriskwindow = new AccountsAtRiskWindow(this);
        accountsatriskwindow.setBounds(marginClientsBounds);
        desktopPane.add(accountsatriskwindow);
        accountsatriskwindow.toFront();
        accountsatriskwindow.grabFocus();
        try {
            accountsatriskwindow.setSelected(true);
        } catch (Exception exception) {
        }
    }

    /**
     * There are three paths. An open Buy Order window is reused as it is. Otherwise any Sell,
     * Change or Cancel window is retitled "Buy Order", has its side box re-enabled, and is reused.
     * Only if none exists is a new frame made at the saved x and y with a fixed size of 660 by
     * 195. Every path resets the kind to LIMIT and ends with refreshFromMarketWatch.
     */
    public final void openBuyOrder(String side, String market) {
        OrderFrame orderframe;
        if ((orderframe = (OrderFrame) findFrame("Buy Order")) != null) {
            try {
                // side and market come from the callers, for example ("BUY", "REG") from quickBuy
                // or ("LBUY", "REG") from the Leverage item.
                orderframe.sideBox.setSelectedItem(side);
                orderframe.typeBox.setSelectedItem(market);
                orderframe.orderKindBox.setSelectedItem("LIMIT");
                orderframe.setSelected(true);
                orderframe.volumeField.grabFocus();
                orderframe.toFront();
            } catch (Exception exception) {
            }
        } else {
            if ((orderframe = (OrderFrame) findFrame("Sell Order")) == null) {
                orderframe = (OrderFrame) findFrame("Change former order (not recommended)");
            }
            if (orderframe == null) {
                orderframe = (OrderFrame) findFrame("Cancel order");
            }
            if (orderframe != null) {
                orderframe.setTitle("Buy Order");
                orderframe.sideBox.setSelectedItem(side);
                orderframe.typeBox.setSelectedItem(market);
                orderframe.orderKindBox.setSelectedItem("LIMIT");
                orderframe.sideBox.setEnabled(true);
                orderframe.toFront();
                try {
                    orderframe.setSelected(true);
                    orderframe.volumeField.grabFocus();
                } catch (Exception exception2) {
                }
            } else {
                orderframe = new OrderFrame(this, "Buy");
                orderframe.setBounds(placeOrderBounds.x, placeOrderBounds.y, 660, 195);
                desktopPane.add(orderframe);
                try {
                    orderframe.sideBox.setSelectedItem(side);
                    orderframe.typeBox.setSelectedItem(market);
                    orderframe.orderKindBox.setSelectedItem("LIMIT");
                    orderframe.setSelected(true);
                    orderframe.volumeField.grabFocus();
                } catch (Exception exception1) {
                }
            }
        }
        orderframe.refreshFromMarketWatch();
    }

    /**
     * Mirror of openBuyOrder: an open Sell Order window is reused, otherwise any other order
     * window is retitled "Sell Order", otherwise a new "Sell" frame is created. This keeps at most
     * one order window in use at a time.
     */
    public final void openSellOrder(String side, String market) {
        OrderFrame orderframe;
        if ((orderframe = (OrderFrame) findFrame("Sell Order")) != null) {
            try {
                orderframe.sideBox.setSelectedItem(side);
                orderframe.typeBox.setSelectedItem(market);
                orderframe.orderKindBox.setSelectedItem("LIMIT");
                orderframe.setSelected(true);
                orderframe.volumeField.grabFocus();
                orderframe.toFront();
            } catch (Exception exception) {
            }
        } else {
            if ((orderframe = (OrderFrame) findFrame("Buy Order")) == null) {
                orderframe = (OrderFrame) findFrame("Change former order (not recommended)");
            }
            if (orderframe == null) {
                orderframe = (OrderFrame) findFrame("Cancel order");
            }
            if (orderframe != null) {
                orderframe.setTitle("Sell Order");
                orderframe.sideBox.setSelectedItem(side);
                orderframe.typeBox.setSelectedItem(market);
                orderframe.orderKindBox.setSelectedItem("LIMIT");
                orderframe.sideBox.setEnabled(true);
                orderframe.toFront();
                try {
                    orderframe.setSelected(true);
                    orderframe.volumeField.grabFocus();
                } catch (Exception exception2) {
                }
            } else {
                orderframe = new OrderFrame(this, "Sell");
                orderframe.setBounds(placeOrderBounds.x, placeOrderBounds.y, 660, 195);
                desktopPane.add(orderframe);
                try {
                    orderframe.sideBox.setSelectedItem(side);
                    orderframe.typeBox.setSelectedItem(market);
                    orderframe.orderKindBox.setSelectedItem("LIMIT");
                    orderframe.setSelected(true);
                    orderframe.volumeField.grabFocus();
                } catch (Exception exception1) {
                }
            }
        }
        orderframe.refreshFromMarketWatch();
    }

    /**
     * Only updates the caption and the static id. updateClientId also pushes the id into the open
     * windows.
     */
    public final void setClientId(String id) {
        clientIdButton.setText("Client ID: " + id);
        clientId = id;
    }

    /**
     * Order windows get the id in upper case, while Net Equity and Portfolio get it as typed and
     * are refreshed. For example, "ab12" shows as "AB12" in the order forms and "ab12" in the
     * other two. Order windows whose title is currently a change or cancel title are not found
     * here.
     */
    public final void updateClientId(String id) {
        clientIdButton.setText("Client ID: " + id);
        clientId = id;
        OrderFrame orderframe;
        if ((orderframe = (OrderFrame) findFrame("Sell Order")) != null) {
            orderframe.accountField.setText(id.toUpperCase());
        }
        if ((orderframe = (OrderFrame) findFrame("Buy Order")) != null) {
            orderframe.accountField.setText(id.toUpperCase());
        }
        NetEquityWindow netequitywindow;
        if ((netequitywindow = (NetEquityWindow) findFrame("Net Equity / Exposure Equation")) != null) {
            netequitywindow.accountField.setText(id);
            netequitywindow.refresh();
        }
        PortfolioWindow portfoliowindow;
        if ((portfoliowindow = (PortfolioWindow) findFrame("Portfolio")) != null) {
            portfoliowindow.accountField.setText(id);
            portfoliowindow.refresh();
        }
    }

    /**
     * Bounds are captured before anything is disposed. Market Watch's column settings are saved
     * before it closes, because saveMarketColumns reads it through findFrame. The bounds are only
     * kept in memory here and reach the file at the next saveFrameBounds.
     */
    private void closeAllFrames() {
        refreshFrameBounds();
        JInternalFrame ainternalframe[];
        try {
            ainternalframe = desktopPane.getAllFrames();
        } catch (Exception exception1) {
            return;
        }
        for (int i = 0; i < ainternalframe.length; i++) {
            if (ainternalframe[i].getTitle().equals("Market Watch")) {
                MarketWatchFrame marketwatchframe = (MarketWatchFrame) ainternalframe[i];
                marketwatchframe.connection.disconnect();
                saveMarketColumns();
                saveOutstandingColumns();
                saveDailyLogColumns();
            }
            ainternalframe[i].dispose();
        }

        if (reloadPending) {
            try {
                reloadPending = false;
            } catch (Exception exception) {
            }
        }
        // Clears the per-session data so the next login starts without the previous account,
        // symbol or cached data.
        clientCode = "";
        userType = "";
        pendingSymbol = "";
        pendingAccount = "";
        Vtrade.sessionCache.clear();
        TradeLogWindow.initialized = false;
    }

    /**
     * Hides the tool bar and disables every trading item. Exit and Login stay enabled, and the
     * client id caption is cleared.
     */
    private void setLoggedOutState() {
        toolBar.setVisible(false);
        loginButton.setEnabled(true);
        buyButton.setEnabled(false);
        executedButton.setEnabled(false);
        portfolioButton.setEnabled(false);
        logoutButton.setEnabled(false);
        announcementButton.setEnabled(true);
        marketSetupButton.setEnabled(false);
        outstandingButton.setEnabled(false);
        netEquityButton.setEnabled(false);
        sellButton.setEnabled(false);
        top25Button.setEnabled(false);
        announcementButton.setEnabled(false);
        exitItem.setEnabled(true);
        loginItem.setEnabled(true);
        logoutItem.setEnabled(false);
        changePasswordItem.setEnabled(false);
        changePinItem.setEnabled(false);
        tradingMenu.setEnabled(false);
        buyOrderItem.setEnabled(false);
        dailyTradeLogItem.setEnabled(false);
        outstandingOrdersItem.setEnabled(false);
        sellOrderItem.setEnabled(false);
        tradeMenu.setEnabled(false);
        portfolioItem.setEnabled(false);
        netEquityItem.setEnabled(false);
        statementMenu.setEnabled(false);
        accountStatementItem.setEnabled(false);
        servicesMenu.setEnabled(false);
        searchSymbolItem.setEnabled(false);
        markDeliveryItem.setEnabled(false);
        clientIdButton.setText("");
    }

    /**
     * Symbols are saved before closeAllFrames because saveMarketSymbols reads the still-open
     * Market Watch window. The session is then ended and the pending message and refreshing flag
     * are reset. Any exception is printed, and garbage collection is requested either way.
     */
    public final void logout() {
        try {
            setTitle("Vtrade\u2122 Ver " + Vtrade.version + " - Powered by Acme Software");
            saveMarketSymbols();
            closeAllFrames();
            setLoggedOutState();
            if (sessionManager.activeSession != null) {
                sessionManager.endSession();
            }
            pendingMessage = "";
            refreshing = false;
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        System.gc();
    }

    /**
     * From index 4 the fields come in groups of seven: name, current, volume, value, high, low,
     * change. i runs over 4, 11, ..., 81, which is twelve groups, so fields needs at least 88
     * entries. fields[0] after its first "|", fields[1] and fields[2] hold the up, down and
     * unchanged counts. Any exception stops the remaining groups silently.
     */
    public final void updateMarketData(String fields[]) {
        try {
            for (int i = 4; i < 85; i += 7) {
                IndexQuote indexquote;
                // An existing quote is updated in place, and a new one is stored under the raw,
                // untrimmed name. The label match below trims and ignores case, but
                // refreshIndexLabels looks up the exact combo text.
                if ((indexquote = (IndexQuote) indexQuotes.get(fields[i])) != null) {
                    String current = fields[i + 1];
                    String change = fields[i + 6];
                    String high = fields[i + 4];
                    String low = fields[i + 5];
                    String volume = fields[i + 2];
                    String value = fields[i + 3];
                    indexquote.current = current;
                    indexquote.change = change;
                    indexquote.high = high;
                    indexquote.low = low;
                    indexquote.volume = volume;
                    indexquote.value = value;
                    // a malformed change value ends the update here
                    new Float(change);
                } else {
                    indexquote = new IndexQuote(fields[i], fields[i + 1], fields[i + 6], fields[i + 4], fields[i + 5], fields[i + 2], fields[i + 3]);
                    indexQuotes.put(fields[i], indexquote);
                }
                // Only the group whose name matches the selected index updates these labels. A
                // change of "-12.5" turns current and change red, "3" turns them green and "0"
                // blue.
                if (((String) indexComboBox.getSelectedItem()).equalsIgnoreCase(fields[i].trim())) {
                    currentLabel.setText("Current: " + priceFormat.format(new Double(indexquote.current)));
                    changeLabel.setText("Change: " + priceFormat.format(new Double(indexquote.change)));
                    highLabel.setText("High: " + priceFormat.format(new Double(indexquote.high)));
                    lowLabel.setText("Low: " + priceFormat.format(new Double(indexquote.low)));
                    if ((new Float(fields[i + 6])).floatValue() > 0.0F) {
                        currentLabel.setForeground(greenColor);
                        changeLabel.setForeground(greenColor);
                    } else if ((new Float(fields[i + 6])).floatValue() < 0.0F) {
                        currentLabel.setForeground(redColor);
                        changeLabel.setForeground(redColor);
                    } else {
                        currentLabel.setForeground(blueColor);
                        changeLabel.setForeground(blueColor);
                    }
                }
                // Volume, value, average and the counts always come from the ALLSHR group,
                // whatever index is selected. Average is value divided by volume, so 5000000 over
                // 250000 shows as 20.
                if ("ALLSHR".equalsIgnoreCase(fields[i].trim())) {
                    volumeLabel.setText("Volume: " + volumeFormat.format(new Double(indexquote.volume)));
                    averageLabel.setText("Average: " + priceFormat.format(new Double(indexquote.value) / new Double(indexquote.volume)));
                    valueLabel.setText("Value: " + priceFormat.format(new Double(indexquote.value)));
                    upLabel.setText("\u25B2 " + fields[0].substring(fields[0].indexOf("|") + 1));
                    downLabel.setText("\u25BC " + fields[1]);
                    neutralLabel.setText("\u25A0 " + fields[2]);
                }
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Runs when the index selection changes and redraws the labels from the stored quote. Before
     * any data has arrived for that index the labels are set to a single space.
     */
    public final void refreshIndexLabels() {
        try {
            IndexQuote indexquote;
            if ((indexquote = (IndexQuote) indexQuotes.get(indexComboBox.getSelectedItem())) != null) {
                currentLabel.setText("Current: " + priceFormat.format(new Double(indexquote.current)));
                changeLabel.setText("Change: " + priceFormat.format(new Double(indexquote.change)));
                highLabel.setText("High: " + priceFormat.format(new Double(indexquote.high)));
                lowLabel.setText("Low: " + priceFormat.format(new Double(indexquote.low)));
                if ((new Float(indexquote.change)).floatValue() > 0.0F) {
                    currentLabel.setForeground(greenColor);
                    changeLabel.setForeground(greenColor);
                } else if ((new Float(indexquote.change)).floatValue() < 0.0F) {
                    currentLabel.setForeground(redColor);
                    changeLabel.setForeground(redColor);
                } else {
                    currentLabel.setForeground(blueColor);
                    changeLabel.setForeground(blueColor);
                }
            } else {
                currentLabel.setText(" ");
                changeLabel.setText(" ");
                highLabel.setText(" ");
                lowLabel.setText(" ");
            }

        } catch (Exception exception) {
        }
    }

    public final void showIndexPanel() {
        indexTopPanel.setVisible(true);
    }

    /**
     * Window bounds are refreshed before being saved so the current positions are written. Columns
     * and symbols are saved while Market Watch is still open. System.exit then ends the program
     * without running logout.
     */
    public final void confirmExit() {
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to exit?", "Exit Application", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            refreshFrameBounds();
            saveFrameBounds();
            saveMarketColumns();
            saveMarketSymbols();
            System.exit(0);
        }
    }

    /**
     * The superclass runs first so registered listeners still receive the event. Since the close
     * operation does nothing, answering No leaves the window open.
     */
    protected void processWindowEvent(WindowEvent windowevent) {
        super.processWindowEvent(windowevent);
        if (windowevent.getID() == WindowEvent.WINDOW_CLOSING) {
            confirmExit();
        }
    }

    final void confirmLogout() {
        if (JOptionPane.showConfirmDialog(this, "Do you really want to Log Out.", "Closing TradeXs", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
            logout();
        }
    }

    /**
     * Both quick actions open the regular market with the plain side and a LIMIT kind, through the
     * reuse rules of openBuyOrder and openSellOrder.
     */
    final void quickBuy() {
        openBuyOrder("BUY", "REG");
    }

    final void quickSell() {
        openSellOrder("SELL", "REG");
    }

    /**
     * Only when a new window is created, and only for user type N or C with a known clientCode,
     * "P0|" plus the code is encrypted and sent. For clientCode "C100" the plain text is
     * "P0|C100". Any failure returns quietly.
     */
    final void openNetEquity() {
        if (!focusAndGrab("Net Equity / Exposure Equation")) {
            NetEquityWindow netequitywindow = new NetEquityWindow(this);
            netequitywindow.setBounds(netEquityBounds);
            desktopPane.add(netequitywindow);
            netequitywindow.toFront();
            netequitywindow.grabFocus();
            try {
                netequitywindow.setSelected(true);
            } catch (PropertyVetoException propertyvetoexception) {
            }
            try {
                if ((userType.equals("N") || userType.equals("C")) && !clientCode.equalsIgnoreCase("")) {
                    requestStream.writeUTF(cipher.encrypt("P0|" + clientCode));
                }
            } catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Same as openNetEquity, but the encrypted request text is "S0|" plus the client code.
     */
    final void openPortfolio() {
        if (!focusAndGrab("Portfolio")) {
            PortfolioWindow portfoliowindow = new PortfolioWindow(this);
            portfoliowindow.setBounds(portfolioBounds);
            desktopPane.add(portfoliowindow);
            portfoliowindow.toFront();
            portfoliowindow.grabFocus();
            try {
                portfoliowindow.setSelected(true);
            } catch (PropertyVetoException propertyvetoexception) {
            }
            try {
                if ((userType.equals("N") || userType.equals("C")) && !clientCode.equalsIgnoreCase("")) {
                    requestStream.writeUTF(cipher.encrypt("S0|" + clientCode));
                }
            } catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * The table scroll is sized to the window minus 20 wide and 90 high: the default 840 by 516
     * gives 820 by 426. Opening a new window also sends the plain request
     * "~OUTSTANDING|ALL|||||||$" through sendRequest.
     */
    final void openOutstandingOrders() {
        if (!focusAndGrab("Outstanding Orders")) {
            OutstandingOrdersFrame outstandingordersframe = new OutstandingOrdersFrame(this);
            outstandingordersframe.setBounds(pendingOrdersBounds);
            outstandingordersframe.tableScroll.setSize(outstandingordersframe.getWidth() - 20, outstandingordersframe.getHeight() - 90);
            desktopPane.add(outstandingordersframe);
            outstandingordersframe.toFront();
            outstandingordersframe.grabFocus();
            try {
                outstandingordersframe.setSelected(true);
            } catch (Exception exception) {
            }
            try {
                userType.equals("C");
                sendRequest("~OUTSTANDING|ALL|||||||$");
            } catch (Exception exception1) {
                return;
            }
        }
    }

    /**
     * The scroll pane is sized the same way: the default 860 by 520 gives 840 by 430. Unlike
     * openOutstandingOrders, no request is sent from here.
     */
    final void openDailyTradeLog() {
        if (!focusAndGrab("Daily Trade Log")) {
            TradeLogWindow tradelogwindow = new TradeLogWindow(this);
            tradelogwindow.setBounds(executedOrdersBounds);
            tradelogwindow.scrollPane.setSize(tradelogwindow.getWidth() - 20, tradelogwindow.getHeight() - 90);
            desktopPane.add(tradelogwindow);
            tradelogwindow.toFront();
            tradelogwindow.grabFocus();
            try {
                tradelogwindow.setSelected(true);
            } catch (Exception exception) {
            }
        }
    }
}

// Closing is handled by processWindowEvent -> confirmExit, so nothing more is done here.
class WindowCloseListener extends java.awt.event.WindowAdapter {
    /**
     * The frame argument is not kept, so this listener reacts to nothing on its own.
     */
    WindowCloseListener(TradeFrame adaptee) { }
}

class ExitListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ExitListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.confirmExit(); }
}

// the keys of the menu items that can be used now, read from the menu bar
class HelpListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    HelpListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Each line reads modifiers, "+", key, then menu caption > item caption, for example "Ctrl+F6
     * Monitor > Daily Trade Log", or "F4   Trading > Buy Order" with no modifier. Only visible,
     * enabled items with an accelerator in visible menus are listed.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        String s = Vtrade.appName + " Help: keys";
        for (int i = 0; i < adaptee.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = adaptee.getJMenuBar().getMenu(i);
            // menu is null for the spacer label and the tool bar in the menu bar. JMenu.getItem
            // returns null for separators, and the item check below skips those.
            for (int j = 0; menu != null && menu.isVisible() && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && item.isVisible() && item.isEnabled() && item.getAccelerator() != null) {
                    KeyStroke key = item.getAccelerator();
                    // KeyStroke records the older CTRL_MASK used in jbInit together with its
                    // extended form, so getModifiersExText gives "Ctrl" here.
                    String modifiers = java.awt.event.InputEvent.getModifiersExText(key.getModifiers());
                    s = s + "\n" + (modifiers.equals("") ? "" : modifiers + "+") + java.awt.event.KeyEvent.getKeyText(key.getKeyCode())
                            + "   " + menu.getText() + " > " + item.getText();
                }
            }
        }
        JOptionPane.showMessageDialog(adaptee, s, "Help", JOptionPane.INFORMATION_MESSAGE);
    }
}

class LoginButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    LoginButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openUserLogin(); }
}

class LoginItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    LoginItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openUserLogin(); }
}

class LogoutButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    LogoutButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.confirmLogout(); }
}

class LogoutItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    LogoutItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.confirmLogout(); }
}

class BuyOrderItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    BuyOrderItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.quickBuy(); }
}

class BuyButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    BuyButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.quickBuy(); }
}

class SellOrderItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    SellOrderItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.quickSell(); }
}

class SellButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    SellButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.quickSell(); }
}

class ShortSellListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ShortSellListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Short Sell reuses the sell order window with the side set to "SHORT" in the regular market.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openSellOrder("SHORT", "REG"); }
}

class LeverageListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    LeverageListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Leverage reuses the buy order window with the side set to "LBUY" in the regular market.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openBuyOrder("LBUY", "REG"); }
}

// OrderFrame's typeBox has no "MTS" market: MTS orders go to the regular market
class MtsBuyListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MtsBuyListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openBuyOrder("BUY", "REG"); }
}

class MtsSellListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MtsSellListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Same as quickSell. The order window opens as a plain regular-market sell.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openSellOrder("SELL", "REG"); }
}

class ChangeOrderListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ChangeOrderListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        openOrderKind(adaptee, "CHANGE", "Change former order (not recommended)");
    }

    // the open order window (or a new one) set to the given order kind and title
    static void openOrderKind(TradeFrame frame, String kind, String title) {
        OrderFrame orderframe = (OrderFrame) frame.findFrame("Buy Order");
        if (orderframe == null) {
            orderframe = (OrderFrame) frame.findFrame("Sell Order");
        }
        if (orderframe == null) {
            orderframe = (OrderFrame) frame.findFrame("Change former order (not recommended)");
        }
        if (orderframe == null) {
            orderframe = (OrderFrame) frame.findFrame("Cancel order");
        }
        if (orderframe == null) {
            frame.openBuyOrder("BUY", "REG");
            orderframe = (OrderFrame) frame.findFrame("Buy Order");
        }
        orderframe.orderKindBox.setSelectedItem(kind);
        orderframe.setTitle(title);
        orderframe.toFront();
        try {
            orderframe.setSelected(true);
            // Focus goes to the order number field, because change and cancel act on an existing
            // order.
            orderframe.orderNoField.grabFocus();
        } catch (Exception exception) {
        }
    }
}

class CancelOrderListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    CancelOrderListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        ChangeOrderListener.openOrderKind(adaptee, "CANCEL", "Cancel order");
    }
}

class OutstandingOrdersItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    OutstandingOrdersItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openOutstandingOrders(); }
}

class OutstandingButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    OutstandingButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openOutstandingOrders(); }
}

class DailyTradeLogItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    DailyTradeLogItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openDailyTradeLog(); }
}

class ExecutedButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ExecutedButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openDailyTradeLog(); }
}

class PortfolioButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    PortfolioButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openPortfolio(); }
}

class PortfolioItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    PortfolioItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openPortfolio(); }
}

class NetEquityItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    NetEquityItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openNetEquity(); }
}

class NetEquityButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    NetEquityButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openNetEquity(); }
}

class MarketSetupButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarketSetupButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMarketScreenSetup(); }
}

class MarketScreenSetupListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarketScreenSetupListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMarketScreenSetup(); }
}

class AccountsListListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    AccountsListListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openAccountsList(); }
}

class MarketWatchListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarketWatchListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMarketWatch(); }
}

class MessageWindowListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MessageWindowListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMessageWindow(); }
}

class MarketByOrderListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarketByOrderListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMarketByOrder(); }
}

class MarketByPriceListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarketByPriceListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openMarketByPrice(); }
}

class IntraDayGraphListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    IntraDayGraphListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openGraphIntraDay(false); }
}

class HistoryGraphListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    HistoryGraphListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openGraphHistory(false, ""); }
}

class PriceHistoryListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    PriceHistoryListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openPriceHistory(false, ""); }
}

class PointsAndFiguresListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    PointsAndFiguresListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openPointsAndFigures(); }
}

class PointsFiguresListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    PointsFiguresListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openPointsAndFigures(); }
}

class Top25ButtonListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    Top25ButtonListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openTop25(); }
}

class Top25ItemListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    Top25ItemListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.openTop25(); }
}

class AboutListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    AboutListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.showAbout(); }
}

class IndexComboListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    IndexComboListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.refreshIndexLabels(); }
}

class ExchangeStatisticsListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ExchangeStatisticsListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Shows the index strip at the top of the frame. No internal window is created.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.showIndexPanel(); }
}

class StatisticsHistoryListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    StatisticsHistoryListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Opens the history graph for the index currently chosen in the strip's combo box, with
        // forIndex set to true.
        adaptee.openGraphHistory(true, (String) adaptee.indexComboBox.getSelectedItem());
    }
}

class SaveSettingsListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    SaveSettingsListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Runs the same save sequence as confirmExit, without exiting: bounds are refreshed first so
     * the current positions are written.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        adaptee.refreshFrameBounds();
        adaptee.saveFrameBounds();
        adaptee.saveMarketColumns();
        adaptee.saveMarketSymbols();
    }
}

class SaveMessagesListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    SaveMessagesListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Stores "1" or "0" in Message.inf. On the next start, loadMessageSetting switches saving
        // on only for "1".
        Vtrade.saveMessages = adaptee.saveMessagesItem.isSelected();
        TradeFrame.writeSettingFile("Message.inf", Vtrade.saveMessages ? "1" : "0");
    }
}

class ShowLocksListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ShowLocksListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Stores "1" or "0" in Lock.inf. On the next start, loadLockSetting clears the item only
        // for "0".
        Vtrade.showLocks = adaptee.showLocksItem.isSelected();
        TradeFrame.writeSettingFile("Lock.inf", Vtrade.showLocks ? "1" : "0");
    }
}

// lays the open windows out in a grid over the desktop
class TileWindowsListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    TileWindowsListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    /**
     * The grid has ceil(sqrt(n)) columns and enough rows for n windows. For 5 windows that is 3
     * columns and 2 rows, so on an 870 by 600 desktop each window is 290 by 300 and window 4 sits
     * at (290, 300). Minimised windows are restored first, and a veto is ignored. Integer division
     * can leave a few spare pixels at the right and bottom.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        JInternalFrame ainternalframe[] = adaptee.desktopPane.getAllFrames();
        if (ainternalframe.length == 0) {
            return;
        }
        int cols = (int) Math.ceil(Math.sqrt(ainternalframe.length));
        int rows = (ainternalframe.length + cols - 1) / cols;
        int w = adaptee.desktopPane.getWidth() / cols;
        int h = adaptee.desktopPane.getHeight() / rows;
        for (int i = 0; i < ainternalframe.length; i++) {
            try {
                ainternalframe[i].setIcon(false);
            } catch (PropertyVetoException propertyvetoexception) {
            }
            ainternalframe[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }
}

class ChangePasswordListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ChangePasswordListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        askAndSend(adaptee, "Change Password", "CHANGEPASSWORD", new String[]{"Old Password", "New Password"}, true);
    }

    // asks for each field, then sends ~CODE|field|...|$ (secret: hidden input, sent encrypted);
    // the answer comes back as a server message in the Message Window
    static void askAndSend(TradeFrame frame, String title, String code, String[] prompts, boolean secret) {
        String s = "~" + code + "|";
        for (int i = 0; i < prompts.length; i++) {
            JTextField field = secret ? new javax.swing.JPasswordField() : new JTextField();
            if (JOptionPane.showConfirmDialog(frame, new Object[]{prompts[i], field}, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
                    || field.getText().trim().equals("")) {
                return;
            }
            s = s + field.getText().trim() + "|";
        }
        s = s + "$";
        // Requests that are not secret go out as plain UTF-8 bytes. Secret ones are encrypted and
        // written with writeUTF, and their errors are swallowed.
        if (!secret) {
            TradeFrame.sendRequest(s);
            return;
        }
        try {
            TradeFrame.requestStream.writeUTF(TradeFrame.cipher.encrypt(s));
        } catch (Exception exception) {
        }
    }
}

class ChangePinListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    ChangePinListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Same hidden two-field flow as Change Password, under the CHANGEPIN code.
        ChangePasswordListener.askAndSend(adaptee, "Change Pin", "CHANGEPIN", new String[]{"Old Pin", "New Pin"}, true);
    }
}

class CashWithdrawalListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    CashWithdrawalListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Visible input: account then amount, sent in plain form through sendRequest.
        ChangePasswordListener.askAndSend(adaptee, "Cash Withdrawal", "CASHWITHDRAWAL", new String[]{"Account", "Amount"}, false);
    }
}

class AccountStatementListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    AccountStatementListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // One visible account prompt. The statement itself comes back from the server, not from
        // this class.
        ChangePasswordListener.askAndSend(adaptee, "Account Statement", "STATEMENT", new String[]{"Account"}, false);
    }
}

class SearchSymbolListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    SearchSymbolListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        ChangePasswordListener.askAndSend(adaptee, "Search Symbol", "SEARCHSYMBOL", new String[]{"Symbol or company name"}, false);
    }
}

class UserInfoListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    UserInfoListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // No prompts, so "~USERINFO|$" is sent as soon as the item is chosen.
        ChangePasswordListener.askAndSend(adaptee, "User Information", "USERINFO", new String[0], false);
    }
}

class TradeMarginListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    TradeMarginListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        ChangePasswordListener.askAndSend(adaptee, "Trade & Margin Equation", "TRADEMARGIN", new String[]{"Account"}, false);
    }
}

class MarkDeliveryListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    MarkDeliveryListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Three prompts in the order account, symbol, volume, giving
        // "~MARKDELIVERY|account|symbol|volume|$".
        ChangePasswordListener.askAndSend(adaptee, "Mark Delivery", "MARKDELIVERY", new String[]{"Account", "Symbol", "Volume"}, false);
    }
}

class AnnouncementListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    AnnouncementListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // No prompts, so "~ANNOUNCEMENT|$" is sent right away as plain bytes.
        ChangePasswordListener.askAndSend(adaptee, "Announcement", "ANNOUNCEMENT", new String[0], false);
    }
}

class DownloadListener implements java.awt.event.ActionListener {
    private final TradeFrame adaptee;
    DownloadListener(TradeFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // No prompts, so "~DOWNLOAD|$" is sent right away as plain bytes.
        ChangePasswordListener.askAndSend(adaptee, "Download", "DOWNLOAD", new String[0], false);
    }
}

// the tool bar button that shows the index panel of the frame it sits in
class IndexButton extends JButton {
    IndexButton() {
        setText("Index");
        setToolTipText("Exchange Statistics");
        addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The button sits in the tool bar inside the frame's menu bar, so the TradeFrame
                // is found by walking up its parents. A button not placed in a TradeFrame does
                // nothing.
                TradeFrame tradeframe = (TradeFrame) javax.swing.SwingUtilities.getAncestorOfClass(TradeFrame.class, IndexButton.this);
                if (tradeframe != null) {
                    tradeframe.showIndexPanel();
                }
            }
        });
    }
}
