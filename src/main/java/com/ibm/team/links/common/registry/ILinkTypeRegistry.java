package com.ibm.team.links.common.registry;

import java.util.Collection;

import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;

/**
 * The link types known to the program, found by their ids.
 */
public interface ILinkTypeRegistry {

	ILinkTypeRegistry INSTANCE = LinkTypeRegistry.INSTANCE;

	/**
	 * @param linkTypeId the id of a link type
	 * @return the link type, or null where no link type has that id
	 * @throws IllegalArgumentException if the id is null
	 */
	ILinkType getLinkType(String linkTypeId);

	/**
	 * @param linkTypeId the id of a link type
	 * @return true when a link type has that id
	 */
	boolean isRegistered(String linkTypeId);

	/**
	 * @return all the registered link types
	 */
	Collection<ILinkType> allEntries();
}
