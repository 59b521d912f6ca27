/*
 * Builds the row that records an item's current state by inserting the item UUID and state UUID
 * taken from its handle. setParameters binds these values for execution, and toStringSqlArgs
 * rebuilds the same pair for a textual rendering. Both methods apply the same deferred-insert
 * prefix rule, so they must be changed together.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

public class InsertItemCurrentRow extends AbstractRow {

	/**
	 * Table and column names are written as braced placeholders, and needsRewrite reports true for
	 * this row.
	 */
	private static final String STMT = 
		"Insert Into {REPOSITORY.ITEM_CURRENTS} ({ITEM_UUID}, {STATE_UUID}) VALUES (?, ?)";
	
	public InsertItemCurrentRow(ItemHandle itemToSave) {
		super(itemToSave);
	}

	@Override
	public String getSQL() {
		return STMT;
	}
	
	@Override
	public void setParameters(PreparedStatement ps)
			throws InternalRepositoryException {
		String itemUUID = handle.getItemId().getUuidValue();
		String stateUUID = handle.getStateId().getUuidValue();
		// The system property is read on each call, so a change at runtime affects rows bound
		// afterwards. When it is set, the first character of each UUID is replaced with '-', so
		// "_abc" becomes "-abc".
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
		if (isDeferredItemInsertsMode) {
			itemUUID = '-'+itemUUID.substring(1); // change prefix for online migration
			stateUUID = '-'+stateUUID.substring(1); // change prefix for online migration
		}
		setString(ps, "ITEM_UUID", 1, itemUUID); 
		setString(ps, "STATE_UUID", 2, stateUUID); 
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}
	
	@Override
	protected List<String[]> toStringSqlArgs() {
		String itemUUID = handle.getItemId().getUuidValue();
		String stateUUID = handle.getStateId().getUuidValue();
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
		if (isDeferredItemInsertsMode) {
			itemUUID = '-'+itemUUID.substring(1); // change prefix for online migration
			stateUUID = '-'+stateUUID.substring(1); // change prefix for online migration
		}
		List<String[]> args = new ArrayList<String[]>(2);
		args.add(new String[] {"ITEM_UUID", itemUUID});
		args.add(new String[] {"STATE_UUID", stateUUID});
		return args;
	}

}
