/*
 * Holds one row's item id, state id, configuration id, creation timestamp and extra text; the
 * values are set once in the constructor and exposed only through getters.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

public class NewConfigAwareVersionRow
{
	private UUID itemId;
	private UUID stateId;
	private UUID configId;
	private Timestamp created;
	private String extraInfo;

	/**
	 * Stores each argument as given, with no null checks and no copy of the Timestamp.
	 */
	public NewConfigAwareVersionRow(UUID itemId, UUID stateId, UUID configId, Timestamp created, String extraInfo)
	{
		this.itemId = itemId;
		this.stateId = stateId;
		this.configId = configId;
		this.created = created;
		this.extraInfo = extraInfo;
	}

	public UUID getItemId()
	{
		return this.itemId;
	}

	public UUID getStateId()
	{
		return this.stateId;
	}
	
	public UUID getConfigId()
	{
		return this.configId;
	}
	
	public Timestamp getCreated()
	{
		return this.created;
	}
	
	public String getExtraInfo()
	{
		return this.extraInfo;
	}
}
