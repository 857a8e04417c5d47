package tradeapp;

/**
 * The last values of one market index, as the index panel shows them.
 */
class IndexQuote {

    String current;
    String change;
    String high;
    String low;
    String volume;
    String value;

    IndexQuote(String name, String current, String change, String high, String low, String volume, String value) {
        this.current = current;
        this.change = change;
        this.high = high;
        this.low = low;
        this.volume = volume;
        this.value = value;
    }
}
