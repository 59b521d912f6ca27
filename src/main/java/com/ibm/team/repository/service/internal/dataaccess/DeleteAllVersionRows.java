/*
 * Supplies the SQL and parameter for one delete that removes every row of a table whose item id
 * column matches the handle's item, with no filter on version.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;

public class DeleteAllVersionRows extends AbstractRow {

    private final String statement;
    
    public DeleteAllVersionRows(ItemHandle handle,Table table) {
        super(handle);
        statement = constructSql(table);
        
    }
    
    /**
     * The column name comes from the table's mapping; the single placeholder is bound in
     * setParameters.
     */
    private String constructSql(Table table) {
        
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ")
                .append(table.getQualifiedName())
                .append(" where ")
                .append(table.getColumnName("ITEM_ID"))
                .append(" = ?");
        
        return sb.toString();
    }

    /**
     * Any affected-row count is accepted, including zero when the item has no rows.
     */
    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // no op
        
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return this.statement;
    }

    @Override
    public void setParameters(PreparedStatement ps)
            throws TeamRepositoryException {
        // Binds the item's UUID string to placeholder 1, the only one.
        setString(ps, "ITEM_ID", 1, handle.getItemId().getUuidValue());

    }

}
