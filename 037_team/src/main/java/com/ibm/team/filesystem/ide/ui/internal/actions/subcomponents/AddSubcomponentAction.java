/*
 * Lets the user add other components of a repository workspace as subcomponents of a selected
 * component. selectionChanged enables the action only for one non-stream workspace component with
 * hierarchy data, when the workspace holds that component and at least one other. run collects
 * candidates in a background operation, then shows a multi-select picker on the UI thread, and
 * finally enqueues a second operation that adds the chosen components. The component hierarchy
 * read in the first operation is captured for the picker's validator, which flags cycles and
 * existing children.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.subcomponents;

import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.internal.operations.IUpdateSubcomponentOperation;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class AddSubcomponentAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Starts disabled; any failed check or exception below leaves it disabled.
		boolean actionEnabled = false;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// Exactly one selected element; a multiple selection disables the action.
			if (ss.toList().size() == 1) {
				Object elmement = ss.getFirstElement();
				if (elmement instanceof WorkspaceComponentWrapper) {
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) elmement;
					if (!wrapper.getWorkspace().isStream()) {
						HierarchyData data = wrapper.getHierarchyData();
						// Components without hierarchy data stay disabled; run checks the same
						// condition before doing any work.
						if (data != null) {
							try {
								List<IComponentHandle> availableSubcomponents = new ArrayList<IComponentHandle>();
								boolean componentExistsInWorkspace = false;
								// The selected component is noted but not counted as a candidate,
								// so a workspace holding only that component gives an empty list
								// and the action stays disabled.
								for (Object o : wrapper.getWorkspaceConnection().getComponents()) {
									if (o instanceof IComponentHandle) {
										IComponentHandle componentInWorkspace = (IComponentHandle) o;
										// The wrapper's component is a valid subcomponent, just not for itself - update flag
										if (wrapper.getComponentHandle().sameItemId(componentInWorkspace)) {
											componentExistsInWorkspace = true;
											continue;
										}
										availableSubcomponents.add(componentInWorkspace);
									}
								}
								if (!availableSubcomponents.isEmpty() && componentExistsInWorkspace) {
									actionEnabled = true;
								}
							} catch (Exception e) {
								StatusUtil.log(this, e);
							}
						}
					}
				}
			}
		}
		action.setEnabled(actionEnabled);
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {
		// run checks the element type again and returns silently for anything else.
		if (!(selection.getFirstElement() instanceof WorkspaceComponentWrapper)) {
			return;
		}

		final WorkspaceComponentWrapper parentWrapper = (WorkspaceComponentWrapper) selection.getFirstElement();
		final IWorkspaceConnection workspaceConnection = parentWrapper.getWorkspaceConnection();
		if (!workspaceConnection.isStream() && parentWrapper.getHierarchyData() != null) {
			// First job: reads and fetches the candidate components off the UI thread, then posts
			// the dialog to the display thread.
			getOperationRunner().enqueue(Messages.AddSubcomponentAction_PICK_SUBCOMPONENT_JOB_NAME, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
					List<IComponentHandle> componentHandlesInWorkspace = new ArrayList<IComponentHandle>();
					for (Object o : workspaceConnection.getComponents()) {
						if (o instanceof IComponentHandle) {
							componentHandlesInWorkspace.add((IComponentHandle) o);
						}
					}
					// With no component handles, nothing is fetched and no dialog opens.
					if (!componentHandlesInWorkspace.isEmpty()) {
						IFetchResult result;
						result = workspaceConnection.teamRepository().itemManager().fetchCompleteItemsPermissionAware(
								componentHandlesInWorkspace, 0, monitor);

						final List<WorkspaceComponentWrapper> availableSubcomponents = new ArrayList<WorkspaceComponentWrapper>();
						// Only retrieved items that are IComponent become candidates; anything
						// else in the result is skipped.
						for (Object o : result.getRetrievedItems()) {
							if (o instanceof IComponent) {
								IComponent c = (IComponent) o;
								// Excludes the parent itself, so it cannot be picked as its own
								// subcomponent.
								if (!c.sameItemId(parentWrapper.getComponent())) {
									availableSubcomponents.add(WorkspaceComponentWrapper.newWrapper(workspaceConnection, c));
								}
							}
						}
						// Read here, off the UI thread, and captured so the validator can use its
						// parent-to-children map without a repository call.
						final IComponentHierarchyResult hierarchy = workspaceConnection.getComponentHierarchy(null);
						// The dialog must run on the UI thread; asyncExec posts it without
						// blocking this job.
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								final List<IComponentHandle> selectedSubcomponents = selectSubcomponents(parentWrapper,
										availableSubcomponents, hierarchy);
								// A null or empty pick enqueues nothing.
								if (selectedSubcomponents != null && !selectedSubcomponents.isEmpty()) {
									// Second job applies the change, so the repository update
									// stays off the UI thread.
									getOperationRunner().enqueue(Messages.AddSubcomponentAction_ADD_SUBCOMPONENT_JOB_NAME,
											new RepositoryOperation() {
												public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
														throws TeamRepositoryException {
													// All 100 progress units go to the single operation
													// run.
													SubMonitor progress = SubMonitor.convert(monitor, 100);
													IUpdateSubcomponentOperation operation = OperationFactory.getInstance()
															.getUpdateSubcomponentOperation(UpdateDilemmaHandler.getDefault());
													operation.addSubcomponents(workspaceConnection, parentWrapper.getComponent(),
															selectedSubcomponents, null);
													operation.run(progress.newChild(100));
												}
											});
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Returns the handles of the chosen components, or null when the dialog gives no result. Sorts
	 * the candidate list in place by name, ignoring case, so "beta" and "Alpha" are listed as
	 * "Alpha", "beta".
	 */
	private List<IComponentHandle> selectSubcomponents(final WorkspaceComponentWrapper parentComponent,
			List<WorkspaceComponentWrapper> availableSubcomponents, final IComponentHierarchyResult hierarchy) {

		Collections.sort(availableSubcomponents, new Comparator<WorkspaceComponentWrapper>() {
			public int compare(WorkspaceComponentWrapper object1, WorkspaceComponentWrapper object2) {
				return object1.getComponent().getName().compareToIgnoreCase(object2.getComponent().getName());
			}
		});
		ElementListSelectionDialog pickerDialog = new ElementListSelectionDialog(getContext().getShell(),
				new LocalWorkspaceChangesViewLabelProvider());
		pickerDialog.setElements(availableSubcomponents.toArray());
		pickerDialog.setTitle(Messages.AddSubcomponentAction_SELECT_SUBCOMPONENT_DIALOG_TITLE);
		pickerDialog.setMessage(NLS.bind(Messages.AddSubcomponentAction_SELECT_SUBCOMPONENT_DIALOG_DESCRIPTION,
				parentComponent.getComponent().getName()));
		pickerDialog.setHelpAvailable(false);
		pickerDialog.setStatusLineAboveButtons(true);
		pickerDialog.setMultipleSelection(true);
		// Runs on each change of the selection; an ERROR status blocks confirmation while a
		// WARNING still allows it.
		pickerDialog.setValidator(new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				return validateSubcomponentSelection(parentComponent, selection, hierarchy.getParentToChildrenMap());
			}
		});

		pickerDialog.open();

		// Each wrapper in the result contributes its component as a handle; other objects are
		// skipped.
		if (pickerDialog.getResult() != null) {
			List<IComponentHandle> selection = new ArrayList<IComponentHandle>();
			for (Object o : pickerDialog.getResult()) {
				if (o instanceof WorkspaceComponentWrapper) {
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) o;
					selection.add(wrapper.getComponent());
				}
			}
			return selection;
		}

		return null;
	}

	/**
	 * Checks each selected wrapper against two rules and returns one status. Cycles come before
	 * existing children and errors before warnings; a single offender is named, several are only
	 * counted, and with neither the status is OK.
	 */
	private IStatus validateSubcomponentSelection(WorkspaceComponentWrapper parentComponent, Object[] selection,
			Map<UUID, Collection<IComponentHandle>> parentToChildrenMap) {

		IStatus status = StatusUtil.newStatus(this, IStatus.OK, ""); //$NON-NLS-1$
		List<WorkspaceComponentWrapper> componentsCreatingCycles = new ArrayList<WorkspaceComponentWrapper>();
		List<WorkspaceComponentWrapper> componentsAlreadyChildren = new ArrayList<WorkspaceComponentWrapper>();
		// Null when the map has no entry for the parent, in which case the existing-child check is
		// skipped.
		Collection<IComponentHandle> currentChildren = parentToChildrenMap.get(parentComponent.getComponent().getItemId());
		
		for (Object o : selection) {
			if (o instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper selectedWrapper = ((WorkspaceComponentWrapper) o);
				IComponent selectedComponent = selectedWrapper.getComponent();
				// Checks to see if the wrapper's component exists below parent's hierarchy already (which would cause a cycle)
				if (parentComponent.getHierarchyData() != null) {
					// The ancestor set is the parent's ancestors plus the parent. With A above
					// parent B, picking A is in the set and is a cycle; picking C whose child is A
					// also is, because createsCycle finds A below C.
					Set<UUID> ancestorPath = new HashSet<UUID>(parentComponent.getHierarchyData().getHierarchyNode().getAncestorPath());
					ancestorPath.add(parentComponent.getComponent().getItemId());
					if (createsCycle(selectedComponent, ancestorPath, parentToChildrenMap)) {
						componentsCreatingCycles.add(selectedWrapper);
					}
				}
				// Independent of the cycle check, so one component can land in both lists; only
				// the cycle error is then reported.
				if (currentChildren != null) {
					for (IComponentHandle child : currentChildren) {
						if (child.sameItemId(selectedComponent)) {
							componentsAlreadyChildren.add(selectedWrapper);
							break;
						}
					}
				}
			}
		}
		if (componentsCreatingCycles.size() == 1) {
			status = StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(
					Messages.AddSubcomponentAction_VALIDATION_CREATES_CYCLE, componentsCreatingCycles.get(0).getComponent()
							.getName()));
		} else if (componentsCreatingCycles.size() > 1) {
			status = StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(
					Messages.AddSubcomponentAction_VALIDATION_CREATES_CYCLES, componentsCreatingCycles.size()));
		} else if (componentsAlreadyChildren.size() == 1) {
			status = StatusUtil.newStatus(this, IStatus.WARNING, NLS.bind(
					Messages.AddSubcomponentAction_VALIDATION_ALREADY_SUBCOMPONENT, componentsAlreadyChildren.get(0)
							.getComponent().getName()));
		} else if (componentsAlreadyChildren.size() > 1) {
			status = StatusUtil.newStatus(this, IStatus.WARNING, NLS.bind(
					Messages.AddSubcomponentAction_VALIDATION_ALREADY_SUBCOMPONENTS, componentsAlreadyChildren.size()));
		}
		return status;
	}

	/**
	 * Walks down to the tip of the hierarchy, recording the ancestor path. If a node is encountered that is an ancestor (already
	 * in recorded path), a cycle exists and this function returns true.
	 */
	private boolean createsCycle(IComponentHandle node, Set<UUID> ancestorPath, Map<UUID, Collection<IComponentHandle>> hierarchyMap) {

		// The node is already on the path from the root, so adding it would close a loop.
		if (ancestorPath.contains(node.getItemId())) {
			return true;
		}

		// A node with no entry or no children ends this branch with false.
		Collection<IComponentHandle> children = hierarchyMap.get(node.getItemId());
		if (children != null && !children.isEmpty()) {
			// A fresh copy per level keeps sibling branches apart, so a component shared by two
			// siblings is not mistaken for a cycle; the search returns at the first hit.
			Set<UUID> newAncestorPath = new HashSet<UUID>(ancestorPath);
			newAncestorPath.add(node.getItemId());
			for (IComponentHandle child : children) {
				if (createsCycle(child, newAncestorPath, hierarchyMap)) {
					return true;
				}
			}
		}
		return false;
	}
}
