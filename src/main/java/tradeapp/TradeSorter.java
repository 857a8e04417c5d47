package tradeapp;

import java.util.Comparator;

/**
 * Orders trade log entries (OrderEntry) by symbol.
 */
class TradeSorter implements Comparator {

    public int compare(Object a, Object b) {
        String x = ((OrderEntry) a).symbol;
        String y = ((OrderEntry) b).symbol;
        // Null sorts as "", i.e. first. The comparison is case-sensitive: "Z" comes before "a".
        return (x == null ? "" : x).compareTo(y == null ? "" : y);
    }
}
