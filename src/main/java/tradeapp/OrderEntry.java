/*
 * Holds the fields of one order or trade as strings, set once by the constructor. remaining starts
 * at the full volume, so a new order counts as wholly unfilled.
 */
package tradeapp;

/**
 * One order or trade as the order windows, the message window and the trade log keep it.
 */
class OrderEntry {

    String symbol;
    String price;
    String volume;
    String account;
    String orderNo;
    String type;
    String status;
    String placer;
    String remark;
    String dealer;
    String time;
    String market;
    String ticket;
    String remaining;

    OrderEntry(String symbol, String price, String volume, String account, String orderNo, String type, String status,
            String placer, String remark, String dealer, String time, String market, String ticket, boolean tracked) {
        this.symbol = symbol;
        this.price = price;
        this.volume = volume;
        this.account = account;
        this.orderNo = orderNo;
        this.type = type;
        this.status = status;
        this.placer = placer;
        this.remark = remark;
        this.dealer = dealer;
        this.time = time;
        this.market = market;
        this.ticket = ticket;
        // At construction nothing is filled yet, so remaining equals volume; for example, an order
        // for 500 starts with 500 remaining.
        this.remaining = volume;
    }
}
