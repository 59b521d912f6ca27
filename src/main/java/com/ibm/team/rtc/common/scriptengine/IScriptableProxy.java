package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Scriptable;

/**
 * Contract for implementing proxies which make Java objects available to be used from scripted code.
 */
public interface IScriptableProxy {
    /**
     * @return The script-ready &quot;subject&quot;, i.e. aggregated object instance.
     */
    Scriptable getProxySubject();

    /**
     * @return The script environment this proxy object is part of.
     */
    IScriptEnvironment getScriptEnvironment();

    /**
     * <p>
     * Attempts to convert this proxy to the specified interface type.
     * </p>
     * 
     * <p>
     * Implementations may choose to throw a {@link TypeConversionException} or return {@code null} for failed
     * conversions.
     * </p>
     */
    <T> T cast(Class<T> type) throws TypeConversionException;
}
