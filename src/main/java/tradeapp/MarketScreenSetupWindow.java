/*
 * Edits the market watch's font size and ten colours. Each colour is held as the background of its
 * own button. The window starts from the colours currently set in Vtrade, or fixed defaults, and
 * from the font size on MarketSetting.inf's first line. Save turns the combo and buttons into
 * lines of MarketSetting.inf. If a Market Watch frame is open, Save first saves its symbols and
 * then calls its refreshColors.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Internal frame for the market watch's font size and colours. Save writes MarketSetting.inf in
 * the order MarketWatchFrame.loadSettings reads it and makes an open Market Watch reload it.
 */
public class MarketScreenSetupWindow extends JInternalFrame {

    /** The keys of MarketSetting.inf after fontSize, in the order loadSettings reads them. */
    static final String[] keys = {"marketBackgroundColor", "marketForegroundColor", "buyerColumsColor",
        "sellerColumnsColor", "changePlusColor", "changeNegativeColor", "changeStableColor",
        "rowSelectionColor", "blinkLightPlusColor", "blinkLightNegativeColor"};
    /**
     * Display names, parallel to keys: names[i] labels the button whose colour is saved under
     * keys[i].
     */
    static final String[] names = {"Background", "Foreground", "Buyer columns", "Seller columns",
        "Change plus", "Change negative", "Change stable", "Row selection", "Blink plus", "Blink negative"};

    TradeFrame owner;
    JComboBox fontSizeCombo = new JComboBox(new String[] {"9", "10", "11", "12", "13", "14", "15", "16", "18", "20"});
    /**
     * Each button's background is the colour that Save writes, so the buttons themselves hold the
     * edited state.
     */
    JButton[] colorButtons = new JButton[keys.length];

    public MarketScreenSetupWindow(TradeFrame owner) {
        super("Market Screen Setup", true, true, false, true);
        this.owner = owner;
        // The market watch's current colours (set by its loadSettings), else its defaults.
        Color[] colors = {
            current(Vtrade.marketBackground, new Color(188, 188, 188)),
            current(Vtrade.marketForeground, new Color(0, 0, 0)),
            current(Vtrade.buyerColumnsColor, new Color(0, 0, 150)),
            current(Vtrade.sellerColumnsColor, new Color(212, 85, 185)),
            current(Vtrade.changePlusColor, new Color(0, 70, 0)),
            current(Vtrade.changeNegativeColor, new Color(223, 0, 0)),
            current(Vtrade.changeStableColor, new Color(0, 0, 255)),
            current(Vtrade.rowSelectionColor, new Color(148, 174, 198)),
            current(Vtrade.blinkLightPlusColor, new Color(255, 255, 200)),
            current(Vtrade.blinkLightNegativeColor, new Color(255, 255, 200))};
        // One row for the font size plus one per colour key: eleven rows of label and control.
        JPanel settingsPanel = new JPanel(new GridLayout(keys.length + 1, 2, 4, 4));
        settingsPanel.add(new JLabel("Font size"));
        // A non-editable JComboBox ignores an item that is not in its list. Selecting "12" first
        // means a saved size such as "17" leaves 12 selected rather than the first entry, 9.
        fontSizeCombo.setSelectedItem("12");
        fontSizeCombo.setSelectedItem(loadFontSize());
        settingsPanel.add(fontSizeCombo);
        for (int i = 0; i < keys.length; i++) {
            colorButtons[i] = new JButton(" ");
            colorButtons[i].setBackground(colors[i]);
            colorButtons[i].addActionListener(new ColorButtonListener(this, i));
            settingsPanel.add(new JLabel(names[i]));
            settingsPanel.add(colorButtons[i]);
        }
        JPanel buttonPanel = new JPanel();
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(new SetupSaveListener(this));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new SetupCloseListener(this));
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        getContentPane().add(settingsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setBounds(60, 60, 300, 400);
        setVisible(true);
    }

    /**
     * Uses the Vtrade colour when it has been set, otherwise the default. For example, a null
     * Vtrade.marketBackground gives grey 188,188,188.
     */
    private static Color current(Color color, Color defaultColor) {
        return color != null ? color : defaultColor;
    }

    /** The font size on MarketSetting.inf's first line, "12" when there is none. */
    private static String loadFontSize() {
        // Any failure to open or read the file, or a first line that is not a fontSize entry,
        // leaves "12".
        String size = "12";
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(Vtrade.settingsDir + "MarketSetting.inf", "r");
            // The first line is split on commas, so "fontSize,14" gives tokens {"fontSize", "14"}
            // and a size of "14".
            String[] tokens = MarketWatchFrame.splitTokens(in.readLine(), ",");
            if (tokens[0].equalsIgnoreCase("fontSize")) {
                size = tokens[1];
            }
        } catch (Exception e) {
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        return size;
    }

    /** Lets the user pick the colour of button i. */
    final void chooseColor(int i) {
        // The chooser starts at the button's current colour and returns null on cancel. In that
        // case the button, and so the saved colour, stays unchanged.
        Color color = JColorChooser.showDialog(this, names[i], colorButtons[i].getBackground());
        if (color != null) {
            colorButtons[i].setBackground(color);
        }
    }

    /** Writes MarketSetting.inf and makes an open Market Watch reload it. */
    final void saveSettings() {
        // One key-and-value line per setting, joined by CRLF, with the font size first. For
        // example, "fontSize,12" is followed by "marketBackgroundColor,188,188,188" and nine more
        // colour lines in keys order.
        String settings = "fontSize," + fontSizeCombo.getSelectedItem();
        for (int i = 0; i < keys.length; i++) {
            Color color = colorButtons[i].getBackground();
            settings = settings + "\r\n" + keys[i] + "," + color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        }
        TradeFrame.writeSettingFile("MarketSetting.inf", settings);
        // The open Market Watch is found by its frame title. Null means none is open, so the file
        // is only written.
        MarketWatchFrame marketWatch = (MarketWatchFrame) owner.findFrame("Market Watch");
        if (marketWatch != null) {
            // refreshColors resets the defaults, then reloads MarketSetting.inf and MarketSymbols.inf:
            // the symbols typed since the last save are saved first.
            owner.saveMarketSymbols();
            marketWatch.refreshColors();
        }
    }
}

/**
 * Holds the index of the colour its button edits, so all ten buttons share this one class.
 */
class ColorButtonListener implements ActionListener {
    private final MarketScreenSetupWindow adaptee;
    private final int index;
    ColorButtonListener(MarketScreenSetupWindow adaptee, int index) { this.adaptee = adaptee; this.index = index; }
    public void actionPerformed(ActionEvent e) { adaptee.chooseColor(index); }
}

class SetupSaveListener implements ActionListener {
    private final MarketScreenSetupWindow adaptee;
    SetupSaveListener(MarketScreenSetupWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.saveSettings(); }
}

class SetupCloseListener implements ActionListener {
    private final MarketScreenSetupWindow adaptee;
    SetupCloseListener(MarketScreenSetupWindow adaptee) { this.adaptee = adaptee; }
    /**
     * Closes without saving, so colour choices made since the last Save are dropped.
     */
    public void actionPerformed(ActionEvent e) { adaptee.dispose(); }
}
