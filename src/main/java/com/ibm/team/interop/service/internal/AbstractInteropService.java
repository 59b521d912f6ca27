/*
 * Provides the shared base for the interop server service: it looks up repository services, holds
 * process-wide sync settings and counters, and offers helpers that fetch sync rules, sync info,
 * connections and links. All configuration and job state sits in static fields, so every instance
 * of any subclass reads and writes the same values, and the two configurable flags are guarded by
 * one lock object. The outgoing-sync and new-contributor flags are read from the service
 * configuration on each query until a client setter pins them. Outgoing synchronization goes
 * through queueSynchronizeOutgoing, which relies on the subclass to find or save the proxy that
 * links an item to its external counterpart and to enqueue the request for that proxy.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;

public abstract class AbstractInteropService extends AbstractService implements IInteropServiceStrings {
	/**
	 * Configuration key read by synchronizeAllNewContributors while no client has set the value.
	 */
	private static final String CONFIG_PROPERTY_SYNCHRONIZE_ALL_NEW_CONTRIBUTORS = "service.synchronizeAllNewContributors"; //$NON-NLS-1$

	
	/**
	 * Monitor guarding the two configurable flags and their set-by-client markers; subclasses
	 * reach it through syncJobLock().
	 */
	private static Object						fSyncJobLock = new Object();
	/**
	 * Cached outgoing-sync flag; null until first read, and overwritten from configuration on
	 * every isOutgoingSyncEnabled call unless fOutgoingSyncEnabledSetByClient is true.
	 */
	private static Boolean 						fOutgoingSyncEnabled;
	private static boolean						fOutgoingSyncEnabledSetByClient;
	private static Boolean	fSynchronizeAllNewContributors;
	/**
	 * Boxed Boolean initialised to false, so the unboxing in synchronizeAllNewContributors does
	 * not throw before a client has set the value.
	 */
	private static Boolean						fSynchronizeAllNewContributorsSetByClient = false;
	private static boolean						fOutgoingSyncDisabledWarningGiven;
	private static boolean						fSyncJobRunning;
	
	private final static Log fSyncJobLog = LogFactory.getLog("com.ibm.team.interop.service.outgoingSyncJob");  //$NON-NLS-1$
	private final static Log fStatsLog = LogFactory.getLog("com.ibm.team.interop.service.stats");  //$NON-NLS-1$
	/**
	 * One statistics object held in a static field and shared by all instances.
	 */
	private final static SyncStatistics fSyncStats = new SyncStatistics();
	
	protected final static String[] STATE_HANDLE_PROPERTIES = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY };
	protected final static String[] PREDECESSOR_STATE_HANDLE_PROPERTIES = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.MODIFIED_PROPERTY,
		IAuditable.PREDECESSOR_STATE_PROPERTY};
	protected final static String[] SYNC_STATUS_PROPERTIES = { IExternalProxy.SYNC_STATUS_PROPERTY };
	
	
	protected final static int MAX_SAVE_TRY_COUNT = 5;
	
	protected final static int DEFAULT_OUTGOING_SLEEP_TIME_SECONDS = 60;
	
	protected static final String CONFIG_PROPERTY_MAX_SYNC_THREADS = "service.maxsyncthreads"; //$NON-NLS-1$
	protected static final String CONFIG_PROPERTY_OUTGOING_SYNC_ENABLED = "service.outgoingSyncEnabled"; //$NON-NLS-1$

	protected static final String UNKNOWN_VALUE = "<unknown>"; //$NON-NLS-1$
	
	/**
	 * Distributed map holding Date values keyed by string; it stays null until a subclass stores
	 * one through lastSyncRuleTimeMap(aMap).
	 */
	private static IDistributedOperationService.IDistributedMap<String, Date>	fgLastSyncRuleTimeMap;
	
	
	/**
	 * lastSyncRuleTime value used to indicate a sync is in progress, so should find another sync rule
	 */
	protected static final Date SYNC_IN_PROGRESS = new Date(0L);

	/**
	 * Extension registries keyed by manager or transformer id; getItemManager resolves ids through
	 * the item manager registry, and the accessors below return these static instances.
	 */
	private static final InteropExtensionRegistry<IInteropItemManager> fgItemManagerRegistry = new InteropExtensionRegistry<IInteropItemManager>("itemManager", "itemManager", IInteropItemManager.class); //$NON-NLS-1$ //$NON-NLS-2$
	private static final InteropExtensionRegistry<IInteropExternalManager> fgExternalManagerRegistry = new InteropExtensionRegistry<IInteropExternalManager>("externalManager", "externalManager", IInteropExternalManager.class); //$NON-NLS-1$ //$NON-NLS-2$
	private static final InteropExtensionRegistry<IValueTransformer> fgValueTransformerRegistry = new InteropExtensionRegistry<IValueTransformer>("valueTransformer", "valueTransformer", IValueTransformer.class); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Count of running sync tasks shared by all instances; the increment and decrement methods do
	 * not lock on their own, and runningSyncTaskCountLock() returns the shared monitor available
	 * to guard them.
	 */
	private static int fgRunningSyncTaskCount = 0;
	private static Object fgRunningSyncTaskCountLock = new Object();
	protected static final int MINIMUM_CONCURRENT_SYNC_TASKS = 2;
	protected int runningSyncTaskCount() {
		return fgRunningSyncTaskCount;
	}
	protected void incrRunningSyncTaskCount() {
		++fgRunningSyncTaskCount;
	}
	protected void decrRunningSyncTaskCount() {
		--fgRunningSyncTaskCount;
	}
	protected Object runningSyncTaskCountLock() {
		return fgRunningSyncTaskCountLock;
	}

	
	protected InteropExtensionRegistry<IValueTransformer> valueTransformerRegistry() {
		return fgValueTransformerRegistry;
	}

	protected InteropExtensionRegistry<IInteropExternalManager> externalManagerRegistry() {
		return fgExternalManagerRegistry;
	}

	protected InteropExtensionRegistry<IInteropItemManager> itemManagerRegistry() {
		return fgItemManagerRegistry;
	}

	protected boolean isOutgoingSyncDisabledWarningGiven() {
		return fOutgoingSyncDisabledWarningGiven;
	}

	/**
	 * Setter overload that shares the getter's name; the flag is static, so setting it affects
	 * every instance.
	 */
	protected void isOutgoingSyncDisabledWarningGiven(boolean aBoolean) {
		fOutgoingSyncDisabledWarningGiven = aBoolean;
	}

	protected boolean isSyncJobRunning() {
		return fSyncJobRunning;
	}

	/**
	 * Setter overload for the static running flag; it takes no lock itself.
	 */
	protected void isSyncJobRunning(boolean b) {
		fSyncJobRunning = b;
	}

	protected Log syncJobLog() {
		return fSyncJobLog;
	}


	protected Object syncJobLock() {
		return fSyncJobLock;
	}

	protected Log statsLog() {
		return fStatsLog;
	}

	protected SyncStatistics syncStats() {
		return fSyncStats;
	}

	protected IRepositoryItemService itemService() {
		return (IRepositoryItemService) getService( IRepositoryItemService.class);
	}

	/**
	 * Fetches the link service and then asks it for its library interface, which carries the link
	 * queries used by findLinkedItemHandles.
	 */
	protected ILinkServiceLibrary linkService() {
		ILinkService linkJazzService = (ILinkService) getService(ILinkService.class);
		return (ILinkServiceLibrary) linkJazzService.getServiceLibrary(ILinkServiceLibrary.class);
	}

	protected IProcessServerService processServerService() {
		return (IProcessServerService) getService( IProcessServerService.class);
	}

	protected IServerQueryService serverQueryService() {
		return (IServerQueryService) getService( IServerQueryService.class);
	}

	protected IChangeEventService changeEventService() {
		return (IChangeEventService) getService( IChangeEventService.class);
	}

	protected ITransactionService transactionService() {
		return (ITransactionService) getService( ITransactionService.class );
	}

	protected IImpersonationService impersonationService() {
		return	((IImpersonationService) getService( IImpersonationService.class));
	}

	protected IContributorService contributorService() {
		return	((IContributorService) getService( IContributorService.class));
	}

	protected IDistributedOperationService distributedService() {
		return (IDistributedOperationService) getService( IDistributedOperationService.class);
	}

	/**
	 * Pins the value for every instance; from then on synchronizeAllNewContributors stops
	 * consulting the configuration, since the flag set here is not reset by this class.
	 */
	public  void setSynchronizeAllNewContributors(boolean enabled) {
		synchronized(syncJobLock()) {
			fSynchronizeAllNewContributors = new Boolean(enabled);
			fSynchronizeAllNewContributorsSetByClient = true;
		}
	}

	protected IDistributedOperationService.IDistributedMap<String, Date> lastSyncRuleTimeMap() {
		return fgLastSyncRuleTimeMap;
	}

	/**
	 * Installs the shared map for all instances; lastSyncRuleTimeMap() returns null until this is
	 * called.
	 */
	protected void lastSyncRuleTimeMap(IDistributedOperationService.IDistributedMap<String, Date> aMap) {
		fgLastSyncRuleTimeMap = aMap;
	}

	/**
	 * Returns whether outgoing synchronization is enabled, read from the
	 * configuration unless a client has set it explicitly.
	 * 
	 * @return boolean
	 */
	protected boolean isOutgoingSyncEnabled() {
		synchronized(syncJobLock()) {
			// While unpinned the configuration is read on every call, so a configuration change
			// takes effect at the next call.
			if (! fOutgoingSyncEnabledSetByClient) {
				fOutgoingSyncEnabled = getBooleanConfigProperty(CONFIG_PROPERTY_OUTGOING_SYNC_ENABLED);
			}
			// If the configuration gives no value, the flag defaults to false, so outgoing sync
			// stays off unless it is enabled.
			if (fOutgoingSyncEnabled == null) {
				fOutgoingSyncEnabled = Boolean.FALSE;
			}
			return fOutgoingSyncEnabled.booleanValue();
		}
	}
	
	/**
	 * Pins the outgoing-sync flag for all instances; isOutgoingSyncEnabled stops reading
	 * configuration after this.
	 */
	public void setOutgoingSyncJobState(boolean enabled) {
		synchronized(syncJobLock()) {
			fOutgoingSyncEnabled = new Boolean(enabled);
			fOutgoingSyncEnabledSetByClient = true;
		}
	}
	
	
	/**
	 * Returns whether all new contributors are synchronized, read from the
	 * configuration unless a client has set it explicitly.
	 * 
	 * @return boolean
	 */
	protected boolean synchronizeAllNewContributors() {
		synchronized(syncJobLock()) {
			if (! fSynchronizeAllNewContributorsSetByClient) {
				fSynchronizeAllNewContributors = getBooleanConfigProperty(CONFIG_PROPERTY_SYNCHRONIZE_ALL_NEW_CONTRIBUTORS);
			}
			// Same null-to-false default as in isOutgoingSyncEnabled.
			if (fSynchronizeAllNewContributors == null) {
				fSynchronizeAllNewContributors = Boolean.FALSE;
			}
			return fSynchronizeAllNewContributors.booleanValue();
		}
	}


	/**
	 * Returns the queued request so the caller can keep a reference to it; exceptions from proxy
	 * lookup, proxy saving or enqueueing propagate unchanged.
	 */
	protected ProxySyncTask.SyncRequest queueSynchronizeOutgoing(IItemHandle itemHandle,
			IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle, boolean isNestedSync, boolean unblocking)
			throws TeamRepositoryException {
		IExternalProxyHandle proxyHandle = findProxyHandleForItem(itemHandle);
		// An item with no proxy link first gets a new, empty proxy saved against it, because
		// requests are queued per proxy handle.
		if (proxyHandle == null) {
			ExternalProxy proxy = (ExternalProxy) InteropFactory.INSTANCE.createExternalProxy();
			proxyHandle = doSaveProxy(proxy, false, null, null, null, itemHandle);
		}
		// OUTGOING selects the outgoing direction; the nested and unblocking flags are passed
		// through unchanged.
		ProxySyncTask.SyncRequest request = new ProxySyncTask.SyncRequest(ProxySyncTask.Operation.OUTGOING, itemHandle, syncedXstateHandle, syncRuleHandle, isNestedSync, unblocking);
		addSyncRequest(proxyHandle, request);
		return request;
	}

	/**
	 * Fetches the complete connection item and fills its username and password from its stored
	 * credentials; with clearPassword true a present password is replaced by the EMPTY constant
	 * and a missing one stays null, and with no stored credentials both fields become null.
	 */
	protected IExternalRepositoryConnection fetchExternalRepositoryConnection(IExternalRepositoryConnectionHandle handle, boolean clearPassword) throws TeamRepositoryException {
		if (handle == null) {
			throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$
		}
		return new Credentials().normalize((IExternalRepositoryConnection) itemService().fetchItem(handle, IRepositoryItemService.COMPLETE), clearPassword);
	}

	/**
	 * Returns null when the rule has no project area; otherwise fetches the full project area
	 * item.
	 */
	protected IProjectArea getSyncRuleProjectArea(ISyncRule syncRule) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = syncRule.getProjectArea();
		if (projectAreaHandle != null) {
			return (IProjectArea) itemService().fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when no interop item links exist for the type, so callers
	 * must check for null; the query time is logged only at debug level.
	 */
	protected List<IItemHandle> findLinkedItemHandles(IItemType itemType, boolean wantProxies) throws TeamRepositoryException {
		long startTime = System.currentTimeMillis();
		// Searches links of the interop item link type whose target has the given item type,
		// collecting all remaining results with getAllLinksFromHereOn.
		Collection links = linkService().findLinksByTargetItemType(new String[] { "com.ibm.team.interop.linktype.item"}, //$NON-NLS-1$
				itemType).getAllLinksFromHereOn();  
		long stopTime = System.currentTimeMillis();
		if (syncJobLog().isDebugEnabled()) {
			long duration = stopTime - startTime;
			syncJobLog().debug(NLS.bind("Query for items linked to proxies returned {0} results in {1}ms", Integer.valueOf(links.size()), new Object[] { Long.valueOf(duration) })); //$NON-NLS-1$
		}
		if (links == null || links.size() == 0) {
			return null;
		} 
		
		// Referenced handles carrying a state id are replaced by plain item handles
		List<IItemHandle> handles = new LinkedList<IItemHandle>();
		Iterator i = links.iterator();
		while (i.hasNext()) {
			ILink link = (ILink) i.next();
			// The link source is the proxy and the target is the synchronized item, as
			// findProxyHandleForItem also assumes, so wantProxies picks which end to return.
			IReference target = wantProxies?link.getSourceRef():link.getTargetRef();
			IItemHandle itemHandle = ((IItemReference)target).getReferencedItem();
			// Example: a handle for item X at state S becomes a handle for X with a null state id,
			// so it names the item rather than one of its states.
			if (itemHandle.hasStateId()) {
				handles.add(itemType.createItemHandle(itemHandle.getItemId(), null));
			} else {
				handles.add(itemHandle);
			}
		}
		
		return handles;
	}

	/**
	 * Looks the item type up in the registry by the EMF class name of SyncInfo within the
	 * com.ibm.team.interop namespace; getSyncInfo uses it to create a new SyncInfo.
	 */
	public IItemType getSyncInfoItemType() {
		return IItemType.IRegistry.INSTANCE.getItemType(InteropPackage.eINSTANCE.getSyncInfo().getName(), "com.ibm.team.interop"); //$NON-NLS-1$
	}


	/**
	 * @param update if true returns update copy of SyncInfo if sync rule references sync info.
	 * If false may return a current copy of SyncInfo.  If sync rule references sync info, but 
	 * referenced sync info is not found an exception will be thrown.
	 * 
	 */
	protected SyncInfo getSyncInfo(ISyncRule syncRule, boolean update) throws TeamRepositoryException {
		SyncInfoHandle syncInfoHandle = ((SyncRule)syncRule).getSyncInfo();
		if (syncInfoHandle == null) {
			// With update requested and no stored info, a new unsaved SyncInfo is returned for the
			// caller to fill and save.
			if (update) {
				return (SyncInfo) getSyncInfoItemType().createItem();
			}
			return null;
		}
		SyncInfo syncInfo = (SyncInfo) itemService().fetchItem(syncInfoHandle, IRepositoryItemService.COMPLETE);
		if (update) {
			// A working copy is returned for updates, leaving the fetched item unchanged.
			return (SyncInfo) syncInfo.getWorkingCopy();
		}
		return syncInfo;
	}

	/**
	 * Given an item handle finds a proxy handle for the item.
	 * @param itemHandle
	 * @return proxy handle for item or <code>null</code> if no proxy handle can be found.
	 */
	protected IExternalProxyHandle findProxyHandleForItem(IItemHandle itemHandle) throws TeamRepositoryException {
		// The subclass decides how the proxy link is found; the proxy is the link's source end.
		ILink link = findProxyLinkForItem(itemHandle);
		if (link == null) {
			return null;
		}
		return (IExternalProxyHandle) ((IItemReference)link.getSourceRef()).getReferencedItem();
	}

	protected IInteropItemManager getItemManager(String managerId) throws TeamRepositoryException {
		// A rule with no item manager id fails here rather than at the registry lookup.
		if (managerId == null || managerId.length() == 0) {
			throw new TeamRepositoryException("No item manager defined in sync rule");  //$NON-NLS-1$
		}
		IInteropItemManager itemManager = (IInteropItemManager) itemManagerRegistry().getExtensionService(managerId);
		if (itemManager == null) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.getClientString("InteropService.ERROR_CANNOT_LOAD_ITEM_MANAGER"), managerId, new Object[0])); //$NON-NLS-1$
		}
		// Wraps the found manager together with the transaction service in an ItemManagerProxy, so
		// callers get the wrapper, not the registered instance.
		return new ItemManagerProxy(itemManager, transactionService()); 
	}

	protected String logPrefix(IItemHandle itemHandle) {
		// Example: an item of a type named Foo with id X yields the text Foo, a space, X, a colon
		// and a trailing space.
		return String.format("%s %s: ", itemHandle.getItemType().getName(), itemHandle.getItemId().toString()); //$NON-NLS-1$
	}

	/**
	 * Returns null when the item has no proxy link, which findProxyHandleForItem passes on as a
	 * null handle.
	 */
	protected abstract ILink findProxyLinkForItem(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * queueSynchronizeOutgoing calls this with create false, no state, rule or URI, and the item
	 * as target to save a new proxy, and uses the result as the proxy handle.
	 */
	protected abstract IExternalProxy doSaveProxy(ExternalProxy proxy, boolean create, ExternalState st, ISyncRule syncRule,
			URI xUri, IItemHandle target) throws TeamRepositoryException;

	/**
	 * Receives each outgoing request keyed by the proxy handle found or created for the item.
	 */
	protected abstract void addSyncRequest(IExternalProxyHandle proxyHandle, ProxySyncTask.SyncRequest syncRequest) throws TeamRepositoryException;

}
