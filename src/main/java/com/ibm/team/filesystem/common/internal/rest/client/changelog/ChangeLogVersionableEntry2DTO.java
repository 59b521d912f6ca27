package com.ibm.team.filesystem.common.internal.rest.client.changelog;

/**
 * A changed file with its version identifiers.
 */
public interface ChangeLogVersionableEntry2DTO extends ChangeLogVersionableEntryDTO {

	public String getShortVersionId();

	public void setShortVersionId(String value);

	public String getLongVersionId();

	public void setLongVersionId(String value);
}
