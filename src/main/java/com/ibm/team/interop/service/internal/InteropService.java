package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy.SynchronizationStatus;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.common.internal.query.BaseExternalRepositoryConnectionQueryModel;
import com.ibm.team.interop.common.internal.query.BaseSyncRuleQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.AbstractInteropExternalManager;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.IInteropRepositoryManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.interop.service.internal.InteropChangeEventGenerator.EventType;
import com.ibm.team.interop.service.internal.ProxySyncTask.SyncRequest;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Implementation of the core interoperability service.
 * Implements remote services for interoperability.
 * <p>
 * Server side of the interop API. Sync rule saves, sync rule deletes and sync info changes run
 * under the process of the rule's project area when there is one. Synchronize calls are advised
 * first, then queued as requests; the AndWait variants block until the queued request signals.
 * <p>
 * Links external URIs to external proxies and external proxies to repository items. Blocking and
 * depends-on relations are links between proxies.
 */
public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings {

    public static final String PLUGIN_ID = "com.ibm.team.interop.service";

    /**
     * Tracks whether the current thread is running a synchronization task.
     * While it is, no save operations for proxies or external state are
     * created.
     * Each thread starts with FALSE until something on that thread sets the value.
     */
    private static ThreadLocal<Boolean> sIsSyncTaskThread = new ThreadLocal<Boolean>() {

        // Threads never marked report false, so save operations are created by default.
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    @Override
    protected void activate() {
        super.activate();
        // The registries start only after super.activate() and are stopped in deactivate() before
        // super.deactivate(), mirroring this order.
        itemManagerRegistry().start();
        externalManagerRegistry().start();
        valueTransformerRegistry().start();
        try {
            // The map key is derived from the class name, so every node sharing the distributed
            // service sees the same map. Values are deserialized with ProxySyncTask's class
            // loader. A failure here is only logged, so activation still completes.
            lastSyncRuleTimeMap(distributedService().getStringKeyedMap(this.getClass().getName() + ".lastSyncRuleTimeMap", (IDistributedMap.Serializer) new SerializeableSerializer(ProxySyncTask.class.getClassLoader())));
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("InteropService.ERROR_GETTING_DISTRIBUTED_VALUES"), e);
        }
    }

    @Override
    protected void deactivate() {
        itemManagerRegistry().stop();
        externalManagerRegistry().stop();
        valueTransformerRegistry().stop();
        super.deactivate();
    }

    /**
     * Encapsulate the strategy for finding SyncRules
     */
    protected FindSyncRules syncRuleFinder() {
        // A new finder is built on every call; subclasses may override this to change the lookup
        // strategy.
        return new FindSyncRules(this);
    }

    @Override
    public IExternalProxy saveProxy(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy arg cannot be null");
        }
        // Unlike saveProxyWithTargetItem and saveProxyWithUri, this method rejects new items; only
        // working copies of existing proxies are accepted.
        if (proxy.isNewItem() || !proxy.isWorkingCopy()) {
            throw new IllegalArgumentException("proxy arg must be a working copy (not a new item)");
        }

        // get operation
        SaveExternalProxyOperation operation = createSaveProxyOperation(proxy, null, null, null);
        if (operation == null) {
            // Only the proxy is passed; external state, sync rule, URI and target item are all
            // null on this path.
            return doSaveProxy((ExternalProxy) proxy, false, null, null, null, null);
        } else {
            // The process is looked up from the operation's own process area, not from the proxy.
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.adviseAndExecute(operation);
            return operation.getSavedItem();
        }
    }

    public IExternalProxy saveProxyWithTargetItem(IExternalProxy proxy, IItemHandle targetItemHandle)
            throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy arg cannot be null");
        }
        if (!proxy.isWorkingCopy()) {
            throw new IllegalArgumentException("proxy arg must be new or working copy");
        }

        // argument preflight
        URI externalURI = getExternalLinkUri(proxy);
        IExternalState externalState = getExternalState(proxy);

        // get operation
        SaveExternalProxyOperation operation =
                createSaveProxyOperation(proxy, targetItemHandle, externalURI, externalState);
        // Without an operation the save bypasses process advice. With one, advisors run and the
        // saved item comes from the operation.
        if (operation == null) {
            return doSaveProxy((ExternalProxy) proxy, false, (ExternalState) externalState, getSyncRule(proxy),
                    externalURI, targetItemHandle);
        } else {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.adviseAndExecute(operation);
            return operation.getSavedItem();
        }
    }

    @Override
    public IExternalProxy saveProxyWithUri(IExternalProxy proxy, String uri) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy arg cannot be null");
        }
        if (!proxy.isWorkingCopy()) {
            throw new IllegalArgumentException("proxy arg must be new or working copy");
        }

        // URI.create throws IllegalArgumentException for a malformed string and
        // NullPointerException for null. The uri argument is not otherwise checked here.
        URI externalURI = URI.create(uri);
        // get operation
        SaveExternalProxyOperation operation = createSaveProxyOperation(proxy, null, externalURI, null);
        if (operation == null) {
            return doSaveProxy((ExternalProxy) proxy, false, null, null, externalURI, null);
        } else {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.adviseAndExecute(operation);
            return operation.getSavedItem();
        }
    }

    public IExternalProxy fetchProxy(IExternalProxyHandle proxyHandle, String[] properties)
            throws TeamRepositoryException {
        return (IExternalProxy) itemService().fetchItem(proxyHandle, properties);
    }

    @Override
    public IExternalProxy findProxybyUri(String uri) throws TeamRepositoryException {

        // An empty string is rejected here as well as null, before it reaches URI.create.
        if ((uri == null) || (uri.length() == 0)) {
            throw new IllegalArgumentException("uri cannot be null or empty");
        }
        return findProxyForUri(URI.create(uri));
    }

    public IExternalProxy findProxybyTargetItem(IItemHandle targetItem) throws TeamRepositoryException {

        if (targetItem == null) {
            throw new IllegalArgumentException("targetItem cannot be null");
        }
        IExternalProxyHandle proxyHandle = findProxyHandleForItem(targetItem);
        // No proxy is linked to the item, so null is returned rather than an exception.
        if (proxyHandle == null) return null;
        else return (IExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    public IExternalProxyHandle[] findProxiesByTargetItemType(IItemType targetItemType) throws TeamRepositoryException {

        if (targetItemType == null) {
            throw new IllegalArgumentException("targetItemType cannot be null");
        }
        List<IItemHandle> handleList = findLinkedItemHandles(targetItemType, true);
        // Callers always get an array, never null. An empty or null list gives a zero-length
        // array.
        if (handleList == null || handleList.size() == 0) return new IExternalProxyHandle[0];
        IExternalProxyHandle[] proxyHandles = new IExternalProxyHandle[handleList.size()];
        // The array is presized, so toArray fills it rather than allocating another.
        return handleList.toArray(proxyHandles);
    }

    @Override
    public IExternalProxy findProxybyExternalState(IExternalStateHandle xstateHandle) throws TeamRepositoryException {

        if (xstateHandle == null) {
            throw new IllegalArgumentException("xstateHandle cannot be null");
        }

        BaseExternalProxyQueryModel.ExternalProxyQueryModel qm = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
        // Matches proxies whose external state has the given item id. Only the first result is
        // used.
        q.filter(qm.externalState().itemId()._eq(q.newUUIDArg()));
        ServerQueryResult<IExternalProxyHandle> r =
                new ServerQueryResult<IExternalProxyHandle>(serverQueryService(), q, new Object[] {xstateHandle.getItemId()});
        IExternalProxyHandle proxyHandle = r.first();
        if (proxyHandle == null) return null;
        else return (IExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    @Override
    public IExternalState findExternalStatebyUri(String uri) throws TeamRepositoryException {

        if ((uri == null) || (uri.length() == 0)) {
            throw new IllegalArgumentException("uri cannot be null or empty");
        }
        IExternalProxy proxy = findProxybyUri(uri);
        if (proxy == null) return null;
        else return getExternalState(proxy);
    }

    public String getUri(IExternalProxyHandle proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        URI uri = getExternalLinkUri(proxy);
        // A proxy with no external link URI yields null. Otherwise the URI is returned in its
        // ASCII form.
        if (uri == null) return null;
        else return uri.toASCIIString();
    }

    @Override
    public IItemHandle getTargetItem(IExternalProxyHandle proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        return getLinkedItemHandle(proxy);
    }

    public IExternalState getTargetItemState(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null");
        }
        ExternalProxy proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
        IItemHandle itemHandle = getLinkedItemHandle(proxy);
        // Each missing piece (linked item, sync rule, item manager name) yields null rather than
        // an exception.
        if (itemHandle == null) return null;

        ISyncRule syncRule = getSyncRule(proxy);
        if (syncRule == null) return null;

        if (syncRule.getItemManager() == null || syncRule.getItemManager().length() == 0) return null;
        IInteropItemManager itemManager = getItemManager(syncRule.getItemManager());

        List<String> itemPropNames = new ArrayList<String>();
        List<String> externalPropNames = new ArrayList<String>();
        getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);
        // The item is fetched only with the properties the sync rule maps, as resolved by the item
        // manager.
        String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, syncRule.getSyncItemType(), itemManager);

        IItem item = itemService().fetchItem(itemHandle, propsToFetch);
        Map<String, ?> itemState = itemManager.getState(item, itemPropNames, null);

        // The returned state is a newly created, unsaved item holding the target item's current
        // values. Nothing is persisted.
        IExternalState xstate = InteropFactory.INSTANCE.createExternalState();
        xstate.setState(itemState);
        return xstate;
    }

    public IExternalState getLastSyncedInExternalState(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        IExternalStateHandle xsh = ((ExternalProxy) proxy).getLastSyncedInExternalStateHandle();
        // A handle without a state id is treated the same as no handle.
        if (xsh == null || !xsh.hasStateId()) return null;
        else return getFullExternalState(xsh);
    }

    public IExternalState getLastSyncedOutExternalState(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        IExternalStateHandle xsh = ((ExternalProxy) proxy).getLastSyncedOutExternalStateHandle();
        if (xsh == null || !xsh.hasStateId()) return null;
        else return getFullExternalState(xsh);
    }

    public IExternalState getExternalState(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        IExternalStateHandle xsh = ((ExternalProxy) proxy).getExternalStateItemHandle();
        // Only a null handle yields null here. Unlike the last-synced getters, there is no
        // state-id check.
        if (xsh == null) return null;
        else return getFullExternalState(xsh);
    }

    @Override
    public IExternalState saveExternalState(IExternalState xstate) throws TeamRepositoryException {

        if (xstate == null) {
            throw new IllegalArgumentException("xstate arg cannot be null");
        }
        if (!xstate.isWorkingCopy()) {
            throw new IllegalArgumentException("xstate arg must be a new item or working copy");
        }

        SaveExternalStateOperation operation = createSaveExternalStateOperation(xstate);
        // The process is resolved once, outside the retry loop. Every retry goes through the same
        // process area as the first attempt.
        IServerProcess process =
                (operation == null) ? null : processServerService().getServerProcess(operation.getProcessArea());
        // Up to six attempts (tryCount 0 through 5). A StaleDataException starts the next attempt
        // with the higher tryCount. If all six attempts are stale, the method returns null instead
        // of throwing, so callers must handle a null result.
        for (int tryCount = 0; tryCount <= 5; tryCount++) {
            try {
                IExternalState savedExternalState = null;
                if (operation == null) {
                    savedExternalState = doSaveExternalState(xstate, null, tryCount);
                } else {
                    // The operation carries the attempt number, so the advised path sees the same
                    // tryCount as the direct doSaveExternalState call.
                    operation.setTryCount(tryCount);
                    process.adviseAndExecute(operation);
                    savedExternalState = operation.getSavedItem();
                }
                return savedExternalState;
            } catch (StaleDataException e) {
                // just iterate through the loop
            }
        }
        return null;
    }

    @Override
    public IExternalState fetchExternalState(IExternalStateHandle externalStateHandle) throws TeamRepositoryException {

        if (externalStateHandle == null) {
            throw new IllegalArgumentException("externalStateHandle cannot be null");
        }
        return getFullExternalState(externalStateHandle);
    }

    public void addBlockingProxy(IExternalProxyHandle blockedProxyHandle, IExternalProxyHandle blockingProxyHandle,
            boolean incoming) throws TeamRepositoryException {

        if (blockedProxyHandle == null) {
            throw new IllegalArgumentException("blockedProxyHandle cannot be null");
        }
        if (blockingProxyHandle == null) {
            throw new IllegalArgumentException("blockingProxyHandle cannot be null");
        }
        // The arguments are passed in reverse order: blocking proxy first, blocked proxy second.
        linkBlockingProxy(blockingProxyHandle, blockedProxyHandle, incoming);
    }

    public void addDependsOnProxy(IExternalProxyHandle dependentProxyHandle, IExternalProxyHandle dependsOnProxyHandle)
            throws TeamRepositoryException {

        if (dependentProxyHandle == null) {
            throw new IllegalArgumentException("dependentProxyHandle cannot be null");
        }
        if (dependsOnProxyHandle == null) {
            throw new IllegalArgumentException("dependsOnProxyHandle cannot be null");
        }
        // The arguments are passed in reverse order: the proxy depended on comes first, then the
        // dependent.
        linkDependsOnProxy(dependsOnProxyHandle, dependentProxyHandle);
    }

    public IExternalProxyHandle[] getBlockingProxies(IExternalProxyHandle proxyHandle, boolean incoming)
            throws TeamRepositoryException {

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null");
        }
        Set<IExternalProxyHandle> blockingSet = findBlockingProxies(proxyHandle, incoming);
        // An empty or null set yields a zero-length array, never null.
        if (blockingSet == null || blockingSet.size() == 0) return new IExternalProxyHandle[0];
        IExternalProxyHandle[] handles = new IExternalProxyHandle[blockingSet.size()];
        return blockingSet.toArray(handles);
    }

    public IExternalProxyHandle[] getDependsOnProxies(IExternalProxyHandle proxyHandle)
            throws TeamRepositoryException {

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null");
        }
        Set<IExternalProxyHandle> dependsOnSet = findDependsOnProxies(proxyHandle);
        if (dependsOnSet == null || dependsOnSet.size() == 0) return new IExternalProxyHandle[0];
        IExternalProxyHandle[] handles = new IExternalProxyHandle[dependsOnSet.size()];
        return dependsOnSet.toArray(handles);
    }

    @Override
    public IItemsResponse saveExternalRepositoryConnection(final IExternalRepositoryConnection externalConnection)
            throws TeamRepositoryException {

        if (externalConnection == null) {
            throw new IllegalArgumentException("externalConnection arg cannot be null");
        }
        if (!externalConnection.isWorkingCopy()) {
            throw new IllegalArgumentException("externalConnection arg must be a new item or working copy");
        }

        IProjectArea projectArea = null;
        IProjectAreaHandle handle = externalConnection.getProjectArea();
        if (handle != null) {
            projectArea = (IProjectArea) itemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
        }
        IExternalRepositoryConnection savedExternalConnection = null;
        IOperationReport report = null;
        // With no project area, the connection is saved directly and the response carries a null
        // operation report.
        if (projectArea == null) {
            savedExternalConnection = doSaveExternalRepositoryConnection(externalConnection, true);
        } else {
            SaveExternalRepositoryConnectionOperation operation =
                    new SaveExternalRepositoryConnectionOperation(externalConnection, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            report = process.adviseAndExecute(operation);
            savedExternalConnection = operation.getSavedItem();
        }
        IItemsResponse response = ProcessCommon.createItemsResponse();
        response.setOperationReport(report);
        // Client items are set only when something was saved, so the response may hold a report
        // but no items.
        if (savedExternalConnection != null) {
            response.setClientItems(new IItem[] {savedExternalConnection});
        }
        return response;
    }

    @Override
    public void deleteExternalRepositoryConnection(IExternalRepositoryConnectionHandle externalConnectionHandle)
            throws TeamRepositoryException {

        if (externalConnectionHandle == null) {
            throw new IllegalArgumentException("externalConnectionHandle arg must not be null");
        }

        // The connection is fetched before deletion because its project area decides whether the
        // delete goes through process advice.
        IExternalRepositoryConnection externalConnection =
                fetchExternalRepositoryConnection(externalConnectionHandle, true);

        IProjectArea projectArea = null;
        IProjectAreaHandle handle = externalConnection.getProjectArea();
        if (handle != null) {
            // A missing project area is not an error here. The exception leaves projectArea null,
            // and the connection is deleted directly without process advice.
            try {
                projectArea = (IProjectArea) itemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
            } catch (ItemNotFoundException e) {
                // Project Area has been deleted
            }
        }

        if (projectArea == null) {
            doDeleteExternalRepositoryConnection(externalConnection);
        } else {
            DeleteExternalRepositoryConnectionOperation operation =
                    new DeleteExternalRepositoryConnectionOperation(externalConnection, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        }

    }

    @Override
    public IExternalRepositoryConnection findExternalRepositoryConnection(String name)
            throws TeamRepositoryException {

        if ((name == null) || (name.length() == 0)) {
            throw new IllegalArgumentException("name cannot be null or empty");
        }

        BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel qm = BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
        q.filter(qm.name()._eq(q.newStringArg()));
        ServerQueryResult<IExternalRepositoryConnectionHandle> r =
                new ServerQueryResult<IExternalRepositoryConnectionHandle>(serverQueryService(), q, new Object[] {name});
        // If several connections share this name, only the first query result is returned.
        IExternalRepositoryConnectionHandle aHandle = r.first();

        if (aHandle == null) {
            return null;
        } else {
            return fetchExternalRepositoryConnection(aHandle, true);
        }
    }

    @Override
    public IExternalRepositoryConnection fetchExternalRepositoryConnection(IExternalRepositoryConnectionHandle handle)
            throws TeamRepositoryException {

        return fetchExternalRepositoryConnection(handle, true);
    }

    @Override
    public IExternalRepositoryConnection[] getAllExternalRepositoryConnections() throws TeamRepositoryException {

        BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel qm = BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
        ServerQueryResult<IExternalRepositoryConnectionHandle> r =
                new ServerQueryResult<IExternalRepositoryConnectionHandle>(serverQueryService(), q);
        List<IExternalRepositoryConnection> connections = toConnectionsList(r);
        return connections.toArray(new IExternalRepositoryConnection[connections.size()]);
    }

    private List<IExternalRepositoryConnection> toConnectionsList(
            ServerQueryResult<IExternalRepositoryConnectionHandle> aResult) throws TeamRepositoryException {

        // The initial capacity of 100 is only a sizing hint; the list grows beyond it as needed.
        List<IExternalRepositoryConnection> connections = new ArrayList<IExternalRepositoryConnection>(100);
        try {
            while (aResult.hasNext()) {
                connections.add(fetchExternalRepositoryConnection(aResult.next(), true));
            }
        } finally {
            // Closing in finally releases the query even when fetching one of the connections
            // throws.
            aResult.close();
        }
        return connections;
    }

    /**
     * 
     * @see com.ibm.team.interop.common.service.IInteropService#saveSyncRule(com.ibm.team.interop.common.ISyncRule)
     */
    public IItemsResponse saveSyncRule(ISyncRule syncRule) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        if (!syncRule.isWorkingCopy()) {
            throw new IllegalArgumentException("syncRule arg must be a new item or working copy"); //$NON-NLS-1$
        }
        ((SyncRule) syncRule).validate();
        
        // A new rule, or one whose project area property is set on the working copy, must name a
        // project area. An existing rule with the property unset passes here and takes its stored
        // area below.
        if ((syncRule.isNewItem() || ((SyncRule)syncRule).isSetProjectArea()) && syncRule.getProjectArea() == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropService.ERROR_SYNC_RULE_WITHOUT_PROJECT_AREA"), syncRule.getName())); //$NON-NLS-1$
        }
        IProjectArea projectArea;
        if (syncRule.isNewItem()) {
            projectArea = getSyncRuleProjectArea(syncRule);
        } else {
            // Only the project area property is fetched, so the check below compares against the
            // stored value rather than the one on the working copy.
            ISyncRule currentSyncRule = (ISyncRule) itemService().fetchItem(syncRule, new String[] {ISyncRule.PROJECT_AREA_PROPERTY});
            projectArea = getSyncRuleProjectArea(currentSyncRule);
            // The project area of a saved rule is fixed. Naming a different one is rejected, while
            // leaving it null is accepted.
            if (syncRule.getProjectArea() != null && !projectArea.sameItemId(syncRule.getProjectArea())) {
                throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropService.ERROR_SYNC_RULE_PROJECT_AREA_CHANGE"), syncRule.getName())); //$NON-NLS-1$
            }
            // Overwrite with the stored area so the saved rule always carries the one it already
            // had.
            syncRule.setProjectArea(projectArea);
        }
        
        // initialize the synchronization info if the sync rule has none yet
        SyncInfo syncInfo = null;
        // Sync info is built only when the rule carries none, and stays null otherwise. The create
        // flag true is relied on to return an instance here.
        if (((SyncRule) syncRule).getSyncInfo() == null) {
            syncInfo = getSyncInfo(syncRule, true);
        }
        
        IOperationReport report = null;
        SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
        IServerProcess process = processServerService().getServerProcess(projectArea);
        report = process.adviseAndExecute(operation);
        // May be null, in which case the response carries only the operation report and no client
        // items.
        ISyncRule savedSyncRule = operation.getSavedItem();
        IItemsResponse response = ProcessCommon.createItemsResponse();
        response.setOperationReport(report);
        if (savedSyncRule != null) {
            response.setClientItems(new IItem[] {savedSyncRule});
        }
        return response;
    }

    /**
     * 
     * @see com.ibm.team.interop.common.service.IInteropService#deleteSyncRule(com.ibm.team.interop.common.ISyncRuleHandle)
     */
    public void deleteSyncRule(ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (syncRuleHandle == null) {
            throw new IllegalArgumentException("syncRuleHandle cannot be null"); //$NON-NLS-1$
        }
        // Sync info is fetched along with the project area because the delete needs both.
        ISyncRule syncRule = (ISyncRule)itemService().fetchItem(syncRuleHandle, new String[] {ISyncRule.PROJECT_AREA_PROPERTY, ISyncRule.SYNC_INFO_PROPERTY});
        IProjectArea projectArea = null;
        try {
            projectArea = getSyncRuleProjectArea(syncRule);
        } catch (ItemNotFoundException ex) {
            // the projectArea may have been deleted already, leaving the sync rule
            // if so, just delete the sync rule
        }
        // Process advice runs only when the owning project area still exists. A rule left behind
        // by a deleted area is removed without advice.
        if (projectArea != null) {
            DeleteSyncRuleOperation operation = new DeleteSyncRuleOperation(syncRule, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        } else {
            // no project area; delete the sync rule directly
            doDeleteSyncRule(syncRule);
        }
    }
   
    // query support methods
    
    public ISyncRule findSyncRule (String name) throws TeamRepositoryException {
        return syncRuleFinder().findSyncRule(name);
    }
   
	public ISyncRuleHandle[] findSyncRulesByExternalTypeName(String managerTypeName)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalTypeName(managerTypeName);
	}
	
	public ISyncRuleHandle[] findSyncRulesByExternalRepository(
			IExternalRepositoryConnectionHandle externalRepositoryConnectionHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalRepository(externalRepositoryConnectionHandle);
	}

	public ISyncRuleHandle[] findSyncRulesByProjectArea(
			IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByProjectArea(projectAreaHandle);
	}
	
	public ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(
			String managerTypeName, IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalTypeNameAndProjectArea(managerTypeName, projectAreaHandle);
	}
	
	public ISyncRuleHandle[] getAllSyncRules() throws TeamRepositoryException {
		return syncRuleFinder().getAllSyncRules();
	}

    
    public Timestamp getLastSearchTime(ISyncRule syncRule) throws TeamRepositoryException {
        // With create=false no sync info is built, so a rule never synchronized yields null here.
        SyncInfo syncInfo = getSyncInfo(syncRule, false);
        if (syncInfo == null) {
            return null;
        }
        return syncInfo.getLastSearchTime();
    }
    
    public void setLastSearchTime(ISyncRule syncRule, Timestamp lastSearchTime) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // get current sync info
        SyncInfo syncInfo = getSyncInfo(syncRule, true);
        syncInfo.setLastSearchTime(lastSearchTime);
        
        // save sync rule with new last search time
        IProjectArea projectArea = getSyncRuleProjectArea(syncRule);
        // Without a project area there is no process to advise, so the info is written directly.
        if (projectArea == null) {
            // no project area; save the sync info directly
            doSaveSyncRuleInfo(syncRule, syncInfo);
        } else {
            SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        }
    }
    
    public void resetLastSearchTime(ISyncRule syncRule, boolean allModified) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // reset last search time to init state
        Timestamp lastSearchTime = null;
        // A null time returns the rule to its initial state. The epoch (new Timestamp(0L),
        // 1970-01-01 00:00:00 UTC) instead makes every item modified since then count as changed.
        if (allModified) {
            // set last search time to the epoch
            lastSearchTime = new Timestamp(0L);
        }
        setLastSearchTime(syncRule, lastSearchTime);
    }
    
    // Interop Managers
    
    public IManagerInfoDTO[] getItemManagerInfo()
    {
        final Collection<IInteropExtensionDescriptor<IInteropItemManager>> managerDescriptors = itemManagerRegistry().getExtensionDescriptors();
        // The array is sized from the descriptor count and filled in iteration order, one DTO per
        // descriptor, so its length equals the registry size.
        final IManagerInfoDTO[] itemManagers = new IManagerInfoDTO[managerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IInteropItemManager> descriptor : managerDescriptors) {
            final IManagerInfoDTO managerInfo = InteropFactory.INSTANCE.createManagerInfoDTO();
            managerInfo.setId(descriptor.getIdAttribute());
            managerInfo.setName(descriptor.getNameAttribute());
            itemManagers[index++] = managerInfo;
        }
        return itemManagers;
    }

    
    public ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO managerInfo, IProcessArea accessContext) throws TeamRepositoryException
    {
        IInteropItemManager itemManager = getItemManager(managerInfo.getId());
        ITypeInfoDTO[] itemTypeInfo = itemManager.getSupportedTypeInfo(accessContext);
        // A null answer from the manager becomes an empty array, so callers never see null from
        // this method.
        if (itemTypeInfo == null)
            return new ITypeInfoDTO[0];
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        // EcoreUtil.copy makes a deep copy, so callers can change the returned DTOs without
        // touching instances held by the manager.
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
            typeInfoList.add(infoCopy);
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    public ITypeInfoDTO[] generateItemTypeInfo(String itemManagerId, IProcessArea accessContext, ITypeInfoDTO[] externalTypeInfo) throws TeamRepositoryException
    {
        IInteropItemManager itemManager = getItemManager(itemManagerId);
        ITypeInfoDTO[] itemTypeInfo = itemManager.generateTypeConfiguration(accessContext, externalTypeInfo);
        // Unlike the other type-info calls, a null answer is passed on as null, so callers must
        // handle it.
        if (itemTypeInfo == null)
            return null;
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        // Entries keep their positions: a null entry stays null at the same index and the others
        // are copied.
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            if (info == null)
                // null entries are kept as they are
                typeInfoList.add(null);
            else {
                ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
                typeInfoList.add(infoCopy);
            }
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    public IManagerInfoDTO[] getExternalManagerInfo()
    {
        final Collection<IInteropExtensionDescriptor<IInteropExternalManager>> managerDescriptors = externalManagerRegistry().getExtensionDescriptors();
        // Same shape as getItemManagerInfo, taken from the external manager registry.
        final IManagerInfoDTO[] externalManagers = new IManagerInfoDTO[managerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IInteropExternalManager> descriptor : managerDescriptors) {
            final IManagerInfoDTO managerInfo = InteropFactory.INSTANCE.createManagerInfoDTO();
            managerInfo.setId(descriptor.getIdAttribute());
            managerInfo.setName(descriptor.getNameAttribute());
            externalManagers[index++] = managerInfo;
        }
        return externalManagers;
    }
    
    public ITypeInfoDTO[] getExternalManagerTypeInfo(IManagerInfoDTO managerInfo, IExternalRepositoryConnection externalConnection) throws TeamRepositoryException
    {
        IInteropExternalManager externalManager = getExternalManager(managerInfo.getId());
        // fetch external connection with credentials populated
        IExternalRepositoryConnection externalConnectionWithCreds = fetchExternalRepositoryConnection(externalConnection, false);
        ITypeInfoDTO[] itemTypeInfo = externalManager.getSupportedTypeInfo(externalConnectionWithCreds);
        if (itemTypeInfo == null)
            return new ITypeInfoDTO[0];
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
            typeInfoList.add(infoCopy);
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    public ITransformerInfoDTO[] getValueTransformerInfo()
    {
        final Collection<IInteropExtensionDescriptor<IValueTransformer>> transformerDescriptors = valueTransformerRegistry().getExtensionDescriptors();
        final ITransformerInfoDTO[] valueTransformers = new ITransformerInfoDTO[transformerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IValueTransformer> descriptor : transformerDescriptors) {
            final ITransformerInfoDTO transformerInfo = InteropFactory.INSTANCE.createTransformerInfoDTO();
            transformerInfo.setId(descriptor.getIdAttribute());
            transformerInfo.setName(descriptor.getNameAttribute());
            valueTransformers[index++] = transformerInfo;
        }
        return valueTransformers;
    }


    // sync service API

    public boolean isSynchronizationEnabled(ISyncRule syncRule) throws TeamRepositoryException {
        // get sync info of the sync rule
        SyncInfo syncInfo = getSyncInfo(syncRule, false);
        // A rule without sync info has never been disabled, so it counts as enabled.
        if (syncInfo == null) {
            return true;
        }
        return !syncInfo.isDisabled();
    }
    
    public void setSynchronizationEnabled(ISyncRule syncRule, boolean enable) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // get sync info of the sync rule
        SyncInfo syncInfo = getSyncInfo(syncRule, true);
        // Disabled is stored as the inverse of the enable flag.
        syncInfo.setDisabled(!enable);

        // save sync rule with new enabled/disabled state
        IProjectArea projectArea = getSyncRuleProjectArea(syncRule);
        // Same save path as setLastSearchTime: advised when the rule has a project area, written
        // directly otherwise.
        if (projectArea == null) {
            // no project area; save the sync info directly
            doSaveSyncRuleInfo(syncRule, syncInfo);
        } else {
            SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        }
    }
    
    public void synchronizeIncoming(IExternalProxyHandle proxyHandle, IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
        }
        // A null state handle is allowed and resolved later from the proxy. A non-null one must
        // name a specific state.
        if (xstateHandle != null) {
            if (!xstateHandle.hasStateId()) {
                throw new IllegalArgumentException("xstateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        if (syncedItemStateHandle != null) {
            if (!syncedItemStateHandle.hasStateId()) {
                throw new IllegalArgumentException("syncedItemStateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }

        // Advice runs before anything is queued. When no operation is created, the request is
        // queued without advice.
        SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, syncedItemStateHandle, syncRuleHandle, SynchronizeOperation.Action.INCOMING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
        
        // Queue request to synchronize incoming changes for the specified state.
        IExternalProxy proxy;
        // Without a given state, the proxy's current external state is the one synchronized.
        if (xstateHandle == null) {
            // request xstate ID if not provided
            proxy = fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
            xstateHandle = getExternalState(proxy);
        }
        queueSynchronizeIncoming(proxyHandle, xstateHandle, syncedItemStateHandle, syncRuleHandle, false, false, null);
    }

    public IExternalProxy synchronizeIncomingAndWait(IExternalProxyHandle proxyHandle, IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (getLog().isDebugEnabled()) {
            getLog().debug("in synchronizeIncomingAndWait()"); //$NON-NLS-1$
        }

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
        }
        if (xstateHandle != null) {
            if (!xstateHandle.hasStateId()) {
                throw new IllegalArgumentException("xstateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        if (syncedItemStateHandle != null) {
            if (!syncedItemStateHandle.hasStateId()) {
                throw new IllegalArgumentException("syncedItemStateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        // Checked before any advice or queueing, so a refused call leaves no request behind.
        if (isSyncTask()) {
            // cannot make this call if on a synchronize thread already
            throw new IllegalStateException("A sync task cannot block waiting for another sync task");  //$NON-NLS-1$
        }

        SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, syncedItemStateHandle, syncRuleHandle, SynchronizeOperation.Action.INCOMING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
		
        // Queue request to synchronize incoming changes for the specified state.
        IExternalProxy proxy;
        if (xstateHandle == null) {
            // request xstate ID if not provided
            proxy = fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
            xstateHandle = getExternalState(proxy);
        }
        if (getLog().isDebugEnabled()) getLog().debug("queueing inc sync request since proxy has not yet been deleted"); //$NON-NLS-1$
        ProxySyncTask.SyncRequest syncRequest = queueSynchronizeIncoming(proxyHandle, xstateHandle, syncedItemStateHandle, syncRuleHandle, false, false, null);
        if (getLog().isDebugEnabled()) getLog().debug("done queueing inc sync request"); //$NON-NLS-1$

        // An interrupt does not end the wait. The signal is fetched again and waited on until
        // waitFor returns normally, so this call blocks until the request signals.
        boolean doneWaiting = false;
        do {
	        try {
	            // In this case, wait on the generated signal as the caller has indicated they want to wait for
	            // the synchronization process to complete.
	            IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(syncRequest.getSignalName());
	            if (getLog().isDebugEnabled()) getLog().debug("waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            signal.waitFor();
	            doneWaiting = true;
	        } catch (InterruptedException e) {
	        	// InterruptedException on waiting for signal
	        }
        } while (!doneWaiting);
        
        // Return updated proxy to caller, with its complete set of properties.
        return fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    public void synchronizeOutgoing(IItemHandle itemHandle, IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException("itemHandle cannot be null"); //$NON-NLS-1$
        }
        // The cast to IItem is only attempted when the handle has full state. A plain handle is
        // accepted without this check.
        if (itemHandle.hasFullState() && ((IItem) itemHandle).isWorkingCopy()) {
            throw new IllegalArgumentException("itemHandle cannot be for a working copy"); //$NON-NLS-1$            
        }

        // Outgoing has no proxy yet: the proxy slot is null and the item takes the synced-item
        // slot.
        SynchronizeOperation operation = createSynchronizeOperation(null, itemHandle, syncRuleHandle, SynchronizeOperation.Action.OUTGOING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }

        // Queue request to synchronize outgoing changes for the item.
        queueSynchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle, false, false);
    }

    public IExternalProxy synchronizeOutgoingAndWait(IItemHandle itemHandle, IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (getLog().isDebugEnabled()) {
            getLog().debug("in synchronizeOutgoingAndWait()"); //$NON-NLS-1$
        }

        if (itemHandle == null) {
            throw new IllegalArgumentException("itemHandle cannot be null"); //$NON-NLS-1$
        }
        if (itemHandle.hasFullState() && ((IItem) itemHandle).isWorkingCopy()) {
            throw new IllegalArgumentException("itemHandle cannot be for a working copy"); //$NON-NLS-1$            
        }
        // Checked before any advice or queueing, so a refused call leaves no request behind.
        if (isSyncTask()) {
            // cannot make this call if on a synchronize thread already
            throw new IllegalStateException("A sync task cannot block waiting for another sync task");  //$NON-NLS-1$
        }

        SynchronizeOperation operation = createSynchronizeOperation(null, itemHandle, syncRuleHandle, SynchronizeOperation.Action.OUTGOING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
        
        // Queue request to synchronize outgoing changes for the item.
        ProxySyncTask.SyncRequest syncRequest = queueSynchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle, false, false);
        
        // Same wait loop as synchronizeIncomingAndWait: interrupts are logged and the wait resumes
        // until the signal arrives.
        boolean doneWaiting = false;
        do {
	        try {
	            // In this case, wait on the generated signal as the caller has indicated they want to wait for
	            // the synchronization process to complete.
	            IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(syncRequest.getSignalName());
	            if (getLog().isDebugEnabled()) getLog().debug("waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            signal.waitFor();
                if (getLog().isDebugEnabled()) getLog().debug("done waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            doneWaiting = true;
	        } catch (InterruptedException e) {
	        	// InterruptedException on waiting for signal
                if (getLog().isDebugEnabled()) getLog().debug("thread interrupted while waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	        }
        } while (!doneWaiting);
        
        // No proxy handle was given, so the proxy is looked up through the item it targets.
        return findProxybyTargetItem(itemHandle);
    }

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

    /**
     * Some state for the result of an incoming synchronization.
     * Information on the result of an incoming sync operation.
     * <p>
     * Outcome of one incoming sync. All fields stay at their defaults unless a step sets them, and
     * error holds any failure instead of it being thrown.
     */
    private static class IncomingSyncResults {

        /**
         * The item that was created, updated, or retrieved for saving for the
         * IExternalProxy.
          */
        IItem syncedItem;

        /**
         * The project area where the change event for the IExternalProxy will
         * be queued.
          */
        IProcessArea processArea;

        /**
         * The created change event, or null if there is None.
          */
        IChangeEvent changeEvent;

        /**
         * The error that kept synchronization from succeeding, or null if no
         * error.
          */
        Throwable error;
        
    	/**
    	 * True iff this operation was cancelled because the item it depends on
    	 * was blocked.
    	 */
    	boolean blocked;

    }

    /**
     * Some state for the result of an outgoing synchronization.
     * Information on the result of an outgoing sync operation.
     * <p>
     * Carries everything one outgoing sync produced back to the caller. Failures are recorded in
     * error rather than thrown, and blocked and concurrentModification mark outcomes where nothing
     * was marked as synced.
     */
    private static class OutgoingSyncResults {
   	
    	ExternalProxy proxy;

        /**
         * Non-null only when the external link exists; required before blocked proxies are
         * released.
         */
        URI externalURI;

        ExternalState externalState;

        IContributorHandle lastExternalStateModifier;

        IItem syncedItem;

        IProcessArea processArea;

        IChangeEvent changeEvent;
        
        /**
         * Set when the external object changed concurrently; triggers an incoming sync even
         * without returned state.
         */
        boolean concurrentModification;
        
        Throwable error;

        /**
         * True iff this operation was cancelled because the item it depends on
         * was blocked.
         */
        boolean blocked;

    }

    @Override
    public IExternalProxy processIncoming(
    		IExternalProxyHandle proxyHandle, 
    		IExternalStateHandle xstateHandle,
    		IItemHandle syncedItemStateHandle,  
    		ISyncRuleHandle syncRuleHandle, 
    		boolean isNestedSync,
    		boolean unblocking)
            throws TeamRepositoryException {

    	Log log = getLog();
    	if (log.isDebugEnabled()){
    		// The contributor is fetched only when debug logging is on, so normal runs avoid the
    		// extra fetch.
    		IContributor who = (IContributor) itemService().fetchItem(getAuthenticatedContributor(), null);
    		log.debug(logPrefix(proxyHandle) + "Attempting incoming sync; running as " + who.getUserId());
    	}

        ExternalProxy proxy = null;
        try {
            // The proxy may have been deleted between queueing and processing; that case returns
            // null.
            proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
        } catch(ItemNotFoundException ex) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "Proxy deleted after sync request queued; ignoring");
        	return null;
        }
        // Status, direction and error are reset first; a recorded error below overwrites them.
        ExternalProxy workingProxy = (ExternalProxy) proxy.getWorkingCopy();
        workingProxy.setSynchronizationStatus(SynchronizationStatus.OK);
        workingProxy.setLastSyncDirection(SyncDirection.INCOMING_LITERAL);
        workingProxy.setLastErrorString(null);

        SyncRule syncRule = null;
        ExternalState xstate = null;
        IncomingSyncResults results = null;
        try {
            if (xstateHandle == null) {
                xstateHandle = proxy.getExternalStateItemHandle();
            }
            if (xstateHandle != null) {
                xstate = getFullExternalState(xstateHandle);
            }

            if (syncRuleHandle == null) {
                syncRuleHandle = proxy.getSyncRule();
            }
            if (syncRuleHandle == null) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "No sync rule for proxy; abandoning incoming sync");
                // Early returns inside the try hand back the fetched proxy without saving it or
                // creating events.
                return proxy;
            }
            syncRule = (SyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
            if (!isSynchronizationEnabled(syncRule)) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "Synchronization disabled for sync rule; abandoning incoming sync");
                return proxy;
            }
            URI uri = getExternalLinkUri(proxyHandle);
            
            syncRule = syncRuleFinder().findBestSyncRuleForExternalObject(syncRule, uri, workingProxy, xstate, isNestedSync);
            if (syncRule == null) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + NLS.bind("Synchronization no longer configured for external object {0}; disconnecting", uri.toString(), new Object[0]));
                // No rules left that synchronize this item's external
                // counterpart. Disconnect the link.
                processDeletion(proxyHandle);
                // After the link is disconnected there is no proxy to return.
                return null;
            }
            
            results = doSynchronizeIncoming(workingProxy, xstate, getLinkedItemHandle(proxy), syncRule, syncedItemStateHandle);
        } catch (Throwable t) {
        	
            // Any failure, including fetching the rule, is recorded so that the proxy is still
            // saved with INCOMING_ERROR.
            results = new IncomingSyncResults();
            results.error = t;
            
        }
        
        if (results.error != null) {
            String errorString = getErrorString(results.error);
            workingProxy.setLastErrorString(errorString);
            workingProxy.setSynchronizationStatus(SynchronizationStatus.INCOMING_ERROR);
        }
        
        // Captured before saving; the cycle count resets only when the sync stayed OK.
        SynchronizationStatus syncStatus = workingProxy.getSynchronizationStatus();
        if (syncStatus == SynchronizationStatus.OK) {
            workingProxy.setCycleCount(0);
        }
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Completed incoming sync; updating proxy state");
        ExternalProxy savedProxy = (ExternalProxy) doSaveProxy(workingProxy, results.blocked, xstate, syncRule, getExternalLinkUri(proxy), results.syncedItem);
        
        IChangeEvent changeEvent = results.changeEvent;
        // A STATUS event is tried only when the sync made no event; UNBLOCKED only when neither
        // exists and this run was unblocking.
        if (changeEvent == null) {
            changeEvent = genChangeEvent(EventType.STATUS, savedProxy, syncRule, xstate, results.syncedItem, results.processArea);
        }
        if (changeEvent == null && unblocking) {
            changeEvent = genChangeEvent(EventType.UNBLOCKED, savedProxy, syncRule, xstate, results.syncedItem, results.processArea);
        }
        if (changeEvent != null) {
            changeEventService().save(changeEvent);
        }

        // Dependents are released only when the saved proxy has external state and the sync ended
        // OK or PENDING.
        if (savedProxy != null && savedProxy.getExternalState() != null && (syncStatus == SynchronizationStatus.OK || syncStatus == SynchronizationStatus.PENDING)) {
            // A rule with no item type releases dependents even when no item was synced.
            if (syncRule.getSyncItemType() == null || results.syncedItem != null) {
                unblockProxies(savedProxy, true);
            }
            undependsOnProxies(savedProxy);
        }

        // update any stats
        syncStats().incomingSync(statsLog(), syncRule.getSyncItemType());
        
        return savedProxy;
    }

    @Override
    public IExternalProxy processOutgoing(IItemHandle itemHandle,
            IExternalProxyHandle proxyHandle,
            IExternalStateHandle syncedXstateHandle, 
            ISyncRuleHandle syncRuleHandle, 
            boolean isNestedSync,
            boolean unblocking)
            throws TeamRepositoryException {
    	
    	Log log = getLog();

        ExternalProxy proxy;
        // A new proxy exists only in memory and has not been saved, so it cannot be fetched.
        if(proxyHandle.hasFullState() && ((IExternalProxy)proxyHandle).isNewItem()) {
            // a new proxy is already in memory, no need to fetch it
            proxy = (ExternalProxy) proxyHandle.getFullState();
        } else {
        	try {
				proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
			} catch(ItemNotFoundException ex) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "Proxy deleted after sync request queued; ignoring");
				return null;
			}
        }
        
        SyncRule syncRule = null;
        if (syncRuleHandle == null) {
            syncRuleHandle = proxy.getSyncRule();
        }
        if (syncRuleHandle == null) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "No sync rule for proxy; abandoning outgoing sync");
            return proxy;
        }
        
        syncRule = (SyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
        syncRule = syncRuleFinder().findBestSyncRuleForItem(syncRule, itemHandle, isNestedSync);
        if (syncRule == null) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + NLS.bind("Synchronization no longer configured for {0} item {1}; disconnecting", itemHandle.getItemType().getName(), new Object[]{itemHandle.getItemId()}));

            // A new proxy was never saved, so there is no link to disconnect.
            if (!proxy.isNewItem()) {
                // No rules left that synchronize this type of item.
                // Disconnect the link.
                processDeletion(proxyHandle);
            }
            return null;
        }
        
        if (! isSynchronizationEnabled(syncRule)) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "Synchronization disabled for sync rule; abandoning outgoing sync");
            return proxy;
        }

        // A null or empty external manager leaves the proxy unchanged and unsaved.
        if (syncRule.getExternalManager() == null || syncRule.getExternalManager().length() == 0) {
            // Nothing to sync to
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "No external manager defined in sync rule; abandoning outgoing sync");
            return proxy;
        }

        // make sure properly loaded with state id
        IItemHandle itemStateHandle;
        // Later steps need a handle that carries a state id.
        if (!itemHandle.hasStateId()) {
            itemStateHandle = itemService().fetchItem(itemHandle, STATE_HANDLE_PROPERTIES);
        } else {
            // else assume already loaded
            itemStateHandle = itemHandle;
        }
        
        List<IItemHandle> stateHandles;
        // When a specific external state is given, only the current item state is synced.
        if (syncedXstateHandle != null) {
            stateHandles = Collections.singletonList(itemStateHandle);
        } else if (itemStateHandle.isAuditable() && syncRule.isSyncAllItemStates()) {
            // Retrieve all predecessor item states that need to be sync'd
            UUID lastSyncedOutState = proxy.getLastSyncedOutItemStateId();
            // Every state after the last one synced out is sent in order; if there are none, the
            // current state is sent alone.
            stateHandles = getPredecessorStateHandles((IAuditableHandle) itemStateHandle, lastSyncedOutState);
            if (stateHandles.isEmpty()) {
            	stateHandles.add(itemStateHandle);
            }
        } else {
            stateHandles = Collections.singletonList(itemStateHandle);
        }

        IContributorHandle externalStateModifier = null;
        URI uri = null;
        OutgoingSyncResults results = null;
        UUID itemUUID = proxy.getItemId();
        try {
        	// Marks the item as outgoing for the whole loop over its states.
        	ProxySyncTask.addItemOutgoing(itemUUID, distributedService());
        	for (IItemHandle stateHandle : stateHandles) {
        		// A new proxy has no link yet; once an earlier state has saved it, the URI is
        		// looked up for the remaining states.
        		if (uri == null && !proxy.isNewItem()) {
        			uri = getExternalLinkUri(proxy);
        		}
        		results = processOutgoingOneState(stateHandle, proxy, uri, syncRule, syncedXstateHandle, unblocking);
        		// Later states are synced against the proxy saved by the previous state.
        		if (results.proxy != null) {
        			proxy = results.proxy;
        		}
        		// Keeps the modifier from the earliest state that reported one.
        		if (externalStateModifier == null) {
        			externalStateModifier = results.lastExternalStateModifier;
        		}
        	}
        } finally {
        	// Runs even when a state throws, so the item is never left marked as outgoing.
        	ProxySyncTask.removeItemOutgoing(itemUUID, distributedService());
        }

        // Only the last processed state's change event is saved. stateHandles is never empty, so
        // results is always set here.
        if (results.changeEvent != null) {
            changeEventService().save(results.changeEvent);
        }
        
        SynchronizationStatus status = proxy.getSynchronizationStatus();
        // An incoming sync is queued when the outgoing sync returned external state or hit a
        // concurrent modification, unless the last saved proxy is in conflict or outgoing error.
        if ((results.externalState != null || results.concurrentModification) &&
        		status != SynchronizationStatus.CONFLICT
        		&& status != SynchronizationStatus.OUTGOING_ERROR) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxy) + "Scheduling incoming sync for state returned by outgoing sync");
        	// The modifier is passed on only when running as admin and the modifier itself is not
        	// admin; in every other case it is cleared.
        	if (!getAuthenticatedContributor().getItemId().equals(Contributor.ADMIN_UUID)
        			|| (externalStateModifier != null && externalStateModifier.getItemId().equals(Contributor.ADMIN_UUID))) {
        		// only pass on a non-admin modifier when running as admin
        		externalStateModifier = null;
        	}
            queueSynchronizeIncoming(proxy, results.externalState, null, syncRule, false, false, externalStateModifier);
        }

        // Blocked proxies are released only once an external URI and state exist for this one.
        if (proxy != null && proxy.getExternalState() != null && results.externalURI != null) {
            unblockProxies(proxy, false);
        }

        return proxy;
    }

    private OutgoingSyncResults processOutgoingOneState(
			IItemHandle itemHandle,
			ExternalProxy proxy,
			URI uri,
			SyncRule syncRule,
			IExternalStateHandle syncedXstateHandle,
			boolean unblocking) throws TeamRepositoryException {
    	
    	Log log = getLog();

    	if (log.isDebugEnabled()){
    		IContributor who = (IContributor) itemService().fetchItem(getAuthenticatedContributor(), null);
    		log.debug(logPrefix(proxy) + "Attempting outgoing sync; running as " + who.getUserId());
    	}
    	
    	ExternalProxy workingProxy = (ExternalProxy) proxy.getWorkingCopy();
        workingProxy.setSynchronizationStatus(SynchronizationStatus.OK);
        workingProxy.setLastErrorString(null);

        OutgoingSyncResults results = null;
        try {
    		IItemHandle itemStateHandle;
    		if (!itemHandle.hasStateId()) {
    			itemStateHandle = itemService().fetchItem(itemHandle, STATE_HANDLE_PROPERTIES);
    		} else {
    			// else assume already loaded
    			itemStateHandle = itemHandle;
    		}

    		results = doSynchronizeOutgoing(workingProxy, uri, itemStateHandle, syncRule, syncedXstateHandle);
    		
        } catch (Throwable t) {
        	// Any failure is recorded so that the proxy is still saved with OUTGOING_ERROR.
        	results = new OutgoingSyncResults();
            results.error = t;
        }

        if (results.error != null) {
            String errorString = getErrorString(results.error);
            workingProxy.setLastErrorString(errorString);
            workingProxy.setSynchronizationStatus(SynchronizationStatus.OUTGOING_ERROR);
        }

        SynchronizationStatus syncStatus = workingProxy.getSynchronizationStatus();
        if (syncStatus == SynchronizationStatus.OK) {
            workingProxy.setCycleCount(0);
        }
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxy) + "Completed outgoing sync; updating proxy state");
        // Saved on success and on error alike, so the status and error string persist.
        results.proxy = (ExternalProxy) doSaveProxy(workingProxy, results.blocked, results.externalState, syncRule, results.externalURI, results.syncedItem);

        if (results.changeEvent == null) {
            results.changeEvent = genChangeEvent(EventType.STATUS, results.proxy, syncRule, results.externalState, results.syncedItem, results.processArea);
        }

        if (results.changeEvent == null && unblocking) {
            results.changeEvent = genChangeEvent(EventType.UNBLOCKED, results.proxy, syncRule, results.externalState, results.syncedItem, results.processArea);
        }
        
        return results;
	}

	@Override
    public void processDeletion(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
    	
		Log log = getLog();
    	if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Deleting proxy");

        doSynchronizeDeletion(proxyHandle);
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Proxy deleted.");
    }

	@Override
	public void setIsSyncTask() {
		sIsSyncTaskThread.set(Boolean.TRUE);
	}
	
	private boolean isSyncTask() {
		return sIsSyncTaskThread.get().booleanValue();
	}
	
	/**
	 * A sync task has completed. Decrement number of currently running sync
	 * tasks and start as many pending tasks as possible.
	 */
	@Override
	public void notifySyncTaskEnd() {
		// startPendingSyncTasks takes the same lock again; Java monitors are reentrant, so the
		// nested acquire does not block.
		synchronized (runningSyncTaskCountLock()) {
			if (getLog().isDebugEnabled()) {
				getLog().debug("in notifySyncTaskEnd()");
			}
			try {
				// Guard keeps the counter from going negative, and pending tasks are started only
				// when a counted task actually finished.
				if (runningSyncTaskCount() > 0) {
					decrRunningSyncTaskCount();
					startPendingSyncTasks();
				}
			} catch (TeamRepositoryException e) {
				getLog().error(Messages.getServerString("InteropService.ERROR_STARTING_PENDING_SYNC_TASKS"), e); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	protected void addSyncRequest(IExternalProxyHandle proxyHandle, SyncRequest request) throws TeamRepositoryException {
		// The request is queued before tasks start, so the new request counts as pending.
		ProxySyncTask.addSyncRequest(proxyHandle, request, distributedService());
        startPendingSyncTasks();
	}
	
	/**
	 * Start tasks for sync requests in the sync queue.
	 */
	private void startPendingSyncTasks() throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {
			getLog().debug("in startPendingSyncTasks()");
		}
		synchronized (runningSyncTaskCountLock()) {
			int pendingCount = ProxySyncTask.getPendingRequestQueueLength(distributedService());
			if (getLog().isDebugEnabled()) {
				getLog().debug("number of request queues to be processed = " + pendingCount);
			}
			if (pendingCount > 0) {
				int currentlyRunningTaskCount = runningSyncTaskCount();
				if (getLog().isDebugEnabled()) {
					getLog().debug("currentlyRunningTaskCount = " + currentlyRunningTaskCount);
				}
				// Slots left under the cap, never negative. With a cap of 4, 3 running and 5
				// pending queues, one task starts; with 5 already running, none start.
				int maxTasksToStart = Math.max(getMaxAllowedSyncTasks() - runningSyncTaskCount(), 0);
				// Never starts more tasks than there are pending request queues, so 2 pending and
				// 4 free slots start 2.
				int tasksToStart = Math.min(pendingCount, maxTasksToStart);
				if (getLog().isDebugEnabled()) {
					getLog().debug("tasksToStart = " + tasksToStart);
				}
				for (int i = 0; i < tasksToStart; i++) {
					try {
						runInTransaction(true, new ITransactionRunnable() {

							public Object run() throws TeamRepositoryException {
								transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(), "ExternalProxySyncTask", null); //$NON-NLS-1$
								return null;
							}

						});
						// Counted only after the scheduling transaction succeeded; a failed
						// schedule leaves the count as it was.
						incrRunningSyncTaskCount();
					} catch(TeamRepositoryException ex) {
						// ignored; the task is not counted as running
					}
				}
			}
		}
	}

	private int getMaxAllowedSyncTasks() {
		Integer maxSyncTasksProperty = getIntegerConfigProperty("service.maxsyncthreads");
		int numSyncTasks = (maxSyncTasksProperty == null) ? 4 : maxSyncTasksProperty.intValue();
		// Defaults to 4 when the property is unset, and never goes below 2: a configured 1 yields
		// 2, a configured 8 yields 8.
		return Math.max(numSyncTasks, 2);
	}

    private SaveExternalProxyOperation createSaveProxyOperation(IExternalProxy proxy, IItemHandle targetItemHandle, URI externalURI, IExternalState externalState) throws TeamRepositoryException {
		// Sync task threads never get a save operation; callers receive null.
		if (isSyncTask()) {
			return null;
		}
    	IProcessArea processArea = null;
		IDevelopmentLine devLine = null;
		ISyncRule syncRule = getSyncRule(proxy);
    	if (syncRule != null) {
			// An explicit target item takes precedence over the proxy's linked item.
			IItemHandle linkedItemHandle = targetItemHandle;
			if (linkedItemHandle == null) {
				linkedItemHandle = getLinkedItemHandle(proxy);
			}
			if (linkedItemHandle != null) {
				processArea = getLinkedItemProcessArea(syncRule, linkedItemHandle);
			}
			if (processArea == null) {
				processArea = getSyncRuleProjectArea(syncRule);
			}
    	}
		// Without a process area no operation is created, and null is returned.
		if (processArea == null) {
			return null;
		}
		// A development line is looked up only for project areas; other process areas pass null.
		if (processArea instanceof IProjectArea) {
			devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
		}
		return new SaveExternalProxyOperation(proxy, targetItemHandle, externalURI, externalState, syncRule, processArea, devLine, this);
	}

	private SaveExternalStateOperation createSaveExternalStateOperation(IExternalState externalState) throws TeamRepositoryException {
		if (isSyncTask()) {
			return null;
		}
		IProcessArea processArea = null;
		IDevelopmentLine devLine = null;
		// The process area comes from the proxy that owns this state; without one, null is
		// returned.
		IExternalProxy proxy = findProxybyExternalState(externalState);
		if (proxy != null) {
			ISyncRule syncRule = getSyncRule(proxy);
			if (syncRule != null) {
				IItemHandle linkedItemHandle = getLinkedItemHandle(proxy);
				if (linkedItemHandle != null) {
					processArea = getLinkedItemProcessArea(syncRule, linkedItemHandle);
				}
				if (processArea == null) {
					processArea = getSyncRuleProjectArea(syncRule);
				}
			}
		}
		if (processArea == null) {
			return null;
		}
		if (processArea instanceof IProjectArea) {
			devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
		}
		return new SaveExternalStateOperation(externalState, processArea, devLine, this);
	}

  /**
   * Mutable holder shared with the transaction runnable. proxy is replaced by each attempt's
   * working copy, and savedStateHandle stays null unless that attempt saved the proxy.
   */
  private static class SaveInfo {
    ExternalProxy proxy;
    /**
     * The context is fixed for the life of the save, while the proxy and saved state handle
     * may be replaced as the save proceeds.
     */
    final UUID context;
    ExternalProxyHandle savedStateHandle;

    SaveInfo(ExternalProxy _proxy, UUID _context) {
      proxy = _proxy;
      context = _context;
    }
  }

  /**
   * Returns null during a sync task, when a referenced item is missing, or when no process area
   * can be found. A sync rule passed in takes precedence over the proxy's rule, and the proxy is
   * fetched only when no such rule resolves, so the operation may carry a null proxy.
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
        syncRule = (ISyncRule) itemService().fetchItem(syncRuleHandle, new String[] {ISyncRule.ITEM_MANAGER_PROPERTY});
      }
      if (syncRule == null) {
        // With no proxy handle, the proxy is found through the target item's link.
        if (proxyHandle == null && targetItemHandle != null)
          proxyHandle = findProxyHandleForItem(targetItemHandle);
        if (proxyHandle != null) {
          // Get sync rule from proxy
          proxy = fetchProxy(proxyHandle, new String[] {IExternalProxy.SYNC_RULE_PROPERTY});
        }
        if (proxy != null)
          syncRule = getSyncRule(proxy);
      }

      // Now get project area/dev line from source item, if any
      if (syncRule != null) {
        if (targetItemHandle == null && proxy != null)
          targetItemHandle = getLinkedItemHandle(proxy);
        // The linked item's process area wins over the sync rule's project area.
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
    // Only project areas have a current development line; other process areas get a null one.
    if (processArea instanceof IProjectArea) {
      devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
    }
    return new SynchronizeOperation(action, proxy, processArea, devLine, this);
  }

  /**
   * Validates that link changes are consistent, resolves the context, saves the proxy and its
   * links with retry, aligns the external state context, and may create a remote OSLC link.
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
    final ILink targetLink = targetItemHandle == null ? null : findProxyLinkForItem(targetItemHandle);
    final IExternalProxyHandle targetLinkedProxyHandle =
        targetLink == null ? null : (IExternalProxyHandle) ((IItemReference) targetLink.getSourceRef()).getReferencedItem();
    final IExternalProxyHandle externalLinkedProxyHandle = uri == null ? null : findProxyHandleForUri(uri);
    // This is rejected for new and existing proxies alike, since one proxy cannot hold both links.
    if (externalLinkedProxyHandle != null && targetLinkedProxyHandle != null &&
        !externalLinkedProxyHandle.sameItemId(targetLinkedProxyHandle)) {
      // URI and target item are already linked to different proxies
      throw new TeamRepositoryException(
          NLS.bind("External URI {0} and target item {1} are linked to different ExternalProxy items {2} and {3}", uri,
              targetItemHandle.getItemId(), externalLinkedProxyHandle.getItemId(), targetLinkedProxyHandle.getItemId()));
    }
    // A new proxy may not take over a URI or item that is already linked, and it must link to at
    // least one of them.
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
      // An existing proxy with no URI yet may be linked to one. Relinking it to a different URI is
      // refused.
      if (uri != null) {
        URI currentURI = getExternalLinkUri(proxy);
        if (currentURI != null && !currentURI.equals(uri)) {
          // Proxy is already associated with a different URI
          throw new TeamRepositoryException(
              NLS.bind("ExternalProxy {0} is already linked to URI {1}; cannot link to URI {2}", proxy.getItemId(),
                  currentURI, uri));
        }
      }
      // The same rule applies to items: an unlinked proxy may gain an item, but a different item
      // is refused.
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

    // Context precedence is the context of the target item (or of the proxy's currently linked
    // item), then the given sync rule, then the proxy's stored sync rule. Inside the transaction
    // it falls back to public.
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

    final String externalId = getExternalIdentifier(xstate, syncRule);

    final SaveInfo saveInfo = new SaveInfo(proxy, context);
    // A one-element array lets the anonymous runnable report back to this method. It is set only
    // when an item link was created or recreated in this call.
    final boolean[] needToCreateOSLCLink = new boolean[1];
    ITransactionRunnable saveBlock = new ITransactionRunnable() {
      @Override
      public Object run() throws TeamRepositoryException {
        ExternalProxy workingProxy = null;
        // New items and existing working copies are edited in place. Otherwise workingProxy stays
        // null until some change needs a working copy, so an unchanged proxy is never saved.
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
          // Links are looked up again inside the transaction, not taken from the earlier check,
          // because a retry runs against newer repository state.
          final ILink targetLink = findProxyLinkForItem(targetItemHandle);
          if (targetLink == null) {
            // Item is not linked to a proxy; create it
            createItemLink = true;
          } else {
            // Item and target are already linked; update the comment?
            String currentComment = targetLink.getSourceRef().getComment();
            // The link comment cannot simply be edited here, so an empty or differing comment
            // causes the link to be deleted and created again.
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

        // Store the working copy before saving, so that a stale failure inside saveItemInTxn still
        // leaves the edits available for the retry.
        if (workingProxy != null) {
          // Finally, save any changes to the proxy
          saveInfo.proxy = workingProxy;
          saveInfo.savedStateHandle = (ExternalProxyHandle) itemService().saveItemInTxn(workingProxy);
        }

        return null;
      }
    };

    ExternalProxy savedProxy = null;
    int tryCount = 0;
    // Each pass runs saveBlock in a fresh transaction. A StaleDataException causes a retry against
    // the latest stored proxy, so there is one first try plus five retries, and the sixth stale
    // failure throws.
    while (savedProxy == null) {
      try {
        runInTransaction(false, saveBlock);

        // A null handle means the transaction found nothing to change, so the caller's proxy is
        // returned as it is.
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
        // Reload the complete current proxy and replay the edits made in the failed pass onto a
        // new working copy. saveInfo.proxy holds those edits because saveBlock stores its working
        // copy there before saving.
        ExternalProxy newWorkingProxy = (ExternalProxy) fetchProxy(proxy, IRepositoryItemService.COMPLETE).getWorkingCopy();
        newWorkingProxy.copyModifiedProperties(saveInfo.proxy);
        saveInfo.proxy = newWorkingProxy;
      }
    }

    // Update the state context, if necessary
    if (context != null) {
      ExternalState currentState = xstate;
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

    // A remote OSLC link is attempted only when this call created the item link and a sync rule
    // was passed. It also needs both an external connection and a non-empty external manager name.
    // Any failure is wrapped.
    if (needToCreateOSLCLink[0] && syncRule != null) {
      Log log = getLog();
      try {
        IInteropExternalManager externalManager = null;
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
        throw new TeamRepositoryException("Error when attempting to create OSLC links", e);
      }
    }

    if (getLog().isDebugEnabled()) {
      StringBuilder msg = new StringBuilder(logPrefix(savedProxy));
      msg.append("Saved state ");
      // savedProxy has a context here, because the context block above fills in any missing one
      // before saving.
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
        // The readable item identifier is used only when full state is at hand; otherwise the UUID
        // is logged.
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
   * Only auditable or simple items of types that are not application managed supply a context.
   * Null sends the caller to the sync rule's context.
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
   * Queues an INCOMING request for the proxy, runs it as the given user, and returns it to the
   * caller.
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

  private ProxySyncTask.SyncRequest queueSynchronizeDeletion(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
    // A deletion request carries no state or rule handles and is neither nested nor unblocking.
    ProxySyncTask.SyncRequest request = new ProxySyncTask.SyncRequest(ProxySyncTask.Operation.DELETION, null, null, null, false, false);
    addSyncRequest(proxyHandle, request);
    return request;
  }

    /**
     * Never throws. Any Throwable is stored in results.error, so callers must check it as well as
     * the blocked flag. Early returns leave syncedItem and changeEvent null.
     */
    private IncomingSyncResults doSynchronizeIncoming(ExternalProxy workingProxy, ExternalState xstate,
            IItemHandle itemHandle, SyncRule syncRule, IItemHandle syncedItemStateHandle) {
        IncomingSyncResults results = new IncomingSyncResults();
        Log log = getLog();
        try {
            IInteropItemManager itemManager;
            // A null or empty manager id in the sync rule means no manager is used, not an error.
            if (syncRule.getItemManager() != null && syncRule.getItemManager().length() != 0) {
                itemManager = getItemManager(syncRule.getItemManager());
            } else {
                itemManager = null;
            }

            IInteropExternalManager externalManager;
            if (syncRule.getExternalManager() != null && syncRule.getExternalManager().length() != 0) {
                externalManager = getExternalManager(syncRule.getExternalManager());
            } else {
                externalManager = null;
            }

            IExternalRepositoryConnection externalConnection = getSyncRuleExternalRepositoryConnection(syncRule);

            Map<String, ?> itemManagerPreferences = null;
            Map<String, ?> externalManagerPreferences = null;

            IProcessArea syncRuleProcessArea = getSyncRuleProjectArea(syncRule);
            IProcessArea itemProcessArea = null;
            if (itemHandle != null && itemManager != null) {
                itemProcessArea = itemManager.getProcessArea(itemHandle);
            }
            // The item's own process area takes precedence; the sync rule's project area is only
            // the fallback.
            IProcessArea processArea = itemProcessArea != null ? itemProcessArea : syncRuleProcessArea;

            results.processArea = processArea;

            boolean syncRuleModified = syncRuleModifiedSinceLastSync(syncRule, workingProxy);
            if (workingProxy.getSyncRule() == null || !workingProxy.getSyncRule().sameItemId(syncRule)) {
                workingProxy.setSyncRule(syncRule);
            }

            List<String> itemPropNames = new ArrayList<String>();
            List<String> externalPropNames = new ArrayList<String>();
            getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);

            // External state is fetched when the proxy has none stored, or when the rule changed
            // and the rule does not sync all item states. Otherwise the stored state is reused.
            if (xstate == null || (syncRuleModified && !syncRule.isSyncAllItemStates())) {
                Map<String, ?> externalState = null;
                URI uri = getExternalLinkUri(workingProxy);
                if (uri != null && externalManager != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Fetching latest external state")
                                .append(syncRuleModified ? " (sync rule modified)" : EMPTY).toString());
                    }

                    externalState = externalManager.getState(uri, externalPropNames, externalConnection, syncRule.getProjectArea());
                }

                if (externalState != null) {
                    // A new state is created the first time; otherwise a working copy is edited.
                    // The saved copy then becomes the proxy's state.
                    if (xstate == null) {
                        xstate = (ExternalState)InteropFactory.INSTANCE.createExternalState();
                    } else {
                        xstate = (ExternalState)xstate.getWorkingCopy();
                    }

                    xstate.setState(externalState);
                    xstate = (ExternalState)doSaveExternalStateWithRetry(xstate, workingProxy.getContextId());
                    workingProxy.setExternalState(xstate);
                }

                // With nothing stored and nothing fetched, the proxy is left PENDING and no item
                // work happens.
                if (xstate == null) {
                    workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy))
                                .append("No external state exists, and none could be fetched").toString());
                    }

                    return results;
                }
            }

            // Without an item manager no item is read or written. Last synced states are still
            // recorded, but only for OK or PENDING proxies.
            if (itemManager == null) {
                IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
                if (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING) {
                    setLastSyncedStates(workingProxy, syncRule, xstate, null, true);
                }
                return results;
            }

            // Returns before any last synced state is recorded, so the proxy is not marked as
            // synced.
            if (itemPropNames.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(logPrefix(workingProxy))
                            .append("No item properties defined in sync rule").toString());
                }

                return results;
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Syncing in external state ")
                        .append(xstate.getStateId().getUuidValue()).toString());
            }

            Map<String, Object> newExternalState = xstate.getState();

            Map<String, Object> baseExternalState = null;
            // The external state last synced in is the base for comparison. When it is null, no
            // base exists and computeNewState gets a null base.
            UUID lastSyncedInStateId = workingProxy.getLastSyncedInExternalStateId();
            if (lastSyncedInStateId != null) {
                IExternalStateHandle xstateHandle = (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(workingProxy
                        .getExternalState().getItemId(), lastSyncedInStateId);

                baseExternalState = getFullExternalState(xstateHandle).getState();
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Base external state id: ")
                        .append(lastSyncedInStateId == null ? "<unknown>" : lastSyncedInStateId.getUuidValue()).toString());
            }

            IItem item = null;
            Map<String, ?> currentItemState = null;

            if (itemHandle != null) {
                item = itemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                results.syncedItem = item;
                currentItemState = itemManager.getState(item, itemPropNames, itemManagerPreferences);
            }

            unlinkBlockedProxy(workingProxy, true);

            Map<String, Object> newItemState = new HashMap<String, Object>();

            boolean hasSyncedProperties = computeNewState(true, syncRule, syncRuleModified, workingProxy, processArea,
                    externalManager, externalManagerPreferences, itemManager, itemManagerPreferences, newExternalState,
                    baseExternalState, currentItemState, newItemState);

            // A blocked sync returns here, before any item is looked up, created or saved, with a
            // BLOCKED event and blocked set.
            if (findBlockingProxies(workingProxy, true) != null) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(logPrefix(workingProxy))
                            .append("Incoming sync blocked waiting for dependencies").toString());
                }

                results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKED, workingProxy, syncRule, xstate,
                        item, processArea);
                results.blocked = true;
                return results;
            }

            IItem workingItem = null;
            boolean itemCreated = false;
            boolean shouldSave = false;

            // With no linked item, an existing one is searched for using the computed new item
            // state. This must come after computeNewState, which fills newItemState.
            if (itemHandle == null) {
                itemHandle = itemManager.findItem(newItemState, processArea, itemManagerPreferences);
                if (itemHandle != null) {
                    item = itemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                    results.syncedItem = item;
                    currentItemState = itemManager.getState(item, itemPropNames, itemManagerPreferences);
                }
            }

            // Items are created or edited only if some property was synced. If no item was found,
            // a new one is created from the new state.
            if (hasSyncedProperties) {
                if (itemHandle == null) {
                    workingItem = itemManager.createItem(newItemState, processArea, itemManagerPreferences);
                    itemCreated = true;
                } else {
                    workingItem = item.getWorkingCopy();
                }

                Map<String, ?> baseItemState = null;
                // A base item state exists only for auditable items that were already present. For
                // a newly created item, item is null, so baseItemState stays null.
                if (item != null && item.isAuditable()) {
                    UUID baseItemStateId = null;
                    // An explicitly given synced item state overrides the base state id derived
                    // from the proxy.
                    if (syncedItemStateHandle != null) {
                        baseItemStateId = syncedItemStateHandle.getStateId();
                    } else {
                        baseItemStateId = getBaseSyncStateId(workingProxy, xstate);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Last synced item state id: ")
                                .append(baseItemStateId == null ? "<unknown>" : baseItemStateId.getUuidValue()).toString());
                    }

                    if (baseItemStateId != null) {
                        IAuditableHandle baseItemHandle = (IAuditableHandle)itemHandle.getItemType().createItemHandle(
                                itemHandle.getItemId(), baseItemStateId);

                        // Only the properties needed for the mapped names are fetched for the
                        // historical state.
                        String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, item.getItemType(), itemManager);
                        IItem baseItem = itemService().fetchState(baseItemHandle, propsToFetch);

                        baseItemState = itemManager.getState(baseItem, itemPropNames, itemManagerPreferences);
                    }
                }

                shouldSave = applyNewState(true, syncRule, newItemState, baseItemState, currentItemState, workingProxy,
                        itemManager, itemManagerPreferences);
            }

            // Status is read once here. The blocker and last synced checks below use this value,
            // not a status read after saving.
            IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
            if (shouldSave) {
                // check for external modifier in sync rule
                IContributorHandle runAsUserHandle = getExternalModifierUserHandle(newExternalState, syncRule);
                // With no external modifier user, the save runs under the current identity;
                // otherwise it runs as that user.
                if (runAsUserHandle == null) {
                    item = itemManager.saveState(workingItem, newItemState, processArea,
                            itemManagerPreferences);
                    results.syncedItem = item;
                } else {
                    // A final copy is needed because workingItem is reassigned above and cannot be
                    // captured by the anonymous class.
                    final IItem workingItemArg = workingItem;
                    Callable<IItem> saveStateCallable = new Callable<IItem>() {
                        @Override
                        public IItem call() throws Exception {
                            return itemManager.saveState(workingItemArg, newItemState, processArea,
                                    itemManagerPreferences);
                        }
                    };

                    try {
                        item = (IItem)impersonationService().callAs(runAsUserHandle, saveStateCallable);
                        results.syncedItem = item;
                    } catch (Exception e) {
                        // TeamRepositoryException is rethrown unchanged, or unwrapped from the
                        // cause. Anything else is wrapped. All of these end up in results.error
                        // through the outer catch.
                        if (e instanceof TeamRepositoryException) {
                            throw (TeamRepositoryException) e;
                        }
                        if (e.getCause() instanceof TeamRepositoryException) {
                            throw (TeamRepositoryException) e.getCause();
                        }
                        throw new TeamRepositoryException("Error while saving item as external user", e);
                    }
                }

                // take the process area of the saved item
                itemProcessArea = itemManager.getProcessArea(item);
                if (itemProcessArea != null) {
                    results.processArea = itemProcessArea;
                }
            }

            // A BLOCKER_CREATED event is raised only for a newly created and saved item on an OK
            // or PENDING proxy, and only when other proxies wait on it.
            if (itemCreated && shouldSave && (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING)) {
                if (findBlockedProxies(workingProxy, true) != null) {
                    results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKER_CREATED, workingProxy,
                            syncRule, xstate, results.syncedItem, results.processArea);
                }
            }

            // item may still be null here if nothing was found or saved.
            if (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING) {
                // done even if nothing was saved
                setLastSyncedStates(workingProxy, syncRule, xstate, item, true);
            }
        } catch (Throwable t) {
            results.error = t;
        }

        return results;
    }

    /**
     * Maps the external modifier property to a repository contributor. Returns null when the rule
     * has no modifier mapping or the external state lacks the value. A mapping with a null or
     * empty external property name is a configuration error and throws.
     */
    private IContributorHandle getExternalModifierUserHandle(Map<String, Object> externalState, SyncRule syncRule)
            throws TeamRepositoryException {
        IPropertyMapping modifierMapping = syncRule.getExternalModifierPropertyMapping();
        if (modifierMapping == null) {
            return null;
        }

        String modifierPropertyName = modifierMapping.getExternalPropertyName();
        if (modifierPropertyName == null || modifierPropertyName.length() == 0) {
            throw new TeamRepositoryException(NLS.bind(
                    Messages.getServerString("InteropService.ERROR_NO_EXTERNAL_PROPERTY_NAME_FOR_MODIFIER"), syncRule.getName())); //$NON-NLS-1$
        }

        Object modifierValue = externalState.get(modifierPropertyName);
        if (modifierValue == null) {
            return null;
        }

        // The value is matched as a user id via its string form, so non-string values depend on
        // their toString.
        IContributorHandle contributorHandle = contributorService().fetchContributorByUserId(modifierValue.toString());
        return contributorHandle;
    }

    /**
     * Pushes one item state to its external object. This method never throws: any Throwable ends
     * up in results.error. It returns early, with only part of the results filled, when the rule
     * maps no external properties, when a sync cycle limit is hit, or when dependencies block the
     * sync.
     */
    private OutgoingSyncResults doSynchronizeOutgoing(ExternalProxy workingProxy, URI uri, IItemHandle itemHandle, 
                                                      SyncRule syncRule, IExternalStateHandle syncedXstateHandle) {
        Log log = getLog();
        OutgoingSyncResults results = new OutgoingSyncResults();
        results.externalURI = uri;
        try {
            // Read the previous direction before overwriting it, because the cycle check below
            // depends on it. Reading it after the setter would always see OUTGOING.
            SyncDirection lastSyncDirection = workingProxy.getLastSyncDirection();
            workingProxy.setLastSyncDirection(SyncDirection.OUTGOING_LITERAL);
            IInteropItemManager itemManager = getItemManager(syncRule.getItemManager());
            IInteropExternalManager externalManager = getExternalManager(syncRule.getExternalManager());
            IExternalRepositoryConnection externalConnection = getSyncRuleExternalRepositoryConnection(syncRule);
            Map<String, ?> itemManagerPreferences = null;
            Map<String, ?> externalManagerPreferences = null;
            IProcessArea syncRuleProcessArea = getSyncRuleProjectArea(syncRule);
            IProcessArea itemProcessArea = null;
            if (itemHandle != null) {
                itemProcessArea = itemManager.getProcessArea(itemHandle);
            }
            // The item's own process area wins, and the sync rule's project area is used only when
            // the item has none.
            IProcessArea processArea = itemProcessArea != null ? itemProcessArea : syncRuleProcessArea;
            results.processArea = processArea;
            boolean syncRuleModified = syncRuleModifiedSinceLastSync(syncRule, workingProxy);
            if (workingProxy.getSyncRule() == null || !workingProxy.getSyncRule().sameItemId(syncRule)) {
                workingProxy.setSyncRule(syncRule);
            }
            
            // get list of synced properties to retrieve
            List<String> itemPropNames = new ArrayList<String>();
            List<String> externalPropNames = new ArrayList<String>();
            getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);
            // With no external properties there is nothing to send. The proxy's last sync
            // direction has already been set to outgoing at this point.
            if (externalPropNames.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug(logPrefix(workingProxy) + "No external properties defined in sync rule");
                }
                return results;
            }
            
            // fetch item state
            String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, itemHandle.getItemType(), itemManager);
            // The latest state and the state named by the handle can differ. Non-auditable items
            // have no history, so the latest state is the only one.
            IItem itemLatestState = itemService().fetchItem(itemHandle, propsToFetch);
            IItem itemStateToSync;
            if (itemHandle.isAuditable()) {
                itemStateToSync = itemService().fetchState((IAuditableHandle)itemHandle, propsToFetch);
            } else {
                itemStateToSync = itemLatestState;
            }
            results.syncedItem = itemStateToSync;
            if (log.isDebugEnabled()) {
                log.debug(logPrefix(workingProxy) + "Syncing out item state " + itemStateToSync.getStateId().getUuidValue());
            }
            
            // check for sync cycles
            UUID lastSyncedInStateId = workingProxy.getLastSyncedInItemStateId();
            // A cycle is suspected when the state going out is the one last synced in and the
            // previous direction value is 1. The counter grows on each repeat until it exceeds the
            // rule's maximum. For example, with a maximum of 2, three repeats raise it from 0 to
            // 3, and the fourth repeat sees 3 > 2. At that point the status becomes CYCLE, the
            // counter resets to 0, and nothing is sent.
            if (itemHandle.getStateId().equals(lastSyncedInStateId) && lastSyncDirection.getValue() == 1) {
                if (workingProxy.getCycleCount() > syncRule.getMaxCycleCount()) {
                    workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.CYCLE);
                    workingProxy.setCycleCount(0);
                    results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.CYCLE, workingProxy, syncRule, null, itemStateToSync, processArea);
                    return results;
                } else {
                    workingProxy.setCycleCount(workingProxy.getCycleCount() + 1);
                }
            }

            // Calculate the new item state, replacing properties without history with their
            // values in the latest item state edition.
            Map<String, ?> newItemState = itemManager.getState(itemStateToSync, itemPropNames, itemManagerPreferences);
            // Only when an older edition is being synced: properties without history take their
            // latest values. Their entries are rewritten in place, so the map returned by getState
            // must support setValue.
            if (!itemStateToSync.sameStateId(itemLatestState)) {
                Map<String, ?> latestItemState = itemManager.getState(itemLatestState, itemPropNames, itemManagerPreferences);
                for (@SuppressWarnings("rawtypes") Map.Entry entry : newItemState.entrySet()) {
                    if (entry.getKey() != null && !itemManager.propertyHasHistory(entry.getKey().toString())) {
                        entry.setValue(latestItemState.get(entry.getKey()));
                    }
                }
            }
            
            // fetch base item if one exists
            Map<String, ?> baseItemState = null;
            // The base is the item edition last synced out, and only auditable items have one. If
            // that edition no longer exists, baseItemState stays null and there is no base for the
            // comparison.
            UUID lastSyncedOutStateId = workingProxy.getLastSyncedOutItemStateId();
            if (lastSyncedOutStateId != null && itemHandle.isAuditable()) {
                IAuditableHandle baseItemHandle = (IAuditableHandle)itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), lastSyncedOutStateId);
                IItem baseItem = fetchItemStateIfExists(baseItemHandle, propsToFetch);
                if (baseItem != null) {
                    baseItemState = itemManager.getState(baseItem, itemPropNames, itemManagerPreferences);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug(logPrefix(workingProxy) + "Base item state id: " +
                            (lastSyncedOutStateId == null ? "<unknown>" : lastSyncedOutStateId.getUuidValue()));
            }
            
            // fetch the external object
            Map currentExternalState = null;
            // Without a URI the external object cannot be fetched, so the stored external state
            // below stands in for it.
            if (uri != null) {
                currentExternalState = externalManager.getState(uri, externalPropNames, externalConnection,
                        syncRule.getProjectArea());
            }
            
            // Fall back to the latest stored external state when the external object was not fetched
            ExternalState latestExternalState = null;
            if (workingProxy.getExternalState() != null) {
                latestExternalState = (ExternalState) getExternalState(workingProxy);
                // The modifier is recorded whenever a stored state exists, even if the live
                // external state was fetched.
                results.lastExternalStateModifier = latestExternalState.getModifiedBy();
                if (currentExternalState == null) {
                    currentExternalState = latestExternalState.getState();
                }
            }

            // remove the item state as a blocker so it doesn't affect dependency calculations
            unlinkBlockedProxy(workingProxy, false);
            
            Map<String, Object> newExternalState = new HashMap<String,Object>();
            boolean hasSyncedProperties = computeNewState(false, syncRule, syncRuleModified, workingProxy, 
                                                          processArea, itemManager, itemManagerPreferences, externalManager, 
                                                          externalManagerPreferences, newItemState, baseItemState, 
                                                          currentExternalState, newExternalState);
            // A non-null set means blocked. Return before any external lookup, create or update,
            // so nothing is written externally, and the computed newExternalState is discarded.
            Set<IExternalProxyHandle> blockingProxies = findBlockingProxies(workingProxy, false);
            if (blockingProxies != null) {
                if (log.isDebugEnabled()) {
                    log.debug(logPrefix(workingProxy) + "Outgoing sync blocked waiting for dependencies");
                }
                results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKED, workingProxy, syncRule, latestExternalState, itemStateToSync, processArea);
                results.blocked = true;
                return results;
            }
            
            // Look up an existing external object
            if (uri == null) {
                // Any stored fallback state is dropped, and findObject receives a fresh empty map
                // for the current external state.
                currentExternalState = new HashMap<String, Object>();
                IPropertyMapping idPropMapping = syncRule.getExternalIdentifierPropertyMapping();
                uri = externalManager.findObject(syncRule.getExternalTypeName(),
                                                 idPropMapping == null ? null : idPropMapping.getExternalPropertyName(),
                                                 newExternalState, currentExternalState, externalPropNames,
                                                 externalConnection);
                results.externalURI = uri;
            }
            
            // Create new external state or modify existing external state
            Map<String, Object> savedState = new HashMap<String, Object>();
            boolean externalStateCreated = false;
            boolean externalStateModified = false;
            boolean shouldSave = false;
            // Without synced properties there is no create or update, and only the current
            // external state is kept, at the else branch below.
            if (hasSyncedProperties) {
                if (uri == null) {
                    // external object is to be created
                    if (!externalManager.canCreateObject(syncRule.getExternalTypeName())) {
                        // Creation is not supported: the status is OUTGOING_ERROR and savedState
                        // stays empty, so no external state is saved and no last-synced ids
                        // change.
                        workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.OUTGOING_ERROR);
                        workingProxy.setLastErrorString(NLS.bind(
                                Messages.getServerString("InteropService.ERROR_EXTERNAL_OBJECT_CREATION_NOT_SUPPORTED"),
                                syncRule.getExternalTypeName()));
                    } else {
                        if (log.isDebugEnabled()) {
                            getLog().debug(logPrefix(workingProxy) + NLS.bind("Creating external object with properties:\n  {0}", 
                                    newExternalState.toString()));
                        }
                        // Stays PENDING if createObject returns null. In that case uri remains
                        // null and externalStateCreated stays false.
                        IExternalProxy.SynchronizationStatus status = IExternalProxy.SynchronizationStatus.PENDING;
                        IInteropExternalManager.CreationInfo creationInfo = externalManager.createObject(syncRule.getExternalTypeName(), newExternalState, savedState, 
                                                                                 externalPropNames, externalConnection, processArea);
                        if (creationInfo != null) {
                            uri = creationInfo.uri;
                            results.externalURI = uri;
                            externalStateCreated = true;
                            // A creation error still keeps the returned URI and counts as created,
                            // but the status becomes OUTGOING_ERROR.
                            if (creationInfo.error != null) {
                                workingProxy.setLastErrorString(getErrorString(creationInfo.error));
                                status = IExternalProxy.SynchronizationStatus.OUTGOING_ERROR;
                            }
                        }
                        workingProxy.setSynchronizationStatus(status);
                    }
                } else {
                    // external object already exists
                    
                    // Fetch the latest external state that has been synced with the item.  This state
                    // will be used as base state when merging the changes into the current 
                    // external state when it has changed.
                    IExternalStateHandle baseExternalStateHandle = syncedXstateHandle;
                    // A handle passed in by the caller wins. Otherwise the base is derived from
                    // the item state and paired with the item id of the stored external state.
                    if (baseExternalStateHandle == null && itemStateToSync.isAuditable()) {
                         UUID baseExternalStateId = getBaseSyncStateId(workingProxy, (IAuditable)itemStateToSync);
                         if (baseExternalStateId != null) {
                             baseExternalStateHandle = (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(
                                     latestExternalState.getItemId(), baseExternalStateId);
                         }
                    }
                    if (log.isDebugEnabled()) {
                        log.debug(logPrefix(workingProxy) + "Last synced external state id: " +
                                  (baseExternalStateHandle == null ? "<unknown>" : baseExternalStateHandle.getStateId().getUuidValue()));
                    }
                    IExternalState xstate = baseExternalStateHandle == null ? null : getFullExternalState(baseExternalStateHandle);
                    Map<String, Object> baseExternalState = xstate == null ? null : xstate.getState();
                    // The result decides whether updateState runs. It is given both the base and
                    // the current external state alongside the new one.
                    shouldSave = applyNewState(false, syncRule, newExternalState, baseExternalState,
                                               currentExternalState, workingProxy, externalManager,
                                               externalManagerPreferences);
                }
                // Read after creation or applyNewState, either of which may have changed the
                // status.
                IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
                if (shouldSave) {
                    // external object modified
                    if (externalManager.updateState(syncRule.getExternalTypeName(), uri, newExternalState,
                                                    currentExternalState, savedState, externalPropNames,
                                                    externalConnection, processArea)) {
                        // Reporting no change resets the cycle counter and empties savedState, so
                        // no new external state edition is written.
                        externalStateModified = true;                       
                    } else {
                        // no external changes - nothing to save
                        workingProxy.setCycleCount(0);
                        savedState.clear();
                    }
                } else if ((status == IExternalProxy.SynchronizationStatus.OK ||
                            status == IExternalProxy.SynchronizationStatus.CONFLICT) && currentExternalState != null) {
                    // Without an update, an OK or CONFLICT proxy still stores a snapshot of the
                    // current external state.
                    savedState.putAll(currentExternalState);
                }
            } else if (savedState.isEmpty() && currentExternalState != null) {
                savedState.putAll(currentExternalState);
            }
            
            // If new external state has been created or an update occured, save the external state
            ExternalState savedExternalState = null;
            // An existing external state gets a new edition from its working copy. Otherwise a new
            // external state item is created.
            if (!savedState.isEmpty()) {
                // create the new external state
                ExternalState workingState;
                if (latestExternalState != null) {
                    workingState = (ExternalState) latestExternalState.getWorkingCopy();
                } else {
                    workingState = (ExternalState)InteropFactory.INSTANCE.createExternalState();
                }
                if (log.isDebugEnabled()) {
                    if (externalStateCreated) {
                        log.debug(logPrefix(workingProxy) + "Saving external state returned after creation");
                    } else {
                        log.debug(logPrefix(workingProxy) + "Saving external state returned after update");
                    }
                }
                try {
                    workingState.setState(savedState);
                    // A save failure is treated as a concurrent change, not as an error.
                    // savedExternalState stays null, so no last-synced ids are written.
                    savedExternalState = (ExternalState) doSaveExternalStateWithRetry(workingState,
                                                    workingProxy.getContextId());
                    results.externalState = savedExternalState;
                } catch (TeamRepositoryException e) {
                    // state was modified again by another user or sync operation
                    if (log.isDebugEnabled()) {
                        log.debug(Messages.getServerString("InteropService.ERROR_STATE_SAVE_AFTER_UPDATE"), e);                        
                    }
                    results.concurrentModification = true;
                }
                if (savedExternalState != null) {
                    // save the external state ids
                    if (externalStateCreated || externalStateModified || 
                            workingProxy.getSynchronizationStatus() == IExternalProxy.SynchronizationStatus.OK) {
                        setLastSyncedStates(workingProxy, syncRule, savedExternalState, itemHandle, false);
                    }
                }
            }
        } catch (Throwable t) {
            // Catches Errors too. The caller decides what to do from results.error.
            results.error = t;
        }
        return results;
    }
    
    private void doSynchronizeOutgoingAllItems(ISyncRuleHandle syncRuleHandle, boolean checkSleepTime)
            throws TeamRepositoryException {
        SynchronizeOutgoingAllItems outgoing = new SynchronizeOutgoingAllItems(this);
        outgoing.syncRuleHandle(syncRuleHandle);
        outgoing.checkSleepTime(checkSleepTime);
        outgoing.synchronize();
    }
    
    @Override
    public void triggerSignal(ProxySyncTask.SyncRequest request) throws TeamRepositoryException {
        IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(request.getSignalName());
        if (getLog().isDebugEnabled()) {
            getLog().debug("trigger single signal " + request.getSignalName());
        }
        signal.trigger();
    }
    
    /**
     * Everything runs in one transaction. The proxy is read before anything is deleted, so its
     * external state handle is still available, and the proxy itself is deleted last, after its
     * links, its external state and its change events.
     */
    private void doSynchronizeDeletion(final IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                IReference proxyReference = linkService().referenceFactory().createReferenceToItem(proxyHandle);
                Collection sourceLinks = linkService().findLinksBySource(SOURCE_LINK_TYPES, proxyReference).getAllLinksFromHereOn();
                Collection targetLinks = linkService().findLinksByTarget(TARGET_LINK_TYPES, proxyReference).getAllLinksFromHereOn();
                ExternalProxy proxy = getFullProxyState(proxyHandle);
                IExternalStateHandle xstateHandle = proxy.getExternalState();
                if (sourceLinks != null && sourceLinks.size()>0)
                    linkService().deleteLinks(sourceLinks);
                if (targetLinks!= null && targetLinks.size() > 0)
                    linkService().deleteLinks(targetLinks);
                if (xstateHandle != null) {
                    itemService().deleteItemInTxn(xstateHandle);
                }
                deleteChangeEvents(proxyHandle);
                itemService().deleteItemInTxn(proxyHandle);
                return null;
            }
        });
    }

    private void deleteChangeEvents(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
        ServerQueryResult<IChangeEventHandle> changeEventHandles = null;
        try {
            // The query result is closed in finally even when a delete throws. It is null only if
            // findChangeEvents itself failed.
            changeEventHandles = findChangeEvents(proxyHandle);
            while (changeEventHandles.hasNext()) {
                changeEventService().delete(changeEventHandles.next());
            }
        } finally {
            if (changeEventHandles != null) {
                changeEventHandles.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void getSyncPropertyNames(ISyncRule syncRule, List<String> itemPropNames, List<String> externalPropNames) {
        for (Iterator i = syncRule.getPropertyMappings().iterator(); i.hasNext();) {
            IPropertyMapping fm = (IPropertyMapping)i.next();
            String itemPropName = fm.getItemPropertyName();
            if (itemPropName != null && itemPropName.length() != 0) {
                itemPropNames.add(itemPropName);
            }
            String externalPropName = fm.getExternalPropertyName();
            if (externalPropName != null && externalPropName.length() != 0) {
                externalPropNames.add(externalPropName);
            }
        }
    }

    /**
     * A null name list from the item manager means the complete item is fetched. Otherwise the id
     * property and the modified property are always added. The set removes duplicates and does not
     * keep order.
     */
    private String[] getItemPropertiesToFetch(List itemPropNames, IItemType itemType, IInteropItemManager itemManager) {
        List actualPropNames = itemManager.getItemPropertyNames(itemPropNames);
        if (actualPropNames == null) {
            return IRepositoryItemService.COMPLETE;
        }
        Set propNamesSet = new HashSet(actualPropNames);
        if (itemType != null) {
            String itemNameProperty = ((ItemType)itemType).idPropertyName();
            if (itemNameProperty != null) {
                propNamesSet.add(itemNameProperty);
            }
        }
        propNamesSet.add(IItem.MODIFIED_PROPERTY);
        String[] propsToFetch = (String[])propNamesSet.toArray(new String[0]);
        return propsToFetch;
    }

    /**
     * The incoming flag chooses the In or Out fields. The item state id is recorded only when the
     * handle carries one, so an earlier id stays in place otherwise.
     */
    private void setLastSyncedStates (ExternalProxy workingProxy, ISyncRule syncRule, IExternalStateHandle xstateHandle, IItemHandle itemHandle, boolean incoming) { 
        // save the external state ids
        workingProxy.setSyncRuleHandle(syncRule);
        if (incoming) {
            workingProxy.setLastSyncedInExternalStateHandle(xstateHandle);
            if (itemHandle != null && itemHandle.hasStateId()) {
                workingProxy.setLastSyncedInItemStateId(itemHandle.getStateId());
            }
        } else {
            workingProxy.setLastSyncedOutExternalStateHandle(xstateHandle);
            if (itemHandle != null && itemHandle.hasStateId()) {
                workingProxy.setLastSyncedOutItemStateId(itemHandle.getStateId());
            }
        }
    }

    /**
     * A proxy with no recorded sync rule state counts as not modified.
     */
    private boolean syncRuleModifiedSinceLastSync(ISyncRule syncRule, ExternalProxy proxy) {
        UUID lastSyncRuleStateId = proxy.getLastSyncRuleStateId();
        boolean syncRuleModified = lastSyncRuleStateId != null &&
                                   !lastSyncRuleStateId.equals(syncRule.getStateId());
        return syncRuleModified;
    }

	/**
	 * Compute the new state of the synchronized properties and put it into <code>newDestState</code>.
	 * @return <code>true</code> if a property mapped in the synchronization direction was set
	 * @throws TeamRepositoryException
	 */
	private boolean computeNewState(boolean incoming, ISyncRule syncRule, boolean syncRuleModified, ExternalProxy workingProxy, IProcessArea processArea,
			IInteropRepositoryManager sourceManager, Map<String, ?> sourceManagerPreferences, 
			IInteropRepositoryManager destManager, Map<String, ?> destManagerPreferences, 
			Map<String, ?> newSourceState, Map<String, ?> baseSourceState, Map<String, ?> currentDestState, Map<String, Object> newDestState) 
		throws TeamRepositoryException 
	{
		List/*<IPropertyMapping>*/ mappings = ((SyncRule) syncRule).getOrderedPropertyMappings(incoming);
		Iterator/*<IPropertyMapping>*/ i = mappings.iterator();

		boolean foundSyncedProperty = false;
		
		while (i.hasNext()) {
			IPropertyMapping mapping = (IPropertyMapping) i.next();
			
			// Direction filter. Identifier mappings still pass in their own direction: item
			// identifiers when incoming, external identifiers when outgoing. They are written, but
			// they never set foundSyncedProperty (see line 159).
			if ((incoming && !mapping.isIncoming() && !mapping.isItemIdentifier()) ||
				(!incoming && !mapping.isOutgoing() && !mapping.isExternalIdentifier()))
				continue;
			
			
			String sourcePropName = incoming ? mapping.getExternalPropertyName() : mapping.getItemPropertyName();
			String destPropName = incoming ? mapping.getItemPropertyName() : mapping.getExternalPropertyName();

			// Mappings with no destination property cannot be written and are skipped.
			if (destPropName == null || destPropName.length() == 0) {
				continue;
			}
				
			
			Object baseSourceValue = (baseSourceState == null) ? null : baseSourceState.get(sourcePropName);
			Object currentDestValue = (currentDestState == null) ? null : currentDestState.get(destPropName);
			Object newSourceValue = newSourceState.get(sourcePropName);
					
			boolean propertyHasHistory = true;
			if (sourceManager instanceof IInteropItemManager) {
				propertyHasHistory = ((IInteropItemManager) sourceManager).propertyHasHistory(sourcePropName);				
			}
			
			// The property counts as modified when there is no base state (first sync), when the
			// rule changed, or when the source manager reports that the property has no history.
			// In those cases the base value is not compared.
			boolean sourceModified = (baseSourceState == null) || syncRuleModified || !propertyHasHistory || 
					!equalPropertyValues(baseSourceValue, newSourceValue, sourcePropName, sourceManager, sourceManagerPreferences, true); 

			
			// Empty strings and empty lists are turned into null, so the checks below only test
			// for null.
			String transformExtensionName = mapping.getTransformExtension();
			if (transformExtensionName != null && transformExtensionName.length() == 0)
				transformExtensionName = null;
			String referenceSyncRuleName = mapping.getReferenceSyncRule();
			if (referenceSyncRuleName != null && referenceSyncRuleName.length() == 0)
				referenceSyncRuleName = null;
			
			List valueMappings = mapping.getValueMappings();
			if (valueMappings != null && valueMappings.size() == 0)
				valueMappings = null;
			
			Object newDestValue = null;
			if (transformExtensionName != null) {
				IValueTransformer vt = (IValueTransformer) valueTransformerRegistry().getExtensionService(transformExtensionName);			
				// An unknown transformer name stops the whole computation instead of skipping the
				// property.
				if (vt == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_LOADING_VALUE_TRANSFORMER"),  //$NON-NLS-1$
							mapping.getTransformExtension()));
				}
				
				IInteropExtensionDescriptor<IValueTransformer> vtef = valueTransformerRegistry().getExtensionDescriptor(transformExtensionName);
				
				if (incoming) {
					Map<String,?> sourceState = newSourceState;
					String mappingOption = vtef.getAttributeByName("allowIncomingValueMapping"); //$NON-NLS-1$
					// The value mapping is applied before the transform on a copy of the source
					// state. Only sourcePropName is replaced, and the caller's newSourceState is
					// not changed.
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.BEFORE_TRANSFORM.name())) {
						// Map the incoming value before passing through the transform
						Object mappedSourceValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
						Map tempSourceState = new HashMap(newSourceState);
						tempSourceState.put(sourcePropName, mappedSourceValue);
						sourceState = tempSourceState;
					}				
					newDestValue = vt.transformExternalToJazz(
							sourcePropName, sourceState, destPropName, currentDestState, newDestState,
							workingProxy, syncRule, processArea);
					// The value mapping is applied to the transformer output. currentDestValue is
					// still used to prefer the existing destination value.
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.AFTER_TRANSFORM.name())) {
						// Map the transformed value after passing through the transform
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newDestValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					}
				} else {
					Map<String,?> sourceState = newSourceState;
					String mappingOption = vtef.getAttributeByName("allowOutgoingValueMapping"); //$NON-NLS-1$
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.BEFORE_TRANSFORM.name())) {
						// Map the value before passing through the transform
						Object mappedSourceValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
						Map tempSourceState = new HashMap(newSourceState);
						tempSourceState.put(sourcePropName, mappedSourceValue);
						sourceState = tempSourceState;
					}
					newDestValue = vt.transformJazzToExternal(
							sourcePropName, sourceState, destPropName, currentDestState, newDestState, 
							workingProxy, syncRule, processArea);
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.AFTER_TRANSFORM.name())) {
						// Map the transformed value after passing through the transform
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newDestValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					}
				}
			}
			// A transformer that returns null gives no value. Control then falls through to the
			// reference or direct mapping below.
			if (newDestValue == null) {
				// The reference path runs even when the source is unmodified.
				// transformReferenceValue receives sourceModified and decides itself whether the
				// value can be omitted by returning null.
				if (newSourceValue != null && referenceSyncRuleName != null) {
					// Treat the value as a reference, and get corresponding references on the other side
					newDestValue = transformReferenceValue(incoming, sourceModified, newSourceValue, sourcePropName, syncRule, referenceSyncRuleName, workingProxy);
					if (newDestValue == null)
						continue;
				} else {	
					// If the source value hasn't been modified since last synchronize, 
					// don't do anything (only apply direct mappings if the source value has been modified)
					if (!sourceModified)
						continue;
					
					if (valueMappings != null) {
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					} else {
						newDestValue = newSourceValue;
					}
				}
			}
			// A null destination value is written only when the source state holds the key. That
			// case means the value was cleared. When the key is simply absent, the property is
			// skipped and the destination is left untouched.
			if (newDestValue == null && !newSourceState.containsKey(sourcePropName)) {
				continue;
			}
			newDestState.put(destPropName, newDestValue);
			if ((incoming && mapping.isIncoming()) || (!incoming && mapping.isOutgoing()))
				foundSyncedProperty = true;
		}
		return foundSyncedProperty;
	}

	
	/**
	 * Apply a new state to the destination object and return an indication of whether any properties were actually modified.
	 * @param incoming <code>true</code> for incoming, <code>false</code> for outgoing
	 * @param syncRule The sync rule in use
	 * @param newDestState The new destination properties
	 * @param baseDestState The base destination property values from which newDestState is derived,
	 *            or <code>null</code> if there are none
	 * @param currentDestState The current destination property values
	 * @param workingProxy Information about the object being synchronized
	 * @param repoManager
	 * @param repoManagerPreferences
	 * @return <code>false</code> if no properties were changed and the new state not applied
	 * @throws TeamRepositoryException 
	 */
	private boolean applyNewState(boolean incoming, ISyncRule syncRule, Map<String, Object> newDestState, 
			Map<String, ?> baseDestState, Map<String, ?> currentDestState, ExternalProxy workingProxy,
			IInteropRepositoryManager repoManager, Map<String, ?> repoManagerPreferences)
		throws TeamRepositoryException 
	{
		boolean shouldApply = false;
		// Entries are removed through the iterator. On return, newDestState holds only the
		// properties that actually change.
		Iterator/*<Map.Entry<String, Object>>*/ e = newDestState.entrySet().iterator();
		
		while (e.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e.next();
			String propName = entry.getKey();
			Object newDestValue = entry.getValue();
			
			Object baseDestValue = (baseDestState == null) ? null : baseDestState.get(propName);
			Object currentDestValue = (currentDestState == null) ? null : currentDestState.get(propName);
				
			// A value equal to the last synced base was not changed by this sync. It is dropped
			// even if the current destination differs, so changes made on the destination are
			// kept.
			if (equalPropertyValues(baseDestValue, newDestValue, propName, repoManager, repoManagerPreferences, true)) {
				// this property value hasn't changed, so don't modify it
				e.remove();
				continue;
			}

			// Check for conflicts
			boolean destChanged = ((baseDestState == null) || !equalPropertyValues(baseDestValue, currentDestValue, propName, repoManager, repoManagerPreferences, true));
			if (destChanged && currentDestState != null) {
				if (!equalPropertyValues(currentDestValue, newDestValue, propName, repoManager, repoManagerPreferences, true)) {

					String lastSyncedValue = (baseDestValue == null) ? EMPTY : baseDestValue.toString();
					String currentValue = (currentDestValue == null) ? EMPTY : currentDestValue.toString();
					String newValue = (newDestValue == null) ? EMPTY : newDestValue.toString();
					
					StringBuilder msg = new StringBuilder(NLS.bind(Messages.getServerString("InteropService.ERROR_CONFLICTING_VALUES"), propName)); //$NON-NLS-1$
					msg.append('\n'); 
					msg.append(NLS.bind(Messages.getServerString("InteropService.LAST_SYNCED_VALUE"), lastSyncedValue)); //$NON-NLS-1$
					msg.append('\n'); 
					if (incoming) {
						msg.append(NLS.bind(Messages.getServerString("InteropService.CURRENT_ITEM_VALUE"), currentValue)); //$NON-NLS-1$
						msg.append('\n'); 
						msg.append(NLS.bind(Messages.getServerString("InteropService.NEW_INCOMING_VALUE"), newValue)); //$NON-NLS-1$
					} else {
						msg.append(NLS.bind(Messages.getServerString("InteropService.CURRENT_EXTERNAL_VALUE"), currentValue)); //$NON-NLS-1$
						msg.append('\n'); 
						msg.append(NLS.bind(Messages.getServerString("InteropService.NEW_OUTGOING_VALUE"), newValue)); //$NON-NLS-1$
					}
					
					if (getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(workingProxy) + msg);
					}
					
					// Attempt to merge the property values
					if (currentDestValue != null && newDestValue != null) {
						newDestValue = repoManager.mergeProperty(propName, baseDestValue, currentDestValue, newDestValue, repoManagerPreferences);
					} else {
						newDestValue = null;
					}
					
					// One unresolved conflict blocks the whole state. The method returns false
					// even if earlier properties would have applied, and entries after this one
					// are left unfiltered.
					if (newDestValue == null) {
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.CONFLICT);
						workingProxy.setLastErrorString(msg.toString());
						shouldApply = false;
						break;
					} else {
						if (getLog().isDebugEnabled()) {
							getLog().debug(logPrefix(workingProxy) + 
									NLS.bind("Conflict for {0} property resolved by merging:\n  new value = \"{1}\"", propName, newDestValue.toString()));
						}
						// The key is already present, so this replaces its value rather than
						// adding an entry during iteration.
						newDestState.put(propName, newDestValue);
					}
				}
			}

			// This check runs after any merge. A merged value equal to the current one needs no
			// write.
			if (equalPropertyValues(newDestValue, currentDestValue, propName, repoManager, repoManagerPreferences, true)) {
				// this property value isn't changing, so don't modify it
				e.remove();
				continue;
			}

			workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
			shouldApply = true;
		}
		if (shouldApply && getLog().isDebugEnabled()) {
			getLog().debug(logPrefix(workingProxy) + 
					NLS.bind("Applying properties to {0}:\n  {1}", incoming ? "Jazz item" : "external object", newDestState.toString()));
		}
		
		return shouldApply;
	}


	/**
	 * Turn a value containing one or more references into the corresponding references for the reference sync rule
	 * @param incoming <code>true</code> when processing incoming synchronization
	 * @param sourceModified 
	 * @param sourceValue The original value from source, holding one or more encoded references
	 * @param sourcePropName Indicates the source property for reporting any value conversion errors
	 * @param sourceSyncRule Indicates the source sync rule for reporting any synchronization errors
	 * @param referenceSyncRuleName The sync rule that contains the values on the other side of <code>sourceValue</code>
	 * @param workingProxy proxy for source object
	 * @return The converted value, or <code>null</code> if the value can be omitted
	 * @throws TeamRepositoryException 
	 */
	private Object transformReferenceValue(boolean incoming, boolean sourceModified, Object sourceValue, String sourcePropName, 
			ISyncRule sourceSyncRule, String referenceSyncRuleName, ExternalProxy workingProxy) throws TeamRepositoryException {
		
		// A blank value returns EMPTY rather than null. The caller then writes an empty value,
		// which clears the destination, instead of skipping the property.
		String sourceString = sourceValue.toString().trim();
		if (sourceString.length() == 0)
			return EMPTY;
		
		// A reference rule name that matches no sync rule is an error, not a skipped property.
		ISyncRule referenceSyncRule = findSyncRule(referenceSyncRuleName);
		if (referenceSyncRule == null)
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_REFERENCE_SYNCRULE_NOT_FOUND"),  //$NON-NLS-1$
					referenceSyncRuleName, new Object[] {sourcePropName, sourceSyncRule.getName()}));
		
		boolean nestedSyncs = false;
		
		if (incoming) {
			List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
			
			Collection/*URIs*/ uris = AbstractInteropExternalManager.decodeReferences(sourceString, sourcePropName, false);
			Iterator/*URIs*/ iterator = uris.iterator();
			while (iterator.hasNext()) {
				URI uri = (URI) iterator.next();
				
				SyncRule actualSyncRule = (SyncRule) referenceSyncRule;
				IItemHandle itemHandle = null;
				
				// An unknown URI gets a new proxy under the reference sync rule. That proxy has no
				// linked item, so the reference is unlinked.
				IExternalProxy proxy = findProxyForUri(uri);
				if (proxy == null) {
					proxy = InteropFactory.INSTANCE.createExternalProxy();
					proxy.setSyncRule(actualSyncRule);
					proxy = doSaveProxy((ExternalProxy) proxy, false, null, actualSyncRule, uri, null);
				} else {
					// An existing proxy keeps its own sync rule. The reference rule is used only
					// when the proxy has none.
					itemHandle = getLinkedItemHandle(proxy);
					actualSyncRule = (SyncRule) getSyncRule(proxy);
					if (actualSyncRule == null)
						actualSyncRule = (SyncRule) referenceSyncRule;
				}
				
				// When detecting a linked item, schedule an additional synchronize for any modified syncRules
				actualSyncRule = syncRuleFinder().findBestSyncRuleForExternalObject(actualSyncRule, uri, (ExternalProxy) proxy, (ExternalState) getExternalState(proxy), true);
				// A sync is queued when the reference has no linked item yet, or when its rule
				// changed since the last sync. Only the unlinked case blocks the working proxy and
				// counts as a nested sync.
				if ((itemHandle == null) || syncRuleModifiedSinceLastSync(actualSyncRule, (ExternalProxy) proxy)) {
					if (itemHandle != null && getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(proxy) + "Scheduling incoming sync due to modified sync rule " + actualSyncRule.getName()); //$NON-NLS-1$
					}
					if (itemHandle == null) {
						// Block the source object until the referenced item has been created
						addBlockingProxy(workingProxy, proxy, incoming);
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
						nestedSyncs = true;
					}
					queueSynchronizeIncoming(proxy, null, null, actualSyncRule, true, false, null);
				}

				// Unlinked references are left out. The encoded result can hold fewer handles than
				// there were URIs until the nested syncs have created the items.
				if (itemHandle != null) {
					itemHandles.add(itemHandle);
				}
			}

						
			// When incoming, only contributor sync rules allow the unchanged value to be omitted.
			// Other rules always return the encoding, even for an unchanged source.
			if (!sourceModified && !nestedSyncs) {
				// The value can be omitted for sync rules that sync contributors
				if (IContributor.ITEM_TYPE.equals(referenceSyncRule.getSyncItemType())) {
					return null;
				}
			}

			return AbstractInteropItemManager.encodeReferenceCollection(itemHandles);

		} else {	// Outgoing synchronization			
			// Find the item handle
			IItemType itemType = referenceSyncRule.getSyncItemType();
			if (itemType == null)
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_REFERENCE_SYNCRULE_MISSING_ITEM_TYPE"),  //$NON-NLS-1$
						referenceSyncRuleName, new Object[] {sourcePropName, sourceSyncRule.getName()}));
			
			List<URI> uris = new ArrayList<URI>();
			
			Collection/*IItemHandle*/ itemHandles;
			// Any decoding failure is reported as an invalid item reference value for this
			// property.
			try {
				itemHandles = AbstractInteropItemManager.decodeReferences(sourceString, itemType, sourcePropName, false);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_INVALID_ITEM_REFERENCE_VALUE"),  //$NON-NLS-1$
						sourcePropName, new Object[] {sourceString}));
			}
			Iterator/*IItemHandle*/ iterator = itemHandles.iterator();
			while (iterator.hasNext()) {
				IItemHandle itemHandle = (IItemHandle) iterator.next();
				
				SyncRule actualSyncRule = (SyncRule) referenceSyncRule;
				URI uri = null;
				
				IExternalProxy proxy = findProxybyTargetItem(itemHandle);
				if (proxy == null) {
					proxy = InteropFactory.INSTANCE.createExternalProxy();
					proxy.setSyncRule(actualSyncRule);
					proxy = doSaveProxy((ExternalProxy) proxy, false, null, actualSyncRule, null, itemHandle);
				} else {
					uri = getExternalLinkUri(proxy);
					actualSyncRule = (SyncRule) getSyncRule(proxy);
					if (actualSyncRule == null)
						actualSyncRule = (SyncRule) referenceSyncRule;
				}

				// When detecting a linked item, schedule an additional synchronize for any modified syncRules
				actualSyncRule = syncRuleFinder().findBestSyncRuleForItem(actualSyncRule, itemHandle, true);
				if ((uri == null) || syncRuleModifiedSinceLastSync(actualSyncRule, (ExternalProxy) proxy)) {
					if (uri != null && getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(proxy) + "Scheduling outgoing sync due to modified sync rule " + actualSyncRule.getName()); //$NON-NLS-1$
					}
					if (uri == null) {
						// Block the source item until the referenced external object has been created
						addBlockingProxy(workingProxy, proxy, incoming);
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
						nestedSyncs = true;
					}
					queueSynchronizeOutgoing(itemHandle, null, actualSyncRule, true, false);
				}

				if (uri != null) {
					uris.add(uri);
				}
			}
			
			// When outgoing, the value is omitted whatever the item type, as long as the source is
			// unchanged and nothing was queued as blocking.
			if (!sourceModified && !nestedSyncs) {
				// Unchanged source and no pending syncs: the value can be omitted
				return null;
			}
			
			return AbstractInteropExternalManager.encodeReferenceCollection(uris);
		}
	}

	/**
	 * Picks the destination value for newValue from the value mappings whose source side matches
	 * it. A match whose target equals currentValue wins, so the destination keeps what it has.
	 * Otherwise the first default match wins, then a single plain match. Example: High->1
	 * (default) and High->2 give 2 when current is 2, and 1 when current is 3. Two plain matches
	 * with no default throw. A non-null value with no match throws, and a null value with no match
	 * returns null.
	 */
	private Object mapPropertyValue(String sourcePropName,
			String targetPropName, Object newValue, Object currentValue,
			List valueMappings, ISyncRule syncRule,
			IInteropRepositoryManager sourceManager,
			Map<String, ?> sourceManagerPreferences,
			IInteropRepositoryManager targetManager,
			Map<String, ?> targetManagerPreferences,
			boolean incoming) throws TeamRepositoryException {

		Object mappedValue = null;
		Object defaultValue = null;
		boolean multiValued = false;
		Iterator i = valueMappings.iterator();
		while (i.hasNext()) {
			IValueMapping vm = (IValueMapping) i.next();
			
			Object sourceValue = incoming ? vm.getExternalValue() : vm.getItemValue();
			if (equalPropertyValues(newValue, sourceValue, sourcePropName, sourceManager, sourceManagerPreferences, true)) {
				Object targetValue = incoming ? vm.getItemValue() : vm.getExternalValue();
				boolean isDefault = incoming ? vm.isDefaultItemValue() : vm.isDefaultExternalValue();
				if (equalPropertyValues(currentValue, targetValue, targetPropName, targetManager, targetManagerPreferences, true)) {
					// Current value on destination already matches a mapping, so just leave it
					defaultValue = targetValue;
				} else if (defaultValue == null && isDefault) {
					// Otherwise use the default value of the mapping
					defaultValue = targetValue;
				} else if (mappedValue == null) {
					mappedValue = targetValue;
				} else {
					multiValued = true;
				}
			}
		}
		
		if (defaultValue != null) {
			mappedValue = defaultValue;
		} else if (multiValued) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_NO_DEFAULT_VALUE"), //$NON-NLS-1$ 
					newValue, new Object[] {sourcePropName, syncRule.getName()}));
		} else if (mappedValue == null) {
			if (newValue != null) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_NO_VALUE_MAPPING"), //$NON-NLS-1$ 
						newValue, new Object[] {sourcePropName, syncRule.getName()}));
			}
		}
		return mappedValue;
	}


	/**
	 * Compare two property values, asking the repository manager first when one is given.
	 */
	private boolean equalPropertyValues(Object object1, Object object2, String propertyName, IInteropRepositoryManager manager, Map<String, ?> managerPreferences, boolean nullEqualsEmptyString) throws TeamRepositoryException {
		
		// With the flag set, null and the empty string compare equal before the manager is asked.
		// The manager therefore never sees a null/"" pair.
		if (nullEqualsEmptyString && (object1 == null || object2 == null)) {
			String string1 = (object1 == null) ? EMPTY : object1.toString();
			String string2 = (object2 == null) ? EMPTY : object2.toString();
			if (string1.length() == 0 && string2.length() == 0) {
				return true;
			}
		}
		
		if (manager != null) {
			// A null result from the manager means it gives no answer, and plain equals decides.
			Boolean managerResult = manager.equalProperty(propertyName, object1, object2, managerPreferences);
			if (managerResult != null)
				return managerResult.booleanValue();
		}
		if (object1 == null) {
			if (object2 == null)
				return true;
		} else {
			if (object2 != null)
				return object1.equals(object2);
		}
		return false;
	}

    private ExternalProxy getFullProxyState( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        ExternalProxy proxy = null;
        // A handle's own state is used only when it is complete. Otherwise, or when no state is
        // attached, the full item is fetched from the repository.
        if (proxyHandle.hasFullState())
            proxy = (ExternalProxy) proxyHandle.getFullState();
        
        if (proxy == null || !proxy.isComplete())
            proxy = (ExternalProxy) itemService().fetchItem( proxyHandle, IRepositoryItemService.COMPLETE );
        
        return proxy;
    }

    /**
     * Ensure the specified external state is fully resolved.
     */
    private ExternalState getFullExternalState(IExternalStateHandle xstateHandle)
            throws TeamRepositoryException {
        ExternalState xstate;
        // A handle with a state id fetches that exact state; one without fetches the item's
        // current state.
        if (xstateHandle.hasStateId())
            xstate = (ExternalState)itemService().fetchState(xstateHandle, IRepositoryItemService.COMPLETE);
        else
            xstate = (ExternalState)itemService().fetchItem(xstateHandle, IRepositoryItemService.COMPLETE);
        return xstate;
    }

    /**
     * Create a link from the specified URI to the specified ExternalProxy.
     */
    private void linkExternalToProxy(URI uri, IExternalProxyHandle proxyh) throws TeamRepositoryException {
        Log log = getLog();
        // The guard avoids building the message when debug logging is off.
        if (log.isDebugEnabled())
            log.debug(NLS.bind("Creating a link from URI {0} to ExternalProxy [{1}]", //$NON-NLS-1$
                uri, new Object[] { proxyh.getItemId() } ));
            
        IReference source = linkService().referenceFactory().createReferenceFromURI(uri);
        IReference target = linkService().referenceFactory().createReferenceToItem(proxyh);
        ILink link = linkService().createLink("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            source, target);
        linkService().saveLink(link);
    }

    private URI getExternalLinkUri( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(proxyHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            target).getAllLinksFromHereOn();
        // Returns null when the proxy has no external link. Only the first link found is used.
        if (links == null || links.size() == 0)
            return null;

        ILink link = (ILink) links.iterator().next();
        IReference source = link.getSourceRef();
        // The source of an external link must be a URI reference; anything else is reported as an
        // internal error.
        if (!source.isURIReference())
            throw new InternalRepositoryException(NLS.bind(
                "unexpected source reference type: {0}", //$NON-NLS-1$
                source.getClass().getName()));

        return ((IURIReference)source).getURI();
    }
    
    /**
     * Create a link from the specified ExternalProxy to the specified item.
     */
    private void linkProxyToItem(IExternalProxyHandle proxyh, IItemHandle itemh, String comment)
            throws TeamRepositoryException {
        // A null comment creates a reference with no comment rather than one with a null comment.
        IReference source = comment == null ? linkService().referenceFactory().createReferenceToItem(proxyh) : linkService().referenceFactory().createReferenceToItem(proxyh, comment);
        IReference target = linkService().referenceFactory().createReferenceToItem(itemh);
        ILink link = linkService().createLink("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            source, target);
        linkService().saveLink(link);
    }

    protected IItemHandle getLinkedItemHandle( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        return getLinkedItemHandle( linkService(), proxyHandle );
    }
    
    /**
     * Static so that the verification below can resolve linked items through any link service,
     * without an instance of this service.
     */
    private static IItemHandle getLinkedItemHandle( ILinkServiceLibrary linkService, IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        IReference source = linkService.referenceFactory().createReferenceToItem(proxyHandle);
        ILinkCollection links = linkService.findLinksBySource("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            source).getAllLinksFromHereOn();
        // Returns null when the proxy is not linked to any item. Only the first item link is used.
        if (links == null || links.size() == 0)
            return null;

        ILink link = (ILink) links.iterator().next();
        IReference target = link.getTargetRef();
        if (!target.isItemReference())
            throw new InternalRepositoryException(NLS.bind(
                "unexpected target reference type: {0}", //$NON-NLS-1$
                target.getClass().getName()));

        IItemHandle itemHandle = ((IItemReference)target).getReferencedItem();
        // Return a plain handle without a state id.
        if (itemHandle.hasStateId())
        {
            // The handle from the link may carry the state id recorded when the link was saved.
            // Rebuilding it from the item type and item id alone, with a null state, means callers
            // fetching it get the item's current state rather than that older one.
            itemHandle = (IItemHandle)itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), null);
        }
        return itemHandle;
    }

    /**
     * Create a comment that will be placed on the link from the change item to the external connection.
     * The passed in syncRule supplies the external type name and identifier.
     */
    private String createItemLinkComment(IExternalState xstate, ISyncRule syncRule, URI uri) {
        // The identifier from the sync rule takes precedence. The decoded URI is used only when
        // the rule gives none or there is no rule.
        String externalTypeName = null, externalId = null;
        if (syncRule != null) {
            externalTypeName = syncRule.getExternalTypeName();
            externalId = getExternalIdentifier(xstate, syncRule);
        }
        if (externalId == null && uri != null) {
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // expected to run.
            try { externalId = URLDecoder.decode(uri.toString(),"UTF-8"); } catch (UnsupportedEncodingException e) {}//$NON-NLS-1$
        }

        // The type name appears only when no identifier was found. When an identifier exists, the
        // comment carries the identifier alone.
        final String comment;
        if (externalId == null) {
            if (externalTypeName == null)
                comment = Messages.getServerString("InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_UNKNOWN"); //$NON-NLS-1$
            else
                comment = NLS.bind(Messages.getServerString(
                    "InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_NO_ID"), //$NON-NLS-1$
                    (externalTypeName)
                );
        }
        else {
            comment = NLS.bind(Messages.getServerString(
                "InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_NO_TYPE"), //$NON-NLS-1$
                (externalId)
            );
        }
        return comment;
    }

    /**
     * Provide the external proxy corresponding to the specified information,
     * or null if none exists.
     */
    private IExternalProxy findProxyForUri(URI uri) throws TeamRepositoryException {
        // Returns null when no live proxy is linked to the URI. When more than one is linked, the
        // lookup throws before any fetch.
        IExternalProxyHandle proxyHandle = findProxyHandleForUri(uri);
        if (proxyHandle == null)
            return null;
        return (IExternalProxy)itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    @Override
    protected ILink findProxyLinkForItem(IItemHandle itemHandle) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(itemHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            target).getAllLinksFromHereOn();

        // Returns null when no proxy points at the item, when every linking proxy is scheduled for
        // deletion, or when none of them still exists.
        if (links == null || links.size() == 0)
            return null;

        ILink proxyLink = null;
        for (ILink link : links){
            IReference source = link.getSourceRef();
            if (!source.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "Unexpected source reference type: {0}", //$NON-NLS-1$
                    source.getClass().getName()));    
            IItemHandle sourceItemHandle = ((IItemReference)source).getReferencedItem();
            if( !( sourceItemHandle instanceof IExternalProxyHandle ) ){
                throw new InternalRepositoryException( NLS.bind(
                        "Unexpected source object type: {0}", //$NON-NLS-1$
                        sourceItemHandle.getClass().getName() ) );
            }
            // Proxies already scheduled for deletion are skipped before the existence check. A
            // proxy being replaced therefore does not count as a second proxy for the same item.
            if( ProxySyncTask.isDeletionScheduled( (IExternalProxyHandle)sourceItemHandle, distributedService() ) ){
                continue;
            }
            // Only links whose proxy still exists are considered. The first such link is kept and
            // a second one is treated as corrupt data.
            if( itemService().itemExists(sourceItemHandle) ){
                // multiple proxies should never point to the same item
                if( null != proxyLink ){
                    throw new InternalRepositoryException( NLS.bind(
                        "More than one item is linked to the same proxy for item id {0}", //$NON-NLS-1$
                        itemHandle.getItemId().getUuidValue() ) );
                }
                proxyLink = link;    
            }
        }
        return proxyLink;
    }

    private IExternalProxyHandle findProxyHandleForUri(URI uri) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceFromURI(uri);
        ILinkCollection links = linkService().findLinksBySource("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            source).getAllLinksFromHereOn();

        if (links == null || links.size() == 0)
            return null;

        // Keyed by item id so that several links from the same URI to one proxy count as one.
        // Example: two links naming the same proxy leave one entry and no error, while links to
        // two different live proxies leave two entries and the check below throws.
        Map<UUID,IExternalProxyHandle> proxyHandles = new HashMap<UUID,IExternalProxyHandle>();
        for (ILink link : links){
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "Unexpected target reference type: {0}", //$NON-NLS-1$
                    target.getClass().getName()));    
            IItemHandle targetItemHandle = ((IItemReference)target).getReferencedItem();
            if( !( targetItemHandle instanceof IExternalProxyHandle ) ){
                throw new InternalRepositoryException( NLS.bind(
                        "Unexpected target object type: {0}", //$NON-NLS-1$
                        targetItemHandle.getClass().getName() ) );
            }
            if( ProxySyncTask.isDeletionScheduled( (IExternalProxyHandle)targetItemHandle, distributedService() ) ){
                continue;
            }
            if( itemService().itemExists(targetItemHandle) ){
                proxyHandles.put(targetItemHandle.getItemId(), (IExternalProxyHandle)targetItemHandle);
            }
        }
        // This throws when more than one distinct live proxy is left, so the return below yields
        // either the single proxy or null.
        verifyLinkedExternalProxyHandles(linkService(), uri, proxyHandles.values(), getPublicRepositoryURL(), getLog());
        return proxyHandles.size() != 0 ? proxyHandles.values().iterator().next() : null;
    }

    /**
     * This does nothing for zero or one handle and always throws for two or more. The message
     * lists one location per proxy, using the item linked to that proxy or the proxy itself when
     * it has none. The location is absolute when a public repository URL is given and relative
     * otherwise. The message is logged at debug level before the throw, and the logger may be
     * null.
     */
    public static void verifyLinkedExternalProxyHandles(final ILinkServiceLibrary linkService, final URI uri, final Collection<IExternalProxyHandle> proxyHandles, String publicRepoURL, Log logger) throws TeamRepositoryException {
        if (proxyHandles.size() > 1 ){
             StringBuffer items = new StringBuffer();
             for (IExternalProxyHandle proxyHandle : proxyHandles) {
                 IItemHandle itemHandle = getLinkedItemHandle(linkService, proxyHandle);
                 Location loc = Location.itemLocation(itemHandle != null ? itemHandle : proxyHandle, publicRepoURL);
                 items.append('\n').append( publicRepoURL != null ? loc.toAbsoluteUri() : loc.toRelativeUri());
             }
             String msg = NLS.bind(
                     Messages.getServerString("InteropService.ERROR_MULTIPLE_LINK_TO_EXTERNAL_URI"), uri,  //$NON-NLS-1$
                     items.toString()); 
             if (logger != null && logger.isDebugEnabled())
                 logger.debug(msg); 
             throw new InternalRepositoryException( msg );
         }
    }
    
    /**
     * Locate the sync rule corresponding to the specified proxy.
     */
    private ISyncRule getSyncRule( IExternalProxy proxy ) throws TeamRepositoryException {
        // Returns null when the proxy has no sync rule; otherwise the rule is fetched in full.
        ISyncRuleHandle syncRuleHandle = ((ExternalProxy)proxy).getSyncRule();
        if (syncRuleHandle == null)
            return null;
        return (ISyncRule)itemService().fetchItem((IItemHandle)syncRuleHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * Navigate from the sync rule to the corresponding external repository connection.
     */
    private IExternalRepositoryConnection getSyncRuleExternalRepositoryConnection(ISyncRule syncRule) throws TeamRepositoryException {

        IExternalRepositoryConnection externalConnection;
        // A sync rule without an external repository yields null instead of a fetch.
        IExternalRepositoryConnectionHandle externalConnectionHandle = syncRule.getExternalRepository();
        if (externalConnectionHandle != null)
             externalConnection = fetchExternalRepositoryConnection(externalConnectionHandle, false);
        else
            externalConnection = null;
        return externalConnection;
        
    }

    @Override
    public IProcessArea getLinkedItemProcessArea(ISyncRule syncRule, IItemHandle linkedItemHandle) throws TeamRepositoryException{
        //get item manager for rule 
        if( syncRule.getItemManager() == null || syncRule.getItemManager().length() == 0 )
            return null;
        IInteropItemManager itemManager = getItemManager( syncRule.getItemManager() );
        // query item  manager with item to return the process area
        return  itemManager.getProcessArea(linkedItemHandle);
    }

    private IDevelopmentLine findCurrentDevelopmentLine(IProjectArea projectArea) throws TeamRepositoryException {
        IDevelopmentLineHandle[] devLineHandles = projectArea.getDevelopmentLines();
        // Returns the first development line, in fetch order, that has a current iteration.
        // Returns null when the project has no lines or none has a current iteration.
        if (devLineHandles.length == 0)
            return null;
        for (IItem item : itemService().fetchItems(devLineHandles, IRepositoryItemService.COMPLETE)) {
            IDevelopmentLine devLine = (IDevelopmentLine) item; 
            if (devLine.getCurrentIteration() != null)
                return devLine;
        }
        return null;
    }
    
    
    private void linkBlockingProxy( final IExternalProxyHandle blockingProxyHandle, final IExternalProxyHandle blockedProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        // The check for an existing link and the creation run in one transaction, so the same
        // blocking pair is not linked twice. If the blocked proxy is already among the targets,
        // nothing is saved. The incoming flag selects which of the two blocking link types is both
        // checked and written.
        runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                @SuppressWarnings("unchecked")
                Set<IExternalProxyHandle> blockedProxies = findBlockedProxies( blockingProxyHandle, incoming );
                if( null != blockedProxies ) {
                    for (IExternalProxyHandle blockedProxy : blockedProxies) {
                        if( blockedProxyHandle.sameItemId( blockedProxy ) )
                            return null;
                    }
                }
                IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxyHandle);
                IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxyHandle);
                ILink link = linkService().createLink(incoming?
                        "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
                    source, target );
                linkService().saveLink(link);
                return null;
            }
        });
    }

    private void linkDependsOnProxy( final IExternalProxyHandle dependsOnProxyHandle, final IExternalProxyHandle dependentProxyHandle ) throws TeamRepositoryException {
        runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                @SuppressWarnings("unchecked")
                Set<IExternalProxyHandle> dependentProxies = findDependentProxies( dependsOnProxyHandle );
                if( null != dependentProxies ) {
                    for (IExternalProxyHandle dependentProxy : dependentProxies) {
                        if( dependentProxyHandle.sameItemId( dependentProxy ) )
                            return null;
                    }
                }
                // The link runs from the dependent proxy to the proxy it depends on, the reverse
                // of the parameter order. The lookups below use the same direction.
                IReference source = linkService().referenceFactory().createReferenceToItem(dependentProxyHandle);
                IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxyHandle);
                ILink link = linkService().createLink("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
                    source, target );
                linkService().saveLink(link);
                return null;
            }
        });
    }

    /**
     * Deletes every blocking link of the chosen direction that starts at this proxy. A proxy with
     * no such links is left untouched.
     */
    private void unlinkBlockingProxy( final IExternalProxyHandle blockingProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxyHandle);
        ILinkCollection links = linkService().findLinksBySource(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Deletes the depends-on links from all dependents that point at this proxy.
     */
    private void unlinkDependsOnProxy( final IExternalProxyHandle dependsOnProxyHandle ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxyHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Deletes every blocking link of the chosen direction that ends at this proxy, whichever proxy
     * it starts from.
     */
    private void unlinkBlockedProxy( final IExternalProxyHandle blockedProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxyHandle);
        ILinkCollection links = linkService().findLinksByTarget(incoming ?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ +
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Like the other lookups below, this returns null rather than an empty set when there are no
     * links, so callers must check for null. Every link endpoint must be an external proxy handle,
     * or an internal error is thrown.
     */
    private Set<IExternalProxyHandle> findBlockingProxies( IExternalProxyHandle blockedProxy, boolean incoming ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxy);
        ILinkCollection links = linkService().findLinksByTarget(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ +
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference source = link.getSourceRef();
            if (!source.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected source reference type: {0}",  //$NON-NLS-1$
                    source.getClass().getName()));
            IItemHandle sourceItem = ((IItemReference)source).getReferencedItem();
            if( !(sourceItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected source object type: {0}", //$NON-NLS-1$
                     sourceItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)sourceItem);
        }
        return proxySet;
    }

    /**
     * Follows depends-on links from the dependent proxy to the proxies it depends on.
     */
    private Set<IExternalProxyHandle> findDependsOnProxies( IExternalProxyHandle dependentProxy ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(dependentProxy);
        ILinkCollection links = linkService().findLinksBySource("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target reference type: {0}", //$NON-NLS-1$
                    target.getClass().getName()));
            IItemHandle targetItem = ((IItemReference)target).getReferencedItem();
            if( !(targetItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target object type: {0}", //$NON-NLS-1$
                     targetItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)targetItem);
        }
        return proxySet;
    }

    /**
     * Follows blocking links of the chosen direction from the blocking proxy to the proxies it
     * blocks.
     */
    private Set<IExternalProxyHandle> findBlockedProxies( IExternalProxyHandle blockingProxy, boolean incoming ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxy);
        ILinkCollection links = linkService().findLinksBySource(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target reference type: {0}",  //$NON-NLS-1$
                    target.getClass().getName()));
            IItemHandle targetItem = ((IItemReference)target).getReferencedItem();
            if( !(targetItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target object type: {0}", //$NON-NLS-1$
                    targetItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)targetItem);
        }
        return proxySet;
    }

	/**
	 * Finds proxies for items that depend on the specified item.
	 * @param dependsOnProxy The item that is depended on.
	 * @return Set of proxies for items that depend on the specified item, or null if there are none.
	 * @throws TeamRepositoryException
	 */
	private Set<IExternalProxyHandle> findDependentProxies(IExternalProxyHandle dependsOnProxy) throws TeamRepositoryException {
		IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxy);
		Collection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.incomingDependsOn", target).getAllLinksFromHereOn(); //$NON-NLS-1$
		// Returns null rather than an empty set, and callers test for null.
		if (links == null || links.size() == 0)
			return null;
		Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			ILink link = (ILink)iter.next();
			IReference source = link.getSourceRef();
			// Every incomingDependsOn link is expected to start at a proxy; any other source
			// aborts the whole lookup.
			if (!source.isItemReference())
				throw new InternalRepositoryException(NLS.bind("unexpected source reference type: {0}", source.getClass().getName())); //$NON-NLS-1$
			IItemHandle sourceItem = ((IItemReference)source).getReferencedItem();
			if (!(sourceItem instanceof IExternalProxyHandle))
				throw new InternalRepositoryException(NLS.bind("unexpected source object type: {0}", sourceItem.getClass().getName())); //$NON-NLS-1$
			proxySet.add((IExternalProxyHandle)sourceItem);
		}
		return proxySet;
	}
	
	/**
	 * Deletes the blocking links from the specified proxy and requeues the proxies
	 * that are no longer blocked by any other proxy.
	 * @param blockingProxy Proxy that no longer blocks others.
	 * @param incoming
	 * @throws TeamRepositoryException
	 */	
	private void unblockProxies(ExternalProxy blockingProxy, boolean incoming) throws TeamRepositoryException {
		// A null result means nothing was blocked, so no links are removed.
		Set<IExternalProxyHandle> blockedProxies = findBlockedProxies(blockingProxy, incoming);
		if (blockedProxies != null) {
			// Remove the blocking links before requeuing the blocked proxies
			unlinkBlockingProxy(blockingProxy, incoming);
			Iterator<IExternalProxyHandle> iter = blockedProxies.iterator();
			while (iter.hasNext()) {
				IExternalProxyHandle proxyHandle = iter.next();
				// A proxy is requeued only when no other proxy still blocks it.
				if (findBlockingProxies(proxyHandle, incoming) == null) {
					if (incoming) {
						queueSynchronizeIncoming(proxyHandle, null, null, null, false, true, null);
					} else {
						IItemHandle itemHandle;
						// An outgoing requeue needs the linked item; a proxy without one is left
						// unqueued.
						if ((itemHandle = getLinkedItemHandle(proxyHandle)) != null)											
							queueSynchronizeOutgoing(itemHandle, null, null, false, true);
					}						
				}			
			}
		}
	}
	
	/**
	 * Removes links to the specified proxy from all items that depend on this item.
	 * @param dependsOnProxy Proxy that is resolved as a dependent.
	 * @throws TeamRepositoryException
	 */
	private void undependsOnProxies(ExternalProxy dependsOnProxy) throws TeamRepositoryException {
		Set<IExternalProxyHandle> dependentProxies = findDependentProxies(dependsOnProxy);
		if (dependentProxies != null) {
			// Remove the dependency links before requeuing the dependent proxies
			unlinkDependsOnProxy(dependsOnProxy);
			Iterator<IExternalProxyHandle> iter = dependentProxies.iterator();
			while (iter.hasNext()) {
				IExternalProxyHandle proxyHandle = iter.next();
				queueSynchronizeIncoming(proxyHandle, null, null, null, false, false, null);
			}
		}
	}
	
	/**
	 * Looks up the specified external manager.
	 * @param managerId
	 * @return external manager, never null
	 * @throws TeamRepositoryException if manager cannot be loaded
	 */
	protected IInteropExternalManager getExternalManager(String managerId) throws TeamRepositoryException {
		// A null or empty id fails before the registry is consulted.
		if (managerId == null || managerId.length() == 0)
			throw new TeamRepositoryException("No external manager defined in sync rule"); //$NON-NLS-1$
		IInteropExternalManager externalManager = (IInteropExternalManager)externalManagerRegistry().getExtensionService(managerId);
		if (externalManager == null)
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("InteropService.ERROR_CANNOT_LOAD_EXTERNAL_MANAGER"), managerId)); //$NON-NLS-1$
		// The manager is wrapped together with the transaction service, so callers always get a
		// non-null wrapper, never the raw registry entry.
		return new ExternalManagerProxy(externalManager, transactionService());
	}

	/**
	 * Returns a query for change events for the specified item.
	 * @param itemHandle
	 * @return query result over the item's change events
	 */
	private ServerQueryResult<IChangeEventHandle> findChangeEvents(IItemHandle itemHandle) throws TeamRepositoryException {
		BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(qm);
		q.filter(qm.item()._eq(q.newItemHandleArg()));
		// The item handle is bound to the single item-handle argument of the filter, so only
		// change events for that item are returned.
		ServerQueryResult<IChangeEventHandle> r = new ServerQueryResult<IChangeEventHandle>(serverQueryService(), q, new Object[]{itemHandle});
		return r;
	}

	/**
	 * Generates a change event. Returns null if none was generated.
	 * @param eventType type of the change event to generate.
	 * @param proxy proxy for the item with the change; may not be null
	 * @param syncRule the sync rule determining the sync behavior,
	 *   or null to create a msg for just a sync status change
	 * @param xstate the item in the other repository that was synched or deleted;
	 *   may be null if there was an error, or always null for just a sync status
	 * @param item the item that was synched or deleted;
	 *   may be null if there was an error, or always null for just a sync status
	 * @param processArea may always be null
	 * @return the change event, may be null
	 */
	private IChangeEvent genChangeEvent(InteropChangeEventGenerator.EventType eventType, ExternalProxy proxy, SyncRule syncRule, ExternalState xstate, IItem item, IProcessArea processArea) {
		if (eventType == InteropChangeEventGenerator.EventType.STATUS) {
			// Status events are only generated if the proxy's or its predecessor's
			// status calls for a notification
			boolean notify = false;
			// A status event is sent if either the new status or the previous status is one that
			// notifies. This also reports a return to OK after an error.
			if (shouldNotifySyncStatus(proxy)) {
				notify = true;
			} else {
				// The proxy's status is suppressed; check the predecessor's status
				IExternalProxy predecessorProxy = null;
				try {
					// For a working copy, the stored item is the state before the unsaved change,
					// so fetching the item yields the predecessor.
					if (proxy.isWorkingCopy()) {
						predecessorProxy = (IExternalProxy)itemService().fetchItem(proxy, IRepositoryItemService.COMPLETE);
					} else {
						IExternalProxyHandle predecessorHandle = (IExternalProxyHandle)proxy.getPredecessorState();
						if (predecessorHandle != null) {
							predecessorProxy = (IExternalProxy)itemService().fetchState(predecessorHandle, SYNC_STATUS_PROPERTIES);
						}
					}
				} catch (TeamRepositoryException e) {
				}

				if (predecessorProxy != null && shouldNotifySyncStatus(predecessorProxy)) {
					notify = true;
				}
			}
			if (!notify)
				return null;
		}
		String externalId = getExternalIdentifier(xstate, syncRule);
		if (externalId == null && syncRule != null) {
			// Fall back to using the external type name
			externalId = syncRule.getExternalTypeName();
		}
		String itemId = getItemIdentifier(item, syncRule);
		String itemTypeName = null;
		if (syncRule != null) {
			itemTypeName = syncRule.getSyncItemTypeName();
		}
		// Builds the identifier as "type itemId/externalId". For example, "Defect", "42" and "X-7"
		// give "Defect 42/X-7". The slash is added whenever type or item id is present, so an item
		// with no external id gives "Defect 42/", and an external id alone gives "X-7".
		StringBuilder idInfo = new StringBuilder();
		if (itemTypeName != null) {
			idInfo.append(itemTypeName);
			idInfo.append(' ');
		}
		if (itemId != null) {
			idInfo.append(itemId);
		}
		if (idInfo.length() > 0) {
			idInfo.append('/');
		}
		if (externalId != null) {
			idInfo.append(externalId);
		}

		// When the process area can't be determined, a warning is logged and the event is still
		// created with a null process area.
		if (processArea == null) {
			try {
				processArea = getSyncRuleProjectArea(syncRule);
			} catch (TeamRepositoryException e) {
				getLog().warn(Messages.getServerString("InteropService.PROCESS_AREA_NOT_DETERMINED"), e); //$NON-NLS-1$
			}
		}
		IChangeEvent changeEvent = InteropChangeEventGenerator.createChangeEvent(eventType, proxy, idInfo.toString(), processArea, itemService());
		return changeEvent;
	}

	/**
	 * Generates a change event for a synch status change?
	 * @param proxy the proxy whose synch status changed
	 * @return true if a change event for the proxy's specific synch status should
	 *   be generated via InteropChangeEventGenerator
	 */
	private boolean shouldNotifySyncStatus(IExternalProxy proxy) {
		IExternalProxy.SynchronizationStatus currentSyncStatus = proxy.getSynchronizationStatus();
		// UNINITIALIZED, OK and PENDING never notify; every other status, including any added
		// later, does.
		switch(currentSyncStatus) {
		case UNINITIALIZED:
		case OK:
		case PENDING:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Returns an id for the item. The returned value is the value of the property specified as the id in the
	 * item's item type definition.
	 * @param item
	 * @param syncRule sync rule for the item's item type; may be null
	 * @return identifying string or null if no value was found
	 */
	private String getItemIdentifier(IItem item, ISyncRule syncRule) {
		String itemId = null;
		if (item != null) {
			// The id property comes from the item's type definition; a type without one, or an
			// item with no value for it, gives null.
			String itemNameProperty = ((ItemType)item.getItemType()).idPropertyName();
			if (itemNameProperty != null && itemNameProperty.length() != 0) {
				Object value = ((Item)item).getPropertyValue(itemNameProperty);
				if (value != null) {
					itemId = value.toString();
				}
			}
		}
		return itemId;
	}

	/**
	 * Returns the external id value, if any.
	 * @param xstate; may be null
	 * @param syncRule for the xstate, if available for the external type; may be null
	 * @return identifying string or null if could not be determined
	 */
	private String getExternalIdentifier(IExternalState xstate, ISyncRule syncRule) {
		String externalId = null;
		// Both the external state and the sync rule are needed, because the rule names the
		// external property holding the id.
		if (xstate != null && syncRule != null) {
			IPropertyMapping idMapping = syncRule.getExternalIdentifierPropertyMapping();
			if (idMapping != null && 
				idMapping.getExternalPropertyName() != null &&
				idMapping.getExternalPropertyName().length() != 0) {
				Object idValue = xstate.getState().get(idMapping.getExternalPropertyName());
				if (idValue != null) {
					externalId = idValue.toString();	
				}
			}
		}
		return externalId;
	}
	
	/**
	 * Creates a list of the state handles for the specified item state and its predecessors in reversed 
	 * chronological order (root ancestor first).
	 * @param auditableHandle starting item state
	 * @param startState If null then continue until the root predecessor is reached.  Otherwise stop at
	 *   the predecessor matching this state-Id, which is not included
	 * @return list of handles
	 * @throws TeamRepositoryException
	 */
	private List<IItemHandle> getPredecessorStateHandles(IAuditableHandle auditableHandle, UUID startState) throws TeamRepositoryException {
		LinkedList<IItemHandle> stateHandles = new LinkedList<IItemHandle>();
		IAuditableHandle predecessorHandle = auditableHandle;
		while (predecessorHandle != null) {
			// The matching start state ends the walk before it is added, so it is excluded from
			// the result.
			if (startState != null && predecessorHandle.getStateId().equals(startState)) {
				break;
			}
			// Because the walk goes newest to oldest, addFirst puts the root first. For example,
			// with the chain C, then B, then A and startState A, the result is [B, C].
			stateHandles.addFirst(predecessorHandle);
			IAuditable auditable = (IAuditable)itemService().fetchState(predecessorHandle, PREDECESSOR_STATE_HANDLE_PROPERTIES);
			predecessorHandle = (IAuditableHandle)auditable.getPredecessorState();
		}
		return stateHandles;
	}
	
	/**
	 * For a given repository item (work item or external state), finds the state id on the other side
	 * that serves as the base for synchronization.
	 * <p>
	 * The proxy's state history is walked back until a proxy state is found that was created from the
	 * source state, or from a source state not modified later than the specified one.
	 * <p>
	 * If no matching proxy state is found, the destination state id of the most recent proxy state
	 * is returned.
	 *
	 * @param proxyHandle the proxy linking both sides.
	 * @param sourceItem the incoming or outgoing item.
	 * @return base synch state id, may be null
	 * @throws TeamRepositoryException
	 */
	private UUID getBaseSyncStateId(IExternalProxyHandle proxyHandle, IAuditable sourceItem) throws TeamRepositoryException {

		ExternalProxy proxy = null;
		UUID sourceStateId = sourceItem.getStateId();
		UUID destStateId = null;
		// A missing modified date counts as the earliest time
		long stateTime = (sourceItem.modified() == null) ? 0 : sourceItem.modified().getTime();
		boolean incoming = (sourceItem instanceof IExternalState);
		boolean found = false;
		// Walk back from the most recent proxy state through its predecessors
		for (IAuditableHandle predecessorHandle = proxyHandle; predecessorHandle != null; ) {
			if (predecessorHandle.getStateId() != null) {
				proxy = (ExternalProxy)itemService().fetchState(predecessorHandle, IRepositoryItemService.COMPLETE);
			} else {
				proxy = (ExternalProxy)itemService().fetchItem(predecessorHandle, IRepositoryItemService.COMPLETE);
			}
			UUID createdSourceStateId = null;
			// An incoming source is an external state, so it is matched against the external state
			// that an outgoing sync wrote. An outgoing source is a work item state, matched
			// against the item state that an incoming sync wrote.
			if (incoming)
				createdSourceStateId = proxy.getLastSyncedOutExternalStateId();
			else
				createdSourceStateId = proxy.getLastSyncedInItemStateId();
			if (createdSourceStateId != null) {
				if (sourceStateId.equals(createdSourceStateId)) {
					found = true;
				} else {
					// When the state ids differ, this proxy state still counts as the base if the
					// state it recorded was modified no later than the source. For example,
					// recorded at time 100 and source at 150 is a match; recorded at 200 is not.
					IAuditableHandle handle = (IAuditableHandle)sourceItem.getItemType().createItemHandle(sourceItem.getItemId(), createdSourceStateId);
					IAuditable auditable = (IAuditable)itemService().fetchState(handle, PREDECESSOR_STATE_HANDLE_PROPERTIES);
					if (auditable.modified() != null && auditable.modified().getTime() <= stateTime) {
						// Time match
						found = true;
					}
				}
			}
			// Get the state of the other system, instead.
			UUID currentDestStateId = null;
			if (incoming) {
				currentDestStateId = proxy.getLastSyncedInItemStateId();
				if (currentDestStateId == null) {
					// No incoming update, so work item data is equivalent to external data
					currentDestStateId = proxy.getLastSyncedOutItemStateId();
				}
			} else {
				currentDestStateId = proxy.getLastSyncedOutExternalStateId();
				if (currentDestStateId == null) {
					// No outgoing update so external data is equivalent to work item data
					currentDestStateId = proxy.getLastSyncedInExternalStateId();
				}
			}
			if (found)
				return currentDestStateId;

			// Record the most recent of these states, so we can use it as a last resort.
			if (destStateId == null)
				destStateId = currentDestStateId;
			predecessorHandle = proxy.getPredecessorState();
		}

		// Nothing found - use the most recent destination state as a last resort. 
		return destStateId;
	}
	
	/**
	 * @return null if a not found exception occurs; input itemStateHandle is expected to have a stateId
	 */
	private IItem fetchItemStateIfExists(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
		// A handle without a state id would fetch nothing specific, so it is rejected with an
		// IllegalArgumentException instead of returning null.
		if (!itemStateHandle.hasStateId())
			throw new IllegalArgumentException("itemStateHandle must have a state id");
		IItem result = null;
		try {
			result = itemService().fetchState(itemStateHandle, properties);
		} catch (ItemNotFoundException e) {
			// swallow, result is already null
		}
		return result;
	}
	
	/**
	 * Builds an error string from the specified Throwable.
	 * @param t
	 * @return the stack trace in debug logging mode; otherwise the formatted operation report
	 *   if there is one, or else the string representation of t and its causes
	 */
	private String getErrorString(Throwable t) {
		String errorStr = null;
		// In debug logging the full stack trace replaces the formatted report and the cause chain.
		if (getLog().isDebugEnabled()) {
			StringWriter writer = new StringWriter();
			t.printStackTrace(new PrintWriter(writer));
			errorStr = writer.toString();
		} else {
			StringBuilder errorBuilder = new StringBuilder();
			if (t instanceof TeamOperationCanceledException) {
				// Formats the operation report if non-null
				TeamOperationCanceledException toce = (TeamOperationCanceledException)t;
				if (toce.getReport() != null) {
					errorBuilder.append(InteropOperationAdviceFormatter.formatOperationReport(toce.getReport()));
				}
			}
			// A canceled operation without a report, or with a report that formats to an empty
			// string, falls back to the cause chain.
			if (errorBuilder.length() == 0) {
				Throwable cause = t;
				while (cause != null) {
					if (errorBuilder.length() != 0)
						errorBuilder.append('\n');
					errorBuilder.append(cause.toString());
					Throwable nextCause = cause.getCause();
					// Stops when a throwable is its own cause, which would otherwise loop forever.
					// Each cause's toString is put on its own line.
					if (nextCause == null || cause == nextCause)
						break;
					cause = nextCause;
				}
			}
			errorStr = errorBuilder.toString();
		}
		return errorStr;
	}
	
	private void changeOutgoingSyncDisabled(IExternalRepositoryConnection ec, boolean value) throws TeamRepositoryException
	{
		// The fetched connection can't be modified directly; the change is made on a working copy
		// and then saved.
		IExternalRepositoryConnection workingEc = (IExternalRepositoryConnection) ec.getWorkingCopy();
		workingEc.setOutgoingSyncDisabled(value);
		saveExternalRepositoryConnection(workingEc);
	}

	private void suspendSynchronizationForProjectArea(boolean suspend, IProjectAreaHandle pah, IExternalRepositoryConnection ec, String URL) throws TeamRepositoryException
	{
		List<String> alreadyUsed = new ArrayList<String>(); 
		for (ISyncRuleHandle srh: syncRuleFinder().findSyncRulesForProjectArea(pah)) {
			ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
			
			String externalManagerName = sr.getExternalManager();
			if (externalManagerName == null || externalManagerName.length() == 0)
				continue; // Skip sync rules without an external manager
			
			// The manager is looked up for every rule, even one already called, so an unloadable
			// manager id fails the whole call.
			IInteropExternalManager externalManager = getExternalManager(externalManagerName);
			// Each external manager is called only once
			if (!alreadyUsed.contains(externalManagerName)) {
				if (suspend)
					externalManager.suspendSynchronization(pah, ec, URL);
				else
					externalManager.resumeSynchronization(pah, ec, URL);
				
				alreadyUsed.add(externalManagerName);
			}
				
		}
		
	}
	
	private void suspendSynchronization(boolean suspend, List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException{
		
		for (IItemHandle h: projectAreas) {
			IProjectAreaHandle pa = (IProjectAreaHandle) h;
			
			for (ISyncRuleHandle srh: findSyncRulesByProjectArea(pa)) {
				ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
				// The finder may return rules from other project areas; only a rule owned by this
				// area, compared by item id, is acted on.
				if (sr.getProjectArea().getItemId().equals(pa.getItemId())) {//sync rule belonging to pa
					IExternalRepositoryConnection ec = (IExternalRepositoryConnection) itemService().fetchItem(sr.getExternalRepository(), IRepositoryItemService.COMPLETE);
					
					// Persist the suspended state in the external repository connection's
					// outgoingSyncDisabled flag.
					changeOutgoingSyncDisabled(ec, suspend);
					
					// Let the external managers of the project area suspend or resume.
					suspendSynchronizationForProjectArea(suspend,pa,ec,URL);
					
					// Only the first matching sync rule of the project area is handled.
					break;					
				}
			}
		}
	}

	/**
	 * Suspends synchronization for the specified project areas: sets the outgoingSyncDisabled
	 * value of the external repository connection and delegates to the external managers.
	 */
	@Override
	public void suspendSynchronization(List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException {
		suspendSynchronization(true, projectAreas, URL);
	}

	/**
	 * Resumes synchronization for the specified project areas. See {@link #suspendSynchronization(List, String)}
	 */
	@Override
	public void resumeSynchronization(List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException {
		suspendSynchronization(false, projectAreas, URL);
	}
	
	/**
	 * Get the Jazz Server credentials from the EM
	 */
	@Override
	public String getJazzServerCredentials(IExternalRepositoryConnection erc) throws TeamRepositoryException {
		ISyncRuleHandle[] allSyncRuleHandles = getAllSyncRules();
		for (ISyncRuleHandle srh : allSyncRuleHandles) {
			ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
			// The first sync rule whose external repository equals erc decides the manager. Every
			// rule is fetched until a match is found, and null is returned when none uses the
			// connection.
			if ( sr.getExternalRepository().equals(erc) ) {
				IInteropExternalManager externalManager = getExternalManager(sr.getExternalManager());
				return externalManager.getJazzServerCredentials(erc);
			}
		}
		return null;
	}
}
