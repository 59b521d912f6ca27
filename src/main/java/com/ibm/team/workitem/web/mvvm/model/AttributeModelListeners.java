/*
 * Keeps an ordered, duplicate-free array of callbacks for one argument type. addListener registers
 * a callback and returns a handle whose destroy removes it, and notifyListeners calls each stored
 * callback in registration order.
 */
package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;

/**
 * Manages an array of listeners.
 * 
 * INTERNAL to model/attribute implementations
 * 
 */
public class AttributeModelListeners<T> extends DojoObject {

    private ICallback<T>[] _listenersArray = (ICallback<T>[]) JSArrays.create();
    
    public IListenerHandle addListener(final ICallback<T> listenerCallback) {
        
        int index = JSArrays.indexOf(_listenersArray, listenerCallback);
        
        // Adding a callback that is already stored does not push it again, so it is still notified
        // once per notifyListeners call. A new handle for the stored entry is returned.
        if(index != -1) {
            Console.error("[New API Debug] tried to add an existing listener. Might be missing the destroy path.");
            
            return _createListener(_listenersArray[index]);
        }
        
        JSArrays.push(_listenersArray, (ICallback<T>)listenerCallback);
        
        return _createListener(listenerCallback);
    }
    
    public void notifyListeners(T callbackArg) {
        for (ICallback<T> listener : _listenersArray) {
            listener.invokeCallback(callbackArg);
        }
    }

    private IListenerHandle _createListener(final ICallback<T> listenerCallback) {
        return new IListenerHandle() {
            
            @Override
            public void destroy() {
                // The index is looked up again here rather than saved at creation, because earlier
                // removals shift positions. A second destroy finds nothing and only logs.
                final int index = JSArrays.indexOf(_listenersArray, listenerCallback);
                if (index == -1) {
                    Console.error("[New API Debug] tried to destroy a non-existent AttributeModelListener. Might be invoking destroy twice.");
                    return;
                }
                JSArrays.splice(_listenersArray, index, 1);
            }
        };
    }
    
}
