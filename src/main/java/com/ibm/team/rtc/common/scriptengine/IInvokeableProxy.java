package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Scriptable;

/**
 * Proxy for a script function that Java code can invoke. ScriptUtilities.createScopedFunction
 * accepts only functions implementing this interface.
 */
public interface IInvokeableProxy extends IScriptableProxy {
    /**
     * Create an invocation wrapper for this Java function such that it will always be called within the bound version of
     * this function.
     * 
     * @see #invoke(Object...)
     * 
     */
    IInvokeableProxy createScopedFunction(Scriptable context);

    /**
     * <p>
     * Invokes this function within the bound script context.
     * </p>
     * 
     * <p>
     * Note that this does not cover scenarios where a function is called directly in script code, in which case the
     * context of the <em>calling</em> function applies.
     */
    Object invoke(Object... args);
}
