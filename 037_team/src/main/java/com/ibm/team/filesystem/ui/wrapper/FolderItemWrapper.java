/*
 * Wraps a folder state within an item namespace; it adds nothing to AbstractFileSystemItemWrapper,
 * and its constructors forward the name, namespace, state and optional scope.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.scm.common.internal.util.StateId;

/**
 * Wrapper for folder items in workspaces.
 */
public class FolderItemWrapper extends AbstractFileSystemItemWrapper {

	/**
	 * Constructor.
	 */
	public FolderItemWrapper(StateId folderItem, String fqName, ItemNamespace provider) {
		super(fqName, provider, folderItem);
	}

	public FolderItemWrapper(StateId folderItem, String fqName, ItemNamespace provider, String scope) {
		super(fqName, provider, folderItem, scope);
	}
}
