/*
 * Server-side interop service that saves and looks up external proxies, external states and
 * external repository connections. Each public method checks its arguments, then either delegates
 * to helper methods or builds an item query, takes the first match and fetches the full item.
 * Saves first try to build a process operation; when one exists, the server process for its
 * process area advises and executes it and the saved item is read back from the operation,
 * otherwise the item is saved directly. activate starts three registries and loads a distributed
 * map of last sync rule times; deactivate stops the same registries before calling the superclass.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.common.internal.query.BaseExternalRepositoryConnectionQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings {

    public static final String PLUGIN_ID = "com.ibm.team.interop.service";

    /**
     * Per-thread flag that starts as FALSE for any thread that has not set it, so each thread sees
     * only its own value.
     */
    private static ThreadLocal<Boolean> sIsSyncTaskThread = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    @Override
    protected void activate() {
        super.activate();
        // The registries are started before the distributed map is requested, so a failure to get
        // the map is only logged and leaves the registries running; activation does not fail.
        itemManagerRegistry().start();
        externalManagerRegistry().start();
        valueTransformerRegistry().start();
        try {
            // The map name is built from the runtime class name, so a subclass gets a differently
            // named map. Values are deserialized with the class loader of ProxySyncTask, so that
            // loader must be able to see their classes.
            lastSyncRuleTimeMap(distributedService().getStringKeyedMap(this.getClass().getName() + ".lastSyncRuleTimeMap", (IDistributedMap.Serializer) new SerializeableSerializer(ProxySyncTask.class.getClassLoader())));
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("InteropService.ERROR_GETTING_DISTRIBUTED_VALUES"), e);
        }
    }

    @Override
    protected void deactivate() {
        // The registries stop in the order they were started, and the superclass is deactivated
        // last, the reverse of activate, where the superclass is activated first.
        itemManagerRegistry().stop();
        externalManagerRegistry().stop();
        valueTransformerRegistry().stop();
        super.deactivate();
    }

    /**
     * Encapsulate the strategy for finding SyncRules
     */
    protected FindSyncRules syncRuleFinder() {
        // A new finder is built on each call and holds a reference to this service; nothing is
        // cached between calls.
        return new FindSyncRules(this);
    }

    @Override
    public IExternalProxy saveProxy(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy arg cannot be null");
        }
        // Unlike the two saveProxyWith methods below, this one rejects new items, so it only
        // updates proxies that are already stored.
        if (proxy.isNewItem() || !proxy.isWorkingCopy()) {
            throw new IllegalArgumentException("proxy arg must be a working copy (not a new item)");
        }

        // get operation
        SaveExternalProxyOperation operation = createSaveProxyOperation(proxy, null, null, null);
        // A null operation means no process operation applies, so the proxy is saved directly with
        // no external state, sync rule, URI or target item.
        if (operation == null) {
            return doSaveProxy((ExternalProxy) proxy, false, null, null, null, null);
        } else {
            // adviseAndExecute runs the process advice and the operation; the saved proxy is then
            // read from the operation instead of being returned by the process call.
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
        if (operation == null) {
            // Only this direct path also passes the proxy's sync rule, from getSyncRule, to the
            // save.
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

        // No null or empty check is made here; URI.create throws NullPointerException for null and
        // IllegalArgumentException for a string that does not parse as a URI.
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
        // The handle is passed on without a null check, and only the named properties are fetched,
        // so the result may be a partial item.
        return (IExternalProxy) itemService().fetchItem(proxyHandle, properties);
    }

    @Override
    public IExternalProxy findProxybyUri(String uri) throws TeamRepositoryException {

        // Rejecting null or empty input here means URI.create never sees an empty string.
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
        // A target item that no proxy links to gives null; otherwise the proxy is fetched with all
        // properties.
        if (proxyHandle == null) return null;
        else return (IExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    public IExternalProxyHandle[] findProxiesByTargetItemType(IItemType targetItemType) throws TeamRepositoryException {

        if (targetItemType == null) {
            throw new IllegalArgumentException("targetItemType cannot be null");
        }
        // The returned handles are copied into an IExternalProxyHandle array, so every element
        // must be a proxy handle or toArray throws ArrayStoreException.
        List<IItemHandle> handleList = findLinkedItemHandles(targetItemType, true);
        // When nothing matches, the caller gets an empty array, never null.
        if (handleList == null || handleList.size() == 0) return new IExternalProxyHandle[0];
        IExternalProxyHandle[] proxyHandles = new IExternalProxyHandle[handleList.size()];
        return handleList.toArray(proxyHandles);
    }

    @Override
    public IExternalProxy findProxybyExternalState(IExternalStateHandle xstateHandle) throws TeamRepositoryException {

        if (xstateHandle == null) {
            throw new IllegalArgumentException("xstateHandle cannot be null");
        }

        BaseExternalProxyQueryModel.ExternalProxyQueryModel qm = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
        // The filter matches proxies whose external state item id equals the single UUID argument
        // supplied below.
        q.filter(qm.externalState().itemId()._eq(q.newUUIDArg()));
        ServerQueryResult<IExternalProxyHandle> r =
                new ServerQueryResult<IExternalProxyHandle>(serverQueryService(), q, new Object[] {xstateHandle.getItemId()});
        // Only the first match is used; if several proxies point to the same state, which one is
        // returned depends on the query's result order.
        IExternalProxyHandle proxyHandle = r.first();
        if (proxyHandle == null) return null;
        else return (IExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    @Override
    public IExternalState findExternalStatebyUri(String uri) throws TeamRepositoryException {

        if ((uri == null) || (uri.length() == 0)) {
            throw new IllegalArgumentException("uri cannot be null or empty");
        }
        // Reusing findProxybyUri applies the same lookup; a URI with no proxy gives null instead
        // of an exception.
        IExternalProxy proxy = findProxybyUri(uri);
        if (proxy == null) return null;
        else return getExternalState(proxy);
    }

    public String getUri(IExternalProxyHandle proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        URI uri = getExternalLinkUri(proxy);
        // toASCIIString percent-encodes any non-ASCII characters, so the string may differ from
        // the text the URI was created from.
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
        // The proxy is fetched in full because getLinkedItemHandle and getSyncRule both read from
        // it.
        ExternalProxy proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
        IItemHandle itemHandle = getLinkedItemHandle(proxy);
        // Each missing link returns null instead of throwing: no linked item, no sync rule, or a
        // rule with a null or empty item manager id.
        if (itemHandle == null) return null;

        ISyncRule syncRule = getSyncRule(proxy);
        if (syncRule == null) return null;

        if (syncRule.getItemManager() == null || syncRule.getItemManager().length() == 0) return null;
        IInteropItemManager itemManager = getItemManager(syncRule.getItemManager());

        List<String> itemPropNames = new ArrayList<String>();
        List<String> externalPropNames = new ArrayList<String>();
        // The two lists start empty and are filled by the call, item property names in the first
        // and external names in the second; only the item names are used below.
        getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);
        // The item manager and the sync item type decide which repository properties are needed,
        // so the item is fetched only with the properties its state needs.
        String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, syncRule.getSyncItemType(), itemManager);

        IItem item = itemService().fetchItem(itemHandle, propsToFetch);
        // The state map holds only the item property names collected above.
        Map<String, ?> itemState = itemManager.getState(item, itemPropNames, null);

        // The result is a new external state built by the factory and is not saved here; callers
        // must save it themselves to persist it.
        IExternalState xstate = InteropFactory.INSTANCE.createExternalState();
        xstate.setState(itemState);
        return xstate;
    }

    public IExternalState getLastSyncedInExternalState(IExternalProxy proxy) throws TeamRepositoryException {

        if (proxy == null) {
            throw new IllegalArgumentException("proxy cannot be null");
        }
        IExternalStateHandle xsh = ((ExternalProxy) proxy).getLastSyncedInExternalStateHandle();
        // A handle that is null or has no state id gives null instead of a fetch; the same check
        // is made for the outgoing side below.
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
        // Unlike the two last-synced getters, only a null handle is checked here, so a handle
        // without a state id is still passed to getFullExternalState.
        IExternalStateHandle xsh = ((ExternalProxy) proxy).getExternalStateItemHandle();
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
        // The process is looked up once before the loop, and the same operation object is reused
        // on every attempt with only its try count changed.
        IServerProcess process =
                (operation == null) ? null : processServerService().getServerProcess(operation.getProcessArea());
        // tryCount runs from 0 to 5, giving six attempts in all; the count is passed on each time,
        // so the save code can tell a retry from the first try.
        for (int tryCount = 0; tryCount <= 5; tryCount++) {
            try {
                IExternalState savedExternalState = null;
                if (operation == null) {
                    savedExternalState = doSaveExternalState(xstate, null, tryCount);
                } else {
                    operation.setTryCount(tryCount);
                    process.adviseAndExecute(operation);
                    savedExternalState = operation.getSavedItem();
                }
                // Only StaleDataException leads to another attempt; any other
                // TeamRepositoryException leaves the method at once.
                return savedExternalState;
            } catch (StaleDataException e) {
                // just iterate through the loop
            }
        }
        // After six stale attempts in a row the method returns null instead of throwing, so
        // callers must check for null.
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
        // The arguments are passed in the reverse order, blocking handle first, then blocked
        // handle, to match linkBlockingProxy.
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
        // As in addBlockingProxy, the order is reversed: depends-on handle first, then the
        // dependent handle.
        linkDependsOnProxy(dependsOnProxyHandle, dependentProxyHandle);
    }

    public IExternalProxyHandle[] getBlockingProxies(IExternalProxyHandle proxyHandle, boolean incoming)
            throws TeamRepositoryException {

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null");
        }
        Set<IExternalProxyHandle> blockingSet = findBlockingProxies(proxyHandle, incoming);
        // An empty or null set gives an empty array; otherwise the array order follows the set's
        // iteration order.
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
        // An empty or null set gives an empty array, so callers never get null.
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
        // The project area is fetched in full only when the connection names one; it decides
        // whether a process operation is used.
        if (handle != null) {
            projectArea = (IProjectArea) itemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
        }
        IExternalRepositoryConnection savedExternalConnection = null;
        IOperationReport report = null;
        if (projectArea == null) {
            // Without a project area there is no process to advise, so the connection is saved
            // directly and the report stays null.
            savedExternalConnection = doSaveExternalRepositoryConnection(externalConnection, true);
        } else {
            SaveExternalRepositoryConnectionOperation operation =
                    new SaveExternalRepositoryConnectionOperation(externalConnection, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            // Only this path fills the operation report, which goes into the response so the
            // caller can see the advice results.
            report = process.adviseAndExecute(operation);
            savedExternalConnection = operation.getSavedItem();
        }
        // A response is always built, even when the report is null; client items are set only when
        // something was saved.
        IItemsResponse response = ProcessCommon.createItemsResponse();
        response.setOperationReport(report);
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

        // The connection is fetched first so that its project area can pick between a direct
        // delete and a process operation.
        IExternalRepositoryConnection externalConnection =
                fetchExternalRepositoryConnection(externalConnectionHandle, true);

        IProjectArea projectArea = null;
        IProjectAreaHandle handle = externalConnection.getProjectArea();
        if (handle != null) {
            try {
                // If the project area can no longer be found, projectArea stays null and the
                // connection is deleted directly, without process advice, so orphaned connections
                // can still be removed.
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
        // The filter matches connection names equal to the single string argument; only the first
        // match is fetched.
        q.filter(qm.name()._eq(q.newStringArg()));
        ServerQueryResult<IExternalRepositoryConnectionHandle> r =
                new ServerQueryResult<IExternalRepositoryConnectionHandle>(serverQueryService(), q, new Object[] {name});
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

        // The one-argument form always passes true, the same flag used by every fetch in this
        // class.
        return fetchExternalRepositoryConnection(handle, true);
    }

    @Override
    public IExternalRepositoryConnection[] getAllExternalRepositoryConnections() throws TeamRepositoryException {

        // No filter is set, so the query matches every external repository connection.
        BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel qm = BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
        ServerQueryResult<IExternalRepositoryConnectionHandle> r =
                new ServerQueryResult<IExternalRepositoryConnectionHandle>(serverQueryService(), q);
        List<IExternalRepositoryConnection> connections = toConnectionsList(r);
        return connections.toArray(new IExternalRepositoryConnection[connections.size()]);
    }

    private List<IExternalRepositoryConnection> toConnectionsList(
            ServerQueryResult<IExternalRepositoryConnectionHandle> aResult) throws TeamRepositoryException {

        // 100 is only the starting capacity of the list, not a limit on the number of connections.
        List<IExternalRepositoryConnection> connections = new ArrayList<IExternalRepositoryConnection>(100);
        try {
            // Each handle is fetched one at a time as the result is walked, so large results make
            // one fetch per connection.
            while (aResult.hasNext()) {
                connections.add(fetchExternalRepositoryConnection(aResult.next(), true));
            }
        } finally {
            // The result is closed in finally, so it is released even when a fetch throws; the
            // exception still reaches the caller.
            aResult.close();
        }
        return connections;
    }
}
