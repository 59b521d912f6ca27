/*
 * Builds one parameterised SQL insert that records a version row for a table: item id, state id,
 * configuration id, a current/not-current/deleted flag and a creation time. A row either takes an
 * item to save, whose inherited handle supplies the item and state ids when parameters are bound,
 * or takes the ids and time explicitly with a null item. The statement text is fixed when the row
 * is constructed. setParameters then binds the five values in column order, and for item-backed
 * rows it draws a fresh timestamp from UniqueTimestampProvider keyed by the configuration id.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class InsertVersionRow extends AbstractRow 	{
	
	// state values for 'IS_CURRENT' column
	private static final int NOT_CURRENT = 0;
	private static final int CURRENT = 1;
	private static final int DELETED = 2;

	private final String statement;
	
	private UUID itemId = null;
	private UUID stateId = null;
	private UUID configId = null;
	/**
	 * Holds NOT_CURRENT, CURRENT or DELETED; constructors set only the first two, and forDelete is
	 * the only place that sets DELETED.
	 */
	private int isCurrent = 0;
	private Timestamp created = null;

	public InsertVersionRow(IConfigurationAwareItem itemToSave, Table versionTable, boolean isCurrent) {
		// The configuration comes from the current service context: the subconfiguration when
		// fine-grained components are enabled, otherwise the configuration.
		this(itemToSave, versionTable, (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()
					? TeamServiceContext.getCurrent().getSubconfiguration() : TeamServiceContext.getCurrent().getConfiguration())
				, isCurrent);
	}
	
	public InsertVersionRow(IConfigurationAwareItem itemToSave, Table versionTable, IConfigurationHandle configuration, boolean isCurrent) {
		super(itemToSave);
		this.statement = constructSqlInsertStatement(versionTable);
		// A null configuration leaves configId null, and both setParameters and toStringSqlArgs
		// dereference configId, so it must be set before either is called.
		if (configuration != null) {
			this.configId = configuration.getItemId();
		}
		this.isCurrent = isCurrent ? CURRENT : NOT_CURRENT;
	}
	
	/**
	 * Creates a row from explicitly given values instead of an item to save.
	 * 
	 * @param versionTable
	 * @param itemId
	 * @param stateId
	 * @param configId
	 * @param isCurrent
	 * @param created
	 */
	public InsertVersionRow(Table versionTable, UUID itemId, UUID stateId, UUID configId, boolean isCurrent, Timestamp created) {
		// The cast selects the three-argument constructor, so a current service context is still
		// consulted for a configuration whose id is then overwritten below.
		this((IConfigurationAwareItem)null, versionTable, isCurrent);
		this.itemId = itemId;
		this.stateId = stateId;
		this.configId = configId;
		this.created = created;
	}
	
	/**
	 * Fixed placeholder state id for deletions that have no change set.
	 */
	private static final UUID DELETE_MARKER = UUID.valueOf("_m1Ht8C4bEeSKoLkWde670w");
	public static InsertVersionRow forDelete(Table versionTable, UUID itemId, UUID configId, UUID changeSetId, Timestamp created) {
		
		// must set a value for the STATE_ID column.
		UUID stateId = changeSetId == null ? DELETE_MARKER : changeSetId;
		
		InsertVersionRow row = new InsertVersionRow(versionTable, itemId, stateId, configId, false, created);
		// Set after construction because the constructors only map their boolean to CURRENT or
		// NOT_CURRENT.
		row.isCurrent = DELETED;
		return row;
	}
	
	private String constructSqlInsertStatement(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		// The column order here must match parameter indexes 1 to 5 in setParameters.
		sb.append("insert into ").append(versionTable.getQualifiedName()).append(" (")
			.append(versionTable.getColumnName("ITEM_ID")).append(", ")
			.append(versionTable.getColumnName("STATE_ID")).append(", ")
			.append(versionTable.getColumnName("CONFIG_ID")).append(", ")
			.append(versionTable.getColumnName("IS_CURRENT")).append(", ")
			.append(versionTable.getColumnName("CREATED")).append(") ")
			.append("values (?, ?, ?, ?, ?)");
		return sb.toString();
	}

	public String getSQL() throws TeamRepositoryException {
		return statement;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
		// When a handle is present its ids are read now, at bind time, rather than the explicit
		// itemId and stateId fields.
		String itemUUID = (handle == null ? itemId : handle.getItemId()).getUuidValue();
		String stateUUID = (handle == null ? stateId : handle.getStateId()).getUuidValue();
		String configUUID = configId.getUuidValue();
		
		// without an item, use the given created time; otherwise take the next
		// unique timestamp for the configuration.
		Timestamp createdTime;
		if (handle == null)
			createdTime = created;
		else {
			// Each item-backed bind consumes a new timestamp for this configuration, so binding
			// the same row twice gives two different CREATED values.
			createdTime = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(configId);
			
			// if configId is same as the common configuration then all timestamps
			// need to be updated to make sure that point in time recreation of the
			// configuration give consistent results
			if (TeamServiceContext.COMMON_CONFIG_ID.equals(configId))
				UniqueTimestampProvider.INSTANCE.ensureAllTimestampsAreGreaterThan(createdTime);
		}

		// The system property is read on every bind; when it is true the bind fails before any
		// parameter is set, after the timestamp has already been taken.
		boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
		if(isDeferredItemInsertsMode) {
			throw new TeamRepositoryException("online migration of configuration-aware types not yet supported"); //$NON-NLS-1$
		}

		setString(ps, "ITEM_ID", 1, itemUUID);
		setString(ps, "STATE_ID", 2, stateUUID);
		setString(ps, "CONFIG_ID", 3, configUUID);
		setInt(ps, "IS_CURRENT", 4, isCurrent);
		setTimestamp(ps, "CREATED", 5, createdTime);
	}

	@Override
	protected List<String[]> toStringSqlArgs() {
		String itemUUID = (handle == null ? itemId : handle.getItemId()).getUuidValue();
		String stateUUID = (handle == null ? stateId : handle.getStateId()).getUuidValue();
		String configUUID = configId.getUuidValue();
		// Rows without a handle show their stored flag, while handle-backed rows show CURRENT;
		// CREATED is not listed.
		int current = handle == null ? isCurrent : CURRENT;
		
		List<String[]> args = new ArrayList<String[]>(4);
		args.add(new String[] { "ITEM_ID", itemUUID }); //$NON-NLS-1$
		args.add(new String[] { "STATE_ID", stateUUID }); //$NON-NLS-1$
		args.add(new String[] { "CONFIG_ID", configUUID }); //$NON-NLS-1$
		args.add(new String[] { "IS_CURRENT", Integer.toString(current) }); //$NON-NLS-1$

		return args;
	}
}
