package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ScenarioCounterDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to cache CounterDTO lookups inside the scope of a specific CounterGroupDTO. The purpose is
 * to avoid looking up the right counter for each individual value update.
 */
public class CounterCache {

	
	private CounterGroupDTO group;
	/**
	 * Keys are the plain name for counters and "scenario/name" for scenario counters, e.g.
	 * "login/requests".
	 */
	private Map<String, CounterDTO> counterLookup = new HashMap<String, CounterDTO>();
	
	
	/**
	 * Create a new cache for the given counter group.
	 * @param group
	 */
	public CounterCache(CounterGroupDTO group) {
		
		this.group = group;
	}
	
	/**
	 * return the cache CounterDTO for this group (or create and add it if not available yet).
	 * @param name
	 * @return
	 */
	public CounterDTO getCounter(String name) {
		// Plain HashMap with no locking, so one cache must not be used by several threads at once.
		CounterDTO result = counterLookup.get(name);
		if (result == null) {
			result = DtoFactory.eINSTANCE.createCounterDTO();
			result.setName(name);
			counterLookup.put(name, result);
			// The cache starts empty and never reads counters already in the group, so those names
			// would be added a second time.
			group.getCounters().add(result);
		}
		
		return result;
	}

	/**
	 * return the cached ScenarioCounterDTO for this group and scenario (or create and add it if not available yet).
	 * @param scenario
	 * @param name
	 * @return
	 */
	public ScenarioCounterDTO getScenarioCounter(String scenario, String name) {
		CounterDTO result = counterLookup.get(scenario + "/" + name);
		if (result == null) {
			result = DtoFactory.eINSTANCE.createScenarioCounterDTO();
			result.setName(name);
			((ScenarioCounterDTO)result).setScenarioName(scenario);			
			counterLookup.put(scenario + "/" + name, result);
			group.getCounters().add(result);
		}
			
		// The cast holds for entries created by this method.
		return (ScenarioCounterDTO)result;
	}

}
