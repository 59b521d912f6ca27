package com.ibm.team.filesystem.common.internal.rest.client.changelog;

/**
 * Groups the changes of one direction, "incoming" or "outgoing".
 */
public interface ChangeLogDirectionEntryDTO extends ChangeLogEntryDTO {

	public String getFlowDirection();

	public void setFlowDirection(String value);
}
