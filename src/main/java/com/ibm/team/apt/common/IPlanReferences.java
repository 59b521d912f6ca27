package com.ibm.team.apt.common;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;

import java.util.Collection;

/**
 * The links of an iteration plan to other items and resources, by link type.
 */
public interface IPlanReferences {

	/**
	 * @return the link types the plan can hold references of
	 */
	Collection<ILinkType> getLinkTypes();

	/**
	 * @return whether the plan holds a reference of the given link type
	 */
	boolean hasReferences(ILinkType linkType);

	/**
	 * @return the references of the given link type the plan holds
	 */
	Collection<IReference> getReferences(ILinkType linkType);

	/**
	 * Adds a reference of the given link type to the plan.
	 */
	void addReference(ILinkType linkType, IReference reference);

	/**
	 * Removes a reference of the given link type from the plan.
	 */
	void removeReference(ILinkType linkType, IReference reference);
}
