/*
 * Builds the row that records an item's type by inserting its item UUID together with the numeric
 * type id given at construction. Both setParameters and toStringSqlArgs get the UUID from
 * getUuidArgument, so the deferred-insert prefix rule lives in one place.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

public class InsertItemTypeRow extends AbstractRow {
	private static final String STMT = 
		"Insert Into {REPOSITORY.ITEM_TYPES} ({ITEM_UUID}, {ITEM_TYPE_DBID}) VALUES (?, ?)";

	/**
	 * Bound as parameter 2 and rendered in decimal by toStringSqlArgs.
	 */
	private final int itemTypeDbId;
	
	public InsertItemTypeRow(ItemHandle itemToSave, int itemTypeDbId) {
		super(itemToSave);
		this.itemTypeDbId = itemTypeDbId;
	}

	@Override
	public String getSQL() {
		return STMT;
	}

	@Override
	public void setParameters(PreparedStatement ps) throws InternalRepositoryException  {
        setString(ps, "ITEM_UUID", 1, getUuidArgument());
        setInt(ps, "ITEM_TYPE_DBID", 2, itemTypeDbId);
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

	/**
	 * With the deferred-inserts property set, the first character is swapped for '-', so "_abc"
	 * becomes "-abc". Otherwise the UUID is returned unchanged.
	 */
	private String getUuidArgument() {
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
		if (isDeferredItemInsertsMode) {
			return '-'+handle.getItemId().getUuidValue().substring(1); // change prefix for online migration
		}
		return handle.getItemId().getUuidValue();
	}
	
	@Override
	protected List<String[]> toStringSqlArgs() {
		List<String[]> args = new ArrayList<String[]>(2);
		args.add(new String[] {"ITEM_UUID", getUuidArgument()});
		args.add(new String[] {"ITEM_TYPE_DBID", Integer.toString(itemTypeDbId)});
		return args;
	}

}
