/*
 * Adapts a distributed-framework map to the repository's
 * IDistributedOperationService.IDistributedMap. Each operation is delegated to the wrapped map,
 * and its DistributedOperationException is rethrown as TeamRepositoryException. The wrapped map is
 * fixed at construction, and RepoCacheService creates these wrappers.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;

import java.util.Set;

public class RepoDistributedMapWrapper<K,V> implements IDistributedOperationService.IDistributedMap<K, V>{
	
	private final IDistributedMap<K,V, DistributedOperationException> distributedMap;
	
	public RepoDistributedMapWrapper(IDistributedMap<K,V, DistributedOperationException> cache){
		distributedMap = cache;
	}

	@Override
	public void destroy() {
		// destroy has no try block, so anything it throws reaches the caller unwrapped.
		distributedMap.destroy();
	}

	@Override
	public V get(K key) throws TeamRepositoryException {
		try {
			return distributedMap.get(key);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Catches every Exception, not just DistributedOperationException, so runtime failures also
	 * arrive as TeamRepositoryException; put does the same.
	 */
	@Override
	public V putIfAbsent(K key, V value) throws TeamRepositoryException {
		try {
			return distributedMap.putIfAbsent(key, value);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public boolean remove(K key, V value) throws TeamRepositoryException {
		// Unlike putIfAbsent and put, the remaining methods catch only
		// DistributedOperationException, so unchecked exceptions pass through them unchanged.
		try {
			return distributedMap.remove(key,value);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public V remove(K key) throws TeamRepositoryException {
		try {
			return distributedMap.remove(key);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue)
			throws TeamRepositoryException {
		try {
			return distributedMap.replace(key, oldValue, newValue);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public boolean allowsGetKeys() throws TeamRepositoryException {
		try {
			return distributedMap.allowsGetKeys();
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public Set<K> getKeys() throws TeamRepositoryException,
			UnsupportedOperationException {
		// An UnsupportedOperationException is not caught here, so it reaches the caller as
		// declared instead of being wrapped.
		try {
			return distributedMap.getKeys();
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public boolean containsKey(K key) throws TeamRepositoryException,
			UnsupportedOperationException {
		try{
			return distributedMap.containsKey(key);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public V put(K key, V value) throws TeamRepositoryException {
		try{
			return distributedMap.put(key, value);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
}
