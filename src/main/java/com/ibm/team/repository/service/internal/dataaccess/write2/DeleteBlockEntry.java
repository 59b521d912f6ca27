/*
 * Builds one SQL delete that removes a contiguous run of list entries belonging to one parent from
 * a multivalued feature's child table, then checks that exactly the expected number of rows went
 * away. getSQL fills in the table and column names from the feature map. setParameters binds the
 * parent id, start and end in the order of the placeholders. validateResult compares the update
 * count with the width of the range.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.sql.PreparedStatement;
import java.util.Locale;

/******************************************************************************
 * Implements an IRow interface for deleting a block of entries.
 * 
 */

public class DeleteBlockEntry extends AbstractRow {

	/**
	 * The position range is half-open, with start included and end excluded, and the position
	 * column name is substituted twice, once for each bound.
	 */
	private static final String DELETE = "DELETE FROM %s WHERE %s = ? AND (%s >= ? AND %s < ?)";
	private static final String DELETEBLOCKENTRY_TO_STRING = "DeleteBlock[start=%d, end=%d, table=%s, parent=%s]";
	private static final String PARENT_UUID = "PARENT_UUID";
	private static final String BLOCK_START = "BLOCK_START";
	private static final String BLOCK_END = "BLOCK_END";
	
	/**
	 * Inclusive lower bound of the positions to delete; blockEnd is exclusive, so the range covers
	 * blockEnd minus blockStart positions.
	 */
	private final int blockStart;
	private final int blockEnd;
	private final UUID oldParentId;
	private final MultivaluedFeatureMap tableMap;
	
	public DeleteBlockEntry(final MultivaluedFeatureMap tableMap, int blockStart, int blockEnd, UUID oldParentId) {
		// Rows of this kind are built without an item handle.
		super((ItemHandle) null);
		
		this.tableMap = tableMap;
		this.blockStart = blockStart;
		this.blockEnd = blockEnd;
		this.oldParentId = oldParentId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.dataaccess.IRow#getSQL()
	 */
	@Override
	public String getSQL() {
		String qualifiedTable = tableMap.getTableMap().getQualifiedName();
		String parentIdColumn = tableMap.getChildTableMap().getParentKeyColumn().getDbName();
		String positionColumn = tableMap.getPositionColumn().getDbName();
		
		// Locale.ENGLISH keeps the formatted SQL independent of the server's default locale.
		return String.format(Locale.ENGLISH,DELETE,qualifiedTable,parentIdColumn,positionColumn,positionColumn);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.dataaccess.IRow#setParameters(java.sql.PreparedStatement)
	 */
	@Override
	public void setParameters(PreparedStatement ps)
			throws TeamRepositoryException {
		// Indexes 1 to 3 must match the placeholder order in DELETE: parent key, then lower bound,
		// then upper bound.
		setUUID(ps,PARENT_UUID,1,oldParentId);
		setInt(ps,BLOCK_START,2,blockStart);
		setInt(ps,BLOCK_END,3,blockEnd);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.dataaccess.IRow#validateResult(int)
	 */
	@Override
	public void validateResult(int result) throws TeamRepositoryException {

		// Every position in the range is expected to have a row. For example, start 10 and end 15
		// must delete positions 10 through 14, so any count other than 5, higher or lower, fails.
		if (result != (this.blockEnd - this.blockStart)) {
			// Not every row deleted, throw an exception
			String message = "CRJAZ0438I Block delete operation failed;\n SQL = {0}\n PARENT_UUID = {1}\n POSITION_START = {2}\n POSITION_END = {3}\n {4} rows deleted when {5} were expected.";
			InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(message, getSQL(), new Object[] { oldParentId, blockStart, blockEnd, result, blockEnd - blockStart}));
			// Attaches the row's handle to the exception so that code catching it can read it.
			ex.setData(getHandle());
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equals both use all four fields, so two block deletes match only with the same
		// bounds, parent and table map.
		result = prime * result + blockEnd;
		result = prime * result + blockStart;
		result = prime * result
				+ ((oldParentId == null) ? 0 : oldParentId.hashCode());
		result = prime * result + ((tableMap == null) ? 0 : tableMap.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeleteBlockEntry other = (DeleteBlockEntry) obj;
		if (blockEnd != other.blockEnd)
			return false;
		if (blockStart != other.blockStart)
			return false;
		if (oldParentId == null) {
			if (other.oldParentId != null)
				return false;
		} else if (!oldParentId.equals(other.oldParentId))
			return false;
		if (tableMap == null) {
			if (other.tableMap != null)
				return false;
		} else if (!tableMap.equals(other.tableMap))
			return false;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format(DELETEBLOCKENTRY_TO_STRING, blockStart,blockEnd,tableMap.getTableMap().getQualifiedName(),oldParentId.getUuidValue());
	}

}
