/*
 * Wraps a caller-supplied SQL statement as a row operation for the item behind a handle; the
 * statement text is used as given and any affected-row count is accepted.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class DeleteRows extends AbstractRow {

    /**
     * Returned unchanged by getSQL, so it must already be complete SQL with its first placeholder
     * meant for the item id.
     */
    private final String sqlStatement;

    public DeleteRows(ItemHandle handle, String sqlStatement) {
        super(handle);
        this.sqlStatement = sqlStatement;
    }

    @Override
    public String getSQL() {
        return this.sqlStatement;
    }

    @Override
    public void setParameters(PreparedStatement ps)
        throws TeamRepositoryException{
        // Binds the handle's item id as parameter 1; the statement supplies every other value
        // itself.
        setUUID(ps,
                "itemId",
                1,handle.getItemId());
    }

    /*
     * The number of rows affected is not checked.
     */

    @Override
    public void validateResult(int numRowsEffected)
        throws TeamRepositoryException { }

}
