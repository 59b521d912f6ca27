package com.ibm.team.repository.service.internal.counters;

public class StateCacheCounterService extends CounterService implements IStateCacheCounterService {

	/*
	 * This property can be set to either "true" or "false"
	 */
	private static final String SCENARIO_COUNTER_SERVICE = "StateCacheCounterService.scenariosEnabled";
	
	@Override
	protected CounterManager getManager() {
		return CounterManager.CACHE_INSTANCE;
	}

	@Override
	protected void activate() {
		manager.setScenariosEnabled(getBooleanConfigProperty(SCENARIO_COUNTER_SERVICE));
	}

}
