/*
 * Runs as a background Eclipse job that collects update requests for one component sync model and
 * carries them out together in a single pass. The request methods post a "Update Status Queued"
 * event to the UpdateManager, merge the item into the shared queue under its operation-type key,
 * and schedule the job one second out, so a burst of requests tends to land in one run. run()
 * moves the queue into a local copy under its lock and posts "Started" events. It then works
 * through the known keys in a fixed order: sync manager update, init, model update and
 * collaborations, then context refreshes, compares, event posting, local and conflict sources,
 * mutators, and finally OSLC link targets. Its finally block posts "Completed" events for every
 * key it took.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentCollaborationUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ComponentSyncModelInitOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ComponentSyncModelUpdateOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.UpdateSuspendedActivitySourcesOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.util.UpdateEvent;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.util.UpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.UnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChangeSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class UpdateChangesJob extends Job {

    /**
     * The model this job updates; it is also the job family matched in belongsTo. For model-wide
     * keys run mostly uses this field, not the model stored in the queue.
     */
    ComponentSyncModel model;
    /**
     * Receives the Queued, Started and Completed status events; every queueEvent call on it is
     * bracketed by acquire and release.
     */
    UpdateManager updateManager;
    IActiveWorkspaceManager manager;

    /**
     * Shared pending work, keyed by operation type. Each value is either the model (for model-wide
     * operations) or a Set of contexts, mutable items, mutators or link wrappers. All access is
     * under synchronized(queue), and run empties it at the start of each pass. Hashtable refuses
     * null values, so notifyUpdateManager never meets a null here.
     */
    Hashtable queue = new Hashtable();
    /**
     * Repository this job serves; may be null. When present it names the job's progress task, and
     * it is required before OSLC link wrappers can be fetched.
     */
    ITeamRepository scope;

    public UpdateChangesJob(UpdateManager updateManager, ComponentSyncModel model, IActiveWorkspaceManager manager, ITeamRepository scope) {
        super(Messages.EventManager_2);
        
        this.model = model;
        this.updateManager = updateManager;
        this.manager = manager;
        this.scope = scope;
    }
    
    /**
     * Reflects only requests not yet picked up. Once run has copied and cleared the queue this
     * returns true even while that work is still being processed.
     */
    public boolean isQueueEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    /**
     * Stores the model under the given type, so repeated requests of the same type collapse into
     * one entry and one pass of that stage. The Queued event is posted before the item is queued,
     * so listeners may hear of it before run can see it.
     */
    public IUpdateManager requestModelUpdate(Object type) {
        
        try {
            updateManager.acquire();
            updateManager.queueEvent(new UpdateEvent(updateManager, "Update Status Queued", type, Collections.singletonList(model))); //$NON-NLS-1$
        } finally {
            updateManager.release();
        }
        
        synchronized (queue) {
            queue.put(type, model);
        }
        
        // The one-second delay gives follow-up requests time to join the queue before run drains
        // it. Requests arriving while run is already working go into the emptied shared queue and
        // wait for a later run.
        schedule(1000L);
        
        return updateManager;
    }
    
    /**
     * Gathers mutable elements into one HashSet under CONTEXT_DIRTY_ITEMS_OPERATION, so an element
     * requested twice is marked dirty once. run calls markDirty on each and charges a single unit
     * of work for the whole set.
     */
    public IUpdateManager requestUpdate(IMutate element) {
        try {
            updateManager.acquire();
            updateManager.queueEvent(new UpdateEvent(updateManager, "Update Status Queued", "CONTEXT_DIRTY_ITEMS_OPERATION", Collections.singletonList(element))); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            updateManager.release();
        }
        
        synchronized (queue) {
            Set dirtyContextItems = (Set) queue.get("CONTEXT_DIRTY_ITEMS_OPERATION"); //$NON-NLS-1$
            if (dirtyContextItems == null) {
                dirtyContextItems = new HashSet();
                queue.put("CONTEXT_DIRTY_ITEMS_OPERATION", dirtyContextItems); //$NON-NLS-1$
            }
            dirtyContextItems.add(element);
        }
        schedule(1000L);
        
        return updateManager;
    }
    
    /**
     * Merges the contexts into the set for this type. The first request for a type stores a fresh
     * HashSet copy, so later requests never add into the caller's own set. newContexts must not be
     * null: both the copy constructor and addAll throw on null.
     */
    public IUpdateManager requestUpdate(Set newContexts, Object type) {
        
        try {
            updateManager.acquire();
            updateManager.queueEvent(new UpdateEvent(updateManager, "Update Status Queued", type, newContexts)); //$NON-NLS-1$
        } finally {
            updateManager.release();
        }
        
        synchronized (queue) {
            Set contexts = (Set) queue.get(type);
            if (contexts != null) {
                contexts.addAll( newContexts ); // no need for checkNull
            } else {
                queue.put(type, new HashSet( newContexts ));  // no need for checkNull
            }
        }
        schedule(1000L);
        
        return updateManager;
    }
    
    /**
     * Posts its own Queued event and then delegates to requestUpdate, which posts another, so
     * listeners see two Queued events for one secondary request.
     */
    public IUpdateManager requestSecondaryUpdate(Object secondaryType, ITeamRepository repo, Set elements) {
        // The check compares references, so it holds only for the same string instance as the
        // literal. Like the next line, it is evaluated only when assertions are enabled.
        assert(secondaryType == "REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION"); //$NON-NLS-1$
        // run fetches every queued link wrapper against scope, so the elements are expected to
        // come from that same repository.
        assert(scope != null && scope.equals(repo));        
        
        try {
            updateManager.acquire();
            updateManager.queueEvent(new UpdateEvent(updateManager, "Update Status Queued", secondaryType, elements)); //$NON-NLS-1$
        } finally {
            updateManager.release();
        }
        
        requestUpdate(elements, secondaryType);
        //schedule will occur in requestUpdate - no need to schedule again here
        
        return updateManager;
    }
    
    /**
     * Lets run treat a missing key as an empty set. The returned empty set cannot be modified,
     * which is why run swaps in a new HashSet before adding to such a set.
     */
    Set checkNull( Set set ) {
    	return set != null ? set : Collections.EMPTY_SET;
    }
    
    /**
     * Stages run in a fixed order; for example, the max-changes scan feeds the plain refresh, and
     * the compare sets are merged before refreshCompare. Most stages return an error status as
     * soon as one fails, which skips all later stages. Work drained from the queue is not requeued
     * after an error, a cancellation or a disposed model. Cancellation is raised as
     * OperationCanceledException and leaves run through the finally block.
     */
    protected IStatus run(IProgressMonitor pm) {

        long traceBegin = 0;
        if (ModelUtil.TRACE_REFRESH) {
            traceBegin = ModelUtil.logBegin(getClass().getSimpleName()+".run()"); //$NON-NLS-1$
        }
        
        // SubMonitor is used so progress can be pushed through uniformly.
        
    	SubMonitor progress = SubMonitor.convert(pm, 100);
        
        // Local copy of the drained queue, so the lock is held only for the copy and new requests
        // can arrive during processing.
        Hashtable currentQueue = new Hashtable(); //localized to the job (from the global model to this local queue)

        try {            
            synchronized (queue) {
                currentQueue.putAll(queue);
                queue.clear();
            }

            // One unit per distinct key; for example, three queued types give three units. Several
            // loops charge a unit per context, so the real total can run past this count.
            int total = currentQueue.size();

            if (progress.isCanceled()) {
                throw new OperationCanceledException();
            }

            // With a repository in scope, its name is bound into the task name; otherwise a
            // generic task name is used.
            String name = scope == null ? Messages.EventManager_3 : NLS.bind( Messages.UpdateChangesJob_0, scope.getName() );
			progress.beginTask(name, total);
			// Started is posted before the disposed check, so even an early exit still gets the
			// matching Completed events from the finally block.
			notifyUpdateManager(currentQueue, "Update Status Started"); //$NON-NLS-1$
			if (model.isDisposed()) {
				// exit early if our model is disposed
				return Status.OK_STATUS;
			}
            // Unlike the other model-wide stages, this one uses the queued model's sync manager
            // rather than the model field.
            IComponentSyncModel syncManagerUpdateModel = (IComponentSyncModel) currentQueue.get("COMPONENT_SYNC_MANAGER_UPDATE_OPERATION"); //$NON-NLS-1$
            if (syncManagerUpdateModel != null) {
                try {
                	if (progress.isCanceled()) {
                		throw new OperationCanceledException();
                	}
                    syncManagerUpdateModel.getComponentSyncManager().update( progress.newChild(1));
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                }
            }
            IComponentSyncModel initModel = (IComponentSyncModel) currentQueue.get("requestInit"); //$NON-NLS-1$
            if (initModel != null) {
            	if (progress.isCanceled()) {
            		throw new OperationCanceledException();
            	}
                // Only the presence of requestInit matters; the operation is always initialised
                // with the model field.
                ComponentSyncModelInitOperation operation = new ComponentSyncModelInitOperation(null);
                operation.init(model);
                try {
                    operation.run( progress.newChild(1));
                } catch (FileSystemException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                }
            }
            
            IComponentSyncModel updateModel = (IComponentSyncModel) currentQueue.get("COMPONENT_SYNC_MODEL_UPDATE_OPERATION"); //$NON-NLS-1$
            if (updateModel != null) {
            	if (progress.isCanceled()) {
            		throw new OperationCanceledException();
            	}
                ComponentSyncModelUpdateOperation operation = new ComponentSyncModelUpdateOperation(null);
                operation.update(model);
                try {
                    operation.run( progress.newChild(1));
                } catch (FileSystemException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                }
            }

            
            // Updates collaborations for the model through the workspace manager passed to the
            // constructor.
            IComponentSyncModel collaborationUpdateModel = (IComponentSyncModel) currentQueue.get("COLLABORATION_UPDATE_OPERATION"); //$NON-NLS-1$
            if (collaborationUpdateModel != null) {
                try {
                	if (progress.isCanceled()) {
                		throw new OperationCanceledException();
                	}

                    ComponentCollaborationUtil.updateCollaborations(model, manager, progress.newChild(1));

                } catch (FileSystemException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
                }
            }
            
            // Only whether this set is non-empty matters. Validation runs on the plugin's global
            // active workspace manager, not on the queued workspaces.
            Set deletedWorkspaces =  checkNull((Set) currentQueue.get("ACTIVE_WORKSPACE_MANAGER_VALIDATE_WORKSPACES_OPERATION")); //$NON-NLS-1$
            if (!deletedWorkspaces.isEmpty()) {
            	if (progress.isCanceled()) {
            		throw new OperationCanceledException();
            	}
                FileSystemResourcesPlugin.getActiveWorkspaceManager().validateWorkspaces( progress.newChild(1));
            }
                        

            
            // Marks each requested element dirty, charging one unit for the whole set.
            Set dirtyContextItems = checkNull((Set) currentQueue.get("CONTEXT_DIRTY_ITEMS_OPERATION")); //$NON-NLS-1$
            if (dirtyContextItems.size() > 0) {
                for (Iterator iter = dirtyContextItems.iterator(); iter.hasNext();) {
                    IMutate dirtyItem = (IMutate) iter.next();
                    dirtyItem.markDirty();
                }
                progress.worked(1);
            }
            
            // Resolve Baselines?
            IComponentSyncModel setResolveBaselinesModel = (IComponentSyncModel) currentQueue.get("MODEL_ALL_CONTEXTS_SET_RESOLVE_BASELINES"); //$NON-NLS-1$
            // Copies the model's incoming and outgoing resolve flags onto every context, but only
            // when at least one flag is true. When both are false, the contexts keep their current
            // settings.
            if (setResolveBaselinesModel != null) {
                
                SubMonitor subMonitor = progress.newChild(1);
                
                if (subMonitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                boolean resolveIncoming = model.getResolveIncomingBaselines();
                boolean resolveOutgoing = model.getResolveOutgoingBaselines();

                if (resolveIncoming || resolveOutgoing) {

                    IComponentSyncContext[] contexts =  model.getComponentSyncContexts();

                    ComponentSyncContext.setResolveBaselines(contexts, resolveIncoming, resolveOutgoing);
                }
                
            }
            
            // Full refreshes, with the flag set to true, run before the ordinary refresh below. A
            // failure here returns an error and skips every later stage.
            Set fullRefreshContexts = checkNull((Set) currentQueue.get("CONTEXT_FULL_REFRESH_OPERATION")); //$NON-NLS-1$
            
            if (fullRefreshContexts.size() > 0) {

            	SubMonitor subMonitor = progress.newChild(1);
            	try {

            		if (subMonitor.isCanceled()) {
            			throw new OperationCanceledException();
            		}

            		subMonitor.subTask(Messages.EventManager_SynchronizingComponents);

            		ComponentSyncContext.refresh(fullRefreshContexts, true, subMonitor.newChild(1));

            	} catch (FileSystemException e) {
            		return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
            	} catch (TeamRepositoryException e) {
            		return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
            	}
            	
            }
            
            // When present, every activity of every context is scanned. Any activity that reports
            // error changes, or whose change set exceeds the model's max-changes limit, is marked
            // dirty and its context is added to the ordinary refresh.
            IComponentSyncModel allContextsMaxChangesModel = (IComponentSyncModel) currentQueue.get("MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET"); //$NON-NLS-1$
            
            Set refreshContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_OPERATION")); //$NON-NLS-1$

            if (allContextsMaxChangesModel != null) {
                
                IComponentSyncContext[] contexts =  model.getComponentSyncContexts();

                // Replaces the unmodifiable empty set from checkNull so the visitor can add to it.
                // A set taken from the queue is extended in place.
                if (refreshContexts.isEmpty()) {
                    refreshContexts = new HashSet();
                }

                final int maxChanges = model.getMaxChangesPerChangeSet();
                // A final alias so the anonymous visitor can add to the refresh set.
                final Set toRefresh = refreshContexts;
                for (final IComponentSyncContext context : contexts) {
                    new ActivityIterator(context) {
                        @Override
                        public void visit(IRemoteActivity activity) {
                            
                            IChangeSet changeSet = activity.getChangeSet();
                            
                            // A negative maxChanges turns off the size test, leaving only error
                            // changes. For example, with a limit of 50, a change set with 51
                            // changes is marked but one with 50 is not; with -1 neither is marked.
                            if (activity.errorChanges() || (maxChanges >= 0 && changeSet != null? (changeSet.changes().size() > maxChanges) : false )) {
                                ((IMutate) activity).markDirty();
                                toRefresh.add((ComponentSyncContext) context);
                            }
                        }
                    }.iterate();
                }
                progress.worked(1);
            }    
                        
        	// Refreshes without the full flag. Connection and not-logged-in failures are
        	// swallowed, so being offline or logged out still lets the later stages run.
        	if (refreshContexts.size() > 0) {
            	SubMonitor subMonitor = progress.newChild(1);
            	try {

            		if (subMonitor.isCanceled()) {
            			throw new OperationCanceledException();
            		}
            		
            		subMonitor.subTask(Messages.EventManager_SynchronizingComponents);
                    
                    ComponentSyncContext.refresh(refreshContexts, false, subMonitor);
                    
                } catch (ConnectionException e) {
                } catch (NotLoggedInException e) {            	
            	} catch (FileSystemException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
                }   
            }
        	
            IComponentSyncModel allContextsRefreshCompareModel = (IComponentSyncModel) currentQueue.get("MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION"); //$NON-NLS-1$
            
            // Requested compare refreshes; the all-contexts flag and the notify-accept set below
            // both widen this set before it is processed.
            Set<ComponentSyncContext> compareRefreshContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_COMPARE_OPERATION")); //$NON-NLS-1$

            // Adds every context of the model to the compare set.
            if (allContextsRefreshCompareModel != null) {
            	if (progress.isCanceled()) {
            		throw new OperationCanceledException();
            	}
                IComponentSyncContext[] contexts =  model.getComponentSyncContexts();

                if (compareRefreshContexts.isEmpty()) {
                	compareRefreshContexts = new HashSet();
                }
                for (IComponentSyncContext context : contexts) {
                	compareRefreshContexts.add((ComponentSyncContext) context); 
                }
                progress.worked(1); // not expensive just subsumed.
            }    
            
            // Contexts that also need accept notification are merged into the compare set and
            // split out again below by membership.
            final Set compareRefreshNotifyAcceptContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION")); //$NON-NLS-1$
            if (!compareRefreshNotifyAcceptContexts.isEmpty()) {
            	if (compareRefreshContexts.isEmpty()) {
            		compareRefreshContexts = new HashSet();
            	}
            	compareRefreshContexts.addAll( compareRefreshNotifyAcceptContexts );
            	progress.worked(1); // not expensive just subsumed.
            }
            
            if (compareRefreshContexts.size() > 0) {
            	try {
            		final SubMonitor subMonitor = progress.newChild(1);
            		// Sizes the child monitor so that each partition below can claim one unit per
            		// context.
            		subMonitor.setWorkRemaining( compareRefreshContexts.size() ); // approximate..
            		
            		// partitioningBy always yields both a true and a false entry, so each context
            		// is refreshed once, with the notify flag set by membership. For example, a
            		// compare set {A,B,C} with notify-accept {B} gives false:[A,C] and true:[B],
            		// which means refreshCompare(…, false, newChild(2)) and refreshCompare(…,
            		// true, newChild(1)).
            		Map<Boolean,List<IComponentSyncContext>> acceptContexts = 
            				compareRefreshContexts.stream().collect(Collectors.partitioningBy(compareRefreshNotifyAcceptContexts::contains)); 
            			for( Map.Entry<Boolean,List<IComponentSyncContext>> entry : acceptContexts.entrySet() ) {
            				if (subMonitor.isCanceled()) {
            					throw new OperationCanceledException();
            				}
            				boolean notifyAcceptContexts = entry.getKey().booleanValue();
            				List<IComponentSyncContext> toRefresh = entry.getValue();
            				if (!toRefresh.isEmpty()) {
            					ComponentSyncContext.refreshCompare(toRefresh, notifyAcceptContexts, subMonitor.newChild(toRefresh.size()) );
            				}
            			}
            			
            		

            	} catch (ConnectionException e) {
            	} catch (NotLoggedInException e) {            	
            	} catch (FileSystemException e) {
            		return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
            	} catch (TeamRepositoryException e) {
            		return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
            	}
            }

            // Passes every suspended-source context to one operation. A failure returns an error
            // and skips the later stages.
            Set suspendRefreshContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_SUSPEND_OPERATION")); //$NON-NLS-1$
            if (suspendRefreshContexts.size() > 0) {
                try {
                	UpdateSuspendedActivitySourcesOperation operation = new UpdateSuspendedActivitySourcesOperation();
                	operation.update(suspendRefreshContexts, progress.newChild(1));
        		} catch (FileSystemException e) {
        			return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
        		} catch (TeamRepositoryException e) {
        			return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_4, e);
        		}
            }
            
            // Posts a "refreshedRemoteProgress" event on each live context; disposed contexts are
            // skipped without charging work.
            Set progressContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION")); //$NON-NLS-1$
            if (progressContexts.size() > 0) {
            	SubMonitor subMonitor = progress.newChild(1);
            	subMonitor.setWorkRemaining( progressContexts.size() );
                for (Iterator iterator = progressContexts.iterator(); iterator.hasNext();) {
                    ComponentSyncContext context = (ComponentSyncContext) iterator.next();
                    if (context.isDisposed()) {
                        continue;
                    }
                    try {
                        if (subMonitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        // The context is acquired around queueEvent, and released in finally even
                        // if queueing throws.
                        context.acquire();
                        context.queueEvent(new Event(context, "refreshedRemoteProgress")); //$NON-NLS-1$
                        subMonitor.worked(1);
                    } finally {
                        context.release();
                    }
                }
            }
            
            // Same pattern as the progress events, but posts "currentActivity".
            Set currentChangeContexts = checkNull((Set) currentQueue.get("CONTEXT_CURRENT_ACTIVITY_OPERATION")); //$NON-NLS-1$
            if (currentChangeContexts.size() > 0) {
            	SubMonitor subMonitor = progress.newChild(1);
            	subMonitor.setWorkRemaining( currentChangeContexts.size() );
                for (Iterator iterator = currentChangeContexts.iterator(); iterator.hasNext();) {
                    ComponentSyncContext context = (ComponentSyncContext) iterator.next();
                    if (context.isDisposed()) {
                        continue;
                    }
                    try {
                        if (subMonitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        context.acquire();
                        context.queueEvent(new Event(context, "currentActivity")); //$NON-NLS-1$
                        subMonitor.worked(1);
                    } finally {
                        context.release();
                    }
                }
            }
            
            // Collects non-OK statuses from local-change reconciling, which, unlike most stages,
            // does not abort the run. MultiStatus takes the highest severity of its children.
            MultiStatus result = new MultiStatus("com.ibm.team.filesystem.rcp.core", IStatus.OK, Messages.EventManager_21, null); //$NON-NLS-1$
            
            // Reconciles local changes for each live context, one unit each. A non-OK status is
            // recorded and the loop continues with the next context.
            Set localChangeContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION")); //$NON-NLS-1$
            if (localChangeContexts.size() > 0) {

            	SubMonitor subMonitor = progress.newChild(1);

            	subMonitor.setWorkRemaining( localChangeContexts.size() );

                for (Iterator iterator = localChangeContexts.iterator(); iterator.hasNext();) {

                    ComponentSyncContext context = (ComponentSyncContext) iterator.next();
                    if (context.isDisposed()) continue;

                    // Assumes each context's local change source is the LocalChangeSource
                    // implementation.
                    LocalChangeSource source = ((LocalChangeSource) context.getLocalChangeSource());

                    // re-arm auto check-in if it is enabled, disarmed and has no last error
                    if (source.getAutoCheckinMode() && (!source.isAutoCheckinArmed() && source.getAutoCheckinLastError() == null)) {
                        source.setAutoCheckinArmed(true);
                    }

                    subMonitor.subTask("Reconciling local changes for " + context.getDescription()); //$NON-NLS-1$
                    if (subMonitor.isCanceled()) {
                    	throw new OperationCanceledException();
                    }
                    // Runs with the default commit dilemma handler, so reconciling does not prompt
                    // through a caller-supplied handler.
                    IStatus status = source.updateJob(CommitDilemmaHandler.getDefault(), subMonitor.newChild(1));
                    if (!status.isOK()) {
                    	result.add(status);
                    }
                }
            }

            // Updates each live context's unresolved source. Cancellation is checked on the raw
            // monitor, and each context charges one unit directly to the parent.
            Set unresolvedChangeContexts =  checkNull((Set) currentQueue.get("CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION")); //$NON-NLS-1$
            if (unresolvedChangeContexts.size() > 0) {

            	for (Iterator iterator = unresolvedChangeContexts.iterator(); iterator.hasNext();) {
            		ComponentSyncContext context = (ComponentSyncContext) iterator.next();
            		if (context.isDisposed()) {
            			continue;
            		}

            		if (pm.isCanceled()) {
            			throw new OperationCanceledException();
            		}

            		((UnresolvedSource) context.getUnresolvedSource()).update();

            		progress.worked(1);
            	}
            }
        
            // Updates each live context's local conflict source. Each context charges two units:
            // one through newChild and one through worked.
            Set localConflictContexts = checkNull((Set) currentQueue.get("CONTEXT_REFRESH_LOCAL_CONFLICTS_OPERATION")); //$NON-NLS-1$
            if (localConflictContexts.size() > 0) {
            	if (ModelUtil.TRACE_REFRESH) {
            		ModelUtil.log(String.format("About to loop over %d localConflictContexts%n", localConflictContexts.size())); //$NON-NLS-1$
            	}
                for (Iterator iterator = localConflictContexts.iterator(); iterator.hasNext();) {
                    ComponentSyncContext context = (ComponentSyncContext) iterator.next();

                    if (context.isDisposed()) {
                        continue;
                    }

                    context.getLocalConflictSource().update(progress.newChild(1));

                    progress.worked(1);



                }
            }

            // Refresh the dirty model mutators
            Set dirtyMutators = checkNull((Set) currentQueue.get("MODEL_MUTATOR_REFRESH_DIRTY_ITEMS")); //$NON-NLS-1$
            // Refreshes each queued mutator. The first failure returns an error, skipping the
            // remaining mutators and the OSLC stage.
            if (dirtyMutators.size() > 0) {
                for (Iterator iterator = dirtyMutators.iterator(); iterator.hasNext();) {
                    IModelMutator mutator = (IModelMutator) iterator.next();
                    try {
                        if (pm.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        mutator.refresh(progress.newChild(1));
                    } catch (FileSystemException e) {
                        return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
                    } catch (TeamRepositoryException e) {
                        return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.EventManager_7, e);
                    }                
                }
            }
            
            // Link wrappers queued through requestSecondaryUpdate. Their details are fetched in
            // one call against scope, then each context they belong to gets a
            // "refreshedRemoteProgress" event.
            Collection<OslcLinkWrapper> oslcLinkWrappers = checkNull((Set) currentQueue.get("REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION")); //$NON-NLS-1$
        	if (oslcLinkWrappers.size() > 0) {
            
        		// Without a repository in scope the wrappers cannot be fetched, so this stage
        		// refuses to run.
        		if (scope == null) {
        			throw new IllegalStateException();
        		}
        		
        		OslcLinkWrapper.fetchDetails(scope, oslcLinkWrappers, progress.newChild(1));
        			
        		Collection<IComponentSyncContext> contexts = OslcLinkWrapper.getContexts(oslcLinkWrappers);
        		for (IComponentSyncContext context : contexts) {
        			ComponentSyncContext csc = (ComponentSyncContext) context;
        			try {
        				if (progress.isCanceled()) {
        					throw new OperationCanceledException();
        				}
        				csc.acquire();
        				csc.queueEvent(new Event(context, "refreshedRemoteProgress")); //$NON-NLS-1$
        			} finally {
        				csc.release();
        			}
        		}
        	}
            
            // OK unless local-change reconciling added a failing status, in which case the
            // severity is the worst of those statuses.
            return result;
        } finally {
            
        	// Marks the caller's monitor done on every exit path, including errors, cancellation
        	// and the disposed-model early return.
        	pm.done();
        	
			// Completed is posted for every drained key, even for stages skipped by an error,
			// cancellation or a disposed model, so each Started event gets a matching Completed.
			notifyUpdateManager(currentQueue, "Update Status Completed"); //$NON-NLS-1$

			if (ModelUtil.TRACE_REFRESH) {
                ModelUtil.logEnd(getClass().getSimpleName()+".run() ends", traceBegin); //$NON-NLS-1$
            }

        }
    }

    /**
     * Posts one UpdateEvent per queue key, carrying that key's items. A model-wide value is
     * wrapped as a one-element list, so listeners always receive a Collection.
     */
    void notifyUpdateManager(Hashtable currentQueue, String updateStatus) {
        try {
            updateManager.acquire();

            for (Iterator iterator = currentQueue.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                Object value = mapEntry.getValue();

                if (value == null) {
                    throw new IllegalStateException();
                }

                Collection wrappers =  (value instanceof Collection) ? (Collection) mapEntry.getValue() : Collections.singletonList(value);
                
                updateManager.queueEvent(new UpdateEvent(updateManager, updateStatus, mapEntry.getKey(), wrappers));
            }
        } finally {
            updateManager.release();
        }
    }
    
    /**
     * Job hook checked before running; the job is skipped once the plugin instance is gone.
     */
    public boolean shouldRun() {
    	return !isShuttingDown();
    }

    protected boolean isShuttingDown() {
    	if (FileSystemResourcesPlugin.getDefault() == null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Job hook checked on schedule; requests made after the plugin instance is gone do not
     * schedule the job.
     */
    public boolean shouldSchedule() {
    	return !isShuttingDown();
    }
    

    
	/**
	 * Makes the model a job family, so job-manager calls such as find, cancel or join with the
	 * model as family reach this job.
	 */
	@Override
	public boolean belongsTo(Object family) {
        if (family == model) {
            return true;
        } 
		return super.belongsTo(family);
	}

}
