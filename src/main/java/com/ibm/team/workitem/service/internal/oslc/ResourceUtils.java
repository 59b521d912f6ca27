package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * Helpers of the OSLC resources.
 */
public class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * @param itemType the type of the item
	 * @param id the UUID of the item, as a path variable gives it
	 * @return the handle of the item
	 * @throws BadRequestException when the id is no UUID
	 */
	public static IItemHandle getHandle(IItemType itemType, String id) throws BadRequestException {
		UUID itemId;
		try {
			itemId= UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException("invalid item id: " + id); //$NON-NLS-1$
		}
		return itemType.createItemHandle(itemId, null);
	}
}
