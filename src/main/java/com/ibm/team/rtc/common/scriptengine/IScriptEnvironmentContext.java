package com.ibm.team.rtc.common.scriptengine;

/**
 * Represents a context for script execution that happens within a script
 * environment as set up by an {@link IScriptEnvironment}.
 */
public interface IScriptEnvironmentContext {

    /**
     * @return the object of the given type held by this context.
     */
    public <T> T get(Class<T> clazz);
}
