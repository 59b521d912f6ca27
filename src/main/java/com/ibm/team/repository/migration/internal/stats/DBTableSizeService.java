/*
 * Reports per-item-type size statistics for the repository database: unique item counts, item
 * state counts and summed content storage size. Each figure is computed inside its own transaction
 * started through the internal transaction service. The two count figures come from the migration
 * mediator, and the content size comes from a rewritten SQL query run on the transaction's JDBC
 * connection. getItemTypeSizeMap walks every component package in dependency order and calls all
 * three per-type methods for each item type it finds.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.finalize.nls.Messages;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

@ServiceName("Database Table Size Service")  
@Comment("Provides the database table size statistics as a service.")  
@ServiceDescription("Service for providing the database table size information. </br>This service reports statistics for the entire database. </br> If the database uses configuration-aware items, the current configuration is not taken into account.</br>"
        + "This class implements IDBTableSizeService. The javadoc for that Interface contains the relevant method information. </br>"
        + "This class extends AbstractService. </br>")
@ServiceMotivation(" Migration tracking of table size statistics in the database.") 
@ArchitecturalComment("Migration Architecture.") 
@Visibility("public") 
public class DBTableSizeService extends AbstractService implements IDBTableSizeService {

    /**
     * The braced names are logical placeholders that the query rewriter turns into real table and
     * column names. Each file size is divided by 1024 before summing, so the total is in units of
     * 1024 bytes. Grouping by the single bound item type means at most one row comes back.
     */
    private static final String QUERY_CONTENT_SUM = "SELECT {A.ITEM_TYPE}, SUM({B.FILE_SIZE}/1024) AS TOTAL_SIZE FROM {REPOSITORY.ALL_TYPES A}, {REPOSITORY.CONTENT_STORAGE B} WHERE {A.DBID}={B.OWNER_ITEM_TYPE_DBID} AND {A.ITEM_TYPE}=? group by {A.ITEM_TYPE}"; //$NON-NLS-1$
    
    /**
     * Resolved once when the class loads and reused as the audit message for every admin-only
     * check.
     */
    private static final String NLS_JAZZ_ADMINS_ONLY =  Messages.getServerString("DBTableSizeService.jazzAdminsOnly"); //$NON-NLS-1$
    private static final String NLS_CONTENT_SIZE =  Messages.getServerString("DBTableSizeService.getTotalSizeOfRefrences"); //$NON-NLS-1$
    private static final String NLS_MAP_SIZE =  Messages.getServerString("DBTableSizeService.getSizeOfMap"); //$NON-NLS-1$
    
    @Override
    @Comment("get the number of unique items for an IItemType")
    public long getNumberOfUniqueItemsForType(final IItemType itemType) throws TeamRepositoryException {
        // The null check runs before any transaction is opened.
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
        // Unlike the content size method, this method makes no permission audit before querying.
        Object finalResult = getTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Assumes the mediator handed to the runnable implements IMigrationMediator; any
                // other mediator fails with a ClassCastException.
                IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
                long numberOfItemStates = migrationMediator.getNumberOfUniqueItemsForType((ItemType) itemType);
                return numberOfItemStates;
            }
        });
        // The long was autoboxed to a Long when the runnable returned it, so it is unboxed here.
        return ((Long)finalResult).longValue();
    }

    @Override
    @Comment("get the number of item states for an IItemType")
    public long getNumberOfItemStatesForType(final IItemType itemType) throws TeamRepositoryException {
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
        Object finalResult = getTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
                // Same transaction and cast pattern as the unique item count, but asks the
                // mediator for the number of states.
                long numberOfItemStates = migrationMediator.getNumberOfItemStatesForType((ItemType) itemType);
                return numberOfItemStates;
            }
        });
        return ((Long)finalResult).longValue();
    }

    @Override
    @Comment("get the number of the size of content references for an IItemType")
    public long getTotalSizeOfContentReferencesForType(final IItemType itemType) throws TeamRepositoryException {
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
        // The audit comes before the transaction starts, and the item type is passed as the
        // message argument.
        getPermissionsService().auditJazzAdminsWithMessage(NLS_JAZZ_ADMINS_ONLY, getClass().getSimpleName(),
            NLS_CONTENT_SIZE, new Object[]{itemType});
        Object finalResult = getTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String result = null;

                // The rewrite is done on every call, inside the transaction.
                String query = getComponentMetadataProviderManagerService()
                        .getMediatorDependencies().getQueryRewriter().rewriteQuery(QUERY_CONTENT_SUM);
                try {

                    RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
                    PreparedStatement ps = mediator.getTxConnection().prepareStatement(query);
                    try {
                        // The single parameter is the namespace-and-name key built by
                        // getItemTypeDbId, compared against the ITEM_TYPE column.
                        ps.setString(1, getItemTypeDbId(itemType));
                        ResultSet rs = ps.executeQuery();
                        // If several rows were returned, only the last one's TOTAL_SIZE would be
                        // kept; with no rows the result stays null.
                        while (rs.next()) {
                            result = rs.getString(2);
                        }
                        return result;

                    } finally {
                        // Closing the statement in finally releases it even when the query throws;
                        // the SQLException is then wrapped into a TeamRepositoryException.
                        ps.close();
                    }
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
            }
        });
        // the summed size may come back as a decimal value, so parse it as a float
        if (finalResult!=null) {
            // For example, a summed value of "2048.5" parses to 2048.5 and longValue truncates it
            // to 2048.
            Float result = new Float(finalResult.toString());
            return result.longValue();
        }
        // A type with no matching content storage rows yields null from the query and is reported
        // as zero.
        return 0;
    }

    @Override
    @Comment("get a map containing the the unique items, number of item states, and size of content references for each IItemType")
    public Map<ItemType, QueryStatsResult> getItemTypeSizeMap() throws TeamRepositoryException {
        // This audit covers the whole map; each getTotalSizeOfContentReferencesForType call in the
        // loop audits again per type.
        getPermissionsService().auditJazzAdminsWithMessage(NLS_JAZZ_ADMINS_ONLY, getClass().getSimpleName(),
            NLS_MAP_SIZE,     new Object[] {});
        Collection<EPackage> comps = getComponentService().getComponentPackages();
        EPackage[] packagesToExport = sortPackages(comps);
        // LinkedHashMap keeps insertion order, so the entries follow the dependency-sorted package
        // order and, within a package, the order of computeItemTypes.
        LinkedHashMap<ItemType, QueryStatsResult> map= new LinkedHashMap<ItemType, QueryStatsResult>(packagesToExport.length*8);
        for (EPackage pkg : packagesToExport) {
            List<ItemType> itemTypeList = new ArrayList<ItemType>();
            // The same list is passed for all three collection arguments, so every item type the
            // utility reports for the package lands in one list.
            ReplicationUtil.INSTANCE.computeItemTypes(pkg, itemTypeList, itemTypeList, itemTypeList);
            for (ItemType type : itemTypeList) {
                QueryStatsResult resultWrapper= new QueryStatsResult();
                // Each type costs three separate transactions, one for each statistic.
                resultWrapper.setItemCount(getNumberOfUniqueItemsForType(type));
                resultWrapper.setStateCount(getNumberOfItemStatesForType(type));
                resultWrapper.setContentSize(getTotalSizeOfContentReferencesForType(type));
                // If a type appears again, put replaces its earlier entry and keeps its original
                // position in the map.
                map.put(type, resultWrapper);
            }
        }
        return map;
    }

    /**
     * Converts the collection to an array and orders it by dependency through EMFPackageUtil; the
     * true flag is passed through unchanged.
     */
    private EPackage[] sortPackages(Collection<EPackage> packagesToExport) {
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(packagesToExport.toArray(new EPackage[packagesToExport.size()]),true);
        return sorted;
    }

    
    
    /**
     * These accessors look up the service through AbstractService on every call and do not cache
     * it.
     */
    private IComponentService getComponentService(){
        return getService(IComponentService.class);
    }
    
    private IInternalTransactionService getTransactionService(){
        return getService(IInternalTransactionService.class);
    }
    
    private IPermissionService getPermissionsService(){
        return getService(IPermissionService.class);
    }
    
    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService(){
        return getService(IComponentMetadataProviderManagerService.class);
    }

    private static String getItemTypeDbId(IItemType itemType){
        return new StringBuilder(itemType.getNamespaceURI()+"#"+itemType.getName()).toString();
    }


}
