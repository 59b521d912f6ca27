/*
 * Moves an item's rows in a collection table to its new state by building one SQL update that
 * rewrites the parent-id column from the previous handle's state id to the updated handle's state
 * id, then binding both ids.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;

/**
 * <code>SingleConfigurationCollectionUpdateRow</code> moves the rows of a collection
 * container table from the previous state id of the item to the updated one.
 */
public class SingleConfigurationCollectionUpdateRow extends AbstractRow {

	private final Table collectionTable;
	private final ItemHandle previousHandle;

	public SingleConfigurationCollectionUpdateRow(ItemHandle previousHandle, ItemHandle updatedHandle, Table collectionTable) {
		// The updated handle becomes the inherited handle, whose state id is bound as the new
		// parent id.
		super(updatedHandle);
		this.previousHandle = previousHandle;
		this.collectionTable = collectionTable;
	}

	@Override
	public String getSQL() throws TeamRepositoryException {
		StringBuilder sb = new StringBuilder();
		// The same column appears on both sides, so placeholder 1 is the new parent id and
		// placeholder 2 is the old one.
		sb.append("update ") //$NON-NLS-1$
			.append(collectionTable.getQualifiedName()).append(" set ") //$NON-NLS-1$
			.append(collectionTable.getColumnName("JZ_PARENT_ID")) //$NON-NLS-1$
			.append(" = ? where ") //$NON-NLS-1$
			.append(collectionTable.getColumnName("JZ_PARENT_ID")) //$NON-NLS-1$
			.append(" = ?"); //$NON-NLS-1$
		return sb.toString();
	}
	
	@Override
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
		setString(ps, "new JZ_PARENT_ID", 1, handle.getStateId().getUuidValue()); //$NON-NLS-1$
		setString(ps, "old JZ_PARENT_ID", 2, previousHandle.getStateId().getUuidValue());	    //$NON-NLS-1$
	}
	
	/**
	 * The update count is not checked, so moving zero rows raises no error.
	 */
	@Override
	public void validateResult(int result) throws TeamRepositoryException {
	}

}
