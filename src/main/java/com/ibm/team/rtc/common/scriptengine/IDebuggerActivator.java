package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.ContextFactory;

/**
 * Interface to debugging api's provided by environment.
 */
public interface IDebuggerActivator {

    /**
     * Receives the factory whose contexts are to be debugged.
     */
    public void start(ContextFactory contextFactory);

    public void stop();
}
