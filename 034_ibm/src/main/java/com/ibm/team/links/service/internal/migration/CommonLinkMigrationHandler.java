/*
 * Migration handler for Links items that inherits the version check from
 * AbstractLinkMigrationHandler. Before each item is saved, it gives the item the public context.
 * Building of config-aware version rows is handed to LinkVersionRowIteratorProvider, together with
 * the metadata provider and mapping services obtained through getService.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;

import java.sql.Connection;
import java.util.List;

public class CommonLinkMigrationHandler extends AbstractLinkMigrationHandler
{

    @Override
    public IItem preSave(IItem item, boolean newestState, IUnknownProperties unknownProps)
            throws TeamRepositoryException {
        // The item passed in is modified and the same instance is returned; newestState and
        // unknownProps are not consulted.
        setPublicContext(item);
        return item;
    }
    
    @Override
    /**
     * Version rows for CAs must be set to the contribution's configuration ID 
     * if the link item refers to versioned CAs on either side of its referential constraint. 
     */
    public IQueryIterator<NewConfigAwareVersionRow> getVersionRowIterator(Connection c,
            List<IItemType> newConfigAwareTypes) throws TeamRepositoryException {
        // Both services are looked up again on every call instead of being kept in fields.
        return LinkVersionRowIteratorProvider.getVersionRowIterator(c, newConfigAwareTypes
                , getMetadataProviderService()
                , getMappingService());
    }

    private IMappingService getMappingService() {
        return getService(IMappingService.class);
    }
    
    private IComponentMetadataProviderManagerService getMetadataProviderService() {
        return getService(IComponentMetadataProviderManagerService.class);
    }

}
