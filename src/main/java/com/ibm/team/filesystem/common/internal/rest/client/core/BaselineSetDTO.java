/*
 * Declares accessors for the baseline set DTO as an EMF object; the baseline item ids come back as
 * a list of strings, with no setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The baseline set data the filesystem REST client exchanges with the daemon (core).
 */
public interface BaselineSetDTO extends EObject {

	public List<String> getBaselineItemIds();

	public String getComment();

	public void setComment(String value);

	/**
	 * Dates are carried as long values; the interface sets no unit.
	 */
	public long getCreationDate();

	public void setCreationDate(long value);

	/**
	 * No getter is declared, so this value is only written through this interface.
	 */
	public void setCreatorContributorItemId(String value);

	public String getItemId();

	public void setItemId(String value);

	public long getModifiedDate();

	public void setModifiedDate(long value);

	public void setModifierContributorItemId(String value);

	public String getName();

	public void setName(String value);

	public void setOwnerWorkspaceItemId(String value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);
}
