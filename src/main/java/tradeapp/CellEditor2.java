package tradeapp;

/**
 * Editor of the market tables (market watch, MBO, MBP): the same as CellEditor.
 */
class CellEditor2 extends CellEditor {
}
