/*
 * Drives the main window's menus through the app as Vtrade starts it and checks that each menu
 * item opens its window or dialog. Each test gets a fresh app on a new port from setUp and stops
 * it in tearDown. Menu tests that need a session first call loggedIn, which switches the frame to
 * its logged-in state without any server login. After that, choose picks a menu item and
 * internalFrame waits for the window titled after it.
 */
package tradeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main window started through Vtrade: each menu item's handler reaches its window or dialog, with no server. */
public class MenuJobsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh port per test keeps one run's app state from leaking into the next.
        AppHarness.start(AppHarness.freePort());
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stop();
    }

    private static void loggedIn() throws Exception {
        // The user type and the menu state are set together on the event thread, so the menus see
        // a consistent logged-in frame.
        AppHarness.edt(() -> {
            TradeFrame.userType = "N";
            AppHarness.frame.showLoggedInState();
            return null;
        });
    }

    @Test
    public void loginWithoutServerSaysItCannotConnect() throws Exception {
        AppHarness.choose("File", "Login");
        UserLoginWindow login = (UserLoginWindow) AppHarness.internalFrame("User Login");
        AppHarness.edt(() -> {
            login.userField.setText("ali");
            login.passwordField.setText("secret");
            return null;
        });
        AppHarness.click(login.loginButton);
        AppHarness.dialogText("Cannot connect to the server");
        // The failed login must leave Login enabled so the user can retry.
        assertTrue(AppHarness.edt(() -> AppHarness.frame.loginItem.isEnabled()));

        // a settings folder that cannot be made (its parent is a file) still starts logged out
        AppHarness.stop();
        // createTempFile makes a plain file, so a settings folder under that file's path can never
        // be created.
        Vtrade.settingsDir = File.createTempFile("settings", "").getPath() + File.separator + "settings" + File.separator;
        Vtrade.dataDir = Vtrade.dataPath = Vtrade.settingsDir;
        // Restarts so the app reads the unusable folder at startup.
        AppHarness.restart();
        assertTrue(AppHarness.edt(() -> AppHarness.frame.loginItem.isEnabled()));
        assertFalse(AppHarness.menuItem("Trading", "Buy Order").isEnabled());
    }

    @Test
    public void monitorMenuOpensItsWindows() throws Exception {
        loggedIn();
        String[] items = {"Market Watch", "Message Window", "Market By Order", "Market By Price",
            "Net Equity / Exposure Equation", "Portfolio", "Outstanding Orders", "Daily Trade Log"};
        for (String item : items) {
            AppHarness.choose("Monitor", item);
            AppHarness.internalFrame(item);
        }
        AppHarness.choose("Monitor", "Exchange Statistics");
        // Exchange Statistics opens no internal frame; its effect is the index combo box becoming
        // visible.
        assertTrue(AppHarness.edt(() -> AppHarness.frame.indexComboBox.isShowing()));
    }

    @Test
    public void tradingMenuOpensTheOrderFrameWithItsSideAndKind() throws Exception {
        loggedIn();
        String[][] items = {{"Buy Order", "Buy Order", "BUY"}, {"Sell Order", "Sell Order", "SELL"},
            {"Short Sell", "Sell Order", "SHORT"}, {"Leverage", "Buy Order", "LBUY"},
            {"Change Order", "Change former order (not recommended)", "CHANGE"}, {"Cancel Order", "Cancel order", "CANCEL"}};
        for (String[] item : items) {
            AppHarness.choose("Trading", item[0]);
            OrderFrame order = (OrderFrame) AppHarness.internalFrame(item[1]);
            // Change and Cancel show their choice in the order-kind box, and the other items show
            // it in the side box. For example, Short Sell opens the "Sell Order" window with side
            // SHORT.
            String shown = AppHarness.edt(() -> item[2].equals("CHANGE") || item[2].equals("CANCEL")
                    ? (String) order.orderKindBox.getSelectedItem() : (String) order.sideBox.getSelectedItem());
            // The menu item name is the assertion message, so a failure names the item.
            assertEquals(item[0], item[2], shown);
        }
        AppHarness.choose("Trading", "Accounts List");
        AppHarness.internalFrame("Accounts List");
    }

    @Test
    public void servicesMenuOpensGraphsAndSetup() throws Exception {
        loggedIn();
        String[] items = {"Graph - IntraDay", "Graph - History", "Price History", "Market Screen Setup"};
        for (String item : items) {
            AppHarness.choose("Services", item);
            AppHarness.internalFrame(item);
        }
    }

    @Test
    public void aboutWithoutServerSaysSo() throws Exception {
        AppHarness.choose("Help", "About");
        AppHarness.dialogText("not connected with the server");
    }
}
