/*
 * Eclipse view with a status label above a SelectResultTableViewer. createPartControl builds both
 * and registers the table's context menu with the view site, so menu contributions can see the
 * selected row. setInput passes results to the table and shows their count, and a null input shows
 * a retrieving message instead. Export requests are answered with the table's rows through
 * gatherExportData.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;
import com.ibm.team.enterprise.build.ui.data.export.IQueryResultExportSupplier;
import com.ibm.team.enterprise.build.ui.data.export.TableData;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class SelectResultView extends ViewPart implements IQueryResultExportSupplier {
    
    private Label statusLabel;
    private SelectResultTableViewer viewer;
    

    public SelectResultView() {
        super();
    }
    
    public void createPartControl(Composite parent) {
        
        Composite innerParent = new Composite(parent, SWT.NONE);
        // The inner composite uses a one-column grid, so the label sits above the table, which
        // grabs the remaining space.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(innerParent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(innerParent);
        this.statusLabel = new Label(innerParent, SWT.LEFT);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.statusLabel);
        
        this.viewer = new SelectResultTableViewer(innerParent);
        
        installContextMenu();

    }

    public void setFocus() {
        viewer.setFocus();
    }
    
    /**
     * A null input only changes the label; the table keeps showing whatever it had before.
     */
    public void setInput(ISelectResultInput selectInput) {
        
        if (selectInput != null) {
            this.viewer.setInput(selectInput);
            
            setStatusLabel(selectInput.getResults());
        } else {
            this.statusLabel.setText(Messages.SelectResultView_RETRIEVING_PACKAGES);
        }
    }
    
    public void open() {
        
        this.viewer.open();
    }

    private void setStatusLabel(List<SelectResult> results) {
        
        // A null list clears the label, while an empty list still shows a count of 0.
        if (results == null) {
            this.statusLabel.setText(""); 
        } else {
            this.statusLabel.setText(Messages.bind(Messages.QUERY_RESULT_VIEW_LABEL, results.size())); 
        }
    }
    
    
    private void installContextMenu() {

        // Menu Items         
        MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied before each showing, so its items are rebuilt by the registered
        // contributions every time it opens.
        contextMenuMgr.setRemoveAllWhenShown(true);
        
        this.viewer.installContextMenu(contextMenuMgr);  
           

        // The table viewer is the selection provider, so contributed menu items act on the
        // selected SelectResult.
        getSite().registerContextMenu(contextMenuMgr, viewer.getSelectionProvider());
    }

    @Override
    public TableData gatherExportData(IProgressMonitor monitor) {
        return this.viewer.getTableData(monitor);
    }

}
