package com.ibm.team.rtc.foundation.web.ui.views.model;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.promise.Promise;

/**
 * Command that yields its result asynchronously, through the returned promise.
 */
public interface IValueCommand<T> extends IJSFunction {

    /**
     * Executes the command and returns its result.
     * 
     * @return {@link Promise} of the result
     */
    public Promise<T> execute();
}
