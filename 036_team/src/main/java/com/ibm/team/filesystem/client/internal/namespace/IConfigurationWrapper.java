/*
 * Gives access to a context's versionable tree: the root folder, the name of any item, and the
 * children of a folder, plus the underlying configuration.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConfigurationWrapper {

	IItemContext getContext();

	ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException;

	String getNameOf(ItemId itemId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Children are keyed by their name within the folder, each mapped to its versionable id.
	 */
	Map<String, ItemId<IVersionable>> fetchChildren(ItemId<IFolder> folderId, IProgressMonitor monitor) throws TeamRepositoryException;
	
	IConfiguration getConfiguration();


}
