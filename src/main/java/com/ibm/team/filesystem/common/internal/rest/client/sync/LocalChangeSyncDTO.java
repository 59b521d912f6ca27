/*
 * Describes one local change for the sync view as an EMF object. Boolean flags mark the kind of
 * change, string fields carry names, paths and item and state ids, and an int id sits beside them.
 * Every property is read through a get or is method paired with a setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The local change sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface LocalChangeSyncDTO extends EObject {

	/**
	 * The kind flags are separate booleans, so nothing here stops more than one of them from being
	 * true at once.
	 */
	public boolean isAdditionType();

	public void setAdditionType(boolean value);

	public boolean isAttributesType();

	public void setAttributesType(boolean value);

	public boolean isContentType();

	public void setContentType(boolean value);

	public boolean isDeletionType();

	public void setDeletionType(boolean value);

	public int getId();

	public void setId(int value);

	public boolean isMoveType();

	public void setMoveType(boolean value);

	public String getName();

	public void setName(String value);

	public String getOriginalPath();

	public void setOriginalPath(String value);

	public String getPath();

	public void setPath(String value);

	public String getResultingPath();

	public void setResultingPath(String value);

	public String getSandboxPath();

	public void setSandboxPath(String value);

	public String getTargetVersionableItemId();

	public void setTargetVersionableItemId(String value);

	public String getTargetVersionableStateId();

	public void setTargetVersionableStateId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);
}
