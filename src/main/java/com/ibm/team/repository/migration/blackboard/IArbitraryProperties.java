package com.ibm.team.repository.migration.blackboard;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * Properties kept by a migration under a key of its own, read and written by name.
 */
public interface IArbitraryProperties {

	public String getString(String name);

	public void setString(String name, String value);

	public long getLong(String name);

	public void setLong(String name, long value);

	public UUID getUUID(String name);

	public void setUUID(String name, UUID value);

	/**
	 * The helpers the property holds.
	 */
	public List getReferencedHelpers(String name);
}
