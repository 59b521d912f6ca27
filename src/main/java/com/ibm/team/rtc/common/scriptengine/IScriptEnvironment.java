package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

/**
 * A script environment exposes objects of type {@link AbstractScriptType} and their implicitly created
 * {@link IScriptableProxy} to scripting code.
 */
public interface IScriptEnvironment {

    /**
     * Create and execute the specified {@code runnable} as well as ensuring that the current script environment has
     * been created and initialized.
     */
    public <V, E extends Exception> V execute(IScriptRunnable<V, E> scriptRunnable) throws E, ScriptEnvironmentSetupException;

    /**
     * Obtain the correct (sub-) interface for a given type.
     * 
     * @return Instance of the specified type or {@code null} if none is registered.
     */
    public <T> T adapt(Class<T> type);

    /**
     * Ensure a clean state of this environment prior to abandoning its strong references.
     */
    public void cleanup();

    /**
     * Access and manipulate the current environment regardless of the scripting objects its associated with.
     */
    public final static class CurrentEnvironmentAccessor {
        /**
         * Key used in a {@link Context} to store its associated {@link IScriptEnvironment environment}.
         */
        public static final Object ENVIRONMENT_KEY = new Object();

        /**
         * Key used in a {@link Context} to store the global object, i.e. the script scope accessing our Java objects.
         */
        public static final Object SCOPE_KEY = new Object();

        /**
         * Execute the specified {@link IScriptRunnable} within the current context's environment.
         * 
         * @return The value computed by the {@code runnable}.
         */
        public <V, E extends Exception> V execute(IScriptRunnable<V, E> runnable) throws E {
            // There must already be an entered Rhino Context on this thread; no context is created
            // here.
            Context cx = Context.getCurrentContext();
            if (cx == null) {
                throw new RuntimeException("No currently active script environment");
            }
            // TODO add caching for scope ?
            Scriptable scope = (Scriptable) cx.getThreadLocal(SCOPE_KEY);
            return runnable.run(cx, scope);
        }

        /**
         * Returns null outside any Context, so AbstractScriptType and converter lookups have to
         * run inside an environment's execute.
         */
        public IScriptEnvironment getScriptEnvironment() {
            Context cx = Context.getCurrentContext();
            return cx != null
                ? (IScriptEnvironment) cx.getThreadLocal(ENVIRONMENT_KEY)
                : null;
        }

        /**
         * Null both when no environment is current and when the environment has nothing registered
         * for the type.
         */
        public <T> T adapt(Class<T> type) {
            IScriptEnvironment env = getScriptEnvironment();
            return env != null
                ? env.adapt(type)
                : null;
        }
    }

    /**
     * Default context factory.
     */
    ContextFactory fgContextFactory = new ContextFactory();

    /**
     * Holds no state itself. Every call reads the Context current on the calling thread.
     */
    final CurrentEnvironmentAccessor CURRENT = new CurrentEnvironmentAccessor();

}
