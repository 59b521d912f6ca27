package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;

/**
 * Simple wrapper which delegates all calls to a wrapped script environment.
 * 
 * Subscribers may create a wrapper subclass of this instance to add behaviour to an existing script
 * environment.
 * 
 * @deprecated Do not use.
 */
@Deprecated()
public class WrappedScriptEnvironment implements IScriptEnvironment {

	/**
	 * This class keeps no state of its own. Subclasses override a method and call super to keep
	 * delegating.
	 */
	private final IScriptEnvironment fWrappedScriptEnvironment;

	public WrappedScriptEnvironment(IScriptEnvironment wrappedScriptEnvironment) {
		fWrappedScriptEnvironment = wrappedScriptEnvironment;
	}

	public <T> T adapt(Class<T> type) {
		return fWrappedScriptEnvironment.adapt(type);
	}

	/**
	 * Exceptions of type E and setup failures from the wrapped environment pass through unchanged.
	 */
	public <V, E extends Exception> V execute(IScriptRunnable<V, E> code) throws E, ScriptEnvironmentSetupException {
		return fWrappedScriptEnvironment.execute(code);
	}
	
	public void cleanup() {
		fWrappedScriptEnvironment.cleanup();
	}
}
