package com.ibm.team.interop.service.internal;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.query.BaseSyncRuleQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.EObject;

public class InteropService extends AbstractInteropService
	implements IInteropService, IInternalInteropService, ICredentialStrings {

    public void synchronizeOutgoingAllItems(final ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
    	if (syncRuleHandle == null) {
    		throw new IllegalArgumentException("syncRuleHandle cannot be null");
    	}
    	
    	SynchronizeOperation operation = createSynchronizeOperation(null, null, syncRuleHandle, SynchronizeOperation.Action.OUTGOING);
    	// add approver
    	if (operation != null) {
    		IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
    		process.advise(operation);
    	}
    	
    	// queue a task to synchronize these work items
    	runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				// The task runs after the outermost transaction, not inside the caller's
				// transaction.
				transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(),
						"OutgoingSyncOneSyncRuleTask", new EObject[] {(EObject) syncRuleHandle}); //$NON-NLS-1$
				return null;
			}
    	});
    	
    }

	@Override
	public void synchronizeOutgoingAllSyncRule(ISyncRuleHandle syncRuleHandle) {
	    if (syncRuleHandle == null) {
	        throw new IllegalArgumentException("syncRuleHandle cannot be null");
	    }
    		try {
    		    // A failure for this rule is logged rather than thrown to the caller.
    		    doSynchronizeOutgoingAllItems(syncRuleHandle, /*checkSleepTime*/ false);
    		} catch (Exception ex) {
			// this doesn't mean that the whole sync failed. We still want to 
			// sync the other work items.
			getLog().error(Messages.getServerString("InteropService.ERROR_OUTGOING_SYNC_FOR_SYNC_RULE"), ex); //$NON-NLS-1$
		}
	}
	
	@Override
	public void synchronizeOutgoingAll() {
		// The running flag is checked and set under the lock, so overlapping periodic runs return
		// at once.
		synchronized (syncJobLock()) {
			if (isSyncJobRunning()) {
				// the job is still running from the last time
				return;
			}
			if (!isOutgoingSyncEnabled()) {
				// Only log this message the first time outgoing sync is found disabled,
				// so that repeated runs do not spam the log.
				if (!isOutgoingSyncDisabledWarningGiven()) {
					getLog().info(
						NLS.bind(Messages.getServerString("InteropService.INFO_OUTGOING_SYNC_DISABLED"), "service.outgoingSyncEnabled")); //$NON-NLS-1$ //$NON-NLS-2$
					isOutgoingSyncDisabledWarningGiven(true);
				}
				return;
			}

			if (isOutgoingSyncDisabledWarningGiven()) {
				// Log a message to indicate that outgoing sync is enabled again.
				getLog().info(Messages.getServerString("InteropService.INFO_OUTGOING_SYNC_ENABLED"));
				isOutgoingSyncDisabledWarningGiven(false);
			}
			// Set before leaving the lock. It is cleared only in the finally block, so a failed
			// run does not block later runs.
			isSyncJobRunning(true);
		}
		BaseSyncRuleQueryModel.SyncRuleQueryModel qm = BaseSyncRuleQueryModel.SyncRuleQueryModel.ROOT;
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
    	try {
    		ServerQueryResult<ISyncRuleHandle> syncRuleHandles = syncRuleFinder().findSyncRuleHandles(q, null);
    		
    		while (syncRuleHandles.hasNext()) {
				ISyncRuleHandle syncRuleHandle = syncRuleHandles.next();
				// Periodic runs pass true for checkSleepTime. The single-rule call passes false.
				doSynchronizeOutgoingAllItems(syncRuleHandle, /*checkSleepTime*/ true);
			}
    	
        // The count is read after the loop has gone through all handles.
        if (syncJobLog().isDebugEnabled()) {
						syncJobLog().debug(
							NLS.bind("Found {0} sync rules for outgoing synchronization", Integer //$NON-NLS-1$
								.toString(syncRuleHandles.count())));
        }
		} catch (Throwable ex) {
			// this doesn't mean that the whole sync failed. We still want to 
			// sync the other work items.
			getLog().error(Messages.getServerString("InteropService.ERROR_DURING_PERIODIC_OUTGOING_SYNC"), ex); //$NON-NLS-1$
		} finally {
			synchronized (syncJobLock()) {
				isSyncJobRunning(false);
			}
		}
	}

	public void synchronizeDeletion(IExternalProxyHandle proxyHandle)
	throws TeamRepositoryException
	{
	    if (proxyHandle == null) {
	        throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
	    }
	    
	    SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, null, null, SynchronizeOperation.Action.DISCONNECT);
	    // add approver
	    if (operation != null) {
	        IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
	        process.advise(operation);
	    }
	    // The deletion is queued only after the process advice for the disconnect has run.
	    queueSynchronizeDeletion(proxyHandle);
	}

	@Override
	public void synchronizeDeletionAndWait(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
      if (getLog().isDebugEnabled()) {
			getLog().debug("in synchronizeDeletionAndWait()");
		}

      if (proxyHandle == null) {
	       throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
	   }
	
      // A sync task may not block here waiting for another sync task.
      if (isSyncTask()) {
			throw new IllegalStateException("A sync task cannot block waiting for another sync task");
		}
		SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, null, null, SynchronizeOperation.Action.DISCONNECT);
	    // add approver
	    if (operation != null) {
	        IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
	        process.advise(operation);
	    }
		
      if (getLog().isDebugEnabled()) {
			getLog().debug("queuing sync deletion request");
		}
		ProxySyncTask.SyncRequest request = queueSynchronizeDeletion(proxyHandle);
		
		boolean waitCompleted = false;

		// Interruptions are swallowed and the wait starts again, so this returns only once the
		// signal fires.
		do {
			try {
				// this blocks the current worker thread
				IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(request.getSignalName());
      if (getLog().isDebugEnabled()) {
					getLog().debug(
							new StringBuilder().append("waiting for sync deletion request to complete: ").append(
									request.getSignalName()).toString());
				}
				signal.waitFor();
				// leave the loop
				waitCompleted = true;
      } catch (InterruptedException e) {
			   // ignore and wait again
			}
		} while (!waitCompleted);
	}

	ISyncRule fetchSyncRule(ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
  if (syncRuleHandle == null) {
		throw new IllegalArgumentException("The syncRuleHandle argument must not be null");
	}

      // The complete item is fetched, with all properties.
      ISyncRule syncRule = (ISyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
		return syncRule;
	}

  ISyncRuleHandle doSaveSyncRuleInfo(final ISyncRule syncRule,
			final SyncInfo syncInfo) throws TeamRepositoryException {
  final FindSyncRules finder = syncRuleFinder();
		return (ISyncRuleHandle) runInTransaction(false, new ITransactionRunnable<ISyncRuleHandle>() {
			public ISyncRuleHandle run() throws TeamRepositoryException {
  if (syncRule != null) {
  final ISyncRuleHandle handle = finder.findSyncRuleHandle(syncRule.getName());
					// The same name rule as for connections: a new rule may not take an existing
					// name, and an existing rule may not take another rule's name.
					if (handle != null && (syncRule.isNewItem() || !syncRule.sameItemId(handle))) {
      throw new TeamRepositoryException(NLS.bind(Messages.getClientString("InteropService.ERROR_DUPLICATE_SYNCRULE"), //$NON-NLS-1$
								syncRule.getName())); 
					}
				}
  if (syncInfo != null) {
				syncInfo.setContextId(syncRule.getProjectArea().getItemId());
  itemService().saveItemInTxn(syncInfo);
				}
  if (syncRule != null) {
					SyncRule workingSyncRule = null;
  // only set the syncInfo if the rule has none yet, so an existing sync info is not replaced
  if (syncInfo != null && ((SyncRule)syncRule).getSyncInfo() == null) {
  workingSyncRule = (SyncRule) (syncRule.isWorkingCopy()? syncRule : syncRule.getWorkingCopy());
  workingSyncRule.setSyncInfo(syncInfo);
					}
					
					// A working copy passed in is saved even without new sync info.
					if (workingSyncRule == null && syncRule.isWorkingCopy()) {
						workingSyncRule = (SyncRule)syncRule;
					}
					if (workingSyncRule != null) {
						workingSyncRule.setContextId(workingSyncRule.getProjectArea().getItemId());
  ISyncRuleHandle newHandle = (ISyncRuleHandle) itemService().saveItemInTxn(workingSyncRule);
  // The manager is notified only after the rule was saved in this transaction.
  try {
  getExternalManager(workingSyncRule.getExternalManager()).syncRuleChanged(workingSyncRule);
  } catch (TeamRepositoryException ex) {
							// the external manager may not be installed. This is ok, just ignore the
							// call to sync the rule change
							if (getLog().isDebugEnabled()) {
                getLog().debug(NLS.bind("The externalManager does not exist for the synchronization rule {0}. " + //$NON-NLS-1$
										"Skip notifying the rule change.", workingSyncRule.getName())); //$NON-NLS-1$
							}
						}
						return newHandle;
					} else {
						// A rule that is not a working copy and gets no new sync info is returned
						// unsaved.
						return syncRule;
					}
				}
				return null;
			}
		});
	}

  void doDeleteSyncRule(final ISyncRule syncRule) throws TeamRepositoryException {
		runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
  // The rule's sync info is deleted in the same transaction as the rule, so neither is left behind
  // alone.
  SyncInfoHandle syncInfoHandle = ((SyncRule)syncRule).getSyncInfo();
				if (syncInfoHandle != null) {
  itemService().deleteItemInTxn(syncInfoHandle);
				}
  itemService().deleteItemInTxn(syncRule);
				return null;
			}
		});
	}

  IExternalRepositoryConnection doSaveExternalRepositoryConnection(final IExternalRepositoryConnection externalConnection,
			final boolean clearPassword) throws TeamRepositoryException {
return (IExternalRepositoryConnection) runInTransaction(false, new ITransactionRunnable<IExternalRepositoryConnection>() {
  public IExternalRepositoryConnection run() throws TeamRepositoryException {
  // A name may be reused only by the same existing item. A new item must not match any existing
  // name.
  IExternalRepositoryConnectionHandle handle = findExternalRepositoryConnection(externalConnection.getName());
					if (handle != null && (externalConnection.isNewItem() || !externalConnection.sameItemId(handle))) {
      throw new TeamRepositoryException(NLS.bind(Messages.getClientString("InteropService.ERROR_DUPLICATE_EXTERNAL_CONNECTION"), //$NON-NLS-1$
								externalConnection.getName())); 
					}

					externalConnection.setContextId(IContext.PUBLIC);
  String username = externalConnection.getUsername();
						String password = externalConnection.getPassword();
  String encodedCreds = null;
  // No username means the credentials are cleared, whatever the password holds.
  if ((username == null) || (username.length() == 0)) {
							encodedCreds = null;
					} else {
  // A blank password on an existing connection keeps the stored one, so an edit that leaves the
  // password empty does not wipe it.
  if (!externalConnection.isNewItem() && ((password == null) || (password.length() == 0))) {
      IExternalRepositoryConnection currentState = fetchExternalRepositoryConnection(externalConnection, false);
							password = currentState.getPassword();
						}
  Credentials credentials = new Credentials();
						encodedCreds = credentials.encode(username, password);
						// The plain password is blanked, so only the encoded credentials are saved
						// with the item.
						externalConnection.setPassword(ICredentialStrings.EMPTY);
					}
  ((ExternalRepositoryConnection) externalConnection).setCredentials(encodedCreds);
						
  IExternalRepositoryConnectionHandle savedItemHandle = (IExternalRepositoryConnectionHandle) itemService().saveItemInTxn(externalConnection);
  IExternalRepositoryConnection savedItem = (IExternalRepositoryConnection) itemService().fetchItem(savedItemHandle, IRepositoryItemService.COMPLETE);
					Credentials normalizer = new Credentials();
					return normalizer.normalize(savedItem, clearPassword);
  }
			});
		}

  void doDeleteExternalRepositoryConnection(final IExternalRepositoryConnectionHandle externalConnectionHandle) throws TeamRepositoryException {
		runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				// Remove the connection from all sync rules before deleting it.
  ISyncRuleHandle[] syncRuleHandles = findSyncRulesByExternalRepository(externalConnectionHandle);

				// Every rule that points at the connection is unlinked before the connection is
				// deleted. Only the external repository property is fetched for this.
				for (ISyncRuleHandle syncRuleHandle : syncRuleHandles) {
  ISyncRule syncRule = (ISyncRule) itemService().fetchItem(syncRuleHandle,
							new String[] {ISyncRule.EXTERNAL_REPOSITORY_PROPERTY});
					syncRule = (ISyncRule) syncRule.getWorkingCopy();
  syncRule.setExternalRepository(null);
					itemService().saveItemInTxn(syncRule);
				}

  itemService().deleteItemInTxn(externalConnectionHandle);
				return null;
			}
		});
	}

  /**
	 * Save the external state.
	 * 
	 * <p>This method may be used by more than one thread at once. The same external state
	 * may be "dirtied" by one thread while another is saving it. We use an optimistic locking
	 * strategy to deal with these collisions. If the saveItem call throws a
	 * stale data exception, then we meld the dirty values from the working copy
	 * with the saved copy and our original base state to create a new working copy.
	 * If we are unable to meld the states according to the rules defined in
	 * {@link #doSaveExternalState(IExternalState, UUID, int)}, then we throw an exception. Otherwise,
	 * we try to save the new working copy again. We repeat this process for a limited number of times.
	 * 
	 * @param workingExternalState the new working copy of the external state
	 * @param context if non-null, this indicates that the caller has a particular context
	 * that they would like to use. A null indicates no preference.
  * @return the ExternalState that was saved, or the current state if the new state did not need to be saved
	 * @throws TeamRepositoryException 
	 */
  private IExternalState doSaveExternalStateWithRetry(IExternalState workingExternalState,
			UUID context) throws TeamRepositoryException {
		 int tryCount;
		 final int maxAttempts = 5;
  // Each StaleDataException moves on to the next attempt, which melds against freshly fetched
  // state.
  for (tryCount = 0; tryCount <= maxAttempts; tryCount++) {
			try {
  return doSaveExternalState(workingExternalState, context, tryCount);
			} catch (StaleDataException ex) {
				// OK, try again
			}
		}
		return null;
	}

  IExternalState doSaveExternalState(IExternalState workingExternalState,
			UUID context, int tryCount) throws TeamRepositoryException {
		// Only tryCount 0 to 4 can save. The retry loop's sixth call, with tryCount 5, throws this
		// instead.
		if (tryCount >= 5) {
  throw new TeamRepositoryException(NLS.bind("Exceeded maximum number ({0}) of attempts to save external state", //$NON-NLS-1$
					5));
		}
		// An explicit context always wins. Otherwise an unset context falls back to public.
		if (context != null) {
  workingExternalState.setContextId(context);
  } else if (workingExternalState.getContextId() == null) {
  workingExternalState.setContextId(IContext.PUBLIC);
		}
		ExternalState savedState = null;
  // A retry means the earlier save hit stale data, so the current state and the base state are
  // refetched to meld against.
  if (tryCount > 0) {
  ExternalState currentState = (ExternalState) itemService().fetchItem(workingExternalState,
					IRepositoryItemService.COMPLETE);

			// compute the base state
  IExternalStateHandle baseStateHandle = (IExternalStateHandle) IExternalState.ITEM_TYPE.createItemHandle
					(workingExternalState.getItemId(), ((Auditable) workingExternalState)
					.getWorkingCopyPredecessor());
  ExternalState baseState = (ExternalState) itemService()
					.fetchState(baseStateHandle, IRepositoryItemService.COMPLETE);
  Map<String, Object> baseStateValues = baseState.getState();

  Map<String, Object> currentStateValues = currentState.getState();
  Map<String, Object> newStateValues = workingExternalState.getState();

			// now we try to meld the base, newValues, and dirtyValues into
			// currentValues
  Set<String> conflictingNames = new HashSet<String>();
  boolean updateNeeded = false;
        
  for (Iterator iterator = newStateValues.entrySet().iterator(); iterator.hasNext(); ) {
  Map.Entry entry = (Map.Entry) iterator.next();
					// compute the state values
  Object newValue = entry.getValue();
  Object baseValue = baseStateValues.get(entry.getKey());
  Object currentValue = currentStateValues.get(entry.getKey());
					// A key counts as unchanged when the new value equals the base value or
					// already equals the current value; then the current value wins. For example,
					// with base a=1, current a=2 and new a=1, the concurrent 2 is kept.
					if ((baseValue == null && newValue == null)
							|| (baseValue != null && newValue != null && newValue.equals(baseValue))
							|| (currentValue == null && newValue == null)
							|| (currentValue != null && newValue != null && newValue.equals(currentValue))) {
						// no change was made in the new value compared to the base state, so the current
						// state is the winner. Do nothing.
						continue;
					} else if (newValue == null) {
          // A null new value is never written over a non-null current value, so a key cannot be
          // cleared through a melded retry.
          continue;
					} else if ((currentValue == null) || (baseValue != null && currentValue.equals(baseValue))) {
  currentStateValues.put(entry.getKey().toString(), newValue);
  updateNeeded = true;
					} else {
          conflictingNames.add(entry.getKey().toString());
        }
      }

            // Any conflicting key fails the whole save, and nothing from this attempt is written.
            if (!conflictingNames.isEmpty()) {
  StringBuilder conflicts = new StringBuilder();
  for(String keyName : conflictingNames) {
    conflicts.append("\n  "); //$NON-NLS-1$
    conflicts.append(keyName);
    conflicts.append(": base="); //$NON-NLS-1$
    conflicts.append(baseStateValues.get(keyName) == null ? EMPTY : baseStateValues.get(keyName));
    conflicts.append(", current="); //$NON-NLS-1$
    conflicts.append(currentStateValues.get(keyName) == null ? EMPTY : currentStateValues.get(keyName));
    conflicts.append(", new="); //$NON-NLS-1$
    conflicts.append(newStateValues.get(keyName) == null ? EMPTY : newStateValues.get(keyName));
  }
  throw new TeamRepositoryException(NLS.bind("Concurrent changes to external state values have conflicts:{0}", conflicts)); //$NON-NLS-1$
            }

			// a requested context that differs from the current one also needs an update;
			// otherwise keep the current context
  if (context != null && !context.equals(currentState.getContextId())) {
  updateNeeded = true;
  } else {
  context = currentState.getContextId();
				}

  // With nothing to change, the current state is returned as is and no save is made.
  if (updateNeeded) {
					// now, let's build a new working copy
  workingExternalState = (IExternalState) currentState.getWorkingCopy();
  workingExternalState.setContextId(context);
  workingExternalState.setState(currentStateValues);
  } else {
					// the new working copy is based on the current state
  savedState = currentState;
				}
			}
        
  
		// Still null on the first attempt, or when a melded working copy has to be saved.
		if (savedState == null) {
  ExternalStateHandle stateHandle = (ExternalStateHandle) itemService().saveItemInTxn(
					workingExternalState);
  savedState = (ExternalState) itemService().fetchState(stateHandle, IRepositoryItemService.COMPLETE);
  if (getLog().isDebugEnabled()) {
    getLog().debug(String.format("%sSaved state %s, context %s:\n  %s", logPrefix(savedState), //$NON-NLS-1$
    					savedState.getStateId().getUuidValue(), savedState.getContextId().getUuidValue(),
    					savedState.getState().toString()));
  }
        }
  return savedState;
    }
    

}
