/*
 * Shows process areas in a bordered, single-selection tree that is sorted by label. A content
 * provider supplies the tree and hides archived areas and teams without development lines
 * according to its filter flags. A selection listener stores the last selected process area so
 * callers can read it through getSelectedProcessArea. The filters must be set only after
 * createTreeViewer has created the content provider.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.rcp.ui.ProcessAreaContentProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * An embedable part for selecting process areas from a repository.
 */
public class ProcessAreaSelectionPart {

    private TreeViewer fTreeViewer;
    private ProcessAreaContentProvider fContentProvider;
    /**
     * Last process area the user picked; null until the first such selection.
     */
    private IProcessArea fSelectedArea;
    
    /**
     * Creates a part nested in the given composite.
     */
    public ProcessAreaSelectionPart(Composite parent, boolean allowArchivedAreas) {
        this(parent, allowArchivedAreas, true /* showTeamsWithNoDevelopmentLine */);
    }
    
    /**
     * Creates a part nested in the given composite.
     */
    public ProcessAreaSelectionPart(Composite parent, boolean allowArchivedAreas, 
    		final boolean showTeamsWithNoDevelopmentLine) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        createTreeViewer(composite);

        // The checkbox exists only when archived areas are allowed, so without it the archived
        // filter stays as first set.
        if (allowArchivedAreas) {
	        final Button showArchivedButton = new Button(composite, SWT.CHECK);
	        showArchivedButton.setText(Messages.ProcessAreaSelectionPart_0);
            showArchivedButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	// Reads the checkbox state on every toggle, and always passes the teams flag
	            	// that the constructor was given.
	            	setFilters(showArchivedButton.getSelection(), showTeamsWithNoDevelopmentLine);
	            }
	        });
        }

        // Must follow createTreeViewer, since setFilters uses fContentProvider, which is still
        // null before that call.
        setFilters(allowArchivedAreas, showTeamsWithNoDevelopmentLine);
    }

    private TreeViewer createTreeViewer(Composite parent) {
        // SWT.SINGLE allows at most one selected element, so the first element is the whole
        // selection.
        fTreeViewer = new TreeViewer(new Tree(parent, SWT.SINGLE | SWT.BORDER));
        fContentProvider = new ProcessAreaContentProvider();
        fTreeViewer.setContentProvider(fContentProvider);            
        fTreeViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                Object firstElement = selection.getFirstElement();
                // Selecting a node that is not a process area, or clearing the selection, leaves
                // the previously stored area in place.
                if (firstElement instanceof IProcessArea) {
                    setSelectedProcessArea((IProcessArea) firstElement);
                }
            }
        });
        // A plain ViewerComparator orders siblings by their label text.
        fTreeViewer.setComparator(new ViewerComparator());
        GridData data = new GridData(GridData.FILL_BOTH);
        fTreeViewer.getTree().setLayoutData(data);
        return fTreeViewer;
    }
    
    private void setSelectedProcessArea(IProcessArea selectedArea) {
        fSelectedArea = selectedArea;
    }

    /**
     * @return Returns the selected selection or null if no selection has been made
     */
    public IProcessArea getSelectedProcessArea() {
        return fSelectedArea;
    }

    /**
     * @param viewerInput the input of the tree viewer
     */
    public void setInput(Object viewerInput) {
        getTreeViewer().setInput(viewerInput);
    }

    /**
     * Only the content provider is released here; nulling it makes a second call do nothing, and
     * setFilters must not be called afterwards.
     */
    public void dispose() {
        if (fContentProvider != null) {
            fContentProvider.dispose();
            fContentProvider = null;
        }
    }

    /**
     * @return Returns the tree viewer
     */
    public TreeViewer getTreeViewer() {
        return fTreeViewer;
    }

    protected void setShowArchived(boolean show) {
        // Always keeps teams without development lines visible and changes only the archived
        // filter.
        setFilters(show, true /* showTeamsWithoutDevelopmentLines */);
    }
    
    protected void setFilters(boolean showArchived, boolean showTeamsWithoutDevelopmentLines) {
        fContentProvider.setFilters(showArchived, showTeamsWithoutDevelopmentLines);
    }
}
