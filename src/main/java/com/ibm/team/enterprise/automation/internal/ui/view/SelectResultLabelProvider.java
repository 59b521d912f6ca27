/*
 * Supplies cell text for a table of SelectResult rows. Column 0 stays empty. Each other column
 * reads the binding name stored as that column's data and computes the value in a UIUpdaterJob,
 * which the caller waits on. The binding name, result and computed text pass between the caller
 * and the job through instance fields, and setSelectResultInput must be called before any column
 * other than 0 is labeled.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class SelectResultLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * Each column's data is expected to hold the binding name shown in that column.
     */
    private Table table;
    private BindingExtensionFactory bindingExtensionFactory;
    private ISelectResultInput selectResultInput;

    /**
     * Created on the first label request and then reused for every later cell.
     */
    private UIUpdaterJob _uiJob = null;

    /**
     * These fields carry input to the job and its output back, so each run uses whatever was set
     * last.
     */
    private String _bindingName = null;
    private String _text = null;
    private SelectResult _result = null;

    
    /**
     * Instantiates a new select result label provider.
     * 
     * @param table
     *            the table
     */
    public SelectResultLabelProvider(Table table) {
        this.table = table;
        this.bindingExtensionFactory = BindingExtensionFactory.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(final Object element, final int columnIndex) {
        // Elements that are not SelectResult, and column 0, fall through with this empty label.
        String label = ""; //$NON-NLS-1$
        if (element instanceof SelectResult) {
            SelectResult result = (SelectResult) element;
            switch (columnIndex) {
            case 0:
                break;
            default:
                String bindingName = (String) table.getColumn(columnIndex).getData();
                setBindingName(bindingName);
                setResult(result);
                // The existing job is cancelled before being scheduled again with the new binding
                // name and result.
                if(_uiJob != null)
                    _uiJob.cancel();
                else
                    _uiJob = new UIUpdaterJob(""){
                        @Override
                        public IStatus runInBackground(IProgressMonitor monitor) {
                            // Looks up a value handler by the input's namespace and the binding
                            // name, and stores the value it yields for the caller to read.
                            setText(Util.getBindingValue(
                                                         new BindingSelection(getBindingName(), SelectResultLabelProvider.this.getResult(), selectResultInput.getRepository()),
                                                         bindingExtensionFactory.getValueHandler(selectResultInput.getNamespace(), 
                                                         getBindingName())));
                            return super.runInBackground(monitor);
                        }

                        @Override
                        public IStatus runInUI(IProgressMonitor monitor) {
                            return super.runInUI(monitor);
                        }
                    };                    
                try {
                    _uiJob.schedule();
                    // join blocks until the job ends, so getText returns this run's text; on an
                    // exception the stack trace is printed and the label stays empty.
                    _uiJob.join();
                    label = getText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return label;
    }

    /**
     * Supplies the repository and namespace that the job reads.
     */
    public void setSelectResultInput(ISelectResultInput selectResultInput) {
        this.selectResultInput = selectResultInput;
    }
    
    
    protected void setBindingName(final String bindingName) {
        this._bindingName = bindingName;
    }

    protected String getBindingName() {
        return this._bindingName;
    }

    protected void setText(final String text) {
        this._text = text;
    }

    protected String getText() {
        return this._text;
    }

    protected void setResult(final SelectResult result) {
        this._result = result;
    }

    protected SelectResult getResult() {
        return this._result;
    }

}
