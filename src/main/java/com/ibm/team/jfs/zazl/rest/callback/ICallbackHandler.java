package com.ibm.team.jfs.zazl.rest.callback;

/**
 * A {@link ICallbackHandler} can provide delegate <code>String</code> values to be used by ZAZL template processing.
 */
public interface ICallbackHandler {

    /**
     * @return an array of supported callback names (all <code>String</code>-valued, <code>String</code>-returning functions)
     */
    public String[] getCallbackNames();

}
