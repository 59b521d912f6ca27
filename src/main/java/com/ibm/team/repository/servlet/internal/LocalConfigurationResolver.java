/*
 * Resolves a configuration reference string to a fully fetched configuration item. It first tries
 * to read the string as a UUID and fetch that item directly. If that fails, it runs an item query
 * matching the configuration's id property against the string. Each step returns null rather than
 * throwing when nothing matches, so a miss in one path falls through to the next.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

/**
 * Holds both services so each call can use either the direct fetch or the query path.
 */
public class LocalConfigurationResolver {
    
    private final IRepositoryItemService itemService;
    private final IServerQueryService queryService;
    
    public LocalConfigurationResolver(IRepositoryItemService itemService, IServerQueryService queryService) {
        this.itemService = itemService;
        this.queryService = queryService;
    }

    public IConfiguration getLocalConfiguration(String configurationReference) throws TeamRepositoryException {
        // A null reference gives null without touching either service.
        if (configurationReference == null) return null;
        IConfiguration config = getLocalConfigurationByUuid(configurationReference);
        // Reached both when the string is not a UUID and when no item with that UUID exists.
        if (config == null) config = getLocalConfigurationbyUri(configurationReference);
        return config;
    }

    private IConfiguration getLocalConfigurationByUuid(String configParameter) throws TeamRepositoryException {
        UUID configId;
        try {
            configId = UUID.valueOf(configParameter);
        } catch (IllegalArgumentException e) {
            return null;
        }

        // Builds a handle with no state id, so the fetch below returns the current state of the
        // item.
        IConfigurationHandle handle = (IConfigurationHandle) IConfiguration.ITEM_TYPE.createItemHandle(configId, null);
        try {
            return (IConfiguration) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException e) {
            // Maps a missing item to null so the caller can try the query path.
            return null; // item not found
        }
    }

    private IConfiguration getLocalConfigurationbyUri(String configParameter) throws TeamRepositoryException {
        IBaseConfigurationQueryModel.IConfigurationQueryModel model = IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        // Filters on the configuration's id property equal to one string argument, which is bound
        // below as configParameter.
        query.filter(model.id()._eq(query.newStringArg()));
        IItemQueryResult queryResult = queryService.queryItems(query, new Object[] {configParameter} );
        try {
            if (!queryResult.hasNext()) {
                return null;
            }
            // Only the first match is used; any further results are ignored.
            IConfigurationHandle handle = (IConfigurationHandle)queryResult.nextHandle();
            return (IConfiguration) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
        } finally {
            // Closes the query result in every case, including the empty and fetch-failure cases.
            queryResult.close();
        }
    }

}
