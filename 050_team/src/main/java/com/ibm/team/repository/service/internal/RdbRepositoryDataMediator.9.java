package com.ibm.team.repository.service.internal;
import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.VersionTable;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator,
        IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

    protected static final Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);
    private final IComponentMetadataProviderManagerService cmpms;
    private final AbstractTransactionalCurrentStateCache currentCache2;
    /**
     * Changes held here are not in the database yet. Lookups below consult them before the
     * database or the cache.
     */
    private PendingRepositoryChanges pendingRepositoryChanges = new PendingRepositoryChanges();
    private ArrayList<IRepositoryDataMediatorListener> listeners = new ArrayList<>();

    @Override
    public IContentClaimInfo fetchContentClaimInfo(UUID contentID) throws InternalRepositoryException {
        IContentClaimInfo ci = null;
        if (logger.isDebugEnabled()) {
            logger.debug(Msg.create("-- start fetchContentClaimInfo ==> ", contentID)); //$NON-NLS-1$
        }

        try {
            ContentStorage fs = newContentStorage();
            ci = fs.getClaimInfo(contentID);
        } catch (ContentStorageException e) {
            // A storage failure is logged with its cause and rethrown as an
            // InternalRepositoryException that names the content id.
            String msg = NLS
                    .bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetchContentClaimInfo"), contentID); //$NON-NLS-1$
            logger.error(msg, e);
            throw new InternalRepositoryException(msg, e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("-- end fetchContentClaimInfo, returning =>" + ci); //$NON-NLS-1$
        }
        return ci;
    }

    public void addListener(IRepositoryDataMediatorListener l) {
        // A null listener is rejected at once, so the list never holds null. Adding the same
        // listener twice keeps both entries.
        if (l == null) {
            throw new NullPointerException();
        }
        listeners.add(l);
    }

    /**
     * Clean up old content that is no longer referenced.
     * @throws TeamRepositoryException
     */
    @Override
    public void findAndRemoveOldUnreferencedContent() throws TeamRepositoryException {
        ContentStorage fs = newContentStorage();
        ContentStorage.ItemFetcher fetcher = getFetcher();
        fs.findAndRemoveOldUnreferencedContent(fetcher);
    }

    /**
     * Returns a ContentStorage.ItemFetcher that fetches complete items.
     * @return a ContentStorage.ItemFetcher
     */
    private ContentStorage.ItemFetcher getFetcher() {
        // Content cleanup is handed a fetcher that always loads complete items through this
        // mediator, so pending changes and the current transaction apply.
        return new ContentStorage.ItemFetcher() {
            @Override
            public Item doFetchItem(ItemHandle itemHandle) throws TeamRepositoryException {
                return RdbRepositoryDataMediator.this.fetchItem(itemHandle, RdbRepositoryDataMediator.COMPLETE);
            }

        };
    }

    @Override
    public void unclaimContent(UUID contentId) throws TeamRepositoryException {
        ContentStorage fs = newContentStorage();
        fs.unclaimContent(contentId);
    }

    @Override
    public List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle stateHandle,
            IConfiguration configuration) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        try {
            return vt.getPredecessorConfigurations(stateHandle, configuration, getSubconfigurationsTable());
        } catch (ItemNotFoundException e) {
            PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(stateHandle);
            if (prc == null) {
                throw e;
            }
            return Collections.emptyList();
        }
    };

    @Override
    public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle predecessorConfiguration) throws TeamRepositoryException {
        // Pending changes for this item are executed before the version table is written.
        // Otherwise the predecessor update would run against rows the pending change has not yet
        // written.
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            executePendingChanges();
        }
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);
        vt.setPredecessorConfiguration(itemHandle, TeamServiceContext.getCurrent().getConfiguration(), predecessorConfiguration, getSubconfigurationsTable());
    };

    @Override
    public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getOriginalStreamForState(stateHandle, getConfigurationTable());
    }

    @Override
    public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>> getItemHistory(
            T itemHandle, IConfiguration[] configurations) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        try {
            return vt.getItemHistory(itemHandle, configurations, getQueryableTable(itemHandle), getConfigurationTable(), getSubconfigurationsTable());
        } catch (ItemNotFoundException e) {
            // Same rule as in getPredecessorConfigurations: a missing item with a pending change
            // yields an empty map, not an error.
            PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
            if (prc == null) {
                throw e;
            }
            return Collections.emptyMap();
        }

    }

    /**
     * Gets configurations containing a given item.
     * @param itemHandle
     * @param includeBaselines
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines, boolean findSpecificState)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getConfigurationsForConfigurationTypesContainingItem(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY, findSpecificState);
    }

    /**
     * Gets configurations containing a given item.
     * @param itemHandle
     * @param configurationQueryTypes
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes, boolean findSpecificState) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getConfigurationsContainingItem(itemHandle, configurationQueryTypes, findSpecificState, getConfigurationTable());
    }

    /**
     * Gets components containing a given item.
     * @param itemHandle
     * @param includeBaselines
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines, boolean findSpecificState)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getComponentsForConfigurationTypesContainingItem(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY, findSpecificState);
    }

    /**
     * Gets configurations containing a given item history.
     * @param itemHandle
     * @param includeBaselines
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines)
            throws TeamRepositoryException {
        // Initialise with the correct configuration types
        return getConfigurationsForConfigurationTypesContainingItemHistory(itemHandle,
                includeBaselines ? ConfigurationQueryType.STREAMS_AND_BASELINES : ConfigurationQueryType.STREAMS_ONLY);
    }

    /**
     * Gets components containing a given item.
     * @param itemHandle
     * @param configurationQueryTypes
     * @param findSpecificState
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes, boolean findSpecificState) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getComponentsContainingItem(itemHandle, configurationQueryTypes, findSpecificState, getConfigurationTable(), getComponentTable());
    }

    /**
     * Gets configurations containing a given item history.
     * @param itemHandle
     * @param configurationQueryTypes
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItemHistory(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(itemHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        return vt.getConfigurationsContainingItemHistory(itemHandle, configurationQueryTypes, getConfigurationTable());
    }

    private Table getConfigurationTable() throws MappingException {
        // The configuration, component and subconfiguration tables all come from the provider
        // registered for the com.ibm.team.vvc package.
        IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
        return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
    }

    private Table getComponentTable() throws MappingException {
        IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
        return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getComponent()).getTable();
    }

    @Override
    public boolean isStateInConfiguration(IConfigurationAwareItemHandle stateHandle, IConfiguration configuration) throws TeamRepositoryException {
        // A null configuration is rejected here, since the change-set check below calls it
        // directly.
        if (configuration == null) {
            throw new TeamRepositoryException("configuration must not be null"); //$NON-NLS-1$
        }

        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        // A change set is checked with explicit set to false, so a state in the change set's
        // predecessor also counts. Streams and baselines use a separate lookup.
        if (configuration.isChangeSet()) {
            // is contained in the change set or in its predecessor
            return vt.isStateInChangeSet(stateHandle, configuration, false);
        } else {
            // configuration can be a stream or baseline
            return vt.isStateInStreamOrBaseline(stateHandle, configuration);
        }
    }

    @Override
    public boolean isStateExplicitlyInChangeSet(IConfigurationAwareItemHandle stateHandle, IConfiguration changeSetConfiguration) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        // Passing true limits the match to states recorded in the change set itself, leaving out
        // its predecessor.
        return vt.isStateInChangeSet(stateHandle, changeSetConfiguration, true);
    }

    /**
     * Fetch the state handles in the given committed change set for the non-abstract item types of the packages provided.
     * @param changeSet the change set to examine
     * @param packages the packages that correspond to the items required.
     * @return the state handles found
     * @throws TeamRepositoryException
     */
    @Override
    public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSet changeSet, Collection<EPackage> packages) throws TeamRepositoryException {
        if (changeSet == null) {
            throw new IllegalArgumentException("changeSet must not be null"); //$NON-NLS-1$
        }
        // Only committed change sets are accepted. Any other state is rejected before any table is
        // queried.
        if (changeSet.getState() != ChangeSetState.COMMITTED_LITERAL) {
            throw new IllegalArgumentException("change set must be committed: " + changeSet); //$NON-NLS-1$
        }

        List<IConfigurationAwareItemHandle> stateHandles = new ArrayList<>();

        for (EPackage aPackage : packages) {
            IComponentMetadataProvider provider = cmpms.getProviderForPackage(aPackage.getNsURI());

            for (ItemTableMap tableMap : provider.getAllTableMapsWithVersionTables()) {
                EClass itemClass = tableMap.getItemClass();
                // Abstract classes are skipped and each concrete class with a version table is
                // queried on its own. An empty package collection yields an empty array.
                if (!itemClass.isAbstract()) {
                    stateHandles.addAll(serviceFor(itemClass).fetchStateHandlesInChangeSet(getTxConnection(), changeSet));
                }

            }
        }
        return stateHandles.toArray(new IConfigurationAwareItemHandle[stateHandles.size()]);
    }

    private Table getVersionTable(@SuppressWarnings("rawtypes") IItemHandle itemHandle) throws MappingException {
        // The metadata provider is chosen by the namespace URI of the handle's item type, and the
        // table map by its EClass. getQueryableTable follows the same rule but returns the item
        // table instead of the version table.
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(itemHandle.getItemType().getNamespaceURI());

        EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
        ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
        return map.getVersionTable();
    }

    private Table getQueryableTable(@SuppressWarnings("rawtypes") IItemHandle itemHandle) throws MappingException {
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(itemHandle.getItemType().getNamespaceURI());

        EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
        ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
        return map.getTable();
    }

    @Override
    public IConfigurationHandle getSubconfiguration(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        List<Table> vTableList = Collections.singletonList(getVersionTable(stateHandle));
        VersionTable vt = new VersionTable(getTxConnection(), getProvider(), vTableList, null);

        IConfiguration composite = TeamServiceContext.getCurrent().getConfiguration();
        // A state created in this transaction has no database row yet, so a null here falls back
        // to the pending changes instead of failing at once.
        IConfigurationHandle configHandle = vt.getSubconfigurationForItem(stateHandle, composite, getSubconfigurationsTable());
        // if the item handle is for current changes then we won't have
        // anything about it in the database. The pending change will have information in the case of SetSubConfiguration
        if (configHandle == null) {
            IConfiguration[] configs = pendingRepositoryChanges.getConfigurationsForHandle(stateHandle);
            if (configs != null) {
                // Pending-change configurations are read with index 1 as the subconfiguration and
                // index 0 as the aggregate. When no subconfiguration is set, the aggregate is used
                // only if it has exactly one subconfiguration. With zero or several, nothing is
                // chosen and the method throws below.
                IConfiguration subConfig = configs[1];
                if (subConfig != null) {
                    configHandle = subConfig;
                } else {
                    // could be going from a single subconfig to the default.
                    IConfiguration aggregate = configs[0];
                    if (aggregate.getSubconfigurations() != null && aggregate.getSubconfigurations().size() == 1) {
                        configHandle = (IConfigurationHandle) aggregate.getSubconfigurations().get(0);
                    }
                }
            }
        }

        if (configHandle == null) {
            throw new ItemNotFoundException(stateHandle);
        }
        return configHandle;
    }

    // the subconfigurations table exists only when fine grained components are enabled
    private Table getSubconfigurationsTable() throws MappingException {
        if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
            IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc"); //$NON-NLS-1$
            return vvcMetadataProvider.getSchemaMap().getSchema().getTable("Configuration.subconfigurations"); //$NON-NLS-1$
        }
        return null;
    }

    public static class DefaultSubconfigurationUnsetException extends InternalRepositoryException {
    };

    public boolean itemStateIsCurrent(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            return false;
        }

        // A handle with no state id cannot be stale. It counts as current only when it still names
        // an item id and type.
        if (!itemHandle.hasStateId()) {
            if (itemHandle.getItemId() != null && itemHandle.getItemType() != null) {
                // no staleness info provided anyway
                return true;
            }

            return false;
        }

        IItemHandle stateHandle = null;
        // A pending change wins over the cache, because it holds this transaction's newer state. A
        // pending delete leaves stateHandle null, so the handle counts as not current.
        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            if (!prc.isDelete()) {
                stateHandle = prc.getLatestChange().getStateHandle();
            }
        } else if (!itemHandle.isUnmanaged()) {
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            ManagedItem item = (ManagedItem) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
            if (item != null) {
                stateHandle = item.getStateHandle();
            }
        }
        if (stateHandle == null) {
            return false;
        }

        // Current means the latest known state has the same item id and the same state id as the
        // given handle. A latest state with no state id never matches.
        if (stateHandle.hasStateId()) {
            if (itemHandle.sameItemId(stateHandle) && itemHandle.sameStateId(stateHandle)) {
                // I.e. item is not stale
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Returns null for a null handle, for a pending delete, and for an unmanaged handle with no
     * pending change. It also returns null when the cache has no entry.
     */
    public IItemHandle getCurrentState(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            return null;
        }
        IItemHandle stateHandle = null;

        PendingRepositoryChange prc = pendingRepositoryChanges.getPendingChange(itemHandle);
        if (prc != null) {
            if (!prc.isDelete()) {
                stateHandle = prc.getLatestChange().getStateHandle();
            }
        } else if (!itemHandle.isUnmanaged()) {
            ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
            ManagedItem item = (ManagedItem) currentCache2.get(itemHandle, getConnectionProvider(), curTxnStatus, false);
            if (item != null) {
                stateHandle = item.getStateHandle();
            }
        }
        return stateHandle;
    }

    public IItem fetchItemIfNotCurrent(IItem item, String[] properties) throws TeamRepositoryException {
        if (item == null) {
            return item;
        }

        IItemHandle itemHandle = item.getStateHandle();
        if (itemStateIsCurrent(itemHandle)) {
            // Both checks compare the array by identity with COMPLETE, not by content. A different
            // array that lists the same names goes through the per-property loop below. When the
            // COMPLETE array itself is passed, a current item is returned as it is.
            if (properties == IRepositoryItemService.COMPLETE && item.isComplete()) {
                return item;
            }

            if (properties == IRepositoryItemService.COMPLETE) {
                return item;
            }

            // One unset property is enough to refetch the whole requested set from the database.
            for (String propertyName : properties) {
                if (!item.isPropertySet(propertyName)) {
                    // some required property is not set, need to go to database
                    return fetchItem((ItemHandle) itemHandle, properties);
                }
            }
            // All properties are already set
            return item;
        } else {
            // item is out of date, need to go to database
            return fetchItem((ItemHandle) itemHandle, properties);
        }
    }

    public IItem fetchItemIfNotCurrent(IItem item) throws TeamRepositoryException {
        if (item == null) {
            return item;
        }

        // A stale item is refetched with the properties it already has set, so the caller gets the
        // same shape at the current state.
        IItemHandle itemHandle = item.getStateHandle();
        if (itemStateIsCurrent(itemHandle)) {
            return item;
        } else {
            // item is out of date, need to go to database
            String[] properties = ItemUtil.getItemProperties(item);
            return fetchItem((ItemHandle) itemHandle, properties);
        }
    }

    @Override
    public long calculateItemStorageSize(IItemHandle[] itemHandles) throws TeamRepositoryException {

        getCurrentTransactionStatus();
        // The mediator service is picked from the first handle's class, so every handle is
        // expected to have that same type. An empty array fails here with an index error.
        EClass clazz = getEClassForHandle(itemHandles[0]);
        IMediatorService mediatorService = serviceFor(clazz);
        Connection conn = getTxConnection();

        return mediatorService.calculateItemStorageSize(conn, itemHandles);

    }

    @Override
    public long getReferencedContentSize(IItemHandle[] itemHandles) throws TeamRepositoryException {
        ContentStorage contentStorage = newContentStorage();
        return contentStorage.getReferencedContentSize(itemHandles);

    }

}
