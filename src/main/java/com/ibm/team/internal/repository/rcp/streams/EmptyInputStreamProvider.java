/*
 * Shares one provider instance whose getInputStream always returns the single shared
 * EmptyInputStream instance, so no stream is ever opened and dispose has nothing to release.
 */
package com.ibm.team.internal.repository.rcp.streams;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An input stream provider that provides the empty input stream
 *
 */
public class EmptyInputStreamProvider implements DisposableInputStreamProvider {
	private static EmptyInputStreamProvider instance = new EmptyInputStreamProvider();
	@Override
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		return EmptyInputStream.instance;
	}

	public static EmptyInputStreamProvider getDefault() {
		return instance;
	}
	public void dispose() throws IOException {
		
	}
}
