/*
 * Wraps an HTTP response body so that every stream call runs with a team service call context
 * pushed onto the current thread's stack, and popped afterwards. When a call arrives on a thread
 * other than the one that registered the context, pushContext tears down the old call and
 * registers a fresh context whose abort hook aborts the HTTP request. Closing aborts the request
 * unless the body was read to its end, then tears the context down.
 */
package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.transport.IAbortableHttpRequest;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An input stream that releases or aborts its request when closed. Each
 * operation runs under the stream's call context; if the stream is used from
 * a different thread the context is re-registered so the request can be
 * aborted from there.
 */
public class ReleasingAndAbortingCancellableInputStream extends InputStream {
	private HttpRequestBase request;
	private final IProgressMonitor monitor;
	private TeamServiceCallContextImpl ctx;
	/**
	 * Thread that owns the current context registration; null when no context was given.
	 */
	private Thread ctxThread;
	private InputStream in;
	/**
	 * True only when the last read returned -1; any read error or nonzero skip clears it, which
	 * makes close abort the request instead of closing the stream.
	 */
	private boolean eofReached;

	public ReleasingAndAbortingCancellableInputStream(HttpRequestBase method, HttpEntity response, TeamServiceCallContextImpl ctx, IProgressMonitor monitor) throws IOException {
		this.in = response.getContent();
		this.monitor = monitor;
		this.request = method;
		this.ctx = ctx;
		if (ctx == null)
			this.ctxThread = null;
		else
			this.ctxThread = Thread.currentThread();
	}
	
	protected void pushContext() {
		if (ctx != null) {
			// Tells the finally block whether a pushed context must be popped because an exception
			// could otherwise leave it on the stack.
			boolean mustPop = true;
			TeamServiceCallContextImpl.getCurrentStack().push(ctx);
			try {
				// ask to be re-registered (under the new thread) if we've 
				// changed thread contexts.  
				if (Thread.currentThread() != ctxThread) {
					// tear-down and push-off context
					TeamServiceCallContextImpl.tearDownCall();
					// ctx stays null between teardown and re-registration, so if pushCallContext
					// fails, later popContext and close calls skip popping.
					ctx = null;
					TeamServiceCallContextImpl.popCallContext();
					mustPop = false;
					// push new context and register
					TeamServiceCallContextImpl.pushCallContext(monitor);
					mustPop = true;
					ctx = TeamServiceCallContextImpl.getCurrent();
					ctxThread = Thread.currentThread();
					TeamServiceCallContextImpl.setUpCall(new IAbortableHttpRequest(){
						public String getURI() {
							return request.getRequestLine().getUri();
						}
						public void abort() {
							request.abort();
						}});
				}
				mustPop = false;
			} finally {
				if (mustPop)
					TeamServiceCallContextImpl.popCallContext();
			}
		}
	}
	
	protected void popContext() {
		if (ctx != null)
			TeamServiceCallContextImpl.popCallContext();
	}
	
	/**
	 * Hook for subclasses; this version rethrows, so the read loops exit on the first error. A
	 * subclass that returns normally makes the loop retry the same call.
	 */
	protected void readError(IOException error) throws IOException {
		throw error;
	}

	/**
	 * Wrap all InputStream methods so we push our context before doing
	 * them.
	 */

	public int read() throws IOException {
		pushContext();
		try {
            while (true) {
				try {
					int next = in.read();
					eofReached = (next == -1);
					return next;
				} catch (IOException e) {
					eofReached = false;
					readError(e);
				}
			}
		} finally {
			popContext();
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		pushContext();
		try {
            while (true) {
				try {
					int read = in.read(b, off, len);
					eofReached = (read == -1);
					return read;
				} catch (IOException e) {
					eofReached = false;
					readError(e);
				}
			}
		} finally {
			popContext();
		}
	}

	public long skip(long n) throws IOException {
		pushContext();
		try {
            while (true) {
				try {
					long skipped = in.skip(n);
					// A zero-byte skip leaves eofReached unchanged, so an already exhausted stream
					// is still closed rather than aborted.
					if (skipped != 0)
						eofReached = false;
					return skipped;
				} catch (IOException e) {
					eofReached = false;
					readError(e);
				}
			}
		} finally {
			popContext();
		}
	}

	public int available() throws IOException {
		pushContext();
		try {
			return in.available();
		} finally {
			popContext();
		}
	}

	protected void cleanupMethod() throws IOException {
		if (!eofReached) {
			request.abort();
		} else {
			in.close();
		}
	}
	
	/**
	 * Swaps in a new request and body after cleaning up the previous one, and clears eofReached so
	 * the new body is not treated as finished.
	 */
	protected void resetStream(HttpRequestBase method, HttpEntity responseEntity) throws IOException {
		cleanupMethod();
		in = responseEntity.getContent();
		request = method;
		eofReached = false;
	}

	public void close() throws IOException {
		pushContext();
		try {
			cleanupMethod();
		} finally {
			// close pops the context itself after teardown instead of calling popContext, so ctx
			// must be checked before it is set to null.
			if (ctx != null) {
				try {
					TeamServiceCallContextImpl.tearDownCall();
					ctx = null;
				} finally {
					TeamServiceCallContextImpl.popCallContext();
				}
			}
		}
	}

	public void mark(int readlimit) {
		pushContext();
		try {
			in.mark(readlimit);
		} finally {
			popContext();
		}
	}

	public void reset() throws IOException {
		pushContext();
		try {
			in.reset();
		} finally {
			popContext();
		}
	}

	public boolean markSupported() {
		pushContext();
		try {
			return in.markSupported();
		} finally {
			popContext();
		}
	}
}
