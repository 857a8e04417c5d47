package tradeapp;

/**
 * Table of the sell side of Market By Order: a BidTable (renderer and editor looked up by the cell value's class).
 */
class SellTable extends BidTable {

    /**
     * Everything is set up by the BidTable no-argument constructor.
     */
    SellTable(MarketByOrder frame) {
    }
}
