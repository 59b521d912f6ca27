/*
 * Tree dialog for picking saved queries under the connected project areas. The constructor feeds
 * the tree from the connected project area registry and installs a validator that only allows
 * confirming when at least one query handle is selected. The result is narrowed to query handles,
 * and getResult and the validator share that narrowing. A viewer filter hides queries passed to
 * setFilteredQueries, and a context menu offers login for a single selected project area.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.rcp.ui.LoginAction;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.navigator.QueriesContentProvider;
import com.ibm.team.workitem.rcp.ui.internal.navigator.QueryDomainLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.navigator.QueryDomainViewerSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class QuerySelectionDialog extends ElementTreeSelectionDialog {
    
    /**
     * Shared statuses with no message; the validator only needs their severity to enable or
     * disable confirmation.
     */
    private static final IStatus INVALID_SELECTION_STATUS = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", null, null); //$NON-NLS-1$
    private static final IStatus VALID_SELECTION_STATUS = new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", null, null); //$NON-NLS-1$

    /**
     * Reads fFiltered on every call, so a set installed by setFilteredQueries applies at the next
     * filtering pass; while it is null nothing is hidden, and non-query elements are never hidden.
     */
    private ViewerFilter fFilter = new ViewerFilter() {
    
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (fFiltered != null) {
                if (element instanceof IQueryDescriptorHandle) {
                    return !fFiltered.contains(element);
                }
            }
            return true;
        }
        
    };
    
    /**
     * Null until setFilteredQueries is called.
     */
    private ItemHandleAwareHashSet<IQueryDescriptorHandle> fFiltered;
    
    public QuerySelectionDialog(Shell parent) {
        // The one-argument form always hides queries that have parameter variables.
        this(parent, true);
    }
    
    /**
     * Creates a query selection dialog with filtering for queries that contain parameter variables, based on the given Boolean value 
     * @param parent 
     * @param filterQueriesWithParamVariables when true, queries with parameter variables are not shown
     */
	public QuerySelectionDialog(Shell parent, boolean filterQueriesWithParamVariables) {
		super(parent, new QueryDomainLabelProvider(), new QueriesContentProvider(ConnectedProjectAreaRegistry.getDefault(), false, true, filterQueriesWithParamVariables));
        setMessage(Messages.QuerySelectionDialog_AVAILABLE_QUERIES_MESSAGE); 
        setStatusLineAboveButtons(false);
        // Starts with every connected project area as input; callers can narrow it later with
        // configureProjectAreas.
        configureProjectAreas(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null));
        setValidator(new ISelectionStatusValidator() {
        
            public IStatus validate(Object[] selection) {
                // The selection array is ignored; a selection of only folders or project areas
                // yields an empty list and blocks confirmation.
                if (getSelectedQueries().isEmpty()) {
                    return INVALID_SELECTION_STATUS;
                }
                return VALID_SELECTION_STATUS;
            }
            
        });
    }

	protected TreeViewer createTreeViewer(Composite parent) {
	    TreeViewer viewer = super.createTreeViewer(parent);
	    viewer.setSorter(new QueryDomainViewerSorter());
	    viewer.addFilter(fFilter);
	    // Expands three levels so queries below project areas are visible without manual
	    // expansion.
	    viewer.expandToLevel(3);
	    installContextMenu(viewer);
	    return viewer;
	}

    private void installContextMenu(TreeViewer viewer) {
        // The login action starts with an empty selection; the listener below passes it the
        // repository (origin) of a single selected project area, or an empty selection otherwise.
        final LoginAction loginAction = new LoginAction(StructuredSelection.EMPTY); 
        final MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuManager.add(loginAction);
        final Menu menu = menuManager.createContextMenu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        viewer.addSelectionChangedListener(
                new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        IProjectAreaHandle projectArea = getProjectArea(event.getSelection());
                        if(projectArea != null) {
                            loginAction.selectionChanged(loginAction, new StructuredSelection(projectArea.getOrigin()));
                        } else {
                            loginAction.selectionChanged(loginAction, StructuredSelection.EMPTY);
                        }
                    }    
                });
    }
    
    private IProjectAreaHandle getProjectArea(ISelection selection) {
        // Returns a project area only for a non-empty structured selection of exactly one project
        // area handle; selecting two project areas, or one query, gives null.
        if (!selection.isEmpty()){
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ecss = (IStructuredSelection)selection;
                if (ecss.size() == 1) {
                    if (ecss.getFirstElement() instanceof IProjectAreaHandle) {
                        return (IProjectAreaHandle)ecss.getFirstElement();
                    }
                }
            }
        }
        return null;
    }
    
    public void configureProjectAreas(Collection<IProjectAreaHandle> projectAreas) {
        // The array of handles becomes the tree input; an empty collection gives an empty tree.
        IProjectAreaHandle[] projectAreaArray = projectAreas.toArray(new IProjectAreaHandle[projectAreas.size()]);
        Set<ITeamRepository> repos = new HashSet<ITeamRepository>();
        for (IProjectAreaHandle projectAreaHandle : projectAreaArray) {
            repos.add((ITeamRepository) projectAreaHandle.getOrigin());
        }
        setInput(projectAreaArray);
    }
	
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.dialogs.SelectionDialog#getResult()
     */
    public Object[] getResult() {
        // Callers receive only query handles, never the folders or project areas also selected in
        // the tree.
        return getSelectedQueries().toArray();
    }            
    
    public List<IQueryDescriptorHandle> getSelectedQueries() {
        // The raw result holds every selected tree element; the loop keeps query handles in order,
        // e.g. [project area, q1, q2] becomes [q1, q2].
        Object[] rawResult = super.getResult();
        ArrayList<IQueryDescriptorHandle> finalResults = new ArrayList<IQueryDescriptorHandle>(rawResult.length);
        for (int i=0;i<rawResult.length;i++) {
            if ( rawResult[i] instanceof IQueryDescriptorHandle) {
                finalResults.add((IQueryDescriptorHandle)rawResult[i]);
            }
        }
        return finalResults;
    }

    protected IStatus handleTeamException(String message, TeamRepositoryException e) {
        // The error is shown in the dialog's status area and also returned to the caller.
        IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, message, e); //$NON-NLS-1$
        updateStatus(status);     
        return status;
    }

    public void setFilteredQueries(List<? extends IQueryDescriptorHandle> filtered) {
        // Each call replaces any earlier set rather than adding to it.
        fFiltered = new ItemHandleAwareHashSet<IQueryDescriptorHandle>();
        fFiltered.addAll(filtered);        
    }
}
