package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.internal.rdb.PluggableJdbcDbBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.mapping.internal.util.AbstractQueryableJPIMappingHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableItemURLUpdateHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingInsertHelper;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingRemover;
import com.ibm.team.repository.service.mapping.internal.util.QueryableJPIMappingUpdateHelper;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every operation runs on the connection from getTxConnection, inside the caller's transaction;
 * nothing here commits or closes it.
 */
public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator,
        IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

    private final IComponentMetadataProviderManagerService cmpms;

    @Override
    public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException {
        // Each context query is handed to the item context service with the current transaction's
        // connection.
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.isUserInContext(connection, contributorId, contextId);
    }

    @Override
    public List<String> fetchMemberContexts(ContextMember member) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchMemberContexts(connection, member);
    }

    @Override
    public List<String> fetchAllContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchAllContexts(connection);
    }

    @Override
    public List<String> fetchPublicContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchPublicContexts(connection);
    }

    @Override
    public List<String> fetchPubliclyVisibleContexts() throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchPubliclyVisibleContexts(connection);
    }

    @Override
    public List<IContributorHandle> fetchContextMembers(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        List<String> contributorIds = mediatorService.fetchContextMembers(connection, contextId);
        // A null from the service is passed through as null, not turned into an empty list, so
        // callers must handle both.
        if (contributorIds == null)
            return null;
        // The capacity is only an upper bound, because the context's own id and the public context
        // are dropped below.
        List<IContributorHandle> contributors = new ArrayList<IContributorHandle>(contributorIds.size());
        for (Iterator<String> it = contributorIds.iterator(); it.hasNext();) {
            String contributorId = it.next();
            // skip the context itself and the public context
            if (contributorId.equals(contextId.getUuidValue()) || isPublicContext(contributorId) )
                continue;
            IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contributorId), null);
            contributors.add( handle );
        }
        return contributors;
    }

    /**
     * Exact, case-sensitive string comparison against the public context's UUID value.
     */
    private boolean isPublicContext(String memberId) {
        return memberId.equals(IContext.PUBLIC.getUuidValue());
    }

    @Override
    public UUID fetchContextId(String contextURL) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchContextId(connection, contextURL);
    }

    @Override
    public List<String> fetchContextURLsForID(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.fetchContextURLsForID(connection, contextId);
    }

    @Override
    public void addContextURLMapping(String contextURL, UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        mediatorService.addContextURLMapping(connection, contextURL, contextId);
    }

    @Override
    public void removeContextURLMapping(String contextURL) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        mediatorService.removeContextURLMapping(connection, contextURL);
    }

    @Override
    public List<String> removeContextURLMapping(UUID contextId) throws TeamRepositoryException {
        IItemContextMediatorService mediatorService = itemContextService();
        Connection connection = getTxConnection();
        return mediatorService.removeContextURLMapping(connection, contextId);
    }

    @Override
    public void updateURLsWithHashes(List<String> components) throws TeamRepositoryException {
        // Databases that don't need URL hashes return at once, and nothing is read or written.
        if (!cmpms.getDbProvider().needsUrlHashes()) {
            return;
        }

        ItemTableMap jpiMappingTable = getJPIItemTableMap();
        String jpiMappingTableDBName = jpiMappingTable.getQualifiedName();
        FeatureMap jpiAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Jpi());
        String jpiAttributeDBColumnName = jpiAttributeMap.getFirstAttributeColumn().getDbName();
        FeatureMap urlAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Url());
        String urlAttributeDBColumnName = urlAttributeMap.getFirstAttributeColumn().getDbName();

        // One helper is built for the JPI mapping table and reused for every component.
        QueryableItemURLUpdateHelper updateHelper = new QueryableItemURLUpdateHelper(cmpms.getMediatorDependencies(),
                jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName);
        for (String component : components) {
            // load the attributes that have URL strings
            doLoadMappingForComponent(component, updateHelper);
        }
    }

    @Override
    public void indexItemURLColumnsWithHashes(List<String> componentIds) throws TeamRepositoryException {
        // Without URL hashes there are no hash columns, so no indices are created.
        if (!getProvider().needsUrlHashes()) {
            return;
        }
        for (String componentId : componentIds) {
            ensureURLsAreIndexed(componentId);
        }
    }

    /**
     * Creates indices for hashed URL columns in every table of the component, including child
     * tables.
     */
    private void ensureURLsAreIndexed(String componentId) throws TeamRepositoryException {
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(componentId);
        // Only root item tables are listed here; child tables of many-valued helpers are reached
        // by the recursion below.
        List<ItemTableMap> itemTableMaps = provider.getSchemaMap().getRoots();
        for (ItemTableMap itemTableMap : itemTableMaps) {
            String packageNsUri = itemTableMap.getItemClass().getEPackage().getNsURI();
            ensureURLsAreIndexed(itemTableMap, packageNsUri);
        }
    }

    private void ensureURLsAreIndexed(TableMap tableMap, String packageNsUri)
            throws TeamRepositoryException {
        List<FeatureMap> featureMaps = tableMap.getFeatureMaps();
        for (FeatureMap featureMap : featureMaps) {
            ensureURLsAreIndexed(tableMap, featureMap, packageNsUri);
        }
    }

    private void ensureURLsAreIndexed(TableMap tableMap, FeatureMap featureMap, String packageNsUri)
            throws TeamRepositoryException {

        // Item references point at other items' tables and hold no URL text of their own, so they
        // are not walked.
        if (featureMap.isItemRef()) {
            return;
        }
        if (featureMap.isHelperRef()) {
            // A single-valued helper is inlined into the owning table, so its features are checked
            // against that same table; a many-valued helper lives in its own child table and is
            // walked as a separate table.
            if (!featureMap.isMany()) {
                List<FeatureMap> inlinedHelperFeatureMaps = featureMap.getFeatureMaps();
                for (FeatureMap inlinedHelperFeatureMap : inlinedHelperFeatureMaps) {
                    ensureURLsAreIndexed(tableMap, inlinedHelperFeatureMap, packageNsUri);
                }
                return;
            } else {
                ensureURLsAreIndexed( ((MultivaluedFeatureMap) featureMap).getChildTableMap(), packageNsUri);
                return;
            }
        }

        boolean isURLStringToHash = featureMap.isURLStringAttributeToHash();

        if (isURLStringToHash) {
            ISchema schema = tableMap.getTable().getSchema();
            Connection connection = getTxConnection();
            JdbcDB db = new JdbcDB(connection);
            JdbcDBBuilder aBuilder = new PluggableJdbcDbBuilder(db, schema, getProvider());
            try {
               // The conditional index definitions are updated before the builder runs so that its
               // create-only-new pass can include any index they add; indices already present on
               // the table are left as they are.
               cmpms.updateConditionalIndexes(tableMap, featureMap, packageNsUri);
               aBuilder.createOnlyNewIndicesForTable(tableMap.getTable());
            } catch (SQLException e) {
                // Any SQL failure is rethrown as a TeamRepositoryException naming the table, so
                // callers only handle the repository exception type.
                String message = NLS.bind("Failed to create hash column indices for {0}", tableMap.getTable().getName()); //$NON-NLS-1$
                throw TeamRepositoryExceptionHelper.wrapException(message, e);
            }
        }
    }

    protected boolean isDebugEnabled() {
        // Defaults to true when the property is unset, so debug is on unless the property is set
        // to something other than "true" (case-insensitive); for example "yes" turns it off.
        String isDebugEnabled = System.getProperty("com.ibm.team.serverrename.debug", Boolean.TRUE.toString()); //$NON-NLS-1$
        return isDebugEnabled.equalsIgnoreCase(Boolean.TRUE.toString());
    }

    @Override
    public void loadInitialQueryableURLMappingsForComponents(List<String> components) throws TeamRepositoryException {

        ItemTableMap jpiMappingTable = getJPIItemTableMap();
        FeatureMap jpiAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Jpi());
        FeatureMap urlAttributeMap = jpiMappingTable.getFeatureMap(RepositoryPackage.eINSTANCE.getJPIMapping_Url());

        String jpiMappingTableDBName = jpiMappingTable.getQualifiedName();
        String jpiAttributeDBColumnName = jpiAttributeMap.getFirstAttributeColumn().getDbName();
        String urlAttributeDBColumnName = urlAttributeMap.getFirstAttributeColumn().getDbName();

        // The two helpers differ only in the final flag, so each component is scanned twice: once
        // into the JPI mapping and once into the URL-to-URL mapping.
        QueryableJPIMappingInsertHelper insertHelper = new QueryableJPIMappingInsertHelper(cmpms.getDbProvider(),
                jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName, false);
        QueryableJPIMappingInsertHelper insertURLToURLMappingHelper = new QueryableJPIMappingInsertHelper(
                cmpms.getDbProvider(), jpiMappingTableDBName, jpiAttributeDBColumnName, urlAttributeDBColumnName, true);

        for (String component : components) {
            doLoadMappingForComponent(component, insertHelper);
            // load into the trivial mapping table
            doLoadMappingForComponent(component, insertURLToURLMappingHelper);
        }
    }

    @Override
    public void removeAllQueryableMappings() throws TeamRepositoryException {
        final IRow row = new QueryableJPIMappingRemover();
        final IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(getTxConnection(),
                cmpms.getMediatorDependencies());
        // The delete is queued on the receiver and only runs when pending changes are executed on
        // the next line.
        receiver.receiveDelete(row, 1, false);
        // Flushes the queued delete on the transaction connection before returning, so later steps
        // in the same transaction see the mappings gone.
        IRowReceiver.Locator.executePendingChanges(getTxConnection(), true);
    }

    @Override
    public void updateQueryableURLMappings(UUID mappingEventId) throws TeamRepositoryException {
        // This package id owns both the JPI mapping and mapping event tables; the same lookup is
        // used in getJPIItemTableMap.
        IComponentMetadataProvider jpiMappingMetadataProvider = cmpms
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$

        ItemTableMap mappingEventTable = jpiMappingMetadataProvider.getSchemaMap().getTableMap(
                RepositoryPackage.eINSTANCE.getMappingEvent());

        // URL changes are many-valued, so they are stored in a child table; the cast fails with
        // ClassCastException if the feature map is single-valued.
        ChildTableMap urlChangesChildMap = ((MultivaluedFeatureMap) mappingEventTable
                .getFeatureMap(RepositoryPackage.eINSTANCE.getMappingEvent_URLChanges())).getChildTableMap();
        FeatureMap oldURLColumnMap = urlChangesChildMap
                .getFeatureMap(RepositoryPackage.eINSTANCE.getURLChangeEvent_OldURL());
        FeatureMap newURLColumnMap = urlChangesChildMap
                .getFeatureMap(RepositoryPackage.eINSTANCE.getURLChangeEvent_NewURL());

        String urlChangesTableName = urlChangesChildMap.getQualifiedName();
        String oldURLColumnName = oldURLColumnMap.getFirstAttributeColumn().getDbName();
        String newURLColumnName = newURLColumnMap.getFirstAttributeColumn().getDbName();
        // The parent key and position columns let the updater select the URL change rows that
        // belong to mappingEventId, in their stored order.
        String parentKeyColumnName = urlChangesChildMap.getParentKeyColumn().getDbName();
        String positionKeyColumnName = urlChangesChildMap.getPositionColumn().getDbName();

        QueryableJPIMappingUpdateHelper updater = new QueryableJPIMappingUpdateHelper(cmpms.getDbProvider(),
                cmpms.getMediatorDependencies(), urlChangesTableName, oldURLColumnName, newURLColumnName,
                parentKeyColumnName, positionKeyColumnName, mappingEventId.getUuidValue());

        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(getTxConnection(),
                cmpms.getMediatorDependencies());
        updater.execute(rowReceiver, getTxConnection());
    }

    private ItemTableMap getJPIItemTableMap() throws MappingException {
        IComponentMetadataProvider jpiMappingMetadataProvider = cmpms
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        ItemTableMap jpiMappingTable = jpiMappingMetadataProvider.getSchemaMap().getTableMap(
                RepositoryPackage.eINSTANCE.getJPIMapping());
        return jpiMappingTable;
    }

    /**
     * Runs the helper once for each URL column found in any table of the component; an empty
     * component list does nothing.
     */
    private void doLoadMappingForComponent(String componentId,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        IComponentMetadataProvider provider = cmpms.getProviderForPackage(componentId);
        List<ItemTableMap> itemTableMaps = provider.getSchemaMap().getRoots();
        for (ItemTableMap itemTableMap : itemTableMaps) {
            doLoadMappingForTable(itemTableMap, queryableJPIMappingHelper);
        }
    }

    private void doLoadMappingForTable(TableMap tableMap,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {

        List<FeatureMap> featureMaps = tableMap.getFeatureMaps();

        doLoadMappingForFeatureList(tableMap, featureMaps, queryableJPIMappingHelper);
    }

    private void doLoadMappingForFeatureList(TableMap tableMap, List<FeatureMap> featureMaps,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        for (FeatureMap featureMap : featureMaps) {

            if (featureMap.isItemRef()) {
                continue;
            }
            // Helper references are walked here, and the same feature is still tested below as a
            // URL attribute in its own right.
            if (featureMap.isHelperRef()) {
                if (featureMap.isMany()) {
                    ChildTableMap childTableMap = ((MultivaluedFeatureMap) featureMap).getChildTableMap();
                    doLoadMappingForTable(childTableMap, queryableJPIMappingHelper);
                } else {
                    List<FeatureMap> inlinedHelperFeatures = featureMap.getFeatureMaps();
                    doLoadMappingForFeatureList(tableMap, inlinedHelperFeatures, queryableJPIMappingHelper);
                }
            }

            boolean shouldLoad;

            // A helper for hashed URLs loads only attributes flagged for hashing; any other helper
            // loads every URL string attribute.
            if (queryableJPIMappingHelper.isHelperForHashURLs()) {
                shouldLoad = featureMap.isURLStringAttributeToHash();
            } else {
                shouldLoad = featureMap.isURLStringAttribute();
            }

            if (shouldLoad) {
                doLoadMappingForFeature(featureMap, tableMap, queryableJPIMappingHelper);
            }
        }
    }

    private void doLoadMappingForFeature(FeatureMap featureMap, TableMap tableMap,
            AbstractQueryableJPIMappingHelper queryableJPIMappingHelper) throws TeamRepositoryException {
        // Only the first attribute column of the feature is passed to the helper.
        ColumnMap columnMap = featureMap.getFirstAttributeColumn();
        String dbNameOfColumn = columnMap.getDbName();
        queryableJPIMappingHelper.execute(getTxConnection(), cmpms.getMediatorDependencies(),
                tableMap.getQualifiedName(), dbNameOfColumn);
    }

    /**
     * A handle carrying full state is replaced by the item's own handle; otherwise the given
     * handle is cast as is. Either way, a non-ItemHandle implementation fails with
     * ClassCastException.
     */
    private static ItemHandle getItemHandle(IItemHandle handle) {
        ItemHandle result = null;
        if (handle.hasFullState()) {
            IItem item = handle.getFullState();
            result = (ItemHandle) item.getItemHandle();
        } else
            result = (ItemHandle) handle;
        return result;
    }
}
