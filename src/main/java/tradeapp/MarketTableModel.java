package tradeapp;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells hold components. Only the input cells (a JTextField, JComboBox or
 * JCheckBox) can be edited; the JLabel cells that show data cannot.
 */
class MarketTableModel extends DefaultTableModel {

    public boolean isCellEditable(int row, int column) {
        Object value = getValueAt(row, column);
        // Decided from the cell's current value, so swapping a cell's component changes whether it
        // can be edited. Empty cells are read-only.
        return value instanceof JTextField || value instanceof JComboBox || value instanceof JCheckBox;
    }
}
