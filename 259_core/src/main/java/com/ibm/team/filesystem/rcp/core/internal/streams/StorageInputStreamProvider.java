/*
 * Reads an Eclipse storage's contents each time a stream is requested. It turns the storage's
 * CoreException into the IOException that the provider interface allows.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adapts an {@link IStorage} to an {@link IInputStreamProvider}.
 */
public class StorageInputStreamProvider implements IInputStreamProvider {

	private IStorage storage;

	public StorageInputStreamProvider(IStorage storage) {
		this.storage = storage;
	}

	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		try {
			return storage.getContents();
		} catch (CoreException e) {
			// Only the message is carried into the IOException; the CoreException is not attached
			// as its cause.
			throw new IOException(e.getMessage());
		}
	}
}
