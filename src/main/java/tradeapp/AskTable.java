package tradeapp;

/**
 * Table of the ask side of Market By Price: a BidTable (renderer and editor looked up by the cell value's class).
 */
class AskTable extends BidTable {

    /**
     * Nothing is set up here; the table behaves exactly as BidTable.
     */
    AskTable(MarketByPriceFrame frame) {
    }
}
