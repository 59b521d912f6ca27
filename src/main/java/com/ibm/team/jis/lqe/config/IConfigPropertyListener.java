/*
 * Callback that receives a changed configuration key and its new value.
 */
package com.ibm.team.jis.lqe.config;

public interface IConfigPropertyListener {

	public void configPropertyChanged(String key, Object update);
	
}
