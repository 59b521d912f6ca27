/*
 * Declares adding and removing of IConfigPropertyListener callbacks for configuration changes.
 */
package com.ibm.team.jis.lqe.config;

public interface IConfigPropertyListenerRegistrar {
	
	public void registerPropertyListener(IConfigPropertyListener listener);
	
	public void unregisterPropertyListener(IConfigPropertyListener listener);

}
