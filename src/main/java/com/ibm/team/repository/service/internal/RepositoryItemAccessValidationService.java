/*
 * Guards item writes while the repository is in read-only mode, using validators from an extension
 * registry that this service starts on activation and stops on deactivation. A write passes at
 * once when read-only mode is off or the current thread has been granted write access. Otherwise
 * the server mode is derived from which read-only lock is present, the component id of the item
 * type selects a validator, and a missing or refusing validator leads to a mode-specific exception
 * with a localized message. Reads are not checked here.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.MigrationInProgressException;
import com.ibm.team.repository.common.ServerRenameInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class RepositoryItemAccessValidationService extends AbstractService implements IRepositoryItemAccessValidationService {

    private static final String READ_NOT_ALLOWED_MIGRATION = "RepositoryItemAccessValidationService.ReadNotAllowedMigration"; //$NON-NLS-1$
    private static final String WRITE_NOT_ALLOWED_MIGRATION = "RepositoryItemAccessValidationService.WriteNotAllowedMigration"; //$NON-NLS-1$
    private static final String READ_NOT_ALLOWED_SERVER_RENAME = "RepositoryItemAccessValidationService.ReadNotAllowedServerRename"; //$NON-NLS-1$
    private static final String WRITE_NOT_ALLOWED_SERVER_RENAME = "RepositoryItemAccessValidationService.WriteNotAllowedServerRename"; //$NON-NLS-1$

    /**
     * Values are message resource keys; they are resolved through Messages only when a write is
     * refused.
     */
    private static Map<ServerMode, String> readModeStringMap = new HashMap<ServerMode, String>(1);
    private static Map<ServerMode, String> writeModeStringMap = new HashMap<ServerMode, String>(1);
    static {
	readModeStringMap.put(ServerMode.APPLICATION_MIGRATION_MODE, READ_NOT_ALLOWED_MIGRATION);
	readModeStringMap.put(ServerMode.SERVER_RENAME_MODE, READ_NOT_ALLOWED_SERVER_RENAME);

	writeModeStringMap.put(ServerMode.APPLICATION_MIGRATION_MODE, WRITE_NOT_ALLOWED_MIGRATION);
	writeModeStringMap.put(ServerMode.SERVER_RENAME_MODE, WRITE_NOT_ALLOWED_SERVER_RENAME);
	// ONLINE_DEBUG_MODE has no strings associated with it.
    }

    /**
     * Created in activate, so assertWrite needs the service to be activated before it can look up
     * validators.
     */
    private RepositoryItemAccessValidatorRegistry registry = null;

    @Override
    protected void activate() {
	super.activate();
	// A new registry is built on each activation and started; deactivate stops it after the
	// superclass has deactivated.
	registry = new RepositoryItemAccessValidatorRegistry();
	registry.start();
    }

    @Override
    protected void deactivate() {
	super.deactivate();
	registry.stop();
    }

    /**
     * Reads are not restricted by this service.
     */
    @Override
    public void assertRead(IItemHandle item) throws TeamRepositoryException {
    }

    /**
     * In read only mode, a write is blocked unless the current thread is allowed
     * to write or a registered validator allows the write for the current server mode.
     */
    @Override
    public void assertWrite(IItemHandle item) throws TeamRepositoryException {
	if (!getReadOnlyModeService().isReadOnlyMode()) {
	    /*
	     * If the repository is NOT in read only mode, then always allow access to all objects. 
	     */
	    return;
	}

	boolean currentThreadAllowedToWriteItems = ItemWriteAccessController.isCurrentThreadAllowedAccess();
	if (currentThreadAllowedToWriteItems) {
	    return;
	}

	// Now, we are in read only mode. Determine server mode, and if writing of this object type is allowed
	ServerMode serverMode = getServerMode();

	// Validators are grouped by the component that owns the item's type, so the lookup key is that
	// component's id rather than the type.
	String componentId = ComponentRegistry.INSTANCE.getComponentId(item.getItemType());

	// Gives back one validator, a combined validator wrapping several, or null when none is
	// registered for this mode and component.
	IRepositoryItemAccessValidator validator = registry.getValidator(serverMode, componentId);

	if (validator == null) {
	    // Block it.
	    String message = constructWriteErrorMessage(serverMode, item.getItemType().getName());
	    throwException(serverMode, message);

	} else if (!validator.isWriteAllowed(serverMode, item)) {
	    // Block it.
	    String message = constructWriteErrorMessage(serverMode, item.getItemType().getName());
	    throwException(serverMode, message);
	}
    }

    /**
     * @return The current server mode.
     * @throws TeamRepositoryException
     */
    private ServerMode getServerMode() throws TeamRepositoryException {

	IReadOnlyModeService readOnlyModeService = getReadOnlyModeService();

	// Only the server rename lock selects rename mode; in any other read-only situation the mode
	// is taken to be application migration.
	if (readOnlyModeService.isLockPresent(IGlobalServerRenameProgressService.READ_ONLY_MODE_LOCK_ID)) {
	    return ServerMode.SERVER_RENAME_MODE;
	}

	return ServerMode.APPLICATION_MIGRATION_MODE;

    }

    private String constructWriteErrorMessage(ServerMode serverMode, String itemType) {
	// For example, in rename mode the rename write key is resolved to its message and the item
	// type name is bound into it.
	return NLS.bind(Messages.getClientString(writeModeStringMap.get(serverMode)), itemType);
    }

    private void throwException(ServerMode serverMode, String message) throws TeamRepositoryException {
	// Migration mode raises MigrationInProgressException; every other mode, rename included,
	// raises ServerRenameInProgressException.
	if (serverMode.equals(ServerMode.APPLICATION_MIGRATION_MODE)) {
	    throw new MigrationInProgressException(message);
	} else {
	    throw new ServerRenameInProgressException(message);
	}
    }

    /**
     * Fetched through getService on every call rather than kept in a field, so assertWrite and
     * getServerMode each do their own lookup.
     */
    private IReadOnlyModeService getReadOnlyModeService() {
	return (IReadOnlyModeService) getService(IReadOnlyModeService.class);
    }

}
