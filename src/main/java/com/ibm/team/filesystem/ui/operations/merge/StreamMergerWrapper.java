/*
 * Adapts an IStreamMerger so it can be used as an IStorageMerger for three-way merges. merge opens
 * buffered streams on the ancestor, other and target storages. It passes each one to the stream
 * merger with its own charset, or the output encoding when it has none. All streams are closed in
 * every case.
 */
package com.ibm.team.filesystem.ui.operations.merge;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.compare.IStreamMerger;
import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.mapping.IStorageMerger;

public class StreamMergerWrapper implements IStorageMerger {

	private IStreamMerger streamMerger;

	public StreamMergerWrapper(IStreamMerger streamMerger) {
		this.streamMerger = streamMerger;
	}

	/**
	 * merge always reads the ancestor's contents, so an ancestor is required.
	 */
	public boolean canMergeWithoutAncestor() {
		return false;
	}

	public IStatus merge(OutputStream output, String outputEncoding,
			IStorage ancestor, IStorage target, IStorage other,
			IProgressMonitor monitor) throws CoreException {

		InputStream aStream = null;
		InputStream oStream = null;
		InputStream tStream = null;

		try {

			aStream = new BufferedInputStream(ancestor.getContents());
			oStream = new BufferedInputStream(other.getContents());
			tStream = new BufferedInputStream(target.getContents());
			// The stream merger takes the streams in ancestor, target, other order, each followed
			// by its encoding.
			IStatus result = streamMerger.merge(output, outputEncoding, aStream,
					getEncoding(ancestor, outputEncoding), tStream,
					getEncoding(target, outputEncoding), oStream,
					getEncoding(other, outputEncoding), monitor);

			// OK results, and failures with any code but 1, pass through unchanged. A code-1
			// failure is copied into a new Status with the same severity, plug-in id, message and
			// exception.
			if (result.isOK() || (result.getCode() != 1))
				return result;

			return new Status(result.getSeverity(), result.getPlugin(), 1,
					result.getMessage(), result.getException());
		} finally {
			// Runs even if an open or the merge throws. Streams never opened are still null and
			// are skipped.
			ensureClosed(aStream);
			ensureClosed(oStream);
			ensureClosed(tStream);
		}
	}

	private void ensureClosed(InputStream stream) {
		if (stream != null)
			try {
				// Close failures are ignored so that the other streams still get closed.
				stream.close();
			} catch (IOException ignored) {
			}
	}

	private String getEncoding(IStorage storage, String defaultEncoding) {
		if ((storage instanceof IEncodedStorage)) {
			IEncodedStorage es = (IEncodedStorage) storage;
			try {
				String charset = es.getCharset();
				// A storage with no charset of its own uses the output encoding.
				if (charset == null) {
					return defaultEncoding;
				}
				return charset;
			} catch (CoreException e) {
				// A charset lookup failure is printed and falls back to the output encoding.
				e.printStackTrace();
				return defaultEncoding;
			}
		}
		return defaultEncoding;
	}
}
