package tradeapp;

/**
 * Table of the buy side of Market By Order: a BidTable (renderer and editor looked up by the cell value's class).
 */
class BuyTable extends BidTable {

    /**
     * Nothing is set up here; the table behaves exactly as BidTable.
     */
    BuyTable(MarketByOrder frame) {
    }
}
