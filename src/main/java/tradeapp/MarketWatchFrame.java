/*
 * Builds a market board inside an internal frame: a 30-row table whose column 0 holds a
 * market-type combo, column 1 an editable symbol field and columns 2 to 16 labels for quote
 * values. Symbols for three pages are read from MarketSymbols.inf into static hashtables keyed
 * "row|SYMBOL|type"; a page button clears the board and sendSymbols fills the rows and sends
 * SYMBOLREQ and ONESYMBOLREQ requests through a ServerConnection that runs on its own thread.
 * Editing a row by Enter, Tab, focus loss or a type choice goes through commitSymbol, which
 * updates the current page's table and requests the changed symbol. Sector mode instead sends
 * ~SYMBOLS requests for the category chosen in two combos. Colors, font size and column layout
 * come from settings files, and the static updating flag stops combo events raised by the code
 * itself from being committed as edits. Small listener classes at the end forward each event to
 * one frame method.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * This class is used for market watch
 */
public class MarketWatchFrame extends JInternalFrame implements KeyListener,
		InternalFrameListener
{

	// Define Variables

	// Hashtables for storing symbols and symbol's info
	static Hashtable page1Symbols = new Hashtable();
	/**
	 * Like page1Symbols, maps a key "row|SYMBOL|type" such as "4|ABC|REG" to its QuoteEntry;
	 * loadSymbols fills pages 1 to 3 from the file and commitSymbol rewrites the entry of the row
	 * being edited.
	 */
	static Hashtable page2Symbols = new Hashtable();
	static Hashtable page3Symbols = new Hashtable();
	/**
	 * Cleared by loadSymbols and by requestCategory each time a category is requested.
	 */
	static Hashtable sectorSymbols = new Hashtable();

	// Used for market board table
	private JTable marketTable;
	/**
	 * Comma-terminated lists such as "ABC,XYZ," and "REG,FUT," in the same order, rebuilt from
	 * empty by commitSymbol and sendSymbols and sent in the SYMBOLREQ message.
	 */
	public String symbolList = "";
	public String typeList = "";

	/**
	 * Fixes the board at 30 rows; it sizes cellValues, symbolFields and typeCombos, bounds every
	 * row loop including those in the listener classes, and sets the wrap-around point in
	 * handleArrowKey.
	 */
	static int rowCount = 30;
	/**
	 * True while the code itself changes type combos or rows; TypeComboListener returns at once
	 * while it is set, so setSelectedItem calls made by commitSymbol, sendSymbols and clearRows do
	 * not start a second commitSymbol.
	 */
	static boolean updating = false;
	private String[] columnNames =
	{ "Market", "Symbol", "Prev Close", "Last Price", "Buy Vol", "Buy",
			"Sell", "Sell Vol", "Total Vol", "Dir", "Trade Time", "Avg",
			"High", "Low", "Change", "Flag", "Last Vol" };

	/**
	 * Only the initial data vector; the constructor then puts a component into every one of the 17
	 * columns of every row.
	 */
	private static String[][] cellValues = new String[rowCount][12];

	// For main JTextField cell in market board
	static JTextField[] symbolFields;

	// For main combo cell in market board
	static JComboBox[] typeCombos;

	/**
	 * Holds the last request text that commitSymbol built.
	 */
	private String requestBuffer;

	private ButtonGroup pageGroup = new ButtonGroup();
	/**
	 * The category for which subCategoryCombo was last filled; it starts empty so the first
	 * requestCategory for any category fills the list.
	 */
	String selectedCategory = "";
	/**
	 * Row currently highlighted, or -1 when none; highlightRow, clearHighlight, handleArrowKey and
	 * onSymbolFieldClicked all read and change it.
	 */
	int selectedRow = -1;
	/**
	 * Almost invisible field that takes focus after a table click, so key presses reach
	 * InputKeyListener and move the highlight.
	 */
	JTextField inputField = new JTextField();
	/**
	 * Assigned at the end of the constructor, so it is still null while the constructor's own
	 * sendSymbols(1) runs.
	 */
	public ServerConnection connection;
	private int fontSize;

	/**
	 * Static, so every instance shares the stripe colors: rows with an odd index use
	 * oddRowBackground, the others evenRowBackground.
	 */
	static Color oddRowBackground;
	static Color evenRowBackground;
	private Color foregroundColor;
	public Color buyerColor;
	public Color sellerColor;
	public Color changePlusColor;
	public Color changeNegativeColor;
	public Color changeStableColor;
	private Color selectionColor;
	public Color blinkPlusColor;

	public Color blinkNegativeColor;

	// Other settings
	DefaultTableModel tableModel = null;
	/**
	 * Built by hand with one TableColumn per model column, so columns can later be found by model
	 * index after they have been moved.
	 */
	DefaultTableColumnModel columnModel = null;
	private Border cellBorder;

	// Take the reference of main app
	TradeFrame owner;

	// Left side panel on main frame
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();

	// Scrolling panel for market board
	private JScrollPane scrollPane = new JScrollPane();

	// Used in JScrollPane
	private JPanel tablePanel = new JPanel();
	private BorderLayout tableLayout = new BorderLayout();

	// Used in PopUpMenu
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Popup items shown on a right click; each acts on the row highlighted by handleTableMouse.
	 */
	private JMenuItem intraDayItem = new JMenuItem("Graph - IntraDay");
	private JMenuItem mboItem = new JMenuItem("MBO");

	// Used in SortCombo
	JRadioButton page1Button = new JRadioButton("Page 1");;
	JRadioButton page2Button = new JRadioButton("Page 2");;
	JRadioButton page3Button = new JRadioButton("Page 3");;
	private JMenuItem mbpItem = new JMenuItem("MBP");
	private JMenuItem historyItem = new JMenuItem("Graph - History");
	private JMenuItem pointsFiguresItem = new JMenuItem("Points & Figures");
	private JMenuItem priceHistoryItem = new JMenuItem("Price History");
	JRadioButton sectorButton = new JRadioButton("Sector / Market");
	;
	/**
	 * Enabled only while sector mode is selected; PageAction disables it again.
	 */
	JComboBox categoryCombo = new JComboBox();
	JComboBox subCategoryCombo = new JComboBox();
	/**
	 * Starts selected and shows or hides topPanel through toggleStatistics.
	 */
	private JCheckBoxMenuItem statisticsItem = new JCheckBoxMenuItem(
			"Show Statistics");
	/**
	 * Holds the page buttons on the left and the sector controls on the right in a one-row,
	 * two-column grid.
	 */
	private final JPanel topPanel = new JPanel();
	private final JPanel pageButtonPanel = new JPanel();
	private final JPanel sectorPanel = new JPanel();

	// Market Watch Frame Constructor
	public MarketWatchFrame(final TradeFrame owner)
	{
		super("Market Watch", // Window title
				true, // resizable
				false, // closable
				false, // maximizable
				false); // iconifiable

		// The owner supplies the table width for the column sizes and opens the windows chosen
		// from the popup menu.
		this.owner = owner;
		final MarketWatchFrame frame = this;

		// Defaults set before loadSettings; any setting that the file lacks or fails to parse
		// keeps these values.
		frame.fontSize = 12;
		frame.oddRowBackground = new Color(188, 188, 188);
		frame.evenRowBackground = new Color(208, 208, 208);
		frame.foregroundColor = new Color(0, 0, 0);
		frame.buyerColor = new Color(0, 0, 150);
		frame.sellerColor = new Color(212, 85, 185);
		frame.changePlusColor = new Color(0, 70, 0);
		frame.changeNegativeColor = new Color(223, 0, 0);
		frame.changeStableColor = new Color(0, 0, 255);
		frame.selectionColor = new Color(148, 174, 198);
		frame.blinkPlusColor = new Color(255, 255, 200);
		frame.blinkNegativeColor = new Color(255, 255, 200);
		// Must run before any widget is created, because the fonts, row height and cell colors
		// below read fontSize and the color fields.
		frame.loadSettings();

		// Fills the page tables before sendSymbols(1) copies page 1 onto the board further down.
		loadSymbols();
		
		

		tableModel = new MarketTableModel();// for disabling general cells.
											// Actually used for access of
											// specific levels of cells.
		columnModel = new DefaultTableColumnModel();
		// Sets 17 model columns named by columnNames; every cell is replaced by a component in the
		// loops below.
		tableModel.setDataVector(cellValues, columnNames);
		// The TableColumn gets model index i and the matching header text, which
		// loadColumnSettings relies on to find it after moves.
		for (int i = 0, n = tableModel.getColumnCount(); i < n; i++)
		{
			TableColumn col = new TableColumn(i);

			col.setHeaderValue(tableModel.getColumnName(i));
			columnModel.addColumn(col);
		}

		// Creating MarketTable

		marketTable = new MarketTable(this);

		marketTable.setDefaultRenderer(JComponent.class,
				new CellRenderer());
		marketTable.setDefaultEditor(JComponent.class,
				new CellEditor());
		marketTable.setGridColor(new Color(118, 124, 126));
		// Row height is 1.35 times the font size above 13 and 1.5 times otherwise, truncated: size
		// 12 gives 18, size 14 gives 18 (18.9 truncated) and size 20 gives 27.
		marketTable.setRowHeight((int) ((frame.fontSize > 13) ? (frame.fontSize * (1.35))
				: (frame.fontSize * (1.5))));
		marketTable.setAutoResizeMode(marketTable.AUTO_RESIZE_OFF); // This
																	// sets the
																	// table
																	// size as a
																	// whole
																	// fixed
		marketTable.setFocusable(false);

		// Preferred widths are fractions of the owner's width at construction: an owner 1285
		// pixels wide gives column 0 a width of 1285 / 12.85 = 100 and column 1 a width of 87.
		int tableWidth = owner.getWidth();
		columnModel.getColumn(0).setResizable(true);
		columnModel.getColumn(0).setPreferredWidth((int) (tableWidth / 12.85));
		columnModel.getColumn(1).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(2).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(3).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(4).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(5).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(6).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(7).setPreferredWidth((int) (tableWidth / 12.85));
		columnModel.getColumn(8).setPreferredWidth((int) (tableWidth / 34.26));
		columnModel.getColumn(9).setPreferredWidth((int) (tableWidth / 15));
		columnModel.getColumn(10).setPreferredWidth((int) (tableWidth / 15));
		columnModel.getColumn(11).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(12).setPreferredWidth((int) (tableWidth / 14.68));
		columnModel.getColumn(13).setPreferredWidth((int) (tableWidth / 17.13));
		columnModel.getColumn(14).setPreferredWidth((int) (tableWidth / 20.56));
		columnModel.getColumn(14).setPreferredWidth((int) (tableWidth / 20.56));

		marketTable.setModel(tableModel);// This should be after the above lines
		marketTable.setColumnModel(columnModel); // This should be after the
													// columns getting SET

		frame.symbolFields = new JTextField[rowCount];

		// One combo and one symbol field per row, kept in static arrays so the listener classes
		// can find the row of an event source.
		frame.typeCombos = new JComboBox[rowCount];
		// The first choice is an empty string, which clearRows selects to blank a row's type.
		Object[] typeNames =
		{ "", "REG", "FUT", "ODL", "SIF", "IPO", "CSF", "KMT", "LMT", "IMT" };

		for (int i = 0; i < rowCount; i++)
		{

			frame.symbolFields[i] = new SymbolField();
			frame.symbolFields[i].setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize - 1)));
			// Row 0, the top row, has an even index and so takes evenRowBackground; row 1 takes
			// oddRowBackground.
			frame.symbolFields[i].setBackground((i % 2 == 1) ? frame.oddRowBackground
					: frame.evenRowBackground);
			frame.symbolFields[i].setForeground(frame.foregroundColor);
			frame.symbolFields[i]
					.setCursor(new Cursor(Cursor.TEXT_CURSOR));

			// Leaving the field commits its row, Enter or Tab commits it through keyPressed, and
			// releasing the mouse on it highlights the row and selects its text.
			frame.symbolFields[i].addFocusListener(new RowSymbolFocusListener(
					this));
			frame.symbolFields[i].addKeyListener(this);
			frame.symbolFields[i]
					.addMouseListener(new SymbolMouseListener(this));

			frame.typeCombos[i] = new JComboBox(typeNames);
			frame.typeCombos[i].setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize - 1)));
			frame.typeCombos[i].setBackground((i % 2 == 1) ? frame.oddRowBackground
					: frame.evenRowBackground);
			frame.typeCombos[i].setForeground(frame.foregroundColor);
			// Choosing a type commits the row unless the code itself is changing combos.
			frame.typeCombos[i].addActionListener(new TypeComboListener(this));
			// Column 0 holds the type combo and column 1 the symbol field for each row; columns 2
			// to 16 are filled with labels below.
			marketTable.setValueAt(frame.typeCombos[i], i, 0);
			marketTable.setValueAt(frame.symbolFields[i], i, 1);
		}

		// Add values to all the cells

		for (int i = 0; i < rowCount; i++)
		{
			// Columns 2 to 16 are read-only labels that quote data is written into.
			for (int j = 2; j < columnNames.length; j++)

			{

				JLabel statLabel = null;
				// Columns 9 and 15, "Dir" and "Flag", are centered; every other label is
				// right-aligned.
				if ((j == 9) || (j == 15))
				{
					statLabel = new JLabel("", JTextField.CENTER);
				}
				else
				{
					statLabel = new JLabel("",
							JTextField.RIGHT);
				}
				statLabel.setOpaque(true);
				statLabel.setBackground((i % 2 == 1) ? frame.oddRowBackground
						: frame.evenRowBackground);

				// Buy columns 4 and 5 use buyerColor, sell columns 6 and 7 use sellerColor and the
				// rest use foregroundColor.
				statLabel.setForeground((j == 4 || j == 5) ? frame.buyerColor : (j == 6 || j == 7) ? frame.sellerColor : frame.foregroundColor);
				statLabel.setFont(new Font("SansSerif", Font.BOLD,
						frame.fontSize));

				marketTable.setValueAt(statLabel, i, j);
			}
		}

		marketTable.setBackground(new Color(222, 222, 239)); // Bottom Line
		marketTable.getTableHeader().setBackground(new Color(198, 195, 198)); // column
																				// header

		cellBorder = BorderFactory.createLineBorder(new Color(115, 125, 123),
				2);
		marketTable.setBorder(cellBorder);
		// One row at a time; highlighting itself is done by recoloring the cell components, not by
		// the table's selection.
		marketTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Runs after the column model is attached so moves apply to the visible columns; only
		// IOException is caught inside it, so a bad number in the file passes out of this
		// constructor.
		loadColumnSettings();
		this.setVisible(true);
		// Fills page 1 onto the board; connection is still null here, so the request is sent only
		// if ServerConnection.connected is already true, and then the send throws and sendSymbols
		// catches it.
		sendSymbols(1);
		show();

		// Any exception in this block is printed and the remaining steps, including starting the
		// server connection, are skipped.
		try
		{
			this.addInternalFrameListener(frame);
			frame.marketTable.setBackground(SystemColor.control);

			// Enabling selection functions of tables

			frame.marketTable.setCellSelectionEnabled(true);
			// Table key presses move the highlight and clicks go to handleTableMouse.
			frame.marketTable.addKeyListener(new TableKeyListener(
					this));
			frame.marketTable.addMouseListener(new TableMouseListener(this));

			frame.setFrameIcon(new ImageIcon(MarketWatchFrame.class
					.getResource("/tradeapp/" + Vtrade.iconName)));
			frame.setIcon(false);
			frame.getContentPane().setBackground(Color.white);

			frame.mainPanel.setBackground(new Color(189, 198, 128));
			frame.mainPanel.setLayout(this.mainLayout);

			// One-point font, no border and a caret in the background color keep this
			// focus-holding field nearly invisible at the bottom of the frame.
			frame.inputField.setBackground(new Color(206, 206, 206));
			frame.inputField.setFont(new Font("Dialog", Font.PLAIN, 1));
			frame.inputField.setBorder(null);
			this.inputField.setOpaque(true);
			frame.inputField.setCaretColor(new Color(206, 206, 206));
			frame.inputField.addKeyListener(new InputKeyListener(
					this));

			// The vertical scroll bar always shows, so the viewport width does not change when
			// rows overflow.
			frame.scrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			frame.tablePanel.setBackground(frame.oddRowBackground);
			frame.tablePanel.setInputVerifier(null);
			// The table sits in a plain panel rather than directly in the viewport, so its header
			// is added to this panel by hand further down.
			frame.tablePanel.setLayout(this.tableLayout);

			frame.mboItem.setText("MBO");
			frame.mboItem.addActionListener(new MboAction(this));

			frame.intraDayItem.setText("Graph - IntraDay");
			frame.intraDayItem.addActionListener(new IntraDayAction(this));

			frame.mbpItem.setText("MBP");
			frame.mbpItem.addActionListener(new MbpAction(this));

			frame.historyItem.setText("Graph - History");
			frame.historyItem.addActionListener(new HistoryAction(this));

			frame.pointsFiguresItem.setText("Points & Figures");
			frame.pointsFiguresItem
					.addActionListener(new PointsFiguresAction(this));

			frame.priceHistoryItem.setText("Price History");
			frame.priceHistoryItem.addActionListener(new PriceHistoryAction(
					this));

			// Starting selected matches topPanel being visible.
			frame.statisticsItem.addActionListener(new StatisticsAction(this));
			frame.statisticsItem.setSelected(true);

			topPanel.setLayout(new GridLayout(1, 2));
			this.getContentPane().add(topPanel, BorderLayout.NORTH);
			FlowLayout fPageButtonPanel = (FlowLayout) frame.pageButtonPanel
					.getLayout();
			fPageButtonPanel.setAlignment(FlowLayout.LEFT);
			this.topPanel.add(frame.pageButtonPanel);

			frame.pageButtonPanel.add(frame.page1Button);
			frame.page1Button.setFont(new Font("Dialog", Font.BOLD, 11));
			// Page 1 starts selected, matching the sendSymbols(1) call above.
			frame.page1Button.setSelected(true);

			frame.page1Button.setOpaque(false);
			frame.page1Button.setText("Page 1");
			frame.page1Button.addActionListener(new Page1Action(this));

			// All four radio buttons share one group, so exactly one of page 1, page 2, page 3 and
			// sector mode is selected at any time; commitSymbol and sendSymbols pick the page
			// table from it.
			frame.pageGroup.add(frame.page1Button);

			frame.pageButtonPanel.add(frame.page2Button);
			frame.page2Button.setFont(new Font("Dialog", Font.BOLD, 11));
			frame.page2Button.setText("Page 2");
			frame.page2Button.setOpaque(false);

			frame.page2Button.addActionListener(new Page2Action(this));
			frame.pageGroup.add(frame.page2Button);

			frame.pageButtonPanel.add(frame.page3Button);
			frame.page3Button.setFont(new Font("Dialog", Font.BOLD, 11));
			frame.page3Button.setText("Page 3");
			frame.page3Button.setOpaque(false);

			frame.page3Button.addActionListener(new Page3Action(this));
			frame.pageGroup.add(frame.page3Button);
			
			topPanel.add(frame.sectorPanel);
			FlowLayout fSectorPanel = (FlowLayout) frame.sectorPanel.getLayout();
			fSectorPanel.setAlignment(FlowLayout.RIGHT);
			frame.sectorPanel.add(frame.sectorButton);
			frame.sectorButton.setText("Sector / Market");
			frame.sectorButton.setOpaque(false);

			frame.sectorButton.addActionListener(new SectorAction(this));
			frame.pageGroup.add(frame.sectorButton);

			frame.sectorPanel.add(frame.categoryCombo);
			// Category controls stay disabled until the sector button is chosen.
			frame.categoryCombo.setEnabled(false);
			frame.categoryCombo.setFont(new Font("Dialog", Font.BOLD, 11));
			frame.categoryCombo.setMaximumSize(new Dimension(90, 21));
			frame.categoryCombo.setOpaque(false);
			// This first item list is replaced by populateCombos at the end of the constructor.
			frame.subCategoryCombo.setModel(new DefaultComboBoxModel(
					new String[]
					{ "KSE100", "KSE30", "KMI30", "KMIALL" }));

			frame.sectorPanel.add(frame.subCategoryCombo);
			frame.subCategoryCombo.setEnabled(false);
			frame.subCategoryCombo.setFont(new Font("Dialog", Font.BOLD, 11));
			frame.subCategoryCombo.setPreferredSize(new Dimension(60, 21));
			frame.subCategoryCombo.setOpaque(false);
			frame.subCategoryCombo
					.addActionListener(new SubCategoryAction(this));

			frame.categoryCombo.addMouseListener(new CategoryMouseListener(
					this));
			frame.categoryCombo.addActionListener(new CategoryAction(this));

			frame.sectorButton.setVisible(true);

			this.getContentPane().add(frame.mainPanel, BorderLayout.CENTER);
			frame.mainPanel.add(frame.scrollPane, BorderLayout.CENTER);
			// The viewport scrolls tablePanel, whose header is in the north and table in the
			// south, and handleArrowKey moves this viewport.
			frame.scrollPane.setViewportView(frame.tablePanel);
			frame.tablePanel.add(marketTable.getTableHeader(),
					BorderLayout.NORTH);
			frame.tablePanel.add(marketTable, BorderLayout.SOUTH);

			// The hidden input field sits below the table as the focus target for key handling.
			this.getContentPane().add(frame.inputField, BorderLayout.SOUTH);

			frame.popupMenu.add(frame.intraDayItem);
			frame.popupMenu.add(frame.historyItem);
			frame.popupMenu.add(frame.pointsFiguresItem);
			frame.popupMenu.add(frame.priceHistoryItem);
			frame.popupMenu.addSeparator();
			frame.popupMenu.add(frame.mboItem);
			frame.popupMenu.add(frame.mbpItem);
			frame.popupMenu.addSeparator();
			frame.popupMenu.add(frame.statisticsItem);

			// Adding items fires CategoryAction and SubCategoryAction, but requestCategory returns
			// at once because sector mode is not selected yet.
			frame.populateCombos();

			// The connection gets this frame and the owner and runs on its own thread, started
			// once here.
			this.connection = new ServerConnection(owner, this,
					TradeFrame.serverName, new Integer(TradeFrame.serverPort));
			this.connection.thread = new Thread(connection);
			this.connection.thread.start();

		}

		catch (Exception ex) // end of try
		{
			System.out.println(ex.toString());
		}

	}

	

	// ####################################

	// Loads Market board setting from file (MarketSetting.inf)

	private void loadSettings()
	{
		// Reads MarketSetting.inf, eleven lines in a fixed order, each "name,r,g,b" except the
		// first, "fontSize,n"; a line whose name does not match is consumed and skipped, so the
		// next setting still comes from the next line.
		String line = "";
		String[] tokens = null;
		RandomAccessFile in = null;

		// Mode "rw" creates an empty file when none exists; readLine then returns null,
		// splitTokens throws on it and the catch keeps every default.
		try
		{
			in = new RandomAccessFile(Vtrade.settingsDir + "MarketSetting.inf",
					"rw");

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("fontSize"))
			{
				// For example "fontSize,14" sets 14, which later makes rows 18 pixels high.
				fontSize = (new Integer(tokens[1])).intValue();
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("marketBackgroundColor"))
			{
				// Each color read here is also copied into the matching Vtrade static field, so
				// other windows can share it.
				oddRowBackground = new Color((new Integer(tokens[1]))
						.intValue(), (new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
				Vtrade.marketBackground = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
				// The even stripe is the odd stripe brightened by 15 per channel, capped at 255:
				// "marketBackgroundColor,188,188,188" gives 203,203,203 and a channel of 250 gives
				// 255.
				evenRowBackground = new Color(
						(new Integer(tokens[1]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[1]).intValue() + 15,
						(new Integer(tokens[2]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[2]).intValue() + 15,
						(new Integer(tokens[3]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[3]).intValue() + 15);
				Vtrade.evenRowBackground = new Color(
						(new Integer(tokens[1]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[1]).intValue() + 15,
						(new Integer(tokens[2]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[2]).intValue() + 15,
						(new Integer(tokens[3]).intValue() + 15 > 255) ? 255
								: new Integer(tokens[3]).intValue() + 15);
			}
			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("marketForegroundColor"))
			{
				foregroundColor = new Color((new Integer(tokens[1]))
						.intValue(), (new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
				Vtrade.marketForeground = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("buyerColumsColor"))
			{
				buyerColor = new Color((new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(), (new Integer(
								tokens[3])).intValue());
				Vtrade.buyerColumnsColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("sellerColumnsColor"))
			{
				sellerColor = new Color(
						(new Integer(tokens[1])).intValue(), (new Integer(
								tokens[2])).intValue(), (new Integer(
								tokens[3])).intValue());

				Vtrade.sellerColumnsColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("changePlusColor"))
			{
				changePlusColor = new Color(
						(new Integer(tokens[1])).intValue(), (new Integer(
								tokens[2])).intValue(), (new Integer(
								tokens[3])).intValue());

				Vtrade.changePlusColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("changeNegativeColor"))
			{
				changeNegativeColor = new Color((new Integer(
						tokens[1])).intValue(), (new Integer(tokens[2]))
						.intValue(), (new Integer(tokens[3])).intValue());

				Vtrade.changeNegativeColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());

			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("changeStableColor"))
			{
				changeStableColor = new Color((new Integer(tokens[1]))
						.intValue(), (new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());

				Vtrade.changeStableColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("rowSelectionColor"))
			{
				selectionColor = new Color((new Integer(tokens[1]))
						.intValue(), (new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());

				Vtrade.rowSelectionColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("blinkLightPlusColor"))
			{
				blinkPlusColor = new Color((new Integer(tokens[1]))
						.intValue(), (new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());

				Vtrade.blinkLightPlusColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}

			line = in.readLine();
			tokens = splitTokens(line, ",");
			if (tokens[0].equalsIgnoreCase("blinkLightNegativeColor"))
			{
				blinkNegativeColor = new Color((new Integer(
						tokens[1])).intValue(), (new Integer(tokens[2]))
						.intValue(), (new Integer(tokens[3])).intValue());

				Vtrade.blinkLightNegativeColor = new Color(
						(new Integer(tokens[1])).intValue(),
						(new Integer(tokens[2])).intValue(),
						(new Integer(tokens[3])).intValue());
			}
			in.close();
		}
		catch (Exception ex)
		{
			// A failure at any line, such as a non-number or a channel outside 0 to 255 rejected
			// by Color, stops the read; settings read before it keep their values and the rest
			// keep their defaults. A failed open leaves in null and the close throws into the
			// empty catch.
			try
			{
				in.close();
			}
			catch (Exception ex1)
			{
			}
		}

	}

	

	// Loads symbols and other settings from symbols file
	private static void loadSymbols()
	{

		// Cleared first so a reload from refreshColors does not keep entries that are no longer in
		// the file.
		page1Symbols.clear();
		page2Symbols.clear();
		page3Symbols.clear();
		sectorSymbols.clear();
		String line = "", symbol = "", row = "";
		String[] tokens;
		int code = 0;
		// These locals carry over between entries, so a field that fails to parse keeps the value
		// from the previous entry.
		String type = "REG";
		RandomAccessFile in = null;

		try
		{
			in = new RandomAccessFile(Vtrade.settingsDir + "MarketSymbols.inf",
					"rw");

			// Only the first line is read; all entries are on that line.
			line = in.readLine();
			if (line != null)
			{
				// Entries are separated by '*' and fields by '|' as symbol|row|page|type:
				// "abc|0|1|REG*xyz|3|2|FUT" gives page 1 key "0|ABC|REG" and page 2 key
				// "3|XYZ|FUT".
				tokens = splitTokens(line, "*");

				for (int i = 0; i < tokens.length; ++i)
				{
					String[] tmpTokens = splitTokens(tokens[i], "|");
					// An entry with fewer than four fields sets what it has and keeps earlier
					// values for the rest.
					try
					{
						symbol = tmpTokens[0];
						row = tmpTokens[1];
						code = (new Integer(tmpTokens[2])).intValue();
						type = tmpTokens[3];
					}
					catch (Exception ex)
					{
						// In case of exception in above tokenizied values
					}

					// The row parse sits outside the inner try, so an entry whose row is not a
					// number ends the whole load through the outer catch; entries stored before it
					// stay.
					QuoteEntry stock = new QuoteEntry(new Integer(row),
							symbol.toUpperCase(), symbol.toUpperCase(), type);

					// A page code other than 1, 2 or 3 builds the entry but stores it nowhere; an
					// entry with a key already present replaces the earlier one.
					if (code == 1)
					{
						page1Symbols.put(new StringBuilder(String.valueOf(row))
								.append("|").append(symbol.toUpperCase())
								.append("|").append(type).toString(), stock);
					}
					else if (code == 2)
					{
						page2Symbols.put(new StringBuilder(String.valueOf(row))
								.append("|").append(symbol.toUpperCase())
								.append("|").append(type).toString(), stock);
					}
					else if (code == 3)
					{
						page3Symbols.put(new StringBuilder(String.valueOf(row))
								.append("|").append(symbol.toUpperCase())
								.append("|").append(type).toString(), stock);
					}
				}
			}
			in.close();
		}
		catch (Exception exc)
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
		}
	} // end of method "loadSymbols"

	// refresh marketbackground, marketforeground, buyercolumnsColor,
	// sellercolumnsColor, rowselectioncolor
	public final void refreshColors()
	{

		// Resets every color and the font size to the constructor's defaults, in the frame and in
		// Vtrade, and then rereads the settings file, so a setting absent from the file goes back
		// to its default instead of keeping an older value.
		MarketWatchFrame frame = this;

		frame.fontSize = 12;
		MarketWatchFrame.oddRowBackground = new Color(188, 188, 188);
		frame.evenRowBackground = new Color(208, 208, 208);
		frame.foregroundColor = new Color(0, 0, 0);
		frame.buyerColor = new Color(0, 0, 150);
		frame.sellerColor = new Color(212, 85, 185);
		frame.changePlusColor = new Color(0, 70, 0);
		frame.changeNegativeColor = new Color(223, 0, 0);
		frame.changeStableColor = new Color(0, 0, 255);
		frame.selectionColor = new Color(148, 174, 198);
		frame.blinkPlusColor = new Color(255, 255, 200);
		frame.blinkNegativeColor = new Color(255, 255, 200);

		Vtrade.marketBackground = new Color(188, 188, 188);
		Vtrade.evenRowBackground = new Color(208, 208, 208);
		Vtrade.marketForeground = new Color(0, 0, 0);

		Vtrade.buyerColumnsColor = new Color(0, 0, 150);
		Vtrade.sellerColumnsColor = new Color(212, 85, 185);
		Vtrade.changePlusColor = new Color(0, 70, 0);
		Vtrade.changeNegativeColor = new Color(223, 0, 0);
		Vtrade.changeStableColor = new Color(0, 0, 255);
		Vtrade.rowSelectionColor = new Color(148, 174, 198);
		Vtrade.blinkLightPlusColor = new Color(255, 255, 200);
		Vtrade.blinkLightNegativeColor = new Color(255, 255, 200);

		frame.loadSettings();

		// Symbols are reloaded from file and resent for the page that is selected; in sector mode
		// neither page 2 nor page 3 is selected, so page 1 is sent.
		loadSymbols();

		frame.sendSymbols(frame.page2Button.isSelected() ? 2 : frame.page3Button.isSelected() ? 3 : 1);
		// Row height follows the same rule as in the constructor, since fontSize may have changed.
		marketTable.setRowHeight((int) ((frame.fontSize > 13) ? (frame.fontSize * (1.35))
				: (frame.fontSize * (1.5))));

		// Restyles every cell component in place with the stripe color, font and the foreground of
		// its column group.
		for (int i = 0; i < rowCount; i++)
		{
			Color background = (i % 2 == 1) ? frame.oddRowBackground
					: frame.evenRowBackground;
			JComboBox typeCombo = (JComboBox) tableModel.getValueAt(i, 0);
			typeCombo.setBackground(background);
			typeCombo.setForeground(frame.foregroundColor);
			typeCombo.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize - 1)));

			JTextField symbolField = (JTextField) tableModel.getValueAt(i, 1);
			symbolField.setBackground(background);
			symbolField.setForeground(frame.foregroundColor);
			symbolField.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize - 1)));

			JLabel statLabel = (JLabel) tableModel.getValueAt(i, 2);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 3);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 4);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.buyerColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 5);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.buyerColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 6);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.sellerColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 7);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.sellerColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 8);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 9);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 10);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 11);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));

			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 12);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 13);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));

			statLabel = (JLabel) tableModel.getValueAt(i, 14);
			statLabel.setBackground(background);
			statLabel.setForeground(frame.foregroundColor);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			// The change column's color follows the sign of its text: "1.25" uses changePlusColor,
			// "-0.5" changeNegativeColor, and an empty or unparsable text counts as 0 and uses
			// changeStableColor.
			float ch = 0;
			try
			{
				ch = new Float(statLabel.getText().trim()).floatValue();
			}
			catch (Exception e)
			{
			}
			if (ch > 0)
			{
				statLabel.setForeground(frame.changePlusColor);
			}
			else if (ch < 0)
			{
				statLabel.setForeground(frame.changeNegativeColor);
			}
			else
			{
				statLabel.setForeground(frame.changeStableColor);
			}

			statLabel = (JLabel) tableModel.getValueAt(i, 14);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));

			statLabel = (JLabel) tableModel.getValueAt(i, 15);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			statLabel = (JLabel) tableModel.getValueAt(i, 16);
			statLabel.setBackground(background);
			statLabel.setFont(new Font("Ms Sans Serif", Font.BOLD,
					(frame.fontSize)));
			statLabel.setForeground(frame.foregroundColor);

			repaint();

		} // end of for

		try
		{
			// Gives the page and sector panel the even stripe color.
			this.topPanel.setBackground(frame.evenRowBackground);
		}
		catch (Exception ex)
		{
		}
	}

	// ####################################

	// Loads Column settings from file (MarketColumnSetting.inf)

	private void loadColumnSettings()
	{
		// Each line of MarketColumnSetting.inf is "name,width,position,modelIndex", and only lines
		// with exactly four fields are used.
		RandomAccessFile in = null;

		try
		{
			in = new RandomAccessFile(Vtrade.settingsDir
					+ "MarketColumnSetting.inf", "rw");

			String line;

			while ((line = in.readLine()) != null)
			{
				String[] toks = splitTokens(line, ",");
				// For example "Symbol,80,0,1" moves the column with model index 1 to view position
				// 0 and makes it 80 pixels wide.
				if (toks.length == 4)
				{
					int width = (new Integer(toks[1])).intValue();
					int loc = (new Integer(toks[2])).intValue();
					int index = (new Integer(toks[3])).intValue();
					// The search is by model index because earlier lines may already have moved
					// columns away from their starting positions.
					for (int j = 0; j < columnModel.getColumnCount(); j++)
					{
						TableColumn tc = columnModel.getColumn(j);
						if (tc.getModelIndex() == index)
						{
							// moveColumn takes the column out and inserts it at loc, shifting the
							// columns between, so lines apply in file order and each loc counts
							// positions after the previous moves.
							columnModel.moveColumn(j, loc);
							tc.setPreferredWidth(width);
							break;
						}
					}
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			// Only IOException is handled; a NumberFormatException or an out-of-range position
			// passes to the caller.
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	// Populates sorting combo boxes with indices names

	private void populateCombos()
	{

		// Rebuilds both combos from scratch; the sub-category list here is the one requestCategory
		// also uses for "INDEX WISE".
		subCategoryCombo.removeAllItems();
		subCategoryCombo.addItem("KSE100");
		subCategoryCombo.addItem("KSE30");
		subCategoryCombo.addItem("KMI30");
		subCategoryCombo.addItem("KMIALL");

		categoryCombo.removeAllItems();
		categoryCombo.addItem("INDEX WISE");
		categoryCombo.addItem("SECTOR WISE");
		categoryCombo.addItem("VOLUME LEADERS");
		categoryCombo.addItem("GAINERS");
		categoryCombo.addItem("LOSERS");
		categoryCombo.addItem("SPOT");
		categoryCombo.addItem("UPPER LOCK");
		categoryCombo.addItem("LOWER LOCK");

		Enumeration enumeration = Vtrade.companies.elements();
		String[] companies = new String[Vtrade.companies.size()];
		int count = 0;
		while (enumeration.hasMoreElements())
			companies[count++] = ((CompanyInfo) enumeration.nextElement()).name;

		for (int i = 0; i < count; i++)
		{
			for (int j = i + 1; j < count; j++)
			{
				if (companies[i].compareTo(companies[j]) > 0)
				{
					String tempVal = companies[i];
					companies[i] = companies[j];
					companies[j] = tempVal;
				}
			}
		}

	}

	// Splits string according to separators
	public static String[] splitTokens(String text, String separator)
	{
		// StringTokenizer treats every character of separator as a delimiter and skips empty
		// fields, so "a,,b" with "," gives ["a","b"] and later fields shift left; each token is
		// trimmed, and a null text throws.
		StringTokenizer st = new StringTokenizer(text, separator);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; st.hasMoreElements(); ++i)
			tokens[i] = st.nextToken().trim();
		return tokens;
	}

	
	// Called when change in symbol

	public final void commitSymbol(int row)
	{
		// In sector mode the rows come from a category request and are not saved to any page.
		if (sectorButton.isSelected() == true)
		{
			return;
		}

		// Set before the combo changes below so TypeComboListener ignores the events they fire.
		updating = true;

		String symbol = symbolFields[row].getText().trim().toUpperCase();
		String type = (String) typeCombos[row].getSelectedItem();

		// A '-' after the first character forces the type: "ABC-PRO" becomes IPO, "ABC-C1" becomes
		// CSF, and any other dash keeps SIF if chosen or else becomes FUT.
		if (symbol.indexOf("-") > 0)
		{
			if (symbol.indexOf("-PRO") > 0)
			{
				typeCombos[row].setSelectedItem("IPO");
				type = "IPO";
			}
			else if (symbol.indexOf("-C") > 0)
			{
				typeCombos[row].setSelectedItem("CSF");
				type = "CSF";
			}
			else
			{
				if (typeCombos[row].getSelectedItem().equals("SIF"))
					type = "SIF";
				else
				{
					typeCombos[row].setSelectedItem("FUT");
					type = "FUT";
				}
			}
		}
		else if (type.equals("FUT") || type.equals("CSF") || type.equals("IPO")
				|| type.equals(""))
		{
			// Without a dash, FUT, CSF, IPO or an empty type become REG, so "ABC" left on FUT is
			// committed as REG.
			typeCombos[row].setSelectedItem("REG");
			type = "REG";
		}

		// Writes back the trimmed, upper-case symbol, so " abc " shows as "ABC".
		symbolFields[row].setText(symbol);

		// if symbol not empty
		if (!symbol.equalsIgnoreCase(""))
		{
			// Type comes from the combo, which now matches the forced type.
			QuoteEntry stock = new QuoteEntry(row, symbol, symbol,
					(String) typeCombos[row].getSelectedItem());

			//hashtable elements access enumeration
			Enumeration items = null;
			
			//select hashable to use by index to build symbols
			if (page1Button.isSelected() == true)
				items = page1Symbols.elements();
			else if (page2Button.isSelected() == true)
				items = page2Symbols.elements();
			else if (page3Button.isSelected() == true)
				items = page3Symbols.elements();

			// Stays " |" when no entry of this page is at this row, so a new symbol never matches
			// it and always counts as changed.
			String previousSym = " |";
			symbolList = "";
			typeList = "";

			// creating symbol csv along with type csv
			while (items.hasMoreElements())
			{
				// The entry at this row is changed in place and the old "SYMBOL|TYPE" is kept for
				// the hashtable key and the change test; a row with no entry is not in the lists,
				// and only the ONESYMBOLREQ part names it.
				QuoteEntry tmpStock = (QuoteEntry) items.nextElement();
				
				//when item is changed by row index
				if (tmpStock.row == row)
				{
					previousSym = new StringBuilder(
							String.valueOf(tmpStock.symbol)).append("|")
							.append(tmpStock.type).toString();
					tmpStock.symbol = symbol;
					tmpStock.type = type;
				}
				symbolList += tmpStock.symbol + ",";
				typeList += tmpStock.type + ",";
			}
			// Now request server
			try
			{
				// With "XYZ" REG on this row and "ABC" REG on another, the request is
				// "ONESYMBOLREQ|XYZ|REG|$SYMBOLREQ|ABC,XYZ,|REG,REG,|$" (list order follows the
				// hashtable).
				requestBuffer = "ONESYMBOLREQ|" + symbol + "|" + type + "|$";
				requestBuffer += "SYMBOLREQ|" + symbolList + "|" + typeList
						+ "|$";

				// If connected to server
				if (ServerConnection.connected
						&& !previousSym
								.equalsIgnoreCase(new StringBuilder(
										String.valueOf(symbol)).append("|")
										.append(type).toString()))
				{
					// Sent only when connected and the row really changed, so the second commit
					// from focus loss after Enter sends nothing; the row's quote cells are blanked
					// to await new data.
					connection.send(requestBuffer);
					for (int i = 2; i <= 16; i++)
					{
						JLabel statLabel = (JLabel) tableModel.getValueAt(row,
								i);
						statLabel.setText("");
						tableModel.setValueAt(statLabel, row, i);
					}
				}
			}
			catch (Exception ex)
			{
			}

			// If previous symbol is not equal to the new one...
			if (!previousSym.equalsIgnoreCase(new StringBuilder(String
					.valueOf(symbol)).append("|").append(type).toString()))
			{
				// The old key "row|OLD|TYPE" is removed and the new key "row|NEW|TYPE" is put,
				// keeping one entry per row in the selected page.
				if (page1Button.isSelected() == true)
				{
					page1Symbols
							.remove(new StringBuilder(String.valueOf(row))
									.append("|").append(previousSym).toString());
					page1Symbols.put(
							new StringBuilder(String.valueOf(row)).append("|")
									.append(symbol).append("|").append(type)
									.toString(), stock);
				}
				else if (page2Button.isSelected() == true)
				{
					page2Symbols
							.remove(new StringBuilder(String.valueOf(row))
									.append("|").append(previousSym).toString());
					page2Symbols.put(
							new StringBuilder(String.valueOf(row)).append("|")
									.append(symbol).append("|").append(type)
									.toString(), stock);
				}
				else if (page3Button.isSelected() == true)
				{
					page3Symbols
							.remove(new StringBuilder(String.valueOf(row))
									.append("|").append(previousSym).toString());
					page3Symbols.put(
							new StringBuilder(String.valueOf(row)).append("|")
									.append(symbol).append("|").append(type)
									.toString(), stock);

				}
			}
		}
		else
		// If the symbol is empty
		{
			// Remove this symbol from the list.
			QuoteEntry stock = null;
			// Empty symbol: the row's entry is found and blanked so it can be removed from the
			// page table and the server told.
			Enumeration items = null;
			if (page1Button.isSelected() == true)
				items = page1Symbols.elements();
			else if (page2Button.isSelected() == true)
				items = page2Symbols.elements();
			else if (page3Button.isSelected() == true)
				items = page3Symbols.elements();

			// Stays " | " when this row had no entry, which is tested below to skip sending for an
			// already empty row.
			String previousSym = " | ";
			while (items.hasMoreElements())
			{
				stock = (QuoteEntry) items.nextElement();
				if (stock.row == row)
				{
					previousSym = new StringBuilder(
							String.valueOf(stock.symbol)).append("|").append(
							stock.type).toString();
					stock.symbol = symbol;
					stock.type = type;
					break;
				}
			}

			// Now request server for removing this symbol
			try
			{
				// With "ABC|REG" cleared from row 4 the message is "C| ABC|REG | |REG |4*".
				requestBuffer = "C| " + previousSym + " |" + symbol + " |"
						+ type + " |" + row + "*";
				// If connected to server
				if (ServerConnection.connected
						&& !previousSym
								.equalsIgnoreCase(new StringBuilder(
										String.valueOf(symbol)).append("|")
										.append(type).toString())
						&& !(previousSym.equalsIgnoreCase(" | ") && symbol
								.equals("")))
				{
					connection.send(requestBuffer);
				}
			}
			catch (Exception ex)
			{
			}

			// remove the stock from correct hashtable
			if (page1Button.isSelected() == true)
				page1Symbols.remove(new StringBuilder(String.valueOf(row))
						.append("|").append(previousSym).toString());
			else if (page2Button.isSelected() == true)
				page2Symbols.remove(new StringBuilder(String.valueOf(row))
						.append("|").append(previousSym).toString());
			else if (page3Button.isSelected() == true)
				page3Symbols.remove(new StringBuilder(String.valueOf(row))
						.append("|").append(previousSym).toString());

			// Now clear this row on the market board
			symbolFields[row].setText("");
			// The row is emptied on the board whether or not anything was sent.
			tableModel.setValueAt(symbolFields[row], row, 1);
			for (int i = 2; i <= 16; i++)
			{
				JLabel statLabel = (JLabel) tableModel.getValueAt(row, i);
				statLabel.setText("");
				tableModel.setValueAt(statLabel, row, i);
			}
		}

		// Cleared last so later user choices in the combos commit again.
		updating = false;
	} // End of method 'commitSymbol'

	public void keyTyped(KeyEvent e)
	{
	}// end

	public void keyReleased(KeyEvent e)
	{

	}// end

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
		}
		// Enter or Tab in a symbol field commits that field's row; key presses from any other
		// source are ignored here.
		if (e.getKeyCode() == KeyEvent.VK_ENTER
				|| e.getKeyCode() == KeyEvent.VK_TAB)
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (e.getSource() == symbolFields[i])
				{
					commitSymbol(i);
					return;
				}
			}
		}
	}// end

	/**
	 * Highlights by recoloring the row's symbol field and its 15 quote labels in columns 2 to 16;
	 * the type combo keeps its stripe color.
	 */
	private void highlightRow(int row)
	{
		selectedRow = row;
		// A point outside any row, or no selected row, gives -1, which is treated as row 0.
		if (selectedRow < 0)
		{
			selectedRow = 0;
		}
		for (int i = 1; i < 16; i++)
		{
			JLabel statLabel = (JLabel) tableModel.getValueAt(selectedRow,
					i + 1);
			statLabel.setBackground(selectionColor);
		}
		JTextField symbolField = (JTextField) tableModel.getValueAt(
				selectedRow, 1);
		symbolField.setBackground(selectionColor);
		marketTable.repaint();
	}

	/**
	 * Restores the stripe color of the highlighted row; with no highlight it only repaints.
	 */
	private void clearHighlight()
	{
		if (selectedRow >= 0)
		{
			// Restore old values
			Color background = (selectedRow % 2 == 1) ? oddRowBackground
					: evenRowBackground;
			for (int i = 1; i < 16; i++)
			{
				JLabel statLabel = (JLabel) tableModel.getValueAt(selectedRow,
						i + 1);
				statLabel.setBackground(background);
				tableModel.setValueAt(statLabel, selectedRow, i + 1);
			}
			JTextField symbolField = (JTextField) tableModel.getValueAt(
					selectedRow, 1);
			symbolField.setBackground(background);
		}

		repaint();
	}

	// Called on mouse click on marketTable
	final void handleTableMouse(MouseEvent e)
	{
		Vtrade.mouseState = 0;
		// A right click highlights the row under the pointer and opens the popup there, so the
		// menu items act on that row.
		if (SwingUtilities.isRightMouseButton(e))
		{
			clearHighlight();
			highlightRow(marketTable.rowAtPoint(e.getPoint()));

			// Events come from mouseClicked, where a right click is not the popup trigger, so the
			// menu is shown here.
			if (!e.isPopupTrigger())
			{
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		else
		{
			// A double click highlights the selected row and opens Market By Order for it.
			if (e.getClickCount() >= 2)
			{
				clearHighlight();
				highlightRow(marketTable.getSelectedRow());
				owner.openMarketByOrder();

			}
			else
			{
				// A single click outside the symbol column highlights the row and sends focus to
				// the hidden field, so arrow keys move the highlight; clicks in column 1 are left
				// for editing the symbol.
				if (marketTable.getSelectedColumn() != 1)
				{
					clearHighlight();
					highlightRow(marketTable.getSelectedRow());
					inputField.grabFocus();
				}
			}
		}
	}

	// Called on Market Board key handling
	final void handleArrowKey(KeyEvent e)
	{
		// The old highlight is cleared first; keys other than up, down and escape leave
		// selectedRow as it is with no highlight drawn.
		clearHighlight();
		if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			// Moving past row 29 wraps to row 0.
			++selectedRow;
			if ((selectedRow > (rowCount - 1)) || (selectedRow < 0)) // If it
																		// reaches
																		// the
																		// bottom
																		// begin
																		// from
																		// top
			{
				selectedRow = 0;
			}
			JViewport viewPort = scrollPane.getViewport();
			int pos = 0;
			// Scrolls so the highlighted row stays in view; integer division is used, e.g. a frame
			// 400 high with 18-pixel rows and row 20 gives (400 - 29) / 18 = 20, then (20 + 5 -
			// 20) * 29 = 145.
			pos = (((selectedRow + 5 - (getHeight() - (rowCount - 1))
					/ marketTable.getRowHeight())) * (rowCount - 1));
			// Rows near the top give a negative position, which is held at the top of the view.
			if (pos < 0)
			{
				pos = 0;
			}
			viewPort.setViewPosition(new Point(0, pos));

			for (int i = 1; i < 16; i++)
			{
				JLabel statLabel = (JLabel) tableModel.getValueAt(selectedRow,
						i + 1);
				statLabel.setBackground(selectionColor);
			}
			JTextField symbolField = (JTextField) tableModel.getValueAt(
					selectedRow, 1);
			symbolField.setBackground(selectionColor);
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			// Moving above row 0 wraps to row 29.
			--selectedRow;
			if (selectedRow < 0) // If it goes from top
			{
				selectedRow = (rowCount - 1); // go to bottom
			}
			JViewport viewPort = scrollPane.getViewport();
			int pos = 0;
			pos = (((selectedRow + 5 - (getHeight() - (rowCount - 1))
					/ marketTable.getRowHeight())) * (rowCount - 1));
			if (pos < 0)
			{
				pos = 0;
			}
			viewPort.setViewPosition(new Point(0, pos));

			for (int i = 1; i < 16; i++)
			{
				JLabel statLabel = (JLabel) tableModel.getValueAt(selectedRow,
						i + 1);
				statLabel.setBackground(selectionColor);
				tableModel.setValueAt(statLabel, selectedRow, i + 1);
			}
			JTextField symbolField = (JTextField) tableModel.getValueAt(
					selectedRow, 1);
			symbolField.setBackground(selectionColor);
			tableModel.setValueAt(symbolField, selectedRow, 1);
		}
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			// Escape drops the highlight.
			selectedRow = -1;
		}

		repaint();

		try
		{
			// Each key press is followed by a 5 ms pause on the calling thread.
			Thread.currentThread().sleep(5);
		}
		catch (InterruptedException ex)
		{
		}
	}

	public void internalFrameOpened(InternalFrameEvent e)
	{
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
	}

	public void internalFrameClosed(InternalFrameEvent e)
	{
	}

	public void internalFrameIconified(InternalFrameEvent e)
	{
	}

	public void internalFrameDeiconified(InternalFrameEvent e)
	{
	}

	public void internalFrameActivated(InternalFrameEvent e)
	{

		// Activation brings the frame to the front.
		this.toFront();

	}

	public void internalFrameDeactivated(InternalFrameEvent e)
	{
		// On deactivation the owner is given the frame's title.
		owner.touchRecent(title);
	}

	
	/**
	 * Returns true only when the source is one of the symbol fields; otherwise selectedRow keeps
	 * its previous value and that row is highlighted again.
	 */
	final boolean onSymbolFieldClicked(MouseEvent e)
	{
		boolean handled = false;
		clearHighlight();
		for (int i = 0; i < rowCount; i++)
		{
			if (e.getSource() == symbolFields[i])
			{
				selectedRow = i;
				handled = true;
				break;
			}
		}
		highlightRow(selectedRow);

		try
		{
			// Selects the whole text so typing replaces the symbol; a source that is not a text
			// field throws into the empty catch.
			JTextField txtField = (JTextField) e.getSource();
			int len = txtField.getText().length();
			txtField.setSelectionStart(0);
			txtField.setSelectionEnd(len);
			repaint();
		}
		catch (Exception ex)
		{
		}
		return handled;
	}

	// Called when clicked on column header of marketTable
	final void handleColumnMouse(MouseEvent e)
	{
		TableColumn col = columnModel.getColumn(1);
		// Passes the event on only when it falls right of the width of the column at view position
		// 1.
		if (col.getWidth() < e.getX())
		{
			handleTableMouse(e);
		}
	}

	public final void clearAndHandleKey(KeyEvent e)
	{
		// Clears the hidden field so the characters typed into it do not pile up, then moves the
		// highlight.
		inputField.setText("");
		handleArrowKey(e);
	}

	
	public final void onDataUpdate(String[] data)
	{
		// Quote data is passed straight to the owner.
		owner.updateMarketData(data);
	}

	// Sends current symbols to server. (On page change / Loading of program /
	// Etc.)
	final boolean sendSymbols(int page)
	{
		Enumeration items = null;
		QuoteEntry stock = null;
		String reqBuffer = "";

		// Only pages 1 to 3 have tables.
		if (page == 1)
			items = page1Symbols.elements();
		else if (page == 2)
			items = page2Symbols.elements();
		else if (page == 3)
			items = page3Symbols.elements();

		// Set so the setSelectedItem calls below do not commit rows through TypeComboListener.
		updating = true;
		// The symbol and type lists hold this page only.
		symbolList = "";
		typeList = "";

		while (items.hasMoreElements())
		{
			stock = (QuoteEntry) items.nextElement();
			symbolList += stock.symbol + ",";
			typeList += stock.type + ",";
			// Adds one ONESYMBOLREQ per entry, such as "ONESYMBOLREQ|ABC|REG|$".
			reqBuffer += "ONESYMBOLREQ|" + stock.symbol + "|" + stock.type
					+ "|$";
			try
			{
				// Each entry is placed by its own row, so hashtable order does not matter on the
				// board; an entry whose row lies outside 0 to 29 throws into the catch and is
				// requested but not shown.
				JComboBox typeCombo = (JComboBox) tableModel.getValueAt(
						stock.row, 0);
				typeCombo.setSelectedItem(new StringBuilder().append(stock.type)
						.toString());
				tableModel.setValueAt(typeCombo, stock.row, 0);

				JTextField symbolField = (JTextField) tableModel.getValueAt(
						stock.row, 1);
				symbolField.setText(new StringBuilder().append(stock.symbol)
						.toString());
				tableModel.setValueAt(symbolField, stock.row, 1);
			}
			catch (Exception ex)
			{
			}
		}

		updating = false;
		// Now request server
		try
		{
			// If not connected to server or nothing to request
			if (!ServerConnection.connected || symbolList.equals(""))
				return true;

			// For entries ABC REG and XYZ FUT the message is
			// "SYMBOLREQ|ABC,XYZ,|REG,FUT,|$ONESYMBOLREQ|ABC|REG|$ONESYMBOLREQ|XYZ|FUT|$~INDEXREQUEST|$".
			connection.send("SYMBOLREQ|" + symbolList + "|" + typeList
					+ "|$" + reqBuffer + "~INDEXREQUEST|$");

		}
		catch (Exception ex)
		{
			// Returns true when nothing is sent because the client is not connected or the page is
			// empty, and false after sending or when the send throws.
			return false;
		}
		return false;
	}

	// clears data rows

	final void clearRows()
	{

		// Blanks the quote labels and symbol field of every row and sets each type combo to the
		// empty choice.
		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 1; c < 16; c++)
			{
				JLabel statLabel = (JLabel) tableModel.getValueAt(r, c + 1);
				statLabel.setText("");
				tableModel.setValueAt(statLabel, r, c + 1);
			}
			JTextField symbolField = (JTextField) tableModel.getValueAt(r, 1);
			symbolField.setText("");
			tableModel.setValueAt(symbolField, r, 1);

			JComboBox typeCombo = (JComboBox) tableModel.getValueAt(r, 0);
			// Set around the combo change so TypeComboListener does not commit the blanked row.
			updating = true;
			typeCombo.setSelectedItem("");
			tableModel.setValueAt(typeCombo, r, 0);
			updating = false;
		}

	}

	final void requestCategory()
	{

		try
		{
			String catg = "";

			// Requests are only made in sector mode.
			if (sectorButton.isSelected() == false)
			{
				return;
			}

			// The board and sectorSymbols are cleared before the new category's symbols are
			// requested.
			clearRows();
			sectorSymbols.clear();

			// Each category fills subCategoryCombo only when it differs from selectedCategory, so
			// choosing a sub-category keeps the list and its selection.
			if (categoryCombo.getSelectedItem().toString()
					.equalsIgnoreCase("INDEX WISE"))
			{
				// if category changed, reset subcategorycombo and enable now
				if (!selectedCategory.equalsIgnoreCase(categoryCombo
						.getSelectedItem().toString()))
				{

					// Set before the list is rebuilt: changing the items fires SubCategoryAction,
					// which calls this method again, and that nested call then sees the category
					// as current and does not rebuild.
					selectedCategory = categoryCombo.getSelectedItem()
							.toString();

					subCategoryCombo.removeAllItems();
					subCategoryCombo.addItem("KSE100");
					subCategoryCombo.addItem("KSE30");
					subCategoryCombo.addItem("KMI30");
					subCategoryCombo.addItem("KMIALL");

					subCategoryCombo.setEnabled(true);

				}

				// For example "~SYMBOLS|INDEX|KSE30$" when that sub-category is selected.
				this.connection.send("~SYMBOLS|INDEX|"
						+ subCategoryCombo.getSelectedItem().toString() + "$");

			}

			else if (categoryCombo.getSelectedItem().toString()
					.equalsIgnoreCase("SECTOR WISE"))
			{
				if (!selectedCategory.equalsIgnoreCase(categoryCombo
						.getSelectedItem().toString()))
				{
					selectedCategory = categoryCombo.getSelectedItem()
							.toString();

					subCategoryCombo.removeAllItems();
					subCategoryCombo.addItem("AUTOMOBILE ASSEMBLER");
					subCategoryCombo.addItem("AUTOMOBILE PARTS & ACCESSORIES");

					subCategoryCombo.addItem("CABLE & ELECTRICAL GOODS");
					subCategoryCombo.addItem("CASH-SETTLED FUTURE CONTRACT");

					subCategoryCombo.addItem("CEMENT");
					subCategoryCombo.addItem("CHEMICALS");
					subCategoryCombo.addItem("CLOSED-END-MUTUAL FUNDS");
					subCategoryCombo.addItem("COMMERCIAL BANKS");
					subCategoryCombo.addItem("DELIVERABLE FUTURE CONTRACT");
					subCategoryCombo.addItem("ENGINEERING");
					subCategoryCombo.addItem("FERTILIZER");
					subCategoryCombo.addItem("FOOD & PERSONAL CARE-PRUDUCTS");
					subCategoryCombo.addItem("GLASS & CERAMICS");
					subCategoryCombo.addItem("INSURANCE");

					subCategoryCombo.addItem("INVESTMENT BANKS/COS./SECURITIES");
					subCategoryCombo.addItem("JUTE");
					subCategoryCombo.addItem("LEASING COMPANIES");
					subCategoryCombo.addItem("LEATHER & TANNERIES");
					subCategoryCombo.addItem("MISCELLANEOUS");
					subCategoryCombo.addItem("MODARABAS");
					subCategoryCombo.addItem("MUTUAL FUND");
					subCategoryCombo
							.addItem("OIL & GAS EXPLORATION COMPANIES");
					subCategoryCombo.addItem("OIL & GAS MARKETING COMPANIES");
					subCategoryCombo.addItem("PAPER & BOARD");

					subCategoryCombo.addItem("PHARMACEUTICALS");
					subCategoryCombo
							.addItem("POWER GENERATION & DISTRIBUTION");
					subCategoryCombo.addItem("PROVISIONAL LISTED COMPANIES");
					subCategoryCombo.addItem("REFINERY");
					subCategoryCombo.addItem("SUGAR & ALLIED INDUSTRIES");

					subCategoryCombo.addItem("SYNTHETIC & RAYON");
					subCategoryCombo.addItem("TECHNOLOGY & COMMUNICATION");
					subCategoryCombo.addItem("TEXTILE COMPOSITE");
					subCategoryCombo.addItem("TEXTILE SPINNING");
					subCategoryCombo.addItem("TEXTILE WEAVING");
					subCategoryCombo.addItem("TOBACCO");
					subCategoryCombo.addItem("TRANSPORT");
					subCategoryCombo
							.addItem("VANASPATI & ALLIED INDUSTRIES");
					subCategoryCombo.addItem("WOOLEN");

				}

				// Sector lists, gainers and losers keep the sub-category enabled.
				subCategoryCombo.setEnabled(true);

				this.connection.send("~SYMBOLS|SECTOR|"
						+ subCategoryCombo.getSelectedItem().toString() + "$");
			}

			else if (categoryCombo.getSelectedItem().toString()
					.equalsIgnoreCase("GAINERS"))
			{

				if (!selectedCategory.equalsIgnoreCase(categoryCombo
						.getSelectedItem().toString()))
				{
					selectedCategory = categoryCombo.getSelectedItem()
							.toString();

					subCategoryCombo.removeAllItems();
					subCategoryCombo.addItem("BY PRICE");
					subCategoryCombo.addItem("BY PERCENT");

				}

				subCategoryCombo.setEnabled(true);

				// The "BY PRICE" choice sends "~SYMBOLS|Gainers|By Price|$"; "BY PERCENT" sends
				// "By Percentage".
				if (subCategoryCombo.getSelectedItem().toString()
						.equalsIgnoreCase("BY PRICE"))
					this.connection.send("~SYMBOLS|Gainers|By Price|$");
				else
					this.connection.send("~SYMBOLS|Gainers|By Percentage|$");

			}

			else if (categoryCombo.getSelectedItem().toString()
					.equalsIgnoreCase("LOSERS"))
			{

				if (!selectedCategory.equalsIgnoreCase(categoryCombo
						.getSelectedItem().toString()))
				{
					selectedCategory = categoryCombo.getSelectedItem()
							.toString();

					subCategoryCombo.removeAllItems();
					subCategoryCombo.addItem("BY PRICE");
					subCategoryCombo.addItem("BY PERCENT");

				}

				subCategoryCombo.setEnabled(true);

				if (subCategoryCombo.getSelectedItem().toString()
						.equalsIgnoreCase("BY PRICE"))
					this.connection.send("~SYMBOLS|Losers|By Price|$");
				else
					this.connection.send("~SYMBOLS|Losers|By Percentage|$");

			}

			else
			{
				// if VOLUME LEADERS, SPOT, UP LOCK, DOWN LOCK

				subCategoryCombo.setEnabled(false);

				// Categories without sub-categories disable that combo and send a fixed request,
				// such as "~SYMBOLS|Cap||$" for "UPPER LOCK".
				catg = categoryCombo.getSelectedItem().toString()
						.toUpperCase();

				if (catg.equalsIgnoreCase("VOLUME LEADERS"))
				{
					this.connection.send("~SYMBOLS|" + "VOLUMELEADERS"
							+ "|0|99999$");
				}

				else if (catg.equalsIgnoreCase("SPOT"))
					this.connection.send("~SYMBOLS|" + "Spot" + "||$");

				else if (catg.equalsIgnoreCase("UPPER LOCK"))
					this.connection.send("~SYMBOLS|" + "Cap" + "||$");

				else if (catg.equalsIgnoreCase("LOWER LOCK"))
					this.connection.send("~SYMBOLS|" + "Floor" + "||$");

				else
					return;
			}

		}
		catch (Exception e)
		{

		}
	}

	public static void isLeftClick(MouseEvent e)
	{

		SwingUtilities.isLeftMouseButton(e);

	}
	/**
	 * Hides or shows the panel with the page buttons and sector controls, following the check
	 * state of the popup item.
	 */
	public final void toggleStatistics()
	{
		if(statisticsItem.isSelected()){
			topPanel.setVisible(true);
		}
		else{
			topPanel.setVisible(false);
		}
		
	}
}

// End of class 'MarketWatchFrame'

// Listeners created by MarketWatchFrame. Each one hands the event to a MarketWatchFrame method.

// Leaving a row's symbol field commits the symbol of that row.
class RowSymbolFocusListener extends java.awt.event.FocusAdapter
{
	private final MarketWatchFrame adaptee;

	RowSymbolFocusListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	/**
	 * The row is found by comparing the event source with each static symbol field.
	 */
	public void focusLost(java.awt.event.FocusEvent e)
	{
		for (int i = 0; i < MarketWatchFrame.rowCount; i++)
		{
			if (e.getSource() == MarketWatchFrame.symbolFields[i])
			{
				adaptee.commitSymbol(i);
				return;
			}
		}
	}
}

// Released rather than clicked: when a click starts editing the cell, the table passes the press
// and release on to the field, but no click.
class SymbolMouseListener extends java.awt.event.MouseAdapter
{
	private final MarketWatchFrame adaptee;

	SymbolMouseListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseReleased(java.awt.event.MouseEvent e)
	{
		adaptee.onSymbolFieldClicked(e);
	}
}

// A market chosen in a row's combo commits that row, except while the code itself sets combos
// (updating).
class TypeComboListener implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	TypeComboListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		// Skips events raised while the code itself is changing combos.
		if (MarketWatchFrame.updating)
		{
			return;
		}
		for (int i = 0; i < MarketWatchFrame.rowCount; i++)
		{
			if (e.getSource() == MarketWatchFrame.typeCombos[i])
			{
				adaptee.commitSymbol(i);
				return;
			}
		}
	}
}

/**
 * Every key press on the table goes to handleArrowKey, which wraps the highlight on up and down
 * and drops it on escape.
 */
class TableKeyListener extends java.awt.event.KeyAdapter
{
	private final MarketWatchFrame adaptee;

	TableKeyListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void keyPressed(java.awt.event.KeyEvent e)
	{
		adaptee.handleArrowKey(e);
	}
}

// Clicked, so a right click is never the popup trigger there and a double click opens Market By
// Order (handleTableMouse).
class TableMouseListener extends java.awt.event.MouseAdapter
{
	private final MarketWatchFrame adaptee;

	TableMouseListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(java.awt.event.MouseEvent e)
	{
		adaptee.handleTableMouse(e);
	}
}

// Keys reach the hidden input field after a table click.
class InputKeyListener extends java.awt.event.KeyAdapter
{
	private final MarketWatchFrame adaptee;

	InputKeyListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void keyPressed(java.awt.event.KeyEvent e)
	{
		adaptee.clearAndHandleKey(e);
	}
}

// Popup menu items: the windows open for the highlighted row (selectedRow).
class MboAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	MboAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openMarketByOrder();
	}
}

class IntraDayAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	IntraDayAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openGraphIntraDay(false);
	}
}

class MbpAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	MbpAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openMarketByPrice();
	}
}

class HistoryAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	HistoryAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openGraphHistory(false, "");
	}
}

class PointsFiguresAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	PointsFiguresAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openPointsAndFigures();
	}
}

class PriceHistoryAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	PriceHistoryAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.owner.openPriceHistory(false, "");
	}
}

class StatisticsAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	StatisticsAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.toggleStatistics();
	}
}

// A page button shows that page: the board is cleared, the sector controls are disabled and
// the page's symbols are filled in and requested.
class PageAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;
	/**
	 * The page number, 1 to 3, passed to sendSymbols.
	 */
	private final int page;

	PageAction(MarketWatchFrame adaptee, int page)
	{
		this.adaptee = adaptee;
		this.page = page;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		// The board is cleared before sendSymbols, because sendSymbols only writes the rows that
		// have entries on the new page.
		adaptee.categoryCombo.setEnabled(false);
		adaptee.subCategoryCombo.setEnabled(false);
		adaptee.clearRows();
		adaptee.sendSymbols(page);
	}
}

class Page1Action extends PageAction
{
	Page1Action(MarketWatchFrame adaptee)
	{
		super(adaptee, 1);
	}
}

class Page2Action extends PageAction
{
	Page2Action(MarketWatchFrame adaptee)
	{
		super(adaptee, 2);
	}
}

class Page3Action extends PageAction
{
	Page3Action(MarketWatchFrame adaptee)
	{
		super(adaptee, 3);
	}
}

// Sector mode enables the category controls and requests the chosen category. requestCategory
// disables the sub-category again for the categories that have none.
class SectorAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	SectorAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.categoryCombo.setEnabled(true);
		adaptee.subCategoryCombo.setEnabled(true);
		adaptee.requestCategory();
	}
}

class CategoryAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	CategoryAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.requestCategory();
	}
}

class SubCategoryAction implements java.awt.event.ActionListener
{
	private final MarketWatchFrame adaptee;

	SubCategoryAction(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		adaptee.requestCategory();
	}
}

// A choice in the category combo already arrives through CategoryAction, so a click only goes to
// the click test.
class CategoryMouseListener extends java.awt.event.MouseAdapter
{
	private final MarketWatchFrame adaptee;

	CategoryMouseListener(MarketWatchFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(java.awt.event.MouseEvent e)
	{
		MarketWatchFrame.isLeftClick(e);
	}
}
