package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class wraps an eclipse {@link IFile} so that a repository-based IInputStreamProvider
 * subsystem can read its contents locally.
 */
public class ResourceInputStreamProvider implements IInputStreamProvider {
	private IFile file;

	public ResourceInputStreamProvider(IFile file) {
		this.file = file;
	}

	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		try {
			return file.getContents();
		} catch (CoreException e) {
			// Callers that handle only IOException still get the localized status message. The
			// CoreException is kept as the cause.
			IOException ioe = new IOException(StatusUtil.getLocalizedMessage(e));
			ioe.initCause(e);
			throw ioe;
		}
	}
}
