/*
 * Starts the application and holds, as static fields, the state all windows share: settings
 * folders, lookup tables, display colours and number formats. main sets up the formats and folders
 * first, then builds and shows the main window on the Swing thread. The price helpers format
 * numbers with those formats and derive limit prices from a band around a price.
 */
package tradeapp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * The application: starts the main window and holds what every window shares.
 */
public class Vtrade {

    static String appName = "Vtrade";
    static String version = "1.0";
    static String iconName = "icon.png";
    static String backgroundImage = "background.png";
    static String settingsDir = "settings" + File.separator;
    static String dataDir = settingsDir;
    static String userFolder = "";
    /**
     * Joined once when the class loads; changing userFolder later does not by itself change
     * dataPath.
     */
    static String dataPath = dataDir + userFolder;
    static String brokerCode = "";
    static Hashtable companies = new Hashtable();
    static Hashtable companyGroups = new Hashtable();
    static Hashtable sessionCache = new Hashtable();
    static Hashtable orders = new Hashtable();
    static Hashtable trades = new Hashtable();
    static Hashtable exitOffsets = new Hashtable();
    static boolean saveMessages = false;
    static boolean showLocks = true;
    static int idleCount = 0;
    static int mouseState = 0;
    static Color marketBackground;
    static Color evenRowBackground;
    static Color marketForeground;
    static Color buyerColumnsColor;
    static Color sellerColumnsColor;
    static Color changePlusColor;
    static Color changeNegativeColor;
    static Color changeStableColor;
    static Color rowSelectionColor;
    static Color blinkLightPlusColor;
    static Color blinkLightNegativeColor;
    static NumberFormat numberFormat;
    static DecimalFormat priceFormat;
    static DecimalFormat qtyFormat;
    static DecimalFormat decimalFormat;

    public static void main(String[] args) {
        initialize();
        // initialize runs first so the formats exist before any window uses them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start();
            }
        });
    }

    /** Builds the main window, centres it on the screen and shows it. */
    static TradeFrame start() {
        TradeFrame frame = new TradeFrame();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = frame.getSize();
        // Centres the frame: an 800x600 frame on a 1920x1080 screen goes to (560, 240); a frame
        // larger than the screen is placed at 0.
        frame.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
        frame.setVisible(true);
        return frame;
    }

    /** Sets up the number formats and the settings folder. */
    static void initialize() {
        // US symbols keep '.' as the decimal point and ',' as the grouping mark whatever the
        // machine's locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        numberFormat = NumberFormat.getInstance(Locale.US);
        // priceFormat always shows two decimals (12.5 gives "12.50"), decimalFormat up to two
        // (12.50 gives "12.5"), and qtyFormat groups thousands (1234567 gives "1,234,567").
        priceFormat = new DecimalFormat("0.00", symbols);
        decimalFormat = new DecimalFormat("0.##", symbols);
        qtyFormat = new DecimalFormat("#,##0", symbols);
        new File(settingsDir).mkdirs();
        // mkdirs creates missing parent folders and does nothing when the folder already exists.
        new File(dataPath).mkdirs();
    }

    static String formatPrice(String s) {
        // Surrounding spaces are trimmed; text that is not a number throws NumberFormatException.
        return formatPrice(Double.parseDouble(s.trim()));
    }

    static String formatPrice(float f) {
        return formatPrice((double) f);
    }

    static String formatPrice(double d) {
        return priceFormat.format(d);
    }

    static String formatQty(String s) {
        return qtyFormat.format(Double.parseDouble(s.trim()));
    }

    static String formatVolume(double d) {
        return qtyFormat.format(d);
    }

    /** The circuit breaker band for a price: 5% of it, at least one rupee. */
    private static double priceBand(float price) {
        return Math.max(price * 0.05, 1.0);
    }

    static String upperPriceLimit(float price, String type) {
        // For 100 the band is 5, giving 105.00; for 10 the 0.50 band is raised to 1, giving 11.00.
        return formatPrice(price + priceBand(price));
    }

    static String lowerPriceLimit(float price, String type) {
        // Floored at zero: for 0.5 the band is 1, and 0.5 - 1 gives 0.00; for 100 the limit is
        // 95.00.
        return formatPrice(Math.max(0.0, price - priceBand(price)));
    }
}
