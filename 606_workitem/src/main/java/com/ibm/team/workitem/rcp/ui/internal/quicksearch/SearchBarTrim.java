/*
 * Hosts a QuickSearch control in the workbench window trim at a fixed width of 400 pixels and
 * applies the plugin's trim-visibility preference to it.
 */
package com.ibm.team.workitem.rcp.ui.internal.quicksearch;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.menus.AbstractWorkbenchTrimWidget;

public class SearchBarTrim extends AbstractWorkbenchTrimWidget
{
    private final static int CONTROL_WIDTH= 400;
    private QuickSearch fQuickSearch;

    public void dispose()
    {
        if (fQuickSearch != null) {
            fQuickSearch.dispose();
            fQuickSearch= null;
        }
    }

    public void fill(Composite parent, int oldSide, int newSide)
    {
        // Builds the control only once. After dispose clears the field, the next fill builds a new
        // one.
        if (fQuickSearch == null) {
            fQuickSearch= new QuickSearch(parent, getWorkbenchWindow());
            fQuickSearch.getControl().setLayoutData(new RowData(CONTROL_WIDTH, SWT.DEFAULT));
            fQuickSearch.setQuickSearchTrimVisibility(WorkItemRCPUIPlugin.getDefault().getQuickSearchTrimVisibilityPreference());
        }
    }
}
