/*
 * A data-access row that deletes entries from the queryable JPI mapping table where the JPI and
 * URL placeholders match, with placeholders rewritten before execution.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class QueryableJPIURLToURLMappingRemover extends AbstractRow {

    private static final String DELETE_SQL = "DELETE FROM {REPOSITORY.QUERYABLE_JPI_MAPPING} WHERE {JPI}={URL}";

    public QueryableJPIURLToURLMappingRemover() {
        // Passes a null item handle, so this row is tied to no item.
        super((ItemHandle) null);
    }

    @Override
    public boolean needsRewrite() {
        // The SQL contains table and column placeholders that must be resolved
        return true;
    }

    /**
     * Accepts any update count, including zero, without throwing.
     */
    @Override
    public void validateResult(int rowsUpdated) throws TeamRepositoryException {
    }

    @Override
    public String getSQL() {
        return DELETE_SQL;
    }

    /**
     * The SQL has no '?' markers, so nothing is bound.
     */
    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    }

}
