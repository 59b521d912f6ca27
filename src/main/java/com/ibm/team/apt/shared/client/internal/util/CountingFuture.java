/*
 * Counts down a fixed number of successes and passes the last result on to a delegate, adding one
 * unit of work on the delegate's monitor per success. The first error sets the counter to FAILED,
 * finishes the delegate's monitor and forwards the error; later errors are ignored.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.team.apt.api.client.internal.IFuture;

public class CountingFuture<R, E> extends Future<R, E> {

	private static final int FAILED = -1;
	
	private int fCount;
	
	private final IFuture<R, E> fDelegate;

	public CountingFuture(int count, IFuture<R, E> delegate) {
		super();
		fCount = count;
		fDelegate = delegate;
		
		setErrCallback(new IFuture.IResultCallback<E>(){

			@Override
			public void call(E result) {
				if (fCount != FAILED) {
					fCount = FAILED;
					fDelegate.getProgressMonitor().done();
					fDelegate.errback(result);
				}
			}
			
		});
		
		setCallback(new IFuture.IResultCallback<R>(){

			@Override
			public void call(R result) {
				// With a count of 3, the third success fires the delegate; a starting count of 0
				// or a failed counter only goes further below zero and never fires it.
				fCount = fCount - 1;
				fDelegate.getProgressMonitor().worked(1);
				if (fCount == 0) {
					fDelegate.callback(result);
				}
			}
			
		});
	}
	
	public int getCount() {
		return fCount;
	}

}
