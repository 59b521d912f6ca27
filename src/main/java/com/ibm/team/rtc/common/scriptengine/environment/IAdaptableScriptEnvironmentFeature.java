package com.ibm.team.rtc.common.scriptengine.environment;

/**
 * An <code>IAdaptableScriptEnvironmentFeature</code> can create non script
 * types at runtime.
 */
public interface IAdaptableScriptEnvironmentFeature extends IScriptEnvironmentFeature {

	/**
	 * Try to create a instance of the type represented by <code>type</code>. If
	 * this feature cannot create an instance of <code>type</code> this method
	 * it should return <code>null</code>;
	 * 
	 * @param type
	 *            of the requested object
	 * @return an instance of the requested type or <code>null</code>;
	 */
	public <T> T getAdapter(Class<T> type);
}
