package tradeapp;

/**
 * Table of the Outstanding Orders: a BidTable (renderer and editor looked up by the cell value's class).
 */
class OrderTable extends BidTable {

    OrderTable(OutstandingOrdersFrame frame) {
    }
}
