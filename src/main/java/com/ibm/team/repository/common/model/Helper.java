package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.UUID;

/**
 * A part of an item's state, kept with the item and named by an internal id.
 */
public interface Helper extends EObject, IHelper {
	UUID getInternalId();

	void setInternalId(UUID value);

	void unsetInternalId();

	boolean isSetInternalId();

}
