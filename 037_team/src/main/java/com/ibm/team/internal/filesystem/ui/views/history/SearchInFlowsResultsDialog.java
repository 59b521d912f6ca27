/*
 * Shows the outcome of a search for a change set in flow targets. If no report in the collection
 * holds a non-empty workspace list, the dialog shows an information icon and a not-found message.
 * Otherwise it shows a one-column table of workspaces, loaded through a query on the connection's
 * repository and resolved workspace. The dialog area, button bar and shell title each call
 * hasSearchResults on the same collection, so they agree only while that collection stays
 * unchanged. Any button press closes the dialog and returns that button's id from open(), which
 * the caller then tests.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.queries.WorkspaceFlowTargetQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetFlowReport;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Displays whether a change set was found in a search of any flow targets.  If found,
 * display the workspaces the change set resides in. 
 */
public class SearchInFlowsResultsDialog extends TrayDialog {
	
	/**
	 * Button ids that buttonPressed returns as the dialog's return code, so the caller can tell
	 * which extra button closed the dialog.
	 */
	public static final int SHOW_HISTORY_ID = 100;
	public static final int SEARCH_AGAIN_ID = 101;
	
	private final IWorkspaceConnection workspace;
	private final Collection<IChangeSetFlowReport> searchResults;
	/**
	 * Created only by createButtonsForButtonBar when there are results, and null otherwise. The
	 * selection listener that uses it is added only in the results branch, where the button also
	 * exists.
	 */
	private Button showHistoryButton;

	/**
	 * The searchResults collection is kept by reference and is read again by every
	 * hasSearchResults call.
	 */
	protected SearchInFlowsResultsDialog(IShellProvider parentShell, IWorkspaceConnection workspace, IChangeSet changeSet, Collection<IChangeSetFlowReport> searchResults) {
		super(parentShell);
		this.workspace = workspace;
		this.searchResults = searchResults;
	}

	/**
	 * Defines the dialog's contents.  If the search did not find the change set in
	 * any flow targets, display a label that only tells that information.  If the
	 * change set was found, show the workspaces the change set resides in.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Not-found layout: a two-column grid puts the icon and the wrapped message on one row.
		if (! hasSearchResults()) {
        	Label icon = new Label(composite, SWT.NULL);
        	icon.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        	GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(icon);
        	
        	Label notFoundLabel = new Label(composite, SWT.WRAP);
        	notFoundLabel.setText(Messages.SearchInFlowsResultsDialog_changeSetNotFoundLabel);
        	// The 300 DLU width hint fixes the wrap width, so a long message wraps instead of
        	// widening the dialog.
        	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1).applyTo(notFoundLabel);
        	
        	GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(2).generateLayout(composite);
        }
        else {
        	Label foundLabel = new Label(composite, SWT.WRAP);
        	foundLabel.setText(Messages.SearchInFlowsResultsDialog_changeSetFoundLabel);
        	        	        	
        	// A single unlabeled column; FULL_SELECTION lets a click anywhere on a row select it.
        	final Table flowTable = new Table(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	        flowTable.setHeaderVisible(false);
	        
	        // Letting the composite grab both directions lets the table grow when the dialog is
	        // resized.
	        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
	        
            final SimpleTableViewer viewer = new SimpleTableViewer(flowTable, null, null);
            new LabelColumn(viewer, Messages.SearchInFlowsResultsDialog_workspacesColumn, -1);
            
            IOperationRunner runner = new JobRunner(true);
            
            // The query is built from the connection's repository and resolved workspace plus the
            // workspace list from getWorkspaces, and runs through the JobRunner above.
            viewer.setInput(new WorkspaceFlowTargetQuery(workspace.teamRepository(), workspace.getResolvedWorkspace(), getWorkspaces(), runner));
        	
            viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // The cast requires every table element to be an AbstractPlaceWrapper. An
                    // empty selection yields null and disables Show History again.
                    AbstractPlaceWrapper selection = (AbstractPlaceWrapper) viewer.getSelection().getFirstElement();
                    showHistoryButton.setEnabled(selection != null);
                }
            });
            
            // Default single column, so the found label sits above the table.
            GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
        }
        
        return composite;
    }
	
	/**
	 * Return the workspaces in which the change set resides.
	 */
	private Collection<IWorkspaceHandle> getWorkspaces() {
		// Reads only the first report and ignores any later ones. It returns null for an empty
		// collection, which createDialogArea never hits because it calls this only after
		// hasSearchResults returned true.
		Iterator iter = searchResults.iterator();

		if (iter.hasNext()) {
			IChangeSetFlowReport changeSetFlowReport = (IChangeSetFlowReport) iter.next();
			return changeSetFlowReport.getWorkspaces();
		}
		
		return null;
	}

	/**
	 * If any of the workspaces associated with the change set are flow targets, return true.
	 */
	private boolean hasSearchResults() {
		// Returns true on the first report with a non-null, non-empty workspace list. For example,
		// reports with null, empty and one-workspace lists return true at the third report. An
		// empty collection returns false.
		Iterator iter = searchResults.iterator();

		while (iter.hasNext()) {
			IChangeSetFlowReport changeSetFlowReport = (IChangeSetFlowReport) iter.next();
			if (changeSetFlowReport.getWorkspaces() != null && changeSetFlowReport.getWorkspaces().size() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button; Search Again is always offered.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, SEARCH_AGAIN_ID, Messages.SearchInFlowsResultsDialog_searchAgainButton, false);
        
        // Show History exists only when there are results, and it starts disabled until the table
        // listener sees a selection.
        if (hasSearchResults()) {
	        showHistoryButton = createButton(parent, SHOW_HISTORY_ID, Messages.SearchInFlowsResultsDialog_showHistoryButton, false);
	        showHistoryButton.setToolTipText(Messages.SearchInFlowsResultsDialog_showHistoryButtonTooltip);
	        showHistoryButton.setEnabled(false);
        }
    }
    
    /**
	 * Places a title in the title bar of the dialog.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title uses the same test as the dialog area, so the title and the contents match.
		newShell.setText(hasSearchResults() ? Messages.SearchInFlowsResultsDialog_found : Messages.SearchInFlowsResultsDialog_notFound);
	}
	
    /**
	 * Determines the action to take based on which button was pressed.
	 */
	protected void buttonPressed(int buttonId) {
		// Every button, OK included, closes the dialog with its own id as the return code,
		// bypassing the base okPressed handling.
		setReturnCode(buttonId);
    	close();
	}
}
