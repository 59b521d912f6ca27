/*
 * Turns notifications from workspace connections, repositories, item and link managers, local
 * change tracking and plug-in preferences into queued work for one component sync model. The
 * listener callbacks (handleEvents, the per-context anonymous listeners and propertyChange) do no
 * work themselves. They only record a request in the UpdateChangesJob queue under an operation
 * marker, and each request schedules the job one second later, so a burst of events collapses into
 * a single pass. The job drains the whole queue under its lock, then runs model-wide updates
 * before the per-context refreshes, compare refreshes and notifications. The constructor registers
 * the global listeners and dispose takes them off again, while add and remove register and
 * unregister the listeners for each context.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeEvent;
import com.ibm.team.filesystem.client.ILocalChangeListener;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OperationOptions;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentCollaborationUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItemProvider;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ComponentSyncModelInitOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ComponentSyncModelUpdateOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.UnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.events.ICommitEvent;
import com.ibm.team.scm.client.events.IConfigurationUpdateEvent;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Bridges events from the team repository to the model
 * <p>
 * This class schedules a job to collapse events in a timely manner
 * </p>
 */
public class EventManager implements  IListener, Preferences.IPropertyChangeListener, ITeamRepositoryService.IRepositoryServiceListener {

	/**
	 * Operation markers used as keys in the job queue. Each is a distinct plain Object, so the
	 * Hashtable matches them by identity and repeated requests under one marker merge into one
	 * queue entry instead of piling up.
	 */
	public final static Object COLLABORATION_UPDATE_OPERATION = new Object();
	public final static Object CONTEXT_DIRTY_ITEMS_OPERATION = new Object();
	public final static Object CONTEXT_FULL_REFRESH_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_COMPARE_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_SUSPEND_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION = new Object();
	public final static Object CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION = new Object();
	public final static Object ACTIVE_WORKSPACE_MANAGER_DELETED_WORKSPACE_OPERATION = new Object();
	public final static Object CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION = new Object();
	public final static Object CONTEXT_CURRENT_ACTIVITY_OPERATION = new Object();
	public final static Object COMPONENT_SYNC_MODEL_UPDATE_OPERATION = new Object();
	public final static Object COMPONENT_SYNC_MANAGER_UPDATE_OPERATION = new Object();
	/**
	 * These model-wide markers are queued through requestModelUpdate with a null argument, so
	 * their queue value is the model itself rather than a set of contexts.
	 */
	public final static Object MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION = new Object();
	public final static Object MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET = new Object();
	
	/**
	 * Background job that applies every queued request in one pass. Listener threads fill the
	 * queue and call schedule, and run later drains it, so the expensive refresh work never
	 * happens on the thread that delivered the event.
	 */
	@SuppressWarnings("nls")
	public class UpdateChangesJob extends Job {
		
		/**
		 * Maps an operation marker (or the "requestInit" string) either to the model, for
		 * model-wide requests, or to a Set of contexts or of Object[] pairs. Every access
		 * synchronizes on the table itself, and run empties all known keys inside one locked
		 * block.
		 */
		Hashtable queue = new Hashtable();

		public UpdateChangesJob() {
			super(Messages.EventManager_2);
		}
		
		/**
		 * Read by internalIsBusy, together with the job state, to decide whether queued work is
		 * still outstanding.
		 */
		public boolean isQueueEmpty() {
			synchronized(queue) {
				return queue.isEmpty();
			}
		}
		
		/**
		 * With a null arg the model is stored directly under the key, so requesting the same
		 * operation again only overwrites it and the job performs it once. With an arg, a {model,
		 * arg} pair is added to a set under the key. The one-second delay lets further events pile
		 * into the same entries before the job drains them.
		 */
		public void requestModelUpdate(Object type, Object arg) {
			synchronized(queue) {
				if (arg == null) {
					queue.put(type, model);
				} else {
					Set args = (Set) queue.get(type);
					if (args == null) {
						args = new HashSet();
						queue.put(type, args);
					}
					args.add(new Object[] { model, arg });
				}
			}
			
			// Scheduling after releasing the lock keeps Job scheduling out of the critical
			// section. A request that arrives while the job is running makes the job run again
			// after it finishes, so it is not lost.
			schedule(1000);
		}
		
		/**
		 * Collects {context, element} pairs for markDirty. Java arrays compare by identity, so
		 * asking twice for the same context and element adds two entries, and markDirty then runs
		 * twice for that pair.
		 */
		public void requestUpdate(IComponentSyncContext context, IMutate element) {
			synchronized (queue) {
				Set dirtyContextItems = (Set) queue.get(CONTEXT_DIRTY_ITEMS_OPERATION);
				if (dirtyContextItems == null) {
					dirtyContextItems = new HashSet();
					queue.put(CONTEXT_DIRTY_ITEMS_OPERATION, dirtyContextItems);
				}
				dirtyContextItems.add(new Object[] {context, element});
			}
			schedule(1000);
		}
		
		/**
		 * Copies newContexts into a fresh HashSet on first use instead of storing it, because
		 * callers often pass an immutable Collections.singleton. The stored set must accept the
		 * addAll of later requests.
		 */
		public void requestUpdate(Set newContexts, Object type) {
			synchronized (queue) {
				Set contexts = (Set) queue.get(type);
				if (contexts != null)
					contexts.addAll(newContexts);
				else
					queue.put(type, new HashSet(newContexts));
			}
			schedule(1000);
		}

		/**
		 * Returns the shared immutable empty set for absent keys. That is why run swaps in a new
		 * HashSet before adding to any set that came back empty.
		 */
		Set checkNull(Set set) {
			return (set != null) ? set : Collections.EMPTY_SET;
		}
		
		@SuppressWarnings("boxing")
		protected IStatus run(IProgressMonitor pm) {
			// Starts with a 100-unit monitor. beginTask below rescales it to 100 units per piece
			// of work, and each piece then takes a newChild(100) or worked(100).
			SubMonitor progress = SubMonitor.convert(pm, 100);
			try {
				IComponentSyncModel updateModel;
				IComponentSyncModel collaborationUpdateModel;
				IComponentSyncModel allContextsMaxChangesModel;
				IComponentSyncModel allContextsRefreshCompareModel;
				IComponentSyncModel syncManagerUpdateModel;
				IComponentSyncModel initModel;
				
				
				Set<Object[]> dirtyContextItems;
				Set<ComponentSyncContext> fullRefreshContexts;
				Set<ComponentSyncContext> refreshContexts;
				Set<ComponentSyncContext> compareRefreshNotifyAcceptContexts;
				Set<ComponentSyncContext> compareRefreshContexts;
				Set<ComponentSyncContext> suspendRefreshContexts;
				Set<ComponentSyncContext> progressContexts;
				Set<ComponentSyncContext> currentChangeContexts;
				Set<ComponentSyncContext> localChangeContexts;
				Set<ComponentSyncContext> unresolvedChangeContexts;
				Set<IWorkspace> deletedWorkspaces;
				int modelUpdateCount;
				int syncManagerUpdateCount;

				
				// Everything is removed in one locked step, so requests that arrive during this
				// run go into fresh entries and trigger another run instead of being
				// half-processed here.
				synchronized (queue) {
					initModel = (IComponentSyncModel) queue.remove("requestInit"); //$NON-NLS-1$
					updateModel = (IComponentSyncModel) queue.remove(COMPONENT_SYNC_MODEL_UPDATE_OPERATION);
					collaborationUpdateModel = (IComponentSyncModel) queue.remove(COLLABORATION_UPDATE_OPERATION);
					allContextsMaxChangesModel = (IComponentSyncModel) queue.remove(MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET);
					allContextsRefreshCompareModel = (IComponentSyncModel) queue.remove(MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION);
					syncManagerUpdateModel = (IComponentSyncModel) queue.remove(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION);
					dirtyContextItems = checkNull((Set) queue.remove(CONTEXT_DIRTY_ITEMS_OPERATION));
					fullRefreshContexts = checkNull((Set) queue.remove(CONTEXT_FULL_REFRESH_OPERATION));
					refreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_OPERATION));
					compareRefreshNotifyAcceptContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION));
					compareRefreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_COMPARE_OPERATION));
					suspendRefreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_SUSPEND_OPERATION));
					progressContexts = checkNull((Set) queue.remove(CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION));
					currentChangeContexts = checkNull((Set) queue.remove(CONTEXT_CURRENT_ACTIVITY_OPERATION));
					localChangeContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION));
					unresolvedChangeContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION));
					deletedWorkspaces = checkNull((Set) queue.remove(ACTIVE_WORKSPACE_MANAGER_DELETED_WORKSPACE_OPERATION));				
					// Counts the model-wide operations that consume progress. For example, a pass
					// with init and collaboration queued gives 1 + 0 + 1 + 0 + 0 = 2. The sync
					// manager update is counted separately on the next line.
					modelUpdateCount = ((initModel != null ? 1 : 0) + (updateModel != null ? 1: 0) + (collaborationUpdateModel != null ? 1 : 0) + (allContextsMaxChangesModel != null ? 1 : 0) + (allContextsRefreshCompareModel != null ? 1 : 0));
					syncManagerUpdateCount = (syncManagerUpdateModel != null? 1: 0);
				}
				
				// Total units of work. For example, 2 model updates plus 3 refresh contexts give
				// 5, so beginTask reserves 500 ticks. Dirty items are not counted because marking
				// them consumes no progress.
				int total = modelUpdateCount + syncManagerUpdateCount + fullRefreshContexts.size() +
					refreshContexts.size() + progressContexts.size() + compareRefreshNotifyAcceptContexts.size() + 
					compareRefreshContexts.size() + suspendRefreshContexts.size() + currentChangeContexts.size() + 
					localChangeContexts.size() + unresolvedChangeContexts.size() + deletedWorkspaces.size();
				
				progress.beginTask(Messages.EventManager_3, 100*total);
				
				// The queue has already been drained, so the requests taken for a disposed model
				// are simply dropped and the job reports success.
				if (model.isDisposed())
					return Status.OK_STATUS;
				
				// The sync manager update runs first, ahead of init and update of the model. Any
				// failure here or in the steps below returns an error status at once, and the
				// requests already taken from the queue for later steps are not run in this pass.
				if (syncManagerUpdateModel != null) {
					try {
						syncManagerUpdateModel.getComponentSyncManager().update(progress.newChild(100));
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e); //$NON-NLS-1$
					}
				}
				
				if (initModel != null) {
					// The operation is built with a null argument and bound to the model by init
					// before it runs with its own 100-unit child monitor.
					ComponentSyncModelInitOperation operation = new ComponentSyncModelInitOperation(null);
					operation.init(model);
					try {
						operation.run(progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, Messages.EventManager_4, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync model", e);					 //$NON-NLS-1$
					}
				}
				
				if (updateModel != null) {
					// Same pattern as init, using update instead, for changes in loaded workspaces
					// or component syncs.
					ComponentSyncModelUpdateOperation operation = new ComponentSyncModelUpdateOperation(null);
					operation.update(model);
					try {
						operation.run(progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, Messages.EventManager_4, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				if (collaborationUpdateModel != null) {
					try {
						// Uses the active workspace manager passed to the EventManager constructor
						// to recompute collaborations for the model.
						ComponentCollaborationUtil.updateCollaborations(model, manager, progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, Messages.EventManager_4, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				if (!deletedWorkspaces.isEmpty()) {
					// Deleted workspaces are not passed one by one; one validation pass gets a
					// child sized by their count, for example 200 ticks for two deleted
					// workspaces.
					FileSystemResourcesPlugin.getActiveWorkspaceManager().validateWorkspaces(progress.newChild(100*deletedWorkspaces.size()));
				}
				
				// Dirty marks are applied before any of the refresh loops in this pass. Pairs
				// whose context is already disposed are skipped.
				for (Iterator i = dirtyContextItems.iterator(); i.hasNext();) {
					Object[] contextItems = (Object[]) i.next();
					
					ComponentSyncContext context = (ComponentSyncContext) contextItems[0];
					if (context.isDisposed()) continue;
					IMutate mutate = (IMutate) contextItems[1];
					
					context.markDirty(mutate);
				}
				
				// Full refreshes pass true to refresh. Unlike the ordinary refresh loop below, a
				// connection or login failure here aborts the run, because every
				// TeamRepositoryException returns an error.
				for (Iterator i = fullRefreshContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;

					try {
						progress.subTask(NLS.bind(Messages.EventManager_6, context.getDescription()));
						context.refresh(true, progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, Messages.EventManager_7, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not update component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				// Runs after the max-changes preference changed. It walks every activity of every
				// context and marks dirty each one that has error changes or more changes than the
				// limit, adding its context to this pass's refresh set. For example, with a limit
				// of 50 a change set of 80 changes is marked. With a negative limit the size test
				// is skipped and only activities with error changes are marked.
				if (allContextsMaxChangesModel != null) {
					final IComponentSyncContext[] allContexts = model.getComponentSyncContexts();
					if (refreshContexts.isEmpty())
						refreshContexts = new HashSet();
					final int maxChanges = model.getMaxChangesPerChangeSet();
					// A final alias lets the anonymous visitor add to the set that the refresh
					// loop below iterates, so the contexts it marks are refreshed in this same
					// pass.
					final Set<ComponentSyncContext> toRefresh = refreshContexts;
					for (final IComponentSyncContext context : allContexts) {
						new ActivityIterator(context) {
							public void visit(IRemoteActivity activity) {
								IChangeSet changeSet = activity.getChangeSet();
								if ( activity.errorChanges() || (maxChanges >= 0 && changeSet != null && changeSet.changes().size() > maxChanges) ) {
									((ComponentSyncContext) context).markDirty((IMutate) activity);
									toRefresh.add(((ComponentSyncContext) context));
								}
							}
						}.iterate();
					}
				}
				
				// Ordinary refreshes pass false. ConnectionException and NotLoggedInException are
				// swallowed so one unreachable or logged-out repository does not stop the
				// remaining contexts; any other repository or client error aborts the run.
				for (Iterator i = refreshContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(NLS.bind(Messages.EventManager_9, context.getDescription()));
						context.refresh(false, progress.newChild(100));
					} catch (ConnectionException e) {
						// ignore and move on
					} catch (NotLoggedInException e) {
						// ignore and move on
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not update component sync context", e);					 //$NON-NLS-1$
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not update component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				// After the compare flags changed, every context of the model gets a compare
				// refresh in this pass.
				if (allContextsRefreshCompareModel != null) {
					final IComponentSyncContext[] allContexts = model.getComponentSyncContexts();
					if (compareRefreshContexts.isEmpty())
						compareRefreshContexts = new HashSet();
					for (final IComponentSyncContext context : allContexts) {
						compareRefreshContexts.add(((ComponentSyncContext) context));
					}
				}
				
				// contexts with accepted changes also need their compare refreshed
				if (!compareRefreshNotifyAcceptContexts.isEmpty()) {
					if (compareRefreshContexts.isEmpty())
						compareRefreshContexts = new HashSet();
					compareRefreshContexts.addAll(compareRefreshNotifyAcceptContexts);
				}
				
				// Each context is compare-refreshed once, even if it arrived through several sets.
				// The boolean is true only for contexts queued through the notify-accept
				// operation; for example, a context queued only by a commit gets false. Connection
				// and login failures are skipped just as in the refresh loop.
				for (Iterator i = compareRefreshContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(NLS.bind(Messages.EventManager_12, context.getDescription()));
						context.refreshCompare(compareRefreshNotifyAcceptContexts.contains(context), progress.newChild(100));
					} catch (ConnectionException e) {
						// ignore for now and move on
					} catch (NotLoggedInException e) {
						// ignore for now and move on
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				// Refreshes suspended activities for contexts whose repository raised a
				// "suspended" event. The call receives the parent monitor rather than a 100-unit
				// child.
				for (Iterator i = suspendRefreshContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(Messages.EventManager_15 + context.getDescription());
						context.refreshSuspendedActivities(progress);
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e);					 //$NON-NLS-1$
					}
				}
				
				// Only fires a notification event on the context. acquire and release bracket
				// queueEvent, and release sits in finally so the context is released even if
				// queueing throws.
				for (Iterator i = progressContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					try {
						context.acquire();
						context.queueEvent(new Event(context, "refreshedRemoteProgress")); //$NON-NLS-1$
						progress.worked(100);
					} finally {
						context.release();
					}
				}

				// Same acquire, queue and release pattern as above, firing the current-activity
				// notification for contexts whose current change set changed.
				for (Iterator i = currentChangeContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					try {
						context.acquire();
						context.queueEvent(new Event(context, "currentActivity")); //$NON-NLS-1$
						progress.worked(100);
					} finally {
						context.release();
					}
				}
				
				// Failures from reconciling local changes are collected here instead of aborting
				// the run. The MultiStatus takes the worst severity among the statuses added, so
				// it stays OK when none were added, and it is the value returned.
				MultiStatus result = new MultiStatus("com.ibm.team.filesystem.rcp.core", IStatus.OK, Messages.EventManager_21, null); //$NON-NLS-1$
				for (Iterator i = localChangeContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					LocalChangeSource source = (LocalChangeSource) context.getLocalChangeSource();
					// Auto check-in is re-armed only when it is enabled, currently disarmed and no
					// error was recorded, so a failed check-in stays disarmed until its error is
					// cleared.
					if (source.getAutoCheckinMode() && !source.isAutoCheckinArmed() && source.getAutoCheckinLastError() == null)
						source.setAutoCheckinArmed(true);	// automatically rearm auto checkin mode if there was no error
					progress.subTask("Reconciling local changes for " + context.getDescription()); //$NON-NLS-1$
					IStatus status = source.updateJob(CommitDilemmaHandler.getDefault(), progress.newChild(100));
					if (! status.isOK())
						result.add(status);
				}
				
				// Refreshes the unresolved source of each live context, queued for every
				// registered context on a "patchChange" event.
				for (Iterator i = unresolvedChangeContexts.iterator(); i.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext) i.next();
					if (context.isDisposed()) continue;
					UnresolvedSource source = (UnresolvedSource) context.getUnresolvedSource();
					source.update();
					progress.worked(100);
				}
				
				return result;
			} finally {
				// done runs on every exit path, including the early returns with an error status.
				pm.done();
			}
		}
	}
	
	/**
	 * The model this manager feeds. The inner job reads it directly, both to store it in the queue
	 * and to run operations on it.
	 */
	ComponentSyncModel model;
	
	/**
	 * Set of IComponentSyncContexts which require events
	 */
	Set contexts = new HashSet();

	/**
	 * The single job instance that all requests from this manager go to.
	 */
	public UpdateChangesJob updateChangesJob;

	/**
	 * Keeps the exact listener created in add for each context, so that remove can unregister the
	 * same instance from the item manager.
	 */
	Hashtable sharedItemChangeListeners = new Hashtable();
	
	/**
	 * Same role as the map above, for the local change listener of each context; contexts without
	 * one have no entry.
	 */
	Hashtable localChangeListeners = new Hashtable();

	/**
	 * Unresolved item providers, guarded by synchronizing on the set.
	 */
	Set providers = new HashSet();

	/**
	 * The active workspace manager. It may be null, in which case its listeners are skipped.
	 */
	IActiveWorkspaceManager manager;

	/**
	 * Repositories on which a "state" listener was added; dispose walks this set to remove them.
	 * Guarded by synchronizing on the set.
	 */
	Set stateRepos = new HashSet();

	/**
	 * Event sources whose busy flag internalIsBusy checks. Each entry is cast to EventSource
	 * there, so only EventSource instances may be added.
	 */
	Set eventSourceTracked = Collections.synchronizedSet(new HashSet());
	
	/**
	 * Set by dispose; add checks it and ignores new contexts once it is true.
	 */
	boolean isDisposed;

	/**
	 * The job is created before any listener is registered, because handleEvents and
	 * propertyChange use updateChangesJob as soon as the first event arrives.
	 */
	public EventManager(final ComponentSyncModel model, IActiveWorkspaceManager manager) {
		this.model = model;
		this.updateChangesJob = new UpdateChangesJob();
		this.manager = manager;
		if (manager != null) {
			manager.addGenericListener("activeWorkspaces", this); //$NON-NLS-1$
			manager.addGenericListener("workspaceCollaboration", this); //$NON-NLS-1$
			manager.addGenericListener("componentCollaboration", this); //$NON-NLS-1$
			this.eventSourceTracked.add(manager);
		}
		// Preference changes reach propertyChange, which handles the flow target, empty baseline,
		// change set size and commit option keys.
		FileSystemResourcesPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);
		model.addGenericListener("requestInit", this); //$NON-NLS-1$
		model.getComponentSyncManager().addGenericListener("loadedWorkspaces", this); //$NON-NLS-1$
		model.getComponentSyncManager().addGenericListener("componentSyncs", this); //$NON-NLS-1$
		
		// add ourself as a listener for all current repositories and new repositories
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
		// Covers repositories that already exist. Repositories added later reach addedRepository
		// through the repository service listener registered just above.
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			addedRepository(repository);
		}
		
		// set the commit option preferences from the persisted values
		setOperationOptionPreference();	
	}
	
	/**
	 * The flag is set first so that a concurrent add returns early instead of registering new
	 * listeners during teardown.
	 */
	public void dispose() {
		this.isDisposed = true;
		if (manager != null) {
			manager.removeGenericListener("activeWorkspaces", this); //$NON-NLS-1$
			manager.removeGenericListener("workspaceCollaboration", this); //$NON-NLS-1$
			manager.removeGenericListener("componentCollaboration", this); //$NON-NLS-1$
			this.eventSourceTracked.remove(manager);
		}
		FileSystemResourcesPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(this);
		model.removeGenericListener("requestInit", this); //$NON-NLS-1$
		model.getComponentSyncManager().removeGenericListener("loadedWorkspaces", this); //$NON-NLS-1$
		model.getComponentSyncManager().removeGenericListener("componentSyncs", this); //$NON-NLS-1$
		
		// remove ourself as a listener for all repositories
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
		
		// Removes the "state" listener from each repository recorded by addedRepository, under the
		// same lock used when they were added.
		synchronized (this.stateRepos) {
			for(Iterator i = this.stateRepos.iterator(); i.hasNext(); ) {
				ITeamRepository repo = (ITeamRepository) i.next();
				repo.removeGenericListener("state", this); //$NON-NLS-1$
			}
		}
	}
	
	public void addItemProvider(IUnresolvedItemProvider provider) {
	    synchronized (providers) {
	        providers.add(provider);
	    }
	}
	
	/**
	 * Returns a snapshot copied under the lock, so callers can iterate it without holding the lock
	 * or seeing concurrent additions.
	 */
	public Collection<IUnresolvedItemProvider> getItemProviders() {
	    Collection result = null;
	    synchronized (providers) {
	        result = new ArrayList<IUnresolvedItemProvider>(providers);
	    }
	    return result;
	}
	
	/**
	 * Registers this manager and two per-context listeners for one context. It returns without
	 * doing anything after dispose.
	 */
	public void add(final IComponentSyncContext context) {
		if (this.isDisposed)
			return;
		
		synchronized (this.contexts) {
			this.contexts.add(context);
		}
		
		// The outgoing connection gets twelve event types. Flow table, current change set and
		// close change sets are registered only here and not on the incoming side.
		if (context.getOutgoingTeamPlace() != null) {
			IWorkspaceConnection from = (IWorkspaceConnection) context.getOutgoingTeamPlace();
			
			from.addGenericListener("com.ibm.team.scm.Commit", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this); //$NON-NLS-1$
			from.addGenericListener("bases", this); //$NON-NLS-1$
			from.addGenericListener("flow table", this); //$NON-NLS-1$
			from.addGenericListener("components", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.CurrentChangeSet", this); //$NON-NLS-1$
			from.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this); //$NON-NLS-1$
			eventSourceTracked.add(from);
		}
		// The incoming connection is registered only when it is a different object from the
		// outgoing one, so a context that compares a workspace with itself is not registered twice
		// on one connection.
		if (context.getIncomingTeamPlace() != null && context.getIncomingTeamPlace() != context.getOutgoingTeamPlace()) {
			IWorkspaceConnection to = (IWorkspaceConnection) context.getIncomingTeamPlace();
			
			to.addGenericListener("com.ibm.team.scm.Commit", this); //$NON-NLS-1$
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this); //$NON-NLS-1$
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this); //$NON-NLS-1$
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this); //$NON-NLS-1$
			to.addGenericListener("components", this); //$NON-NLS-1$
			
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this); //$NON-NLS-1$
			
			to.addGenericListener("bases", this); //$NON-NLS-1$
			to.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this); //$NON-NLS-1$
			eventSourceTracked.add(to);
		}
		
		// Per-context item listener. Events without a before state are skipped. A deleted
		// workspace queues validation of the active workspaces, and the first other relevant event
		// queues a progress notification for this context and stops scanning the batch, so one
		// batch yields at most one such request.
		ISharedItemChangeListener sharedItemChangeListener = new ISharedItemChangeListener() {
			public void itemsChanged(List events) {
				for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent) iEvents.next();
					if (event.getBeforeState() == null) {
						// no prior state
						continue;
					}
					
					if (event.getSharedItem().getItemType() == IWorkspace.ITEM_TYPE && event.getAfterState() == null) {
						// workspace deleted
						updateChangesJob.requestUpdate(Collections.singleton(event.getSharedItem()), ACTIVE_WORKSPACE_MANAGER_DELETED_WORKSPACE_OPERATION);
					} else {
						if (!shouldIgnore(event)) {
							updateChangesJob.requestUpdate(Collections.singleton(context), CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION);
							break;
						}
					}
				}
			}
			
			// Change sets count only when they belong to this context's component and their
			// comment changed. Other items count only when they are the very workspace or
			// component objects of this context, compared by reference. A workspace counts only
			// when its name or owner changed; a matching component always counts.
			boolean shouldIgnore(ISharedItemChangeEvent event) {
				IItem item = event.getSharedItem();
				if (item instanceof IChangeSet) {
					IChangeSet after = (IChangeSet) event.getAfterState();
					if (!after.getComponent().sameItemId(context.getComponent())) return true;
					
					IChangeSet before = (IChangeSet) event.getBeforeState();
					
					// change sets of this component are only relevant if their comment changed
					return before.getComment().equals(after.getComment());
				}
				if (item != context.getIncomingActivitySource().getWorkspace() &&
						item != context.getOutgoingActivitySource().getWorkspace() &&
						item != context.getComponent())
					return true;
				if (item instanceof IWorkspace) {
					IWorkspace before = (IWorkspace) event.getBeforeState();
					IWorkspace after = (IWorkspace) event.getAfterState();
					if (before != null && after != null &&
							before.getName().equals(after.getName()) &&
							before.getOwner().sameItemId(after.getOwner()))
						return true;
					return false;
				}
				return false;
			}
		};
		
		// The same listener instance is attached for workspaces, components and change sets on
		// this context's repository, and remove detaches that same instance.
		IItemManager itemManager = context.teamRepository().itemManager();
		
		itemManager.addItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
		itemManager.addItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
		itemManager.addItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);
		
		// Link save and delete events are registered on each add. They are removed only when the
		// last context is removed.
		ILinkManager linkManager = (ILinkManager) context.teamRepository().getClientLibrary(ILinkManager.class);
		linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", this); //$NON-NLS-1$
		linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", this); //$NON-NLS-1$
		
		sharedItemChangeListeners.put(context, sharedItemChangeListener);
		
		// add ourself as a listener to patch changes, but we don't maintain a counter for num of contexts
		this.model.addGenericListener("patchChange", this); //$NON-NLS-1$
		
		// A local change listener is created only when the context has both a local change source
		// and an outgoing place. Events that fail all three change checks for the outgoing
		// workspace and component are ignored. The workspace is resolved each time an event
		// arrives rather than once when the listener is added.
		if (context.getLocalChangeSource() != null && context.getOutgoingTeamPlace() != null) {
			ILocalChangeListener localChangeListener = new ILocalChangeListener() {
				public void changeOccurred(ILocalChangeEvent event) {
					IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
					IComponentHandle component = context.getComponent();
					
					if (!event.hasChanges(workspace, component, 2) &&
						!event.hasChanges(workspace, component, 3) &&
						!event.hasChanges(workspace, component, 1))
						return;
					
					updateChangesJob.requestUpdate(Collections.singleton(context), CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION);
				}
			};
			FileSystemCore.getSharingManager().getLocalChangeManager().addLocalChangeListener(localChangeListener);
			localChangeListeners.put(context, localChangeListener);
		}
	}
	/**
	 * Returns at once for a context that is not registered, so a second remove does nothing. Under
	 * the lock it decides whether each connection should be unregistered, which happens only when
	 * no remaining context still uses it, because several contexts can share one connection.
	 */
	public void remove(IComponentSyncContext context) {
		Object from = context.getOutgoingTeamPlace();
		Object to = context.getIncomingTeamPlace();
		boolean hasConnectionFrom, hasConnectionTo;
		synchronized (this.contexts) {
			if (!this.contexts.remove(context))
				return;
			
			hasConnectionFrom = from != null && !hasConnection(this.contexts, (IWorkspaceConnection) from);
			// Mirrors the identity check in add: the incoming connection is handled only when it
			// is a different object from the outgoing one.
			hasConnectionTo = to != null && to != from && !hasConnection(this.contexts, (IWorkspaceConnection) to);
			
			// Link and patch listeners are shared by all contexts, so they come off only when the
			// set becomes empty, using the repository of the context being removed.
			if (this.contexts.isEmpty()) {
				ILinkManager linkManager = (ILinkManager) context.teamRepository().getClientLibrary(ILinkManager.class);
				linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", this); //$NON-NLS-1$
				linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", this); //$NON-NLS-1$
				
				// remove ourself as a listener to patch changes since we don't maintain a counter for num of contexts
				this.model.removeGenericListener("patchChange", this); //$NON-NLS-1$
			}
		}
		
		// The twelve types unregistered here match the twelve registered on the outgoing
		// connection in add.
		if (hasConnectionFrom) {
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.Commit", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("components", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.CurrentChangeSet", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("flow table", this); //$NON-NLS-1$
			((IWorkspaceConnection) from).removeGenericListener("bases", this); //$NON-NLS-1$		
			((IWorkspaceConnection) from).removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this); //$NON-NLS-1$
		}
		
		// The nine types unregistered here match the nine registered on the incoming connection in
		// add.
		if (hasConnectionTo) {
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.Commit", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("components", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this); //$NON-NLS-1$
			((IWorkspaceConnection) to).removeGenericListener("bases", this); //$NON-NLS-1$		
			((IWorkspaceConnection) to).removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this); //$NON-NLS-1$
		}
		
		// Removing the map entry returns the exact listener instance that add registered. It is
		// null only if none was stored for this context.
		ISharedItemChangeListener sharedItemChangeListener = (ISharedItemChangeListener) this.sharedItemChangeListeners.remove(context);
		IItemManager itemManager = context.teamRepository().itemManager();
		if (sharedItemChangeListener != null) {
			itemManager.removeItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
			itemManager.removeItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
			itemManager.removeItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);
		}
		
		ILocalChangeListener localChangeListener = (ILocalChangeListener) this.localChangeListeners.remove(context);
		if (localChangeListener != null)
			FileSystemCore.getSharingManager().getLocalChangeManager().removeLocalChangeListener(localChangeListener);
	}

	/**
	 * Called by the constructor for existing repositories and by the repository service for new
	 * ones. The repository is recorded under the lock so that dispose can later remove its "state"
	 * listener.
	 */
	public void addedRepository(ITeamRepository repository) {
		synchronized (this.stateRepos) {
			this.stateRepos.add(repository);
			repository.addGenericListener("state", this); //$NON-NLS-1$
		}
		// "suspended" events from this repository's workspace manager lead handleEvents to queue a
		// suspended-activity refresh for the contexts of that repository.
		SCMPlatform.getWorkspaceManager(repository).addGenericListener("suspended", this); //$NON-NLS-1$
	}

	public void removedRepository(ITeamRepository repository) {
	}
	
	/**
	 * Dispatches each event to exactly one queued request, or to a log entry when nothing matches.
	 * Property changes of the model, manager and repository are checked first. Then come direct
	 * type checks, link events, connection commit and change history events, connection property
	 * changes and configuration updates. Every handled branch ends with continue so that the error
	 * log at the bottom is reached only for unmatched events.
	 */
	public void handleEvents(List events) {
		Set<IComponentSyncContext> contexts = null;
		synchronized (this.contexts) {
			// Works on a snapshot, so adds and removes during dispatch do not disturb the
			// iteration.
			contexts = new HashSet(this.contexts);
		}
		for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
			IEvent event = (IEvent) iEvents.next();
			String type = event.getEventType();
			
			if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
				
				if (pce.getProperty().equals("loadedWorkspaces") || pce.getProperty().equals("componentSyncs")) { //$NON-NLS-1$ //$NON-NLS-2$
					// check to see if we should initialize
					this.updateChangesJob.requestModelUpdate(COMPONENT_SYNC_MODEL_UPDATE_OPERATION, null);
					
					// nothing necessary to be done
					continue;
				}
				
				if (pce.getProperty().equals("activeWorkspaces") || pce.getProperty().equals("workspaceCollaboration")) { //$NON-NLS-1$ //$NON-NLS-2$
					this.updateChangesJob.requestModelUpdate(COLLABORATION_UPDATE_OPERATION, null);
					
					// nothing necessary to be done
					continue;
				}
				
				// A sync manager update is queued only for the state values tested here; any other
				// repository state change is consumed without queueing anything.
				if (pce.getProperty().equals("state")) { //$NON-NLS-1$
					ITeamRepository server = (ITeamRepository) pce.getObject();
					if (server.getState() == 1 && server.getErrorState() == 0) {
						this.updateChangesJob.requestModelUpdate(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION, null);
					}
					continue;
				}
				
				// Only contexts on the workspace manager's repository get a suspended-activity
				// refresh.
				if (pce.getProperty().equals("suspended")) { //$NON-NLS-1$
					IWorkspaceManager wm = (IWorkspaceManager) pce.getEventSource();
					Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wm.teamRepository());
					this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_SUSPEND_OPERATION);
					continue;
				}
				
			}
			
			if (type.equals("requestInit")) {//$NON-NLS-1$
				this.updateChangesJob.requestModelUpdate("requestInit", null); //$NON-NLS-1$
				continue;
			}
			if (type.equals("componentCollaboration")) {//$NON-NLS-1$
				this.updateChangesJob.requestModelUpdate(COLLABORATION_UPDATE_OPERATION, null);
				continue;
			}
			
			// Every context in the snapshot gets its unresolved changes refreshed, whichever patch
			// changed.
			if (type.equals("patchChange")) { //$NON-NLS-1$
				this.updateChangesJob.requestUpdate(contexts, CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION);
				continue;
			}
			
			// Only links whose source resolves to a change set matter. Each activity in the model
			// for that change set is marked dirty in the context its activity source returns, and
			// those contexts get an ordinary refresh. Every other link event is consumed without
			// any request.
			if (event instanceof ILinkEvent) {
				ILink link = ((ILinkEvent) event).getLink();
				IReference sourceRef = link.getSourceRef();
				Object sourceRefObject = sourceRef.resolve();
				if(sourceRefObject instanceof IChangeSetHandle) {
					IChangeSetHandle changeSetHandle = (IChangeSetHandle) sourceRefObject;
					List<IRemoteActivity> relatedActivities = ComponentSyncUtil.getAllActivitiesFor(this.model, Collections.singletonList(changeSetHandle));
					for (IRemoteActivity remoteActivity : relatedActivities) {
						this.updateChangesJob.requestUpdate(remoteActivity.getActivitySource().getModel(), (IMutate) remoteActivity);
					}
					this.updateChangesJob.requestUpdate(ComponentSyncUtil.getContexts(relatedActivities), CONTEXT_REFRESH_OPERATION);
				}
				continue;
			}
			
			// Events that reach this point are taken to come from the workspace connections
			// registered in add. For configuration updates the connection is replaced by the one
			// the event reports.
			IWorkspaceConnection wc = (IWorkspaceConnection) event.getEventSource();
			List<IChangeSetHandle> changeSets = Collections.EMPTY_LIST;
			IComponentHandle component = null;
			
			
			
			// A commit marks the matching outgoing activity dirty in each affected context that
			// has one, then queues a compare refresh for all affected contexts. Contexts are
			// chosen by the committed change set's component, or by connection when the component
			// cannot be found.
			if (event instanceof ICommitEvent) {
				ICommitEvent commitEvent = (ICommitEvent) event;
				changeSets = Collections.singletonList(commitEvent.getChangeSet());
				
				Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
				
				for (IComponentSyncContext context : filteredContexts) {
					IChangeSetHandle changeSet = commitEvent.getChangeSet();
					IOutgoingRemoteActivity activity = ComponentSyncUtil.find(context, changeSet);
					if(activity != null) {
						this.updateChangesJob.requestUpdate(context, (IMutate) activity);
					}
				}
				this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
				continue;
			}
			
			// Change history events carry a list of change sets and sometimes a component. Events
			// with an empty list are consumed without queueing anything.
			if (event instanceof IChangeHistoryEvent) {
				IChangeHistoryEvent changeHistoryEvent = (IChangeHistoryEvent) event;
				changeSets = changeHistoryEvent.getChangeSets();
				component = changeHistoryEvent.getComponent();
				// A delivery asks for a full refresh, the costliest path, of the contexts tied to
				// the delivered change sets.
				if (type == "com.ibm.team.scm.ChangeHistoryEvent.Deliver") { //$NON-NLS-1$
					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
						this.updateChangesJob.requestUpdate(filteredContexts,CONTEXT_FULL_REFRESH_OPERATION);
					}
					continue;
				}
				// An accept first marks dirty each incoming baseline group affected by the
				// accepted change sets. It then queues a notify-accept compare refresh, filtered
				// by the event's component when present and otherwise by each change set's
				// component.
				if (type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets") { //$NON-NLS-1$
					IChangeHistoryEvent historyEvent = (IChangeHistoryEvent)event;
					Collection groups = ComponentBaselineUtil.getIncomingBaselineGroups(contexts, historyEvent.getWorkspaceConnection(), historyEvent.getChangeSets());
					for (Iterator iGroups = groups.iterator(); iGroups.hasNext(); ) {
						IBaselineGroup group = (IBaselineGroup) iGroups.next();
						this.updateChangesJob.requestUpdate(group.getActivitySource().getModel(), (IMutate) group);
					}

					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = component != null ?
							filterContexts(contexts, wc, component) :
								filterContexts(contexts, wc, changeSets);
						this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					continue;
				}

				// Creation, combined accept, discard and close all share the notify-accept compare
				// refresh, with the same component-or-change-set filtering as accept.
				if (type == "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet" || type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined" || //$NON-NLS-1$ //$NON-NLS-2$
						type == "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet" || type == "com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets") { //$NON-NLS-1$ //$NON-NLS-2$
					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = component != null ?
								filterContexts(contexts, wc, component) :
									filterContexts(contexts, wc, changeSets);
								this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					continue;
				}
			}
			
			// Only contexts whose incoming or outgoing place is this connection get the
			// current-activity notification.
			if (type == "com.ibm.team.scm.CurrentChangeSet") { //$NON-NLS-1$
				Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc);
				this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_CURRENT_ACTIVITY_OPERATION);
				continue;
			}
			
			if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent propertyChangeEvent = (IPropertyChangeEvent) event;
				
				// Changes to the flow table and to the set of components both lead to a full
				// collaboration update rather than a per-context action.
				if (propertyChangeEvent.getProperty() == "flow table") { //$NON-NLS-1$
					this.updateChangesJob.requestModelUpdate(COLLABORATION_UPDATE_OPERATION, null);
					continue;
				}
				
				if (propertyChangeEvent.getProperty() == "components") { //$NON-NLS-1$
					this.updateChangesJob.requestModelUpdate(COLLABORATION_UPDATE_OPERATION, null);
					continue;
				}
				
				// Collects the components found in both maps whose baseline differs. Components
				// present in only one map are not collected. For example, old {A→b1, B→b2} and new
				// {A→b1, B→b3} yield [B]. If nothing is collected, filterContextsByComponents
				// falls back to every context on this connection.
				if (propertyChangeEvent.getProperty() == "bases") { //$NON-NLS-1$
					Map<IComponentHandle, IBaselineHandle> oldValue = (Map<IComponentHandle, IBaselineHandle>) propertyChangeEvent.getOldValue();
					Map<IComponentHandle, IBaselineHandle> newValue = (Map<IComponentHandle, IBaselineHandle>) propertyChangeEvent.getNewValue();
					List<IComponentHandle> modifiedComponents = new ArrayList<IComponentHandle>();
					
					for (IComponentHandle newComponent : oldValue.keySet()) {
						for (IComponentHandle oldComponent : newValue.keySet()) {
							if (newComponent.sameItemId(oldComponent)) {
								if (!oldValue.get(oldComponent).sameItemId(newValue.get(newComponent))) {
									modifiedComponents.add(newComponent);
									break;
								}
							}
						}
					}
					
					Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
					this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					continue;
				}
				
			}
			
			// Uses the components the update report lists as affected. An empty report queues
			// nothing; otherwise the matching contexts get a compare refresh.
			if (type == "com.ibm.team.scm.ConfigurationUpdate") { //$NON-NLS-1$
				IConfigurationUpdateEvent e = (IConfigurationUpdateEvent) event;
				wc = e.getWorkspaceConnection();
				List modifiedComponents = e.getUpdateReport().getAffectedComponents();
				if (modifiedComponents.isEmpty())
					continue;
				Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
				this.updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);			
				continue;
			}
			
			// Reached only by events that no branch above handled. The new exception supplies a
			// stack trace for the log entry.
			LoggingHelper.error("com.ibm.team.filesystem.client", "Unhandled event " + event, new IllegalStateException()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	/**
	 * With an empty list it falls back to matching by connection. Otherwise it returns the union
	 * of the contexts matching each component.
	 */
	Set<IComponentSyncContext> filterContextsByComponents(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, List<IComponentHandle> components) {
		if (components.isEmpty())
			return filterContexts(contexts, wc);
		Set result = new HashSet();
		for (IComponentHandle component : components) {
			result.addAll(filterContexts(contexts, wc, component));
		}
		return result;
	}
	/**
	 * Keeps the contexts whose repository equals the given one, using equals rather than identity.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts,
			ITeamRepository localRepo) {
		Set result = new HashSet();
		for (IComponentSyncContext context : contexts) {
			if (context.teamRepository().equals(localRepo)) {
				result.add(context);
			}
		}
		return result;
	}
	/**
	 * With an empty list it falls back to matching by connection. Otherwise it unions the contexts
	 * found for each change set, so overlapping results appear once.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, List<IChangeSetHandle> changeSets) {
		if (changeSets.isEmpty())
			return filterContexts(contexts, wc);
		Set result = new HashSet();
		for (IChangeSetHandle changeSet : changeSets) {
			result.addAll(filterContexts(contexts, wc, changeSet));
		}
		return result;
	}
	/**
	 * Keeps the contexts whose sync info names the same component item. Contexts without sync info
	 * never match.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IComponentHandle component) {
		Set componentFiltered = new HashSet();

		for (IComponentSyncContext context : contexts) {
			ComponentSyncInfo info = context.getComponentSyncInfo();
			if (info != null && component.sameItemId(info.getComponent())) {
				componentFiltered.add(context);
			}
		}

		return componentFiltered;
	}
	/**
	 * Uses the copy of the change set the item manager already holds. When it is null or has no
	 * component, the result widens to every context on the connection.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IChangeSetHandle changeSet) {
		IChangeSet cs = (IChangeSet)wc.teamRepository().itemManager().getSharedItemIfKnown(changeSet);
		if(cs == null || cs.getComponent() == null) {
			return filterContexts(contexts, wc);
		}
		return filterContexts(contexts, wc, cs.getComponent());
	}
	/**
	 * Matches contexts whose outgoing or incoming place is this very connection object.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
		for (IComponentSyncContext context : contexts) {
			if (context.getOutgoingTeamPlace() == wc || context.getIncomingTeamPlace() == wc)
				result.add(context);
		}
		return result;
	}

	/**
	 * Same identity test as the connection filter above, but it stops at the first match and
	 * reports only whether one exists.
	 */
	boolean hasConnection(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		IComponentSyncContext context;
		for (Iterator i = contexts.iterator(); i.hasNext();) {
			context = (IComponentSyncContext) i.next();
			if (context.getOutgoingTeamPlace() == wc || context.getIncomingTeamPlace() == wc)
				return true;
		}
		
		return false;
	}

	/**
	 * Lets other classes queue a dirty element through the same batching job.
	 */
	public void requestUpdate(IComponentSyncContext context, IMutate element) {
		this.updateChangesJob.requestUpdate(context, element);
	}

	/**
	 * Wraps the context in a singleton; the job copies it before storing, so later requests can
	 * add to the entry.
	 */
	public void requestUpdate(IComponentSyncContext context, Object type) {
		this.updateChangesJob.requestUpdate(Collections.singleton(context), type);
	}
	
	/**
	 * Writes an event to standard output, adding the property name for property change events.
	 */
	static void dump(IEvent event) {
		if (event instanceof IPropertyChangeEvent) {
			IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
			System.out.println("IPropertyChangeEvent " + pce.getProperty() + " | " + pce); //$NON-NLS-1$ //$NON-NLS-2$
		} else System.out.println(event);
	}
	
	/**
	 * Busy while any tracked event source is busy, while requests are still queued, or while the
	 * job is running. The array copy lets the synchronized set be iterated without holding its
	 * lock.
	 */
	public boolean internalIsBusy() {
		Object [] sources = this.eventSourceTracked.toArray();
		for (Object source : sources) {
			if (((EventSource)source).internalIsBusy())
				return true;
		}
		
		return !this.updateChangesJob.isQueueEmpty() || this.updateChangesJob.getState() == Job.RUNNING;
	}

	public void propertyChange(Preferences.PropertyChangeEvent event) {
		String property = event.getProperty();
		// The flow target check is not part of the else-if chain below, so it is always tested on
		// its own.
		if (property.equals("show_all_flow_targets")) { //$NON-NLS-1$
			this.updateChangesJob.requestModelUpdate(COLLABORATION_UPDATE_OPERATION, null);
		}
		// Baseline info and replaced-component info are always requested; empty baselines are
		// added only when they are not hidden. The flags are set on the model before the compare
		// refresh of all contexts is queued, so that refresh uses them.
		if (property.equals("hide_empty_baselines")) { //$NON-NLS-1$
			boolean hide = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("hide_empty_baselines"); //$NON-NLS-1$
			int flags = WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO | WorkspaceComparisonFlags.INCLUDE_REPLACED_COMPONENT_INFO;
			if (!hide) {
				flags |= WorkspaceComparisonFlags.INCLUDE_EMPTY_BASELINES;
			}
			
			this.model.setCompareToFlags(flags);
			this.updateChangesJob.requestModelUpdate(MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION, null);
		} else if (property.equals("max_changes_per_change_set")) { //$NON-NLS-1$
			// The limit is stored on the model before the request is queued, because the job reads
			// it from the model when it visits the activities.
			int maxChanges = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set"); //$NON-NLS-1$
			this.model.setMaxChangesPerChangeSet(maxChanges);
			this.updateChangesJob.requestModelUpdate(MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET, null);
		} else if (property.equals("autorefresh_enabled") || //$NON-NLS-1$
				property.equals("non_atomic_commit") || //$NON-NLS-1$
				property.equals("non_atomic_commit_file_update_limit")) { //$NON-NLS-1$
			// Any of the three commit-related keys rebuilds the whole options object from the
			// current preference values.
			setOperationOptionPreference();
		}	
	}
	
	/**
	 * Reads the auto-refresh flag, the non-atomic commit flag and its file update limit, and hands
	 * them to the operation factory. Nothing changes if the factory instance is not an
	 * OperationFactory.
	 */
	private void setOperationOptionPreference() {
		Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		OperationOptions commitOptions = new OperationOptions(preferences.getBoolean("autorefresh_enabled"), //$NON-NLS-1$
				preferences.getBoolean("non_atomic_commit"), //$NON-NLS-1$
				preferences.getInt("non_atomic_commit_file_update_limit") //$NON-NLS-1$
				);
		IOperationFactory factory = IOperationFactory.instance;
		if (factory instanceof OperationFactory) {				
			((OperationFactory)factory).setOperationOptions(commitOptions);
		}
	}
}
