/*
 * Presents work item queries and query folders as a team navigator domain under process area
 * categories. Opening a query shows its results, and opening a global configuration adapter runs
 * its select action. The context menu gets "new" actions for subtree roots, query folders and
 * configuration adapters. Content provider, label provider, sorter and comparer are created on
 * first request and cached, and dispose releases and clears the two providers. Dropping queries on
 * a team area folder passes the checks in performDrop and then schedules a background job. That
 * job runs reAssociateQueries, which may ask for confirmation on the UI thread and then saves the
 * edited working copies through the repository's IQueryClient.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.GlobalConfigurationReferenceAdapter;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewQueryAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewWorkItemsFromTemplateWizardAction;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;
import com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;

public class WorkItemQueryDomain extends Domain {

	/**
	 * Built on first call to getContentProvider. Disposed and set to null in dispose, so a later
	 * call builds a fresh provider.
	 */
	private QueriesContentProvider fContentProvider;
	private IElementComparer fComparer;
	private ViewerSorter fViewerSorter;
	private ITreePathLabelProvider fLabelProvider;

	/**
	 * Opens the new work item wizard for the project area captured at construction, whatever is
	 * selected when it runs.
	 */
	private class NewWorkItemAction extends Action {
		private IProjectAreaHandle fProjectArea;

		public NewWorkItemAction(IProjectAreaHandle projectAreaHandle) {
			super(Messages.WorkItemQueryDomain_SUB_NEW_WORKITEM_ACTION);
			setImageDescriptor(ImagePool.WORKITEM_CREATE);
			setDisabledImageDescriptor(ImagePool.WORKITEM_CREATE_DISABLED);
			fProjectArea = projectAreaHandle;
		}

		@Override
		public void run() {
			NewWorkItemWizard wizard = new NewWorkItemWizard(fProjectArea);
			wizard.init(getWorkbenchPart().getSite().getWorkbenchWindow().getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			dialog.open();
		}
	}

	/**
	 * Only the first selected element is examined. Returns true when this domain handled the open
	 * itself; other elements go to the superclass.
	 */
	@Override
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if (selection.getFirstElement() instanceof IQueryDescriptor) {
			QueriesUI.showQueryResults(site.getWorkbenchWindow(), (IQueryDescriptor) selection.getFirstElement());
			return true;
		} else if (selection.getFirstElement() instanceof GlobalConfigurationReferenceAdapter) {
			GlobalConfigurationReferenceAdapter adapter =(GlobalConfigurationReferenceAdapter) selection.getFirstElement();
			Action defaultAction = new GlobalConfigurationSelectAction(getShell(), adapter);
			defaultAction.run();
			return true;
		}
		return super.open(site, selection);
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {

		// Menu entries are added only for a single selection. Multi-selections get only what the
		// superclass contributes.
		if (selection.size() == 1) {
			Object selected = selection.getFirstElement();
			if (selected instanceof DomainSubtreeRoot) {
				Object categoryElement = ((DomainSubtreeRoot)selected).getCategoryElement();
				// A team area subtree root is mapped to its project area, so the cast on the next
				// line expects every other category element to be a project area handle.
				if (categoryElement instanceof ITeamArea) {
					categoryElement = ((ITeamArea)categoryElement).getProjectArea();
				}
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)categoryElement;
				MenuManager newMenu = new MenuManager(Messages.WorkItemQueryDomain_NEW_MENU);
				newMenu.add(new NewWorkItemAction(projectAreaHandle));
				newMenu.add(new NewWorkItemsFromTemplateWizardAction(Messages.WorkItemQueryDomain_SUB_NEW_WORKITEMS_FROM_TEMPLATE_ACTION, projectAreaHandle));
				newMenu.add(createNewQueryAction(projectAreaHandle, Messages.WorkItemQueryDomain_SUB_NEW_QUERY_ACTION));
				// appendToGroup in JFace throws IllegalArgumentException if the manager has no
				// group with this id, so the menu must already define it.
				manager.appendToGroup("jazz.new.group", newMenu);
			} else if ((selected instanceof PersonalQueryFolder)
					|| (selected instanceof TeamAreaQueryFolder)) {
			    // The folder itself becomes the selection handed to NewQueryAction, instead of a
			    // project area or a set of team areas.
			    manager.appendToGroup("jazz.new.group", createNewQueryAction(new StructuredSelection(selected), Messages.WorkItemQueryDomain_NEW_QUERY_ACTION));
			} else if (selected instanceof GlobalConfigurationReferenceAdapter) {
				GlobalConfigurationReferenceAdapter adapter =(GlobalConfigurationReferenceAdapter) selected;

				manager.appendToGroup("jazz.new.group", new GlobalConfigurationSelectAction(getShell(), adapter));
				manager.appendToGroup("jazz.new.group", new GlobalConfigurationClearAction(adapter));
			}
		}

		super.contributeContextMenuActions(manager, selection);
	}

	private IAction createNewQueryAction(IProjectAreaHandle projectArea, String label) {
	    IStructuredSelection selection;
	    // When the navigator category is a team area editor, the selection holds the team areas
	    // the registry reports as selected for this project area. For example, with two selected
	    // team areas it has two elements. Otherwise it holds just the project area.
	    if (limitScopeToTeamAreas()) {
            Object[] selectedTeamAreas = getConnectedProjectAreaRegistry().getSelectedTeamAreas(projectArea).toArray();
            selection = new StructuredSelection(selectedTeamAreas);
	    } else {
	        selection = new StructuredSelection(projectArea);
	    }
	    return createNewQueryAction(selection, label);
	}

    /**
     * Shared by both overloads. Replaces the action's label and icons with the caller's label and
     * the query-creation images.
     */
    private IAction createNewQueryAction(IStructuredSelection selection, String label) {
        IAction action = new NewQueryAction(getWorkbenchPart(), selection);
        action.setText(label);
        action.setImageDescriptor(ImagePool.CREATE_QUERY_ACTION_ICON);
        action.setDisabledImageDescriptor(ImagePool.CREATE_QUERY_DISABLED_ACTION_ICON);
        return action;
    }

	/**
	 * Only folders and query descriptors are claimed, so global configuration adapters are not
	 * reported as contained here.
	 */
	public boolean contains(Object element) {
		return (element instanceof AbstractQueryFolder) || (element instanceof IQueryDescriptor);
	}

	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			// limitScopeToTeamAreas is read once, when the provider is created. A later change of
			// category does not affect the cached provider.
			fContentProvider = new QueriesContentProvider(getConnectedProjectAreaRegistry(), limitScopeToTeamAreas(), false, false);
		}
		return fContentProvider;
	}

	public ViewerSorter getSorter() {
		if (fViewerSorter == null) {
			fViewerSorter = new QueryDomainViewerSorter();
		}
		return fViewerSorter;
	}

	/**
	 * Returns true only for a process area editor category whose process area is a team area.
	 * Project area editors and all other categories give false.
	 */
	private boolean limitScopeToTeamAreas() {
		Category category = getCategory();
		if (category instanceof IProcessAreaEditorCategory) {
		   return ((IProcessAreaEditorCategory) category).getProcessArea() instanceof ITeamArea;
		}
        return false;
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new QueryDomainLabelProvider();
		}
		return fLabelProvider;
	}

	public IElementComparer getComparer() {
		if (fComparer == null) {
			fComparer = new ItemComparer();
		}
		return fComparer;
	}

	public Object getRoot() {
		return this;
	}

	/**
	 * Process area categories are the only ones this domain attaches to.
	 */
	public boolean supportsCategory(Category category) {
		return category instanceof IProcessAreaCategory;
	}

	/**
	 * Each provider is nulled after disposal, so the lazy getters rebuild it if the domain is used
	 * again.
	 */
	public void dispose() {
		if (fContentProvider != null) {
			fContentProvider.dispose();
		}
		fContentProvider = null;
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
		}
		fLabelProvider = null;
		super.dispose();
	}

	// DnD
	public boolean performDrop(final Object target, ISelection selection, int operation) {
		// Only implemented for move, copy and link
		if (((operation  != DND.DROP_MOVE) && (operation  != DND.DROP_COPY)) && (operation  != DND.DROP_LINK)) {
			// Any operation other than move, copy or link is refused before the target or
			// selection is examined.
			return false;
		}

		// Only dropping on team area folders
		if (!(target instanceof TeamAreaQueryFolder)) {
			return false;
		}

		// Only dropping queries
		final Object[] selected = ((IStructuredSelection)selection).toArray();
		for (int i = 0; i < selected.length; i++) {
			if (!(selected[i] instanceof IQueryDescriptor)) {
				return false;
			}
		}

		// Do the drop work in background
		final boolean move = (operation == DND.DROP_MOVE);
		(new FoundationJob(move ? Messages.WorkItemQueryDomain_MOVING_QUERIES : Messages.WorkItemQueryDomain_COPYING_QUERIES) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				reAssociateQueries((TeamAreaQueryFolder)target, selected, move, monitor);
				return Status.OK_STATUS;
			}
		}).schedule();

		return true;
	}

	/**
	 * Applies the same element and target rules as performDrop but ignores the operation.
	 * getSupportedOperationsForSelection already limits operations to move, copy and link.
	 */
	public boolean validateDrop(Object target, ISelection selection, int operation) {
		// Only dropping queries
		final Object[] selected = ((IStructuredSelection)selection).toArray();
		for (int i = 0; i < selected.length; i++) {
			if (!(selected[i] instanceof IQueryDescriptor)) {
				return false;
			}
		}

		// Only dropping on team area folders
		if (target instanceof TeamAreaQueryFolder) {
			return true;
		}
		return false;
	}

	/**
	 * The same three operations are offered whatever the selection holds.
	 */
	public int getSupportedOperationsForSelection(ISelection selection) {
		// Only implemented for move, copy and link
		return DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
	}

	private void reAssociateQueries(TeamAreaQueryFolder target, Object[] selected, boolean move, IProgressMonitor monitor) throws TeamRepositoryException {
		// On a move, warn once that queries with several associations lose all of them but the target
		ITeamArea targetTeamArea = target.getTeamArea();
		// The team area's origin is cast to the client repository that owns it, and the query
		// client is taken from that repository.
		@SuppressWarnings("restriction")
		ITeamRepository repository = (ITeamRepository)targetTeamArea.getOrigin();

		// Make sure repo is online
		if (!FoundationUIUtils.validateRepository(repository, true, monitor).isOK()) {
			return;
		}

		IQueryClient queryClient = (IQueryClient)repository.getClientLibrary(IQueryClient.class);
		final List<IQueryDescriptor> queriesToSave = new ArrayList<IQueryDescriptor>();
		boolean userPrompted = false;
		// Every working copy is prepared before any save. Declining the prompt partway therefore
		// returns with no query saved.
		for (int i = 0; i < selected.length; i++) {
			IQueryDescriptor query = (IQueryDescriptor)selected[i];
			List<IAssociation> savedAssociations = query.getAssociations().getContents();
			if ((move && (savedAssociations.size() > 1)) && !userPrompted) {
				// The one-element array lets the runnable on the UI thread pass the answer back.
				// syncExec blocks this job until the dialog closes.
				final boolean[] proceed = new boolean[1];
		    	Display.getDefault().syncExec(new Runnable() {
					public void run() {
				       String confirmationMessage = Messages.WorkItemQueryDomain_CONFIRM_REMOVE_ASSOCIATIONS;
				       // The plural message is chosen whenever more than one query is dropped,
				       // even if only one of them has several associations.
				       if (selected.length > 1) {
				           confirmationMessage = Messages.WorkItemQueryDomain_CONFIRM_REMOVE_ASSOCIATIONS_MULTIPLE;
				       }
			           proceed[0] = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.WorkItemQueryDomain_CONFIRM_MOVE, confirmationMessage);
			        }
		    	});
		    	if (!proceed[0]) {
		    		return;
		    	}
		    	// After one confirmation, later queries with several associations are moved
		    	// without asking again.
		    	userPrompted = true;
			}

			// Edits go to a working copy, so the original descriptor is untouched until save.
			IQueryDescriptor workingCopy = (IQueryDescriptor)query.getWorkingCopy();
			IAssociations newAssociations = workingCopy.getAssociations();
			// Example: a query associated with team areas A and B that is moved to C ends with
			// only C. If it is copied or linked, it ends with A, B and C.
			if (move) {
		        newAssociations.disassociateAll();
		    }
		    IAssociation newAssociation = newAssociations.createAssociation(targetTeamArea);
		    newAssociations.associate(newAssociation);
			queriesToSave.add(workingCopy);
		}

		// Saves run in selection order. A canceled save is skipped and the loop continues. Any
		// other repository exception is rethrown to the job, stopping later saves while earlier
		// ones stay saved.
		Iterator<IQueryDescriptor> iterator = queriesToSave.iterator();
		while (iterator.hasNext()) {
			IQueryDescriptor workingCopy = iterator.next();
			try {
				queryClient.save(workingCopy, monitor);
			} catch (TeamOperationCanceledException e) {
				// skip queries whose save was canceled
			} catch (TeamRepositoryException e) {
				throw e;
			}
		}
		return;
	}

}
