/*
 * Keeps an in-memory book of outstanding orders and shows it in an internal window whose table
 * rows are built from JLabel cells, with a JCheckBox in the first column. Order and fill messages
 * arrive as split String arrays through upsertOrder, upsertOrderByRef and applyFill. These update
 * the upsertedOrders table keyed by order number, edit a matching row in place or append a new row
 * when the filter fields accept it, and add a line to reportLines for printing. The text filters
 * and the market box call refreshReport, which empties the rows and sends a fresh request to the
 * server. Header clicks and the Sell box instead reorder the stored entries and rebuild the rows
 * locally through populateRows, which inserts subtotal rows per symbol or per account. Checked
 * rows feed the Cancel Orders button, a double click hands a row to an order window for change or
 * cancellation, and column order and widths are read from and written back to the trade window's
 * outstandingColumns array.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
 * Internal frame listing the outstanding orders with filters, sorting and subtotal rows.
 */
public class OutstandingOrdersFrame extends JInternalFrame implements InternalFrameListener {
    
    /**
    * The known orders keyed by order number.
    */
    Hashtable upsertedOrders = new Hashtable();
    
    public boolean dirty = false;
    
    /**
     * Each entry holds a row's checkbox and is keyed by order number. The Cancel Orders button
     * walks these entries and acts only on boxes that are both checked and enabled, so entries
     * whose box is disabled are skipped. populateRows clears the map before rebuilding, while
     * clearRows only unchecks the boxes and leaves the entries in place.
     */
    Hashtable checkboxesByOrder = new Hashtable(); // Selectable checkboxes keyed by order number
    /**
     * Text lines for the printed report: the four header lines from addReportHeader, followed by
     * one line per order added. It is created at the start of the constructor's try block, and
     * refreshReport and the two sort methods clear it and add a new header.
     */
    LinkedList reportLines; // contains the report lines
    // Cells of the row being added to the table
    private Object[] rowCells = new Object[13];
    /**
     * Symbol and account of the last row that populateRows showed. A change in whichever one
     * matches the sort mode closes the previous group with a subtotal row. Rows hidden by the
     * filters do not update them.
     */
    private String lastSymbol = "";
    private String lastAccount = "";
    /**
     * Running subtotals of the current group, summed over shown rows whose status is not C or R;
     * addTotalRow prints them and resets all six to zero. buyAmount sums price times volume, so
     * buying 100 at 10.5 and 200 at 11 gives buyQty 300, buyAmount 3250 and a buy average rate of
     * about 10.83.
     */
    private int buyQty = 0;
    private int sellQty = 0;
    private float buyAmount = 0;
    private float sellAmount = 0;
    private float buyAvgRate = 0;
    private float sellAvgRate = 0;
    
    JScrollPane tableScroll = new JScrollPane();
    private JTable orderTable;
    /**
     * A zero-row, 13-column array used only to give the model its column names at start-up.
     */
    private static String[][] emptyRows;
    /**
     * Holds one row per displayed order or subtotal. Column 0 holds a JCheckBox and columns 1 to
     * 12 hold JLabels, which applyFill, the upsert methods and handleRowClick cast without
     * checking.
     */
    OrderTableModel tableModel;
    /**
     * Built by hand in the constructor with one TableColumn per model column, so model indexes
     * stay fixed while the user drags columns. saveColumnLayout and restoreColumnWidths read and
     * reorder it.
     */
    DefaultTableColumnModel columnModel;
    
    private JButton cancelButton = new JButton();
    private JPanel filterPanel = new JPanel(); 
    private JLabel marketLabel = new JLabel();
    private JComboBox marketCombo = new JComboBox();
    private JLabel symbolLabel = new JLabel();
    JTextField symbolField = new SymbolField();
    private JLabel accountLabel = new JLabel();
    JTextField accountField = new JTextField();
    private JButton refreshButton = new JButton();
    private JButton printButton = new JButton();
    private JCheckBox buyCheckBox = new JCheckBox();
    private JCheckBox sellCheckBox = new JCheckBox();
    /**
     * The owning trade window. It supplies the saved column layout and the market state, opens and
     * finds the order windows used on double click, and receives the recent-window and frame-bound
     * updates.
     */
    TradeFrame tradeWindow;
    private JLabel remarkLabel = new JLabel();
    private JLabel dealerLabel = new JLabel();
    JTextField remarkField = new JTextField();
    JTextField dealerField = new JTextField();
    JTextField placerField = new JTextField();
    private JLabel placerLabel = new JLabel();
    
    /**
     * Builds the table and its columns, restores the saved layout, binds Escape, shows the frame
     * and only then lays out the filter bar. Everything after show() sits in one try block, so an
     * exception there prints a stack trace and leaves every control after the failing step
     * unconfigured.
     */
    public OutstandingOrdersFrame(TradeFrame tf) {
        // The frame is resizable and closable, but neither maximizable nor iconifiable.
        super("Outstanding Orders", true, true, false, false);
        new BorderLayout();
        tradeWindow = tf;
      SwingUtilities.updateComponentTreeUI(this);
      tableModel = new OrderTableModel();
      columnModel = new DefaultTableColumnModel();
      // Positions in this array are the model indexes the rest of the class relies on: 0 checkbox,
      // 1 symbol, 2 market, 3 price, 4 remaining volume, 5 account, 6 order number, 7 side, 8
      // status, 9 placer, 10 remark, 11 dealer, 12 time.
      String[] columnNames = {"Select", "Symbol", "Market", "Price", "Remain", "Account#", "Order#", "Type", "Status",
                              "Order Placer", "Remark", "Dealer", "Time"};
      emptyRows = new String[0][13];
      tableModel.setDataVector(emptyRows, columnNames);
      
    	int columnCount = tableModel.getColumnCount();
    	// TableColumn(column) binds each view column to the model index of the same number, and
    	// that index stays with the column when the user reorders the header.
    	for (int column = 0; column < columnCount; column++) {
    		TableColumn tc = new TableColumn(column);
    		tc.setHeaderValue(tableModel.getColumnName(column));
    		columnModel.addColumn(tc);
    	}
      orderTable=new OrderTable(this);
      // Cells are Swing components rather than plain values, so they are drawn and edited through
      // a renderer and an editor registered under the JComponent class.
      orderTable.setDefaultRenderer(JComponent.class, new CellRenderer());
      orderTable.setDefaultEditor(JComponent.class, new CellEditor());
      // With automatic resizing off, the preferred widths below are kept as set, and a horizontal
      // scroll bar appears when the frame is narrower. They add up to 830 pixels, which fits
      // inside the 852-pixel scroll pane placed later.
      orderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      columnModel.getColumn(0).setPreferredWidth(40);
      columnModel.getColumn(1).setPreferredWidth(80);
      columnModel.getColumn(2).setPreferredWidth(50);
      columnModel.getColumn(3).setPreferredWidth(60);
      columnModel.getColumn(4).setPreferredWidth(60);
      columnModel.getColumn(5).setPreferredWidth(80);
      columnModel.getColumn(6).setPreferredWidth(80);
      columnModel.getColumn(7).setPreferredWidth(70);
      columnModel.getColumn(8).setPreferredWidth(40);
      columnModel.getColumn(9).setPreferredWidth(80);
      columnModel.getColumn(10).setPreferredWidth(70);
      columnModel.getColumn(11).setPreferredWidth(50);
      columnModel.getColumn(12).setPreferredWidth(70);
      orderTable.setRowHeight(25);
      orderTable.setEnabled(true);
      orderTable.setForeground(new Color(105, 59, 2));
      // The column model is installed after the data model. JTable's setModel can rebuild the
      // columns of the column model already installed, so this order keeps the hand-built columns
      // and the widths set above.
      orderTable.setModel(tableModel);
      orderTable.setColumnModel(columnModel);
      // Users may drag columns; saveColumnLayout writes the new order back when the frame closes.
      orderTable.getTableHeader().setReorderingAllowed(true);
      
      // Mouse handling on the table headers
      ColumnState columnState = new ColumnState();
      JTableHeader header = orderTable.getTableHeader();
      // Clicks on the Symbol or Account# header re-sort the stored orders; columnState records the
      // model column last sorted.
      header.addMouseListener(new HeaderClickListener(header,columnState,this));
      // Runs after every column exists with its default width, so saved widths and positions
      // override the defaults.
      restoreColumnWidths();
        
      // Escape closes the window from any of its controls
      final String CLOSE_ACTION_KEY = "closePendingOrders";
      // One EscapeCloseAction is shared by all the bindings below under the single key
      // CLOSE_ACTION_KEY, so the close behaviour is changed in that class alone.
      EscapeCloseAction closeAction = new EscapeCloseAction(this);
      this.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      this.getActionMap().put(CLOSE_ACTION_KEY, closeAction);        
      orderTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      orderTable.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      cancelButton.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      cancelButton.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      refreshButton.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      refreshButton.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      marketCombo.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      marketCombo.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      buyCheckBox.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      buyCheckBox.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      sellCheckBox.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      sellCheckBox.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      symbolField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      symbolField.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      accountField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      accountField.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      printButton.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      printButton.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      dealerField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      dealerField.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      placerField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      placerField.getActionMap().put(CLOSE_ACTION_KEY, closeAction);    
      remarkField.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      remarkField.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE_ACTION_KEY);
      this.getActionMap().put(CLOSE_ACTION_KEY, closeAction);
      
      // The frame listens to its own internal-frame events. A second listener, added further down,
      // saves the column layout on close.
      this.addInternalFrameListener(this);
      // The frame is shown before its filter bar is built, so the controls below are added to a
      // window that is already visible.
      this.show();
    
       try {
            // reportLines must exist before the market box's listener is registered further down.
            // That listener calls refreshReport, which clears this list and adds lines to it.
            reportLines = new LinkedList();
            addReportHeader();
            BorderFactory.createEtchedBorder(new Color(248, 254, 255), new Color(121, 124, 136));
            cancelButton.setOpaque(false);
            cancelButton.setBounds(new Rectangle(9, 5, 99, 21));
            cancelButton.setBorder(BorderFactory.createRaisedBevelBorder());
            // Tab order forms a closed loop: Cancel, Print, Refresh, Buy, Sell, market, symbol,
            // account, placer, remark, dealer, then back to Cancel.
            cancelButton.setNextFocusableComponent(printButton);
            cancelButton.setText("Cancel Orders");
            cancelButton.addActionListener(new OutstandingOrdersFrame_cancelButton_actionAdapter(this));
            tableScroll.setAutoscrolls(true);
            tableScroll.setBounds(new Rectangle(11, 61, 852, 430));
            // Absolute positioning: every control below carries explicit bounds, and the component
            // listener resizes the table area by hand.
            getContentPane().setLayout(null);
            tableScroll.getViewport().setBackground(new Color(207, 207, 207));
            orderTable.setBackground(Color.white);
            orderTable.addMouseListener(new OutstandingOrdersFrame_orderTable_mouseAdapter(this));
            filterPanel.setBounds(new Rectangle(4, 0, 875, 61));
            filterPanel.setLayout(null);
            marketLabel.setBackground(new Color(212, 118, 140));
            marketLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            marketLabel.setAlignmentX(LEFT_ALIGNMENT);
            marketLabel.setText("MARKET");
            marketLabel.setBounds(new Rectangle(7, 31, 46, 22));
            marketCombo.setBounds(new Rectangle(58, 35, 75, 19));
            // Adding the first item to the still empty box selects it, which fires this listener.
            // refreshReport therefore runs once during construction and sends the first request
            // for outstanding orders.
            marketCombo.addActionListener(new OutstandingOrdersFrame_marketCombo_actionAdapter(this));
            // The selected item must read ALL to let every market through the filters. The other
            // entries are compared with an order's market text, ignoring case.
            marketCombo.addItem("ALL");
            marketCombo.addItem("REG");
            marketCombo.addItem("FUT");
            marketCombo.addItem("IPO");
            marketCombo.addItem("CSF");
            marketCombo.addItem("KMT");
            marketCombo.addItem("LMT");
            marketCombo.addItem("IMT");
            marketCombo.setBackground(new Color(255, 255, 255));
            marketCombo.setNextFocusableComponent(symbolField);
            symbolLabel.setBounds(new Rectangle(139, 35, 48, 17));
            symbolLabel.setText("SYMBOL");
            symbolLabel.setAlignmentX(LEFT_ALIGNMENT);
            symbolLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            symbolLabel.setBackground(new Color(212, 118, 140));
            symbolField.setNextFocusableComponent(accountField);
            symbolField.setSelectionEnd(0);
            symbolField.setSelectionStart(10);
            symbolField.setText("");
            symbolField.setBounds(new Rectangle(189, 35, 70, 20));
            symbolField.addFocusListener(new OutstandingOrdersFrame_symbolField_focusAdapter(this));
            symbolField.addActionListener(new OutstandingOrdersFrame_symbolField_actionAdapter(this));
            accountLabel.setBackground(new Color(212, 118, 140));
            accountLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            accountLabel.setAlignmentX(LEFT_ALIGNMENT);
            accountLabel.setText("ACCOUNT");
            accountLabel.setBounds(new Rectangle(263, 35, 53, 17));
            // The account filter starts disabled; setControlsEnabled(true) turns it on.
            accountField.setEnabled(false);
            accountField.setNextFocusableComponent(placerField);
            accountField.setText("");
            accountField.setBounds(new Rectangle(316, 35, 71, 20));
            accountField.addFocusListener(new OutstandingOrdersFrame_accountField_focusAdapter(this));
            accountField.addActionListener(new OutstandingOrdersFrame_accountField_actionAdapter(this));
            accountField.addActionListener(new OutstandingOrdersFrame_accountField_actionAdapter_1(this));
            refreshButton.setBounds(new Rectangle(232, 5, 97, 21));
            refreshButton.setAlignmentY(TOP_ALIGNMENT);
            refreshButton.setNextFocusableComponent(buyCheckBox);
            refreshButton.setActionCommand("Refresh");
            // This path is resolved relative to this class's package, while the frame icon further
            // down uses an absolute resource path.
            refreshButton.setIcon(new ImageIcon(OutstandingOrdersFrame.class.getResource("refresh.PNG")));
            refreshButton.setMnemonic('0');
            refreshButton.setText("Refresh");
            refreshButton.addActionListener(new OutstandingOrdersFrame_refreshButton_actionAdapter(this));
            refreshButton.grabFocus();
            printButton.setText("Print");
            printButton.addActionListener(new OutstandingOrdersFrame_printButton_actionAdapter(this));
            printButton.setMnemonic('0');            
            printButton.setIcon(new ImageIcon(OutstandingOrdersFrame.class.getResource("Print.PNG")));
            printButton.setActionCommand("Refresh");
            printButton.setAlignmentY(TOP_ALIGNMENT);
            printButton.setNextFocusableComponent(refreshButton);
            printButton.setBounds(new Rectangle(122, 5, 99, 21));
            printButton.setEnabled(true);
            buyCheckBox.setBackground(Color.white);
            buyCheckBox.setNextFocusableComponent(sellCheckBox);
            buyCheckBox.setOpaque(false);
            // Both sides start checked, so populateRows shows buy and sell rows until one box is
            // cleared.
            buyCheckBox.setSelected(true);
            buyCheckBox.setText("Buy");
            buyCheckBox.setBounds(new Rectangle(343, 5, 52, 20));
            sellCheckBox.setBackground(Color.white);
            sellCheckBox.setNextFocusableComponent(marketCombo);
            sellCheckBox.setOpaque(false);
            sellCheckBox.setSelected(true);
            sellCheckBox.setText("Sell");
            sellCheckBox.setBounds(new Rectangle(399, 5, 53, 20));
            sellCheckBox.addActionListener(new OutstandingOrdersFrame_sellCheckBox_actionAdapter(this));
            this.addComponentListener(new OutstandingOrdersFrame_this_componentAdapter(this));
            remarkLabel.setBounds(new Rectangle(558, 35, 53, 16));
            remarkLabel.setText("REMARK");
            remarkLabel.setAlignmentX(LEFT_ALIGNMENT);
            remarkLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            remarkLabel.setBackground(new Color(212, 118, 140));
            dealerLabel.setBackground(new Color(212, 118, 140));
            dealerLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            dealerLabel.setAlignmentX(LEFT_ALIGNMENT);
            dealerLabel.setText("DEALER");
            dealerLabel.setBounds(new Rectangle(682, 35, 53, 17));
            remarkField.setNextFocusableComponent(dealerField);
            remarkField.setText("");
            remarkField.setBounds(new Rectangle(605, 35, 74, 20));
            remarkField.addFocusListener(new OutstandingOrdersFrame_remarkField_focusAdapter(this));
            remarkField.addActionListener(new OutstandingOrdersFrame_remarkField_actionAdapter(this));
            dealerField.setNextFocusableComponent(cancelButton);
            dealerField.setBounds(new Rectangle(724, 35, 65, 20));
            dealerField.addFocusListener(new OutstandingOrdersFrame_dealerField_focusAdapter(this));
            dealerField.addActionListener(new OutstandingOrdersFrame_dealerField_actionAdapter(this));
            placerField.setNextFocusableComponent(remarkField);
            placerField.setText("");
            placerField.setBounds(new Rectangle(472, 35, 82, 20));
            placerField.addFocusListener(new OutstandingOrdersFrame_placerField_focusAdapter(this));
            placerField.addActionListener(new OutstandingOrdersFrame_placerField_actionAdapter(this));
            placerLabel.setBackground(new Color(212, 118, 140));
            placerLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
            placerLabel.setAlignmentX(LEFT_ALIGNMENT);
            placerLabel.setText("ORDER PLACER");
            placerLabel.setBounds(new Rectangle(389, 35, 81, 17));
            // A second internal-frame listener besides the frame itself; its one job is to save
            // the column layout when the frame closes.
            this.addInternalFrameListener(new OutstandingOrdersFrame_this_internalFrameAdapter(this));
            this.getContentPane().setBackground(Vtrade.evenRowBackground);
            this.filterPanel.setBackground(Vtrade.evenRowBackground);
            filterPanel.add(refreshButton, null);
            filterPanel.add(cancelButton, null);
            filterPanel.add(printButton, null);
            filterPanel.add(sellCheckBox, null);
            filterPanel.add(buyCheckBox, null);
            filterPanel.add(remarkField, null);
            filterPanel.add(marketCombo, null);
            filterPanel.add(symbolLabel, null);
            filterPanel.add(symbolField, null);
            filterPanel.add(accountLabel, null);
            filterPanel.add(accountField, null);
            filterPanel.add(placerLabel, null);
            filterPanel.add(remarkLabel, null);
            filterPanel.add(placerField, null);
            filterPanel.add(dealerLabel, null);
            filterPanel.add(dealerField, null);
            filterPanel.add(marketLabel);
            // The table's scroll pane is added before the filter panel; both are placed by their
            // own bounds.
            this.getContentPane().add(tableScroll, null);
            tableScroll.getViewport().add(orderTable, null);
            this.getContentPane().add(filterPanel, null);
            
            this.setFrameIcon(new ImageIcon(OutstandingOrdersFrame.class.getResource("/tradeapp/" + Vtrade.iconName)));
            this.addFocusListener(new OutstandingOrdersFrame_this_focusAdapter(this));
            // Read-only sessions cannot cancel orders
            if(TradeFrame.readOnly) {
              cancelButton.setEnabled(false);           
            }else{
              cancelButton.setEnabled(true);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Sets the table columns to the saved values.
     */
    private void restoreColumnWidths() {
    	// Each saved entry has the form header,width,position,modelIndex, as saveColumnLayout
    	// writes it, for example Remark,70,3,10. Entries are applied in saved order, which is view
    	// order, so moving each column to its position in turn rebuilds the saved arrangement.
    	try{
    		// There are thirteen slots, one per column. A missing array or a bad number throws and
    		// ends the restore, and the moves already made are kept.
    		for (int i = 0; i < 13; i++) {
		      String[] prefParts = TradeFrame.splitString(tradeWindow.outstandingColumns[i], ",");
    			// Entries that do not split into exactly four parts are skipped, and that column
    			// stays where it is with its default width.
    			if (prefParts.length == 4) {
    				int width = new Integer(prefParts[1]).intValue();
    				int newPos = new Integer(prefParts[2]).intValue();
    				int modelPos = new Integer(prefParts[3]).intValue();
    				for (int j = 0; j < columnModel.getColumnCount(); j++) {
    					TableColumn column = columnModel.getColumn(j);
    					if (column.getModelIndex() == modelPos) {
    						// The column is found by model index rather than by current position,
    						// because earlier moves shift the view positions.
    						columnModel.moveColumn(j,newPos);
    						column.setPreferredWidth(width);
    						break;
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e){
    		// Saved layouts that cannot be read are ignored
    	} 
    }
    
    /**
     * Utility to save the column arrangement (sequence and size) to preferences
     */
    public final void saveColumnLayout() {
    	// Columns are enumerated in current view order, so index is the view position. Remark
    	// dragged to fourth place at 70 pixels is saved as Remark,70,3,10. getWidth records the
    	// width as shown, and restoreColumnWidths sets it back as the preferred width, which the
    	// table keeps because auto-resize is off.
    	try{
    		int index = 0;
    		Enumeration cols = columnModel.getColumns();
    		while (cols.hasMoreElements()) {
    			TableColumn column = (TableColumn)cols.nextElement();
		      tradeWindow.outstandingColumns[index] =
    				column.getHeaderValue() + ","
    				+ column.getWidth() + ","
    				+ index + ","
    				+ column.getModelIndex();
    			index++;
    		}
    	}
    	catch(Exception e){
    		// Columns that cannot be saved are ignored
    	}
    }
    
    /**
     * Applies a fill to the row whose order number (column 6) equals field 10, subtracting the
     * filled quantity in field 7 from the remaining volume in column 4. A fill that brings the
     * remainder to zero removes both the row and the stored entry. Otherwise the row and the entry
     * show the new remainder, and a missing entry is rebuilt from the fill's own fields. Orders
     * without a visible row are left untouched.
     */
    public final void applyFill(String[] parts){
      // Lookup the order rows and adjust quantity or remove row
      String seachOrdNum = parts[10];
      // Field 7 must parse as an integer; a non-numeric value throws before any row is touched.
      int fillQty = new Integer(parts[7]).intValue();
      int nRows = tableModel.getRowCount();
      Enumeration entries;
      OrderEntry order;
      for (int i = 0; i < nRows; i++){
        // Subtotal rows also hold a JLabel in column 6 (the buy average rate), so the cast holds
        // for them as well.
        JLabel lbl = (JLabel)tableModel.getValueAt(i, 6);
      	JLabel remainLabel = (JLabel)tableModel.getValueAt(i, 4);
      	if(lbl.getText().trim().equals(seachOrdNum)){
      		// remaining balance for order
      		int remain = (new Integer(remainLabel.getText().trim())).intValue() - fillQty;
      		if(remain==0){
            // Returning straight after removeRow keeps the loop, which runs to the cached nRows,
            // from reading the shifted rows with stale indexes.
            tableModel.removeRow(i);
            // remove from the known orders
            entries  = upsertedOrders.elements();
            // The entry is found by scanning values for a matching orderNo, then removed using
            // that number as the key.
            while (entries.hasMoreElements()) {
              order = (OrderEntry) entries.nextElement();
              if (order.orderNo.equals(lbl.getText().trim())) {
                upsertedOrders.remove(order.orderNo);
                return;
              }
            }
            return;
      		}else{
      			// update order remaining balance
                OrderEntry ordr = (OrderEntry) upsertedOrders.get(seachOrdNum);
                
                // A stored entry only needs its volume changed. The loop then keeps scanning, so
                // any further row with the same number is reduced as well.
                if (ordr != null) {
                    ordr.volume = new String("" + remain);
                    
                }else{
                    // create and store        
                    String bos = parts[14];
                    String sym = parts[11];
                    String qtys = remain + "";
                    String rate = parts[5];
                    String sta = parts[1];
                    String acc = parts[0];
                    String plr = "NA";
                    // The placer comes from the order number. For numbers shorter than 11
                    // characters, characters 1 to 3 are a code: XSLF123 makes the placer the
                    // account, XABC123 gives placer ABC. Numbers of 11 or more characters keep NA.
                    // The substring needs at least four characters.
                    if(seachOrdNum.length()<11){
                      String key = seachOrdNum.substring(1,4);
                      if(key.equalsIgnoreCase("SLF")){
                        plr = acc;
                      }else{
                        plr = seachOrdNum.substring(1,4);
                      }
                    }
                    String rem = parts[20];
                    String dlr = acc;                    
                    String tim = parts[12];
                    String mar = parts[16];
                    String uniqueStockId = parts[9];
                    // The fill carries a full timestamp, which is converted to an hour-shifted
                    // clock time as in upsertOrderByRef.
                    tim = shiftHour(tim);
                    if (rem.equals("-")){
                      rem = " ";
                    }
                    // Client users do not see the dealer
                    if(TradeFrame.userType.equalsIgnoreCase("C")){
                      dlr = "";
                    }
                    // A zero price is stored as the text Mkt.
                    if (new Float(rate).floatValue() == 0){
                        rate = "Mkt";
                    }
                    // The entry is keyed by the fill's order number, which is also its orderNo, as
                    // listOrderKeys and populateRows expect.
                    OrderEntry tmp = new OrderEntry(sym, rate, qtys, acc, seachOrdNum, bos, sta, plr, rem, dlr, tim, mar, uniqueStockId, false);
                    upsertedOrders.put(seachOrdNum, tmp); 
                }
                // The label is changed in place and then passed back through setValueAt, so the
                // model is told of the change to the cell.
                remainLabel.setText(remain+"");
                tableModel.setValueAt(remainLabel, i, 4);
      		}
      	}
      }  	  
    }


    /**
     * Updates the row of the given order number or adds the order as a new row.
     * When the message carries a replacement order number (field 16), the stored
     * entry and the row are moved to it.
     */
    public synchronized boolean upsertOrder(String parts[]){
       // This message layout puts the symbol in field 0, market in 1, price in 2, volume in 3,
       // account in 4, order number in 5, side in 6, time in 7, stock reference in 10, remark in
       // 11, dealer in 12, and an optional replacement order number in 16.
       String ordNum = parts[5];
       String bos = parts[6];
       String sym = parts[0];
       String qtys = parts[3];
       String rate = parts[2];
       String sta =  "I";
       String acc = parts[4];
       String plr = "NA";
       // The placer is derived as in applyFill: a three-letter code after the first character of
       // short order numbers, where SLF makes the placer the account.
       if(ordNum.length()<11){
         String key = ordNum.substring(1,4);
         if(key.equalsIgnoreCase("SLF")){
           plr = acc;
         }else{
           plr = ordNum.substring(1,4);
         }
       }
       String rem = parts[11];
       String dlr = parts[12];
       String tim = parts[7];
       String mar = parts[1];
       String uniqueStockId = parts[10];
       String amendOrdNum = ordNum;
       // A message with more than 16 fields carries the order's new number; otherwise the number
       // stays the same and no re-keying happens.
       if (parts.length > 16){
             amendOrdNum = parts[16];
       }
       // Only the first ten characters of the time are kept; this path does not apply shiftHour.
       if (tim.length() > 10) {
           tim = tim.substring(0,10);
       }
       if (rem.equals("-")){
         rem = " ";
       }
       if (new Float(rate).floatValue() == 0){
           rate = "Mkt";
       }

       JCheckBox orderSelected;
       // Existing rows are found by the text in column 6. The first match is updated and the
       // method returns, so at most one row changes.
       int nRows = tableModel.getRowCount();
       for(int i=0;i< nRows;i++){
           JLabel obj = (JLabel) tableModel.getValueAt(i,6);
           String text = obj.getText().trim();
         if (text.equals(ordNum)){
           // Update the stored entry of this order
           OrderEntry order = null;
           Enumeration entries;
           entries  =upsertedOrders.elements();
           // The stored entry is found by scanning values for a matching orderNo, not by key, and
           // is updated in place, so later rebuilds through populateRows show the new price,
           // volume and number.
           while (entries.hasMoreElements()) {
             order = (OrderEntry) entries.nextElement();
             // order is left pointing at the last entry scanned even when none matches; the removal in
             // the C/R branch below then acts on that entry.
             if(order.orderNo.equals(ordNum)){
               order.status = sta;
               order.price = rate;
               order.volume = qtys;
               order.orderNo = amendOrdNum;
               // The entry is put under the new key before the old key is removed, so it is never
               // missing from the table. With ordNum A1 and amendOrdNum A2, the entry moves from
               // key A1 to key A2 and its orderNo reads A2.
               if (!ordNum.equals(amendOrdNum)){
                 // re-key the entry under the new order number
                 upsertedOrders.put(amendOrdNum, order);
                 upsertedOrders.remove(ordNum);
               }
               break;
             }
           }
          // For P or I, column 3 is reformatted through Vtrade.priceFormat, column 6 takes the new
          // number, and the checkbox is re-enabled, cleared and registered under the new number.
          if(sta.charAt(0)=='P' || sta.charAt(0)=='I'){
            // Update the row as price and volume could change
            obj = (JLabel) tableModel.getValueAt(i,3);
            obj.setText(Vtrade.priceFormat.format(new Float(rate).floatValue()));
            tableModel.setValueAt(obj,i,3);

            obj = (JLabel) tableModel.getValueAt(i,4);
            obj.setText(qtys);
            tableModel.setValueAt(obj,i,4);

            obj = (JLabel) tableModel.getValueAt(i,6);
            obj.setText(amendOrdNum);
            tableModel.setValueAt(obj,i,6);

            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);

            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(true);
            orderSelected.setSelected(false);
            checkboxesByOrder.put(amendOrdNum,  new CheckBoxEntry(acc,amendOrdNum, orderSelected));
          }else if(sta.charAt(0)=='C' || sta.charAt(0)=='R'){
            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);
            // Uncheck and disable
            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(false);
            orderSelected.setSelected(false);
            checkboxesByOrder.put(amendOrdNum,  new CheckBoxEntry(acc,amendOrdNum, orderSelected));
            if( order!=null){              
              upsertedOrders.remove(order.orderNo);
            }
            
          }else{
            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);
            
            // Uncheck and disable
            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(false);
            orderSelected.setSelected(false);
          }
          // Returning here skips the new-row path, so an order that already has a visible row is
          // not appended again.
          return true;
         }
       }

        // No row carries this number, so a new entry is built and stored, and a row is added only
        // if the filters accept it. A rejected order is still stored and reported, so a later
        // rebuild through populateRows shows it once the filters allow.
        orderSelected = new JCheckBox();
        
        // The entry is keyed and numbered with amendOrdNum, while the new row's order label shows
        // ordNum.
        OrderEntry tmp = new OrderEntry(sym, rate, qtys, acc, amendOrdNum, bos, sta, plr, rem, dlr, tim, mar, uniqueStockId, false);
        // Only orders matching the filters are shown
        if((accountField.getText().trim().equalsIgnoreCase(tmp.account) || accountField.getText().trim().equals(""))
            && (symbolField.getText().trim().equalsIgnoreCase(tmp.symbol) || symbolField.getText().trim().equals(""))
            && (remarkField.getText().trim().equalsIgnoreCase(tmp.remark) || remarkField.getText().trim().equals(""))
            && (dealerField.getText().trim().equalsIgnoreCase(tmp.dealer ) || dealerField.getText().trim().equals(""))
            && (marketCombo.getSelectedItem().toString().equalsIgnoreCase(tmp.market ) || marketCombo.getSelectedItem().equals("ALL"))
            && (placerField.getText().trim().equalsIgnoreCase(tmp.placer) || placerField.getText().trim().equals(""))){

        // Buy-side orders (BUY, LBUY, BUY(SL)) get blue cells with dark green text, and sell-side
        // orders (SELL, SHORT, SELL(SL)) get tan cells. The filter above compares each field
        // trimmed and ignoring case; an empty field, or market ALL, accepts any value.
        if( bos.equalsIgnoreCase("BUY")||
            bos.equalsIgnoreCase("LBUY") ||
            bos.equalsIgnoreCase("BUY(SL)")){
                    JLabel symbol = new JLabel();
                    symbol.setText(sym);
                    symbol.setForeground(new Color(0, 65, 0));
                    symbol.setOpaque(true);
                    symbol.setBackground(new Color(167, 220, 246));
                    symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    // Market col
                    JLabel market = new JLabel(mar);
                    market.setForeground(new Color(0, 65, 0));
                    market.setOpaque(true);
                    market.setBackground(new Color(167, 220, 246));
                    market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    // The price text is parsed as a float and reformatted through
                    // Vtrade.priceFormat, so the cell shows the formatted value rather than the
                    // raw field.
                    JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                    rateLabel.setForeground(new Color(0, 65, 0));
                    rateLabel.setOpaque(true);
                    rateLabel.setBackground(new Color(167, 220, 246));
                    rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel qtyLabel = new JLabel(qtys, SwingConstants.RIGHT);
                    qtyLabel.setForeground(new Color(0, 65, 0));
                    qtyLabel.setOpaque(true);
                    qtyLabel.setBackground(new Color(167, 220, 246));
                    qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel accLabel = new JLabel(acc, SwingConstants.CENTER);
                    accLabel.setForeground(new Color(0, 65, 0));
                    accLabel.setOpaque(true);
                    accLabel.setBackground(new Color(167, 220, 246));
                    accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel odLabel = new JLabel(ordNum, SwingConstants.CENTER);
                    odLabel.setForeground(new Color(0, 65, 0));
                    odLabel.setOpaque(true);
                    odLabel.setBackground(new Color(167, 220, 246));
                    odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel tyLabel = new JLabel(bos);
                    tyLabel.setForeground(new Color(0, 65, 0));
                    tyLabel.setOpaque(true);
                    tyLabel.setBackground(new Color(167, 220, 246));
                    tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel stateLabel = new JLabel(sta, SwingConstants.CENTER);
                    stateLabel.setForeground(new Color(0, 65, 0));
                    stateLabel.setOpaque(true);
                    stateLabel.setBackground(new Color(167, 220, 246));
                    stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel placerLabel = new JLabel(plr);
                    placerLabel.setForeground(new Color(0, 65, 0));
                    placerLabel.setOpaque(true);
                    placerLabel.setBackground(new Color(167, 220, 246));
                    placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel remarkLabel = new JLabel(rem);
                    remarkLabel.setForeground(new Color(0, 65, 0));
                    remarkLabel.setOpaque(true);
                    remarkLabel.setBackground(new Color(167, 220, 246));
                    remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel dealerLabel = new JLabel(dlr);
                    dealerLabel.setForeground(new Color(0, 65, 0));
                    dealerLabel.setOpaque(true);
                    dealerLabel.setBackground(new Color(167, 220, 246));
                    dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel timeLabel = new JLabel(tim);
                    timeLabel.setForeground(new Color(0, 65, 0));
                    timeLabel.setOpaque(true);
                    timeLabel.setBackground(new Color(167, 220, 246));
                    timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    // Column 0 is filled with the checkbox only after its state has been decided
                    // further down.
                    rowCells[0] = null;
                    rowCells[1] = symbol;
                    rowCells[2] = market;
                    rowCells[3] = rateLabel;
                    rowCells[4] = qtyLabel;
                    rowCells[5] = accLabel;
                    rowCells[6] = odLabel;
                    rowCells[7] = tyLabel;
                    rowCells[8] = stateLabel;
                    rowCells[9] = placerLabel;
                    rowCells[10] = remarkLabel;
                    rowCells[11] = dealerLabel;
                    rowCells[12] = timeLabel;
                    orderSelected.setBackground(new Color(167, 220, 246));
        }else if(bos.equalsIgnoreCase("SELL") || bos.equalsIgnoreCase("SHORT") || bos.equalsIgnoreCase("SELL(SL)")){
                JLabel symbol = new JLabel();
                symbol.setText(sym);
                symbol.setOpaque(true);
                symbol.setBackground(new Color(227, 211, 162));
                symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel market = new JLabel(mar);
                market.setOpaque(true);
                market.setBackground(new Color(227, 211, 162));
                market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                rateLabel.setOpaque(true);
                rateLabel.setBackground(new Color(227, 211, 162));
                rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                JLabel qtyLabel = new JLabel(qtys, SwingConstants.RIGHT);
                qtyLabel.setOpaque(true);
                qtyLabel.setBackground(new Color(227, 211, 162));
                qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel accLabel = new JLabel(acc, SwingConstants.CENTER);
                accLabel.setOpaque(true);
                accLabel.setBackground(new Color(227, 211, 162));
                accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel odLabel = new JLabel(ordNum, SwingConstants.CENTER);
                odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                odLabel.setOpaque(true);
                odLabel.setBackground(new Color(227, 211, 162));
                JLabel tyLabel = new JLabel(bos);
                tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                tyLabel.setOpaque(true);
                tyLabel.setBackground(new Color(227, 211, 162));

                JLabel stateLabel = new JLabel(sta, SwingConstants.CENTER);
                stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                stateLabel.setOpaque(true);
                stateLabel.setBackground(new Color(227, 211, 162));

                JLabel placerLabel = new JLabel(plr);
                placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                placerLabel.setOpaque(true);
                placerLabel.setBackground(new Color(227, 211, 162));

                JLabel remarkLabel = new JLabel(rem);
                remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                remarkLabel.setOpaque(true);
                remarkLabel.setBackground(new Color(227, 211, 162));

                JLabel dealerLabel = new JLabel(dlr);
                dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                dealerLabel.setOpaque(true);
                dealerLabel.setBackground(new Color(227, 211, 162));

                JLabel timeLabel = new JLabel(tim);
                timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                timeLabel.setOpaque(true);
                timeLabel.setBackground(new Color(227, 211, 162));

                rowCells[0] = null;
                rowCells[1] = symbol;
                rowCells[2] = market;
                rowCells[3] = rateLabel;
                rowCells[4] = qtyLabel;
                rowCells[5] = accLabel;
                rowCells[6] = odLabel;
                rowCells[7] = tyLabel;
                rowCells[8] = stateLabel;
                rowCells[9] = placerLabel;
                rowCells[10] = remarkLabel;
                rowCells[11] = dealerLabel;
                rowCells[12] = timeLabel;
                orderSelected.setBackground(new Color(227, 211, 162));

        }
        // The checkbox is registered under ordNum, the number the new row displays.
        if (sta.equalsIgnoreCase("P") || sta.equalsIgnoreCase("I")){
          // pending and pre-open orders can be selected
          checkboxesByOrder.put(ordNum,  new CheckBoxEntry(acc,ordNum, orderSelected));
          orderSelected.setEnabled(true);
          orderSelected.setSelected(false);
        }else{
          orderSelected.setEnabled(false);
          orderSelected.setSelected(false);
        }
        rowCells[0] = orderSelected;
        // rowCells is shared by every row-building method: its values are passed to addRow, and
        // the array is then refilled for the next row.
        tableModel.addRow(rowCells);
        }
        // A report line is added for every new order, even one hidden by the filters.
        reportLines.add(padRight(sym, 10) + mar + " " + padRight(tim, 8) + " "+ padRight(plr, 7) +padRight(ordNum, 9)+ padRight(bos, 5)+ padRight(qtys, 6) +padRight(rate, 8) + padRight(acc, 7)+ rem );
        // put replaces any entry already stored under amendOrdNum. This is how an order sent again
        // after refreshReport overwrites its old entry.
        upsertedOrders.put(amendOrdNum, tmp);   
        return true;
    }

    /**
     * Same as upsertOrder, but an order already known by its reference
     * (field 9) is matched through its stored order number.
     */
    public synchronized boolean upsertOrderByRef(String parts[]){

       // Fields follow the layout used by applyFill: account 0, status 1, price 5, volume 6, stock
       // reference 9, order number 10, symbol 11, time 12, side 14, market 16, remark 20. Unlike
       // upsertOrder, the status comes from the message and the dealer is the account.
       String ordNum = parts[10];
       String bos = parts[14];
       String sym = parts[11];
       String qtys = parts[6];
       String rate = parts[5];
       String sta = parts[1];
       String acc = parts[0];
       String plr;
       if(ordNum.length()<11){
         String key = ordNum.substring(1,4);
         if(key.equalsIgnoreCase("SLF")){
           plr = acc;
         }else{
           plr = ordNum.substring(1,4);
         }
       }else{
         plr = "NA";
       }
       String rem = parts[20];
       String dlr = acc;
       String tim = parts[12];
       String mar = parts[16];
       String uniqueStockId = parts[9];
       // A timestamp whose clock part is 09:30:15 is shown as 14:30:15.
       tim = shiftHour(tim);
       // The message's own number is the one the entry and row end up with; ordNum may still be
       // replaced by the lookup below.
       String amendOrdNum = ordNum;
       if (rem.equals("-")){
         rem = " ";
       }
       // Client users do not see the dealer
       if(TradeFrame.userType.equalsIgnoreCase("C")){
         dlr = "";
       }
       if (new Float(rate).floatValue() == 0){
           rate = "Mkt";
       }

       JCheckBox orderSelected;
       int nRows = tableModel.getRowCount();
       // When a stored entry has the same stock reference (field 9), its number is used to find
       // the row. For example, an entry A1 with reference T and a message for A2 with reference T
       // find row A1. The entry is then re-keyed to A2 and, for status P or I, the row is
       // relabelled.
       Enumeration knownOrders = upsertedOrders.elements();
       OrderEntry known;
       while(knownOrders.hasMoreElements()){
         known = (OrderEntry)knownOrders.nextElement();
         if(known.ticket.equals(uniqueStockId)){
           ordNum = known.orderNo;
           break;
         }
       }
       
       // Rows are matched on column 6 against the number found above.
       for(int i=0;i< nRows;i++){
         JLabel obj = (JLabel) tableModel.getValueAt(i, 6);
         String text = obj.getText().trim();
         if (text.equals(ordNum)){
           // Update the stored entry of this order
           OrderEntry order = null;
           for(Enumeration entries = upsertedOrders.elements();entries.hasMoreElements();){
             order = (OrderEntry) entries.nextElement();
             if(order.orderNo.equals(ordNum)){
               order.status = sta;
               order.price = rate;
               order.volume = qtys;
               order.orderNo = amendOrdNum;         
               if (!ordNum.equals(amendOrdNum)){
                 // re-key the entry under the new order number
                 upsertedOrders.put(amendOrdNum, order);
                 upsertedOrders.remove(ordNum);
               }
               break;
             }
           }
          if(sta.charAt(0)=='P' || sta.charAt(0)=='I'){
            // Update the row as price and volume could change
            obj = (JLabel) tableModel.getValueAt(i,3);
            obj.setText(Vtrade.priceFormat.format(new Float(rate).floatValue()));
            tableModel.setValueAt(obj,i,3);

            obj = (JLabel) tableModel.getValueAt(i,4);
            obj.setText(qtys);
            tableModel.setValueAt(obj,i,4);

            obj = (JLabel) tableModel.getValueAt(i,6);
            obj.setText(amendOrdNum);
            tableModel.setValueAt(obj,i,6);

            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);

            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(true);
            orderSelected.setSelected(false);
            checkboxesByOrder.put(amendOrdNum,  new CheckBoxEntry(acc,amendOrdNum, orderSelected));
          }else if(sta.charAt(0)=='C' || sta.charAt(0)=='R'){
            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);
            // Uncheck and disable
            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(false);
            orderSelected.setSelected(false);
            checkboxesByOrder.put(amendOrdNum,  new CheckBoxEntry(acc,amendOrdNum, orderSelected));
            // The equality check ties the removal to an entry whose number is now amendOrdNum,
            // which is what the matched entry holds after the update above.
            if( order!=null && order.orderNo.equals(amendOrdNum)){
              upsertedOrders.remove(order.orderNo);
            }
          }else{
            obj = (JLabel) tableModel.getValueAt(i,8);
            obj.setText(sta);
            tableModel.setValueAt(obj,i,8);
            // Uncheck and disable
            orderSelected = (JCheckBox) tableModel.getValueAt(i,0);
            orderSelected.setEnabled(false);
            orderSelected.setSelected(false);
          }
          return true;
        }
      }

        // The new-order path is the same as upsertOrder's: filters, side colours, selectable
        // state, report line, and storage under amendOrdNum.
        orderSelected = new JCheckBox();
        
        OrderEntry tmp = new OrderEntry(sym, rate, qtys, acc, amendOrdNum, bos, sta, plr, rem, dlr, tim, mar, uniqueStockId, false);
        // Only orders matching the filters are shown
        if((accountField.getText().trim().equalsIgnoreCase(tmp.account) || accountField.getText().trim().equals(""))
            && (symbolField.getText().trim().equalsIgnoreCase(tmp.symbol) || symbolField.getText().trim().equals(""))
            && (remarkField.getText().trim().equalsIgnoreCase(tmp.remark) || remarkField.getText().trim().equals(""))
            && (dealerField.getText().trim().equalsIgnoreCase(tmp.dealer ) || dealerField.getText().trim().equals(""))
            && (marketCombo.getSelectedItem().toString().equalsIgnoreCase(tmp.market ) || marketCombo.getSelectedItem().equals("ALL"))
            && (placerField.getText().trim().equalsIgnoreCase(tmp.placer) || placerField.getText().trim().equals(""))){
        
        if( bos.equalsIgnoreCase("BUY")||
            bos.equalsIgnoreCase("LBUY") ||
            bos.equalsIgnoreCase("BUY(SL)")){
                    JLabel symbol = new JLabel();
                    symbol.setText(sym);
                    symbol.setForeground(new Color(0, 65, 0));
                    symbol.setOpaque(true);
                    symbol.setBackground(new Color(167, 220, 246));
                    symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    // Market col
                    JLabel market = new JLabel(mar);
                    market.setForeground(new Color(0, 65, 0));
                    market.setOpaque(true);
                    market.setBackground(new Color(167, 220, 246));
                    market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                    rateLabel.setForeground(new Color(0, 65, 0));
                    rateLabel.setOpaque(true);
                    rateLabel.setBackground(new Color(167, 220, 246));
                    rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel qtyLabel = new JLabel(qtys, SwingConstants.RIGHT);
                    qtyLabel.setForeground(new Color(0, 65, 0));
                    qtyLabel.setOpaque(true);
                    qtyLabel.setBackground(new Color(167, 220, 246));
                    qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel accLabel = new JLabel(acc, SwingConstants.CENTER);
                    accLabel.setForeground(new Color(0, 65, 0));
                    accLabel.setOpaque(true);
                    accLabel.setBackground(new Color(167, 220, 246));
                    accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel odLabel = new JLabel(ordNum, SwingConstants.CENTER);
                    odLabel.setForeground(new Color(0, 65, 0));
                    odLabel.setOpaque(true);
                    odLabel.setBackground(new Color(167, 220, 246));
                    odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                    JLabel tyLabel = new JLabel(bos);
                    tyLabel.setForeground(new Color(0, 65, 0));
                    tyLabel.setOpaque(true);
                    tyLabel.setBackground(new Color(167, 220, 246));
                    tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel stateLabel = new JLabel(sta, SwingConstants.CENTER);
                    stateLabel.setForeground(new Color(0, 65, 0));
                    stateLabel.setOpaque(true);
                    stateLabel.setBackground(new Color(167, 220, 246));
                    stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel placerLabel = new JLabel(plr);
                    placerLabel.setForeground(new Color(0, 65, 0));
                    placerLabel.setOpaque(true);
                    placerLabel.setBackground(new Color(167, 220, 246));
                    placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel remarkLabel = new JLabel(rem);
                    remarkLabel.setForeground(new Color(0, 65, 0));
                    remarkLabel.setOpaque(true);
                    remarkLabel.setBackground(new Color(167, 220, 246));
                    remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel dealerLabel = new JLabel(dlr);
                    dealerLabel.setForeground(new Color(0, 65, 0));
                    dealerLabel.setOpaque(true);
                    dealerLabel.setBackground(new Color(167, 220, 246));
                    dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    JLabel timeLabel = new JLabel(tim);
                    timeLabel.setForeground(new Color(0, 65, 0));
                    timeLabel.setOpaque(true);
                    timeLabel.setBackground(new Color(167, 220, 246));
                    timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                    rowCells[0] = null;
                    rowCells[1] = symbol;
                    rowCells[2] = market;
                    rowCells[3] = rateLabel;
                    rowCells[4] = qtyLabel;
                    rowCells[5] = accLabel;
                    rowCells[6] = odLabel;
                    rowCells[7] = tyLabel;
                    rowCells[8] = stateLabel;
                    rowCells[9] = placerLabel;
                    rowCells[10] = remarkLabel;
                    rowCells[11] = dealerLabel;
                    rowCells[12] = timeLabel;
                    orderSelected.setBackground(new Color(167, 220, 246));
        }else if(bos.equalsIgnoreCase("SELL") || bos.equalsIgnoreCase("SHORT") || bos.equalsIgnoreCase("SELL(SL)")){
                JLabel symbol = new JLabel();
                symbol.setText(sym);
                symbol.setOpaque(true);
                symbol.setBackground(new Color(227, 211, 162));
                symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel market = new JLabel(mar);
                market.setOpaque(true);
                market.setBackground(new Color(227, 211, 162));
                market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(rate).floatValue()), SwingConstants.RIGHT);
                rateLabel.setOpaque(true);
                rateLabel.setBackground(new Color(227, 211, 162));
                rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));

                JLabel qtyLabel = new JLabel(qtys, SwingConstants.RIGHT);
                qtyLabel.setOpaque(true);
                qtyLabel.setBackground(new Color(227, 211, 162));
                qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel accLabel = new JLabel(acc, SwingConstants.CENTER);
                accLabel.setOpaque(true);
                accLabel.setBackground(new Color(227, 211, 162));
                accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                JLabel odLabel = new JLabel(ordNum, SwingConstants.CENTER);
                odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                odLabel.setOpaque(true);
                odLabel.setBackground(new Color(227, 211, 162));
                JLabel tyLabel = new JLabel(bos);
                tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                tyLabel.setOpaque(true);
                tyLabel.setBackground(new Color(227, 211, 162));

                JLabel stateLabel = new JLabel(sta, SwingConstants.CENTER);
                stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                stateLabel.setOpaque(true);
                stateLabel.setBackground(new Color(227, 211, 162));

                JLabel placerLabel = new JLabel(plr);
                placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                placerLabel.setOpaque(true);
                placerLabel.setBackground(new Color(227, 211, 162));

                JLabel remarkLabel = new JLabel(rem);
                remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                remarkLabel.setOpaque(true);
                remarkLabel.setBackground(new Color(227, 211, 162));

                JLabel dealerLabel = new JLabel(dlr);
                dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                dealerLabel.setOpaque(true);
                dealerLabel.setBackground(new Color(227, 211, 162));

                JLabel timeLabel = new JLabel(tim);
                timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                timeLabel.setOpaque(true);
                timeLabel.setBackground(new Color(227, 211, 162));

                rowCells[0] = null;
                rowCells[1] = symbol;
                rowCells[2] = market;
                rowCells[3] = rateLabel;
                rowCells[4] = qtyLabel;
                rowCells[5] = accLabel;
                rowCells[6] = odLabel;
                rowCells[7] = tyLabel;
                rowCells[8] = stateLabel;
                rowCells[9] = placerLabel;
                rowCells[10] = remarkLabel;
                rowCells[11] = dealerLabel;
                rowCells[12] = timeLabel;
                orderSelected.setBackground(new Color(227, 211, 162));

        }
        if (sta.equalsIgnoreCase("P") || sta.equalsIgnoreCase("I")){
          // pending and pre-open orders can be selected
          checkboxesByOrder.put(ordNum,  new CheckBoxEntry(acc,ordNum, orderSelected));
          orderSelected.setEnabled(true);
          orderSelected.setSelected(false);
        }else{
          orderSelected.setEnabled(false);
          orderSelected.setSelected(false);
        }
        rowCells[0] = orderSelected;
        tableModel.addRow(rowCells);
        }
        reportLines.add(padRight(sym, 10) + mar + " " + padRight(tim, 8) + " "+ padRight(plr, 7) +padRight(ordNum, 9)+ padRight(bos, 5)+ padRight(qtys, 6) +padRight(rate, 8) + padRight(acc, 7)+ rem );
        upsertedOrders.put(amendOrdNum, tmp);
        return true;
    }
    

               
    /**
     * Pads only strings shorter than n, adding n - length + 1 spaces, so padRight("AB", 5) gives
     * AB followed by four spaces, six characters in all. Strings of length n or more come back
     * unchanged and are not cut, which pushes the later report columns to the right.
     */
    private static String padRight(String s, int n) {
        int length = s.length();
        if(length< n){        	
        	for(int i = length;i<=n;i++){
        		s = s + " ";
        	}
        }
      return s;
    }


    /**
     * Extracts the clock part of a timestamp and moves the hour forward by five;
     * returns "00:00:00" when the timestamp cannot be parsed.
     */
    private static String shiftHour(String time){
      // Takes the text before the first dot, splits it at dashes and reads the second piece as
      // hours:minutes:seconds. A clock part 09:30:15 followed by .250 becomes 14:30:15. A
      // timestamp with no dash, or with fewer than three clock parts, ends in the catch.
      try {
        String[] freactionElement = time.split("\\.");
        String[] parts = freactionElement[0].split("\\-");
        String[] tme = parts[1].split("\\:");

        Integer ins = new Integer(tme[0]);
        // The hour wraps past 23 and loses any leading zero: "09" gives "14", "21" gives "2".
        ins = new Integer((ins.intValue()+5) % 24);
        return ins.toString()+":"+tme[1]+":"+tme[2];
      } catch (Exception e) {
        return "00:00:00";
      }
    }

    /**
     * Appends a grey subtotal row for the group just finished, then resets the six accumulators.
     * Columns are reused for totals: S.Total in 1, buy quantity in 2, sell quantity in 3, buy
     * amount in 4, sell amount in 5, buy average rate in 6 and sell average rate in 7.
     */
    private  void addTotalRow() {
        JLabel symbol = new JLabel( "S.Total");
        symbol.setOpaque(true);
        symbol.setBackground(new Color(197, 197, 197));
        rowCells[0] = null;
        rowCells[1] = symbol;

        // Buy figures use a blue foreground and sell figures a tan one, so the two sides can be
        // told apart within one subtotal row.
        JLabel buyTotal = new JLabel(buyQty+"");
        buyTotal.setForeground(new Color(18, 117, 166));
        buyTotal.setOpaque(true);
        buyTotal.setBackground(new Color(197, 197, 197));
        rowCells[2] = buyTotal;

        JLabel sellTotal = new JLabel(sellQty+"");
        sellTotal.setForeground(new Color(153, 128, 54));
        sellTotal.setOpaque(true);
        sellTotal.setBackground(new Color(197, 197, 197));
        rowCells[3] = sellTotal;
        
        // Amounts and averages are float values printed with Float's default text form, for
        // example 3250.0 and 10.833333.
        JLabel buyAmountLabel = new JLabel(buyAmount+"");
        buyAmountLabel.setForeground(new Color(18, 117, 166));
        buyAmountLabel.setOpaque(true);
        buyAmountLabel.setBackground(new Color(197, 197, 197));
        rowCells[4] = buyAmountLabel;

        JLabel sellAmountLabel = new JLabel(sellAmount+"");
        sellAmountLabel.setForeground(new Color(153, 128, 54));
        sellAmountLabel.setOpaque(true);
        sellAmountLabel.setBackground(new Color(197, 197, 197));
        rowCells[5] = sellAmountLabel;

        JLabel buyRateLabel = new JLabel(buyAvgRate+"");
        buyRateLabel.setForeground(new Color(18, 117, 166));
        buyRateLabel.setOpaque(true);
        buyRateLabel.setBackground(new Color(197, 197, 197));
        rowCells[6] = buyRateLabel;

        JLabel sellRateLabel = new JLabel(sellAvgRate+"");
        sellRateLabel.setForeground(new Color(153, 128, 54));
        sellRateLabel.setOpaque(true);
        sellRateLabel.setBackground(new Color(197, 197, 197));
        rowCells[7] = sellRateLabel;


        JLabel stateLabel = new JLabel("" );
        stateLabel.setForeground(new Color(153, 128, 54));
        stateLabel.setOpaque(true);
        stateLabel.setBackground(new Color(197, 197, 197));

        JLabel placerLabel = new JLabel("" );
        placerLabel.setForeground(new Color(153, 128, 54));
        placerLabel.setOpaque(true);
        placerLabel.setBackground(new Color(197, 197, 197));

        JLabel remarkLabel = new JLabel("" );
        remarkLabel.setForeground(new Color(153, 128, 54));
        remarkLabel.setOpaque(true);
        remarkLabel.setBackground(new Color(197, 197, 197));

        JLabel dealerLabel = new JLabel( "" );
        dealerLabel.setForeground(new Color(153, 128, 54));
        dealerLabel.setOpaque(true);
        dealerLabel.setBackground(new Color(197, 197, 197));

        JLabel timeLabel = new JLabel( "" );
        timeLabel.setForeground(new Color(153, 128, 54));
        timeLabel.setOpaque(true);
        timeLabel.setBackground(new Color(197, 197, 197));

        rowCells[8] = stateLabel;
        rowCells[9] = placerLabel;
        rowCells[10] = remarkLabel;
        rowCells[11] = dealerLabel;
        rowCells[12] = timeLabel;

        // The subtotal's checkbox is disabled and is not registered in checkboxesByOrder, so
        // Cancel Orders cannot pick it. Its status cell is empty, so a double click on the row
        // opens nothing.
        JCheckBox orderSelected = new JCheckBox();
        orderSelected.setBackground(new Color(197, 197, 197));
        orderSelected.setEnabled(false);
        orderSelected.setSelected(false);
        rowCells[0] = orderSelected;

        // Resetting after the row is added starts the next group from zero. populateRows relies on
        // that zero to avoid a second subtotal at the end.
        tableModel.addRow(rowCells);
        buyQty = 0;
        sellQty = 0;
        buyAmount = 0;
        sellAmount = 0;
        buyAvgRate = 0;
        sellAvgRate = 0;
    }

    /**
     * Rebuilds the table rows from the given order numbers, adding subtotal
     * rows whenever the symbol (sortMode 1) or account (sortMode 2) changes.
     * @param sortedOrds
     */
    private  void populateRows(String[] sortedOrds, int sortMode){
        // Filter values are read once at the start, so text typed while a rebuild runs does not
        // change which rows it keeps.
        boolean showBuyOrder = buyCheckBox.isSelected();
        boolean showSellOrder = sellCheckBox.isSelected();
        String searchAccount = this.accountField.getText().trim();
        String searchSymbol = this.symbolField.getText().trim();
        String searchDealer = this.dealerField.getText().trim();
        String searchRemark = this.remarkField.getText().trim();
        // The map is rebuilt from scratch so it holds only the selectable rows produced by this
        // call.
        checkboxesByOrder.clear();

        OrderEntry o;
        JCheckBox orderSelected;
        for(int i=0;i<sortedOrds.length;i++){
          // The entry is looked up by key. This relies on each stored entry's orderNo equalling
          // its key, because listOrderKeys returns orderNo values.
          o = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
          // Before order i is shown, a change of symbol (mode 1) or account (mode 2) against the
          // last shown row closes the previous group, provided that group counted some quantity.
          // Shown rows ABC, ABC, XYZ get a subtotal between the second ABC and XYZ.
          if(sortMode==1){
            if(!this.lastSymbol.equalsIgnoreCase(o.symbol) && i!=0 && buyQty+sellQty!=0){
              addTotalRow();              
            }
          } else if(sortMode==2){
            if(!this.lastAccount.equalsIgnoreCase(o.account) && i!=0 && buyQty+sellQty!=0){
              addTotalRow();
            }
          }
          
          // Same filter rule as the upsert methods: trimmed, case-insensitive equality, with an
          // empty field or ALL accepting anything. A rejected order adds no row and leaves
          // lastSymbol and the totals alone.
          if((searchAccount.equalsIgnoreCase(o.account) || searchAccount.equals(""))
             && (searchSymbol.equalsIgnoreCase(o.symbol) || searchSymbol.equals(""))
             && (searchRemark.equalsIgnoreCase(o.remark) || searchRemark.equals(""))
             && (marketCombo.getSelectedItem().toString().equalsIgnoreCase(o.market) || marketCombo.getSelectedItem().toString().equals("ALL"))
             && (placerField.getText().trim().equalsIgnoreCase(o.placer) || placerField.getText().trim().equals(""))
             && (searchDealer.equalsIgnoreCase(o.dealer) || searchDealer.equals(""))){
          // An order shows on the buy side only when its type is BUY, LBUY or BUY(SL) and the Buy
          // box is checked; the sell branch mirrors this for SELL, SHORT and SELL(SL).
          if( (o.type.equalsIgnoreCase("BUY")||
               o.type.equalsIgnoreCase("LBUY") ||
               o.type.equalsIgnoreCase("BUY(SL)")) && showBuyOrder){
                 JLabel symbol = new JLabel();
                 symbol.setText(o.symbol);
                 symbol.setForeground(new Color(0, 65, 0));
                 symbol.setOpaque(true);
                 symbol.setBackground(new Color(167, 220, 246));
                 symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[0] = null;
                 rowCells[1] = symbol;
                 
                 // Market col
                 JLabel market = new JLabel(o.market);
                 market.setForeground(new Color(0, 65, 0));
                 market.setOpaque(true);
                 market.setBackground(new Color(167, 220, 246));
                 market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[2] = market;

                 JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(o.price).floatValue()), SwingConstants.RIGHT);
                 rateLabel.setForeground(new Color(0, 65, 0));
                 rateLabel.setOpaque(true);
                 rateLabel.setBackground(new Color(167, 220, 246));
                 rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[3] = rateLabel;
                 JLabel qtyLabel = new JLabel(o.volume, SwingConstants.RIGHT);
                 qtyLabel.setForeground(new Color(0, 65, 0));
                 qtyLabel.setOpaque(true);
                 qtyLabel.setBackground(new Color(167, 220, 246));
                 qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[4] = qtyLabel;
                 JLabel accLabel = new JLabel(o.account, SwingConstants.CENTER);
                 accLabel.setForeground(new Color(0, 65, 0));
                 accLabel.setOpaque(true);
                 accLabel.setBackground(new Color(167, 220, 246));
                 accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[5] = accLabel;
                 JLabel odLabel = new JLabel(o.orderNo, SwingConstants.CENTER);
                 odLabel.setForeground(new Color(0, 65, 0));
                 odLabel.setOpaque(true);
                 odLabel.setBackground(new Color(167, 220, 246));
                 odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[6] = odLabel;
                 JLabel tyLabel = new JLabel(o.type);
                 tyLabel.setForeground(new Color(0, 65, 0));
                 tyLabel.setOpaque(true);
                 tyLabel.setBackground(new Color(167, 220, 246));
                 tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[7] = tyLabel;

                 JLabel stateLabel = new JLabel(o.status, SwingConstants.CENTER);
                 stateLabel.setForeground(new Color(0, 65, 0));
                 stateLabel.setOpaque(true);
                 stateLabel.setBackground(new Color(167, 220, 246));
                 stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[8] = stateLabel;

                 JLabel placerLabel = new JLabel(o.placer);
                 placerLabel.setForeground(new Color(0, 65, 0));
                 placerLabel.setOpaque(true);
                 placerLabel.setBackground(new Color(167, 220, 246));
                 placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[9] = placerLabel;

                 JLabel remarkLabel = new JLabel(o.remark);
                 remarkLabel.setForeground(new Color(0, 65, 0));
                 remarkLabel.setOpaque(true);
                 remarkLabel.setBackground(new Color(167, 220, 246));
                 remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[10] = remarkLabel;

                 JLabel dealerLabel = new JLabel(o.dealer);
                 dealerLabel.setForeground(new Color(0, 65, 0));
                 dealerLabel.setOpaque(true);
                 dealerLabel.setBackground(new Color(167, 220, 246));
                 dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[11] = dealerLabel;

                 JLabel timeLabel = new JLabel(o.time);
                 timeLabel.setForeground(new Color(0, 65, 0));
                 timeLabel.setOpaque(true);
                 timeLabel.setBackground(new Color(167, 220, 246));
                 timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[12] = timeLabel;

                 orderSelected = new JCheckBox();
                 orderSelected.setBackground(new Color(167, 220, 246));

                 // only pending and pre-open orders can be selected
                 if(o.status.equalsIgnoreCase("P") || o.status.equalsIgnoreCase("I")){
                   orderSelected.setEnabled(true);
                   orderSelected.setSelected(false);
                   checkboxesByOrder.put(o.orderNo,  new CheckBoxEntry(o.account,o.orderNo, orderSelected));
                 }else{
                   orderSelected.setEnabled(false);
                   orderSelected.setSelected(false);
                 }

                 rowCells[0] = orderSelected;
                 tableModel.addRow(rowCells);
                 // Report lines written here pad the time to 10 characters and the account to 8,
                 // while the upsert methods use 8 and 7.
                 reportLines.add(padRight(o.symbol, 10) + o.market + " " +
                                 padRight(o.time, 10) + " " +
                                 padRight(o.placer, 7) +
                                 padRight(o.orderNo, 9)+
                                 padRight(o.type, 5)+
                                 padRight(o.volume, 6) +
                                 padRight(o.price, 8) +
                                 padRight(o.account, 8)+  o.remark );
                 // These are updated for every shown row, cancelled or rejected ones included, so
                 // grouping follows what is on screen.
                 lastSymbol = o.symbol;
                 lastAccount = o.account;
                 // Orders in status C or R are shown but not counted. An open BUY of 100 at 10
                 // plus a cancelled BUY of 50 at 9 leave buyQty at 100 and buyAmount at 1000.
                 if(!o.status.equalsIgnoreCase("C") && !o.status.equalsIgnoreCase("R")){
                   buyQty += new Integer(o.volume).intValue();
                   buyAmount += (new Float(o.price)).floatValue()*new Integer(o.volume).intValue();
                   buyAvgRate = buyAmount / buyQty;
                 }
                 // When the last order is shown, its group is closed here even if its totals are
                 // zero. addTotalRow then resets the counters, so the check at the end of the loop
                 // adds nothing more.
                 if(i==sortedOrds.length-1){
                   addTotalRow();
                 }
	             
	
            }else if( (o.type.equalsIgnoreCase("SELL") ||
                       o.type.equalsIgnoreCase("SHORT") ||
                       o.type.equalsIgnoreCase("SELL(SL)")) && showSellOrder){
		 
                 JLabel symbol = new JLabel();
                 symbol.setText(o.symbol);
                 symbol.setOpaque(true);
                 symbol.setBackground(new Color(227, 211, 162));
                 symbol.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[0] = null;
                 rowCells[1] = symbol;
                 // Market col
                 JLabel market = new JLabel(o.market);
                 market.setOpaque(true);
                 market.setBackground(new Color(227, 211, 162));
                 market.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[2] = market;

                 JLabel rateLabel = new JLabel(Vtrade.priceFormat.format(new Float(o.price).floatValue()), SwingConstants.RIGHT);
                 rateLabel.setOpaque(true);
                 rateLabel.setBackground(new Color(227, 211, 162));
                 rateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[3] = rateLabel;

                 JLabel qtyLabel = new JLabel(o.volume, SwingConstants.RIGHT);
                 qtyLabel.setOpaque(true);
                 qtyLabel.setBackground(new Color(227, 211, 162));
                 qtyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[4] = qtyLabel;

                 JLabel accLabel = new JLabel(o.account, SwingConstants.CENTER);
                 accLabel.setOpaque(true);
                 accLabel.setBackground(new Color(227, 211, 162));
                 accLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 rowCells[5] = accLabel;

                 JLabel odLabel = new JLabel(o.orderNo, SwingConstants.CENTER);
                 odLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 odLabel.setOpaque(true);
                 odLabel.setBackground(new Color(227, 211, 162));
                 rowCells[6] = odLabel;

                 JLabel tyLabel = new JLabel(o.type);
                 tyLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 tyLabel.setOpaque(true);
                 tyLabel.setBackground(new Color(227, 211, 162));
                 rowCells[7] = tyLabel;

                 JLabel stateLabel = new JLabel(o.status, SwingConstants.CENTER);
                 stateLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 stateLabel.setOpaque(true);
                 stateLabel.setBackground(new Color(227, 211, 162));
                 rowCells[8] = stateLabel;

                 JLabel placerLabel = new JLabel(o.placer);
                 placerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 placerLabel.setOpaque(true);
                 placerLabel.setBackground(new Color(227, 211, 162));
                 rowCells[9] = placerLabel;

                 JLabel remarkLabel = new JLabel(o.remark);
                 remarkLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 remarkLabel.setOpaque(true);
                 remarkLabel.setBackground(new Color(227, 211, 162));
                 rowCells[10] = remarkLabel;

                 JLabel dealerLabel = new JLabel(o.dealer);
                 dealerLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 dealerLabel.setOpaque(true);
                 dealerLabel.setBackground(new Color(227, 211, 162));
                 rowCells[11] = dealerLabel;

                 JLabel timeLabel = new JLabel(o.time);
                 timeLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 14));
                 timeLabel.setOpaque(true);
                 timeLabel.setBackground(new Color(227, 211, 162));
                 rowCells[12] = timeLabel;

                 orderSelected = new JCheckBox();
                 orderSelected.setBackground(new Color(227, 211, 162));
				 if(o.status.equalsIgnoreCase("P") || o.status.equalsIgnoreCase("I")){
                   orderSelected.setEnabled(true);
                   orderSelected.setSelected(false);
                   checkboxesByOrder.put(o.orderNo,  new CheckBoxEntry(o.account,o.orderNo, orderSelected));
                 }else{
                   orderSelected.setEnabled(false);
                   orderSelected.setSelected(false);
                 }
				 
                 rowCells[0] = orderSelected;
                 tableModel.addRow(rowCells);
                 reportLines.add(padRight(o.symbol, 10) + o.market + " " +
                                 padRight(o.time, 10) + " " +
                                 padRight(o.placer, 7) +
                                 padRight(o.orderNo, 9)+
                                 padRight(o.type, 5)+
                                 padRight(o.volume, 6) +
                                 padRight(o.price, 8) +
                                 padRight(o.account, 8)+ o.remark );
                lastSymbol = o.symbol;
                lastAccount = o.account;
                if(!o.status.equalsIgnoreCase("C") && !o.status.equalsIgnoreCase("R")){
                  sellQty += new Integer(o.volume).intValue();
                  sellAmount += (new Float(o.price)).floatValue()*new Integer(o.volume).intValue();
                  sellAvgRate = sellAmount / sellQty;
                }
                if(i==sortedOrds.length-1){
                  addTotalRow();
                }
            
            }
          }
          // When the last order is filtered out, its group still gets a subtotal here, provided
          // some quantity was counted.
          if(i==sortedOrds.length-1){
            if(buyQty+sellQty!=0){
              addTotalRow();
            }
          }
        }
        
        
    }

    /**
     * Closing and closed both drop every stored order, so a reopened window starts from an empty
     * book, and both pass on to the trade window's refreshFrameBounds.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
      upsertedOrders.clear();
      tradeWindow.refreshFrameBounds();
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
      upsertedOrders.clear();
      tradeWindow.refreshFrameBounds();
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
     * Each activation makes the table area 90 pixels shorter than the frame; its width is left as
     * it is.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
      tableScroll.setSize(tableScroll.getWidth(), this.getHeight()-90);
    }
    /**
     * Passes the frame title to the trade window's touchRecent when the frame is deactivated.
     */
    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    	tradeWindow.touchRecent(title);
    }

    /**
     * Unchecks every registered checkbox before the rows go, because refreshReport keeps
     * checkboxesByOrder. A box left checked would still be acted on by Cancel Orders after its row
     * is gone.
     */
    private void clearRows(){
      Enumeration entries = this.checkboxesByOrder.elements();
      CheckBoxEntry entry = null;
      while (entries.hasMoreElements()) {
        entry = (CheckBoxEntry) entries.nextElement();
        if (entry.checkBox.isSelected()) {
          entry.checkBox.setSelected(false);          }
      }

      orderTable.selectAll();
       int nRows = this.tableModel.getRowCount();
       // Removing row 0 nRows times empties the model without tracking shifting indexes.
       for(int i=0;i<nRows;i++){
          this.tableModel.removeRow(0);
       }
      
       try {
         Thread.currentThread().sleep(10);
       }catch (InterruptedException exm){
         // do nothing
       }
    }
    
    /**
     * Counts the entries first to size the array, then fills it with each entry's orderNo.
     * Hashtable enumeration order is unspecified, so the sort methods order the result before use.
     */
    private String[] listOrderKeys(){
      int n = 0;
      for(Enumeration entries = upsertedOrders.elements();entries.hasMoreElements();){
          entries.nextElement();
          n++;
      }
      String[] sortedOrders = new String[n];
      int i=0;
      OrderEntry o;
      for (Enumeration entries = upsertedOrders.elements();entries.hasMoreElements();){
        o = (OrderEntry) entries.nextElement();
        sortedOrders[i++] = o.orderNo;

      }
      return sortedOrders;
    }
    /**
     * Clears the table and requests the complete list of outstanding orders again.
     */

    final void refreshReport(){
     // Starts a new report header, empties the table and asks the server for every outstanding
     // order; this method adds no rows itself. Stored entries are kept, so orders that arrive
     // again replace their entries instead of adding duplicates.
     reportLines.clear();
     addReportHeader();
     this.clearRows();
     TradeFrame.sendRequest("~OUTSTANDING|ALL|||||||$");
       
    }
   
    /**
     * Four header lines: a title, a rule, column captions padded like the order lines, and another
     * rule.
     */
    private void addReportHeader(){
      reportLines.add(padRight(" ", 30) + "Outstanding Orders");
      reportLines.add("------------------------------------------------------------------------------");
      reportLines.add(padRight("Symbol", 8) + "Market Time   " + " "+padRight("Placer", 7)+ padRight("OrderNo", 9)+padRight("Type", 5)+padRight("Volume", 6)+padRight(" Rate", 7)+padRight(" Account", 9)+ "Remark");
      reportLines.add("------------------------------------------------------------------------------");
    }
    /**
     * Rebuilds the table ordered by symbol and, within a symbol, by time.
     */

   final void sortBySymbol(){
     // Resets the report and the table, orders the stored order numbers by symbol and, within a
     // symbol, by time, then rebuilds the rows with a subtotal per symbol.
     reportLines.clear();
     addReportHeader();
     this.clearRows();
     String[] sortedOrds = listOrderKeys();
     OrderEntry a, b;
     String tmp;
     // An exchange sort: position i is compared with every later position and swapped whenever the
     // later order belongs first, with a re-read after each swap. Symbols XYZ, ABC(10:00),
     // ABC(09:00) end as ABC 09:00, ABC 10:00, XYZ. Times are compared as text.
     for(int i=0;i<sortedOrds.length;i++){
       a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
       for(int j=i+1;j<sortedOrds.length;j++){
         b = (OrderEntry) upsertedOrders.get(sortedOrds[j]);
         // Sort by symbol then time
         if(a.symbol.compareTo(b.symbol)>0){
           tmp = sortedOrds[i];
           sortedOrds[i] = sortedOrds[j];
           sortedOrds[j] = tmp;
           a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
         }else if(a.time.compareTo(b.time)>0 && a.symbol.equals(b.symbol)){
           tmp = sortedOrds[i];
           sortedOrds[i] = sortedOrds[j];
           sortedOrds[j] = tmp;
           a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
         }
       }
     }
     this.populateRows(sortedOrds,1);
  }


   /**
    * Rebuilds the table ordered by account and, within an account, by time.
    */
    final void sortByAccount(){
      // Same as sortBySymbol, with account as the key and a subtotal per account.
      reportLines.clear();
      addReportHeader();
      this.clearRows();
      String[] sortedOrds = listOrderKeys();
      OrderEntry a, b;
      String tmp;
      for(int i=0;i<sortedOrds.length;i++){
        a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
        for(int j=i+1;j<sortedOrds.length;j++){
          b = (OrderEntry) upsertedOrders.get(sortedOrds[j]);
          // Sort by account then time
          if(a.account.compareTo(b.account)>0){
            tmp = sortedOrds[i];
            sortedOrds[i] = sortedOrds[j];
            sortedOrds[j] = tmp;
            a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
          }else if(a.time.compareTo(b.time)>0 && a.account.equals(b.account)){
            tmp = sortedOrds[i];
            sortedOrds[i] = sortedOrds[j];
            sortedOrds[j] = tmp;
            a = (OrderEntry) upsertedOrders.get(sortedOrds[i]);
          }
        }
      }
      this.populateRows(sortedOrds,2);
   }


    /** Highlights the clicked row. A double click on a pending order opens it
     * for change (left button) or cancellation (right button).
     * @param e MouseEvent*/
    final void handleRowClick(MouseEvent e) {
        int row = orderTable.getSelectedRow();
        int rows = orderTable.getRowCount();
        if (row >= 0) {
            // Cells 1 to 12 of every row are reset first, so only one row stays highlighted; each
            // click walks the whole table.
            for(int i=0;i<rows;i++){
              for(int j=1;j<=12;j=j+1){
                JLabel cell= (JLabel) tableModel.getValueAt(i, j);
                cell.setForeground(new Color(0,0,0));
                tableModel.setValueAt(cell,i,j);
              }
            }

            for(int i=1;i<=12;i=i+1){
              JLabel cell= (JLabel) tableModel.getValueAt(row, i);
              cell.setForeground(new Color(255,255,255));
              tableModel.setValueAt(cell,row,i);
            }
        }
        this.repaint();
        // getSelectedRow is read again below; for a right click the mouse adapter has already
        // selected the row under the pointer.
        if (row >= 0 && e.getClickCount() >= 2) {
            JLabel obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 8);
            String stat = obj.getText().trim();
            
            obj= (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 7);
            String side  = obj.getText().trim();
            
            obj= (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 2);
            String market  = obj.getText().trim();
                    
            // Only pending and pre-open orders can be changed or cancelled
            if(stat.startsWith("P") || stat.startsWith("I")){

              // The left button opens a change only for plain BUY or SELL sides; on LBUY, SHORT
              // and stop-loss rows a left double click does nothing.
              if (SwingUtilities.isLeftMouseButton(e)
                  && (side.equalsIgnoreCase("buy") || side.equalsIgnoreCase("sell"))) {
                    // Change pending order
                    OrderFrame orderFrame = (OrderFrame) tradeWindow.findFrame("Buy Order");
                    // An order window already open is reused, looked up under its four possible
                    // titles in turn; a new one is opened only when none is found.
                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Sell Order");
                    }
                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Change former order (not recommended)");
                    }
                    
                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Cancel order");
                    }
                    if(orderFrame==null){
                        if(side.equalsIgnoreCase("BUY")){
                            tradeWindow.openBuyOrder(side, market);
                            orderFrame = (OrderFrame) tradeWindow.findFrame("Buy Order");
                        }else if(side.equalsIgnoreCase("SELL")){
                            tradeWindow.openSellOrder(side, market);
                            orderFrame = (OrderFrame) tradeWindow.findFrame("Sell Order");
                        }
                    }else{
                        // A reused window is switched to the row's side, and each side gets its
                        // own panel colour; for a buy the market also goes into typeBox.
                        if(side.equalsIgnoreCase("BUY")){
                            orderFrame.sideBox.setSelectedItem(side);
                            orderFrame.typeBox.setSelectedItem(market);
                            orderFrame.orderPanel.setBackground(new Color( 0, 199, 199));
                        }else{
                            orderFrame.sideBox.setSelectedItem("SELL");
                            orderFrame.orderPanel.setBackground(new Color( 206, 178, 181));
                        }
                        try{
                            orderFrame.setSelected(true);
                        }catch(Exception xc){
                        }
                    }
                    // Side, order kind and market are locked and the kind is set to CHANGE. Among
                    // the fields filled here, only price and remark stay editable.
                    orderFrame.sideBox.setEnabled(false);
                    orderFrame.orderKindBox.setEnabled(false);
                    orderFrame.typeBox.setEnabled(false);
                    orderFrame.orderKindBox.setSelectedItem("CHANGE");
                    
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 1);
                    orderFrame.symbolField.setEnabled(false);
                    orderFrame.symbolField.setText(obj.getText());
                     
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 5);
                    orderFrame.accountField.setEnabled(false);
                    orderFrame.accountField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 3);
                    orderFrame.priceField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 6);
                    orderFrame.setTitle("Change former order (not recommended)");
                    orderFrame.orderNoField.setText(obj.getText());
                    String orderNo = obj.getText();
                    orderFrame.orderNoField.setEnabled(false);
                    // Runs after the symbol has been filled in so the window reacts to it; volume
                    // and remark are set afterwards.
                    orderFrame.onSymbolChanged();
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 4);
                    orderFrame.volumeField.setEnabled(false);
                    orderFrame.volumeField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 10);
                    orderFrame.remarkField.setText(obj.getText());
                    orderFrame.priceField.requestFocus();
                    // orderSession links the window to the stored entry; it is null when the order
                    // is not in upsertedOrders.
                    orderFrame.orderSession = (OrderEntry) upsertedOrders.get(orderNo);
                    return;
                }
                // A right double click prepares a cancellation. Unlike the change path it accepts
                // every side, LBUY and SHORT included.
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Cancel order session                    
                    OrderFrame orderFrame = (OrderFrame) tradeWindow.findFrame("Buy Order");
                    
                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Sell Order");
                    }

                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Change former order (not recommended)");
                    }
                    
                    if(orderFrame==null){
                        orderFrame = (OrderFrame) tradeWindow.findFrame("Cancel order");
                    }
                    
                    // The order window lists BUY, SELL, LBUY and SHORT: a stop loss side opens as
                    // its plain side.
                    String boxSide = side.replace("(SL)", "");
                    if(orderFrame==null){
                        if(boxSide.equalsIgnoreCase("BUY") || boxSide.equalsIgnoreCase("LBUY")){
                            tradeWindow.openBuyOrder(boxSide, market);
                            orderFrame = (OrderFrame) tradeWindow.findFrame("Buy Order");
                        }else if(boxSide.equalsIgnoreCase("SELL") || boxSide.equalsIgnoreCase("SHORT")){
                            tradeWindow.openSellOrder(boxSide, market);
                            orderFrame = (OrderFrame) tradeWindow.findFrame("Sell Order");
                        }
                    }else if(side.equalsIgnoreCase("BUY")){
                        orderFrame.sideBox.setSelectedItem("BUY");                            
                    }else{
                        orderFrame.sideBox.setSelectedItem("SELL");
                    }
                    try{
                        orderFrame.setSelected(true);
                    }catch(Exception xc){
                    }

                    // Kind CANCEL and the title Cancel order mark the window for cancellation;
                    // price and volume are copied but left editable.
                    orderFrame.orderKindBox.setSelectedItem("CANCEL"); 
                    orderFrame.setTitle("Cancel order");  
                    orderFrame.orderPanel.setBackground(new Color(255, 255, 255));                    
                    orderFrame.sideBox.setEnabled(false);
                    orderFrame.sideBox.setEnabled(false);
                    orderFrame.typeBox.setEnabled(false);
                    
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 1);
                    orderFrame.symbolField.setEnabled(false);
                    orderFrame.symbolField.setText(obj.getText());
                     
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 5);
                    orderFrame.accountField.setEnabled(false);
                    orderFrame.accountField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 3);
                    orderFrame.priceField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 4);
                    orderFrame.volumeField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 10);
                    orderFrame.remarkField.setText(obj.getText());
                    obj = (JLabel) tableModel.getValueAt(orderTable.getSelectedRow(), 6);
                    // The order number field is emptied and refilled with the row's number, and it
                    // gets focus once the window is brought to the front.
                    orderFrame.orderNoField.setText("");
                    orderFrame.orderNoField.setText(obj.getText());
                    orderFrame.toFront();
                    try{
                        orderFrame.setSelected(true);
                        orderFrame.orderNoField.grabFocus();
                    }catch(Exception xc){
                    }
                }
            }
        }
   }

   /**
    * Enables or disables the filter controls and buttons.
    */

   public final synchronized void setControlsEnabled(boolean enabled){
        // Switches the filter fields, the market box and the buttons together. The Cancel button
        // follows the flag even in a read-only session, and focus ends on the account field.
        this.placerField.setEnabled(enabled);
        this.printButton.setEnabled(enabled);
        this.accountField.setEnabled(enabled);
        this.symbolField.setEnabled(enabled);
        this.cancelButton.setEnabled(enabled);
        this.refreshButton.setEnabled(enabled);
        this.dealerField.setEnabled(enabled);
        this.remarkField.setEnabled(enabled);
        this.marketCombo.setEnabled(enabled);
        this.grabFocus();
        this.accountField.grabFocus();
   }

   /**
    * Each filter submission, a market change included, runs a full server refresh. The filters
    * themselves are applied when upsertOrder or upsertOrderByRef add rows.
    */
   final void onMarketFilter(ActionEvent e) {
         this.refreshReport();
   }


   final void onSymbolSubmit(ActionEvent e) {
         this.refreshReport();
   }

   final void onAccountSubmit(ActionEvent e) {
         this.refreshReport();
   }

   final void onRemarkSubmit(ActionEvent e) {
         this.refreshReport();
   }

   final void onDealerSubmit(ActionEvent e) {
         this.refreshReport();
   }

   final void onPlacerSubmit(ActionEvent e) {
         this.refreshReport();
   }   
}

/**
 * Prints report lines (a list of Strings) in a fixed-width font, as many pages as they need.
 * Used by the Print buttons of the Outstanding Orders and Daily Trade Log windows.
 */
class ReportPrinter implements java.awt.print.Printable {
    /**
     * A copy of the lines taken when the printer is built, so lines added later do not change the
     * pages of a job already running.
     */
    private final Object[] lines;

    ReportPrinter(java.util.List lines) {
        this.lines = lines.toArray();
    }

    /**
     * The print system calls this for pages 0, 1, 2 and on. It draws that page's slice of lines
     * and returns NO_SUCH_PAGE past the end, which ends the job.
     */
    public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int page) {
        // A monospaced font keeps the space-padded report columns aligned.
        g.setFont(new Font("Monospaced", Font.PLAIN, 9));
        java.awt.FontMetrics fm = g.getFontMetrics();
        int perPage = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
        int first = page * perPage;
        if (first >= lines.length) {
            return NO_SUCH_PAGE;
        }
        g.setColor(Color.black);
        int x = (int) pf.getImageableX();
        // The first baseline sits one ascent below the top of the printable area, so the first
        // line is not clipped.
        int y = (int) pf.getImageableY() + fm.getAscent();
        for (int i = first; i < lines.length && i < first + perPage; i++) {
            g.drawString(String.valueOf(lines[i]), x, y);
            y += fm.getHeight();
        }
        return PAGE_EXISTS;
    }

    /** Asks for a printer and prints; any failure (no printer, cancelled job) is shown, not thrown. */
    static void print(java.awt.Component parent, java.util.List lines) {
        try {
            // With no print service installed, the user gets a message and no job is created.
            if (java.awt.print.PrinterJob.lookupPrintServices().length == 0) {
                javax.swing.JOptionPane.showMessageDialog(parent, "No printer is available.");
                return;
            }
            java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
            job.setPrintable(new ReportPrinter(lines));
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (job.printDialog()) {
                job.print();
            }
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(parent, "Printing failed: " + e.getMessage());
        }
    }
}

/**
 * Runs a filter when a filter field loses focus with its text changed since it gained focus.
 */
abstract class FilterFocusAdapter extends java.awt.event.FocusAdapter {
    /**
     * The field's text when it last gained focus, compared on focus loss to decide whether to
     * filter.
     */
    private String textOnEntry = "";

    /**
     * A field holding ABC that gains focus and loses it still holding ABC runs no filter; changing
     * it to XYZ does.
     */
    public void focusGained(java.awt.event.FocusEvent e) {
        textOnEntry = ((JTextField) e.getComponent()).getText();
    }

    public void focusLost(java.awt.event.FocusEvent e) {
        if (!((JTextField) e.getComponent()).getText().equals(textOnEntry)) {
            applyFilter();
        }
    }

    /**
     * Subclasses forward to the frame's matching submit handler with a null event.
     */
    abstract void applyFilter();
}

/**
 * Turns a click on a header cell into a re-sort of the stored orders; only Symbol and Account#
 * react.
 */
class HeaderClickListener extends java.awt.event.MouseAdapter {
    private final JTableHeader header;
    private final ColumnState columnState;
    private final OutstandingOrdersFrame adaptee;

    HeaderClickListener(JTableHeader header, ColumnState columnState, OutstandingOrdersFrame adaptee) {
        this.header = header;
        this.columnState = columnState;
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        // columnAtPoint returns -1 outside any column, for example past the last header cell.
        int viewColumn = header.columnAtPoint(e.getPoint());
        if (viewColumn < 0) {
            return;
        }
        // Model index 1 is Symbol and 5 is Account#, wherever the user has moved them
        int modelColumn = header.getColumnModel().getColumn(viewColumn).getModelIndex();
        if (modelColumn == 1) {
            // The sorted column is recorded in the shared ColumnState before the rebuild.
            columnState.sortColumn = modelColumn;
            adaptee.sortBySymbol();
        } else if (modelColumn == 5) {
            columnState.sortColumn = modelColumn;
            adaptee.sortByAccount();
        }
    }
}

/**
 * Bound to Escape on the frame and on each of its controls.
 */
class EscapeCloseAction extends javax.swing.AbstractAction {
    private final OutstandingOrdersFrame adaptee;

    EscapeCloseAction(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        // dispose closes the frame and fires internalFrameClosed, which clears the stored orders
        // and saves the column layout through the frame's listeners.
        adaptee.dispose();
    }
}

/**
 * Builds one cancel request per checked row and writes it, encrypted, to the trade window's
 * request stream.
 */
class OutstandingOrdersFrame_cancelButton_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_cancelButton_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    /** Sends a cancel request for each checked order. */
    public void actionPerformed(ActionEvent e) {
        // No requests at all are sent while the trade window reports the pre-open state.
        if ("preopen".equals(adaptee.tradeWindow.marketState)) {
            javax.swing.JOptionPane.showMessageDialog(adaptee, "Cancel/Change Order not allowed in 'Pre Open Market'");
            return;
        }
        // Entries come out in Hashtable order, so requests are not sent in row order.
        Enumeration entries = adaptee.checkboxesByOrder.elements();
        while (entries.hasMoreElements()) {
            CheckBoxEntry entry = (CheckBoxEntry) entries.nextElement();
            // Disabled boxes are skipped even when checked, which leaves out rows whose status is
            // no longer P or I.
            if (!entry.checkBox.isSelected() || !entry.checkBox.isEnabled()) {
                continue;
            }
            String symbol = null;
            String side = null;
            String market = null;
            // Symbol, side and market come from the stored entry found by order number; the table
            // row is the fallback.
            OrderEntry order = (OrderEntry) adaptee.upsertedOrders.get(entry.orderNo);
            if (order != null) {
                symbol = order.symbol;
                side = order.type;
                market = order.market;
            } else {
                // not stored: take them from the order's row
                for (int i = 0; i < adaptee.tableModel.getRowCount(); i++) {
                    // The row's order label is compared trimmed, as the upsert methods compare it.
                    Object no = adaptee.tableModel.getValueAt(i, 6);
                    if (no instanceof JLabel && ((JLabel) no).getText().trim().equals(entry.orderNo)) {
                        symbol = ((JLabel) adaptee.tableModel.getValueAt(i, 1)).getText().trim();
                        side = ((JLabel) adaptee.tableModel.getValueAt(i, 7)).getText().trim();
                        market = ((JLabel) adaptee.tableModel.getValueAt(i, 2)).getText().trim();
                        break;
                    }
                }
            }
            // An order found in neither place is skipped without a message.
            if (symbol == null) {
                continue;
            }
            try {
                // The request is O02, the client id, order number, symbol, side and market,
                // separated by bars and ending in an asterisk. It is encrypted by
                // TradeFrame.cipher and written with writeUTF.
                TradeFrame.requestStream.writeUTF(TradeFrame.cipher.encrypt(
                        "O02|" + TradeFrame.clientId + "|" + entry.orderNo + "|" + symbol + "|" + side + "|" + market + "|*"));
                // Unchecking after a successful write keeps a second click from sending the same
                // cancel again.
                entry.checkBox.setSelected(false);
            } catch (Exception ex) {
                // The first failed write stops the loop; boxes not yet reached stay checked and
                // can be sent with another click.
                javax.swing.JOptionPane.showMessageDialog(adaptee, "Cancel request for order " + entry.orderNo + " could not be sent.");
                return;
            }
        }
        adaptee.repaint();
    }
}

/**
 * Forwards table clicks to handleRowClick, first making a right click select the row under the
 * pointer.
 */
class OutstandingOrdersFrame_orderTable_mouseAdapter extends java.awt.event.MouseAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_orderTable_mouseAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        // a right click does not select in a JTable: select the row under the mouse first
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0 && SwingUtilities.isRightMouseButton(e)) {
            table.setRowSelectionInterval(row, row);
        }
        adaptee.handleRowClick(e);
    }
}

/**
 * Any change of market selection refreshes from the server.
 */
class OutstandingOrdersFrame_marketCombo_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_marketCombo_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onMarketFilter(e);
    }
}

/**
 * Refreshes when the symbol field loses focus with its text changed.
 */
class OutstandingOrdersFrame_symbolField_focusAdapter extends FilterFocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_symbolField_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    void applyFilter() {
        adaptee.onSymbolSubmit(null);
    }
}

/**
 * Enter in the symbol field refreshes.
 */
class OutstandingOrdersFrame_symbolField_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_symbolField_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onSymbolSubmit(e);
    }
}

/**
 * Refreshes when the account field loses focus with its text changed.
 */
class OutstandingOrdersFrame_accountField_focusAdapter extends FilterFocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_accountField_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    void applyFilter() {
        adaptee.onAccountSubmit(null);
    }
}

/**
 * Enter in the account field refreshes.
 */
class OutstandingOrdersFrame_accountField_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_accountField_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onAccountSubmit(e);
    }
}

/** The account field's second Enter listener: moves on to the next field (the filter runs in the first). */
class OutstandingOrdersFrame_accountField_actionAdapter_1 implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_accountField_actionAdapter_1(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.accountField.transferFocus();
    }
}

/**
 * The Refresh button sends the same request as any filter change.
 */
class OutstandingOrdersFrame_refreshButton_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_refreshButton_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.refreshReport();
    }
}

/**
 * Prints reportLines as they stand: the header plus the lines added since the last refresh or
 * sort.
 */
class OutstandingOrdersFrame_printButton_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_printButton_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        ReportPrinter.print(adaptee, adaptee.reportLines);
    }
}

/** Buy/Sell are applied when the rows are rebuilt locally (populateRows), not on the server's answer. */
class OutstandingOrdersFrame_sellCheckBox_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_sellCheckBox_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * A change of the Sell box rebuilds the rows by symbol, dropping or restoring the sell rows.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.sortBySymbol();
    }
}

class OutstandingOrdersFrame_this_componentAdapter extends java.awt.event.ComponentAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_this_componentAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * The scroll pane keeps 20 pixels less width and 90 pixels less height than the frame, so a
     * 900 by 600 frame gives an 880 by 510 table area.
     */
    public void componentResized(java.awt.event.ComponentEvent e) {
        // the table fills the frame below the filter panel, as when the window opens
        adaptee.tableScroll.setSize(adaptee.getWidth() - 20, adaptee.getHeight() - 90);
    }
}

/**
 * Refreshes when the remark field loses focus with its text changed.
 */
class OutstandingOrdersFrame_remarkField_focusAdapter extends FilterFocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_remarkField_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    void applyFilter() {
        adaptee.onRemarkSubmit(null);
    }
}

/**
 * Enter in the remark field refreshes.
 */
class OutstandingOrdersFrame_remarkField_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_remarkField_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onRemarkSubmit(e);
    }
}

/**
 * Refreshes when the dealer field loses focus with its text changed.
 */
class OutstandingOrdersFrame_dealerField_focusAdapter extends FilterFocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_dealerField_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    void applyFilter() {
        adaptee.onDealerSubmit(null);
    }
}

/**
 * Enter in the dealer field refreshes.
 */
class OutstandingOrdersFrame_dealerField_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_dealerField_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onDealerSubmit(e);
    }
}

/**
 * Refreshes when the placer field loses focus with its text changed.
 */
class OutstandingOrdersFrame_placerField_focusAdapter extends FilterFocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_placerField_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    void applyFilter() {
        adaptee.onPlacerSubmit(null);
    }
}

/**
 * Enter in the placer field refreshes.
 */
class OutstandingOrdersFrame_placerField_actionAdapter implements java.awt.event.ActionListener {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_placerField_actionAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onPlacerSubmit(e);
    }
}

/** Keeps the column layout (order and widths) for the next window: saved when the frame closes. */
class OutstandingOrdersFrame_this_internalFrameAdapter extends javax.swing.event.InternalFrameAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_this_internalFrameAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Runs once the window has closed, so the saved widths are the last ones shown.
     */
    public void internalFrameClosed(InternalFrameEvent e) {
        adaptee.saveColumnLayout();
    }
}

/** Focus given to the frame goes on to its account filter, where setControlsEnabled leaves it. */
class OutstandingOrdersFrame_this_focusAdapter extends java.awt.event.FocusAdapter {
    private final OutstandingOrdersFrame adaptee;

    OutstandingOrdersFrame_this_focusAdapter(OutstandingOrdersFrame adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Passing focus on means keyboard input lands in the account filter rather than on the frame
     * itself.
     */
    public void focusGained(java.awt.event.FocusEvent e) {
        adaptee.accountField.requestFocus();
    }
}
