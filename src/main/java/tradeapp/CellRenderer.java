package tradeapp;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the component held in the cell as it is. The windows colour those components
 * themselves, so the table's selection and focus state are not used.
 */
class CellRenderer implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Every cell value must be a Component; anything else throws ClassCastException while
        // painting.
        return (Component) value;
    }
}
