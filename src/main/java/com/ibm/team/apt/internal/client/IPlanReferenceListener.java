package com.ibm.team.apt.internal.client;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;

/**
 * A listener for plan reference events.
 *
 */
public interface IPlanReferenceListener {

	/**
	 * A notification that references of the specified link type have been added.
	 * 
	 * @param linkType the link type of the added references
	 * @param references the added references
	 */
	void referencesAdded(ILinkType linkType, IReference[] references);
	
	/**
	 * A notification that references of the specified link type have been removed.
	 * 
	 * @param linkType the link type of the removed references
	 * @param references the removed references
	 */
	void referencesRemoved(ILinkType linkType, IReference[] references);

}
