package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

/**
 * This resolver looks up the context of the item a change event refers to.
 */
public class DefaultChangeEventContextResolver implements IChangeEventContextResolver {

    /**
     * Shared instance; the repository item service must be set on it before change events are
     * resolved.
     */
    public static DefaultChangeEventContextResolver INSTANCE = new DefaultChangeEventContextResolver();

    private IRepositoryItemService itemService;

    /**
     * Private so that INSTANCE is the only instance.
     */
    private DefaultChangeEventContextResolver() {

    }

    public void setRepositoryItemService(IRepositoryItemService service) {
        // If this is never called, fetchItem fails with an exception; that case goes through the
        // generic catch below and yields null.
        itemService = service;
    }

    /**
     * returns the context of the item if found, the public context if the item does not exist,
     * or null in case of another exception
     * @param changeEvent
     * @return the context id
     * @throws TeamRepositoryException
     */
    public UUID getChangeEventContextId(IChangeEvent changeEvent) throws TeamRepositoryException {
        IItemHandle itemHandle = changeEvent.getItem();
        // fetchItemContext catches every exception itself, so failures show up as a null id here,
        // not as a thrown exception.
        UUID contextId = fetchItemContext(itemHandle);
        return contextId;
    }

    private UUID fetchItemContext(IItemHandle itemHandle) {
        try {
            // Fetches the complete item just to read its context id.
            IItem item = itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);

            return item.getContextId();
        } catch (ItemNotFoundException e) {
            // A missing item is treated as being in the public context instead of as an error.
            return IContext.PUBLIC;
        } catch (Exception e) {
            // Any other failure is reported through the migration event dispatcher and the caller
            // gets null.
            String message = Messages.getServerString("_NoId.RepositoryMigrationHandlerM1.ErrorSettingChangeEventContext"); //$NON-NLS-1$
            MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(message, e);
            return null;
        }
    }

}
