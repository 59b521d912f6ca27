package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Per-component migration hook. Going by the contract below, a run calls start, then preImport,
 * and then shouldImportItem for each item to decide whether it is imported or deferred. Deferred
 * items go through handleUnknownItem and preDeferredSave, and others go through preSave just
 * before they are stored. preSave may return a replacement item, or null when the outcome cannot
 * be decided. preDelete may throw to stop a deletion. postImport runs once the component's data is
 * done; when its flag is true, further handlers will follow, so some work may wait for the last
 * one. The checkVersion overload of shouldImportItem lets a caller skip the version check. The
 * wasImported overloads tell whether the item arrived as a new item.
 */
public interface IMigrationHandler {

    /**
     * Interface fields are implicitly public static final, so every implementer and caller shares
     * this one string.
     */
    public final static String  ALL_VERSIONS    = "ALL_VERSIONS";

    /**
     * Returns the name of this handler.
     */
    public String getName();

    /**
     * Sets the name of this handler.
     */
    public void setName(String name);

    /**
     * Method to invoke when the migration starts
     */
    public void start();

    /**
     * Sets the model version that can be migrated.
     */
    public void setMigrateFromVersion(String modelVersionThatCanBeMigrated);

    /**
     * Returns the model version that can be migrated.
     */
    public String getMigrateFromVersion();

    /**
     * Returns the version of the exported data.
     */
    public String getVersionOfExportedData();

    /**
     * Sets the version of the exported data.
     */
    public void setVersionOfExportedData(String versionOfExportedModel);

    /**
     * Returns the old namespace URI.
     */
    public String getOldNamespaceURI();

    /**
     * Returns the namespace URI.
     */
    public String getNamespaceURI();

    /**
     * Sets the namespace URI.
     */
    public void setNamespaceURI(String namespaceURI);

    /**
     * Returns the current model version.
     */
    public String getCurrentVersion();

    /**
     * @return {@code true}, if M-to-M migrations are allowed, and {@code false}
     *         otherwise
     */
    public boolean isMToMMigration();

    /**
     * This method is invoked before qualifying the import of each item.
     * 
     * @return status
     */
    public IStatus preImport();

    /**
     * This method is invoked before importing or deferred the import of each item.
     * 
     * @param namespaceURI
     * @param itemId
     * @return true - the item must be imported or deferred its import
     */
    public boolean shouldImportItem(String namespaceURI, String itemId) throws TeamRepositoryException;

    /**
     * This method is invoked before importing or deferred the import of each item.
     * 
     * @param namespaceURI
     * @param itemId
     * @param checkVersion If false, version compatibility of the item is not validated
     * @return true - the item must be imported or deferred its import
     */
    public boolean shouldImportItem(String namespaceURI, String itemId, boolean checkVersion)
            throws TeamRepositoryException;

    /**
     * This method is invoked when a deferred item is being imported/updated
     * 
     * @param item
     * @param isCurrent
     * @throws TeamRepositoryException
     */
    public void handleUnknownItem(IDynamicItem item, boolean isCurrent) throws TeamRepositoryException;

    /**
     * This method is invoked before the saving/updating of each item is actually performed.
     * 
     * @param item
     * @param isCurrent
     * @param unknownProperties
     * @return {@link IItem} the item to save, or an updated item of the input item to be used instead of the original.
     *         Return null if outcome could not be decided.
     * @throws TeamRepositoryException - if there is a problem while executing the custom behavior intended.
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
        throws TeamRepositoryException;

    /**
     * This method is invoked before the saving/updating of each item is actually performed.
     * 
     * @param item
     * @param isCurrent
     * @param unknownProperties
     * @param wasImported Whether the item was imported as a new item or not
     * @return {@link IItem} the item to save, or an updated item of the input item to be used instead of the original.
     *         Return null if outcome could not be decided.
     * @throws TeamRepositoryException - if there is a problem while executing the custom behavior intended.
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean wasImported)
        throws TeamRepositoryException;

    /**
     * This method is invoked to allow special handling on deletion.
     * 
     * @param itemHandle item to be deleted
     * @throws TeamRepositoryException any exception to prevent the deletion
     */
    public void preDelete(IDynamicItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * This method is invoked before the saving/updating of each item in Deferred Item handler
     * 
     * @param item
     * @param isCurrent
     * @param unknownProperties
     * @throws TeamRepositoryException
     */
    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
        throws TeamRepositoryException;

    /**
     * This method is invoked before the saving/updating of each item in Deferred Item handler
     * 
     * @param item
     * @param isCurrent
     * @param unknownProperties
     * @param wasImported
     * @throws TeamRepositoryException
     */
    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean wasImported)
        throws TeamRepositoryException;

    /**
     * This method is invoked after import data for the current component is done.
     * 
     * @param moreHandlersTobeCalled whether there are more migrations handler to be called. The purpose
     *            of this flag is to indicate that this handler is not the last one and thus some actions
     *            might be delayed till no more handlers are called.
     * @return status
     * @throws TeamRepositoryException
     */
    public IStatus postImport(boolean moreHandlersTobeCalled) throws TeamRepositoryException;

    /**
     * This method is invoked after import data for the current component is done.
     * 
     * @return status
     * @throws TeamRepositoryException
     */
    public IStatus postImport() throws TeamRepositoryException;

    /**
     * Returns list of auditables that have been mapped to simpleItems and need their attributes mapped
     * @return auditableToSimpleItemMapping
     */
    public List<String> getAuditableToSimpleItemMapping();

    /**
     * Provides the Mapping holder to be used by the rest of the handlers.
     */
    public Object getMapping();

    /**
     * Adds the missing ITEM_TYPES rows: one for each current item that has none, with the item
     * type of its current state.
     * 
     * @throws TeamRepositoryException
     */
    public void repairMissingItemTypes() throws TeamRepositoryException;
}
