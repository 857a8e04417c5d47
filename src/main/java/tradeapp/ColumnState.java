package tradeapp;

/**
 * Sort state of a report table header: the model index of the column the rows were last
 * sorted by (-1 before the first sort).
 */
class ColumnState {

    /**
     * A model index, so moving columns in the view does not change it.
     */
    int sortColumn = -1;
}
