/*
 * Specializes AbstractQueryableDocumentMediatorService so that saves, updates and deletes take
 * multiple configurations into account. Its protected factory overrides supply configuration-aware
 * writer and updater objects from SaveItemFactory, and each constructor builds a
 * ConfigurationAwareItemAllStatesDeleter from the same EClass and table map it passes to super.
 * When SimpleServerDescription reports that multiple configurations are enabled, queryable-row
 * deletes are skipped. In that case an update asks a VersionTable whether the current row must be
 * kept for the current configuration, which decides between an insert and an in-place update.
 * deleteAllStates runs the inherited deletion first and then removes the item records through the
 * deleter.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.delete.ConfigurationAwareItemAllStatesDeleter;
import com.ibm.team.repository.service.internal.dataaccess.write2.AbstractUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.ConfigurationAwareUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class ConfigurationAwareQueryableDocumentMediatorService extends AbstractQueryableDocumentMediatorService {

    
    
   /**
    * Built in both constructors, so it is never null once construction completes.
    */
   private final ConfigurationAwareItemAllStatesDeleter allStatesItemDeleter;
    /**
     * @param dependencies component metadata services used by all Java objects related to the specified <code>abstractEClass</code>
     * @throws InternalRepositoryException
     */
    public ConfigurationAwareQueryableDocumentMediatorService(
            MediatorDependencies dependencies,
            GenericDocumentMediatorService genericMediator,
            ItemTableMap schemaItemTable, EClass abstractEClass) throws InternalRepositoryException {
        
        super(dependencies,genericMediator,schemaItemTable,abstractEClass);
        // Built after super returns, from the same EClass and table map that were handed to the
        // base class.
        this.allStatesItemDeleter = constructAllStatesItemDeleter(abstractEClass,schemaItemTable);
    }

    public ConfigurationAwareQueryableDocumentMediatorService(
            IMediatorService wrappedService, MediatorDependencies dependencies,
            ItemTableMap toConvert, EClass convertingIn)
            throws InternalRepositoryException {
      
        // Wrapping variant: the deleter is built from the EClass being converted and its table
        // map.
        super(wrappedService,dependencies,toConvert, convertingIn);
        this.allStatesItemDeleter = constructAllStatesItemDeleter(convertingIn, toConvert);
    }
    
    protected ISaveItem constructItemWriter(EClass clazz,
            ItemTableMap itemTableMap, boolean docPersistenceIsPrimary,
            IDbProvider dbProvider, boolean batch) throws InternalRepositoryException {

        // Creates a new factory on each call. The EClass, table map, persistence flag, provider
        // and batch flag are all passed through as received.
        return new SaveItemFactory().getConfigurationAwareSaveItem(clazz, itemTableMap, docPersistenceIsPrimary, dbProvider, batch);
        
    }
    
    private ConfigurationAwareItemAllStatesDeleter constructAllStatesItemDeleter(EClass eClass,ItemTableMap itemTableMap) {
        
        return new ConfigurationAwareItemAllStatesDeleter(eClass, itemTableMap);
        
    }


 
    protected AbstractUpdateItem constructItemUpdater(ItemTableMap itemTableMap, EClass ecoreEClass,
            ISaveItem itemWriter, IDbProvider dbProvider, boolean useFastUpdate) throws InternalRepositoryException {
        
        // The updater returned here must be a ConfigurationAwareUpdateItem, because
        // updateQueryableTable casts itemUpdater to that type. Any other type would raise
        // ClassCastException there.
        return new SaveItemFactory().getConfigurationAwareUpdateItem(ecoreEClass, itemTableMap, itemWriter, dbProvider, useFastUpdate);
                
    }
    
    protected  void deleteQueryableRows(Connection conn, ItemHandle handle) throws TeamRepositoryException {
       
        // With multiple configurations enabled, no queryable rows are deleted here at all. With a
        // single configuration, the inherited delete runs.
        if ( !SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            super.deleteQueryableRows(conn, handle);
        }
    
    }
    
    protected  void backgroundDeleteQueryableRows(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        // Same gate as deleteQueryableRows, applied to background deletes.
        if ( !SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            super.backgroundDeleteQueryableRows(conn, anItemHandle);
         }
    }
    
    public void deleteAllStates(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
    throws TeamRepositoryException {

        // Order matters: the inherited deletion runs first. If it throws, the deleter never runs
        // and the item records stay in place.
        super.deleteAllStates(conn, anItemHandle, contributor);
        
        // Now deal with deleting the item records.
        allStatesItemDeleter.deleteAllStatesOfItem(anItemHandle,getRowReciever(conn));
    }

    protected void updateQueryableTable(Connection conn, Item currentState, Item[] newStates) throws TeamRepositoryException {

               
        // The row receiver for this connection is passed to the updater, which issues the
        // resulting statements through it.
        IRowReceiver rr = getRowReciever(conn);

        // Computed before the newest state is chosen. With a single configuration it is always
        // false, so the row is updated in place.
        boolean shouldInsert = shouldInsertNewQueryableRow(conn,currentState);
        
        // by convention, the newest state is the last one in the set
        Item newestState = newStates[newStates.length - 1];

        
        /*
         * IF the current appears in MORE THAN ONE CONFIGURATION, then we must do inserts instead of updates. Otherwise we can use the updates.
         */
        
        ( (ConfigurationAwareUpdateItem) itemUpdater).updateItem(currentState, newestState,shouldInsert,rr);

        
    }
    
    private boolean shouldInsertNewQueryableRow(Connection conn,Item currentState) throws TeamRepositoryException {
        
        //If Global Configurations aren't installed on this server, then there really is just one configuration. In that case all inserts should be updates.
        if ( !SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            // With one configuration no row is shared, so every change becomes an update and no
            // VersionTable query is made.
            return false;
        }
      
        //TODO we probably want to cache this value somewhere for performance reasons.
        List<Table> vTableList = Collections.singletonList(getVersionTable(currentState));
        // A new VersionTable is built on every call, over a one-element list holding this item
        // type's version table. The last argument is null.
        VersionTable vt = new VersionTable(conn, this.dependencies.getDbProvider(),vTableList, null);
        
        // Needs a current TeamServiceContext, since its configuration decides whether the existing
        // row must be kept and a new one inserted.
        return vt.shouldPreserveQueryableRow(currentState, 
                TeamServiceContext.getCurrent().getConfiguration(), getConfigTable(),getItemStatesTable());
        
        
    }
    
    
    private Table getVersionTable(IItemHandle itemHandle) throws MappingException {
      
        // Finds the metadata provider by the namespace URI of the item's type, then resolves
        // EClass, table map and version table in turn. A MappingException from any lookup
        // propagates to the caller.
        IComponentMetadataProvider provider = 
            this.dependencies.getComponentMetadataProviderManagerService().getProviderForPackage(itemHandle.getItemType().getNamespaceURI());
        EClass c = ItemUtil.getItemEClass( (ItemType) itemHandle.getItemType());
        ItemTableMap m = provider.getSchemaMap().getTableMap(c);
        
        return m.getVersionTable();
    
    }
    
    private Table getConfigTable() throws MappingException {
        
        IComponentMetadataProvider vvcMetadataProvider = 
            this.dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");
        // Resolves the table mapped for the Configuration EClass in the schema of the
        // "com.ibm.team.vvc" provider.
        return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
        
    }
    
    private Table getItemStatesTable() throws MappingException {
        
        IComponentMetadataProvider repoMetadataProvider =
            this.dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.repository");
        // Looks up the ITEM_STATES table by name in the schema of the "com.ibm.team.repository"
        // provider.
        return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES");
        
    }

}
