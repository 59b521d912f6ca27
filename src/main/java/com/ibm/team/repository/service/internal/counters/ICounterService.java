package com.ibm.team.repository.service.internal.counters;

import java.io.PrintWriter;

/**
 * Registry of named counters keyed by the triple group/name/facet, where facet may be null. The
 * create methods are get-or-create, so calling one twice with the same triple yields the same
 * counter. Lookups report absence as null for a single counter and as an empty array for
 * collections. Three counter kinds exist: range counters take double samples, integral range
 * counters take long samples, and scalar counters hold one long value moved up and down. In the
 * implementations here, a negative sample passed to a range update lowers the sample count by one
 * and subtracts its square, leaving min and max untouched. A positive sample can therefore be
 * withdrawn by passing its negation. Min and max of a scalar counter start at zero, so their range
 * always includes zero until reset. Scenario counters wrap a default counter plus one counter per
 * scenario name. getCountersByGroupAndScenario filters by both group and scenario.
 */
public interface ICounterService {

	/**
	 * Create a range counter.  If a counter with the provided group/name/facet
	 *  triple already exists, it will be returned.
	 * 
	 * @param group counter group name
	 * @param name counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * @return the new counter, or an existing counter if found with the given name 
	 */
	public IRangeCounter createRangeCounter(String group, String name, String facet);

	/**
	 * Create an integral range counter.  If a counter with the provided group/name/facet
	 *  triple already exists, it will be returned.
	 * 
	 * @param group counter group name
	 * @param name counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * @return the new counter, or an existing counter if found with the given name
	 */
	public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet);

	/**
	 * Create a scalar counter.  If a counter with the provided group/name/facet
	 *  triple already exists, it will be returned.
	 * 
	 * @param group counter group name
	 * @param name counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * @return the new counter, or an existing counter if found with the given name
	 */
	public IScalarCounter createScalarCounter(String group, String name, String facet);
	
	/**
	 * @return an array of all the registered counters in the system
	 */
    @Deprecated
	public ICounter[] getAllCounters();
		
	/**
	 * @param group group name
	 * @param counterName counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * 
	 * @return the named counter or null, if not found.
	 */
    @Deprecated
	public ICounter getCounter(String group, String counterName, String facet);
	
    /**
     * 
     * @param group counter group name
     * @return a counter array of all the counters belonging to the given group, 
     *   or an empty array, if no such counters exist. 
     */
    @Deprecated
	public ICounter[] getCountersByGroup(String group);

	/**
	 * @return a list of all the counter group names currently registered in
	 * the system
	 */
	public String[] getGroups();
	
	/**
	 * Delete an existing counter
	 * 
	 * @param counter the counter to remove
	 */
	public void deleteCounter(ICounter counter);
	
	/**
	 * Reset the value of all registered counters.
	 * @see ICounterService#resetCounter(ICounter)
	 */
	public void resetAllCounters();

	/**
	 * Reset the value of a single counter.
	 * 
	 * @param counter the counter to reset
	 */
	public void resetCounter(ICounter counter);
	
	/**
	 * Update a range counter with the provided value; i.e, increase/decrement
	 * count by one, and update high and low values,
	 * calculate the average and total.
	 * 
	 * @param counter
	 * @param value
	 */
	public void updateCounter(IRangeCounter counter, double value);

	/**
	 * Update an integral range counter with the provided value; i.e, increase count by
	 * one, and update high and low values, calculate the average and total.
	 * 
	 * @param counter
	 * @param value
	 */
	public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value);

	/**
	 * Increment a scalar counter by the provided value, and update high and low values.
	 * 
	 * @param counter 
	 * @param increment the amount to increment counter by
	 */
	public void incrementCounter(IScalarCounter counter, long increment);

	/**
	 * Decrement a scalar counter by the provided value, and update high and low values.
	 * 
	 * @param counter 
	 * @param decrement the amount to decrement counter by
	 */
	public void decrementCounter(IScalarCounter counter, long decrement);
	
	/**
	 * Write a grouping of information about counters to the provided print writer.
	 * Useful for diagnostic purposes, i.e. to make it easier to interpret the counter
	 * information shown on a page listing a bunch of counters for a running server.
	 * @param writer the {@link PrintWriter} onto which to write counter information
	 */
	public void writeCounterDataOn(PrintWriter writer);
	
	/**
	 * Get a list of all scenario names registered for counters.
	 * 
	 * @return the scenario names
	 */
	public String[] getScenarios();

	/**
	 * Get the scenario counter for the given group/name/facet.
	 * @param group counter group name
	 * @param name counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * @return the scenario counter
	 */
	public IScenarioCounter getScenarioCounter(String group, String name, String facet);
	
	/**
	 * @return an array of all scenario counters registered with the system
	 */
	public IScenarioCounter[] getScenarioCounters();
	
	/**
	 * Lookup a counter by its name and scenario name.
	 * 
	 * @param group counter group name
	 * @param name counter name
	 * @param facet counter facet -- may be null if this counter has no facets
	 * @param scenario scenario name
	 * @return the matching counter or null if no counter found
	 */
	public ICounter getCounterByScenario(String group, String name, String facet, String scenario);
	
	/**
	 * 
	 * @param group counter group name
	 * @return an array of all the scenario counters belonging to the given group, 
	 *   or an empty array, if no such counters exist.
	 */
	IScenarioCounter[] getScenarioCountersByGroup(String group);
	
	/**
	 * 
	 * @param group counter group name
	 * @param scenario scenario name
	 * @return a counter array of all the counters belonging to the given group 
	 *   and requested scenario, or an empty array, if no such counters exist. 
	 */
	public ICounter[] getCountersByGroupAndScenario(String group, String scenario);
}
