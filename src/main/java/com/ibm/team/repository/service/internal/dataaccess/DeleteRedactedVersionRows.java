/*
 * Deletes version rows for one item within one configuration in one of two phases, chosen at
 * construction. Phase 0 removes rows whose state differs from a given clean state id, skipping
 * rows whose IS_CURRENT is 2. Phase 1 removes rows of the clean state whose CREATED value is later
 * than the earliest CREATED value for that item and configuration. The phase decides both the SQL
 * text and how many parameters setParameters binds: 3 for phase 0, 5 for phase 1. validateResult
 * accepts any count.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;

public class DeleteRedactedVersionRows extends AbstractRow {

    private final String statement;
    private final String cleanStateId;
    private final String configId;
    private final int phase;

    public DeleteRedactedVersionRows(ItemHandle handle, String cleanStateId, Table versionTable, String configId,
            int phase) {
        super(handle);
        // Only 0 and 1 are accepted, because constructSql and setParameters test for phase 0 or
        // phase 1 and nothing else.
        if (phase < 0 || phase > 1) {
            throw new IllegalArgumentException("Illegal phase");
        }

        this.phase = phase;
        this.cleanStateId = cleanStateId;
        // phase must be set before this call, because constructSql branches on it.
        statement = constructSql(versionTable);
        this.configId = configId;
    }

    private String constructSql(Table versionTable) {
        if (phase == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(versionTable.getQualifiedName()).append(" where ");
            sb.append(versionTable.getColumnName("ITEM_ID")).append(" = ? and ");
            sb.append(versionTable.getColumnName("CONFIG_ID")).append(" = ? and ");
            sb.append(versionTable.getColumnName("STATE_ID")).append(" <> ? and ");
            sb.append(versionTable.getColumnName("IS_CURRENT")).append(" <> 2");
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(versionTable.getQualifiedName()).append(" where ");
            sb.append(versionTable.getColumnName("ITEM_ID")).append(" = ? and ");
            sb.append(versionTable.getColumnName("CONFIG_ID")).append(" = ? and ");
            sb.append(versionTable.getColumnName("STATE_ID")).append(" = ? and ");
            // The subquery takes the minimum across every state of the item in this configuration,
            // not only the clean state. For example, if clean-state rows were created at 10, 20
            // and 30 and no other row is older, rows 20 and 30 are deleted and row 10 stays. If an
            // older row of another state exists, all three clean-state rows are deleted.
            sb.append(versionTable.getColumnName("CREATED")).append(" > (select min (");
            sb.append(versionTable.getColumnName("CREATED"))
                    .append(") from ");
            sb.append(versionTable.getQualifiedName())
                    .append(" where ");
            sb.append(versionTable.getColumnName("ITEM_ID")).append(" = ? and ");
            sb.append(versionTable.getColumnName("CONFIG_ID")).append(" = ?)");
            return sb.toString();
        }
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return statement;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        setString(ps, "ITEM_ID", 1, handle.getItemId().getUuidValue());
        setString(ps, "CONFIG_ID", 2, configId);
        setString(ps, "STATE_ID", 3, cleanStateId);
        // Phase 1 repeats the item id and config id for the subquery's two placeholders, at
        // positions 4 and 5.
        if (phase == 1) {
            setString(ps, "ITEM_ID", 4, handle.getItemId().getUuidValue());
            setString(ps, "CONFIG_ID", 5, configId);
        }
    }

    public void validateResult(int result) throws TeamRepositoryException {
        // These statements may delete 0 or more rows, so don't care
    }

}
