/*
 * Presents a stream provider as a read-only, encoded Eclipse storage, so content that exists only
 * as a stream can be passed to code that expects storage. Its path is made up from a fixed prefix,
 * the creation time in milliseconds and a file name, and only the name part carries meaning. Two
 * instances built in the same millisecond with the same file name get the same path.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An {@link IStorage} instance that wraps an {@link IInputStreamProvider}, and turns out a name and
 * full path despite not actually having enough information to have one.
 */
public final class InputStreamStorage implements
		IStorage,
		IEncodedStorage {

	private IInputStreamProvider inputStreamProvider;

	private IPath fullPath;

	private String encoding;

	public InputStreamStorage(IInputStreamProvider inputStreamProvider) {
		// Defaults the charset to the workspace encoding.
		this(inputStreamProvider, ResourcesPlugin.getEncoding());
	}

	public InputStreamStorage(IInputStreamProvider inputStreamProvider, String encoding) {
		this(inputStreamProvider, encoding, "temp.txt"); //$NON-NLS-1$
	}

	public InputStreamStorage(IInputStreamProvider inputStreamProvider, String encoding, String filename) {
		this.inputStreamProvider = inputStreamProvider;
		long currentTime = System.currentTimeMillis();
		fullPath = new Path("__temporary_pathname__/" + currentTime + "/" + filename); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.encoding = encoding;
	}

	public InputStream getContents() throws CoreException {
		try {
			// Uses TempHelper.MONITOR rather than a caller monitor, and wraps an IOException into
			// a CoreException with a status.
			return inputStreamProvider.getInputStream(TempHelper.MONITOR);
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	public IPath getFullPath() {
		return fullPath;
	}

	public String getName() {
		// For filename "a.txt" the path is "__temporary_pathname__/<millis>/a.txt", so the name is
		// "a.txt".
		return fullPath.lastSegment();
	}

	public boolean isReadOnly() {
		return true;
	}

	/**
	 * Offers no adapters for any type.
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	public String getCharset() throws CoreException {
		return encoding;
	}
}
