package com.ibm.team.filesystem.common.internal.rest.client.changelog;

/**
 * A component of the change log; changeType is "none", "addComponent" or "removeComponent".
 */
public interface ChangeLogComponentEntryDTO extends ChangeLogEntryDTO {

	public String getChangeType();

	public void setChangeType(String value);

	public String getContextWherePresent();

	public void setContextWherePresent(String value);

	public String getContextWhereNotPresent();

	public void setContextWhereNotPresent(String value);
}
