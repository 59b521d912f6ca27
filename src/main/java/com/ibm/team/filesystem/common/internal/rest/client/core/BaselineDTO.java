/*
 * Declares get and set accessors for an EMF model object holding one baseline's name, numeric id,
 * item id, comment, component item id, repository URL, and creation and modification times.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The baseline data the filesystem REST client exchanges with the daemon (core).
 */
public interface BaselineDTO extends EObject {

	public String getComment();

	public void setComment(String value);

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public long getCreationDate();

	public void setCreationDate(long value);

	/**
	 * Creator and modifier can only be written through this interface: each has setters for an
	 * item id and a name, but no getters.
	 */
	public void setCreatorContributorItemId(String value);

	public void setCreatorContributorName(String value);

	public int getId();

	public void setId(int value);

	public String getItemId();

	public void setItemId(String value);

	public long getModifiedDate();

	public void setModifiedDate(long value);

	public void setModifierContributorItemId(String value);

	public void setModifierContributorName(String value);

	public String getName();

	public void setName(String value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);
}
