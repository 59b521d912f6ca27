package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.Service;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;

/**
 * Service with request scope. This allows simple components to lock
 * and unlock resources, without having to create and manage a global
 * lock token. 
 */
public class PointLockKeyService implements Service, UsesRequestContext{
	
	/**
	 * Shared by all instances, so keys from different requests never end in the same number.
	 */
	private static long counter = 0;
	
	private String lockKey;

	/**
	 * The key is created once per instance, then reused. It is a UUID followed by the counter; the
	 * seventh key ends in "7".
	 */
	public synchronized String getOrCreateKey() {
		if (lockKey == null)
			lockKey = UUID.generate().toString() + getNextNumber();
		return lockKey;
	}
	
	public synchronized String getKey() {
		return lockKey;
	}
	
	public synchronized void setKey(String key) {
		this.lockKey = key;
	}

	public void setRequestContext(RequestContext context) {
		//Do nothing
		
	}
	
	private static synchronized long getNextNumber() {
		counter = counter + 1;
		return counter;
	}
}
