package tradeapp;

/**
 * Table of the market watch: a BidTable (renderer and editor looked up by the cell value's class).
 */
class MarketTable extends BidTable {

    MarketTable(MarketWatchFrame frame) {
    }
}
