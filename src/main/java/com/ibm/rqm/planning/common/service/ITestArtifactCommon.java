package com.ibm.rqm.planning.common.service;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * What the services of test artifacts have in common: finding the links of an artifact, and the
 * data of the work items made for the sections of an artifact.
 */
public interface ITestArtifactCommon {

	/**
	 * The end of a link at which an item is looked for.
	 */
	public static enum EndpointType {
		/** the item is the source of the link */
		SOURCE,
		/** the item is the target of the link */
		TARGET
	}

	/**
	 * The data of a work item to be made for a section of a test artifact. Fields left
	 * <code>null</code> are filled in with defaults (from the artifact and the current user) when
	 * the work item is made.
	 */
	public static class WorkItemData {

		/**
		 * The owner of the work item.
		 */
		public IContributorHandle owner;

		/**
		 * The summary of the work item.
		 */
		public String summary;

		/**
		 * The name of the project area the work item is made in.
		 */
		public String projectAreaName;
	}

	/**
	 * Finds the links of an item.
	 * 
	 * @param item the item whose links are looked for
	 * @param linkType the type of the links, or <code>null</code> for links of every type
	 * @param findBy the end of the links at which the item stands
	 * @return the links found; empty if the item has none
	 */
	public Collection<ILink> findLinks(IItemHandle item, ILinkType linkType, EndpointType findBy) throws TeamRepositoryException;
}
