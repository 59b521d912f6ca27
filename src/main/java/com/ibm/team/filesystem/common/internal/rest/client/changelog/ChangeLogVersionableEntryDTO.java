package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import java.util.List;

/**
 * A changed file or folder: its path segments and whether the path could be resolved.
 */
public interface ChangeLogVersionableEntryDTO extends ChangeLogEntryDTO {

	public boolean isResolved();

	public void setResolved(boolean value);

	public List<String> getSegments();
}
