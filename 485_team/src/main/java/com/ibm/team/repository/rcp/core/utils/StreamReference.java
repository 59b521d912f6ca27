package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.internal.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reference counting proxy for a stream provider. Usage:
 * 
 * <pre>
 * 	 MyClass() {
 *   requiredInputStreamProvider = StreamReference.create(originInputStreamProvider);
 *   ...
 *   }
 * 
 * 	 somewhere() {
 *   someOtherSext = requiredInputStreamProvider.incRef();
 *   ...
 *   }
 * 
 * 	 dispose() {
 *   requiredInputStreamProvider.dispose();
 *   requiredInputStreamProvider = null;
 * 	 }
 * </pre>
 */
public final class StreamReference implements IInputStreamProvider, DisposableInputStreamProvider {

	/**
	 * State shared by every reference made from one create call. The count starts at 1 for that
	 * first reference.
	 */
	private static class Root {

		IInputStreamProvider streamProvider;

		private int refCount = 1;

		private Root(IInputStreamProvider streamProvider) {
			this.streamProvider = streamProvider;
		}

		synchronized void incRef() {
			refCount++;
		}

		/**
		 * Calls after the count reaches zero do nothing. The provider is nulled even if its
		 * dispose throws, so it is never disposed twice.
		 */
		synchronized void decRef() throws IOException {
			if (refCount <= 0) {
				return;
			}
			refCount--;
			if (refCount == 0) {
				try {
					if (streamProvider instanceof DisposableInputStreamProvider) {
						DisposableInputStreamProvider dis = (DisposableInputStreamProvider) streamProvider;
						dis.dispose();
					}
				} finally {
					streamProvider = null;
				}
			}
		}

		/**
		 * Equality rests on the wrapped provider only.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((streamProvider == null) ? 0 : streamProvider.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Root other = (Root) obj;
			if (streamProvider == null) {
				if (other.streamProvider != null)
					return false;
			} else if (!streamProvider.equals(other.streamProvider))
				return false;
			return true;
		}
	}

	private Root root;

	private StreamReference(Root root) {
		this.root = root;
	}

	/**
	 * Returns the original stream provider this reference wraps
	 */
	public IInputStreamProvider getOriginal() {
		return root.streamProvider;
	}

	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		checkState();
		return root.streamProvider.getInputStream(monitor);
	}

	/**
	 * Creates stream reference over existing stream provider.
	 * If the incoming provider is a StreamReference, returns incRef() instead.
	 * It must be disposed to prevent leak.
	 * @param isp
	 */
	public static StreamReference create(IInputStreamProvider isp) {
		// Wrapping a reference shares its root instead of nesting. For example, create(r) where
		// r's count is 1 raises the count to 2, and both must be disposed before the provider is.
		if (isp instanceof StreamReference) {
			StreamReference sr = (StreamReference) isp;
			return sr.incRef();
		}
		Root newRoot = new Root(isp);
		return new StreamReference(newRoot);
	}

	/**
	 * Creates a reference over existing one. Must be disposed to prevent leak.
	 */
	public StreamReference incRef() {
		// A disposed reference cannot hand out new ones.
		checkState();
		root.incRef();
		return new StreamReference(root);
	}

	/**
	 * Disposes the reference to original stream provider.
	 * Will dispose the original stream provider if it's a Diposable.
	 */
	public void dispose() throws IOException {
		// A reference gives up its count at most once. Nulling root makes later dispose calls
		// return early.
		if (root == null) {
			return;
		}
		root.decRef();
		root = null;
	}

	/**
	 * Releases the count if the owner never called dispose.
	 */
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	private void checkState() {
		if (root == null) {
			throw new IllegalStateException(Messages.StreamReference_0);
		}
	}

	/**
	 * References sharing a root hash and compare equal. All disposed references are equal to one
	 * another.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StreamReference other = (StreamReference) obj;
		if (root == null) {
			if (other.root != null) {
				return false;
			}
		} else if (!root.equals(other.root)) {
			return false;
		}
		return true;
	}
}
