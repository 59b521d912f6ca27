package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

/**
 * A descriptor for a repository item URL rewriter extension
 *
 */
public interface IRepositoryItemURLRewriterDescriptor {

	/**
	 * Return the id of this rewriter
	 *
	 * @return component ID, never <code>null</code>
	 */
	String getComponentId();

	/**
	 * Return an instance of this rewriter.
	 *
	 * @return rewriter instance, never <code>null</code>
	 */
	IRepositoryItemURLRewriter<IItem> getItemURLRewriter();

	/**
	 * Start the extension service of this rewriter.
	 *
	 */
	void startExtensionService() throws TeamServiceRegistryException;

	/**
	 * Stop the extension service of this rewriter.
	 *
	 */
	void stopExtensionService() throws TeamServiceRegistryException;


}
