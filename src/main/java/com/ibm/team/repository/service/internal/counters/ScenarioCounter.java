/*
 * Keeps one base counter plus a map of per-scenario counters, each cloned from the base through
 * resetClone the first time its scenario is asked for. Reads go lock-free through the concurrent
 * map. Only creation takes a lock, on the base counter, and reset takes the same lock while
 * clearing the map. Group, name, facet, id and data output all delegate to the base counter, so it
 * must be set before those calls.
 */
package com.ibm.team.repository.service.internal.counters;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScenarioCounter<T extends AbstractCounterImpl> implements IScenarioCounter<T> {
	private T baseCounter;
	/**
	 * Holds entries only for scenarios already requested through getCounter, which is exactly what
	 * isScenarioCounted and getScenarios report.
	 */
	private final ConcurrentMap<String, T> counters = new ConcurrentHashMap<String, T>(); 
	
	public ScenarioCounter() {
		
	}
	
	public ScenarioCounter(T counter) {
		this.baseCounter = counter;
	}
	
	public String[] getScenarios() {
		final String[] keys = counters.keySet().toArray(new String[counters.size()]);
		Arrays.sort(keys);
		return keys;
	}

	public boolean isScenarioCounted(String scenario) {
		return counters.containsKey(scenario);
	}

	public T getCounter(String scenario) {
		T retVal = null;
		if (scenario != null) {
			retVal = counters.get(scenario);
			// The second lookup inside the lock means two threads racing on a new scenario end up
			// sharing one clone. A null scenario returns the base itself, and an unknown scenario
			// with no base returns null.
			if (retVal == null && baseCounter != null) {
				synchronized(baseCounter) {
					retVal = counters.get(scenario);
					if (retVal == null) {
						retVal = (T)baseCounter.resetClone();
						counters.put(scenario, retVal);
					}
				}
			}
		}
		else {
			retVal = baseCounter;
		}
		return retVal;
	}

	/**
	 * Works like getCounter(String) but clones and locks on the given counter, so the stored base
	 * is neither used nor changed.
	 */
	@SuppressWarnings("unchecked")
	public T getCounter(String scenario, T otherBaseCounter) {
		T retVal = null;
		if (scenario != null) {
			retVal = counters.get(scenario);
			if (retVal == null && otherBaseCounter != null) {
				synchronized(otherBaseCounter) {
					retVal = counters.get(scenario);
					if (retVal == null) {
						retVal = (T)otherBaseCounter.resetClone();
						counters.put(scenario, retVal);
					}
				}
			}
		}
		else {
			retVal = otherBaseCounter;
		}
		return retVal;
	}

	public T getCounter() {
		return baseCounter;
	}

	public IScenario[] getCounters() {
		final String[] keys = counters.keySet().toArray(new String[counters.size()]);
		Arrays.sort(keys);
		final IScenario[] result = new IScenario[keys.length];
		for (int i=0; i<result.length; i++) {
			final int index = i;
			result[i] = new IScenario() {
				public String getScenarioName() { return keys[index]; }
				// The lookup runs on each call, so after reset it can return null for a name
				// captured earlier.
				public ICounter getCounter() { return counters.get(keys[index]); }
			};
		}
		return result;
	}

	public String getGroup() {
		return baseCounter.getGroup();
	}

	public String getName() {
		return baseCounter.getName();
	}

	public String getFacet() {
		return baseCounter.getFacet();
	}

	public void writeCounterDataOn(PrintWriter writer) {
		baseCounter.writeCounterDataOn(writer);
	}

	public void reset() {
		synchronized(baseCounter) {
			baseCounter.reset();
			counters.clear();
		}
	}

	public void setCounter(T counter) {
		baseCounter = counter;
	}

	public String getId() {
		return baseCounter.getId();
	}
	
}
