/*
 * Adapts the two-method IAsyncCallback (next for a result, fail for an Exception) to the callback
 * styles of the JavaScript libraries it meets. Static helpers build a callback from two functions,
 * pull out its methods as bound functions, wrap it in a ServiceResponseHandler whose errors reach
 * fail as TeamRepositoryException, or attach it to a Deferred whose rejections reach fail as
 * JavaScriptException.
 */
package com.ibm.team.workitem.web.util.async;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class AsyncCallback extends DojoObject {
	
	/**
	 * Builds a plain object literal, so the two given functions become the callback's next and
	 * fail directly.
	 */
	@Inline("{ next: ${nextMethod}, fail: ${failMethod} }")
	public static native <N, F, R> IAsyncCallback<R> create(N nextMethod, F failMethod);
	
	/**
	 * Binding with dojo.hitch keeps this pointing at the callback when the returned function is
	 * called detached, for example as a handler.
	 */
	@Inline("dojo.hitch(${asyncCallback}, ${asyncCallback}.next)")
	public static native <F> F nextMethod(IAsyncCallback<?> asyncCallback);
	
	@Inline("dojo.hitch(${asyncCallback}, ${asyncCallback}.fail)")
	public static native <F> F failMethod(IAsyncCallback<?> asyncCallback);
	
	public static <T> ServiceResponseHandler<T> serviceResponseHandler(final IAsyncCallback<T> asyncCallback) {
		ServiceResponseHandler.IServiceResponseCallback<T> success = Functions.getFunction(asyncCallback, "next");
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> error = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				asyncCallback.fail(new TeamRepositoryException(result));
			}
		};
		
		return new ServiceResponseHandler<T>(success, error);
	}
	
	public static<T> void connectToDeferred(Deferred<T> deferred, final IAsyncCallback<T>  asyncCallback) {
		deferred.then(new Promise.IDeferredHandler<T>() {
			@Override
			public T handle(T object) {
				asyncCallback.next(object);
				// Returning the value unchanged passes it on to any handler chained after this
				// one.
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				asyncCallback.fail(new JavaScriptException(object));
				return object;
			}
		});		
	}
	
}
