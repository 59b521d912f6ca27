package com.ibm.team.filesystem.common.internal.rest.client.changelog;

/**
 * The root of a change log: the repository it was generated against.
 */
public interface ChangeLogRootEntryDTO extends ChangeLogEntryDTO {

	public String getRepositoryId();

	public void setRepositoryId(String value);

	public String getRepositoryUri();

	public void setRepositoryUri(String value);
}
