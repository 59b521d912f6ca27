/*
 * Declares a string-keyed store of setup artifacts whose non-persisted entries can be cleared
 * apart from persisted ones.
 */
package com.ibm.team.rtc.common.internal.setup;

public interface ISetupStore {
	public boolean contains(String id);
	
	public <T> T get(String id);

	public <T> void set(String id, T item);
	
	public <T> void update(T item);
	
	public <T> void set(String id, T item, boolean persist);
	
	public void clear();
	
	public void clear(boolean clearPersisted);
	
}
