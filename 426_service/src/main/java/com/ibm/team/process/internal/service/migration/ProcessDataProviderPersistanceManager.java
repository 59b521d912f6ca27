package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.ProcessDataProvider;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.query.BaseProcessDataProviderQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to manage the persistence of the ProcessDataProvider Items.
 * 
 */
public class ProcessDataProviderPersistanceManager {

    private IRepositoryItemService fItemService;

    private IQueryService fQueryService;

    public ProcessDataProviderPersistanceManager(IRepositoryItemService itemService, IQueryService queryService) {
        fItemService = itemService;
        fQueryService = queryService;
    }

    /**
     * Gets the Persisted list of Process Components and their corresponding versions.
     * 
     * @return The Persisted map of Process Component IDs to their versions.
     * @throws TeamRepositoryException
     *             If something goes wrong while reading from the ProcessDataProvider items.
     */
    public Map<String, String> getComponentsVersions() throws TeamRepositoryException {

        // Keyed by provider id. If two items share an id, the one fetched later overwrites the
        // earlier version.
        Map<String, String> dbEntries = new HashMap<String, String>();

        BaseProcessDataProviderQueryModel.ProcessDataProviderQueryModel queryModel = BaseProcessDataProviderQueryModel.ProcessDataProviderQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // Results are read in pages of 512 handles, so memory stays bounded however many provider
        // items exist.
        IItemQueryPage resultPage = fQueryService.queryItems(itemQuery, IQueryService.EMPTY_PARAMETERS, 512);

        // Stops on a null page, on an empty page, or once the last page has been consumed and set
        // to null below.
        while (resultPage != null && resultPage.getSize() > 0) {

            IItem[] items = fItemService.fetchItems(resultPage.handlesAsArray(), null);

            for (IItem item : items) {
                // The cast holds because the query is rooted at the ProcessDataProvider model and
                // returns only that item type.
                ProcessDataProvider processDataProviderItem = (ProcessDataProvider) item;
                String componentId = processDataProviderItem.getProviderId();
                String processComponentVersion = processDataProviderItem.getVersion();
                dbEntries.put(componentId, processComponentVersion);
            }

            // The next page continues from the token and start position of the current one.
            // Without hasNext, the loop ends by setting the page to null.
            if (resultPage.hasNext()) {
                resultPage = (IItemQueryPage) fQueryService.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), 512);
            } else {
                resultPage = null;
            }
        }

        return dbEntries;
    }
    
    /**
     * Returns the version associated with the provider id
     * @throws TeamRepositoryException 
     */
    public String getProcessDataProviderVersion (String providerId) throws TeamRepositoryException {
        String version = null;
        // Null when no item, or more than one item, matches the provider id.
        ProcessDataProvider providerItem = getProcessDataProviderItem(providerId);
        if (providerItem  != null) {
            version = providerItem.getVersion();
        }
        return version;
    }
    
    /**
     * Gets the Process Data Provider Item associated with the provider Id
     * @param providerId
     * @return the ProcessDataProvider associated with the provider Id (or null)
     * @throws TeamRepositoryException
     */
    private ProcessDataProvider getProcessDataProviderItem (String providerId) throws TeamRepositoryException {
        ProcessDataProvider providerItem = null;
        BaseProcessDataProviderQueryModel.ProcessDataProviderQueryModel queryModel = BaseProcessDataProviderQueryModel.ProcessDataProviderQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        itemQuery.filter(queryModel.providerId()._eq(itemQuery.newStringArg()));
        // Only the first page of at most 512 matches is fetched, which is enough to tell one match
        // from several.
        IItemQueryPage resultPage = fQueryService.queryItems(itemQuery, new Object[] { providerId }, 512);
        IItem[] items = fItemService.fetchItems(resultPage.handlesAsArray(), null);
        // Exactly one match is required. Zero matches or several matches both yield null, so the
        // caller cannot tell them apart.
        if (items.length == 1) {
            providerItem = (ProcessDataProvider) items[0];
        }
        return providerItem;
    }

    /**
     * Saves the version associated with the iD. If the item already exists, then it will be updated. Otherwise, it will be created.
     * @throws TeamRepositoryException 
     * @throws PropertyConstraintException 
     */
    public void setComponentVersion(String providerId, String version) throws TeamRepositoryException, PropertyConstraintException {
        ProcessDataProvider providerItem = getProcessDataProviderItem(providerId);
        // Update in place when an item exists, otherwise create one. This keeps at most one item
        // per provider id from this path.
        if (providerItem  != null) {
            // If the version is the same do not save
            if (!providerItem.getVersion().equals(version)) {
                ProcessDataProvider theProcessDataProvider = (ProcessDataProvider) providerItem.getWorkingCopy();
                theProcessDataProvider.setVersion(version);
                saveComponentItem(theProcessDataProvider);
            }
        } else {
            // The new item is not stored until saveComponentItem runs, so a failed save leaves no
            // item behind.
            providerItem = createNewProcessDataProvider (providerId, version);
            saveComponentItem(providerItem);
        }
    }
    
    /**
     * Saves the item
     * @param providerItem
     * @throws TeamRepositoryException
     */
    private void saveComponentItem(ProcessDataProvider providerItem) throws TeamRepositoryException {
        // A working copy is what the item service accepts for saving.
        ProcessDataProvider theProcessDataProvider = (ProcessDataProvider) providerItem.getWorkingCopy();
        fItemService.saveItem(theProcessDataProvider);
    }

    /**
     * Deletes the Process Data Provider entry associated with the provider id, providerId
     * @param providerId
     * @throws TeamRepositoryException 
     */
    public void deleteComponentVersion(String providerId) throws TeamRepositoryException {
        ProcessDataProvider providerItem = getProcessDataProviderItem(providerId);
        // Deleting an absent provider is a no-op. The same happens when several items match, since
        // the lookup then returns null.
        if (providerItem  != null) {
            fItemService.deleteItem(providerItem);
        }
    }

    /**
     * Creates and returns a new ProcessDataProvider Item instance (to be persisted later on)
     * 
     * @param providerId
     *            The unique identifier of the data provider (ProcessDataProvider item)
     * @param version
     *            The version identifier of the data provider
     * @return The corresponding ProcessDataProvider Item instance
     * @throws TeamRepositoryException
     *             If something goes wrong while reading back the ProcessDataProvider item type.
     */
    private ProcessDataProvider createNewProcessDataProvider(String providerId, String version) throws TeamRepositoryException {

        // The item type is looked up by the model class name within the "com.ibm.team.process"
        // namespace.
        IItemType item_type = IItemType.IRegistry.INSTANCE.getItemType(ProcessPackage.eINSTANCE.getProcessDataProvider().getName(), "com.ibm.team.process"); //$NON-NLS-1$
        ProcessDataProvider data_provider = (ProcessDataProvider) item_type.createItem();
        
        data_provider.setProviderId(providerId);
        data_provider.setVersion(version);

        return data_provider;
    }
}
