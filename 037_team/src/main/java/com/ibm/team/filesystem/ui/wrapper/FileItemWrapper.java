/*
 * Wraps a file state within an item namespace and opens its contents through FilesystemUtil, using
 * the namespace's repository. The constructors forward to AbstractFileSystemItemWrapper, with or
 * without a scope.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.operations.FilesystemUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Wrapper for file items in workspaces.
 */
public class FileItemWrapper extends AbstractFileSystemItemWrapper {

	/**
	 * Constructor.
	 */
	public FileItemWrapper(StateId fileItem, String fqName, ItemNamespace workspace) {
		super(fqName, workspace, fileItem);
	}

	public FileItemWrapper(StateId fileItem, String fqName, ItemNamespace workspace, String scope) {
		super(fqName, workspace, fileItem, scope);
	}

	/**
	 * @param mon
	 * @return the contents of the file
	 * @throws TeamRepositoryException
	 */
	public DisposableInputStreamProvider getContents(IProgressMonitor mon) throws TeamRepositoryException {
		// The caller's monitor, which may be null, becomes a two-unit SubMonitor, and the open
		// call reports its progress through a one-unit child of it.
		SubMonitor progress = SubMonitor.convert(mon, 2);
		StateId state = getFileItem();
		return FilesystemUtil.openFileContents(getWorkspace().getRepository(), state, progress.newChild(1));
	}
}
