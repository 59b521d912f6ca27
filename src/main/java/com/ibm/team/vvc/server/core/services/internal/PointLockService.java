package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.core.services.internal.deliver.DeliverUtility;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

public class PointLockService implements SingletonService {

	/**
	 * Simple data structure which holds locks
	 */
	private static class KeyLock{
		private String key;

		public KeyLock(String key) {
			Assert.isNotNull(key);
			this.key = key;
		}

		public synchronized boolean testLock(String proposedKey) {
			return this.key.equals(proposedKey);
		}

	}
	
	/**
	 * Keyed by point with the change set and time order dimensions removed. All frozen points of
	 * one configuration therefore share their locks.
	 */
	private Map<Point, Map<String, KeyLock>> lockedResources = new HashMap<Point, Map<String,KeyLock>>();


	/**
	 * Lock all these resources in this Point, using the key of the current request. The same key may lock
	 * the same resources multiple times. If any resource is locked with a different key, the locks made by
	 * this call are released and an exception is thrown.
	 * @return the resources newly locked by this call.
	 */
	public synchronized Set<String> lockResources(Set<String> resources, Point point, RequestContext context){
		if (resources == null){
			return Collections.emptySet();
		}

		Assert.isNotNull(point, "Cannot lock resources without a point."); //$NON-NLS-1$
		Point clone = getKeyPoint(point);
		List<String> sorted = new ArrayList<String>(resources);

		//Sort has a nice property of preventing out of order access between
		//threads (which would lead to synchronization issues)
		Collections.sort(sorted);

		Map<String, KeyLock> map = lockedResources.get(clone);
		if (map == null){
			map = new HashMap<String, KeyLock>();
			lockedResources.put(clone, map);
		}

		// Only locks new to this call are recorded. A conflict then releases just these and keeps
		// earlier locks with the same key.
		Set<String> lockedNow = new HashSet<String>();

		String lockKey = ((PointLockKeyService)context.getService(PointLockKeyService.class)).getOrCreateKey();

		for(String resource: sorted){
			KeyLock lock = map.get(resource);	
			if(lock == null){
				//Not locked, add it
				lock = new KeyLock(lockKey);
				map.put(resource, lock);
				//also remember that we locked this resource
				lockedNow.add(resource);
			} else {
				//Locked, check the key
				boolean test = lock.testLock(lockKey);
				if (test){
					//the resource is already locked using the same key, we are good.
				} else {
					//the resource is locked with a different key, throw
					unlockResources(lockedNow, clone, context);	
					String message = new StringBuilder("The resource ")
					.append(resource).append(" cannot be accessed because it is locked in Point ")
					.append(point.getUri()).append(".").toString();
					DeliverUtility.throwLockedError(resource, message);
				}
			}
		}
		return lockedNow;
	}

	/*
	 * Strip the change set and time order dimensions out of a point.
	 */
	private Point getKeyPoint(Point point) {
		Point clone = new Point(point.getConfigurationSpace(), new HashMap(point.getDimensionsAndValues()));
		clone.remove("http://galbenia.net/ns/vvc/ootb#changeSet");	
		clone.remove("http://galbenia.net/ns/vvc#timeOrder");
		return clone;
	}

	public synchronized void lockResource(String resource, Point point, RequestContext context){
		lockResources(Collections.singleton(resource), point, context);
	}

	/**
	 * Unlock a set of resources from the given point, as tracked by lockKey. If the resources are locked with a 
	 * different key than they are not unlocked.
	 */
	public synchronized void unlockResources(Set<String> resources, Point point, RequestContext context){
		if (resources == null ){
			return;
		}
		Assert.isNotNull(point, "Cannot lock resources without a point."); //$NON-NLS-1$

		Point clone = getKeyPoint(point);
		List<String> sorted = new ArrayList<String>(resources);
		//Sort has a nice property of preventing out of order access between
		//threads (which would lead to synchronization issues)
		Collections.sort(sorted);
		// With no key yet, a fresh key is created. It matches no lock, so nothing is released.
		String lockKey = ((PointLockKeyService)context.getService(PointLockKeyService.class)).getOrCreateKey();

		Map<String, KeyLock> map = lockedResources.get(clone);
		if (map == null){
			return;
		}

		for(String resource: sorted){
			KeyLock lock = map.get(resource);
			// Locks held under another key are left in place without error.
			if(lock != null && lock.testLock(lockKey)){	
				map.remove(resource);
				//If the map is empty, remove the point from the list of locked resources
				if (map.isEmpty()) {
					lockedResources.remove(clone);
					// Returning is safe here: the map is empty, so later resources have nothing to
					// remove.
					return;
				}
			}
		}
	}


	public synchronized void unlockResource(String resource, Point point, RequestContext context){
		unlockResources(Collections.singleton(resource), point, context);
	}
}
