package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.internal.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A reference counting wrapper around an IInputStreamProvider allowing multiple references to share a common
 * source. Each reference must be disposed; when the last reference is disposed, the original provider is
 * disposed as well if it is a {@link DisposableInputStreamProvider}.
 */
public final class StreamReference implements IInputStreamProvider, DisposableInputStreamProvider {

	/**
	 * Shared with every other reference to the same source. It is null once this reference is
	 * disposed.
	 */
	private Root root;
	
	private StreamReference(Root root){
		this.root= root;
	}
	
	/**
	 * Obtains the original IInputStreamProvider wrapped in this StreamReference
	 * @return The original IInputStreamProvider
	 */
	public IInputStreamProvider getOriginal(){
		return root.streamProvider;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		checkState();
		return root.streamProvider.getInputStream(monitor);
	}
	
	/**
	 * Wraps the specified input stream provider.
	 * <em>Note:</em> In all cases, clients of this method must dispose the StreamReference returned.
	 * If isp already is a StreamReference, this creates a new reference to the same source
	 * by incrementing its reference count.
	 * @param isp The provider to wrap.
	 * @return A new StreamReference wrapping isp.
	 */
	public static StreamReference create(IInputStreamProvider isp){
		// Wrapping a reference adds a reference to its root rather than nesting wrappers, so
		// disposing every reference still releases the source once.
		if(isp instanceof StreamReference){
			StreamReference sr= (StreamReference)isp;
			return sr.incRef();
		}
		Root newRoot= new Root(isp);
		return new StreamReference(newRoot);
	}
	
	/**
	 * Creates a new reference to the same source, which must be disposed with {@link #dispose()}.<br><br>
	 * Care must be taken with threads, since one thread may
	 * dispose while another requests a reference.
	 */
	public StreamReference incRef(){
		// Throws IllegalStateException on a reference that is already disposed.
		checkState();
		root.incRef();
		return new StreamReference(root);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose()throws IOException{
		// A second dispose does nothing, so each reference lowers the count at most once.
		if(root==null){
			return;
		}
		root.decRef();
		root= null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable {
		// Releases the reference if the client never disposed it, so the count can still reach
		// zero.
		dispose();
		super.finalize();
	}
	
	private void checkState(){
		if(root==null){
			throw new IllegalStateException(Messages.StreamReference_0);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality follow the shared root, so all live references to one source are
		// equal. Disposed references are equal to each other.
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StreamReference other = (StreamReference) obj;
		if (root == null) {
			if (other.root != null)
				return false;
		} else if (!root.equals(other.root))
			return false;
		return true;
	}
	
	
	
	
	private static class Root{
		IInputStreamProvider streamProvider;
		/**
		 * Starts at one, for the reference that creates the root.
		 */
		private int refCount= 1;
		
		private Root(IInputStreamProvider streamProvider){
			this.streamProvider= streamProvider;
		}
		
		synchronized void incRef(){
			refCount++;
		}
		
		/**
		 * At zero, further calls do nothing, so the provider is disposed at most once. The
		 * provider is cleared even if its dispose throws.
		 */
		synchronized void decRef() throws IOException{
			if(refCount>0){
				refCount--;
				if(refCount==0){
					try{
						//Dispose the provider if it supports it, but in all cases clear it out.
						if(streamProvider instanceof DisposableInputStreamProvider){
							DisposableInputStreamProvider dis= (DisposableInputStreamProvider) streamProvider;
							dis.dispose();
						}
					}finally{
						this.streamProvider= null;
					}
				}
			}
		}
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash depends on the provider, which is cleared after the last release, so a
			// root's hash changes at that point.
			result = prime * result + ((streamProvider == null) ? 0 : streamProvider.hashCode());
			return result;
		}
		
		/**
		 * {@inheritDoc}
		 */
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
	
	
	
}
