/*
 * Fans one result or error out to a list of futures in order and exposes their monitors as one
 * combined monitor. chain prepends, so the future chained last is notified first. The combined
 * monitor is rebuilt from the current list on every getProgressMonitor call, so futures chained
 * later are included.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

class MultiplexFuture<R, E> extends AbstractFuture<R, E> {
	
	private final static class MultiplexProgressMonitor extends DojoObject implements IProgressMonitor
	{
		private JSArray<IProgressMonitor> fDelegates;

		public MultiplexProgressMonitor(JSArray<IProgressMonitor> delegates) {
			super();
			fDelegates = delegates;
		}
		
		@Override
		public boolean isCanceled() {
			// Reports canceled only when every delegate is canceled; with an empty list it reports
			// true.
			boolean result = true;
			for (IProgressMonitor mon : fDelegates.toArray()) {
				result &= mon.isCanceled();
			}
			return result;
		}

		@Override
		public boolean shouldYield() {
			// Yields as soon as any delegate asks to; with an empty list it reports false.
			boolean result = false;
			for (IProgressMonitor mon : fDelegates.toArray()) {
				result |= mon.shouldYield();
			}
			return result;
		}

		@Override
		public void beginTask(String name, int totalWork) {
			for (IProgressMonitor mon : fDelegates.toArray()) {
				mon.beginTask(name, totalWork);
			}
		}

		@Override
		public void worked(double work) {
			for (IProgressMonitor mon : fDelegates.toArray()) {
				mon.worked(work);
			}
		}

		@Override
		public void done() {
			for (IProgressMonitor mon : fDelegates.toArray()) {
				mon.done();
			}
		}

		@Override
		public IProgressMonitor child(int totalWork, int startingWork) {
			// Asks every delegate for its own child and combines those, so nested monitors fan out
			// the same way.
			JSArray<IProgressMonitor> delegates = new JSArray<IProgressMonitor>();
			for (IProgressMonitor mon : fDelegates.toArray()) {
				delegates.push(mon.child(totalWork, startingWork));
			}
			return new MultiplexProgressMonitor(delegates);
		}

	}
	
	private JSArray<IFuture<R, E>> fDelegates;
	
	public MultiplexFuture(IFuture<R, E>[] delegates) {
		super();
		fDelegates = new JSArray<IFuture<R, E>>(delegates);
		
		this.setCallback(new IFuture.IResultCallback<R>(){

			@Override
			public void call(R result) {
				// Delegates are called in list order. For delegates built on AbstractFuture, a
				// failing handler is caught inside that delegate's callback, so the loop goes on
				// to the rest.
				for (IFuture<R, E> delegate : fDelegates.toArray()) {
					delegate.callback(result);
				}
			}
			
		});
		
		this.setErrCallback(new IFuture.IResultCallback<E>(){

			@Override
			public void call(E result) {
				for (IFuture<R, E> delegate : fDelegates.toArray()) {
					delegate.errback(result);
				}
			}
			
		});
	}
	
	@Override
	public IFuture<R, E> chain(IFuture<R, E> delegate) {
		// Prepends rather than appends and returns this same instance, so repeated chaining builds
		// one flat list.
		fDelegates.unshift(delegate);
		return this;
	}
	
	@Override
	public IProgressMonitor getProgressMonitor() {
		// A fresh combined monitor is built on each call, which also means done, called from
		// AbstractFuture's finally block, reaches every current delegate's monitor.
		JSArray<IProgressMonitor> delegates = new JSArray<IProgressMonitor>();
		for (IFuture<R, E> delegate : fDelegates.toArray()) {
			delegates.push(delegate.getProgressMonitor());
		}
		return new MultiplexProgressMonitor(delegates);
	}
	
	
}
