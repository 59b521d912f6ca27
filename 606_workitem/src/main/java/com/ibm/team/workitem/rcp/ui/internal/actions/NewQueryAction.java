/*
 * Creates a new work item query and opens it in the query editor. It works either as an object
 * contribution, fed by selectionChanged and setActivePart, or as a plain action built with a part
 * and a selection. run resolves a project area and an optional team area from the first selected
 * element, validates the repository, creates the query through that repository's query client and
 * hands it to the editor.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action to create a new query
 */
public class NewQueryAction extends Action implements IObjectActionDelegate {

	/**
	 * Latest structured selection. It stays null after the no-argument constructor until
	 * selectionChanged supplies one, and the selection helpers treat null like an empty selection.
	 */
	private IStructuredSelection fSelection;
	/**
	 * Part that supplies the shell and page; when it is null, the active shell and the active
	 * workbench page are used instead.
	 */
	private IWorkbenchPart fWorkbenchPart;
	
	public NewQueryAction() {
		super();
	}

	public NewQueryAction(IWorkbenchPart part, IStructuredSelection selection) {
		fWorkbenchPart= part;
		fSelection= selection;
	}

	public NewQueryAction(IWorkbenchPart part) {
		this(part, StructuredSelection.EMPTY);
	}

	public void run() {
        Shell shell = getShell();
        // Without a shell neither the picker dialog nor the editor can be shown, so the action
        // quietly does nothing.
        if (shell == null) {
            return;
        }
        
        // The project area is resolved first because that may open a picker dialog; a null result,
        // such as a cancelled pick, skips all the work below.
        IProjectAreaHandle projectArea = getProjectAreaFromSelection(shell, fSelection);
        ITeamAreaHandle teamArea = getTeamAreaFromSelection(fSelection);
        
        if (projectArea != null) {
        	ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
        	IStatus status = FoundationUIUtils.validateRepository(teamRepository, true, null);

        	// Any status that is not OK ends run with no query and no editor.
        	if (status.isOK()) {
	        	IQueryClient client = (IQueryClient) teamRepository.getClientLibrary(IQueryClient.class);
	        	// The query starts with an empty name; naming and editing happen in the editor
	        	// opened below.
	        	IQueryDescriptor query = client.createQuery(projectArea, "com.ibm.team.workitem.workItemType", //$NON-NLS-1$
	        			"", null); //$NON-NLS-1$

	        	// A team area taken from the same selection is attached as an association, so a
	        	// query started from a team area node is linked to that team.
	        	if (teamArea != null) {
	        		IAssociation association = query.getAssociations().createAssociation(teamArea);
	        		query.getAssociations().associate(association);	
	        	}

	        	// Takes the page from the part's site when a part is known, else the active page;
	        	// a null page means no editor opens.
	        	IWorkbenchPage page = null;
	        	if (fWorkbenchPart != null) {
	        		page = fWorkbenchPart.getSite().getPage();
	        	} else {
	        		page = FoundationUIUtils.getActivePage();
	        	}
	
	        	if (page != null)
	        		QueriesUI.editQuery(page, query);
	        }
        }
	}

    private Shell getShell() {
		if (fWorkbenchPart != null && fWorkbenchPart.getSite() != null) {
			return fWorkbenchPart.getSite().getShell();
		}
		// Display.getCurrent returns a display only on a UI thread, so this fallback expects run
		// to be called there.
		return Display.getCurrent().getActiveShell();
	}

	/**
	 * Checks the first element only. A project area handle is returned as is, another process area
	 * handle yields its project area when its state is known, then an adapter is tried, and
	 * anything else falls back to the default area.
	 */
	private IProjectAreaHandle getProjectAreaFromSelection(Shell shell, IStructuredSelection newSelection) {
	    if (newSelection == null || newSelection.isEmpty()) {
            return getDefaultProjectArea(shell);
        }
        Object object= newSelection.getFirstElement();
        if (object instanceof IProjectAreaHandle) {
            return (IProjectAreaHandle) object;
        } if (object instanceof IProcessAreaHandle) {
            IProcessArea item = getFullState((IProcessAreaHandle) object);
            if (item != null) {
                return item.getProjectArea();
            }
        }
        if (object instanceof IAdaptable) {
            IProjectAreaHandle handle= (IProjectAreaHandle)((IAdaptable)object).getAdapter(IProjectAreaHandle.class);
            if (handle != null) {
                return handle;
            }
        }        
        return getDefaultProjectArea(shell);
    }

    /**
     * Prefers the configured default project area and opens the picker only when there is none;
     * the picker's result may be null.
     */
    private IProjectAreaHandle getDefaultProjectArea(Shell shell) {
        IProjectAreaHandle projectArea = ConnectedProjectAreas.getInstance().getDefaultProjectArea();
        if (projectArea == null) {
            projectArea = ProjectAreaPicker.showDialog(shell, false);
        }
        return projectArea;
    }

	/**
	 * Returns a team area from the first element only, either directly or through an adapter,
	 * which may itself return null.
	 */
	private ITeamAreaHandle getTeamAreaFromSelection(IStructuredSelection newSelection) {
	    if (newSelection == null || newSelection.isEmpty()) {
	    	return null;
	    }
	    Object object= newSelection.getFirstElement();
	    if (object instanceof ITeamAreaHandle) {
	    	return (ITeamAreaHandle) object;
	    }
	    if (object instanceof IAdaptable) {
	    	return (ITeamAreaHandle) ((IAdaptable)object).getAdapter(ITeamAreaHandle.class);
	    }
	    return null;
	}

    /**
     * Uses the handle's own full state when present; otherwise it asks the item manager for a
     * shared copy it already knows, which can be null, and the caller checks for that.
     */
    private IProcessArea getFullState(IProcessAreaHandle handle) {
        if (handle.hasFullState()) {
            return (IProcessArea) handle.getFullState();
        }
        
        ITeamRepository repository = (ITeamRepository) handle.getOrigin();
        return (IProcessArea) repository.itemManager().getSharedItemIfKnown(handle);
    }
    
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections are ignored, so the previous selection stays in place.
		if (selection instanceof IStructuredSelection)
			fSelection= (IStructuredSelection)selection;
	}

}
