package tradeapp;

/**
 * Renderer of the market tables (market watch, MBO, MBP): the same as CellRenderer.
 */
class CellRenderer2 extends CellRenderer {
}
