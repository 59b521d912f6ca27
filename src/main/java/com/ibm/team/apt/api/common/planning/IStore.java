/*
 * A string key-value store; setStore returns an IStore, so calls can be chained.
 */
package com.ibm.team.apt.api.common.planning;

public interface IStore {
	
	public String getStore(String key);

	public IStore setStore(String key, String value);
	
	public String getFullStore();
}
