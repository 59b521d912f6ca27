/*
 * Adapts an Eclipse workspace file to the input stream provider interface, so its contents can be
 * read wherever a stream provider is expected.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ResourceInputStreamProvider implements IInputStreamProvider {

	private IFile file;
	
	public ResourceInputStreamProvider(IFile file) {
		this.file = file;
	}
	
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		try {
			// The progress monitor is ignored; each call opens a new stream over the file's
			// current contents, which the caller must close.
			return file.getContents();
		} catch (CoreException e) {
			throw new IOException(StatusUtil.getLocalizedMessage(e));
		}
	}

}
