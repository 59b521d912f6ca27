package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;

/**
 * updates an existing version row to the specified UUID. even though
 * the item can be located by item id and config id, the row to
 * modify is still limited to the one with the oldest creation stamp
 * 
 */
public class UpdateVersionRowState extends AbstractRow {

    private final String statement;

    private final String cleanStateId;

    private final String configId;

    public UpdateVersionRowState(ItemHandle handle, String cleanStateId, Table versionTable, String configId) {
        super(handle);
        this.cleanStateId = cleanStateId;
        statement = constructSql(versionTable);
        // Order is irrelevant here, because constructSql does not read configId.
        this.configId = configId;
    }

    /**
     * Only the row with the earliest CREATED for this item and configuration gets the new state
     * and is marked current. If several rows share that minimum, all of them are updated.
     */
    private String constructSql(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(versionTable.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("STATE_ID")).append(" = ?, "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("IS_CURRENT")).append(" = 1 where ");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("ITEM_ID")).append(" = ? and ");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("CONFIG_ID")).append(" = ? and ");  //$NON-NLS-1$ //$NON-NLS-2$
        // The column name inside min() is wrapped in double quotes; the outer references are not.
        sb.append(versionTable.getColumnName("CREATED")).append(" = (select min(\"");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("CREATED")).append("\") from ");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getQualifiedName()).append(" where ");  //$NON-NLS-1$
        sb.append(versionTable.getColumnName("ITEM_ID")).append(" = ? and ");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("CONFIG_ID")).append(" = ?)"); //$NON-NLS-1$ //$NON-NLS-2$
        
        return sb.toString();
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return statement;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // Item id and config id are bound twice: positions 2 and 3 for the outer WHERE, and 4 and
        // 5 for the subquery. The order must follow the SQL.
        setString(ps, "STATE_ID", 1, cleanStateId); //$NON-NLS-1$
        setString(ps, "ITEM_ID", 2, handle.getItemId().getUuidValue()); //$NON-NLS-1$
        setString(ps, "CONFIG_ID", 3, configId); //$NON-NLS-1$
        setString(ps, "ITEM_ID", 4, handle.getItemId().getUuidValue()); //$NON-NLS-1$
        setString(ps, "CONFIG_ID", 5, configId); //$NON-NLS-1$
    }

    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // the updated row count is not checked
    }

}
