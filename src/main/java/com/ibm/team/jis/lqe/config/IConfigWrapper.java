/*
 * Declares record and blob cache keys, purging of a cached instance, and registration of property
 * listeners.
 */
package com.ibm.team.jis.lqe.config;

public interface IConfigWrapper {

	public String getBlobCacheKey(String blobKey);

	public String getRecordKey();

	public void purgeCachedInstance();

	public void registerPropertyListener(IConfigPropertyListener listener);
	
	public void unregisterPropertyListener(IConfigPropertyListener listener);

}
