/*
 * Supplies a distributed data service through a static accessor. Until a manager is constructed,
 * or while that manager has no service set, it falls back to one lazily created in-memory service.
 * Constructing a manager registers it as the static instance. After that, setDataService and
 * unsetDataService change what getDistributedDataService returns.
 */
package com.ibm.team.lpa.automation;

import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;

public class SharedDataManager {
	private volatile IDistributedDataService distributedDataService;
	/**
	 * This field is static, so the static path and every manager share the same in-memory fallback
	 * object.
	 */
	private static IDistributedDataService inMemoryDistributedDataService;
	private static SharedDataManager instance;
	
	public SharedDataManager() {
		// The most recently constructed manager replaces any earlier one as the target of the
		// static accessor.
		instance = this;
	}
	
	public static IDistributedDataService getDistributedDataService() {
		if (instance == null) {
			if (inMemoryDistributedDataService == null) {
				inMemoryDistributedDataService = new InMemoryDataService();
			}
			return inMemoryDistributedDataService;
		}
		return instance.doGetDistributedDataService();
	}
	
	public IDistributedDataService doGetDistributedDataService() {
		if (distributedDataService == null) {
			if (inMemoryDistributedDataService == null) {
				inMemoryDistributedDataService = new InMemoryDataService();
			}
			return inMemoryDistributedDataService;
		}
		return distributedDataService;
	}
	
	public void setDataService(IDistributedDataService distributedDataService) {
		this.distributedDataService = distributedDataService;
	}
	
	public void unsetDataService(IDistributedDataService distributedDataService) {
		// Clears the service only when the same object is passed in, so unsetting a service that
		// has already been replaced leaves the newer one in place.
		if (this.distributedDataService == distributedDataService) {
			this.distributedDataService = null;
		}
	}
}
