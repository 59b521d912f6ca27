/*
 * Declares the typed accessors of an EMF object describing one conflicted change: component and
 * versionable item ids, the versionable item type, a conflict type, a kind and a PathDTO. Each
 * property has a getter and a setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The conflicted change data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface ConflictedChangeDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getConflictType();

	public void setConflictType(String value);

	public String getKind();

	public void setKind(String value);

	/**
	 * Returns a PathDTO object, not a string, so callers read the path through that type.
	 */
	public PathDTO getPath();

	public void setPath(PathDTO value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);
}
