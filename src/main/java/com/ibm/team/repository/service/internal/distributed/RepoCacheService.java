/*
 * Supplies distributed maps, value holders and signals to repository code. It requests each one by
 * name from an IDistributedDataService and wraps it in an adapter that raises
 * TeamRepositoryException instead of DistributedOperationException. The data service is looked up
 * in activate and cleared in deactivate, so every factory method needs the service to be active.
 * The class also reports integral range counters and passes through the data service's node id,
 * while isInCluster always answers false.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

public class RepoCacheService extends AbstractService implements IDistributedOperationService {

    private IDistributedDataService mapService;

	@Override
	protected void activate() {
		super.activate();
		mapService = getService(IDistributedDataService.class);
	}

	@Override
	protected void deactivate() {
		mapService = null;
		super.deactivate();
	}
	
	  @Override
	   public <V> IDistributedMap<String, V> getStringKeyedMap(String cacheName,
				com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
				throws TeamRepositoryException {

		  // Uses the data service's getMap overload that takes no key serializer, since the keys
		  // here are plain strings.
		  com.ibm.team.jfs.app.distributed.IDistributedMap<String, V, DistributedOperationException> map;
		  
		try {
			map = mapService.getMap(cacheName, valueSerializer);
		} catch (DistributedOperationException e) {
		    	throw new TeamRepositoryException(e);
		}
		
		  return new RepoDistributedMapWrapper<String, V>(map);
	   }

	@SuppressWarnings("restriction")
	@Override
	public <K, V> IDistributedMap<K, V> getMap(String cacheName,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<K, String> keySerializer,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
			throws TeamRepositoryException {
		
		com.ibm.team.jfs.app.distributed.IDistributedMap<K, V, DistributedOperationException> map;
		try {
			// Keys go through keySerializer to String and values through valueSerializer to byte
			// arrays, as the serializer type parameters show.
			map = mapService.getMap(cacheName, keySerializer, valueSerializer);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
		return new RepoDistributedMapWrapper<K, V>(map);
	}

	@SuppressWarnings("restriction")
	@Override
	public <V> IDistributedValue<V> getValueHolder(String valueName,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> serializer)
			throws TeamRepositoryException {
		
		com.ibm.team.jfs.app.distributed.IDistributedValue<V, DistributedOperationException> valueHolder;
		try {
			valueHolder = mapService.getValueHolder(valueName, serializer);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
		// The value holder and the signal below get their own wrapper types, which likewise hide
		// the distributed-framework types from callers.
		return new RepoDistributedValueWrapper<V>(valueHolder);
	}

	@Override
	public IDistributedSignal getSignal(String signalName)
			throws TeamRepositoryException {
		com.ibm.team.jfs.app.distributed.IDistributedSignal signal;
		try {
			signal = mapService.getSignal(signalName);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
		return new RepoDistributedSignalWrapper(signal);
	}


    @Override
    public boolean isInCluster() {
        return false;
    }

    @Override
    public String humanReadableNodeId() {
        return mapService.humanReadableNodeId();
    }

    /**
     * Looks up ICounterService on every call, creates a range counter with the fixed "Distributed
     * ObjectGrid Cache" label plus the given name and facet, and records the value on it; for
     * example, name "gets", facet "latency" and value 42 update that counter with 42.
     */
    public void reportIntegralRangeCounter(String name, String facet, long value) {
        ICounterService counterService = getService(ICounterService.class);
        IIntegralRangeCounter counter =
                counterService.createIntegralRangeCounter(
                        "Distributed ObjectGrid Cache",
                        name,
                        facet);
        counterService.updateIntegralRangeCounter(counter, value);
    }

}
