/*
 * Concrete future. newInstance sets both handlers and keeps the default monitor when mon is null.
 * chain wraps the given future and this one in a MultiplexFuture, notifying the given one first.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public class Future<R, E> extends AbstractFuture<R, E> {

	public static <R, E> IFuture<R, E> newInstance(final IFuture.IResultCallback<R> callback, final IFuture.IResultCallback<E> errCallback, final IProgressMonitor mon) {
		Future<R, E> result = new Future<R, E>();
		result.fCallback = callback;
		result.fErrCallback = errCallback;
		if (mon != null) {
			result.fProgressMonitor = mon;
		}
		return result;
	}
	
	@Override
	public IFuture<R, E> chain(IFuture<R, E> delegate) {
		return new MultiplexFuture<R, E>(new IFuture[] {delegate, this});
	}

}
