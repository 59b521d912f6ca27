/*
 * Waits for every future registered through waitFor and then fires its own callback with the last
 * result, adding one unit of work per success. Any error sets the count to -1 and forwards the
 * error at once.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.team.apt.api.client.internal.IFuture;

public class FinallyFuture<R, E> extends Future<R, E> {

	private int fCount;
	
	public IFuture<R, E> waitFor(IFuture<R, E> future) {
		fCount ++;
		
		final FinallyFuture<R, E> owner = this;
		IFuture<R, E> counterFuture = new Future<R, E>();
		counterFuture.setCallback(new IFuture.IResultCallback<R>(){

			@Override
			public void call(R result) {
				fCount = fCount - 1;
				owner.getProgressMonitor().worked(1);
				if (fCount == 0) {
					owner.callback(result);
				}
			}
			
		});
		
		counterFuture.setErrCallback(new IFuture.IResultCallback<E>(){

			@Override
			public void call(E result) {
				// From -1, later successes alone only decrease the count, so they cannot reach
				// zero and fire the callback.
				fCount = -1;
				owner.getProgressMonitor().done();
				owner.errback(result);
			}
			
		});
		
		// The returned future notifies the given future first and then the counter.
		return counterFuture.chain(future);
	}
	
	
	public int getCount() {
		return fCount;
	}

}
