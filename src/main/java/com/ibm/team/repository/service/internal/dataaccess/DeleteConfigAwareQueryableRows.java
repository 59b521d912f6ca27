/*
 * Builds a parameterized SQL delete that removes every row of one table for an item whose state id
 * differs from a supplied state id, so only that state's rows survive. The statement text is fixed
 * when the object is built. setParameters binds the item's UUID string to the first placeholder
 * and the kept state id to the second, matching their order in the SQL. validateResult accepts any
 * row count.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;

public class DeleteConfigAwareQueryableRows extends AbstractRow {

    private final String statement;
    private final String cleanStateId;

    public DeleteConfigAwareQueryableRows(ItemHandle handle, String cleanStateId, Table queryableTable) {
        super(handle);
        this.cleanStateId = cleanStateId;
        // constructSql reads only the table's qualified name and column names, so the SQL does not
        // depend on the handle or state id bound later.
        statement = constructSql(queryableTable);
    }

    private String constructSql(Table queryableTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(queryableTable.getQualifiedName()).append(" where ");
        sb.append(queryableTable.getColumnName("itemId")).append("=? and ");
        sb.append(queryableTable.getColumnName("stateId")).append("<>?");
        return sb.toString();
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return statement;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // Bind order must follow the SQL: item id for the first placeholder, state id for the
        // second.
        setString(ps, "ITEM_ID", 1, handle.getItemId().getUuidValue());
        setString(ps, "STATE_ID", 2, cleanStateId);
    }

    public void validateResult(int result) throws TeamRepositoryException {
        // don't care, this may delete 0 or more
    }

}
