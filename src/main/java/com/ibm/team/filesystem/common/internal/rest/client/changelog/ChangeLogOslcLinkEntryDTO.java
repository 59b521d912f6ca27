package com.ibm.team.filesystem.common.internal.rest.client.changelog;

/**
 * An OSLC link of a change set and the URI it points to.
 */
public interface ChangeLogOslcLinkEntryDTO extends ChangeLogEntryDTO {

	public String getTargetUri();

	public void setTargetUri(String value);
}
