/*
 * Plugs the build nodes into the team navigator as a domain for process area categories, supplying
 * lazily created content and label providers and a sorter. Double-click opens a single query node,
 * and the context menu is filled by BuildDomainActionHelper before the inherited entries. Refresh
 * of definition, engine and folder nodes is routed to the content provider's fetchAndUpdate. Drag
 * and drop only moves items: validateDrop accepts a selection when every node belongs to the
 * target's project area, and performDrop moves the definitions and folders in a background
 * TeamBuildJob. dispose drops the content provider so the next getContentProvider call rebuilds
 * it.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class BuildDomain extends Domain {

	/**
	 * This field is created on first use and cleared by dispose; it is protected so subclasses can
	 * reach the same instance.
	 */
	protected BuildDomainContentProvider fContentProvider;
	private BuildDomainLabelProvider fLabelProvider;
	private ViewerSorter fViewerSorter;

	public boolean contains(Object element) {
		return element instanceof AbstractBuildDomainNode;
	}

	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			// Whether the build queue is included is fixed from the category seen on this first
			// call. A later category change takes effect only after dispose clears the provider.
			fContentProvider = new BuildDomainContentProvider(this, includeBuildQueue());
		}
		return fContentProvider;
	}

	/**
	 * @return true if the build queue view should be included in this domain.
	 * The build queue is not shown in edit mode.
	 */
	private boolean includeBuildQueue() {
		return !(getCategory() instanceof IProcessAreaEditorCategory);
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new BuildDomainLabelProvider();
		}
		return fLabelProvider;
	}

	/**
	 * Return the root object for this domain.
	 */
	public Object getRoot() {
		return this;
	}

	public boolean supportsCategory(Category category) {
		return category instanceof IProcessAreaCategory;
	}

	public boolean open(final IWorkbenchPartSite site, IStructuredSelection selection) {
		// Selections of zero or several elements are refused with false.
		if (selection.size() != 1) {
			return false;
		}
		final Object element = selection.getFirstElement();
		// Query nodes open themselves in the given site; any other element type is left alone and
		// false is returned.
		if (element instanceof BuildDomainQueryNode) {
			BuildDomainQueryNode node = (BuildDomainQueryNode) element;
			node.open(site);
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.rcp.ui.teamnavigator.Domain#contributeContextMenuActions(org.eclipse.jface.action.IMenuManager, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {
		// An empty selection adds nothing, not even the inherited actions, since the method
		// returns before super is called.
		if (selection.isEmpty()) {
			return;
		}

		// Build actions are added before the entries from the superclass.
		BuildDomainActionHelper actionHelper = new BuildDomainActionHelper(menuManager, selection, getWorkbenchPart().getSite());
		actionHelper.contributeActions();

		super.contributeContextMenuActions(menuManager, selection);
	}

	public ViewerSorter getSorter() {
		if (fViewerSorter == null) {
			fViewerSorter = new BuildDomainNodeViewerSorter();
		}
		return fViewerSorter;
	}

	/**
	 * Sorts by category first, then by label.
	 */
	public static class BuildDomainNodeViewerSorter extends ViewerSorter {

		/**
		 * This is the ICU Collator for the default locale, so labels are compared by language
		 * rules rather than by raw character codes.
		 */
		private Collator fCollator = Collator.getInstance();

		/**
		 * @param element The node to get the sort category for
		 * 
		 * @return the sort category number
		 */
		public int category(Object element) {
			// The checks run in order, so an element gets the first matching number. A type that
			// also extends a type tested further down keeps the lower number.
			if (element instanceof BuildEnginesNode) {
				return 0;
			}

			if (element instanceof BuildEngineBuildQueueNode) {
				return 1;
			}
			
			if (element instanceof PendingUpdateAdapter) {
				return 2;
			}
			
			if (element instanceof BuildEngineQueryNode) {
				return 3;
			}

			if (element instanceof BuildFolderNode) {
				return 4;
			}

			if (element instanceof BuildDomainQueryNode) {
				return 5;
			}

			// Anything unrecognised sorts after all build nodes.
			return 6;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);
			// Different categories decide the order on their own. A BuildEnginesNode (0) against a
			// BuildFolderNode (4) gives 0 - 4 = -4, so engines come first. The subtraction cannot
			// overflow because categories lie between 0 and 6.
			if (cat1 != cat2) {
				return cat1 - cat2;
			}

			// Within one category, build nodes are ordered by label. Elements that are not build
			// nodes, such as pending update placeholders, compare as equal.
			if (e1 instanceof AbstractBuildDomainNode && e2 instanceof AbstractBuildDomainNode) {
				return fCollator.compare(((AbstractBuildDomainNode) e1).getLabel(),
						((AbstractBuildDomainNode) e2).getLabel());
			}

			return 0;

		}
	}

	public void dispose() {
		// Only the content provider is disposed; the label provider and sorter stay cached.
		if (fContentProvider != null) {
			fContentProvider.dispose();

			// Clearing the field lets getContentProvider build a new provider if the domain is
			// used again.
			fContentProvider = null;
		}
	}

	@Override
	public boolean refresh(Object element) {
		// Each cast is needed because getContentProvider is typed as ITreePathContentProvider.
		// Other elements go to the inherited refresh.
		if (element instanceof BuildDefinitionQueryNode) {
			return ((BuildDomainContentProvider) getContentProvider()).fetchAndUpdate((BuildDefinitionQueryNode) element);
		} else if (element instanceof BuildEngineQueryNode) {
			return ((BuildDomainContentProvider) getContentProvider()).fetchAndUpdate((BuildEngineQueryNode) element);
		} else if (element instanceof BuildFolderNode) {
			return ((BuildDomainContentProvider) getContentProvider()).fetchAndUpdate((BuildFolderNode) element);
		}
		return super.refresh(element);
	}

	/**
	 * Drag and drop support: build definitions and folders may only be dropped
	 * within the project area they belong to.
	 */
	public boolean validateDrop(Object target, ISelection selection, int operation) {
		IProjectAreaHandle targetProjectArea = null;
		// A subtree root gives a project area only when its category element is a project area
		// handle. A root for a team area leaves the target null, and the drop is refused.
		if (target instanceof DomainSubtreeRoot) {
			Object category = ((DomainSubtreeRoot) target).getCategoryElement();
			if (category instanceof IProjectAreaHandle) {
				targetProjectArea = (IProjectAreaHandle) category;
			}
		} else if (target instanceof BuildFolderNode) {
			targetProjectArea = ((BuildFolderNode)target).getProjectArea();
		}
		if (targetProjectArea == null) {
			return false;
		}
				
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			for (Iterator it = ss.iterator(); it.hasNext(); ) {
				Object next = it.next();
				// An item is rejected if it is the drop target itself, is not a build node, or
				// cannot be categorized.
				if (target.equals(next) || !(next instanceof AbstractBuildDomainNode) || !((AbstractBuildDomainNode)next).isCategorizable()) {
					return false;
				}
				IProjectAreaHandle sourceProjectArea = null;
				// Folders report their own project area. A definition owned by a team area is
				// mapped to that team area's connected project area, and one owned by a project
				// area uses it directly.
				if (next instanceof BuildFolderNode) {
					sourceProjectArea = ((BuildFolderNode)next).getProjectArea();
				} else if (next instanceof BuildDefinitionQueryNode) {
					BuildDefinitionQueryNode defQueryNode = (BuildDefinitionQueryNode)next;
					IProcessAreaHandle definitionProcessAreaHandle = defQueryNode.getBuildDefinition().getProcessArea();
					if (definitionProcessAreaHandle instanceof ITeamAreaHandle) {
						ITeamAreaHandle definitionProcessTeamAreaHandle = (ITeamAreaHandle)definitionProcessAreaHandle;
						sourceProjectArea = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectArea(definitionProcessTeamAreaHandle);
					} else if (definitionProcessAreaHandle instanceof IProjectAreaHandle) {
						sourceProjectArea = (IProjectAreaHandle)definitionProcessAreaHandle;
					}
				}
				// For example, a definition owned by a team area inside project area P, dropped on
				// a folder of P, passes. The same definition dropped under another project area's
				// root fails, and so does any item whose project area cannot be found.
				if (sourceProjectArea != null && targetProjectArea.sameItemId(sourceProjectArea)) {
					// moving within the same project area is allowed
					continue;
				}
				return false;				
			}
		} else {
			// Selections that are not structured cannot be checked item by item and are refused.
			// An empty structured selection skips the loop and is accepted.
			return false;
		}
		return true;
	}

	/**
	 * Moves the dropped build definitions and folders into the target folder.
	 */
	public boolean performDrop(Object target, ISelection selection, int operation) {
		// The selection is cast without a check; validateDrop refuses any other selection kind,
		// which covers this when it is called first.
		IStructuredSelection ss = (IStructuredSelection) selection;
		
		final IBuildFolderHandle targetFolder;
		if (target instanceof BuildFolderNode) {
			targetFolder = ((BuildFolderNode) target).getBuildFolder();
		} else {
			// A drop on a subtree root has no folder, so null is handed to moveItemsToFolder.
			targetFolder = null;
		}
		final ArrayList<IBuildItemHandle> itemsToMove = new ArrayList<IBuildItemHandle>();
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object next = it.next();
			// Only definition and folder nodes yield items to move; other selected objects are
			// skipped.
			if (next instanceof BuildDefinitionQueryNode) {
				BuildDefinitionQueryNode defQueryNode = (BuildDefinitionQueryNode)next;
				itemsToMove.add(defQueryNode.getBuildDefinition());
			} else if (next instanceof BuildFolderNode) {
				BuildFolderNode folderNode = (BuildFolderNode)next;
				itemsToMove.add(folderNode.getBuildFolder());
			}
		}
		final ITeamRepository teamRepository;
		// The repository comes from the project area's origin for a root, or from the folder node.
		// Any other target stops the drop before a job is scheduled.
		if (target instanceof DomainSubtreeRoot) {
			Object category = ((DomainSubtreeRoot) target).getCategoryElement();
			if (!(category instanceof IProjectArea)) {
				return false;
			}
			teamRepository = (ITeamRepository) ((IProjectArea)category).getOrigin();
		} else if (target instanceof BuildFolderNode) {
			teamRepository = ((BuildFolderNode) target).getTeamRepository();
		} else {
			return false;
		}

		// No job is scheduled when nothing movable was selected.
		if (itemsToMove.size() > 0) {
			TeamBuildJob moveBuildJob = new TeamBuildJob(Messages.BuildDomain_MOVE_BUILD_ITEMS_JOB_NAME,
			        true, teamRepository) {
				protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
					try {
						// The amount of work is unknown up front. monitor.done runs in finally so
						// progress is closed even when the move throws.
						monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
						ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
						teamBuildClient.moveItemsToFolder(itemsToMove.toArray(new IItemHandle[itemsToMove.size()]), targetFolder, monitor);
					} finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			moveBuildJob.setWarnOnError();
			// The job runs in the background, so the move finishes after performDrop has returned.
			moveBuildJob.schedule();
		}

		// False is returned on every path, including after the move has been scheduled.
		return false;
	}

	/**
	 * Set the content provider to show folders, rather than flat lists...
	 */
	public void showFolders(boolean showFolders) {
		((BuildDomainContentProvider)getContentProvider()).showFolders(showFolders);
	}

	public int getSupportedOperationsForSelection(ISelection selection) {
		// Move is offered for any selection; whether a given drop is allowed is left to
		// validateDrop.
		return DND.DROP_MOVE;
	}
	
}
