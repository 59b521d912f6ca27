/*
 * Represents one SQL delete that removes a contiguous block of positions from a multivalued
 * feature's child table, limited to the rows of one parent. getSQL fills the table, parent-key and
 * position column names from the feature map into the template. setParameters binds the parent id
 * and the half-open range [blockStart, blockEnd). validateResult then requires that exactly one
 * row per position was removed. equals and hashCode cover the range, the parent and the table map,
 * so two entries for the same block compare equal and hash alike.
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

public class DeleteBlockEntry extends AbstractRow {
    /**
     * Four placeholders, in order: the qualified table, the parent-key column, then the position
     * column twice for the inclusive lower bound and the exclusive upper bound.
     */
    private static final String DELETE =
        "DELETE FROM %s WHERE %s = ? AND (%s >= ? AND %s < ?)"; //$NON-NLS-1$

    private static final String DELETEBLOCKENTRY_TO_STRING =
        "DeleteBlock[start=%d, end=%d, table=%s, parent=%s]"; //$NON-NLS-1$
    private static final String PARENT_UUID = "PARENT_UUID"; //$NON-NLS-1$
    private static final String BLOCK_START = "BLOCK_START"; //$NON-NLS-1$
    private static final String BLOCK_END = "BLOCK_END"; //$NON-NLS-1$

    static final String MULTIROW_OP_FAILED_MSG =
        Messages.getServerString("DeleteBlockEntry.multiRowOpFailed"); //$NON-NLS-1$

    private int blockStart;

    /**
     * Position just past the last one deleted, so blockEnd - blockStart is the number of rows
     * expected to go.
     */
    private int blockEnd;

    private UUID oldParentId;

    private MultivaluedFeatureMap tableMap;

    public DeleteBlockEntry(MultivaluedFeatureMap tableMap,
                            int blockStart,
                            int blockEnd,
                            UUID oldParentId) {
        // The cast selects the ItemHandle overload of the superclass constructor, so no item is
        // passed up; only the table map, range and parent identify this entry.
        super((ItemHandle)null);
        this. tableMap = tableMap;
        this.blockStart = blockStart;
        this.blockEnd = blockEnd;
        this.oldParentId = oldParentId;
    }

    @Override
    public String getSQL() {
        String qualifiedTable = tableMap.getTableMap().getQualifiedName();
        String parentIdColumn = tableMap.getChildTableMap().getParentKeyColumn().getDbName();
        String positionColumn = tableMap.getPositionColumn().getDbName();
        // positionColumn is passed twice because the template compares it against both bounds of
        // the range.
        return String.format(Locale.ENGLISH, DELETE, qualifiedTable, parentIdColumn, positionColumn,
            positionColumn);
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // Indexes 1 to 3 follow the order of the ? marks in DELETE: parent, then lower bound, then
        // upper bound.
        setUUID(ps, PARENT_UUID, 1, oldParentId);
        setInt(ps, BLOCK_START, 2, blockStart);
        setInt(ps, BLOCK_END, 3, blockEnd);
    }

    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // Example: blockStart 3 and blockEnd 7 cover positions 3, 4, 5 and 6, so result must be 4.
        // Any other count, such as 3 when a position was missing, raises an exception carrying the
        // SQL and both counts.
        if (result != blockEnd - blockStart) {
            InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(
                MULTIROW_OP_FAILED_MSG,
                new Object[] {
                    getSQL(), handleToString(), result, blockEnd - blockStart }));
            ex.setData(this.getHandle());
            throw ex;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + blockEnd;
        result = prime * result + blockStart;
        result = prime * result + ((oldParentId == null) ? 0 : oldParentId.hashCode());
        result = prime * result + ((tableMap == null) ? 0 : tableMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeleteBlockEntry other = (DeleteBlockEntry)obj;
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

    @Override
    public String toString() {
        return String.format(DELETEBLOCKENTRY_TO_STRING, blockStart, blockEnd, tableMap
            .getTableMap().getQualifiedName(), oldParentId.getUuidValue());
    }

}
