package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * One node of a change log tree. entryType tells the kind of node ("clentry_root", "clentry_direction",
 * "clentry_component", "clentry_baseline", "clentry_changeset", "clentry_workitem", "clentry_oslc",
 * "clentry_versionable"); childEntries are the nodes under it.
 */
public interface ChangeLogEntryDTO extends EObject {

	public String getEntryType();

	public void setEntryType(String value);

	public String getEntryName();

	public void setEntryName(String value);

	public String getItemId();

	public void setItemId(String value);

	public List<ChangeLogEntryDTO> getChildEntries();
}
