/*
 * Prepares exported repository data for import during a migration. When the mapping is
 * initialized, it rejects exported data whose schema version is missing or is not one of three
 * recognized version strings. It skips repository initialization items, and it passes every other
 * item through preSave unchanged. Subclasses can send change events through preSaveChangeEvent,
 * which drops events without an expiration. Kept events have an oversized description or title
 * truncated, with a truncation event fired, and their owner namespace rewritten through the
 * migration info service.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;

import org.apache.log4j.Logger;

public abstract class AbstractRepositoryMigrationHandler extends AbstractMigrationHandler {

    private static final String IMPORTING_UNKNOWN_VERSION = "AbstractRepositoryMigrationHandler.ImportingUnknownVersion"; //$NON-NLS-1$
    private static final String EXPORT_VERSION_INFO_NOT_AVAILABLE = "AbstractRepositoryMigrationHandler.ExportVersionInfoNotAvailable"; //$NON-NLS-1$
    protected static final String SCM_PERSONAL_COMPONENT_ROLE = "_GHjcYFynEdyNs_QnwTOXXQ"; //$NON-NLS-1$
    protected static final String SCM_REPOSITORY_WORKSPACE_ROLE = "_GHkDcFynEdyNs_QnwTOXXQ"; //$NON-NLS-1$
    protected static final String SCHEMA_VER_Beta2 = "6"; //$NON-NLS-1$
    protected static final String SCHEMA_VER_M6 = "9"; //$NON-NLS-1$
    protected static final String SCHEMA_VER_RC1 = "10"; //$NON-NLS-1$
    protected static Logger logger = Logger.getLogger(AbstractRepositoryMigrationHandler.class);

    @Override
    protected void initializeMapping() {
        // A missing version fails with IllegalStateException, while a present but unrecognized
        // version fails with IllegalArgumentException, so the two cases can be told apart.
        String exportedDataVersion = getVersionOfExportedData();
        if (exportedDataVersion == null) {
            throw new IllegalStateException(
                    Messages.getServerString(EXPORT_VERSION_INFO_NOT_AVAILABLE));
        }
        // Only exact string matches pass: "9" is accepted, while "11" or " 9" throws with the
        // offending version bound into the localized message.
        if (!exportedDataVersion.equals(SCHEMA_VER_Beta2) && !exportedDataVersion.equals(SCHEMA_VER_M6) && !exportedDataVersion.equals(SCHEMA_VER_RC1)) {
            String message = Messages.getServerString(IMPORTING_UNKNOWN_VERSION);
            message = NLS.bind(message, new Object[] { exportedDataVersion });
            throw new IllegalArgumentException(message);
        }
    }

    protected void dontDecodeControlCharacters() {
        String propName = "com.ibm.team.repository.common.serialize.decodeControlCharacters"; //$NON-NLS-1$
        // This sets a JVM-wide system property, so it affects every reader of that property in the
        // process, not just this handler.
        System.setProperty(propName, Boolean.FALSE.toString());
    }

    @Override
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        // Every item that MigrationUtil does not classify as a repository initialization item is
        // imported.
        return ! MigrationUtil.INSTANCE.isRepositoryInitializationItem(itemType, itemId);
    }

    @Override
    public IItem preSave(IItem item, boolean newItem, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // The default hook keeps the item as is; subclasses override it to route items such as
        // change events to preSaveChangeEvent.
        return item;
    }

    /**
     * The item must be a ChangeEvent or the cast throws ClassCastException. The validity check
     * runs first, so a rejected event is never truncated or reported, and the method returns null
     * instead of an item.
     */
    protected IItem preSaveChangeEvent(IItem item, boolean newItem) throws TeamRepositoryException {
        // Do not import events without an expiration date as they are not valid.
        ChangeEvent changeEvent = (ChangeEvent)item;
        if(!isValidChangeEvent(changeEvent))
            return null;

        item = truncateLargeChangeEventDescription(item);
        item = truncateLargeChangeEventTitle(item);

        // Convert to the new namespace URIs
        item = migrateEventNamespaceURI(item);
        return item;
    }

    /**
     * Matching is by exact equality with the item type constant.
     */
    protected boolean isContributor(IItem item) {
        return item.getItemType().equals(IContributor.ITEM_TYPE);
    }

    protected boolean isChangeEvent(IItem item) {
        return item.getItemType().equals(IChangeEvent.ITEM_TYPE);
    }

    private boolean isValidChangeEvent(ChangeEvent changeEvent) {
        if (changeEvent.getEventExpiration() != null)
            return true;
        return false;
    }

    private IItem truncateLargeChangeEventDescription(IItem item) {
        boolean wasTruncated = false;
        IChangeEvent modItem = (IChangeEvent)item;
        // The limit is strict: a 32000-character description is left alone, while a
        // 32001-character one is replaced by the truncateString result.
        if (modItem.getDescription().length() > 32000) {
            String tempString = truncateString(modItem.getDescription());
            modItem.setDescription(tempString);
            wasTruncated = true;
        }
        // Exactly one truncation event is fired per description that changed, and none when
        // nothing was cut.
        if (wasTruncated) {
            MigrationEventDispatcher.INSTANCE.fireItemTruncated(modItem, Messages.getServerString("AbstractRepositoryMigrationHandler.ChangeEventDescriptionTruncated")); //$NON-NLS-1$
        }
        return item;
    }

    private IItem truncateLargeChangeEventTitle(IItem item) {
        boolean wasTruncated = false;
        IChangeEvent modItem = (IChangeEvent)item;
        // Titles use a much smaller limit of 245 characters and the separate truncateShortString
        // helper.
        if (modItem.getTitle().length() > 245) {
            String tempString = truncateShortString(modItem.getTitle());
            modItem.setTitle(tempString);
            wasTruncated = true;
        }
        if (wasTruncated) {
            MigrationEventDispatcher.INSTANCE.fireItemTruncated(modItem, Messages.getServerString("AbstractRepositoryMigrationHandler.ChangeEventTitleTruncated")); //$NON-NLS-1$
        }
        return item;
    }

    private IItem migrateEventNamespaceURI(IItem item) {
        IChangeEvent modItem = (IChangeEvent)item;
        String oldValue = modItem.getOwnerNamespace();
        IMigrationInfoService migrationInfoService = getService(IMigrationInfoService.class);
        // The owner namespace is written only when the service returns a non-null value that
        // differs from the current one, so unmapped namespaces keep their old value.
        String newValue = migrationInfoService.getNewNamespaceURI(oldValue);
        if (newValue != null && !newValue.equals(oldValue)) {
            ((IChangeEvent)item).setOwnerNamespace(newValue);
        }
        return item;
    }

    /**
     * These item type checks are case-sensitive exact comparisons against literal names, unlike
     * the constant-based checks above.
     */
    protected boolean isRole(String itemType) {
        return itemType.equals("Role"); //$NON-NLS-1$
    }

    protected boolean isOperation(String itemType) {
        return itemType.equals("Operation"); //$NON-NLS-1$
    }

    protected boolean isRoleAssignment(String itemType) {
        return itemType.equals("RoleAssisgnment"); //$NON-NLS-1$
    }
}
