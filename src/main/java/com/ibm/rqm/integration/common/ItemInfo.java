package com.ibm.rqm.integration.common;

import com.ibm.team.repository.common.UUID;

/**
 * What a request keeps of an item it fetched ahead: its item id, its internal id and its external
 * id, and for a versioned item its revision and whether it is a snapshot. Handlers subclass it to
 * keep more.
 */
public class ItemInfo {

	public UUID itemId;

	/**
	 * The internal (numeric) id, -1 where the item has none.
	 */
	public int id = -1;

	public String externalId;

	public int revision;

	public boolean isSnapshot;

	public ItemInfo() {
	}

	public ItemInfo(UUID itemId, int id) {
		this(itemId, id, null);
	}

	public ItemInfo(UUID itemId, int id, String externalId) {
		this.itemId = itemId;
		this.id = id;
		this.externalId = externalId;
	}

	public ItemInfo(UUID itemId, int id, String externalId, int revision, boolean isSnapshot) {
		this(itemId, id, externalId);
		this.revision = revision;
		this.isSnapshot = isSnapshot;
	}
}
