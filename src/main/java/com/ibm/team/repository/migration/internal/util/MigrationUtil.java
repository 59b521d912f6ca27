package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

/**
 * Helpers shared by the migration services and handlers.
 */
public final class MigrationUtil {

	public static final MigrationUtil INSTANCE = new MigrationUtil();

	private MigrationUtil() {
		// the one instance is INSTANCE
	}

	/**
	 * Whether the item is one that the repository creates when it is initialized: the
	 * administrator and the guest (their contributor and contributor record share the item id).
	 * Such items already stand in the target repository, so an import leaves them out.
	 */
	public boolean isRepositoryInitializationItem(String itemType, String itemId) {
		if (itemId == null) {
			return false;
		}
		return Contributor.ADMIN_UUID.getUuidValue().equals(itemId)
				|| Contributor.GUEST_UUID.getUuidValue().equals(itemId);
	}

	/**
	 * The same test for an item handle read from the archive.
	 */
	public boolean isRepositoryInitializationItem(IDynamicItemHandle handle) {
		UUID itemId = handle.getItemId();
		return itemId != null && isRepositoryInitializationItem(handle.getTypeName(), itemId.getUuidValue());
	}
}
