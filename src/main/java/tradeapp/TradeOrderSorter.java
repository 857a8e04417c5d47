package tradeapp;

import java.util.Comparator;

/**
 * Orders trade log entries (OrderEntry) by order number.
 */
class TradeOrderSorter implements Comparator {

    public int compare(Object a, Object b) {
        String x = ((OrderEntry) a).orderNo;
        String y = ((OrderEntry) b).orderNo;
        // Null sorts as "", i.e. first. The order is textual, so "10" comes before "9".
        return (x == null ? "" : x).compareTo(y == null ? "" : y);
    }
}
