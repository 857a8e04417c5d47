package tradeapp;

import java.util.Comparator;

/**
 * Orders trade log entries (OrderEntry) by time.
 */
class TradeTimeSorter implements Comparator {

    public int compare(Object a, Object b) {
        String x = ((OrderEntry) a).time;
        String y = ((OrderEntry) b).time;
        // Null sorts as "", i.e. first. Textual order is chronological only for fixed-width times,
        // e.g. "09:05" before "10:00".
        return (x == null ? "" : x).compareTo(y == null ? "" : y);
    }
}
