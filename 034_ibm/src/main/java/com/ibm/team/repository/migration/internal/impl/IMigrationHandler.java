package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EClass;

/**
 * Callbacks a component handler provides so the migration framework can filter, convert and save
 * that component's items during export and import.
 */
public interface IMigrationHandler extends IInternalMigrationHandler {

    /**
     * Value getVersionOfExportedData returns when the handler can migrate data of any version.
     */
    public static String ALL_VERSIONS = "ALL_VERSIONS"; //$NON-NLS-1$

    public abstract String getName();

    public abstract void setName(String name);

    public abstract void start();

    /**
     * @param migrateFrom the oldest JFS version to migrate FROM
     */
    abstract public void setMigrateFromVersion(String migrateFrom);

    abstract public String getMigrateFromVersion();

    /**
     * @return the versions for which this handler knows how to migrate old/in data files, or null if this handler does not do data one time conversions,
     *         or ALL_VERSIONS if it migrates data from any version
     */
    public abstract String getVersionOfExportedData();

    /**
     * @param version
     *            the version of the data(old format) for which to use the import handler
     */
    public abstract void setVersionOfExportedData(String version);

    public abstract void setVersionOfPackageReorder(String version);

    public abstract String getOldNamespaceURI();

    public abstract String getNamespaceURI();

    abstract public void setNamespaceURI(String namespace);

    public abstract String getCurrentVersion();

    /**
     * Queried by the framework to choose between migration modes for this handler.
     */
    public abstract boolean isMToMMigration();

    public abstract IStatus preImport();

    /**
     * Allows handlers to control whether or not particular items are imported or ignored
     * 
     * @param itemTypeID
     * @param itemId
     * @return false means the item must be ignored
     * @throws TeamRepositoryException
     */
    public abstract boolean shouldImportItem(String itemTypeID, String itemId) throws TeamRepositoryException;

    /**
     * Same check as the two-argument form, but tells the handler whether deferred items are being
     * processed.
     */
    public abstract boolean shouldImportItem(String itemTypeID, String itemId, boolean includeDeferred) throws TeamRepositoryException;

    public abstract IStatus preExport();

    /**
     * @param item
     * @return true if the given item's older versions should be exported
     * @throws TeamRepositoryException
     */
    public abstract boolean shouldExportItemHistory(IItem item) throws TeamRepositoryException;

    /**
     * @param item
     * @param itemInHistory
     *            - true if the item is NOT the most recent version for a particular item handle
     * @return true if the given item should be exported
     * @throws TeamRepositoryException
     */
    public abstract boolean shouldExportItemState(IItem item, boolean itemInHistory) throws TeamRepositoryException;

    /**
     * Called for items whose type is not known; includeDeferred says whether deferred handling is
     * active.
     */
    public abstract void handleUnknownItem(IDynamicItem item, boolean includeDeferred) throws TeamRepositoryException;

    /**
     * @deprecated use preSave(obj, isNew, deferredHandler, includeDeferred) to enable use of the deferred handling code; this method is called with includeDeferred set to
     *             false
     * @param item
     * @param isNew
     * @param unknownProperties
     * @return the item to save
     * @throws TeamRepositoryException
     */
    public abstract IItem preSave(IItem item, boolean isNew, IUnknownProperties unknownProperties) throws TeamRepositoryException;

    /**
     * Replacement for the deprecated three-argument preSave; the older form behaves as this one
     * with includeDeferred set to false.
     */
    public abstract IItem preSave(IItem item, boolean isNew, IUnknownProperties unknownProperties, boolean includeDeferred) throws TeamRepositoryException;

    public abstract void preDelete(IDynamicItemHandle itemhandle) throws TeamRepositoryException;

    /**
     * @deprecated use {@link #preDeferredSave(IItem, boolean, IUnknownProperties, boolean)}; this method is the same as calling the preSave() with includeDeferred set to
     *             true
     * @param item
     * @param isNew
     * @param unknownProperties
     * @return the item to save
     * @throws TeamRepositoryException
     */
    public abstract IItem preDeferredSave(IItem item, boolean isNew, IUnknownProperties unknownProperties) throws TeamRepositoryException;

    /**
     * Replacement for the deprecated three-argument preDeferredSave, which behaves as preSave with
     * includeDeferred set to true.
     */
    public abstract IItem preDeferredSave(IItem item, boolean isNew, IUnknownProperties unknownProperties, boolean includeDeferred) throws TeamRepositoryException;

    /**
     * Form without a pass flag; the boolean overload is used when the caller needs to say whether
     * this is the final pass.
     */
    public abstract IStatus postImport() throws TeamRepositoryException;

    /**
     * @param isFinalPass - whether or not this postImport is invoked for the final pass
     * @throws TeamRepositoryException
     */
    public abstract IStatus postImport(boolean isFinalPass) throws TeamRepositoryException;

    public abstract List<String> getAuditableToSimpleItemMapping();

    public abstract Object getMapping();

    /**
     * @return a list of Strings for any packages that should be handled in later versions than the exporting version.
     */
    public abstract List<String> getDelayedPackages();

    /**
     * Order in which auditable types are exported, for types that depend on others being written
     * first.
     */
    public abstract List<String> getAuditableTypeExportOrder();

    /**
     * @return the migration parameters, or null
     */
    public abstract Map<String, String> getMigrationParameters();

    /**
     * @param migrationParameters
     *            the migration parameters
     */
    public abstract void setMigrationParameters(Map<String, String> migrationParameters);
    
    /**
     * postAddTables and postAddTablesStage2 are separate hooks, each returning a status.
     */
    public abstract IStatus postAddTables() throws TeamRepositoryException;

    public abstract IStatus postAddTablesStage2() throws TeamRepositoryException;

    /**
     * Get a map of premapped lookup keys to context ids.
     * @throws TeamRepositoryException 
     */
    public abstract Map<Object, UUID> getPremappedContextsForConfigurationAwareItems() throws TeamRepositoryException;

    /**
     * returns a Context Id (UUID) based on the given item and the given lookup key
     * returns null when not found
     * @throws TeamRepositoryException 
     */
    public abstract UUID getContextIdForConfigurationAwareItem(IItemHandle itemHandle, Object lookupKeyContext) throws TeamRepositoryException;
    
    /**
     * request to cleanup the caches for a particular item type
     */
    public abstract void cleanupMigrationDataCacheForType(IItemType itemType);
    
    /**
     * request to cleanup the caches for a particular package
     * @param uri
     */
    public abstract void cleanupMigrationDataCacheForPackage(String uri);
    
    /**
     * whether or not items of the given type should be sorted
     * when adding rows to the NewConfigAwareVersionRows table for that item type
     * @param itemType
     */
    public abstract boolean shouldSortItemsToVersionTable(IItemType itemType);

    /**
     * Method to get the IQueryIterator to return NewConfigAwareVersionRows 
     * @param connection
     * @param handledTypes
     */
    public abstract IQueryIterator<NewConfigAwareVersionRow> getVersionRowIterator(Connection connection, List<IItemType> handledTypes) throws TeamRepositoryException;

    /**
     * This API returns the JOIN portion of an ALTER TABLE statement which would be used to move data from the old table 
     * to the new table in a single shot.  If null is returned for a table it will be moved using a per row move.
     * 
     * @param newMEClass
     * @return SQL Join Spec; null means do this table via a per row move
     * 
     */
    public abstract List<String> getSingleStatementMoveJoinSpecs(EClass newMEClass) throws TeamRepositoryException;

    /**
     * This API indicates that a table should be moved per row even if {@link #getSingleStatementMoveJoinSpecs(EClass)} returns a join spec
     * @param newMEClass
     * @return true = skip attempt to perform a single statement table move even if handler returns a valid join spec.
     *          false = attempt to perform single statement move if handler returns a join spec.
     */
    public abstract boolean shouldSkipSingleStatementMoveAttempt(EClass newMEClass) throws TeamRepositoryException;
}
