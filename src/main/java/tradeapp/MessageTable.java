package tradeapp;

/**
 * Table of the Message Window: a BidTable (renderer and editor looked up by the cell value's class).
 */
class MessageTable extends BidTable {

    MessageTable(MessageWindow frame) {
    }
}
