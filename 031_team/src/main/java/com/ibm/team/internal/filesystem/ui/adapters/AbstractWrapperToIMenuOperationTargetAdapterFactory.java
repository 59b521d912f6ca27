/*
 * Adapts tree elements of the team navigator (places, components, query items, query working
 * copies, folders, snapshots and change sets) to IMenuOperationTarget, so generic menu actions can
 * be enabled, labelled and run on them. getAdapter picks a factory method by runtime type, and
 * each factory method builds a new anonymous target. On a target, canDoOperation decides whether
 * an action id applies to the selection and doOperation carries it out, mostly by handing the
 * selection to an action class through AbstractActionDelegate. For snapshots, query items and
 * places, delete first calls getParentName to decide whether to offer removal from a containing
 * folder or team area before a real delete.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.actions.query.DeleteQueryItemAction;
import com.ibm.team.filesystem.ui.actions.query.RenameQueryItemAction;
import com.ibm.team.filesystem.ui.actions.teamplace.DeleteContributorPlaceAction;
import com.ibm.team.filesystem.ui.actions.teamplace.DeleteSnapshotAction;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.actions.RemoveFromFolderAction;
import com.ibm.team.internal.filesystem.ui.actions.RemoveFromFolderActionNoPrompt;
import com.ibm.team.internal.filesystem.ui.actions.RemoveSuspendedChangeSetAction;
import com.ibm.team.internal.filesystem.ui.actions.RenameFolderAction;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * A new target object is built on every adapter request, and none is cached; only the change-set
 * target keeps a reference to the adapted element.
 */
@SuppressWarnings({"rawtypes", "restriction"})
public class AbstractWrapperToIMenuOperationTargetAdapterFactory extends EclipseAdapterFactory {

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only IMenuOperationTarget is served; a request for any other adapter type falls through
		// to null.
		if (adapterType == IMenuOperationTarget.class) {
			// The first matching instanceof wins, so WorkspaceComponentWrapper is tested before
			// ComponentWrapper, and an object that is both gets the workspace-component target.
			if (adaptableObject instanceof AbstractPlaceWrapper) {
				return adaptAbstractPlaceWrapper();
			} else if (adaptableObject instanceof WorkspaceComponentWrapper) {
				return adaptWorkspaceComponentWrapper();
			} else if (adaptableObject instanceof ComponentWrapper) {
				return adaptComponentWrapper();
			} else if (adaptableObject instanceof QueryItemWrapper) {
				return adaptQueryItemWrapper();
			} else if (adaptableObject instanceof ScmQueryWorkingCopy) {
				return adaptScmQueryWorkingCopy();
			} else if (adaptableObject instanceof FolderNode) {
				return adaptFolderNode();
			} else if (adaptableObject instanceof RawSnapshotWrapper) {
				return adaptSnapshot();
			} else if (adaptableObject instanceof ContributorPlaceChangeSetWrapper) {
				// Only this branch passes the element in, because the change-set label depends on
				// that particular wrapper's shouldHideComponent().
				return adaptChangeSet((ContributorPlaceChangeSetWrapper) adaptableObject);
			}
		}
		// Unmatched types, and null input, yield no adapter.
		return null;
	}

	private Object adaptChangeSet(final ContributorPlaceChangeSetWrapper wrapper) {
		return new IMenuOperationTarget() {
			
			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals(IMenuOperationTarget.DELETE)) {
					// Both delete actions run in a part context, so when the page has no active
					// part the delete silently does nothing.
					IWorkbenchPart part= site.getPage().getActivePart();
					if (part != null) {
						Class action;
						// A selection that lies only under the all-suspended node removes
						// suspended change sets; any other selection removes the change sets from
						// their folder.
						if (SelectionValidator.isSelectionOnlyInAllSuspendedNode(selection)) {
							action= RemoveSuspendedChangeSetAction.class;
						} else {
							action= RemoveFromFolderAction.class;
						}
						AbstractActionDelegate.execute(action, UIContext.createPartContext(part), selection);
					}
				}
			}
		    
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				// Any non-change-set element disables every action, while an empty selection
				// passes this loop.
				for (Object o : selection.toList()) {
					if (! (o instanceof ContributorPlaceChangeSetWrapper)) {
						return false;
					}
				}
			    if (actionId.equals(IMenuOperationTarget.DELETE)) {
			    	return true;
			    }
			    return false;
			}

			public String getLabel(String actionId) {
			    // The label is replaced only for delete on a wrapper that hides its component;
			    // otherwise null means this target supplies no label of its own.
			    if (actionId.equals(IMenuOperationTarget.DELETE) && wrapper.shouldHideComponent()) {
			    	return Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_DiscardChangeSet;
			    }
			    return null;
			}
		};
	}

	private Object adaptSnapshot() {
		return new IMenuOperationTarget() {

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				// Only the first selected element is opened, and nothing happens when OpenAction
				// has no runnable for it.
				if (actionId.equals("jazz.open")) {
					IWorkbenchRunnable runnable= OpenAction.getActionFor(selection.getFirstElement());
					if (runnable != null) {
						runnable.run(site.getShell(), site.getPage(), selection);
					}
				} else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					// Only snapshot wrappers are kept for deletion, although canDoOperation
					// already refuses any selection that mixes in other types.
					List<RawSnapshotWrapper> wrappers = NewCollection.arrayList();
					for (Object next : selection.toList()) {
						if (next instanceof RawSnapshotWrapper) {
							RawSnapshotWrapper nextWrapper = (RawSnapshotWrapper)next;
							wrappers.add(nextWrapper);
						}
					}
					// A non-null name means the snapshots sit under a team area or folder, so the
					// user is asked whether to remove them from it rather than delete them
					// outright.
					String parentName = getParentName(selection);
					if (parentName != null) {
						String message = NLS.bind(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderMessage, parentName);
						// The toggle starts unchecked. Yes removes the selection from the folder
						// without a second prompt, and a checked toggle also deletes the snapshots
						// themselves.
						MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(site.getShell(), Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderTitle, message, 
								Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderToggleMessage, false, null, null);
						if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
							IWorkbenchPart part= site.getPage().getActivePart();
							// Without an active part the folder removal is skipped, yet the toggle
							// deletion below still runs, because it needs only the shell.
							if (part != null) 
								AbstractActionDelegate.execute(RemoveFromFolderActionNoPrompt.class, UIContext.createPartContext(part), selection);
							
							if (dialog.getToggleState()) {
								DeleteSnapshotAction.deleteWithRawSnapshotWrappers(site.getShell(), wrappers, new JobRunner(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_DeleteSnapsnots, true));
							}
						}
					} else {
						// Snapshots that are not under a folder go straight to
						// DeleteSnapshotAction, with no question from this code.
						DeleteSnapshotAction.deleteWithRawSnapshotWrappers(site.getShell(), wrappers, new JobRunner(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_DeleteSnapsnots, true));
					}
				}
			}

			// Every element must be a snapshot wrapper. After that, open and delete are both
			// allowed for a selection of any size.
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				for (Object o : selection.toList()) {
					if (! (o instanceof RawSnapshotWrapper)) {
						return false;
					}
				}
				if (actionId.equals("jazz.open")) {
					return true;
				} else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					return true;
				}
				return false;
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}

	private Object adaptFolderNode() {
		return new IMenuOperationTarget() {

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				// Rename runs in a page context built from the site's shell and page, so unlike
				// delete it does not depend on an active part.
				if (actionId.equals("jazz.rename")) {
					AbstractActionDelegate.execute(RenameFolderAction.class, UIContext.createPageContext(site.getShell(), site.getPage()), selection);
				} else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					IWorkbenchPart part= site.getPage().getActivePart();
					if (part != null) {
						Class action= RemoveFromFolderAction.class;
						AbstractActionDelegate.execute(action, UIContext.createPartContext(part), selection);
					}
				}
			}

			// A selection holding anything other than folder nodes disables both rename and
			// delete.
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				for (Object o : selection.toList()) {
					if (! (o instanceof FolderNode)) {
						return false;
					}
				}
				if (actionId.equals("jazz.rename")) {
					return true;
				}
				else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					return true;
				}
				return false;
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}

	private Object adaptScmQueryWorkingCopy() {
		return new IMenuOperationTarget() {

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals(IMenuOperationTarget.DELETE)) {
					// Without an active part the query item delete is skipped.
					IWorkbenchPart part= site.getPage().getActivePart();
					if (part != null) 
						AbstractActionDelegate.execute(DeleteQueryItemAction.class, UIContext.createPartContext(part), selection);
				}
			}

			// No element types are checked here, so delete is enabled whatever the selection
			// holds.
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				if (actionId.equals(IMenuOperationTarget.DELETE)) {
					return true;
				}
				return false;
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}

	private Object adaptQueryItemWrapper() {
		return new IMenuOperationTarget() {
			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals("jazz.open")) {
					IWorkbenchRunnable runnable= OpenAction.getActionFor(selection.getFirstElement());
					if (runnable != null) {
						runnable.run(site.getShell(), site.getPage(), selection);
					}
				} else if (actionId.equals("jazz.rename")) {
					// Rename uses a page context, as for folders.
					AbstractActionDelegate.execute(RenameQueryItemAction.class, UIContext.createPageContext(site.getShell(), site.getPage()), selection);
				} else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					// This follows the same folder flow as snapshots, except that the real delete
					// goes through DeleteQueryItemAction, which needs an active part.
					String parentName = getParentName(selection);
					if (parentName != null) {
						String message = NLS.bind(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderMessage, parentName);
						MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(site.getShell(), Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderTitle, message,
								Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderToggleMessage, false, null, null);
						if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
							IWorkbenchPart part= site.getPage().getActivePart();
							if (part != null) 
								AbstractActionDelegate.execute(RemoveFromFolderActionNoPrompt.class, UIContext.createPartContext(part), selection);
							
							// Unlike the snapshot and place branches, the toggle deletion is also
							// skipped when there is no active part.
							if (dialog.getToggleState() && part != null) {
								AbstractActionDelegate.execute(DeleteQueryItemAction.class, UIContext.createPartContext(part), selection);
							}
						}
					} else {
						IWorkbenchPart part= site.getPage().getActivePart();
						if (part != null) 
							AbstractActionDelegate.execute(DeleteQueryItemAction.class, UIContext.createPartContext(part), selection);
					}
				}
			}

			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				for (Object o : selection.toList()) {
					if (! (o instanceof QueryItemWrapper)) {
						return false;
					}
				}
				// Open needs exactly one element. With two query items, "jazz.open" skips this
				// block, matches neither rename nor delete and returns false.
				if (actionId.equals("jazz.open") && selection.size() == 1) {
					boolean enabled= OpenAction.getActionFor(selection.getFirstElement()) != null;
					if (enabled)
						return true;
					else
						return false;
				}
				if (actionId.equals("jazz.rename")){
					return true;
				}
				else if (actionId.equals(IMenuOperationTarget.DELETE)) {
					return true;
				}
				return false;
			}

			// Only open gets a custom label; rename and delete keep whatever label the caller
			// uses.
			public String getLabel(String actionId) {
				if (actionId.equals("jazz.open")) {
					return Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_2;
				}
				return null;
			}
		};
	}

	// Components support open only; rename, delete and every other id are refused.
	private Object adaptComponentWrapper() {
		return new IMenuOperationTarget() {

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals("jazz.open")) {
					IWorkbenchRunnable runnable= OpenAction.getActionFor(selection.getFirstElement());
					if (runnable != null) {
						runnable.run(site.getShell(), site.getPage(), selection);
					}
				}
			}

			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				// There is no type or size check, so open is enabled exactly when OpenAction finds
				// a runnable for the first element.
				if (actionId.equals("jazz.open")) {
					boolean enabled= OpenAction.getActionFor(selection.getFirstElement()) != null;
					if (enabled) {
						return true;
					}
					else return false;
				}
				return false;
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}
	
	// This behaves like the component target, with open as the only supported action.
	private Object adaptWorkspaceComponentWrapper() {
		return new IMenuOperationTarget() {
			
			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals("jazz.open")) {
					IWorkbenchRunnable runnable= OpenAction.getActionFor(selection.getFirstElement());
					if (runnable != null) {
						runnable.run(site.getShell(), site.getPage(), selection);
					}
				}
			}
			
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				// Only the first element decides whether open is enabled, whatever else the
				// selection holds.
				if (actionId.equals("jazz.open")) {
					boolean enabled= OpenAction.getActionFor(selection.getFirstElement()) != null;
					if (enabled) {
						return true;
					}
					else return false;
				}
				return false;
			}
			
			public String getLabel(String actionId) {
				return null;
			}
		};
	}

	private Object adaptAbstractPlaceWrapper() {
		return new IMenuOperationTarget() {

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				if (actionId.equals("jazz.open")) {
					IWorkbenchRunnable runnable= OpenAction.getActionFor(selection.getFirstElement());
					if (runnable != null) {
						runnable.run(site.getShell(), site.getPage(), selection);
					}
				} else if (actionId.equals(IMenuOperationTarget.DELETE) && selection.getFirstElement() instanceof AbstractPlaceWrapper) {
					List<AbstractPlaceWrapper> apw = NewCollection.arrayList();
					for (Object next : selection.toList()) {
						if (next instanceof AbstractPlaceWrapper) {
							AbstractPlaceWrapper nextWrapper = (AbstractPlaceWrapper)next;
							apw.add(nextWrapper);
						}
					}
					// When the places sit under a folder or team area, the user is asked about
					// removal, as for snapshots; otherwise they are deleted directly.
					String parentName = getParentName(selection);
					if (parentName != null) {
						String message = NLS.bind(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderMessage, parentName);
						MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(site.getShell(), Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderTitle, message,
								Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderToggleMessage, false, null, null);
						if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
							IWorkbenchPart part= site.getPage().getActivePart();
							if (part != null) 
								AbstractActionDelegate.execute(RemoveFromFolderActionNoPrompt.class, UIContext.createPartContext(part), selection);
							
							if (dialog.getToggleState()) {
								// A checked toggle deletes the workspaces through
								// DeleteContributorPlaceAction in a job, after the folder removal
								// has been requested.
								DeleteContributorPlaceAction.deleteWorkspaces(site.getShell(), apw, new JobRunner(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_0, true));
							}
						}
					} else {
						DeleteContributorPlaceAction.deleteWorkspaces(site.getShell(), apw, new JobRunner(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_0, true));
					}
				}
			}

			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				// The open check comes before any type check, so a single selected element of any
				// type is judged only by whether OpenAction can open it.
				if (actionId.equals("jazz.open") && selection.size() == 1) {
					boolean enabled= OpenAction.getActionFor(selection.getFirstElement()) != null;
					if (enabled)
						return true;
					else
						return false;
				}
				// Delete needs every element to be a place wrapper, so an empty selection returns
				// true here.
				if (actionId.equals(IMenuOperationTarget.DELETE)) {
					for (Object o : selection.toList()) {
						if (! (o instanceof AbstractPlaceWrapper)) {
							return false;
						}
					}
					return true;
				}
				return false;
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}
	
	/**
	 * Returns the name of the first team area or folder found as parent of a selected tree path,
	 * looking past a repository node, or null if there is none.
	 */
	public static String getParentName(ISelection selection) {
		// A selection that is not a tree selection has no paths to inspect, so it yields null.
		TreeSelection treeSelection = SelectionValidator.getTreeSelection(selection);
		if (treeSelection != null) {
			// Paths are visited in selection order, and the first one whose parent is a team area
			// root or folder decides the result. For example, with path [Root, FolderA, Item] the
			// parent is FolderA and FolderA's name is returned.
			for (TreePath path : treeSelection.getPaths()) {
				// A top-level element has no parent path and is skipped.
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					Object parent = parentPath.getLastSegment();
					// A repository node sits between an element and its team area, so the lookup
					// steps one level further up. For example, [TeamArea, Repo, Item] resolves to
					// the team area's domain name.
					if (parent instanceof RepositoryNode) {
						parent = parentPath.getParentPath().getLastSegment();
					}
					if (parent instanceof DomainSubtreeRoot) {
						return ((DomainSubtreeRoot)parent).getDomain().getName();
					} else if (parent instanceof FolderNode) {
						return ((FolderNode)parent).getName();
					} 
				}
			}
		} else {
			return null;
		}	
		// Null comes back when no selected path has a team area or folder parent, including an
		// empty selection.
		return null;
	}

}
