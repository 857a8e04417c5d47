/*
 * Builds an order-entry window that sits inside the trading main window: a form laid out at fixed
 * pixel positions for side, market type, order kind, volume, symbol, price, account, remark, pin,
 * order number, limit price and undisclosed volume, above a row of quote labels. When focus leaves
 * the symbol field, onSymbolChanged sets the market type and clears stale quotes. It then copies
 * the matching Market Watch row into the labels, or asks the server for the symbol; updateQuote
 * and updateLastTrade refresh the labels while pushed data matches the form's symbol and type.
 * Submit runs validateOrder and then isInputValid, builds a pipe-delimited packet and disables the
 * inputs before writing it encrypted, until a later enableInputs call brings them back (code 9
 * also resets the form). The pin memory, client id, user type and account modes live on the
 * TradeFrame and are read and written from several methods here.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * A JInternalFrame whose listener callbacks report closing and deactivation back to the owning
 * TradeFrame; the handler classes below hold a reference to this frame and drive it from Swing
 * events.
 */
public class OrderFrame extends JInternalFrame implements InternalFrameListener {


    /**
     * Owning window, set only by the two-argument constructor; it supplies the user type, client
     * codes, account modes, account maps, expected pin and pin memory that validation, submit and
     * reset rely on.
     */
    TradeFrame mainWindow;
    /**
     * Built in jbInit; the fraction setters override the pattern, so price always shows exactly
     * three decimals, e.g. 12.5 formats as "12.500".
     */
    private DecimalFormat priceFormat;
    /**
     * Same pattern but two to four decimals: 12.5 gives "12.50" and 1.23456 gives "1.2346".
     */
    DecimalFormat quantityFormat;
    /**
     * Symbol (upper-cased) and market type whose quote the labels now show; onSymbolChanged clears
     * the labels only when one of them differs, and both start null, so the first non-empty symbol
     * always clears.
     */
    private String lastSymbol;
    private String lastType;
    OrderEntry orderSession = null;


    private BorderLayout borderLayout = new BorderLayout();

    JPanel orderPanel = new JPanel();
    /**
     * updateTitleForSide maps BUY and LBUY to the buy colours and icon, SELL and SHORT to the sell
     * ones, so each of these four items picks one of its two branches.
     */
    private Object[] sideItems = {"BUY", "SELL", "LBUY", "SHORT"};
    JComboBox sideBox = new JComboBox(sideItems);
    /**
     * onSymbolChanged switches between REG, FUT, IPO and CSF from the symbol's suffix and leaves
     * SIF selected for hyphenated symbols; the selected item also forms part of every Market Watch
     * lookup key.
     */
    private Object[] typeItems = { "REG", "FUT", "ODL", "SIF", "IPO", "CSF" };
    JComboBox typeBox = new JComboBox(typeItems);
    /**
     * These exact strings are compared with equals by orderKindListener, isInputValid,
     * validateOrder and submitListener, so renaming one needs the same change in each of them.
     */
    private Object[] orderKindItems = {"LIMIT", "STOPLOSS", "MARKET", "MIT", "CANCEL", "CHANGE"};
    JComboBox orderKindBox = new JComboBox(orderKindItems);
    JTextField volumeField = new JTextField();
    SymbolField symbolField = new SymbolField(10);
    JTextField priceField = new JTextField();
    JTextField accountField = new JTextField();
    JTextField remarkField = new JTextField();
    JPasswordField pinField = new JPasswordField();
    JCheckBox rememberPinBox = new JCheckBox();
    JTextField orderNoField = new JTextField();
    JTextField limitPriceField = new JTextField();
    JButton submitButton = new JButton();
    JLabel bidPriceLabel = new JLabel();
    JLabel bidVolumeLabel = new JLabel();
    JLabel askPriceLabel = new JLabel();
    JLabel askVolumeLabel = new JLabel();
    JLabel lastTradeLabel = new JLabel();
    JLabel lastTradeVolumeLabel = new JLabel();
    private JLabel lowerLimitLabel = new JLabel();
    private JLabel upperLimitLabel = new JLabel();
    JLabel highLabel = new JLabel();
    JLabel lowLabel = new JLabel();
    private JLabel labelSide  = new JLabel();
    private JLabel labelMarket  = new JLabel();
    private JLabel labelType  = new JLabel();
    private JLabel labelVolume  = new JLabel();
    private JLabel labelSymbol  = new JLabel();
    private JLabel labelPrice  = new JLabel();
    private JLabel labelAccount  = new JLabel();
    private JLabel labelRemark  = new JLabel();
    private JLabel optionalHintLabel  = new JLabel();
    private JLabel labelPin  = new JLabel();
    private JLabel labelOrderNo  = new JLabel();
    private JLabel labelDiscVolume  = new JLabel();
    private JLabel labelBidVolume  = new JLabel();
    private JLabel labelBuy  = new JLabel();
    private JLabel labelSell  = new JLabel();
    private JLabel labelAskVolume  = new JLabel();
    private JLabel labelLastTrade = new JLabel();
    private JLabel labelChange  = new JLabel();
    private JLabel floorLabel  = new JLabel();
    private JLabel lockLabel  = new JLabel();
    JLabel messageLabel = new JLabel();
    private JLabel labelLimitPrice  = new JLabel();
    JTextField undisclosedVolumeField = new JTextField();
    JLabel accountNameLabel = new JLabel();


	/**
	 * Builds the layout only: mainWindow stays null and the title, pin, account and ESC setup of
	 * the other constructor are skipped, so the methods that read mainWindow need a frame built by
	 * the two-argument constructor.
	 */
	public OrderFrame() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}

	public OrderFrame(TradeFrame trader, String side) {
		// JInternalFrame arguments are title, resizable, closable, maximizable, iconifiable: e.g.
		// side "SELL" gives a closable, fixed-size frame titled "SELL Order", which
		// updateTitleForSide later replaces.
		super(side + " Order", false, true, false, false);
		mainWindow = trader;

		try {

            // The components must exist and be placed before the pin and account values below are
            // written into them.
            jbInit();

            show();

            // A pin kept by an earlier window (see resetForm and rememberActionListener) is filled
            // in and the box ticked, so the user need not type it again.
            if(mainWindow.rememberPin) {
                pinField.setText(mainWindow.savedPin);
                rememberPinBox.setSelected(true);
            }

            // A user type starting with 'C' sees its own client code and name; any other type sees
            // the client id. An empty user type makes charAt throw, and the catch below then skips
            // all remaining setup, ESC bindings included.
            if(mainWindow.userType.charAt(0) == 'C') {
                accountField.setText(mainWindow.clientCode);
                accountNameLabel.setText(mainWindow.clientName);
            }
            else {
                accountField.setText(mainWindow.clientId);
            }

            // The account can be edited only while at least one of the three account modes is on,
            // the same condition under which validateOrder requires and checks an account.
            if(! (mainWindow.accountModeA || mainWindow.accountModeB || mainWindow.accountModeC)) {
                accountField.setEnabled(false);
            }


            // ESC closes the order window from any of its inputs
            Action closeWindowAction = new OrderCloseAction(this);
            // The frame's own map is the WHEN_FOCUSED one, so this catches ESC only while the
            // frame itself holds focus; each input below binds the same key in its
            // ancestor-of-focused map so ESC still works while that input has focus.
            getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            getActionMap().put("closeBuyOrder", closeWindowAction);

            symbolField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            symbolField.getActionMap().put("closeBuyOrder", closeWindowAction);

            pinField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            pinField.getActionMap().put("closeBuyOrder", closeWindowAction);

            volumeField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            volumeField.getActionMap().put("closeBuyOrder", closeWindowAction);

            priceField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            priceField.getActionMap().put("closeBuyOrder", closeWindowAction);

            orderKindBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            orderKindBox.getActionMap().put("closeBuyOrder", closeWindowAction);

            sideBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            sideBox.getActionMap().put("closeBuyOrder", closeWindowAction);

            typeBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            typeBox.getActionMap().put("closeBuyOrder", closeWindowAction);

            submitButton.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            submitButton.getActionMap().put("closeBuyOrder", closeWindowAction);

            rememberPinBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            rememberPinBox.getActionMap().put("closeBuyOrder", closeWindowAction);

            accountField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            accountField.getActionMap().put("closeBuyOrder", closeWindowAction);

            orderNoField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            orderNoField.getActionMap().put("closeBuyOrder", closeWindowAction);

            limitPriceField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            limitPriceField.getActionMap().put("closeBuyOrder", closeWindowAction);

            remarkField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeBuyOrder");
            remarkField.getActionMap().put("closeBuyOrder", closeWindowAction);

        }
		catch(Exception e) {
			// Any exception above is printed and the steps after it are skipped, leaving a visible
			// frame that is only partly set up.
			e.printStackTrace();
		}
	}



    /**
     * Creates the whole form with absolute bounds: labels at y 3, the first input row at y 20, the
     * second row at y 58 to 60, quote titles at y 92, quote values at y 109 and the message line
     * at y 138. Every listener is attached here once per frame.
     */
    private void jbInit() {

        // Each format is built with fraction limits that replace the two decimals of the pattern.
        priceFormat = new DecimalFormat("#####.##");
        priceFormat.setMaximumFractionDigits(3);
        priceFormat.setMinimumFractionDigits(3);
        quantityFormat = new DecimalFormat("#####.##");
        quantityFormat.setMaximumFractionDigits(4);
        quantityFormat.setMinimumFractionDigits(2);

        getContentPane().setLayout(borderLayout);
        // With a null layout setBounds is the only placement, so any new component needs explicit
        // bounds or it stays zero-sized and invisible.
        orderPanel.setLayout(null);
        orderPanel.setBackground(new Color(212, 230, 217));

        sideBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        // Columns chain left to right with one-pixel gaps: side spans x 1 to 91, type 91 to 171,
        // kind 171 to 261, and volume starts at 262.
        sideBox.setBounds(new Rectangle(1, 20, 90, 20));
        typeBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        typeBox.setBounds(new Rectangle(91, 20, 80, 20));
        orderKindBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        orderKindBox.setBounds(new Rectangle(171, 20, 90, 20));
        // Enables or disables the price, limit price and order number fields to fit the chosen
        // kind, and retitles the frame.
        orderKindBox.addActionListener(new orderKindListener(this));
        volumeField.setBounds(new Rectangle(262, 20, 78, 20));
        // The volume key filter lets only digits through, so a decimal volume cannot be typed,
        // while the price field below also accepts '.'.
        volumeField.addKeyListener(new volumeKeyListener(this));
        volumeField.addFocusListener(new volumeFocusListener(this));
        volumeField.addActionListener(new volumeActionListener(this));
        volumeField.setFont(new java.awt.Font("Dialog", Font.BOLD, 13));
        volumeField.setHorizontalAlignment(SwingConstants.RIGHT);
        symbolField.setFont(new java.awt.Font("Dialog", Font.BOLD, 13));
        symbolField.setText("");
        symbolField.setBounds(new Rectangle(341, 20, 79, 20));
        // Enter moves focus on, and the focus-lost handler then runs the symbol lookup.
        symbolField.addActionListener(new symbolActionListener(this));
        symbolField.addFocusListener(new symbolFocusListener(this));
        priceField.setFont(new java.awt.Font("Dialog", Font.BOLD, 13));
        priceField.setText("");
        priceField.setBounds(new Rectangle(421, 20, 78, 20));
        priceField.addKeyListener(new priceKeyListener(this));
        priceField.addFocusListener(new priceFocusListener(this));
        priceField.addActionListener(new priceActionListener(this));
        priceField.setHorizontalAlignment(SwingConstants.RIGHT);
        accountField.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        accountField.setText("");
        accountField.setBounds(new Rectangle(500, 20, 67, 20));
        accountField.addFocusListener(new accountFocusListener(this));
        accountField.addActionListener(new accountActionListener(this));
        remarkField.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        remarkField.setText("");
        remarkField.setBounds(new Rectangle(568, 20, 63, 20));
        remarkField.addFocusListener(new remarkFocusListener(this));
        remarkField.addActionListener(new remarkActionListener(this));
        pinField.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        pinField.setText("");
        pinField.setBounds(new Rectangle(31, 60, 82, 20));
        pinField.addFocusListener(new pinFocusListener(this));
        pinField.addActionListener(new pinActionListener(this));
        rememberPinBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        rememberPinBox.setOpaque(false);
        rememberPinBox.setText("Remember Pin");
        rememberPinBox.setBounds(new Rectangle(113, 60, 109, 21));
        rememberPinBox.addKeyListener(new rememberKeyListener(this));
        rememberPinBox.addActionListener(new rememberActionListener(this));
        orderNoField.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        orderNoField.setText("");
        orderNoField.setBounds(new Rectangle(341, 60, 79, 20));
        orderNoField.addFocusListener(new orderNoFocusListener(this));
        orderNoField.addActionListener(new orderNoActionListener(this));
        limitPriceField.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        limitPriceField.setText("");
        limitPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
        limitPriceField.setBounds(new Rectangle(421, 60, 78, 20));
        limitPriceField.addFocusListener(new limitFocusListener(this));
        limitPriceField.addActionListener(new limitActionListener(this));
        submitButton.setBounds(new Rectangle(554, 58, 77, 23));
        submitButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
        // Tab from the submit button wraps back to the side box, closing the focus cycle of the
        // form.
        submitButton.setNextFocusableComponent(sideBox);
        submitButton.setText("SUBMIT");
        // Submit reads every field, validates, builds and sends the order packet.
        submitButton.addActionListener(new submitListener(this));
        bidPriceLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        // Bid values and the lower limit use dark blue (0, 0, 150), ask values and the upper limit
        // use (212, 85, 185), so each side of the book keeps one colour.
        bidPriceLabel.setForeground(new Color(0, 0, 150));
        bidPriceLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        bidPriceLabel.setOpaque(true);
        bidPriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bidPriceLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        bidPriceLabel.setText("");
        bidPriceLabel.setBounds(new Rectangle(1, 109, 63, 20));
        bidVolumeLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        bidVolumeLabel.setForeground(new Color(0, 0, 150));
        bidVolumeLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        bidVolumeLabel.setOpaque(true);
        bidVolumeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bidVolumeLabel.setText("");
        bidVolumeLabel.setBounds(new Rectangle(63, 109, 58, 20));
        askPriceLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        askPriceLabel.setForeground(new Color(212, 85, 185));
        askPriceLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        askPriceLabel.setOpaque(true);
        askPriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        askPriceLabel.setText("");
        askPriceLabel.setBounds(new Rectangle(128, 109, 58, 20));
        askVolumeLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        askVolumeLabel.setForeground(new Color(212, 85, 185));
        askVolumeLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        askVolumeLabel.setOpaque(true);
        askVolumeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        askVolumeLabel.setText("");
        askVolumeLabel.setBounds(new Rectangle(184, 109, 63, 20));
        lastTradeLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        lastTradeLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        lastTradeLabel.setOpaque(true);
        lastTradeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastTradeLabel.setText("");
        lastTradeLabel.setBounds(new Rectangle(253, 109, 59, 20));
        lastTradeVolumeLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        lastTradeVolumeLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        lastTradeVolumeLabel.setOpaque(true);
        lastTradeVolumeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastTradeVolumeLabel.setText("");
        lastTradeVolumeLabel.setBounds(new Rectangle(311, 109, 53, 20));
        lowerLimitLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        lowerLimitLabel.setForeground(new Color(0, 0, 150));
        lowerLimitLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        lowerLimitLabel.setOpaque(true);
        lowerLimitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lowerLimitLabel.setText("");
        lowerLimitLabel.setBounds(new Rectangle(366, 109, 67, 20));
        upperLimitLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        upperLimitLabel.setForeground(new Color(212, 85, 185));
        upperLimitLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        upperLimitLabel.setOpaque(true);
        upperLimitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        upperLimitLabel.setText("");
        upperLimitLabel.setBounds(new Rectangle(431, 109, 67, 20));
        labelSide.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelSide.setText("Side");
        labelSide.setBounds(new Rectangle(6, 3, 48, 15));
        labelMarket.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelMarket.setText("Market");
        labelMarket.setBounds(new Rectangle(93, 3, 44, 15));
        labelType.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelType.setText("Type");
        labelType.setBounds(new Rectangle(173, 3, 62, 15));
        labelVolume.setHorizontalAlignment(SwingConstants.CENTER);
        labelVolume.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelVolume.setText("Volume");
        labelVolume.setBounds(new Rectangle(262, 3, 75, 15));
        labelSymbol.setHorizontalAlignment(SwingConstants.CENTER);
        labelSymbol.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelSymbol.setText("Symbol");
        labelSymbol.setBounds(new Rectangle(341, 3, 79, 15));
        labelPrice.setHorizontalAlignment(SwingConstants.CENTER);
        labelPrice.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelPrice.setText("Price");
        labelPrice.setBounds(new Rectangle(421, 3, 78, 15));
        labelAccount.setHorizontalAlignment(SwingConstants.CENTER);
        labelAccount.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelAccount.setText("Account");
        labelAccount.setBounds(new Rectangle(500, 3, 67, 15));
        labelRemark.setHorizontalAlignment(SwingConstants.CENTER);
        labelRemark.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelRemark.setText("Remark");
        labelRemark.setBounds(new Rectangle(568, 3, 63, 15));
        // Created hidden; it stays under the remark column only while made visible.
        optionalHintLabel.setFont(new java.awt.Font("Dialog", Font.ITALIC, 11));
        optionalHintLabel.setText("(Optional)");
        optionalHintLabel.setBounds(new Rectangle(568, 82, 55, 16));
        optionalHintLabel.setVisible(false);
        labelPin.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelPin.setText("Pin #");
        labelPin.setBounds(new Rectangle(3, 61, 35, 15));
        labelOrderNo.setHorizontalAlignment(SwingConstants.CENTER);
        labelOrderNo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelOrderNo.setText("Order#");
        labelOrderNo.setBounds(new Rectangle(341, 43, 79, 15));
        labelDiscVolume.setHorizontalAlignment(SwingConstants.CENTER);
        labelDiscVolume.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelDiscVolume.setText("Disc. Volume");
        labelDiscVolume.setBounds(new Rectangle(262, 42, 78, 18));
        labelBidVolume.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelBidVolume.setText("Volume");
        labelBidVolume.setBounds(new Rectangle(13, 92, 47, 15));
        labelBuy.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelBuy.setText("Buy");
        labelBuy.setBounds(new Rectangle(79, 92, 40, 15));
        labelSell.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelSell.setText("Sell");
        labelSell.setBounds(new Rectangle(144, 92, 33, 15));
        labelAskVolume.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelAskVolume.setText("Volume");
        labelAskVolume.setBounds(new Rectangle(193, 92, 52, 15));
        labelLastTrade.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelLastTrade.setText("LastTrade");
        labelLastTrade.setBounds(new Rectangle(251, 92, 57, 15));
        labelChange.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelChange.setText("Change");
        labelChange.setBounds(new Rectangle(316, 92, 46, 15));
        floorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        floorLabel.setForeground(Color.RED);
        floorLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        floorLabel.setText("\u25bc Floor");
        floorLabel.setBounds(new Rectangle(366, 92, 67, 15));
        lockLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lockLabel.setForeground(Color.GREEN);
        lockLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        lockLabel.setText("\u25b2 Lock");
        lockLabel.setBounds(new Rectangle(431, 92, 67, 15));
        messageLabel.setText("");
        messageLabel.setBounds(new Rectangle(10, 138, 612, 14));
        // Changing the side re-titles, recolours and swaps the icon through updateTitleForSide.
        sideBox.addActionListener(new sideListener(this));
        // A resource path without a leading slash resolves against this class's package, so the
        // icon file must sit beside OrderFrame under tradeapp on the classpath.
        this.setFrameIcon(new ImageIcon(OrderFrame.class.getResource("buy16.png")));
        labelLimitPrice.setHorizontalAlignment(SwingConstants.CENTER);
        labelLimitPrice.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        labelLimitPrice.setText("Limit Price");
        labelLimitPrice.setBounds(new Rectangle(421, 42, 78, 18));
        undisclosedVolumeField.setFont(new java.awt.Font("Dialog", Font.BOLD, 13));
        undisclosedVolumeField.setHorizontalAlignment(SwingConstants.RIGHT);
        undisclosedVolumeField.setBounds(new Rectangle(262, 60, 78, 20));
        // Unlike volume and price, the undisclosed volume gets no key filter or select-all on
        // focus; it only moves focus on Enter.
        undisclosedVolumeField.addActionListener(new undisclosedActionListener(this));
        getContentPane().add(orderPanel, BorderLayout.CENTER);
        orderPanel.add(typeBox, null);
        orderPanel.add(orderKindBox, null);
        orderPanel.add(volumeField, null);
        orderPanel.add(symbolField, null);
        orderPanel.add(remarkField, null);
        orderPanel.add(askPriceLabel, null);
        orderPanel.add(askVolumeLabel, null);
        orderPanel.add(lastTradeLabel, null);
        orderPanel.add(lastTradeVolumeLabel, null);
        orderPanel.add(lowerLimitLabel, null);
        orderPanel.add(upperLimitLabel, null);
        orderPanel.add(bidPriceLabel, null);
        orderPanel.add(bidVolumeLabel, null);
        orderPanel.add(sideBox, null);
        orderPanel.add(submitButton, null);
        orderPanel.add(accountField, null);
        orderPanel.add(labelMarket, null);
        orderPanel.add(labelVolume, null);
        orderPanel.add(labelPrice, null);
        orderPanel.add(labelAccount, null);
        orderPanel.add(labelRemark, null);
        orderPanel.add(labelSide, null);
        orderPanel.add(optionalHintLabel, null);
        orderPanel.add(labelSell, null);
        orderPanel.add(floorLabel, null);
        orderPanel.add(labelType, null);
        orderPanel.add(labelSymbol, null);
        orderPanel.add(labelBidVolume, null);
        orderPanel.add(labelBuy, null);
        orderPanel.add(labelAskVolume, null);
        orderPanel.add(labelLastTrade, null);
        orderPanel.add(labelChange, null);
        orderPanel.add(lockLabel, null);
        orderPanel.add(messageLabel, null);
        orderPanel.add(labelPin, null);
        orderPanel.add(pinField, null);
        orderPanel.add(rememberPinBox, null);
        orderPanel.add(limitPriceField, null);
        orderPanel.add(labelOrderNo, null);
        orderPanel.add(orderNoField, null);
        orderPanel.add(labelLimitPrice, null);
        orderPanel.add(priceField, null);
        orderPanel.add(undisclosedVolumeField, null);
        orderPanel.add(labelDiscVolume, null);
        highLabel.setText("");
        highLabel.setOpaque(true);
        highLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        highLabel.setForeground(new Color(0, 0, 150));
        highLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        // The second setBounds replaces the first, so the high value ends at x 564 to 631, right
        // of the low value at 500 to 567 and clear of the limit labels at 366 to 498.
        highLabel.setBounds(new Rectangle(366, 109, 67, 20));
        highLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        highLabel.setBounds(564,109, 67, 20);
        orderPanel.add(highLabel, null);

        // Local only: the title text is fixed and never changes after this.
        JLabel highTitle = new JLabel();
        highTitle.setHorizontalAlignment(SwingConstants.CENTER);
        highTitle.setForeground(Color.GREEN);
        highTitle.setText("High");
        highTitle.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        highTitle.setBounds(new Rectangle(373, 92, 46, 15));
        highTitle.setBounds(564,92,67,15);
        orderPanel.add(highTitle, null);

        JLabel lowTitle = new JLabel();
        lowTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lowTitle.setForeground(Color.RED);
        lowTitle.setText("Low");
        lowTitle.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        lowTitle.setBounds(new Rectangle(438, 92, 46, 15));
        // As with the high label, only the last setBounds counts, placing the Low title at x 500
        // above the low value.
        lowTitle.setBounds(500,92,67,15);
        orderPanel.add(lowTitle, null);

        lowLabel.setText("");
        lowLabel.setOpaque(true);
        lowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lowLabel.setForeground(new Color(212, 85, 185));
        lowLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        lowLabel.setBounds(new Rectangle(431, 109, 67, 20));
        lowLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        lowLabel.setBounds(500, 109, 67, 20);

        orderPanel.add(lowLabel, null);
        accountNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        accountNameLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 9));
        accountNameLabel.setBounds(new Rectangle(573, 38, 55, 16));
        // The final bounds span x 500 to 630, under both the account and remark columns, leaving
        // room for the client name the constructor writes for 'C' users.
        accountNameLabel.setBounds(500, 38, 130, 16);
        orderPanel.add(accountNameLabel, null);


    }

	/**
	 * Copies the selected Market Watch row into the form. Table cells hold Swing components, read
	 * by column: 1 symbol field, 0 type combo, 2 price for the limits, 4 and 5 bid price and
	 * volume, 6 and 7 ask price and volume, 3 last trade, 14 last volume, 12 high, 13 low. With no
	 * Market Watch frame or no selected row (index below 0) nothing changes.
	 */
	public final void refreshFromMarketWatch() {
        QuoteEntry qs;
        MarketWatchFrame mw;

        // The Market Watch frame is fetched from the main window by that name; it can be null when
        // no such window is open.
        mw = (MarketWatchFrame) mainWindow.findFrame("Market Watch");
        if (mw != null && mw.selectedRow >= 0) {
            JTextField symbolCell = (JTextField) mw.tableModel.getValueAt(mw.selectedRow, 1);
            symbolField.setText(symbolCell.getText());

            JComboBox jc = (JComboBox) mw.tableModel.getValueAt(mw.selectedRow, 0);
            typeBox.setSelectedItem(jc.getSelectedItem());

            JLabel jl;
            mw.tableModel.getValueAt(mw.selectedRow, 2);

            try {
                qs = null;
                // The key is row, symbol and type joined by '|', e.g. "3|ABC|REG"; the selected
                // page button picks which map to search. With no page button selected the entry
                // stays null and the name lookup below throws.
                if( mw.page1Button.isSelected() ) {
                   qs = (QuoteEntry) mw.page1Symbols.get(mw.selectedRow + "|" + symbolField.getText() + "|" + typeBox.getSelectedItem());
                }
                else if( mw.page2Button.isSelected() ) {
                   qs = (QuoteEntry) mw.page2Symbols.get(mw.selectedRow + "|" + symbolField.getText() + "|" + typeBox.getSelectedItem());
                }
                else if( mw.page3Button.isSelected() ) {
                   qs = (QuoteEntry) mw.page3Symbols.get(mw.selectedRow + "|" + symbolField.getText() + "|" + typeBox.getSelectedItem());
                }
                else if( mw.sectorButton.isSelected() ) {
                   qs = (QuoteEntry) mw.sectorSymbols.get(mw.selectedRow + "|" + symbolField.getText() + "|" + typeBox.getSelectedItem());
                }

                // Appends to the current title as it stands; onSymbolChanged instead rebuilds the
                // title from the first piece of its split.
                setTitle(getTitle() + " :: "  + qs.name);

                jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 2);
                // The column 2 text is parsed as a float; text that is not a number throws, and
                // the limit labels keep their previous values.
                updateLimits(new Float(jl.getText()).floatValue(), typeBox.getSelectedItem().toString());

            }
            catch(Exception ex) {
            }

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 4);
            bidPriceLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 5);
            bidVolumeLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 7);
            askVolumeLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 6);
            askPriceLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 3);
            lastTradeLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 14);
            lastTradeVolumeLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 12);
            highLabel.setText(jl.getText());

            jl = (JLabel) mw.tableModel.getValueAt(mw.selectedRow, 13);
            lowLabel.setText(jl.getText());

        }

	}

	/**
	 * Returns true only if every rule passes. Format checks come first and all of them run, so a
	 * later message may overwrite an earlier one; the second stage runs only when those passed and
	 * stops at its first failure. Each failure writes messageLabel and moves focus to the field at
	 * fault. As a side effect, a valid account under an account mode sets the main window's client
	 * id.
	 */
	final boolean validateOrder(String kind, String volume,String symbol,String price,String account,
								String pin,String orderNumber,String limitPrice,String undiscVolume) {


        boolean valid = true;

        // Jika status account A / atau B atau C (KATS) maka account no harus diisi
        if( mainWindow.accountModeA || mainWindow.accountModeB || mainWindow.accountModeC )  {
            if(account.equalsIgnoreCase("")) {
                messageLabel.setText("Kats or Account # not specify ");
                accountField.grabFocus();
                valid = false;
            }
            else if( mainWindow.katsAccounts.get(account) == null   &&  mainWindow.clientsByCode.get(account) == null  ) {
                messageLabel.setText("Invalid Kats or Account #  ");
                accountField.grabFocus();
                valid = false;
            }
            else {

                // A user type of exactly "C" takes its client id from customerNo whatever account
                // was typed; the constructor instead checks only the first character, so "CX" is
                // treated as 'C' there but takes the map branch here.
                if(mainWindow.userType.equals("C")) {
                    mainWindow.clientId = mainWindow.customerNo;
                    mainWindow.updateClientId(mainWindow.customerNo);
                }
                else {

                    AccountEntry ae;
                    // The KATS map is consulted before the clients-by-code map, so an account
                    // present in both takes its client id from the KATS entry.
                    if( (ae = (AccountEntry) mainWindow.katsAccounts.get(account) ) != null) {
                        mainWindow.clientId = ae.clientId;
                        mainWindow.updateClientId(mainWindow.clientId);
                    }
                    else if( ( ae = (AccountEntry) mainWindow.clientsByCode.get(account) ) != null) {
                        mainWindow.clientId = ae.clientId;
                        mainWindow.updateClientId(mainWindow.clientId);
                    }

                }

            }

        }

        // Checked only when filled in; an empty volume is left to the "missing" branch later.
        // Parsing as Double lets "1.5" pass here, and the integer check further down applies only
        // without account modes.
        if(!volume.equalsIgnoreCase("")){
            try {
                new Double(volume);
            }
            catch (Exception e) {
                messageLabel.setText("Invalid Quantity ");
                volumeField.setText("");
                volumeField.grabFocus();
                valid = false;
            }
        }

        // While the main window's market state is the pre-open value, CHANGE and CANCEL return at
        // once, skipping every remaining check.
        if(kind.equalsIgnoreCase("CHANGE") || kind.equalsIgnoreCase("CANCEL")) {
            if(mainWindow.marketState == "preopen") {
                messageLabel.setText("Cancel/Change Order not allowed in 'Pre Open Market'");
                return false;
            }
        }

        if(! (kind.equalsIgnoreCase("MKT")) && ! (kind.equals("CXL")) ) {
            // An empty price is not reported here; the second stage reports it.
            if(!price.equalsIgnoreCase("")) {
                try {
                    new Double(price);
                }
                catch (Exception e) {
                    messageLabel.setText("Invalid Price ");
                    priceField.setText("");
                    priceField.grabFocus();
                    valid = false;
                }
            }
        }

        // The undisclosed volume must parse and must not exceed the volume: volume 1000 with
        // undisclosed 1500 is rejected. If the volume is empty or not a number, parsing it throws
        // and the catch gives the same message and clears the undisclosed field.
        if(!undiscVolume.equalsIgnoreCase("")) {
            try {
                if(new Double(undiscVolume).doubleValue() > new Double(volume).doubleValue()) {
                    messageLabel.setText("Invalid Undisclose Price ");
                    undisclosedVolumeField.grabFocus();
                    valid = false;
                }
            }
            catch (Exception e) {
                messageLabel.setText("Invalid Undisclose Price ");
                undisclosedVolumeField.setText("");
                undisclosedVolumeField.grabFocus();
                valid = false;
            }

        }

        if(kind.equals("SLO") ) {
            if(!limitPrice.equalsIgnoreCase("")) {
                try {
                    new Double(limitPrice);
                }
                catch (Exception e) {
                    messageLabel.setText("Invalid Limit price ");
                    limitPriceField.setText("");
                    limitPriceField.grabFocus();
                    valid = false;
                }
            }

        }
        // Reached only when the format checks passed; the else-if chain reports one problem at a
        // time in this order: symbol, limit price, order number, pin, symbol characters, volume,
        // price, then quantity or account.
        if(valid) {
            if (symbol.equalsIgnoreCase("") && !kind.equals("CANCEL")) {
                messageLabel.setText("Invalid Symbol ");
                symbolField.setText("");
                symbolField.grabFocus();
                valid=false;
            }
            else if (limitPrice.equalsIgnoreCase("") && kind.equals("SLO")) {
                messageLabel.setText("Invalid Limit price ");
                limitPriceField.setText("");
                limitPriceField.grabFocus();
                valid = false;
            }
            else if(orderNumber.equalsIgnoreCase("") && (kind.equals("CHANGE") || kind.equals("CANCEL") )) {
                messageLabel.setText("Invalid Order number ");
                orderNoField.grabFocus();
                valid = false;
            }
            else if (!encodePin(pin).equals(mainWindow.expectedPin)) {
                messageLabel.setText("Invalid Pin Number ");
                pinField.setText("");
                pinField.grabFocus();
                valid = false;
            }
            else if (( symbol.indexOf("|") >= 0 || symbol.indexOf(",") >= 0 || symbol.indexOf(";") >= 0 || symbol.indexOf(":") >= 0 || symbol.indexOf("*") >= 0 ||
                        symbol.indexOf("/") >= 0 || symbol.indexOf("+") >= 0 || symbol.indexOf("=") >= 0 || symbol.indexOf("$") >= 0 || symbol.indexOf("@") >= 0 ||
                        symbol.indexOf("!") >= 0 || symbol.indexOf("(") >= 0 || symbol.indexOf(")") >= 0 || symbol.indexOf("_") >= 0 || symbol.indexOf("%") >= 0 ||
                        symbol.indexOf("`") >= 0 || symbol.indexOf("~") >= 0 ) && !( kind.equals("CANCEL") ) ) {
                messageLabel.setText("Invalid Symbol ");
                symbolField.grabFocus();
                valid = false;
            }

            else if(volume.equalsIgnoreCase("") && !kind.equals("CANCEL")) {
                messageLabel.setText("Volume of Shares is missing ");
                volumeField.setText("");
                volumeField.grabFocus();
                valid = false;
            }

            else if (!kind.equals("MARKET") && !kind.equals("CANCEL") && price.equals("")) {
                messageLabel.setText("Invalid Price ");
                priceField.grabFocus();
                valid = false;
            }

            else if(!mainWindow.accountModeA && !mainWindow.accountModeB && !mainWindow.accountModeC){

                try {
                    if (volume.length() != 0  && !kind.equals("CANCEL")) {
                         new Integer(volume);
                    }
                }
                catch (Exception e) {
                    messageLabel.setText("Please Specify a valid quantity ");
                    volumeField.setText("");
                    volumeField.grabFocus();
                    valid = false;
                }
            }
            else if (account.equalsIgnoreCase("")) {
                    messageLabel.setText("Kats or Account # not specify ");
                    accountField.grabFocus();
                    valid = false;
            }
            else if ( mainWindow.katsAccounts.get(account) == null   &&  mainWindow.clientsByCode.get(account) == null  ) {
                    messageLabel.setText("Invalid Kats or Account #  ");
                    accountField.grabFocus();
                    valid = false;
            }



        }
        return valid;
	}

	/**
	 * A second pass over the raw field text, run by submit for every kind except MARKET and
	 * CANCEL. It requires volume, symbol, price, account and pin, plus a numeric limit price for
	 * STOPLOSS and MIT. It stops at the first failure and focuses that field; only a bad symbol
	 * also writes a message.
	 */
	final boolean  isInputValid() {

		if (volumeField.getText().equalsIgnoreCase("")) {
			volumeField.grabFocus();
			return false;
		}

        try {
            new Double(volumeField.getText());
        }
        catch (Exception se) {
            volumeField.setText("");
            volumeField.grabFocus();

            return false;
        }

		if (symbolField.getText().equalsIgnoreCase("")) {
			symbolField.grabFocus();
			return false;
		}

        if ( symbolField.getText().indexOf("|") >= 0 || symbolField.getText().indexOf(",") >= 0 || symbolField.getText().indexOf(";") >= 0 ||
             symbolField.getText().indexOf(":") >= 0 || symbolField.getText().indexOf("*") >= 0 || symbolField.getText().indexOf("/") >= 0 ||
             symbolField.getText().indexOf("+") >= 0 || symbolField.getText().indexOf("=") >= 0 || symbolField.getText().indexOf("$") >= 0 ||
             symbolField.getText().indexOf("@") >= 0 || symbolField.getText().indexOf("!") >= 0 || symbolField.getText().indexOf("(") >= 0 ||
             symbolField.getText().indexOf(")") >= 0 || symbolField.getText().indexOf("_") >= 0 || symbolField.getText().indexOf("%") >= 0 ||
             symbolField.getText().indexOf("`") >= 0 || symbolField.getText().indexOf("~") >= 0 ) {
                 messageLabel.setText("Invalid Symbol ");
                 symbolField.setText("");
                 symbolField.grabFocus();
                 return false;
        }

		if (priceField.getText().equalsIgnoreCase("")) {
			priceField.grabFocus();
			return false;
		}

        try {
            new Double(priceField.getText());
        }
        catch (Exception se) {
            priceField.setText("");
            priceField.grabFocus();
            return false;
        }


		if (accountField.getText().equalsIgnoreCase("")) {
			accountField.grabFocus();
			return false;
		}

        // STOPLOSS and MIT need a limit price, and it must parse as a number.
        if (orderKindBox.getSelectedItem().toString().equals("STOPLOSS") || orderKindBox.getSelectedItem().toString().equals("MIT")) {
		  if (limitPriceField.getText().equals("")) {
			 limitPriceField.grabFocus();
			 return false;
		  }

          try {
              new Double(limitPriceField.getText());
          }
          catch (Exception se) {
              limitPriceField.setText("");
              limitPriceField.grabFocus();
              return false;
          }
        }

		// The pin is trimmed, so a pin of spaces only counts as empty.
		if (new String(pinField.getPassword()).trim().equalsIgnoreCase("")) {
			pinField.grabFocus();
			return false;
		}

		if (volumeField.getText().equalsIgnoreCase("") && !orderKindBox.getSelectedItem().toString().equals("CANCEL")) {
			volumeField.setText("");
			volumeField.grabFocus();
			return false;
		}

		return true;
	}

	// XORs each pin character with a rolling key character and hex-encodes the result
	private static String encodePin(String pin) {

		String s;
		char ch;
		int code;
		int xored;

		// A null pin throws in the loop and the catch below returns this empty string.
		s = "";
		try {
			String xorKey = "PIN_XOR_KEY_PLACEHOLDER";

			// The index runs from 1, so character i of the pin (1-based) pairs with key index i
			// mod key length: the first pin character uses key index 1, and the index wraps to 0
			// when i reaches the key length.
			for (int i = 1; i <= pin.length(); i++) {

				ch = pin.charAt(i - 1);
				xored = ch ^ xorKey.charAt(i % xorKey.length());
				code = xored;

				String hex = Integer.toHexString(code).toUpperCase();
				// Each XOR result becomes upper-case hex padded to two digits: 0x0A gives "0A",
				// 0x4F stays "4F", so a result under 256 adds exactly two characters; a larger
				// result such as 0x1234 adds four.
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				s = s + hex;
			}

		}
		catch (Exception e) {
        }

		return s;
	}

	/**
	 * Called just before the order is written, so submit cannot fire again while it waits; limit
	 * price, order number, remark, type and the remember box keep their state.
	 */
	public final void disableInputs() {

		setEnabled(false);
		volumeField.setEnabled(false);
		symbolField.setEnabled(false);
		priceField.setEnabled(false);
		pinField.setEnabled(false);
		orderKindBox.setEnabled(false);
		sideBox.setEnabled(false);
		submitButton.setEnabled(false);
		accountField.setEnabled(false);
        undisclosedVolumeField.setEnabled(false);
	}


	/**
	 * Pauses the calling thread 500 ms, then re-enables the inputs and moves focus by aim: 1 none,
	 * 2 side, 3 kind, 4 volume, 5 symbol, 6 limit price, 7 account, 8 pin, 9 reset then volume, 10
	 * remark. Any other value re-enables without moving focus.
	 */
	public final void enableInputs(int aim) {

        try {
            Thread.currentThread().sleep(500);
        }
        catch (InterruptedException ie) {
        }
		setEnabled(true);
		volumeField.setEnabled(true);
		symbolField.setEnabled(true);
		priceField.setEnabled(true);
		pinField.setEnabled(true);
		// Only users whose type does not start with 'C' get the account field back, a rule that
		// differs from the constructor's account-mode test.
		if(mainWindow.userType.charAt(0) != 'C') {
			accountField.setEnabled(true);
		}
		priceField.setBackground(new Color(255, 255, 255));
		orderKindBox.setEnabled(true);
		sideBox.setEnabled(true);
		submitButton.setEnabled(true);
        undisclosedVolumeField.setEnabled(true);

		switch (aim) {
			case 1:
                break;
            case 2:
                sideBox.grabFocus();
                break;
            case 3:
                orderKindBox.grabFocus();
                break;
            case 4:
                volumeField.grabFocus();
                break;
            case 5:
                symbolField.grabFocus();
                break;
            case 6:
                limitPriceField.grabFocus();
                break;
            case 7:
                accountField.grabFocus();
                break;
            case 8:
                pinField.grabFocus();
                break;
            case 9:
                resetForm();
                volumeField.grabFocus();
                break;
            case 10:
                remarkField.grabFocus();
                break;
        }
	}


	/**
	 * Clears volume, undisclosed volume and price for the next order but keeps the symbol and
	 * market type, resetting only carets. The pin is kept and locked when Remember Pin is ticked,
	 * otherwise cleared.
	 */
	private void resetForm() {

		setEnabled(true);
		volumeField.setEnabled(true);
		symbolField.setEnabled(true);
		priceField.setEnabled(true);

        // Saving the pin here means later order windows pre-fill it through the constructor.
        if(rememberPinBox.isSelected()) {
            mainWindow.savedPin = new String(pinField.getPassword()).toString();
            mainWindow.rememberPin = true;
            pinField.setEnabled(false);
        }
        else {
            mainWindow.rememberPin = false;
            pinField.setEnabled(true);
            pinField.setText("");
            pinField.setCaretPosition(0);
        }

		volumeField.setText("");
        volumeField.setCaretPosition(0);
        undisclosedVolumeField.setText("");
        undisclosedVolumeField.setCaretPosition(0);

		symbolField.setCaretPosition(0);
		priceField.setText("");
        priceField.setCaretPosition(0);

        // The account field is unlocked only under an account mode, matching the constructor's
        // rule.
        if(mainWindow.accountModeA || mainWindow.accountModeB || mainWindow.accountModeC) {
            accountField.setEnabled(true);
            accountField.setCaretPosition(0);
        }

		priceField.setBackground(new Color(255, 255, 255));
		orderKindBox.setEnabled(true);
		sideBox.setEnabled(true);
		// setSelectedItem fires the combo's action event, so orderKindListener runs as well: it
		// clears the order number, re-enables symbol, volume and type, and restores the side
		// title.
		orderKindBox.setSelectedItem("LIMIT");
		submitButton.setEnabled(true);
	}

	/**
	 * Applied only when the pushed symbol (trimmed, case-insensitive) and type match the form.
	 * Note the argument order: bid price, bid qty, offer qty, offer price. Bid qty and offer price
	 * are reformatted with Vtrade.decimalFormat, the other two shown as given.
	 */
	public final void updateQuote(String symbol, String type, String bidPrice, String bidQty, String offerQty, String offerPrice) {


		if (symbolField.getText().trim().equalsIgnoreCase(symbol) && typeBox.getSelectedItem().toString().equalsIgnoreCase(type)) {
			bidPriceLabel.setText(bidPrice);
			// A quantity or price that is not a number makes new Float throw NumberFormatException
			// out to the caller.
			bidVolumeLabel.setText(Vtrade.decimalFormat.format(new Float(bidQty).floatValue()));
			askPriceLabel.setText(Vtrade.decimalFormat.format(new Float(offerPrice).floatValue()));
			askVolumeLabel.setText(offerQty);
		}
	}


	/**
	 * Same symbol and type match as updateQuote; both values go through Vtrade.decimalFormat.
	 */
	public final void updateLastTrade(String symbol, String type, String lastPrice, String lastQty) {

		if (symbolField.getText().trim().equalsIgnoreCase(symbol) && typeBox.getSelectedItem().toString().equalsIgnoreCase(type)) {
			lastTradeVolumeLabel.setText(Vtrade.decimalFormat.format(new Float(lastQty).floatValue()));
			lastTradeLabel.setText(Vtrade.decimalFormat.format(new Float(lastPrice).floatValue()));
		}
	}


    /**
     * The labels get the strings Vtrade returns unchanged; they are parsed to float only for the
     * returned text, so a non-numeric limit throws before any label is set. If Vtrade returns "95"
     * and "105", the result is "Lower Limit: 95.0 Upper Limit: 105.0".
     */
    public final String updateLimits(float lastPrice, String stockType) {

        float lowerLimit, upperLimit;
        String lower, upper;

        lower = Vtrade.lowerPriceLimit(lastPrice, stockType);
        lowerLimit = new Float(lower).floatValue();

        upper = Vtrade.upperPriceLimit(lastPrice, stockType);
        upperLimit = new Float(upper).floatValue();

        lowerLimitLabel.setText(lower);
        upperLimitLabel.setText(upper);

        return "Lower Limit: " + lowerLimit + " Upper Limit: " + upperLimit;
    }


	/**
	 * Runs when focus leaves the symbol field. It infers the market type, clears the labels if
	 * symbol or type changed, then copies the matching Market Watch row or asks the server for the
	 * symbol. When neither changed, the labels stay but the lookup and quote request still run.
	 */
	final void onSymbolChanged() {
        String sym;

		if (!symbolField.getText().equalsIgnoreCase("")) {

            sym = symbolField.getText().toUpperCase();

            // Only a hyphen after the first character counts, so "-ABC" is treated as a plain
            // symbol. "-PRO" is tested before "-C": "ABC-PRO" gives IPO, "ABC-C1" gives CSF,
            // "ABC-X" gives FUT unless SIF is selected.
            if( sym.indexOf("-") > 0) {
                if(sym.indexOf("-PRO") > 0) {
                    typeBox.setSelectedItem("IPO");
                }
            	else if(sym.indexOf("-C") > 0) {
					typeBox.setSelectedItem("CSF");
				}
				else if(!typeBox.getSelectedItem().equals("SIF")) {
                    typeBox.setSelectedItem("FUT");
				}
            }
            else {
                // A plain symbol drops a FUT, CSF or IPO type back to REG and keeps REG, ODL or
                // SIF.
                if(typeBox.getSelectedItem().equals("FUT") || typeBox.getSelectedItem().equals("CSF") || typeBox.getSelectedItem().equals("IPO")) {
                    typeBox.setSelectedItem("REG");
                }
            }

            String t = typeBox.getSelectedItem().toString();

			// Compares against the last symbol and type; the high and low labels are not among
			// those cleared.
			if (!sym.equalsIgnoreCase(lastSymbol) || !t.equalsIgnoreCase(lastType)) {
				// erase quote if SYMBOL is changed
				bidPriceLabel.setText("");
				bidVolumeLabel.setText("");
				askPriceLabel.setText("");
				askVolumeLabel.setText("");
				lastTradeLabel.setText("");
				lastTradeVolumeLabel.setText("");
				lowerLimitLabel.setText("");
				upperLimitLabel.setText("");

				lastSymbol = sym;
				lastType = t;
			}

            QuoteEntry qs;
            MarketWatchFrame mw;
            mw = (MarketWatchFrame) mainWindow.findFrame("Market Watch");

			if (mw != null) {

                int found = 0;
                int idx = 0;
                Enumeration e = null;

                // The enumeration comes from the page whose button is selected, the same choice
                // refreshFromMarketWatch makes.
                if( mw.page1Button.isSelected() ) {
                   e = mw.page1Symbols.elements();
                }
                else if( mw.page2Button.isSelected() ) {
                   e = mw.page2Symbols.elements();
                }
                else if( mw.page3Button.isSelected() ) {
                   e = mw.page3Symbols.elements();
                }
                else if( mw.sectorButton.isSelected() ) {
                   e = mw.sectorSymbols.elements();
                }



				// Linear scan for the first entry matching symbol and type case-insensitively; its
				// row field is a string that gives the table row.
				while (e.hasMoreElements()) {
					qs = (QuoteEntry) e.nextElement();

					if(qs.symbol.equalsIgnoreCase(sym) && qs.type.equalsIgnoreCase(t)) {
                        found = 1;
                        idx = Integer.valueOf(qs.row).intValue();
						break;
					}
				}

                if(found!=0) {
					JLabel jl = (JLabel) mw.tableModel.getValueAt(idx, 2);
					lastTradeLabel.setText(jl.getText());

                    try {
                        qs = null;
                        if( mw.page1Button.isSelected() ) {
                            // The key is rebuilt from the row found and the upper-cased symbol,
                            // e.g. "5|ABC|REG".
                            qs = (QuoteEntry) mw.page1Symbols.get(idx + "|" + sym + "|" + t);
                        }
                        else if( mw.page2Button.isSelected() ) {
                            qs = (QuoteEntry) mw.page2Symbols.get(idx + "|" + sym + "|" + t);
                        }
                        else if( mw.page3Button.isSelected() ) {
                            qs = (QuoteEntry) mw.page3Symbols.get(idx + "|" + sym + "|" + t);
                        }
                        else if( mw.sectorButton.isSelected() ) {
                            qs = (QuoteEntry) mw.sectorSymbols.get(idx + "|" + sym + "|" + t);
                        }

                        // Takes the first element TradeFrame.splitString returns for the title and
                        // ':' and appends the security name.
                        String titleParts[] = TradeFrame.splitString(getTitle(), ":");
                        setTitle(titleParts[0] + " :: "  + qs.name);

						jl = (JLabel) mw.tableModel.getValueAt(idx, 2);
						updateLimits(new Float(jl.getText()).floatValue(), typeBox.getSelectedItem().toString());

                        try {
                            // Sends "P1|symbol|type" on the Market Watch connection; a write
                            // failure is printed and the label copy below still runs.
                            mw.connection.output.writeUTF("P1|" + qs.symbol + "|" + qs.type);
                        }
                        catch(Exception ex) {
                            System.out.println(ex.toString());
                        }

                    }
                    catch(Exception ex) {
                    }

					jl = (JLabel) mw.tableModel.getValueAt(idx, 4);
					bidPriceLabel.setText(jl.getText());

					jl = (JLabel) mw.tableModel.getValueAt(idx, 5);
					bidVolumeLabel.setText(jl.getText());

					jl = (JLabel) mw.tableModel.getValueAt(idx, 7);
					askVolumeLabel.setText(jl.getText());

					jl = (JLabel) mw.tableModel.getValueAt(idx, 6);
					askPriceLabel.setText(jl.getText());

					jl = (JLabel) mw.tableModel.getValueAt(idx, 3);
					lastTradeLabel.setText(jl.getText());

					jl = (JLabel) mw.tableModel.getValueAt(idx, 14);
					lastTradeVolumeLabel.setText(jl.getText());

                    jl = (JLabel) mw.tableModel.getValueAt(idx, 12);
                    highLabel.setText(jl.getText());

                    jl = (JLabel) mw.tableModel.getValueAt(idx, 13);
                    lowLabel.setText(jl.getText());
                }
				else {
					try {
						// The symbol and type are appended to the Market Watch lists, each
						// followed by a comma: with symbol list "AAA," and type list "REG," a
						// request for ABC REG sends
						// "SYMBOLREQ|AAA,ABC,|REG,REG,|$ONESYMBOLREQ|ABC|REG|$". Send failures are
						// ignored.
						mw.connection.send("SYMBOLREQ|" + mw.symbolList + sym + ",|" + mw.typeList + t + ",|$ONESYMBOLREQ|" + sym + "|" + t + "|$");
					}
					catch (Exception e2) {
					}
				}
			}
		}
	}

    /**
     * Rounds by formatting with Vtrade.decimalFormat and parsing the text back; if that text does
     * not parse as a Float, the price comes back unchanged.
     */
    public static float roundPrice(float price) {
        try {
            Float f = new Float(Vtrade.decimalFormat.format(price));
            return f.floatValue();
        }
        catch (Exception ex) {
            return price;
        }
    }


    /**
     * Both closing and closed call refreshFrameBounds, so a normal close runs it twice.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        mainWindow.refreshFrameBounds();
    }
    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    @Override
    public void internalFrameClosed(InternalFrameEvent e) {

        mainWindow.refreshFrameBounds();
    }
    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    /**
     * Reports the title at the moment of deactivation; it varies with side, kind and symbol name.
     */
    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        mainWindow.touchRecent(getTitle());
    }



	/**
	 * Resets the title to plain "Buy Order" or "Sell Order", dropping any security name and any
	 * kind title, and sets the side's background colour and icon; each of the four side items
	 * matches one branch.
	 */
	public final void updateTitleForSide() {

		String side = (String) sideBox.getSelectedItem();

		if (side.equalsIgnoreCase("BUY") || side.equalsIgnoreCase("LBUY")) {
			setTitle("Buy Order");
			orderPanel.setBackground(new Color(0, 199, 199));
            setFrameIcon(new ImageIcon(OrderFrame.class.getResource("buy16.png")));
		}
		else if (side.equalsIgnoreCase("SELL") || side.equalsIgnoreCase("SHORT")) {
			setTitle("Sell Order");
			orderPanel.setBackground(new Color(206, 178, 181));
            setFrameIcon(new ImageIcon(OrderFrame.class.getResource("sell16.png")));
        }
	}


    /**
     * Consumes any typed character outside '0' to '9' except backspace and delete, so it never
     * reaches the field.
     */
    public static void acceptDigitsOnly(KeyEvent e) {
        char ch = e.getKeyChar();
        if ((ch < '0' || ch > '9') && (ch != KeyEvent.VK_BACK_SPACE) && (ch != KeyEvent.VK_DELETE)) {
            e.consume();
        }
    }


    /**
     * Also lets '.' through, so "1.2.3" can be typed; the Double parse in validation rejects it
     * later.
     */
    public static void acceptNumericOnly(KeyEvent e) {
        char ch = e.getKeyChar();
        if ((ch < '0' || ch > '9') && (ch != '.') && (ch != KeyEvent.VK_BACK_SPACE) && (ch != KeyEvent.VK_DELETE)) {
            e.consume();
        }
    }


}

// Handlers created by OrderFrame.

class submitListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    submitListener(OrderFrame adaptee) { this.adaptee = adaptee; }

    // Validates the form, sends the order encrypted and keeps the inputs off until the
    // server's answer calls enableInputs
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Reads every input trimmed and upper-cases the symbol, so validation and the packet see
        // the same values; the undisclosed volume is read in the validateOrder call.
        String kind = adaptee.orderKindBox.getSelectedItem().toString();
        String side = adaptee.sideBox.getSelectedItem().toString();
        String market = adaptee.typeBox.getSelectedItem().toString();
        String volume = adaptee.volumeField.getText().trim();
        String symbol = adaptee.symbolField.getText().trim().toUpperCase();
        String price = adaptee.priceField.getText().trim();
        String account = adaptee.accountField.getText().trim();
        String pin = new String(adaptee.pinField.getPassword()).trim();
        String orderNo = adaptee.orderNoField.getText().trim();
        String limitPrice = adaptee.limitPriceField.getText().trim();

        // Clears the old message so that a message left after this is from the current attempt.
        adaptee.messageLabel.setText("");
        if (!adaptee.validateOrder(kind, volume, symbol, price, account, pin, orderNo, limitPrice,
                                   adaptee.undisclosedVolumeField.getText().trim())) {
            return;
        }
        // isInputValid also asks for the limit price of STOPLOSS/MIT; it wants a price and a
        // volume, which MARKET and CANCEL orders may leave out
        if (!kind.equals("MARKET") && !kind.equals("CANCEL") && !adaptee.isInputValid()) {
            return;
        }

        String packet;
        if (kind.equals("CHANGE")) {
            // Because TradeFrame.clientId is read through the class, it is static, the same field
            // validateOrder sets through mainWindow. E.g. client 12 changing order 77 to 100 ABC
            // at 50 sends "O01|12|77|ABC|BUY|REG|100|50|*".
            packet = "O01|" + TradeFrame.clientId + "|" + orderNo + "|" + symbol + "|" + side + "|" + market + "|" + volume + "|" + price + "|*";
        }
        else if (kind.equals("CANCEL")) {
            // A cancel carries no volume or price, only the order number and its identifying
            // fields.
            packet = "O02|" + TradeFrame.clientId + "|" + orderNo + "|" + symbol + "|" + side + "|" + market + "|*";
        }
        else {
            // NOR for a limit order; SLO and MKT are the codes validateOrder knows; the limit
            // price of STOPLOSS/MIT goes where '-' stands
            String code = "NOR";
            // E.g. a LIMIT buy of 100 ABC at 50 with remark "x" gives
            // "O00|12|ABC|BUY|REG|100|50|-|NOR|x|*".
            String limit = "-";
            if (kind.equals("STOPLOSS")) {
                code = "SLO";
                limit = limitPrice;
            }
            else if (kind.equals("MIT")) {
                code = "MIT";
                limit = limitPrice;
            }
            else if (kind.equals("MARKET")) {
                code = "MKT";
                // A market order sends price 0 whatever the price field holds.
                price = "0";
            }
            // the remark (optional) follows the kind
            packet = "O00|" + TradeFrame.clientId + "|" + symbol + "|" + side + "|" + market + "|" + volume + "|" + price + "|" + limit + "|" + code + "|"
                    + adaptee.remarkField.getText().trim().replace('|', ' ') + "|*";
        }

        // Disabled before the write; only a failed write re-enables here, through enableInputs(1),
        // which also waits 500 ms.
        adaptee.disableInputs();
        try {
            // The whole packet is encrypted by TradeFrame.cipher and written as one UTF string on
            // the shared request stream.
            TradeFrame.requestStream.writeUTF(TradeFrame.cipher.encrypt(packet));
        }
        catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(adaptee, "Not connected to the server", "", javax.swing.JOptionPane.ERROR_MESSAGE);
            adaptee.enableInputs(1);
        }
    }
}

class sideListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    sideListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    /**
     * A side change also replaces the CHANGE or CANCEL title set by orderKindListener.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.updateTitleForSide(); }
}

// Title and fields for the chosen kind: a limit price for STOPLOSS/MIT, no price for MARKET,
// an order number for CHANGE/CANCEL (the titles are the ones the other windows look it up by)
class orderKindListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    orderKindListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        String kind = adaptee.orderKindBox.getSelectedItem().toString();
        // Orders that refer to an earlier order, which need the order number field.
        boolean former = kind.equals("CHANGE") || kind.equals("CANCEL");

        adaptee.limitPriceField.setEnabled(kind.equals("STOPLOSS") || kind.equals("MIT"));
        // Only MARKET disables the price; CANCEL leaves it enabled, though submit does not put a
        // price in a cancel packet.
        adaptee.priceField.setEnabled(!kind.equals("MARKET"));
        adaptee.orderNoField.setEnabled(former);

        if (kind.equals("CHANGE")) {
            // Sets the side's colour and icon first; the title is then replaced.
            adaptee.updateTitleForSide();
            adaptee.setTitle("Change former order (not recommended)");
        }
        else if (kind.equals("CANCEL")) {
            adaptee.setTitle("Cancel order");
            // White marks a cancel; the icon keeps whatever the side last set.
            adaptee.orderPanel.setBackground(new Color(255, 255, 255));
        }
        else {
            // a new order: unlock what a change/cancel of a former order locked
            adaptee.orderNoField.setText("");
            adaptee.symbolField.setEnabled(true);
            adaptee.volumeField.setEnabled(true);
            adaptee.typeBox.setEnabled(true);
            adaptee.orderKindBox.setEnabled(true);
            adaptee.updateTitleForSide();
        }
    }
}

// Enter in the symbol field moves on; leaving the field runs onSymbolChanged
class symbolActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    symbolActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.symbolField.transferFocus(); }
}

class symbolFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    symbolFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Focus lost runs the full lookup each time, including the server request for a symbol missing
     * from the page.
     */
    public void focusLost(java.awt.event.FocusEvent e) { adaptee.onSymbolChanged(); }
}

class volumeKeyListener extends java.awt.event.KeyAdapter {
    private final OrderFrame adaptee;
    volumeKeyListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Volume takes digits only, so a decimal volume cannot be typed, although validateOrder would
     * accept one under account modes.
     */
    public void keyTyped(KeyEvent e) { OrderFrame.acceptDigitsOnly(e); }
}

class priceKeyListener extends java.awt.event.KeyAdapter {
    private final OrderFrame adaptee;
    priceKeyListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void keyTyped(KeyEvent e) { OrderFrame.acceptNumericOnly(e); }
}

// Focus entering a field selects its text, so typing replaces it
class volumeFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    volumeFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.volumeField.selectAll(); }
}

class priceFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    priceFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.priceField.selectAll(); }
}

class accountFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    accountFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.accountField.selectAll(); }
}

class remarkFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    remarkFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.remarkField.selectAll(); }
}

class pinFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    pinFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.pinField.selectAll(); }
}

class orderNoFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    orderNoFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.orderNoField.selectAll(); }
}

class limitFocusListener extends java.awt.event.FocusAdapter {
    private final OrderFrame adaptee;
    limitFocusListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void focusGained(java.awt.event.FocusEvent e) { adaptee.limitPriceField.selectAll(); }
}

// Enter in a field moves on to the next one
class volumeActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    volumeActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.volumeField.transferFocus(); }
}

class priceActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    priceActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.priceField.transferFocus(); }
}

class accountActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    accountActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.accountField.transferFocus(); }
}

class remarkActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    remarkActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.remarkField.transferFocus(); }
}

class pinActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    pinActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.pinField.transferFocus(); }
}

class orderNoActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    orderNoActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.orderNoField.transferFocus(); }
}

class limitActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    limitActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.limitPriceField.transferFocus(); }
}

class undisclosedActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    undisclosedActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.undisclosedVolumeField.transferFocus(); }
}

// A check box has no Enter action: Enter on Remember Pin moves on
class rememberKeyListener extends java.awt.event.KeyAdapter {
    private final OrderFrame adaptee;
    rememberKeyListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Moves focus on so Enter steps through the form as in the text fields.
            adaptee.rememberPinBox.transferFocus();
        }
    }
}

// Keeps the pin for the next order windows, as resetForm does after an accepted order
class rememberActionListener implements java.awt.event.ActionListener {
    private final OrderFrame adaptee;
    rememberActionListener(OrderFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Stores the pin field as it is at the moment of ticking; resetForm saves it again after an
     * accepted order. Unticking keeps the saved text but clears the flag, so the constructor no
     * longer fills it in.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (adaptee.rememberPinBox.isSelected()) {
            adaptee.mainWindow.savedPin = new String(adaptee.pinField.getPassword());
            adaptee.mainWindow.rememberPin = true;
        }
        else {
            adaptee.mainWindow.rememberPin = false;
        }
    }
}

// ESC closes the order window
class OrderCloseAction extends javax.swing.AbstractAction {
    private final OrderFrame adaptee;
    OrderCloseAction(OrderFrame adaptee) { this.adaptee = adaptee; }
    /**
     * Disposes the frame at once with no confirmation, so anything typed is lost.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) { adaptee.dispose(); }
}
