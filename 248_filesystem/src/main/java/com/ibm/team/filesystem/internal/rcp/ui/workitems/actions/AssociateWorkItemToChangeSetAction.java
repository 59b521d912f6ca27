/*
 * Links change sets chosen in the workbench to work items the user picks in a dialog. run collects
 * change set wrappers adapted from the selection, plus raw change set handles grouped by
 * repository, then queues a background repository operation. That operation fetches the handles,
 * requires one repository, and picks a project area from the deliver stream of the workspace
 * shared by in-context change sets, a default, or the first connected area. It then opens the
 * picker on the display thread, and picked work items are linked in a second queued operation.
 * selectionChanged disables the action for selections that hold a source change set.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The action that is responsible for associating changesets with work items.
 * The work item selection dialog is displayed and work items are associated to
 * the selected changesets.
 */
public class AssociateWorkItemToChangeSetAction extends AbstractActionDelegate {

	public AssociateWorkItemToChangeSetAction() {
		super();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		// A set, so a change set adapted twice is kept once; it is final because both queued
		// operations later add to it and read it.
		final Set<ChangeSetWrapper> changeSetWrappers = NewCollection.hashSet();
		changeSetWrappers.addAll(AdapterUtil.adaptList(selection.toList(),
				ChangeSetWrapper.class));

		
		// go through each selected item
		// group things that are ChangeSetHandles by their repository

		Map<ITeamRepository, Map<UUID, IChangeSetHandle>> allChangeSetHandles = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
		// Only raw IChangeSetHandle items whose origin is an ITeamRepository are grouped here;
		// handles with any other origin are dropped silently.
		Iterator<?> i = selection.toList().iterator();
		while (i.hasNext()) {
			Object item = i.next();
			if (item instanceof IChangeSetHandle) {
				IChangeSetHandle cs = (IChangeSetHandle) item;
				if (cs.getOrigin() instanceof ITeamRepository) {
					ITeamRepository repo = (ITeamRepository) cs.getOrigin();
					Map<UUID, IChangeSetHandle> changeSetsInRepo = allChangeSetHandles.get(repo);
					// The inner map is keyed by item id, so two handles for the same change set
					// collapse to one entry; the put below registers a newly created map and
					// rewrites an existing one harmlessly.
					if (changeSetsInRepo == null) {
						changeSetsInRepo = new HashMap<UUID, IChangeSetHandle>();
					}
					changeSetsInRepo.put(cs.getItemId(), cs);
					allChangeSetHandles.put(repo, changeSetsInRepo);
				}
			}
		}
		
		final UIContext context = getContext();
		context.getUserOperationRunner().enqueue(
				Messages.AssociateWorkItemToChangeSetAction_2, new RepositoryOperation() {

					@Override
					public void repositoryRun(IProgressMonitor monitor,
							IStatusCollector problems)
							throws TeamRepositoryException, FileSystemException {
						
						// The monitor is split into 100 units: each repository fetch takes 10,
						// after which the remainder is rebudgeted.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						
						IProjectAreaHandle projectAreaHandle = null;
						
						IWorkspace workspace = null;
						
												
						// resolve any change set handles
						for (Iterator<Map.Entry<ITeamRepository, Map<UUID, IChangeSetHandle>>> entriesIter = allChangeSetHandles.entrySet().iterator(); entriesIter.hasNext();) {
							Map.Entry<ITeamRepository, Map<UUID, IChangeSetHandle>> repoToChangeSetsEntry = entriesIter.next();
							ITeamRepository repo = repoToChangeSetsEntry.getKey();
							List<IChangeSetHandle> changeSetsInRepo = new ArrayList<IChangeSetHandle>(repoToChangeSetsEntry.getValue().values());
							
							// Only retrieved items that are IChangeSet become wrappers; handles
							// missing from the result, or a null result, add nothing, so they are
							// not linked.
							IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(changeSetsInRepo, 0, progress.newChild(10));
							if (fetchResult != null && fetchResult.getRetrievedItems() != null) {
								for (Object item : fetchResult.getRetrievedItems()) {
									if (item instanceof IChangeSet) {
										IChangeSet cs = (IChangeSet) item;
										changeSetWrappers.add(new ChangeSetWrapper(repo, cs));
									}									
								}
							}
						}
						
						
						// Rebudgets whatever the fetches left to 90 units, e.g. after two
						// repositories used 20 of 100, so the later steps (30+10+30+30) share that
						// remainder.
						progress.setWorkRemaining(90);
						
						ITeamRepository repository = null;
						SnapshotId ws = null;
						// Ensure that all change sets come from the same repository
						for (ChangeSetWrapper wrapper : changeSetWrappers) {							
							if (repository == null) {
								repository = wrapper.getRepository();
							} else {
								if (repository != wrapper.getRepository()) {
									context.getDisplay().asyncExec(new Runnable() {
										public void run() {
											MessageDialogFactory
											.showMessage(
													context.getShell(),
													4,
													Messages.AssociateWorkItemToChangeSetAction_0,
													Messages.AssociateWorkItemToChangeSetAction_1);
										}
									});
									return;
								}
							}
							
							// ws keeps the snapshot of the in-context wrappers only while they all
							// agree; the first mismatch resets it to null and ends the loop, so no
							// workspace is used for the link.
							if (wrapper instanceof ChangeSetInContextWrapper) {
								ChangeSetInContextWrapper inContext = (ChangeSetInContextWrapper)wrapper;
								SnapshotId nextWorkspace = inContext.getSnapshot();
								if (ws != null) {
									if (!ws.equals(nextWorkspace)) {
										ws = null;
										break;
									}
								} else {
									ws = nextWorkspace;
								}
							}
						}
						// Final copy so the anonymous runnables and the second operation can reach
						// the repository.
						final ITeamRepository server = repository;
						
						if (ws != null) {
							// Only WorkspaceId snapshots are turned into a connection; any other
							// snapshot kind leaves workspace and projectAreaHandle unset here.
							if (ws instanceof WorkspaceId) {
								IWorkspaceConnection workspaceConnection = (IWorkspaceConnection)ws.getConnection(progress.newChild(30));
								workspace = workspaceConnection.getResolvedWorkspace();
								IFlowEntry currentDeliverFlow = workspaceConnection.getFlowTable().getCurrentDeliverFlow();
								ITeamRepository repo = workspaceConnection.teamRepository();
								if (currentDeliverFlow != null) {
									// The deliver target is followed only when it has no remote
									// repository identifier, so its flow node is treated as a
									// stream in the same repository.
									if (currentDeliverFlow.getRemoteRepositoryIdentifier() == null) {
										IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
										
										
										IWorkspaceHandle streamHandle = (IWorkspaceHandle)currentDeliverFlow.getFlowNode();
										
										IWorkspaceConnection streamConnection = manager.getWorkspaceConnection(streamHandle, progress.newChild(10));
										
										// Get the stream's process area
										IProcessAreaHandle processAreaHandle = streamConnection.getProcessArea(progress.newChild(30));
										// A stream with no process area leaves projectAreaHandle
										// null, which the preference check below then treats as a
										// fallback case.
										if (processAreaHandle != null) {
											IProcessArea area = (IProcessArea)streamConnection.
											teamRepository().itemManager().fetchCompleteItem(processAreaHandle, 0, progress.newChild(30));
											projectAreaHandle = area.getProjectArea();
										}
									}
								}

								// use the default project area if preferred or if none was found from the stream
								if (UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts") || projectAreaHandle == null) { //$NON-NLS-1$
									ConnectedProjectAreas connectedProjectAreas = ConnectedProjectAreas.getInstance();
									if (connectedProjectAreas != null) {
										IProjectAreaHandle defaultProject = connectedProjectAreas.getDefaultProjectAreaFallback(repo, true);							
										if (defaultProject != null) {
											projectAreaHandle = defaultProject;
										}
									}
								}
							}							
						}
						// Last resort: the first project area connected for the server. With none,
						// an error naming the repository is shown and the operation returns
						// without opening the picker.
						if (projectAreaHandle == null) {
							List connectedProjectAreas = null;
							ConnectedProjectAreaRegistry projRegistry = ConnectedProjectAreaRegistry.getDefault();
							if (projRegistry != null) {
								connectedProjectAreas = projRegistry.getConnectedProjectAreas(server);
							} else {
								// A null registry is only logged; connectedProjectAreas stays
								// null, so the empty-list branch below reports the error and
								// returns.
								StatusUtil.log(this, IStatus.WARNING, "A work item could not be selected. This is because ConnectedProjectAreaRegistry.getDefault() is null, which can happen if Eclipse is shutting down."); //$NON-NLS-1$
							}
							if (connectedProjectAreas == null || connectedProjectAreas.size() == 0) {
								context.getDisplay().asyncExec(new Runnable() {
									public void run() {
										MessageDialogFactory
												.showMessage(
														context.getShell(),
														4,
														Messages.AssociateWorkItemToChangeSetAction_0,
														NLS
																.bind(
																		Messages.AssociateWorkItemToChangeSetAction_5,
																		RepositoryUtils.getLabel(server)));
									}
								});
								return;
							}
							projectAreaHandle = (IProjectAreaHandle) connectedProjectAreas.get(0);
						}
						
							
						// Final copies of the chosen values for the UI runnable; finalWorkspace is
						// null when no single workspace was resolved.
						final IProjectAreaHandle finalProjectArea = projectAreaHandle;
						final IWorkspace finalWorkspace = workspace;
						// The picker is a dialog, so it is posted to the display thread instead of
						// running on this background operation's thread.
						context.getDisplay().asyncExec(new Runnable() {
							public void run() {
								IWorkItemHandle[] workItems = openWorkItemPicker(context.getShell(), context.getPage(), server, finalProjectArea); 
								// A cancelled picker returns an empty array, so no link operation
								// is queued.
								if (workItems.length > 0) {
									context.getUserOperationRunner().enqueue(Messages.AssociateWorkItemToChangeSetAction_3,
											new RepositoryOperation() {
												public void repositoryRun(
														IProgressMonitor monitor,
														IStatusCollector problems)
														throws TeamRepositoryException,
														FileSystemException,
														OperationFailedException {
															// One createLink call per change set, each with
															// every picked work item; e.g. 3 change sets and 2
															// work items make 3 calls.
															for (ChangeSetWrapper next : changeSetWrappers) {
																IChangeSetHandle changeSet = next.getChangeSet();						
																IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager)server.getClientLibrary(IFileSystemWorkItemManager.class);
																workItemManager.createLink(finalWorkspace, changeSet, workItems, monitor);
															}
														}
												});
									}
							}
						});
						
					}
					
				});
	}

	/**
	 * This method should be called only in the UI thread. This opens the work
	 * item picker to display work items. Multiple work items maybe selected.
	 */
	public static IWorkItemHandle[] openWorkItemPicker(Shell parent, IWorkbenchPage page, final ITeamRepository server, IProjectAreaHandle projectAreaHandle) {
		// Without a project area the dialog is built for the whole server; otherwise it is scoped
		// to that area.
		WorkItemSelectionDialog dialog = null;
		if (projectAreaHandle == null) {
			dialog  = new WorkItemSelectionDialog(parent, server, true);
		} else {
			dialog = new WorkItemSelectionDialog(parent, projectAreaHandle, true);
		}
		dialog.setTitle(Messages.AssociateWorkItemToChangeSetAction_4);
		int result = dialog.open();
		// Any result other than OK, such as a cancel, yields an empty array rather than the dialog
		// result.
		if (result == Window.OK) {
			IWorkItemHandle[] workItems = (IWorkItemHandle[]) dialog.getResult();
			return workItems;
		}
		return new IWorkItemHandle[0];
	}
	
	/**
	 * This method should be called only in the UI thread. This opens the work
	 * item picker to display work items. Multiple work items maybe selected.
	 */
	public static IWorkItemHandle[] openWorkItemPicker(Shell parent, IWorkbenchPage page, final ITeamRepository server) {
		// Same as the other overload, but always scoped to the server rather than to a project
		// area.
		WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(parent, server, true);
		dialog.setTitle(Messages.AssociateWorkItemToChangeSetAction_4);
		int result = dialog.open();
		if (result == Window.OK) {
			IWorkItemHandle[] workItems = (IWorkItemHandle[]) dialog.getResult();
			return workItems;
		}
		return new IWorkItemHandle[0];	
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass is updated first; enablement is then set from the selection contents.
		super.selectionChanged(action, selection);
		boolean containsSourceChangeSet = false;
		// The selection is cast to IStructuredSelection unchecked; an empty selection or one with
		// no source change set leaves the action enabled.
		for (Object o : ((IStructuredSelection)selection).toArray()) {
			if (o instanceof ChangeSetWrapper) {
				if (((ChangeSetWrapper)o).isSourceChangeSet()) {
					containsSourceChangeSet = true;
					break;
				}
			}
		}		
		action.setEnabled(!containsSourceChangeSet);
	}
}
