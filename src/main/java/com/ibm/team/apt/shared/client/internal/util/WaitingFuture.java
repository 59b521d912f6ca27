package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.team.apt.api.client.internal.IFuture;

/**
 * This class encapsulates a Future that will only get the callback delivered after every
 * deliverer of this future issued their own callback. If any deliverer issued an errback,
 * the delegate receives the last error instead.
 * @param <R> The result of the iterator that will have final callback delivered to the delegate.
 * @param <E> The error result of the iterator that will if given be delivered to the delegate. 
 */
public class WaitingFuture<R, E> extends Future<R, E> {

	private final IFuture<R, E> fDelegate;
	private int fCount;
	private boolean haserror;
	private E errorResult;
		
	/**
	 * count must equal the number of deliverers; the delegate is notified only when the count
	 * reaches exactly zero, so a count of zero never notifies it.
	 */
	public WaitingFuture(int count, IFuture<R, E> delegate) {
		this.fCount = count;
		this.fDelegate = delegate;
		this.haserror = false;
		this.errorResult = null;
		setErrCallback(new IFuture.IResultCallback<E>() {
			public void call(E result) {
				// Every error still counts as one delivery and one unit of progress; only the last
				// error is kept.
				fCount--;
				haserror = true;
				errorResult = result;
				fDelegate.getProgressMonitor().worked(1);
				if(fCount == 0) {
					fDelegate.getProgressMonitor().done();
					fDelegate.errback(result);
				}
				return;
			}});
		this.setCallback(new IFuture.IResultCallback<R>() {
			public void call(R result) {
				fCount--;
				fDelegate.getProgressMonitor().worked(1);
				// Only the final delivery reaches the delegate; earlier success results are
				// dropped.
				if(fCount == 0) {
					if(haserror) {
						fDelegate.getProgressMonitor().done();
						fDelegate.errback(errorResult);
					} else {
						fDelegate.callback(result);
					}
				}
				return;
			}});
	}

	public int getCount() {
		return fCount;
	}

}
