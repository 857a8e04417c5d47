package tradeapp;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits the component held in the cell in place (a text field, combo box or check box): the
 * component itself is the editor, and it is also the value written back to the model.
 */
class CellEditor extends AbstractCellEditor implements TableCellEditor {
    private Object component;

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // Kept so that getCellEditorValue returns this same component, which the model then holds
        // again. The value must be a Component.
        component = value;
        return (Component) value;
    }

    public Object getCellEditorValue() {
        return component;
    }
}
