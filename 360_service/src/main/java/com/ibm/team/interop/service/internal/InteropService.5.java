/*
 * Saves and validates external proxies, which tie an external URI and a repository item together,
 * and queues synchronization requests for them. doSaveProxy first checks outside any transaction
 * that the URI, the target item and the proxy do not point at different proxies, and works out a
 * context id. It then applies state, link and context changes inside a transaction, retrying on
 * stale data. After that it aligns the external state's context, may ask an external manager to
 * create an OSLC link, and logs the result. The SaveInfo holder is shared between the transaction
 * block and the retry loop, and the queue helpers hand requests to addSyncRequest.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.net.URI;

import org.apache.commons.logging.Log;

public class InteropService extends AbstractInteropService
  implements IInteropService, IInternalInteropService, ICredentialStrings {

  /**
   * Mutable holder that lets the anonymous transaction block and the surrounding retry loop share
   * results. proxy is replaced with a freshly fetched working copy after each stale-data failure.
   * savedStateHandle is set only when the block actually saves something, so null after a run
   * means nothing changed.
   */
  private static class SaveInfo {
    ExternalProxy proxy;
    final UUID context;
    ExternalProxyHandle savedStateHandle;

    SaveInfo(ExternalProxy _proxy, UUID _context) {
      proxy = _proxy;
      context = _context;
    }
  }

  /**
   * Returns null in three cases: when called from a sync task, when any fetched item is missing,
   * or when no process area can be resolved. The sync rule is taken from the explicit handle if
   * one is given. Otherwise it comes from the proxy, either the one passed in or the one found
   * through the target item. The process area is that of the linked item, falling back to the sync
   * rule's project area.
   */
  private SynchronizeOperation createSynchronizeOperation(IExternalProxyHandle proxyHandle, IItemHandle targetItemHandle,
    ISyncRuleHandle syncRuleHandle, SynchronizeOperation.Action action) throws TeamRepositoryException {
    // Don't enqueue during sync
    if (isSyncTask())
      return null;

    // Get project area (and determine current dev line) from sync rule, linked item, or proxy
    IProcessArea processArea = null;
    IDevelopmentLine devLine = null;

    IExternalProxy proxy = null;
    try {
      // Get sync rule from sync rule parameter (if any) or proxy (if any), or use target item to get
      // proxy/sync-rule/source-item's working project area (if any)
      ISyncRule syncRule = null;
      if (syncRuleHandle != null) {
        // Only the item manager property is requested; the later helpers work from this partial
        // sync rule.
        syncRule = (ISyncRule) itemService().fetchItem(syncRuleHandle, new String[] {ISyncRule.ITEM_MANAGER_PROPERTY});
      }
      if (syncRule == null) {
        // A missing proxy handle is looked up from the target item, so a caller may pass just the
        // item.
        if (proxyHandle == null && targetItemHandle != null)
          proxyHandle = findProxyHandleForItem(targetItemHandle);
        if (proxyHandle != null) {
          // Get sync rule from proxy
          proxy = fetchProxy(proxyHandle, new String[] {IExternalProxy.SYNC_RULE_PROPERTY});
        }
        // The proxy is fetched only when no explicit sync rule was given, so the
        // SynchronizeOperation may receive a null proxy.
        if (proxy != null)
          syncRule = getSyncRule(proxy);
      }

      // Now get project area/dev line from source item, if any
      if (syncRule != null) {
        // Without a target item, the item already linked to the proxy is used to find its process
        // area.
        if (targetItemHandle == null && proxy != null)
          targetItemHandle = getLinkedItemHandle(proxy);
        if (targetItemHandle != null)
          processArea = getLinkedItemProcessArea(syncRule, targetItemHandle);
        if (processArea == null)
          processArea = getSyncRuleProjectArea(syncRule);
      }
    } catch (ItemNotFoundException e) {
      // Ignore
      return null;
    }

    if (processArea == null)
      return null;
    // Only project areas yield a current development line; any other process area is passed on
    // with a null devLine.
    if (processArea instanceof IProjectArea) {
      devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
    }
    return new SynchronizeOperation(action, proxy, processArea, devLine, this);
  }

  /**
   * Every consistency check runs before the transaction, so a conflicting request fails without
   * writing anything.
   */
  @Override
  protected IExternalProxy doSaveProxy(ExternalProxy proxy, final boolean blocked, final ExternalState xstate, final ISyncRule syncRule,
      final URI uri, final IItemHandle targetItemHandle) throws TeamRepositoryException {

    // Some validation of input parameters
    if (syncRule != null && !isSynchronizationEnabled(syncRule)) {
      throw new TeamRepositoryException(
          NLS.bind("Synchronization is disabled for sync rule {0}; not updating proxy", syncRule.getName()));
    }

    // Ensure external/item linkages are consistent with proxy state
    IItemHandle currentTargetItemHandle = null;
    // The proxy already linked to the target item is read from the source reference of that item's
    // proxy link.
    final ILink targetLink = targetItemHandle == null ? null : findProxyLinkForItem(targetItemHandle);
    final IExternalProxyHandle targetLinkedProxyHandle =
        targetLink == null ? null : (IExternalProxyHandle) ((IItemReference) targetLink.getSourceRef()).getReferencedItem();
    final IExternalProxyHandle externalLinkedProxyHandle = uri == null ? null : findProxyHandleForUri(uri);
    // The URI and the item may each already belong to a proxy, but never to two different ones.
    if (externalLinkedProxyHandle != null && targetLinkedProxyHandle != null &&
        !externalLinkedProxyHandle.sameItemId(targetLinkedProxyHandle)) {
      // URI and target item are already linked to different proxies
      throw new TeamRepositoryException(
          NLS.bind("External URI {0} and target item {1} are linked to different ExternalProxy items {2} and {3}", uri,
              targetItemHandle.getItemId(), externalLinkedProxyHandle.getItemId(), targetLinkedProxyHandle.getItemId()));
    }
    // A new proxy may claim neither a URI nor an item that already has a proxy, and it must
    // receive at least one of them.
    if (proxy.isNewItem()) {
      if (externalLinkedProxyHandle != null) {
        // Already associated with another proxy!
        throw new TeamRepositoryException(NLS.bind("URI {0} is already linked to ExternalProxy {1}; cannot link to {2}",
            uri, externalLinkedProxyHandle.getItemId(), proxy.getItemId()));
      }
      if (targetLinkedProxyHandle != null) {
        // Already associated with another proxy!
        throw new TeamRepositoryException(
            NLS.bind("Item {0} is already linked to ExternalProxy {1}; cannot link to {2}", targetItemHandle.getItemId(),
                targetLinkedProxyHandle.getItemId(), proxy.getItemId()));
      }
      if (uri == null && targetItemHandle == null) {
        // Proxy must be linked to URI or item!
        throw new TeamRepositoryException("A new ExternalProxy must be linked to a URI or item");
      }
    } else {
      // An existing proxy may be re-linked only to the URI and item it already owns, or to ones
      // that are still unlinked.
      if (externalLinkedProxyHandle != null) {
        if (!proxy.sameItemId(externalLinkedProxyHandle)) {
          // URI already associated with another proxy!
          throw new TeamRepositoryException(NLS.bind("URI {0} is already linked to ExternalProxy {1}; cannot link to {2}",
              uri, externalLinkedProxyHandle.getItemId(), proxy.getItemId()));
        }
      }
      if (targetLinkedProxyHandle != null) {
        if (!proxy.sameItemId(targetLinkedProxyHandle)) {
          // Item is already associated with another proxy!
          throw new TeamRepositoryException(
              NLS.bind("Item {0} is already linked to ExternalProxy {1}; cannot link to {2}", targetItemHandle.getItemId(),
                  targetLinkedProxyHandle.getItemId(), proxy.getItemId()));
        }
      }
      if (uri != null) {
        URI currentURI = getExternalLinkUri(proxy);
        if (currentURI != null && !currentURI.equals(uri)) {
          // Proxy is already associated with a different URI
          throw new TeamRepositoryException(
              NLS.bind("ExternalProxy {0} is already linked to URI {1}; cannot link to URI {2}", proxy.getItemId(),
                  currentURI, uri));
        }
      }
      if (targetItemHandle != null) {
        currentTargetItemHandle = getLinkedItemHandle(proxy);
        if (currentTargetItemHandle != null && !currentTargetItemHandle.sameItemId(targetItemHandle)) {
          // Proxy is already associated with a different item
          throw new TeamRepositoryException(NLS
              .bind("ExternalProxy {0} is already linked to item {1}; cannot link to item {2}", proxy.getItemId(),
                  currentTargetItemHandle.getItemId(), targetItemHandle.getItemId()));
        }
      }
    }

    // Context resolution order: the target item, then the proxy's linked item, then the given sync
    // rule, then the proxy's own sync rule. The context may stay null if none of these supplies
    // one.
    UUID context = null;
    IItemHandle contextItemHandle = targetItemHandle;
    if (contextItemHandle == null) {
      contextItemHandle = getLinkedItemHandle(proxy);
    }
    if (contextItemHandle != null)
      context = getTargetItemContext(contextItemHandle);
    if (context == null) {
      // Use the context of the sync-rule for the proxy
      if (syncRule != null) {
        context = syncRule.getContextId();
      } else if (proxy.getSyncRule() != null) {
        ISyncRule proxySyncRule = (ISyncRule) itemService().fetchItem(proxy.getSyncRule(), new String[] { IItem.CONTEXT_ID_PROPERTY });
        context = proxySyncRule.getContextId();
      }
    }

    // Computed once outside the transaction, so every retry compares against the same identifier.
    final String externalId = getExternalIdentifier(xstate, syncRule);

    final SaveInfo saveInfo = new SaveInfo(proxy, context);
    // A one-element array lets the anonymous runnable report back whether a new item link was
    // created, which later decides the OSLC call.
    final boolean[] needToCreateOSLCLink = new boolean[1];
    ITransactionRunnable saveBlock = new ITransactionRunnable() {
      @Override
      public Object run() throws TeamRepositoryException {
        // workingProxy stays null unless some change needs it. A null value at the end skips the
        // save entirely.
        ExternalProxy workingProxy = null;
        if (saveInfo.proxy.isNewItem()) {
          // Don't call getWorkingCopy() on new item into which data will be added
          workingProxy = saveInfo.proxy;
        } else if (saveInfo.proxy.isWorkingCopy()) {
          workingProxy = saveInfo.proxy;
        }

        // Does the proxy need initialization from an external item?
        if (xstate != null &&
            (saveInfo.proxy.getExternalState() == null ||
             saveInfo.proxy.getExternalIdHint() == null ||
             (externalId != null && !externalId.equals(saveInfo.proxy.getExternalIdHint())))) {
          if (workingProxy == null) {
            workingProxy = (ExternalProxy) saveInfo.proxy.getWorkingCopy();
          }
          workingProxy.setExternalState(xstate);
          if (externalId != null) {
            workingProxy.setExternalIdHint(externalId);
          }
        }

        // Does the external item need to be linked to the proxy?
        if (uri != null && findProxyHandleForUri(uri) == null) {
          linkExternalToProxy(uri, workingProxy);
        }

        // Does the proxy need to be linked to an item?
        if (targetItemHandle != null) {
          String comment = createItemLinkComment(xstate, syncRule, uri);
          boolean createItemLink = false;
          final ILink targetLink = findProxyLinkForItem(targetItemHandle);
          if (targetLink == null) {
            // Item is not linked to a proxy; create it
            createItemLink = true;
          } else {
            // Item and target are already linked; update the comment?
            String currentComment = targetLink.getSourceRef().getComment();
            // A link whose comment is empty or different is deleted and recreated rather than
            // edited. Recreating it also counts as a new link for the OSLC step.
            if (currentComment == null || currentComment.length() == 0 || !currentComment.equals(comment)) {
              linkService().deleteLink(targetLink);
              createItemLink = true;
            }
          }
          if (createItemLink) {
            linkProxyToItem(workingProxy, targetItemHandle, comment);
            needToCreateOSLCLink[0] = true;
          }
        }

        // Finally, check if the context for which the proxy is defined has changed, changing the context of the proxy if necessary
        if (saveInfo.proxy.getContextId() == null || (saveInfo.context != null && !saveInfo.proxy.getContextId().equals(saveInfo.context))) {
          if (workingProxy == null) {
            workingProxy = (ExternalProxy) saveInfo.proxy.getWorkingCopy();
          }
          if (saveInfo.context != null) {
            workingProxy.setContextId(saveInfo.context);
          } else if (workingProxy.getContextId() == null) {
            // Default to public context
            workingProxy.setContextId(IContext.PUBLIC);
          }
        }

        if (workingProxy != null) {
          // Finally, save any changes to the proxy
          saveInfo.proxy = workingProxy;
          saveInfo.savedStateHandle = (ExternalProxyHandle) itemService().saveItemInTxn(workingProxy);
        }

        return null;
      }
    };

    // Retries on StaleDataException. tryCount reaches 6 on the sixth failure and then throws, so
    // at most six attempts run in total.
    ExternalProxy savedProxy = null;
    int tryCount = 0;
    while (savedProxy == null) {
      try {
        runInTransaction(false, saveBlock);

        // When nothing was saved, the caller's proxy is returned as given. Otherwise the complete
        // saved state is fetched.
        if (saveInfo.savedStateHandle == null) {
          // Nothing to do!
          savedProxy = proxy;
        } else {
          // Re-fetch the state that got saved
          savedProxy = (ExternalProxy) itemService().fetchState(saveInfo.savedStateHandle, IRepositoryItemService.COMPLETE);
        }
      } catch (StaleDataException e) {
        // Retry update up to 5 times
        if (++tryCount > 5) {
          throw new TeamRepositoryException(
              NLS.bind("Exceeded maximum number ({0}) of attempts to save a proxy", Integer.valueOf(5)), e);
        }
        // Refetches the latest complete proxy and reapplies the properties changed in the failed
        // working copy before the next attempt.
        ExternalProxy newWorkingProxy = (ExternalProxy) fetchProxy(proxy, IRepositoryItemService.COMPLETE).getWorkingCopy();
        newWorkingProxy.copyModifiedProperties(saveInfo.proxy);
        saveInfo.proxy = newWorkingProxy;
      }
    }

    // Update the state context, if necessary
    if (context != null) {
      ExternalState currentState = xstate;
      // Without explicit external state, the state already on the saved proxy is fetched and
      // checked instead.
      if (currentState == null && savedProxy.getExternalState() != null) {
        currentState = (ExternalState) itemService().fetchItem(savedProxy.getExternalState(), IRepositoryItemService.COMPLETE);
      }
      if (currentState != null) {
        if (currentState.getContextId() == null || !context.equals(currentState.getContextId())) {
          currentState = (ExternalState) currentState.getWorkingCopy();
          doSaveExternalStateWithRetry(currentState, context);
        }
      }
    }

    // The OSLC link is requested only when an item link was created in this call and a sync rule
    // was supplied.
    if (needToCreateOSLCLink[0] && syncRule != null) {
      Log log = getLog();
      try {
        IInteropExternalManager externalManager = null;
        // An external manager is looked up only when the sync rule names one; an empty name leaves
        // it null, so the call below is skipped.
        if (syncRule.getExternalManager() != null && syncRule.getExternalManager().length() != 0) {
          externalManager = getExternalManager(syncRule.getExternalManager());
        }
        String  jazzUrl = getPublicRepositoryURL();

        IExternalRepositoryConnection externalConnection = getSyncRuleExternalRepositoryConnection(syncRule);
        IProjectArea projectAreaHandle = getSyncRuleProjectArea(syncRule);

        // Create link in remote system to Jazz artifact (if an external manager exists)
        if (externalConnection != null  && externalManager != null) {
          if (log.isDebugEnabled()) {
            log.debug(logPrefix(savedProxy) + "Attepting to call IInteropExternaLamanger#createOslcLink() for "
              + targetItemHandle.getItemId().toString() + " and external item " + uri);
          }
          externalManager.createOslcLink(externalConnection, targetItemHandle, jazzUrl, projectAreaHandle, uri);
        } else {
          if (log.isDebugEnabled()) {
            log.debug(logPrefix(savedProxy) + "Did not call IInteropExternaLamanger#createOslcLink() for "
              + targetItemHandle.getItemId().toString() + " and external item " + uri);
          }
        }
      } catch (Exception e) {
        // Any failure in this step, including runtime exceptions, is rethrown as a
        // TeamRepositoryException.
        throw new TeamRepositoryException("Error when attempting to create OSLC links", e);
      }
    }

    // The log entry gathers status, identifiers, sync state ids in both directions, the sync rule,
    // the cycle count and any error into one debug message.
    if (getLog().isDebugEnabled()) {
      StringBuilder msg = new StringBuilder(logPrefix(savedProxy));
      msg.append("Saved state ");
      msg.append(savedProxy.getStateId().getUuidValue());
      msg.append(", context ");
      msg.append(savedProxy.getContextId().getUuidValue());
      msg.append(":\n  status=");
      msg.append(savedProxy.getLastSyncStatus().getName());
      if (blocked)
        msg.append(" (blocked)");
      if (externalId != null) {
        msg.append("\n  externalId=" + externalId);
      } else if (uri != null) {
        msg.append("\n  uri=");
        msg.append(uri.toString());
      }
      if (targetItemHandle != null) {
        msg.append("\n  targetItem=" + targetItemHandle.getItemType().getName());
        String itemId = null;
        // A readable identifier is used when the handle carries full state. Otherwise the message
        // falls back to the item's UUID.
        if (targetItemHandle.hasFullState())
          itemId = getItemIdentifier(targetItemHandle.getFullState(), syncRule);
        if (itemId == null)
          itemId = targetItemHandle.getItemId().toString();
        msg.append(":" + itemId);
      }
      msg.append("\n  externalState=");
      if (savedProxy.getExternalState() == null)
        msg.append("null");
      else
        msg.append(savedProxy.getExternalState().getItemId().toString());

      msg.append("\n  incoming(external->item)=(");
      if (savedProxy.getLastSyncedInExternalStateId() == null)
        msg.append("null");
      else
        msg.append(savedProxy.getLastSyncedInExternalStateId().getUuidValue());
      msg.append("->");
      if (savedProxy.getLastSyncedInItemStateId() == null)
        msg.append("null");
      else
        msg.append(savedProxy.getLastSyncedInItemStateId().getUuidValue());
      msg.append(')');

      msg.append("\n  outgoing(item->external)=(");
      if (savedProxy.getLastSyncedOutItemStateId() == null)
        msg.append("null");
      else
        msg.append(savedProxy.getLastSyncedOutItemStateId().getUuidValue());
      msg.append("->");
      if (savedProxy.getLastSyncedOutExternalStateId() == null)
        msg.append("null");
      else
        msg.append(savedProxy.getLastSyncedOutExternalStateId().getUuidValue());
      msg.append(')');

      msg.append("\n  syncRule=");
      ISyncRuleHandle syncRuleHandle = savedProxy.getSyncRuleHandle();
      if (syncRuleHandle == null) {
        msg.append("null");
      } else {
        msg.append(syncRuleHandle.getItemId().getUuidValue());
        // The state id is appended only when the handle carries one, giving itemId:stateId.
        if (syncRuleHandle.getStateId() != null) {
          msg.append(':');
          msg.append(syncRuleHandle.getStateId().getUuidValue());
        }
      }

      msg.append("\n  cycleCount=");
      msg.append(Integer.toString(savedProxy.getCycleCount()));

      if (savedProxy.getLastErrorString() != null && savedProxy.getLastErrorString().length() != 0) {
        msg.append("\n  error=");
        msg.append(savedProxy.getLastErrorString());
      }

      getLog().debug(msg);
    }

    return savedProxy;
  }

  /**
   * Returns null for handles that are neither auditable nor simple, and for application-managed
   * item types. In every other case only the context id property is fetched.
   */
  private UUID getTargetItemContext(IItemHandle contextItemHandle) throws TeamRepositoryException {
    if (!contextItemHandle.isAuditable() && !contextItemHandle.isSimple()) {
      return null;
    }
    if (contextItemHandle.getItemType().isApplicationManaged())
      return null;

    IItem contextItem = itemService().fetchItem(contextItemHandle, new String[] { IItem.CONTEXT_ID_PROPERTY });
    return contextItem.getContextId();
  }

  /**
   * Builds an INCOMING request carrying the synced item state, the external state, the sync rule
   * and the nesting and unblocking flags, and attaches the run-as user before queueing it.
   */
  private ProxySyncTask.SyncRequest queueSynchronizeIncoming(IExternalProxyHandle proxyHandle, IExternalStateHandle xstateHandle,
      IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle,
      boolean isNestedSync, boolean unblocking, IContributorHandle runAsUserHandle) throws TeamRepositoryException {
    ProxySyncTask.SyncRequest request = new ProxySyncTask.SyncRequest(ProxySyncTask.Operation.INCOMING, syncedItemStateHandle,
        xstateHandle, syncRuleHandle, isNestedSync, unblocking);
    request.setRunAsUserHandle(runAsUserHandle);
    addSyncRequest(proxyHandle, request);
    return request;
  }

  /**
   * A DELETION request needs only the proxy handle; all state and rule handles are null and both
   * flags are false.
   */
  private ProxySyncTask.SyncRequest queueSynchronizeDeletion(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
    ProxySyncTask.SyncRequest request = new ProxySyncTask.SyncRequest(ProxySyncTask.Operation.DELETION, null, null, null, false, false);
    addSyncRequest(proxyHandle, request);
    return request;
  }

}
