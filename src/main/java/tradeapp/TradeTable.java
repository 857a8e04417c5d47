package tradeapp;

/**
 * Table of the trade log: a BidTable (renderer and editor looked up by the cell value's class).
 */
class TradeTable extends BidTable {

    /**
     * Everything is set up by the BidTable no-argument constructor.
     */
    TradeTable(TradeLogWindow frame) {
    }
}
