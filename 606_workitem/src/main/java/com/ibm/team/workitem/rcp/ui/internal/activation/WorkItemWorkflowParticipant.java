/*
 * Keeps a work item's owner and workflow state in step with starting and stopping work on it. For
 * a type 0 activation event, handleActivationEvent connects a working copy and offers to assign
 * the item to the logged-in user and to reopen it if it is closed, then saves. When a logged-in
 * user's state change closes the active item, workItemAttributeChanged schedules background jobs
 * that fetch the workflow and deactivate that item. addedRepository and removedRepository attach
 * and detach this listener on each repository's work item client. The shared activation manager
 * supplies the active item and blocks reactions while an activation event is running.
 */
package com.ibm.team.workitem.rcp.ui.internal.activation;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public final class WorkItemWorkflowParticipant extends WorkItemActivationParticipant implements ITeamRepositoryService.IRepositoryServiceListener, IWorkItemListener {

	/**
	 * Item id of the placeholder contributor; an owner that resolves to this id counts as
	 * unassigned.
	 */
	private static final UUID NULL_CONTRIBUTOR_ITEM_ID = DefaultModel.NULL_CONTRIBUTOR_ITEM_ID;

	/**
	 * True only when the workflow puts the state in state group 2. Activation offers a reopen for
	 * such states, and a change into one deactivates the active item.
	 */
	private static final boolean isClosed(Identifier<IState> state, IWorkflowInfo info) {
		if (info.getStateGroup(state) == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Checks every connected repository and returns true when any of them is logged in as the
	 * contributor in handle; with no repositories it returns false.
	 */
	private static final boolean isLoggedIn(IContributorHandle handle) {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			IContributor contributor = repository.loggedInContributor();
			if (contributor != null && contributor.sameItemId(handle)) {
				return true;
			}
		}	
		return false;
	}

	/** 
	 * <p>
	 * Note: This method should not be invoked in the user interface thread.
	 * </p>
	 */
	private static boolean isUnassigned(IWorkItemClient client, IContributorHandle handle, IProgressMonitor monitor) {
		// Resolves the owner handle to a full contributor, which blocks on the repository, then
		// compares its item id with the placeholder id. A failed lookup returns false, so the
		// caller treats the owner as a real contributor.
		Assert.isNotNull(client);
		Assert.isNotNull(handle);
		try {
			IAuditable auditable = client.getAuditableCommon().resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
			return auditable.getItemId().equals(NULL_CONTRIBUTOR_ITEM_ID);
		} catch (TeamRepositoryException exception) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#addedRepository(com.ibm.team.repository.client.ITeamRepository)
	 */
	public void addedRepository(ITeamRepository repository) {
		Assert.isNotNull(repository);
		// Only repositories that provide a work item client get the listener; removedRepository
		// repeats the same lookup to detach it.
		IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		if (client != null) {
			client.addWorkItemListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#removedRepository(com.ibm.team.repository.client.ITeamRepository)
	 */
	public void removedRepository(ITeamRepository repository) {
		Assert.isNotNull(repository);
		IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		if (client != null) {
			client.removeWorkItemListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.client.IWorkItemListener#workItemAttributeChanged(com.ibm.team.workitem.client.WorkItemChangeEvent)
	 */
	public void workItemAttributeChanged(WorkItemChangeEvent event) {
		Assert.isNotNull(event);
		final IWorkItemActivationManager activationManager = ClientModel.getWorkItemActivationManager();
		// Reacts only to state changes whose change type is not 3, and only while the activation
		// manager has no current event, so changes that arrive during activation handling are
		// ignored.
		if (event.affects(IWorkItem.STATE_PROPERTY) && event.getAttributeChangeType(IWorkItem.STATE_PROPERTY) != 3 && activationManager.getCurrentEvent() == null) {
			final IWorkItem item = event.getWorkItem();		
			final ItemProfile<IWorkItem> profile = ItemProfile.computeProfile(item);
			// Items loaded with less than the default profile are skipped.
			if (profile.contains(IWorkItem.DEFAULT_PROFILE)) {
				IContributorHandle modifier = item.getModifiedBy();
				// Only changes made by a contributor this client is logged in as are followed, so
				// other users' edits never deactivate the local active item.
				if (modifier != null && isLoggedIn(modifier)) {
					// The workflow lookup can block on the server, so it runs in a background job.
					// The job returns OK even when the lookup fails and logs the failure instead.
					Job job = new FoundationJob(Messages.WorkItemWorkflowParticipant_FETCHING_WORK_FLOW_INFO) {
						protected IStatus runProtected(IProgressMonitor monitor) {						
							try {
								IWorkflowInfo info = WorkflowUtilities.findWorkflowInfo(item, monitor);
								if (info != null) {
									Identifier<IState> state = item.getState2();									
									final IWorkItemHandle handle = activationManager.getActiveWorkItem();
									// Deactivates only if the changed item is still the active one
									// when the job runs and its state is now in state group 2.
									if (handle != null && item.sameItemId(handle) && isClosed(state, info)) {
										// Deactivation runs in its own short-priority system job,
										// which is kept out of the user's progress display.
										Job job = new FoundationJob(Messages.WorkItemWorkflowParticipant_STOP_WORKING) {
											protected IStatus runProtected(IProgressMonitor monitor) {
												return deactivateWorkItem(item, monitor);
											}
										};
										job.setPriority(Job.SHORT);
										job.setSystem(true);
										job.schedule();
									}
								}		
							} catch (TeamRepositoryException exception) {
								WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemWorkflowParticipant_ERROR_FETCHING_WORK_FLOW_INFO, exception);	
							}
							return Status.OK_STATUS;
						}
					};
					job.setPriority(Job.INTERACTIVE);
					job.setSystem(false);
					job.setUser(false);
					job.schedule();
				}
			}			
		}	
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.client.IWorkItemListener#workItemAttributeDependencyChanged(com.ibm.team.workitem.client.WorkItemChangeEvent)
	 */
	public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {}	

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant#handleActivationEvent(com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
		Assert.isNotNull(event);
		// A null monitor is replaced so that every SubProgressMonitor below has a parent.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			// 700 ticks are reserved and each remote step takes a 100-tick slice. The longest path
			// uses six slices: connect, refresh, workflow lookup, owner lookup, owner save and
			// reopen save.
			monitor.beginTask(Messages.WorkItemWorkflowParticipant_PROCESSING_WORK_ITEM_EVENT, 700);
			IWorkItemHandle handle = event.getWorkItem();
			Object origin = handle.getOrigin();
			// A handle whose origin is not a repository, or a repository without a work item
			// client, returns OK untouched.
			if (origin instanceof ITeamRepository) {
				ITeamRepository repository = (ITeamRepository) origin;
				IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
				if (client != null) {
					IWorkItemWorkingCopyManager manager = client.getWorkItemWorkingCopyManager();	
					try {						
						// Connecting registers use of the item's working copy; the finally below
						// disconnects it on every path, including the early returns.
						manager.connectCurrent(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 100));
						try {
							try {			
								WorkItemWorkingCopy copy = manager.getWorkingCopy(handle);
								// A clean copy is refreshed from the server and each change is
								// saved at once. On a dirty copy the owner change is left unsaved,
								// and the reopen change is saved only if the user agrees.
								boolean dirty = copy.isDirty();
								if (!dirty) {
									manager.refreshWithCurrent(handle, new SubProgressMonitor(monitor, 100));
								}
								final IWorkItem item = copy.getWorkItem();
								if (item != null) {
									final IWorkflowInfo info = WorkflowUtilities.findWorkflowInfo(item, new SubProgressMonitor(monitor, 100));
									if (info != null) {
										Identifier<IState> state = item.getState2();
										IContributorHandle owner = item.getOwner();
										int type = event.getType();					
										// One-element arrays let the anonymous runnables write
										// their answers back to this method, since captured locals
										// must be final.
										final boolean[] save = new boolean[1];									
										// type 0: the work item is about to be activated
										if (type == 0) {
											final IContributor contributor = repository.loggedInContributor();
											final boolean[] reassign = new boolean[1];
											final boolean[] reopen = new boolean[1];
											boolean promptReassign = false, promptReopen = false;
											// A missing owner or the placeholder owner is
											// reassigned without asking; an owner who is not the
											// logged-in user is reassigned only after asking.
											if (owner == null || isUnassigned(client, owner, new SubProgressMonitor(monitor, 100))) {
												reassign[0] = true;
											} else if (!owner.sameItemId(contributor)){
												reassign[0] = true;
												promptReassign = true;
											}
											if (isClosed(state, info)) {
												// The assignment stores in both reopen[0] and
												// promptReopen whether the workflow defines a reopen
												// action, so a closed item without one is left
												// closed.
												if (promptReopen = reopen[0] = info.getReopenActionId() != null) {
													promptReopen = true;
												}
											}
											// syncExec blocks this worker thread until the dialog
											// on the display thread returns, and with both prompts
											// pending one question answers both. With no active
											// window no dialog appears and the flags keep their
											// true values, so the work goes ahead as if the user
											// had agreed.
											if (promptReopen && promptReassign) {
												Display.getDefault().syncExec(new Runnable() {
													public void run() {
														IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
														if (window != null) {													
															reassign[0] = MessageDialog.openQuestion(
																window.getShell(), 
																Messages.WorkItemWorkflowParticipant_START_WORKING, 
																MessageFormat.format(Messages.WorkItemWorkflowParticipant_REOPEN_AND_ASSIGN_ON_START_WORKING, WorkItemTextUtilities.getWorkItemId(item)));
															reopen[0] = reassign[0];
														}
													}
												});
											} else if (promptReassign) {
												Display.getDefault().syncExec(new Runnable() {
													public void run() {
														IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
														if (window != null) {													
															reassign[0] = MessageDialog.openQuestion(
																window.getShell(), 
																Messages.WorkItemWorkflowParticipant_START_WORKING, 
																MessageFormat.format(Messages.WorkItemWorkflowParticipant_ASSIGN_ON_START_WORKING, WorkItemTextUtilities.getWorkItemId(item)));
														}
													}
												});
											} else if (promptReopen) {
												Display.getDefault().syncExec(new Runnable() {
													public void run() {
														IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
														if (window != null) {													
															reopen[0] = MessageDialog.openQuestion(
																window.getShell(), 
																Messages.WorkItemWorkflowParticipant_START_WORKING, 
																MessageFormat.format(Messages.WorkItemWorkflowParticipant_REOPEN_ON_START_WORKING, WorkItemTextUtilities.getWorkItemId(item)));
														}
													}
												});
											}
											// Declining either prompt cancels activation before
											// the copy is changed at all.
											if ((promptReassign && !reassign[0]) || (promptReopen && ! reopen[0])) {
												return new Status(IStatus.CANCEL, "com.ibm.team.workitem.rcp.ui", MessageFormat.format(Messages.WorkItemWorkflowParticipant_CANCELED_START_WORKING, WorkItemTextUtilities.getWorkItemId(item)));
											}
											// When contributor is null no owner change is made,
											// even if reassign[0] is set.
											if (reassign[0] && contributor != null) {
												item.setOwner(contributor);	
												// Owner and reopen changes are saved separately, so
												// a clean copy can be saved twice. An error status
												// from either save is returned and stops the
												// remaining steps.
												if (!dirty) {
													IStatus status = copy.save(new SubProgressMonitor(monitor, 100));
													if (status.matches(IStatus.ERROR)) {
														return status;
													}
												}
											}
											if (reopen[0]) {							
												Identifier<IWorkflowAction> reopenAction = info.getReopenActionId();
												if (reopenAction != null) {
													copy.setWorkflowAction(reopenAction.getStringIdentifier());
													if (!dirty) {														
														IStatus status = copy.save(new SubProgressMonitor(monitor, 100));
														if (status.matches(IStatus.ERROR)) {
															return status;
														}
													} else {
														// Here the copy already had pending edits, so the
														// save depends on the user's answer. Declining, or
														// having no active window, leaves the reopen action
														// set on the copy but unsaved.
														Display.getDefault().syncExec(new Runnable() {
															public void run() {
																IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
																if (window != null) {													
																	save[0] = MessageDialog.openQuestion(
																		window.getShell(), 
																		Messages.WorkItemWorkflowParticipant_START_WORKING, 
																		MessageFormat.format(Messages.WorkItemWorkflowParticipant_SAVE_ON_REOPEN, WorkItemTextUtilities.getWorkItemId(item)));
																}
															}
														});
														if (save[0]) {
															IStatus status = copy.save(new SubProgressMonitor(monitor, 100));
															if (status.matches(IStatus.ERROR)) {
																return status;
															}
														}
													}
												}
											}
										}
									}
								}
							} catch(NotLoggedInException exception) {					
								// For type 1 events a lost login is not treated as an error and
								// the method falls through to OK; every other type reports it.
								if (event.getType() != 1) {
									return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.WorkItemWorkflowParticipant_ERROR_CREATING_WORKING_COPY, exception);
								}
							} catch (TeamRepositoryException exception) {
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.WorkItemWorkflowParticipant_ERROR_CREATING_WORKING_COPY, exception);
							}
						} finally {
							manager.disconnect(handle);
						}
					} catch(ItemNotFoundException exception) {
					} catch(NotLoggedInException exception) {					
						// As in the inner handler, a lost login while connecting is ignored only
						// for type 1 events. An ItemNotFoundException from connecting is ignored
						// for every type and ends in OK.
						if (event.getType() != 1) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.WorkItemWorkflowParticipant_ERROR_CREATING_WORKING_COPY, exception);
						}
					} catch (TeamRepositoryException exception) {
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.WorkItemWorkflowParticipant_ERROR_CREATING_WORKING_COPY, exception);
					}
				}
			}
			return Status.OK_STATUS;	
		} finally {
			// done runs on every exit, including the cancel and error returns.
			monitor.done();
		}
	}
}
