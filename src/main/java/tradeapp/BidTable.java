/*
 * Picks a renderer and editor per cell instead of per column: a renderer or editor set on the
 * column wins. Otherwise, when the column reports only Object, the lookup uses the class of the
 * value actually stored in that cell, so cells holding components reach the defaults registered
 * for their type.
 */
package tradeapp;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class BidTable extends JTable{
	
	BidTable() {}

	BidTable(MarketByPriceFrame marketbypricefrm){
		
		
	}
	    public final TableCellRenderer getCellRenderer(int row, int column){
	    TableColumn tableColumn = getColumnModel().getColumn(column);
	    TableCellRenderer renderer = tableColumn.getCellRenderer();
	    if (renderer == null) {
	    	Class class1 = getColumnClass(column);
	      // JTable's default lookup walks up superclasses, so a JLabel cell resolves to a renderer
	      // registered for JComponent; a null cell keeps the Object default.
	      if (class1.equals(Object.class) && getValueAt(row, column) != null)
	      {
	        class1 = getValueAt(row, column).getClass();
	      }
	      renderer = getDefaultRenderer(class1);
	    }
	    return renderer;
	  }

	  public  final TableCellEditor getCellEditor(int row, int column) 
	  {
	    TableColumn tableColumn = getColumnModel().getColumn(column);
	    TableCellEditor editor = tableColumn.getCellEditor();
	    if (editor == null) {
	      Class class1 = getColumnClass(column);
	      if (class1.equals(Object.class) && getValueAt(row, column) != null)
	      {
	        class1 = getValueAt(row, column).getClass();
	      }
	      editor = getDefaultEditor(class1);
	    }
	    return editor;
	  }

	
	
}
