/*
 * Builds the row that inserts a full item state: the item UUID, a separate key UUID, the modified
 * timestamp, the type id, an encoding flag and the serialized item document. The constructor takes
 * an Item, so the stored handle can be cast back to Item to read the modified time and serialize
 * the value. useGZIP picks both the encoding code and the serializer.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

class InsertLOBRow extends AbstractRow {

	/**
	 * Used as the state key instead of the handle's own state id.
	 */
	private final UUID keyUUID;
	private final int itemTypeDbId;
	private final boolean useGZIP;

	public InsertLOBRow(Item itemToSave, UUID keyUUID, int itemTypeDbId, boolean useGZIP) {
		super(itemToSave);
		this.keyUUID = keyUUID;
		this.itemTypeDbId = itemTypeDbId;
		this.useGZIP = useGZIP;
	}
	/**
	 * The cast always holds because the only constructor takes an Item.
	 */
	private Item getItemToSave() {
		return (Item) handle;
	}

	@Override
	public String getSQL() {
		return "Insert Into {REPOSITORY.ITEM_STATES} ({ITEM_UUID}, {KEY_UUID}, {MODIFIED}, " +
				"{ITEM_TYPE_DBID}, {VAL_ENCODING}, {ITEM_VALUE}) VALUES (?, ?, ?, ?, ?, ?)";
	}

	@Override
	public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
		
		String itemUUID = getItemToSave().getItemId().getUuidValue();
		String stateUUID = keyUUID.getUuidValue();
		// When the property is set, both UUIDs get '-' in place of their first character, matching
		// the other insert rows.
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
		if (isDeferredItemInsertsMode) {
			itemUUID = '-'+itemUUID.substring(1); // change prefix for online migration
			stateUUID = '-'+stateUUID.substring(1); // change prefix for online migration
		}
		setString(ps, "ITEM_UUID", 1, itemUUID); 
		setString(ps, "KEY_UUID", 2, stateUUID); 
		setTimestamp(ps, "MODIFIED", 3, getItemToSave().getModified());
		setInt(ps, "ITEM_TYPE_DBID", 4, itemTypeDbId);
		// The encoding code in column 5 must match the serializer chosen for column 6: 2 goes with
		// setDocumentGZIP and 1 with setDocument.
		if (useGZIP ) {
			setInt(ps, "VAL_ENCODING", 5, 2); // gzip-compressed value
			setDocumentGZIP(ps, "ITEM_VALUE", 6, getItemToSave());
		} else {
			setInt(ps, "VAL_ENCODING", 5, 1); // uncompressed value
			setDocument(ps, "ITEM_VALUE", 6, getItemToSave());
		}
		
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}
	
	@Override
	protected List<String[]> toStringSqlArgs() {
		String itemUUID = getItemToSave().getItemId().getUuidValue();
		String stateUUID = keyUUID.getUuidValue();
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
		if (isDeferredItemInsertsMode) {
			itemUUID = '-'+itemUUID.substring(1); // change prefix for online migration
			stateUUID = '-'+stateUUID.substring(1); // change prefix for online migration
		}
		// Only four of the six parameters are rendered; the encoding code and the document value
		// are left out of the textual form.
		List<String[]> args = new ArrayList<String[]>(4);
		args.add(new String[] {"ITEM_UUID", itemUUID});
		args.add(new String[] {"KEY_UUID", stateUUID});
		args.add(new String[] {"MODIFIED", getItemToSave().getModified().toString()});
		args.add(new String[] {"ITEM_TYPE_DBID", Integer.toString(itemTypeDbId)});
		return args;
	}

}
