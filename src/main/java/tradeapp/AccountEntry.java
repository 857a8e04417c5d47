package tradeapp;

/**
 * An account the logged-in user may trade: its client id and the account holder's name.
 */
class AccountEntry {

    /**
     * The key AccountsListWindow sorts, filters and chooses accounts by.
     */
    String clientId;
    String name;

    AccountEntry(String clientId, String name) {
        this.clientId = clientId;
        this.name = name;
    }
}
