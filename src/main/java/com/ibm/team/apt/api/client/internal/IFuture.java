/*
 * Declares a holder for an asynchronous outcome: a result of type R or an error of type E, each
 * passed to its own settable one-argument callback, plus a progress monitor.
 */
package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public interface IFuture<R, E>
{
	public interface IResultCallback<R> extends IJSFunction
	{
		public void call(R r);
	}
	
	public IFuture<R, E> chain(IFuture<R, E> future);
	
	public void errback(E e);
	
	public void callback(R r);

	public IResultCallback<E> getErrCallback();
	
	public void setErrCallback(IResultCallback<E> errCallback);

	public IResultCallback<R> getCallback();
	
	public void setCallback(IResultCallback<R> callback);

	public IProgressMonitor getProgressMonitor();
}
