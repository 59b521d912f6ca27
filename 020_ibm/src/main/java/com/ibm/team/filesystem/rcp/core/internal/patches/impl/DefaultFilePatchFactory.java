/*
 * Parses a patch file held in workspace storage into FilePatch objects. It also supplies the
 * reader factory that DefaultFilePatch uses to read the files being patched. parsePatch reads the
 * storage through asReaderCreator, passes it to Eclipse's PatchParser, and wraps each parsed file
 * patch in a DefaultFilePatch, keeping the parse order.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchFactory;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.eclipse.compare.patch.IFilePatch2;
import org.eclipse.compare.patch.PatchParser;
import org.eclipse.compare.patch.ReaderCreator;
import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class DefaultFilePatchFactory extends FilePatchFactory {

	@Override
	public FilePatch[] parsePatch(IStorage storage) throws FileSystemException {
		ReaderCreator creator = asReaderCreator(storage);
		IFilePatch2[] parsePatch;
		try {
			parsePatch = PatchParser.parsePatch(creator);
		} catch (CoreException e) {
			// Parse failures reach callers as FileSystemException rather than CoreException.
			throw FileSystemStatusException.fromCoreException(null, e);
		}
		FilePatch[] result = new FilePatch[parsePatch.length];
		for (int i = 0; i < parsePatch.length; i++) {
			IFilePatch2 filePatch = parsePatch[i];
			result[i] = new DefaultFilePatch(filePatch);
		}
		return result;
	}

	/**
	 * The creator holds only the storage, and each createReader call opens a new stream with
	 * getContents. Closing the reader is left to whoever asks for it, which is why the resource
	 * warning is suppressed.
	 */
	@SuppressWarnings("resource")
	public static ReaderCreator asReaderCreator(final IStorage storage) {
		ReaderCreator creator = new ReaderCreator() {
			@Override
			public Reader createReader() throws CoreException {
				if (storage instanceof IEncodedStorage) {
					IEncodedStorage es = (IEncodedStorage) storage;
					// A declared charset is used only when the storage is encoded storage and
					// reports one; in every other case the reader falls through to the platform
					// default below.
					if (es.getCharset() != null) {
						try {
							return new BufferedReader(new InputStreamReader(storage.getContents(), es.getCharset()));
						} catch (UnsupportedEncodingException e) {
							// The encoding error is wrapped because createReader may only throw
							// CoreException.
							throw new CoreException(StatusUtil.newStatus(this, e));
						}
					}
				}
				return new BufferedReader(new InputStreamReader(storage.getContents()));
			}};
		return creator;
	}

}
