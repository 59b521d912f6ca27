/*
 * Static helpers for the result view. They read a binding's value from a SelectResult and can pass
 * it through a value handler. They also open the result view in the active workbench page and map
 * an x position in the table to the binding name of the column found there.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;

public class Util {
    
    public static String getBindingValue(SelectResult selectResult, String bindingName) {
        return getBindingValue(new BindingSelection(bindingName, selectResult), null);
    }
    
    /**
     * A value already carried by the selection wins; otherwise the binding is looked up by name.
     * The handler only sees non-null values, wrapped in a new BindingSelection that carries the
     * value found.
     */
    public static String getBindingValue(IBindingSelection selection, IValueHandler valueHandler) {
        String bindingValue = selection.getBindingValue();
        if (bindingValue == null) {
            Binding binding  = Util.findBinding(selection.getSelectResult(), selection.getBindingName());
            
            if (binding != null ) {
                bindingValue = binding.getValue();
            } 
        }
        
        if (bindingValue != null && valueHandler != null) {
            return valueHandler.convertValue(new BindingSelection(selection.getBindingName(), bindingValue, selection.getSelectResult(), selection.getRepository()));
        }
        return bindingValue;
    }

    /**
     * Returns the first binding whose name matches, or null if none does. selectResult must be
     * non-null.
     */
    private static Binding findBinding(SelectResult selectResult, String bindingName) {
        
        for(Binding binding: selectResult.getBindings()) {
            if (binding.getName().equals(bindingName)) {
                return binding;
            }
        }
        return null;
    }

    /**
     * Needs an active window and page. If the view cannot be created, the stack trace is printed
     * and null is returned.
     */
    public static final SelectResultView openQueryView() {
        try {
            return (SelectResultView) AutomationUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SelectResultView.class.getName());
        }
        catch (PartInitException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the binding name stored on the column under the given x position,
     * honouring the current column order.
     */
    public static String getBindingAt(Table table, int pos) {
        String bindingName = null;
        
        TableColumn[] columns = table.getColumns();
        int width = 0;
        int[] order = table.getColumnOrder();
        // Walks the columns in display order, adding up their widths. With widths 30, 150, 150 and
        // pos 200, the walk passes 30 and 180 and stops at the third column shown. It returns null
        // past the last column, or when the column found has no data, as with the leading column.
        for(int i = 0; i < columns.length; i++) {
            final TableColumn column = columns[order[i]];
            
            if (pos < (width + column.getWidth())) {
                return (String) column.getData();
            } else {
                width += column.getWidth();
            }
        }

        return bindingName;
    }
}
