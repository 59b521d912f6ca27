/*
 * Updates one item's rows in a given version table, setting the item's current state id and a new
 * CREATED timestamp. The SQL is built once per instance from the table's qualified and column
 * names. The current configuration's item id, captured at construction, is the key under which
 * UniqueTimestampProvider supplies the timestamp.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class UpdateVersionRow extends AbstractRow {
    private final String statement;
    private final UUID configId;

    public UpdateVersionRow(IConfigurationAwareItem itemToUpdate, Table versionTable) {
        super(itemToUpdate);
        this.statement = constructUpdateSql(versionTable);
        // Construction needs a current TeamServiceContext with a configuration; the id is fixed
        // here, not looked up again at bind time.
        configId = TeamServiceContext.getCurrent().getConfiguration().getItemId();
    }

    private String constructUpdateSql(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(versionTable.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("STATE_ID")).append(" = ?, "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(versionTable.getColumnName("CREATED")).append(" = ? "); //$NON-NLS-1$ //$NON-NLS-2$
        // Only ITEM_ID is filtered, so every row of this table for the item is updated, whatever
        // its configuration.
        sb.append("where ").append(versionTable.getColumnName("ITEM_ID")).append(" = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return sb.toString();

    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return statement;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        setString(ps, "STATE_ID", 1, handle.getStateId().getUuidValue()); //$NON-NLS-1$
        // A timestamp is requested on each call, so binding the same row twice asks the provider
        // for a second timestamp.
        Timestamp createdTime = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(configId);
        setTimestamp(ps, "CREATED", 2, createdTime); //$NON-NLS-1$
        setString(ps, "ITEM_ID", 3, handle.getItemId().getUuidValue()); //$NON-NLS-1$
    }

}
