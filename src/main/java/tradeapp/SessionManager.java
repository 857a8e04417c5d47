package tradeapp;

/**
 * The logged-in session: the connection the login was made on. Logout ends it.
 */
class SessionManager {

    ServerConnection activeSession;

    /** Tells the server the session ends, then closes its connection. */
    void endSession() {
        if (activeSession != null) {
            // The logout goes out on the session's own connection, so it must be sent before
            // disconnect.
            activeSession.send("~LOGOUT|$");
            activeSession.disconnect();
        }
        // State is cleared even when no session existed. A null requestStream makes later
        // encrypted requests drop silently.
        activeSession = null;
        TradeFrame.sessionToken = "";
        TradeFrame.requestStream = null;
    }
}
