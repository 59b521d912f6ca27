/*
 * Builds an insert into a caller-supplied version table that links an item, a state and a
 * configuration, with a current flag and a creation time. The row works in one of two modes. Built
 * from an item, it takes ids from the handle, is always flagged current and draws its timestamp
 * from UniqueTimestampProvider. Built from explicit values, with a null handle, it uses the stored
 * fields, and forDelete uses this mode to write a deletion marker.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class InsertVersionRow extends AbstractRow {
	
	
	/**
	 * These are the values written to IS_CURRENT.
	 */
	private static final int NOT_CURRENT = 0, CURRENT = 1, DELETED = 2;
    private final String statement;
    private UUID itemId = null;
    private UUID stateId = null;
    private UUID configId = null;
    /**
     * Only read when the handle is null; item rows always write CURRENT.
     */
    private int isCurrent = NOT_CURRENT;
    private java.sql.Timestamp created = null;
    
    public InsertVersionRow(IConfigurationAwareItem itemToSave, Table versionTable) {
        super((ItemHandle) itemToSave);
        this.statement = constructSqlInsertStatement(versionTable);
        // Left null when the current service context has no configuration.
        this.configId = (TeamServiceContext.getCurrent().getConfiguration() == null) ? null :TeamServiceContext.getCurrent().getConfiguration().getItemId();
        
    }

    /* for use with a "delete" marker */
    public InsertVersionRow(Table versionTable,UUID itemId,UUID stateId,UUID configId,boolean current,java.sql.Timestamp created) {
    	// Delegating with a null item leaves the handle null, which is how setParameters selects
    	// the explicit fields. The context-derived configId it sets is then overwritten by the
    	// argument.
    	this((IConfigurationAwareItem) null, versionTable);
    	this.itemId = itemId;
    	this.stateId = stateId;
    	this.configId = configId;
    	this.isCurrent = (current) ? CURRENT : NOT_CURRENT;
    	this.created = created;
    }
    
    private static final UUID DELETE_MARKER = UUID.valueOf("_m1Ht8C4bEeSKoLkWde670w");
    /**
     * The state id is the fixed DELETE_MARKER UUID, and isCurrent is forced to DELETED (2),
     * overriding the NOT_CURRENT set by the constructor.
     */
    public static InsertVersionRow forDelete(Table versionTable,UUID itemId,UUID configId,java.sql.Timestamp created) {
    	InsertVersionRow newRow = new InsertVersionRow(versionTable,itemId,DELETE_MARKER,configId,false,created);
    	newRow.isCurrent = DELETED;
    	return newRow;
    }
    
    /**
     * Column names come from the table's mapping, and their order must match the parameter indexes
     * 1 to 5 bound in setParameters.
     */
    private String constructSqlInsertStatement(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ");
        sb.append(versionTable.getQualifiedName());
        sb.append(" (");
        sb.append(versionTable.getColumnName("ITEM_ID"));
        sb.append(", ");
        sb.append(versionTable.getColumnName("STATE_ID"));
        sb.append(", ");
        sb.append(versionTable.getColumnName("CONFIG_ID"));
        sb.append(", ");
        sb.append(versionTable.getColumnName("IS_CURRENT"));
        sb.append(", ");
        sb.append(versionTable.getColumnName("CREATED"));
        sb.append(") ");
        sb.append("values (?, ?, ?, ?, ?)");
        return sb.toString();
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
    	return statement;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	// A null handle means the explicit itemId and stateId fields are used; otherwise the ids
    	// come from the item.
    	String itemUUID = ((handle == null) ? itemId : handle.getItemId()).getUuidValue();
    	String stateUUID = ((handle == null) ? stateId : handle.getStateId()).getUuidValue();
        // configId has to be set at this point, either from the context configuration or from the
        // explicit constructor argument.
        String configUUID = configId.getUuidValue();
        int current = (handle == null) ? isCurrent : CURRENT;
        // Item rows get the next timestamp for their configuration from UniqueTimestampProvider,
        // while explicit rows reuse the supplied created value.
        Timestamp createdTime = (handle == null) ? created : UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(configId);
        boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
        // In deferred-inserts mode this row refuses to bind anything and throws instead of
        // rewriting UUID prefixes as the other rows do.
        if (isDeferredItemInsertsMode) {
            throw new TeamRepositoryException("online migration of configuration-aware types not yet supported");
        }
        setString(ps, "ITEM_ID", 1, itemUUID);
        setString(ps, "STATE_ID", 2, stateUUID);
        setString(ps, "CONFIG_ID", 3, configUUID);
        setInt(ps, "IS_CURRENT", 4, current);
        setTimestamp(ps, "CREATED", 5, createdTime);
    }
    
}
