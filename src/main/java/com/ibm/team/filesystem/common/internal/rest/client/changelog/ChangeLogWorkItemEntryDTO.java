package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;

/**
 * A work item linked to a change set: its number and resolver.
 */
public interface ChangeLogWorkItemEntryDTO extends ChangeLogEntryDTO {

	public long getWorkItemNumber();

	public void setWorkItemNumber(long value);

	public ContributorDTO getResolver();

	public void setResolver(ContributorDTO value);
}
