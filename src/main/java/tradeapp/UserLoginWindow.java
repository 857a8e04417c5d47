/*
 * Logs a user in over a fresh server connection. login opens the connection and starts its reader
 * thread. It registers the connection as the main window's connection, request stream and active
 * session, then sends the user and the encrypted password. The reply returns through the
 * connection's dispatch to loginReply, which finds this frame by its title. On OK the reply's
 * fields fill the session state, the main windows open and this frame closes; on failure
 * loginFailed undoes the registration and re-enables the Login button.
 */
package tradeapp;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Logs the user in: opens the session connection to the server, sends the user and the encrypted
 * password, and on the server's OK fills the session state of the main window.
 */
public class UserLoginWindow extends JInternalFrame {

    private final TradeFrame owner;
    private ServerConnection connection;
    JTextField userField = new JTextField();
    JPasswordField passwordField = new JPasswordField();
    JButton loginButton = new JButton("Login");
    private JButton cancelButton = new JButton("Cancel");

    public UserLoginWindow(TradeFrame owner) {
        // The title "User Login" is how dispatch finds this frame for the reply; not resizable,
        // but closable.
        super("User Login", false, true, false, false);
        this.owner = owner;
        // Null layout: every component is placed by the bounds set below.
        JPanel panel = new JPanel(null);
        JLabel userLabel = new JLabel("User");
        userLabel.setBounds(new Rectangle(15, 15, 70, 20));
        userField.setBounds(new Rectangle(90, 15, 150, 20));
        JLabel passwordLabel = new JLabel("Password");
        passwordLabel.setBounds(new Rectangle(15, 45, 70, 20));
        passwordField.setBounds(new Rectangle(90, 45, 150, 20));
        loginButton.setBounds(new Rectangle(50, 80, 85, 25));
        cancelButton.setBounds(new Rectangle(145, 80, 85, 25));
        UserLoginWindow_loginButton_actionAdapter loginAction = new UserLoginWindow_loginButton_actionAdapter(this);
        loginButton.addActionListener(loginAction);
        // Enter in the password field logs in just as the button does.
        passwordField.addActionListener(loginAction);
        cancelButton.addActionListener(new UserLoginWindow_cancelButton_actionAdapter(this));
        panel.add(userLabel);
        panel.add(userField);
        panel.add(passwordLabel);
        panel.add(passwordField);
        panel.add(loginButton);
        panel.add(cancelButton);
        getContentPane().add(panel);
        setSize(270, 150);
        setVisible(true);
    }

    /** Connects and sends ~LOGIN|user|encrypted password|$; the reply comes to loginReply. */
    final void login() {
        String user = userField.getText().trim();
        if (user.equals("")) {
            userField.grabFocus();
            return;
        }
        try {
            // A failed connect is caught inside ServerConnection, which leaves output null, so the
            // check below covers both ways of failing.
            connection = new ServerConnection(owner, null, TradeFrame.serverName, new Integer(TradeFrame.serverPort));
        } catch (Exception e) {
            connection = null;
        }
        if (connection == null || connection.output == null) {
            JOptionPane.showMessageDialog(this, "Cannot connect to the server", "User Login", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The reader thread must be running before the login is sent, since the ~LOGIN| reply
        // reaches loginReply through it.
        connection.thread = new Thread(connection);
        connection.thread.start();
        owner.connectionHandle = connection;
        TradeFrame.requestStream = connection.output;
        owner.sessionManager.activeSession = connection;
        // Disabled until the reply, so a second click cannot open another connection; loginFailed
        // enables it again.
        loginButton.setEnabled(false);
        try {
            connection.send("~LOGIN|" + user + "|" + TradeFrame.cipher.encrypt(new String(passwordField.getPassword())) + "|$");
        } catch (Exception e) {
            loginFailed("Cannot send the login");
        }
    }

    /**
     * ~LOGIN|FAIL|message, or ~LOGIN|OK|user|userType|clientCode|clientId|clientName|customerNo|
     * account modes|expected pin|market state|show all messages|session token|accounts|server info...
     * (accounts: clientId,clientCode,name separated by ';'; the server info is the rest of the line).
     */
    final void loginReply(String line) {
        // Limit 15 keeps the server info whole: for "~LOGIN|OK|u|...|tok|acc|s0|s1" f[14] is
        // "s0|s1". f[0] is the code itself, so the reply's fields start at f[1].
        String[] f = line.split("\\|", 15);
        if (f.length < 15 || !f[1].equals("OK")) {
            // "~LOGIN|FAIL|Bad password" shows "Bad password"; a reply with no message shows
            // "Login failed".
            loginFailed(f.length > 2 ? f[2] : "Login failed");
            return;
        }
        TradeFrame.loggedInUser = f[2];
        TradeFrame.userType = f[3];
        TradeFrame.clientCode = f[4];
        owner.clientName = f[6];
        owner.customerNo = f[7];
        // Each mode is on when its letter appears: "AC" turns on A and C but not B.
        owner.accountModeA = f[8].indexOf('A') >= 0;
        owner.accountModeB = f[8].indexOf('B') >= 0;
        owner.accountModeC = f[8].indexOf('C') >= 0;
        owner.expectedPin = f[9];
        // OrderFrame compares the state with == "preopen"
        owner.marketState = f[10].intern();
        // First character of the flag, or 'N' when it is empty.
        TradeFrame.showAllMessages = f[11].length() > 0 ? f[11].charAt(0) : 'N';
        TradeFrame.sessionToken = f[12];
        owner.katsAccounts.clear();
        TradeFrame.clientsByCode.clear();
        String[] accounts = f[13].split(";");
        for (int i = 0; i < accounts.length; i++) {
            // Limit 3 lets a name contain commas; entries without all three parts are skipped.
            // Each account is stored under its id and under its code.
            String[] a = accounts[i].split(",", 3);
            if (a.length == 3) {
                AccountEntry entry = new AccountEntry(a[0], a[2]);
                owner.katsAccounts.put(a[0], entry);
                TradeFrame.clientsByCode.put(a[1], entry);
            }
        }
        TradeFrame.serverInfo = f[14];
        // the broker code the trade log's saved files carry
        Vtrade.brokerCode = TradeFrame.splitString(f[14], "|")[7];
        owner.showLoggedInState();
        owner.setClientId(f[5]);
        owner.showIndexPanel();
        owner.openMarketWatch();
        dispose();
    }

    private void loginFailed(String message) {
        // Undoes everything login registered, so the main window no longer points at this
        // connection.
        connection.disconnect();
        owner.connectionHandle = null;
        TradeFrame.requestStream = null;
        owner.sessionManager.activeSession = null;
        loginButton.setEnabled(true);
        JOptionPane.showMessageDialog(this, message, "User Login", JOptionPane.ERROR_MESSAGE);
    }
}

class UserLoginWindow_loginButton_actionAdapter implements ActionListener {
    private final UserLoginWindow adaptee;
    UserLoginWindow_loginButton_actionAdapter(UserLoginWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.login(); }
}

class UserLoginWindow_cancelButton_actionAdapter implements ActionListener {
    private final UserLoginWindow adaptee;
    UserLoginWindow_cancelButton_actionAdapter(UserLoginWindow adaptee) { this.adaptee = adaptee; }
    public void actionPerformed(ActionEvent e) { adaptee.dispose(); }
}
