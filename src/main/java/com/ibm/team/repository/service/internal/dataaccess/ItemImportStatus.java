package com.ibm.team.repository.service.internal.dataaccess;

/**
 * What is known, as an item is imported, about the item being in the repository already.
 */
public enum ItemImportStatus {
	/** The item is not in the repository. */
	ITEM_IS_NEW,
	/** The item may be in the repository; the import must look. */
	ITEM_MAY_EXIST,
	/** The item has been imported already. */
	ITEM_ALREADY_IMPORTED
}
