/*
 * Java binding to a script-side future: every method is native, and success or error results reach
 * the callbacks registered with onSuccess and onError.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("com.ibm.team.rtc.foundation.web.ui.items.model.Future")
public class FoundationFuture<T> {
    public static native <T> FoundationFuture<T> defaultFuture();
    
    public native void success(T result);
    
    public native void error(Object error);
    
    public native FoundationFuture<T> onSuccess(ICallback<T> callback);
    
    public native FoundationFuture<T> onError(ICallback<Object> errback);
    
    public native void chain(FoundationFuture<T> future);

    /**
     * A script function that receives the future's result.
     */
    public static interface ICallback<T> extends IJSFunction {
        public void call(T result);
    }
    
    public static class FutureParams {
    	public String name;
    }
}
