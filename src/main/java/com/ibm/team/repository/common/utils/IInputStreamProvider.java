package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gives a content as a stream, anew on each call.
 */
public interface IInputStreamProvider {

	/**
	 * @return a new stream of the content; the caller closes it
	 */
	InputStream getInputStream(IProgressMonitor monitor) throws IOException;
}
