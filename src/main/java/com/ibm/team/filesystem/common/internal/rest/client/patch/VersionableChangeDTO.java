/*
 * Describes one entry of CurrentPatchDTO.getChanges(): string fields for the versionable, its kind
 * and change type, a resolved flag, its own change details, and string lists of child changes and
 * incidentals.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The versionable change data the filesystem REST client exchanges with the daemon (patch).
 */
public interface VersionableChangeDTO extends EObject {

	/**
	 * Edited in place; the interface declares no setter for any of its lists.
	 */
	public List<ChangeDetailDTO> getChangeDetails();

	public String getChangeType();

	public void setChangeType(String value);

	public List<String> getChildChanges();

	public String getConfigurationStateId();

	public String getDependsOnId();

	public List<String> getIncidentals();

	public String getKind();

	public void setKind(String value);

	public String getName();

	public void setName(String value);

	public String getParentPathHint();

	public boolean isResolved();

	public void setResolved(boolean value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);

	public String getVersionableType();
}
