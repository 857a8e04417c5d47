/*
 * Checks the account windows against the data files the server answers from: each expected value
 * is recomputed here from accounts.txt, holdings.txt and quotes.txt with BigDecimal and formatted
 * like the screen. The recomputed values are compared with Swing table models or labels read on
 * the event thread. Windows fill from server replies, so most checks poll with AppHarness.waitFor
 * until the shown rows or values match.
 */
package tradeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Portfolio, net equity, the accounts list and the accounts at risk against the server stand-in. */
public class AccountJobsTest extends ServerTestBase {


    /**
     * Two decimals, half-even, never exponent notation: 2.345 gives "2.34", 2.355 gives "2.36",
     * 1E+3 gives "1000.00".
     */
    static String money(BigDecimal d) {
        return d.setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString();
    }

    /** The stand-in's last price of a symbol (its REG quote), from quotes.txt. */
    static BigDecimal last(String symbol) throws Exception {
        for (String[] q : ServerJobsTest.data("quotes.txt", symbol)) {
            if (q[1].equals("REG")) {
                return new BigDecimal(q[3]);
            }
        }
        // A symbol with no REG row fails the test at once instead of being priced at zero.
        throw new AssertionError("no quote " + symbol);
    }

    /** An account's rows as the Portfolio shows them, from holdings.txt priced at quotes.txt. */
    static List<List<String>> holdings(String id) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        for (String[] h : ServerJobsTest.data("holdings.txt", id)) {
            // The second and third fields are quantity and cost; quantity is shown as written, the
            // rest rounded. Example: quantity 10, cost 100, last 105.5 gives value 1055.00 and
            // gain 10 × 5.5 = 55.00.
            BigDecimal qty = new BigDecimal(h[2]), cost = new BigDecimal(h[3]), price = last(h[1]);
            rows.add(Arrays.asList(h[1], h[2], money(cost), money(price), money(qty.multiply(price)),
                    money(qty.multiply(price.subtract(cost)))));
        }
        return rows;
    }

    /** cash, holdings value, exposure (no open orders), net equity, margin % of an account, from the data files. */
    static List<String> equity(String id) throws Exception {
        // Cash is the fourth field of the account's first accounts.txt row; the loop sums quantity
        // times last price over its holdings.
        BigDecimal cash = new BigDecimal(ServerJobsTest.data("accounts.txt", id).get(0)[3]), value = BigDecimal.ZERO;
        for (String[] h : ServerJobsTest.data("holdings.txt", id)) {
            value = value.add(new BigDecimal(h[2]).multiply(last(h[1])));
        }
        BigDecimal net = cash.add(value);
        // Margin is net as a percentage of holdings value, kept to ten places before money rounds
        // it: cash 500 and value 1000 give net 1500 and 150.00. Without a positive value it is
        // 100, which also avoids dividing by zero.
        BigDecimal margin = value.signum() > 0 ? net.multiply(new BigDecimal(100)).divide(value, 10, BigDecimal.ROUND_HALF_EVEN) : new BigDecimal(100);
        return Arrays.asList(money(cash), money(value), "0.00", money(net), money(margin));
    }

    static List<List<String>> rows(DefaultTableModel model) throws Exception {
        // Reading on the event thread keeps replies from changing the model mid-read;
        // String.valueOf turns a null cell into "null".
        return AppHarness.edt(() -> {
            List<List<String>> rows = new ArrayList<>();
            for (int r = 0; r < model.getRowCount(); r++) {
                List<String> row = new ArrayList<>();
                for (int c = 0; c < model.getColumnCount(); c++) {
                    row.add(String.valueOf(model.getValueAt(r, c)));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    static List<String> values(NetEquityWindow w) throws Exception {
        return AppHarness.edt(() -> {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < w.valueLabels.length; i++) {
                values.add(w.valueLabels[i].getText());
            }
            return values;
        });
    }

    static void waitForRows(PortfolioWindow w, List<List<String>> expected) throws Exception {
        // The "shown" part of the message is built once, before polling, so a timeout reports the
        // rows as they were when the wait began.
        AppHarness.waitFor("the rows " + expected + " (shown: " + rows(w.model) + ")", () -> rows(w.model).equals(expected));
    }

    static void waitForValues(NetEquityWindow w, List<String> expected) throws Exception {
        AppHarness.waitFor("the values " + expected + " (shown: " + values(w) + ")", () -> values(w).equals(expected));
    }

    static void loginDealer() throws Exception {
        ServerJobsTest.login("dealer", "dealer123");
        AppHarness.internalFrame("Market Watch");
    }

    @Test
    public void portfolioShowsTheHoldingsOfTheAccountInItsField() throws Exception {
        loginDealer();
        AppHarness.choose("Monitor", "Portfolio");
        PortfolioWindow w = (PortfolioWindow) AppHarness.internalFrame("Portfolio");
        // The dealer's Portfolio is expected to open on 1002; Enter in the account field reloads
        // it for 1003.
        waitForRows(w, holdings("1002"));
        AppHarness.enter(w.accountField, "1003");
        waitForRows(w, holdings("1003"));
    }

    @Test
    public void netEquityShowsTheEquationOfTheAccountInItsField() throws Exception {
        loginDealer();
        AppHarness.click(AppHarness.edt(() -> AppHarness.find(AppHarness.frame.toolBar, JButton.class, " N ")));
        NetEquityWindow w = (NetEquityWindow) AppHarness.internalFrame("Net Equity / Exposure Equation");
        waitForValues(w, equity("1002"));
        AppHarness.enter(w.accountField, "1001");
        waitForValues(w, equity("1001"));
    }

    @Test
    public void accountChosenInTheListIsTheClientOfTheOrderPortfolioAndNetEquity() throws Exception {
        loginDealer();
        AppHarness.choose("Monitor", "Portfolio");
        AppHarness.choose("Monitor", "Net Equity / Exposure Equation");
        AppHarness.choose("Trading", "Buy Order");
        OrderFrame order = (OrderFrame) AppHarness.internalFrame("Buy Order");
        AppHarness.choose("Trading", "Accounts List");
        AccountsListWindow list = (AccountsListWindow) AppHarness.internalFrame("Accounts List");
        List<List<String>> expected = new ArrayList<>();
        for (String[] a : ServerJobsTest.data("accounts.txt", null)) {
            // Expected accounts are those whose fifth field, a comma list, names dealer; each row
            // keeps the first and third fields.
            if (Arrays.asList(a[4].split(",")).contains("dealer")) {
                expected.add(Arrays.asList(a[0], a[2]));
            }
        }
        assertEquals(expected, rows(list.model));

        AppHarness.edt(() -> {
            // Index 2 must be account 1003, so this depends on the order of accounts.txt; Enter
            // goes straight to the table's key listeners.
            list.table.setRowSelectionInterval(2, 2);
            AppHarness.press(list.table, KeyEvent.VK_ENTER);
            return null;
        });
        assertEquals("Client ID: 1003", AppHarness.edt(() -> AppHarness.frame.clientIdButton.getText()));
        assertEquals("1003", AppHarness.edt(() -> order.accountField.getText()));
        waitForRows((PortfolioWindow) AppHarness.internalFrame("Portfolio"), holdings("1003"));
        // "Net Equity" finds the longer title because frames are matched by title prefix.
        waitForValues((NetEquityWindow) AppHarness.internalFrame("Net Equity"), equity("1003"));
    }

    @Test
    public void dealersLoginShowsTheAccountsUnderTheirMargin() throws Exception {
        loginDealer();
        AccountsAtRiskWindow w = (AccountsAtRiskWindow) AppHarness.internalFrame("Account(s) at Risk");
        // Once the list has any row, every row's second column must equal its account's third
        // accounts.txt field.
        AppHarness.waitFor("the accounts at risk", () -> w.model.getRowCount() > 0);
        for (List<String> row : rows(w.model)) {
            assertEquals(ServerJobsTest.data("accounts.txt", row.get(0)).get(0)[2], row.get(1));
        }
    }

    /** A client's portfolio opens on its own account; another account is not its to see, and it gets no margin list. */
    @Test
    public void accountTheUserMayNotTradeShowsTheServersAnswerAndNoRows() throws Exception {
        ServerJobsTest.loginAndWatch();
        AppHarness.choose("Monitor", "Portfolio");
        PortfolioWindow w = (PortfolioWindow) AppHarness.internalFrame("Portfolio");
        waitForRows(w, holdings("1001"));
        AppHarness.enter(w.accountField, "1002");
        AppHarness.waitFor("the server's answer", () -> w.messageLabel.getText().equals("Account 1002 not found"));
        assertEquals(0, (int) AppHarness.edt(() -> w.model.getRowCount()));
        // This user is expected to get no at-risk window, so findFrame gives null.
        assertNull(AppHarness.edt(() -> AppHarness.frame.findFrame("Account(s) at Risk")));
    }
}
