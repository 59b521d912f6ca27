package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;

/**
 * A baseline: its number, creation time (milliseconds, 0 when unknown) and creator.
 */
public interface ChangeLogBaselineEntryDTO extends ChangeLogEntryDTO {

	public int getBaselineId();

	public void setBaselineId(int value);

	public long getCreationDate();

	public void setCreationDate(long value);

	public ContributorDTO getCreator();

	public void setCreator(ContributorDTO value);
}
