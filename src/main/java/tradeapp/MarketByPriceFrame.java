/*
 * Shows one symbol's market-by-price book in an internal frame: ten bid rows (orders, volume,
 * price) beside ten ask rows (price, volume, orders), with total volume and volume-weighted
 * average above each side. The constructor puts a JLabel in every cell, binds Esc to close, lays
 * out the window in jbInit, copies the market watch selection and calls requestSymbol.
 * requestSymbol, also run on Enter or a market change, settles the market type, sends a request
 * over the market watch connection and blanks the book. updateBids and updateAsks then rewrite
 * label texts in place. currentSymbol is shared by these methods and the closing handler.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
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

public class MarketByPriceFrame extends JInternalFrame implements
		InternalFrameListener {
	/**
	 * Set in jbInit to exactly three fraction digits, which override the pattern, so 10.5 formats
	 * as 10.500.
	 */
	DecimalFormat priceFormat;

	private JTable bidTable;
	private JTable askTable;

	/**
	 * Ten rows of three null cells. It gives both models the fixed 10 by 3 size that every loop in
	 * this class assumes, before the constructor puts a label in each cell.
	 */
	private static String[][] emptyRows = new String[10][3];

	private MarketWatchFrame marketWatch;
	/**
	 * Empty until a symbol is requested. requestSymbol stores "SYMBOL|MARKET" here and compares
	 * against it, ignoring case, to avoid resending. updateBids and updateAsks overwrite it with
	 * the symbol they are given, and the closing handler sends a request only when it is
	 * non-empty.
	 */
	String currentSymbol = "";


	/**
	 * Every cell of both models holds a JLabel placed by the constructor. The update and clear
	 * methods cast cells back to JLabel and only change their text, so storing anything else
	 * breaks those casts.
	 */
	private DefaultTableModel bidModel = null;
	private DefaultTableModel askModel = null;
	private DefaultTableColumnModel bidColumns = null;
	private DefaultTableColumnModel askColumns = null;

	private Border gridBorder;

	private JPanel contentPanel = new JPanel();

	private JPanel bidPanel = new JPanel();
	private JPanel askPanel = new JPanel();

	private JLabel symbolLabel = new JLabel();
	private JTextField symbolField = new SymbolField();

	private JLabel lastTradeLabel = new JLabel();
	JTextField lastTradeField = new JTextField();

	TradeFrame mainWindow;

	private JLabel lowerLockLabel = new JLabel();
	JTextField upperLockField = new JTextField();
	JTextField lowerLockField = new JTextField();

	private JLabel upperLockLabel = new JLabel();

	/**
	 * Market codes offered in the combo; requestSymbol switches among REG, FUT, CSF and IPO
	 * itself, based on the symbol text.
	 */
	private Object[] marketTypes = { "REG", "FUT", "ODL", "SIF", "IPO", "CSF",
			"KMT", "LMT", "IMT" };
	JComboBox marketTypeCombo = new JComboBox(marketTypes);

	private JLabel marketLabel = new JLabel();

	private JTextField askVolume = new JTextField();
	private JTextField bidVolume = new JTextField();

	private JTextField bidAveragePrice = new JTextField();
	private JTextField askAveragePrice = new JTextField();

	private JTextField bidOrderCount = new JTextField();
	private JTextField askOrderCount = new JTextField();

	public MarketByPriceFrame(TradeFrame mainWindow, MarketWatchFrame marketWatch) {
		// Title, then resizable and closable, but neither maximizable nor iconifiable.
		super("Market By Price", true, true, false, false);
		this.mainWindow = mainWindow;
		SwingUtilities.updateComponentTreeUI(this);
		this.marketWatch = marketWatch;
		bidModel = new MarketTableModel();
		askModel = new MarketTableModel();
		bidColumns = new DefaultTableColumnModel();
		askColumns = new DefaultTableColumnModel();
		
		String[]bidheaders={"Orders","Volume","Price"};
			
		bidModel.setDataVector(emptyRows, bidheaders);
		// Header names come from the model; the loop builds the column model by hand so each
		// TableColumn keeps its model index and header.
		int nColumns = bidModel.getColumnCount();
		for (int nIndex = 0; nIndex < nColumns; nIndex++) {
			TableColumn tc = new TableColumn(nIndex);
			tc.setHeaderValue(bidModel.getColumnName(nIndex));
			bidColumns.addColumn(tc);
		}

		// BidTable looks up renderers by the cell value's class, so the JLabel cells reach the
		// renderer and editor registered below for JComponent.
		bidTable = new BidTable(this);

		bidTable.setDefaultRenderer(JComponent.class, new CellRenderer());
		bidTable.setDefaultEditor(JComponent.class, new CellEditor());
		bidTable.setGridColor(Color.BLACK);
		bidTable.setBackground(Color.white);
		bidTable.setRowHeight(22);
		// With auto-resize off, each column keeps the fixed width set below: 30 + 70 + 60 = 160
		// pixels, just inside the 161-pixel bid panel.
		bidTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


		TableColumn tc = bidColumns.getColumn(0);
		tc.setMinWidth(30);
		tc.setMaxWidth(30);
		tc.setPreferredWidth(30);

		tc = bidColumns.getColumn(1);
		tc.setMinWidth(70);
		tc.setMaxWidth(70);
		tc.setPreferredWidth(70);
		tc = bidColumns.getColumn(2);
		tc.setMinWidth(60);
		tc.setMaxWidth(60);
		tc.setPreferredWidth(60);

		// The model is set before the column model because setting a model with automatic column
		// creation on rebuilds default columns; installing the hand-built column model afterwards
		// keeps the fixed widths.
		bidTable.setModel(bidModel);
		bidTable.setColumnModel(bidColumns);

		gridBorder = BorderFactory.createLineBorder(new Color(0, 0, 0), 1);
		JLabel jl;
		// Each cell gets its own label, shaded per row from (50,120,255) in row 0 to (185,228,255)
		// in row 9, so every channel stays within 0 to 255.
		for (int nRows = 0; nRows < 10; nRows++) {

			for (int nColumn = 0; nColumn < 3; nColumn++) {

				jl = new JLabel("", JLabel.RIGHT);
				jl.setOpaque(true);
				jl.setBackground(new Color(50 + nRows * 15, 120 + nRows * 12,
						255));
				jl.setFont(new Font("SansSerif", Font.BOLD, 12));
				// JTable.setValueAt converts the view column to the model column and stores the
				// label in bidModel.
				bidTable.setValueAt(jl, nRows, nColumn);
			}
		}
		bidTable.setBackground(new Color(222, 222, 239));
		bidTable.getTableHeader().setBackground(new Color(212, 208, 200));
		bidTable.setBorder(gridBorder);
		bidTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bidPanel.add("North", bidTable.getTableHeader());
		bidPanel.add("Center", bidTable);
		
		
		// --ask ----------------
		
		String[]askheaders={"Price","Volume","Orders"};
		// The ask side repeats the bid setup with mirrored columns: price sits on the left, so the
		// two price columns meet in the middle of the window.
		askModel.setDataVector(emptyRows, askheaders);
		nColumns = askModel.getColumnCount();
		for (int nIndex = 0; nIndex < nColumns; nIndex++) {
			TableColumn tc2 = new TableColumn(nIndex);
			tc2.setHeaderValue(askModel.getColumnName(nIndex));
			askColumns.addColumn(tc2);
		}

		askTable = new AskTable(this);

		askTable.setDefaultRenderer(JComponent.class, new CellRenderer());
		askTable.setDefaultEditor(JComponent.class, new CellEditor());
		askTable.setGridColor(Color.BLACK);
		askTable.setBackground(Color.white);
		askTable.setRowHeight(22);
		askTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


		// Widths 60 + 70 + 30 mirror the bid side and again total 160.
		TableColumn tc2 = askColumns.getColumn(0);
		tc2.setMinWidth(60);
		tc2.setMaxWidth(60);
		tc2.setPreferredWidth(60);

		tc2 = askColumns.getColumn(1);
		tc2.setMinWidth(70);
		tc2.setMaxWidth(70);
		tc2.setPreferredWidth(70);
		tc2 = askColumns.getColumn(2);
		tc2.setMinWidth(30);
		tc2.setMaxWidth(30);
		tc2.setPreferredWidth(30);

		askTable.setModel(askModel);
		askTable.setColumnModel(askColumns);

		gridBorder = BorderFactory.createLineBorder(new Color(0, 0, 0), 1);
		for (int nRows = 0; nRows < 10; nRows++) {

			for (int nColumn = 0; nColumn < 3; nColumn++) {

				jl = new JLabel("", JLabel.RIGHT);
				jl.setOpaque(true);
				// Ask shading runs from (210,190,205) in row 0 to (156,100,70) in row 9.
				jl.setBackground(new Color(210 - nRows * 6, 190 - nRows * 10,
						205 - nRows * 15));
				jl.setFont(new Font("SansSerif", Font.BOLD, 12));
				askTable.setValueAt(jl, nRows, nColumn);
			}
		}
		askTable.setBackground(new Color(222, 222, 239));
		askTable.getTableHeader().setBackground(new Color(212, 208, 200));
		askTable.setBorder(gridBorder);
		askTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		askPanel.add("North", askTable.getTableHeader());
		askPanel.add("Center", askTable);
		
		

		// One shared action serves every Esc binding. The frame and both tables use their
		// focused-component maps, while the symbol field uses the map that applies while focus is
		// within it.
		CloseAction action = new CloseAction(this);
		getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"),
				"closeMarketByOrder");
		getActionMap().put("closeMarketByOrder", action);
		askTable.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"),
				"closeMarketByOrder");
		askTable.getActionMap().put("closeMarketByOrder", action);
		bidTable.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"),
				"closeMarketByOrder");
		bidTable.getActionMap().put("closeMarketByOrder", action);
		symbolField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke("ESCAPE"), "closeMarketByOrder");
		symbolField.getActionMap().put("closeMarketByOrder", action);

		
		show();

		try {
			jbInit();
			// Preselect the symbol and market of the row selected in the market watch
			if (this.marketWatch != null && marketWatch.selectedRow >= 0) {
				// The casts expect the market watch model to hold a JTextField with the symbol in
				// column 1 and a JComboBox with the market in column 0.
				JTextField symbolCell = (JTextField) marketWatch.tableModel
						.getValueAt(marketWatch.selectedRow, 1);
				symbolField.setText(symbolCell.getText());
				JComboBox marketCell = (JComboBox) marketWatch.tableModel
						.getValueAt(marketWatch.selectedRow, 0);
				// setSelectedItem fires the combo's action listener added in jbInit, so
				// requestSymbol may already run here. The call below then sends nothing when it
				// builds the same key it stored in currentSymbol.
				marketTypeCombo.setSelectedItem(marketCell.getSelectedItem());
			}
			// Does nothing while the symbol field is empty, so without a market watch selection
			// the frame opens blank.
			requestSymbol();
		} catch (Exception exception) {
		}
	}

	/**
	 * Lays everything out with absolute pixel bounds on a null layout. Symbol, market, last-trade
	 * and lock fields sit across the top. A row of order count, volume and average fields at y 63
	 * is mirrored for bids and asks, and the two table panels sit side by side from y 84.
	 */
	private void jbInit() throws Exception {
		priceFormat = new DecimalFormat("#####.##");
		priceFormat.setMaximumFractionDigits(3);
		priceFormat.setMinimumFractionDigits(3);

		contentPanel.setBackground(new Color(207, 207, 207));
		contentPanel.setLayout(null);
		bidPanel.setBackground(new Color(50, 120, 255));
		bidPanel.setBounds(new Rectangle(1, 84, 161, 252));
		askPanel.setBackground(new Color(150, 90, 55));
		askPanel.setBounds(new Rectangle(161, 84, 161, 252));
		
		symbolLabel.setBounds(new Rectangle(11, 2, 61, 22));
		symbolLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		symbolLabel.setText("SYMBOL");
		// Tab moves between the symbol field and the market combo in both directions.
		symbolField.setNextFocusableComponent(marketTypeCombo);
		symbolField.setText("");
		symbolField.setBounds(new Rectangle(73, 2, 76, 23));
		// Enter in the text field fires an action event, which requests the typed symbol.
		symbolField.addActionListener(new SymbolEnterListener(this));
		lastTradeLabel.setBounds(new Rectangle(183, 4, 83, 22));
		lastTradeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		lastTradeLabel.setText("LAST TRADE");
		lastTradeField.setBounds(new Rectangle(268, 5, 54, 19));
		lastTradeField.setBackground(Color.lightGray);
		lastTradeField.setEnabled(true);
		lastTradeField.setFont(new Font("Dialog", Font.BOLD, 13));
		lastTradeField.setBorder(BorderFactory.createLineBorder(Color.black));
		lastTradeField.setDisabledTextColor(Color.black);
		lastTradeField.setEditable(false);
		lastTradeField.setText("");
		lastTradeField.setHorizontalAlignment(SwingConstants.RIGHT);
		// getResource returns null when the icon file is absent, and the ImageIcon constructor
		// then throws. That ends jbInit before the rest of the layout, and the constructor's catch
		// hides the exception.
		setFrameIcon(new ImageIcon(
				MarketByPriceFrame.class.getResource("/tradeapp/" + Vtrade.iconName)));
		lowerLockLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		lowerLockLabel.setForeground(new Color(0, 0, 150));
		lowerLockLabel.setText("LOWER LOCK");
		lowerLockLabel.setBounds(new Rectangle(183, 39, 91, 22));
		upperLockField.setText("");
		upperLockField.setHorizontalAlignment(SwingConstants.RIGHT);
		upperLockField.setBackground(Color.lightGray);
		upperLockField.setEnabled(true);
		upperLockField.setFont(new Font("Dialog", Font.BOLD, 13));
		upperLockField.setBorder(BorderFactory.createLineBorder(Color.black));
		upperLockField.setDisabledTextColor(Color.black);
		upperLockField.setEditable(false);
		upperLockField.setBounds(new Rectangle(268, 23, 54, 19));
		lowerLockField.setText("");
		lowerLockField.setHorizontalAlignment(SwingConstants.RIGHT);
		lowerLockField.setBackground(Color.lightGray);
		lowerLockField.setEnabled(true);
		lowerLockField.setFont(new Font("Dialog", Font.BOLD, 13));
		lowerLockField.setBorder(BorderFactory.createLineBorder(Color.black));
		lowerLockField.setDisabledTextColor(Color.black);
		lowerLockField.setEditable(false);
		lowerLockField.setBounds(new Rectangle(268, 41, 54, 19));
		upperLockLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		upperLockLabel.setForeground(new Color(212, 85, 185));
		upperLockLabel.setText("UPPER LOCK");
		upperLockLabel.setBounds(new Rectangle(183, 22, 85, 22));
		marketTypeCombo.setNextFocusableComponent(symbolField);
		marketTypeCombo.setBounds(new Rectangle(73, 31, 76, 23));
		// Any selection, including the ones requestSymbol makes itself, runs requestSymbol again.
		marketTypeCombo.addActionListener(new MarketTypeListener(this));
		marketLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		marketLabel.setText("MARKET");
		marketLabel.setBounds(new Rectangle(11, 30, 63, 22));
		askVolume.setBackground(new Color(150, 90, 55));
		askVolume.setFont(new Font("SansSerif", Font.BOLD, 13));
		askVolume.setBorder(BorderFactory.createLineBorder(Color.black));
		askVolume.setEditable(false);
		askVolume.setHorizontalAlignment(SwingConstants.RIGHT);
		askVolume.setBounds(new Rectangle(221, 63, 71, 21));
		bidVolume.setBackground(new Color(50, 120, 255));
		bidVolume.setFont(new Font("SansSerif", Font.BOLD, 13));
		bidVolume.setBorder(BorderFactory.createLineBorder(Color.black));
		bidVolume.setEditable(false);
		bidVolume.setText("");
		bidVolume.setHorizontalAlignment(SwingConstants.RIGHT);
		bidVolume.setBounds(new Rectangle(32, 63, 69, 21));
		bidAveragePrice.setBackground(new Color(50, 120, 255));
		bidAveragePrice.setFont(new Font("SansSerif", Font.BOLD, 13));
		bidAveragePrice.setBorder(BorderFactory.createLineBorder(Color.black));
		bidAveragePrice.setEditable(false);
		bidAveragePrice.setHorizontalAlignment(SwingConstants.RIGHT);
		bidAveragePrice.setBounds(new Rectangle(100, 63, 63, 21));
		askAveragePrice.setBackground(new Color(150, 90, 55));
		askAveragePrice.setFont(new Font("SansSerif", Font.BOLD, 13));
		askAveragePrice.setBorder(BorderFactory.createLineBorder(Color.black));
		askAveragePrice.setEditable(false);
		askAveragePrice.setText("");
		askAveragePrice.setHorizontalAlignment(SwingConstants.RIGHT);
		askAveragePrice.setBounds(new Rectangle(161, 63, 62, 21));
		bidOrderCount.setBackground(new Color(50, 120, 255));
		bidOrderCount.setFont(new Font("Dialog", Font.BOLD, 11));
		bidOrderCount.setBorder(BorderFactory.createLineBorder(Color.black));
		bidOrderCount.setEditable(false);
		bidOrderCount.setText("");
		bidOrderCount.setHorizontalAlignment(SwingConstants.RIGHT);
		bidOrderCount.setBounds(new Rectangle(1, 63, 32, 21));
		askOrderCount.setBackground(new Color(150, 90, 55));
		askOrderCount.setFont(new Font("Dialog", Font.BOLD, 11));
		askOrderCount.setBorder(BorderFactory.createLineBorder(Color.black));
		askOrderCount.setEditable(false);
		askOrderCount.setHorizontalAlignment(SwingConstants.RIGHT);
		askOrderCount.setBounds(new Rectangle(290, 63, 32, 21));
		contentPanel.add(symbolLabel, null);
		contentPanel.add(symbolField, null);
		contentPanel.add(marketTypeCombo, null);
		contentPanel.add(marketLabel, null);
		contentPanel.add(upperLockLabel, null);
		contentPanel.add(lowerLockLabel, null);
		contentPanel.add(lastTradeLabel, null);
		contentPanel.add(lowerLockField, null);
		contentPanel.add(lastTradeField, null);
		contentPanel.add(upperLockField, null);
		contentPanel.add(bidOrderCount);
		contentPanel.add(askVolume);
		contentPanel.add(askOrderCount);
		contentPanel.add(askAveragePrice);
		contentPanel.add(bidAveragePrice);
		contentPanel.add(bidVolume);
		contentPanel.add(askPanel, null);
		contentPanel.add(bidPanel, null);
		this.setBounds(650,335,360,385);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		addInternalFrameListener(this);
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
	 * Hands the frame title to the main window; after a request the title carries the symbol and
	 * market.
	 */
	public void internalFrameDeactivated(InternalFrameEvent e) {
		mainWindow.touchRecent(getTitle());
	}

	public void internalFrameClosing(InternalFrameEvent e) {

try {

	// No request was made yet, so there is nothing to send.
	if(currentSymbol.equals("")){
		return;
	}
	StringBuilder sbTemp = new StringBuilder();
	// Same message format that requestSymbol sends, built from currentSymbol, which updateBids or
	// updateAsks may have replaced with the symbol they received.
	sbTemp.append("~ONESYMBOLREQMBO|").append(currentSymbol).append("|MBP$");
	// Failures, including a missing market watch or connection, are swallowed so the close is not
	// interrupted.
	marketWatch.connection.send(sbTemp.toString( ));
} catch (Exception ex) {
}

	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	/**
	 * Fills the bid table from entries formatted "orders,volume,price". Row i shows entry i, so
	 * levels may hold at most 10 entries. The average shown is the volume-weighted price. For
	 * example, 100 @ 10.0 and 300 @ 10.4 give 4120 / 400 = 10.3.
	 */
	public final void updateBids(String symbol, String[] levels) {
		currentSymbol = symbol;
		String[] sztemp;
		// Totals accumulate as double volume and float cash; both start at zero, so an empty
		// levels array leaves the average blank.
		double iTotalShareVISH = 0;
		float fCashPriceTotal = 0; 
		for (int i = 0; i < levels.length; i++) {
			sztemp = TradeFrame.splitString(levels[i], ",");
			// A single field clears the whole side. Two fields ("price,volume") show "dc" in the
			// orders column instead of a count.
			if (sztemp.length == 1) {
				clearBids();
				continue;
			}
			// Volume is always field 1. new Double throws NumberFormatException on non-numeric
			// text, which propagates to the caller.
			double fTemp = (new Double(sztemp[1])).doubleValue();
			iTotalShareVISH = iTotalShareVISH + fTemp;
			// Price is field 0 for two-field entries and field 2 for three-field ones. For
			// example, "12.5,300" gives price 12.5 and volume 300, while "4,300,12.5" gives 4
			// orders, volume 300 and price 12.5.
			float fPrice = Float.valueOf(sztemp[sztemp.length == 2 ? 0 : 2]);
			
			fCashPriceTotal = (float) (fCashPriceTotal + fPrice * fTemp);
			
			if (sztemp.length == 2) {
				JLabel labelTemp = (JLabel) bidModel.getValueAt(i, 0);
				labelTemp.setText("dc");
				// Writing the same label back makes the model fire a cell update, so the table
				// repaints that cell.
				bidModel.setValueAt(labelTemp, i, 0);

				labelTemp = (JLabel) bidModel.getValueAt(i, 1);
				labelTemp.setText(Vtrade.formatVolume(fTemp));
				bidModel.setValueAt(labelTemp, i, 1);

				labelTemp = (JLabel) bidModel.getValueAt(i, 2);
				labelTemp.setText(Vtrade.formatPrice(fPrice));
				bidModel.setValueAt(labelTemp, i, 2);

			} else if (sztemp.length == 3) {
				JLabel labelTemp = (JLabel) bidModel.getValueAt(i, 0);
				labelTemp.setText(sztemp[0]);
				bidModel.setValueAt(labelTemp, i, 0);

				labelTemp = (JLabel) bidModel.getValueAt(i, 1);
				labelTemp.setText(Vtrade.formatVolume(fTemp));
				bidModel.setValueAt(labelTemp, i, 1);

				labelTemp = (JLabel) bidModel.getValueAt(i, 2);
				labelTemp.setText(Vtrade.formatPrice(fPrice));
				bidModel.setValueAt(labelTemp, i, 2);
			}

		}
		// Rows past the last level are blanked, so a shorter book leaves no stale levels from an
		// earlier update.
		for (int i = levels.length ; i < 10; i++) {
			JLabel labelTemp = (JLabel) bidModel.getValueAt(i, 0);
			labelTemp.setText("");
			bidModel.setValueAt(labelTemp, i, 0);

			labelTemp = (JLabel) bidModel.getValueAt(i, 1);
			labelTemp.setText("");
			bidModel.setValueAt(labelTemp, i, 1);

			labelTemp = (JLabel) bidModel.getValueAt(i, 2);
			labelTemp.setText("");
			bidModel.setValueAt(labelTemp, i, 2);

		}

		bidVolume.setText(Vtrade.formatVolume(iTotalShareVISH));
		// Guarded so a zero total volume gives a blank average instead of dividing by zero.
		bidAveragePrice.setText(iTotalShareVISH > 0 ? Vtrade.formatPrice(fCashPriceTotal / iTotalShareVISH) : "");
		repaint();
	}

	/**
	 * Same parsing and totals as updateBids, but the ask columns run price, volume, orders, so
	 * price goes to column 0 and orders or "dc" to column 2.
	 */
	public final void updateAsks(String symbol, String[] levels) {
		currentSymbol = symbol;
		
		String[] sztemp;
		double iAskTotal = 0;
		double fTemp = 0;
		float fCashPriceTotal = 0;
		for (int i = 0; i < levels.length; i++) {

			sztemp = TradeFrame.splitString(levels[i], ",");
			if (sztemp.length == 1) {
				clearAsks();
				continue;
			}
			fTemp = (new Double(sztemp[1]).doubleValue());
			iAskTotal = iAskTotal + fTemp;
			float fPrice = Float.valueOf(sztemp[sztemp.length == 2 ? 0 : 2]);
			
			fCashPriceTotal = (float) (fCashPriceTotal + fPrice * fTemp);
			 
			if (sztemp.length == 2) {
				JLabel labelTemp = (JLabel) askModel.getValueAt(i, 2);
				labelTemp.setText("dc");
				askModel.setValueAt(labelTemp, i, 2);

				labelTemp = (JLabel) askModel.getValueAt(i, 1);
				labelTemp.setText(Vtrade.formatVolume(fTemp));
				askModel.setValueAt(labelTemp, i, 1);

				labelTemp = (JLabel) askModel.getValueAt(i, 0);
				// In the two-field case the price text is shown as received, while the three-field
				// case formats it with Vtrade.formatPrice.
				labelTemp.setText(sztemp[0]);
				askModel.setValueAt(labelTemp, i, 0);
			} else if (sztemp.length == 3) {
				JLabel labelTemp = (JLabel) askModel.getValueAt(i, 2);
				labelTemp.setText(sztemp[0]);
				askModel.setValueAt(labelTemp, i, 2);

				labelTemp = (JLabel) askModel.getValueAt(i, 1);
				labelTemp.setText(Vtrade.formatVolume(fTemp));
				askModel.setValueAt(labelTemp, i, 1);

				labelTemp = (JLabel) askModel.getValueAt(i, 0);
				labelTemp.setText(Vtrade.formatPrice(fPrice));
				askModel.setValueAt(labelTemp, i, 0);
			}
		}
		for (int i = levels.length; i < 10; i++) {
			JLabel labelTemp = (JLabel) askModel.getValueAt(i, 0);
			labelTemp.setText("");
			askModel.setValueAt(labelTemp, i, 0);

			labelTemp = (JLabel) askModel.getValueAt(i, 1);
			labelTemp.setText("");
			askModel.setValueAt(labelTemp, i, 1);

			labelTemp = (JLabel) askModel.getValueAt(i, 2);
			labelTemp.setText("");
			askModel.setValueAt(labelTemp, i, 2);
		}
		
		askVolume.setText(Vtrade.formatVolume(iAskTotal));
		askAveragePrice.setText(iAskTotal > 0 ? Vtrade.formatPrice(fCashPriceTotal / iAskTotal) : "");
		
		repaint();
	}

	/**
	 * Blanks both books and all four totals. requestSymbol uses it when the requested key changes,
	 * so levels of the old symbol do not linger.
	 */
	private void clearAll() {

		bidAveragePrice.setText("");
		bidVolume.setText("");
		askAveragePrice.setText("");
		askVolume.setText("");


		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 3; i++) {

				JLabel labelTemp = (JLabel) bidModel.getValueAt(j, i);
				labelTemp.setText("");
				bidModel.setValueAt(labelTemp, j, i);

				labelTemp = (JLabel) askModel.getValueAt(j, i);
				labelTemp.setText("");
				askModel.setValueAt(labelTemp, j, i);
			}
		}


	}

	/**
	 * Blanks the bid side only; updateBids calls it when an entry has a single field.
	 */
	private void clearBids() {

		bidAveragePrice.setText("");
		bidVolume.setText("");
		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 3; i++) {
				JLabel labelTemp = (JLabel) bidModel.getValueAt(j, i);
				labelTemp.setText("");
				bidModel.setValueAt(labelTemp, j, i);
			}
		}
	}

	/**
	 * Ask counterpart of clearBids, called from updateAsks on single-field entries.
	 */
	private void clearAsks() {
		askAveragePrice.setText("");
		askVolume.setText("");

		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 3; i++) {
				JLabel labelTemp = (JLabel) askModel.getValueAt(j, i);

				labelTemp.setText("");
				askModel.setValueAt(labelTemp, j, i);
			}
		}

	}

	/**
	 * Builds the key "SYMBOL|MARKET" from the field and combo, adjusting the market from the
	 * symbol's dash suffix, and titles the frame with it. When the key differs from currentSymbol,
	 * it sends the request, blanks the book and stores the key.
	 */
	final void requestSymbol() {
		if (!(symbolField.getText()).equalsIgnoreCase("")) {
			String sz;
			String szSymbol;
			szSymbol = symbolField.getText().toUpperCase();
			// A dash after the first character marks a suffixed symbol: "ABC-PRO" selects IPO,
			// "ABC-C1" selects CSF, and any other dashed symbol selects FUT unless SIF is already
			// chosen. Without such a dash, FUT, CSF or IPO fall back to REG, and other markets
			// stay.
			int dashIndex = szSymbol.indexOf("-");

			if (dashIndex > 0) {
				if (szSymbol.indexOf("-PRO") > 0) {
					// These setSelectedItem calls fire the combo listener, so a nested
					// requestSymbol sends and stores the new key first. This outer call then finds
					// sz equal to currentSymbol and sends nothing.
					marketTypeCombo.setSelectedItem("IPO");
				} else if (szSymbol.indexOf("-C") > 0) {
					marketTypeCombo.setSelectedItem("CSF");
				} else if (marketTypeCombo.getSelectedItem().equals("SIF")) {
				} else {
					marketTypeCombo.setSelectedItem("FUT");
				}
			} else if ((marketTypeCombo.getSelectedItem().equals("FUT") || marketTypeCombo
					.getSelectedItem().equals("CSF"))
					|| marketTypeCombo.getSelectedItem().equals("IPO")) {
				marketTypeCombo.setSelectedItem("REG");
			}

			// For example, " abc " with REG gives "ABC|REG" and the message
			// "~ONESYMBOLREQMBO|ABC|REG|MBP$".
			sz = symbolField.getText().trim().toUpperCase()
					+ "|"
					+ marketTypeCombo.getSelectedItem();
			
			this.setTitle("Market By Price" + " (" + sz + ")");
			try {

				if (!sz.equalsIgnoreCase(currentSymbol)) {
					if (!sz.equals("") ) {

					   StringBuilder sbTemp = new StringBuilder();
					   
					   sbTemp.append("~ONESYMBOLREQMBO|").append(sz).append("|MBP$");
					   
						marketWatch.connection.send(sbTemp.toString( ));

					}
				}
			} catch (Exception ex) {
			}

			// Outside the try, so the book is cleared and the key remembered even when sending
			// fails; the next call for the same key then sends nothing.
			if (!sz.equalsIgnoreCase(currentSymbol)) {
				clearAll();
				currentSymbol = sz;
			}

		}
	}
}

// Listeners created by MarketByPriceFrame.

// Esc closes the frame as its close button does, so internalFrameClosing still runs.
class CloseAction extends javax.swing.AbstractAction {
	private final MarketByPriceFrame adaptee;

	CloseAction(MarketByPriceFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.doDefaultCloseAction();
	}
}

/**
 * Runs requestSymbol when Enter is pressed in the symbol field.
 */
class SymbolEnterListener implements java.awt.event.ActionListener {
	private final MarketByPriceFrame adaptee;

	SymbolEnterListener(MarketByPriceFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.requestSymbol();
	}
}

/**
 * Runs requestSymbol on every combo action event, whether it comes from the user or from
 * setSelectedItem in the frame's own code.
 */
class MarketTypeListener implements java.awt.event.ActionListener {
	private final MarketByPriceFrame adaptee;

	MarketTypeListener(MarketByPriceFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.requestSymbol();
	}
}
