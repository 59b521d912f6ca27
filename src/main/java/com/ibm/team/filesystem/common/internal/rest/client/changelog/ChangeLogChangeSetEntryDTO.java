package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import java.util.List;

/**
 * A change set: its last change time (milliseconds, 0 when unknown), author, and the work items and
 * OSLC links it is linked to.
 */
public interface ChangeLogChangeSetEntryDTO extends ChangeLogEntryDTO {

	public long getCreationDate();

	public void setCreationDate(long value);

	public ContributorDTO getCreator();

	public void setCreator(ContributorDTO value);

	public List<ChangeLogWorkItemEntryDTO> getWorkItems();

	public List<ChangeLogOslcLinkEntryDTO> getOslcLinks();
}
