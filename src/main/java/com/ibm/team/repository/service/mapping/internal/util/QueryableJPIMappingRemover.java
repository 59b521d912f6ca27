/*
 * Describes a row operation that deletes every row of the queryable JPI mapping table, with no
 * parameters to bind and no check of the affected row count.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class QueryableJPIMappingRemover extends AbstractRow {

    /**
     * The braced table name is a placeholder for the query rewriter, which is why needsRewrite
     * returns true.
     */
    private static final String DELETE_SQL =
            "DELETE FROM {REPOSITORY.QUERYABLE_JPI_MAPPING}";

    public QueryableJPIMappingRemover() {
        super((ItemHandle)null);
    }

    @Override
    public boolean needsRewrite() {
        return true;
    }

    @Override
    public void validateResult(int result) throws TeamRepositoryException {
    }

    @Override
    public String getSQL() {
        return DELETE_SQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    }
}
