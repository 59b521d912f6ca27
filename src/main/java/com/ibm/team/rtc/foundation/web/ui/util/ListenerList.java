/*
 * Keeps an ordered set of listeners in a native array, ignoring duplicate adds and returning
 * copies so callers can iterate while listeners are added or removed.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class ListenerList<T> extends DojoObject
{
    private T[] fListeners;

    public ListenerList()
    {
        this.fListeners = (T[])new Object[]
            {};
    }

    public void addListener(T listener)
    {
        // Identity lookup; adding a listener that is already present leaves order and contents
        // unchanged.
        if (JSArrays.indexOf(this.fListeners, listener) == -1)
        {
            JSArrays.push(this.fListeners, listener);
        }
    }

    public void removeListener(T listener)
    {
        int listenerIndex = JSArrays.indexOf(this.fListeners, listener);

        if (listenerIndex != -1)
        {
            JSArrays.splice(this.fListeners, listenerIndex, 1);
        }
    }

    /**
     * Concatenating onto an empty array yields a new array, so later add or remove calls do not
     * change the returned one.
     */
    public T[] getListeners()
    {
        return JSArrays.<T>concat(new Object[]
            {}, this.fListeners);
    }
}
