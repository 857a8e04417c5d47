package tradeapp;

/**
 * A symbol placed on a market watch row: the row, the symbol, its company name and market type.
 */
class QuoteEntry {

    int row;
    String symbol;
    String name;
    String type;

    /**
     * fillSector stores one of these under the key "row|symbol|type".
     */
    QuoteEntry(int row, String symbol, String name, String type) {
        this.row = row;
        this.symbol = symbol;
        this.name = name;
        this.type = type;
    }
}
