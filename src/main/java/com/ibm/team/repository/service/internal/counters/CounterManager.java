package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * a central repository that keeps a list of counters.  To create a counter,
 * an application first asks this manager to create the counter.  The counter
 * is returned and the caller can update the return value of the counter.
 * <p>
 * The caller can set and reset the counters as he sees fit.  The caller may also
 * reset all of the counters.
 * <p>
 * This counter manager also supports named "scenarios".  A scenario is an optional name
 * taken from the current service context. In particular,
 * when the counter manager is queried for counters, the default behavior is to return
 * all of the counters, aggregated into one counter. Optionally, one may ask the counter
 * manager for counters associated with a particular scenario.
 *
 */
public class CounterManager {
	
	/**
	 * Singleton accessor to an instance of this class.
	 */
	
	public static final CounterManager INSTANCE = new CounterManager();

	/**
	 * Singleton accessor to an instance of this class. This instance is only used to create
	 * and access caches.
	 */
	public static final CounterManager CACHE_INSTANCE = new CounterManager();
	
	
	/**
	 * All counters are keyed by a group/name/facet tuple.
	 */
	private ConcurrentMap<CounterKey, IScenarioCounter> counters =
		new ConcurrentHashMap<CounterKey, IScenarioCounter>();

	/**
	 * Checked on every update by counters made in the create methods; while false, values reach
	 * only the aggregate counter. The setter rejects null, so unboxing here never throws.
	 */
	private Boolean scenariosEnabled = Boolean.FALSE;
	
  
   /**
	* Create a new range counter
	* @param group
	* @param name
	* @param facet
	* @return
	*/
   public IRangeCounter createRangeCounter(String group, String name,
			String facet) {

		// All three parts go into the CounterKey, so null is rejected before it can reach a key.
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		CounterKey counterKey = new CounterKey(group, name, facet);
		// One key holds one kind of counter. Asking for a range counter under a key registered as
		// another kind throws ClassCastException on return, because the cast is unchecked.
		IScenarioCounter<RangeCounterImpl> oldCounter = (IScenarioCounter<RangeCounterImpl>) counters
				.get(counterKey);
		
		if (oldCounter != null) {
			return oldCounter.getCounter();
		}
		
		final ScenarioCounter<RangeCounterImpl> counter = new ScenarioCounter<RangeCounterImpl>();		
		// The subclass always updates the aggregate first, then copies the value to the counter
		// for the current context's scenario.
		counter.setCounter(new RangeCounterImpl(group, name, facet) {
			@Override
			public void update(double value) {
				super.update(value);
				if (scenariosEnabled) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					
					if (context != null) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if (scenario != null) {
							// A returned counter that is this same instance is skipped; updating
							// it would re-enter this method without end.
							RangeCounterImpl scenCounter = (RangeCounterImpl)counter.getCounter(scenario.getName(), this);
							if ((scenCounter != null) && (this != scenCounter)){
								scenCounter.update(value);
							}
						}
					}
				}
			}
		});
		
		// Two threads can both miss the get above. putIfAbsent keeps the first wrapper, and the
		// loser returns the winner's counter, so every caller shares one instance.
		IScenarioCounter<RangeCounterImpl> oldValue =
				counters.putIfAbsent(counterKey, counter);
		if (oldValue == null) {
			return counter.getCounter();
		} else {
			return oldValue.getCounter();
		}
   }

   /**
	* Create an integral range counter
	* @param group
	* @param name
	* @param facet
	* @return
	*/
   
   public IIntegralRangeCounter createIntegralRangeCounter(String group,
			String name, String facet) {

		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		CounterKey counterKey = new CounterKey(group, name, facet);

		IScenarioCounter<IntegralRangeCounterImpl> oldCounter = (IScenarioCounter<IntegralRangeCounterImpl>)counters
				.get(counterKey);
		if (oldCounter != null) {
			return oldCounter.getCounter();
		}
		
		final ScenarioCounter<IntegralRangeCounterImpl> counter = new ScenarioCounter<IntegralRangeCounterImpl>();
		
		// Same forwarding and race handling as createRangeCounter, for long values.
		counter.setCounter(new IntegralRangeCounterImpl(group, name, facet) {
			@Override
			public void update(long value) {
				super.update(value);
				if (scenariosEnabled) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					if (context != null) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if (scenario != null) {
							IntegralRangeCounterImpl scenCounter = (IntegralRangeCounterImpl)counter.getCounter(scenario.getName(), this);
							if ((scenCounter != null) && (this != scenCounter)){
								scenCounter.update(value);
							}
						}
					}
				}
			}
		});

		IScenarioCounter<IntegralRangeCounterImpl> oldValue = counters
				.putIfAbsent(counterKey, counter);
		
		if (oldValue == null) {
			return counter.getCounter();
		} else {
			return oldValue.getCounter();
		}
   }

   /**
	* Create a scalar counter (aggregator)
	* @param group
	* @param name
	* @param facet
	* @return
	*/
   public IScalarCounter createScalarCounter(String group, String name,
			String facet) {
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		CounterKey counterKey = new CounterKey(group, name, facet);

		IScenarioCounter<ScalarCounterImpl> oldCounter = (IScenarioCounter<ScalarCounterImpl>)counters
				.get(counterKey);
		if (oldCounter != null) {
			return oldCounter.getCounter();
		}
		
		final ScenarioCounter<ScalarCounterImpl> counter = new ScenarioCounter<ScalarCounterImpl>();		
			
		// Both increment and decrement are forwarded, so a scenario counter tracks the same net
		// change as the aggregate.
		counter.setCounter(new ScalarCounterImpl(group, name, facet) {
			@Override
			public void increment(long val) {
				super.increment(val);
				if (scenariosEnabled) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					if (context != null) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if (scenario != null) {
							ScalarCounterImpl scenCounter = (ScalarCounterImpl)counter.getCounter(scenario.getName(), this);
							if ((scenCounter != null) && (this != scenCounter)){
								scenCounter.increment(val);
							}
						}
					}
				}
			}
			
			@Override
			public void decrement(long val) {
				super.decrement(val);
				
				if (scenariosEnabled) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					if (context != null) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if (scenario != null) {
							ScalarCounterImpl scenCounter = (ScalarCounterImpl)counter.getCounter(scenario.getName(), this);
							if ((scenCounter != null) && (this != scenCounter)){
								scenCounter.decrement(val);
							}
						}
					}
				}
			};
			
		});

		
		IScenarioCounter<ScalarCounterImpl> oldValue =
				counters.putIfAbsent(counterKey, counter);
		if (oldValue == null) {
			return counter.getCounter();
		} else {
			return oldValue.getCounter();
		}
   }

		
	
   
    /**
     * Keys are copied and then each value is read again; a counter deleted in between leaves a
     * null element in the result.
     */
    public IScenarioCounter[] getScenarioCounters() {
		
	    //sort by key for a more stable list of counters
		ArrayList<CounterKey> keys = new ArrayList<CounterKey> (counters.keySet());			
		
		// ConcurrentHashMap iteration order is arbitrary, so keys are sorted to give the same
		// order on every call. This needs CounterKey to be Comparable.
		Collections.sort(keys);
		
		IScenarioCounter [] result = new IScenarioCounter[keys.size()];
		int i=0;
		
		for (CounterKey key: keys) {
			result[i] = (IScenarioCounter) counters.get(key);
			i++;
		}
		return result;
	}
	/**
	 * returns an array of all registered counters based on an optional scenario name
	 * @param scenario
	 * @return
	 */
	
	
	private ICounter[] getCounters(String scenario) {		

	    //sort by key for a more stable list of counters
		CounterKey [] keys = (CounterKey []) counters.keySet().toArray(new CounterKey[counters.size()]);
		
		Arrays.sort(keys);
		
		ICounter [] result = new ICounter[keys.length];
		
		for (int i=0; i<result.length;i++) {
			// Null and "*" both select the aggregate counter.
			if (scenario == null || scenario.equals("*")) {
				result[i] = ((IScenarioCounter) counters.get(keys[i])).getCounter();
			}
			else {
				result[i] = ((IScenarioCounter) counters.get(keys[i])).getCounter(scenario);
			}
		}
		return result;
	}
	
/**
 * returns all of the counters without scenario information.
 * @return
 */
	@Deprecated
	public ICounter[] getAllCounters() {		

	    //sort by key for a more stable list of counters
		CounterKey [] keys = (CounterKey []) counters.keySet().toArray(new CounterKey[counters.size()]);
		
		Arrays.sort(keys);
		
		ICounter [] result = new ICounter[keys.length];
		
		for (int i=0; i<result.length;i++) {
			
				result[i] = ((IScenarioCounter) counters.get(keys[i])).getCounter();
			
		}
		return result;
	}
	/**
	 * Return the counter requested based on an optional scenario name
	 * @param group
	 * @param name
	 * @param facet
	 * @param scenario
	 * @return the requested counter
	 */
	public ICounter getCounter(String group, String name, String facet, String scenario) {		
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		
		CounterKey counterKey = new CounterKey(group, name, facet);
		IScenarioCounter scounter = (IScenarioCounter) counters.get(counterKey);
		

		// Lookups never create a counter; an unknown key gives null.
		if (scounter != null) {
			
			if (scenario == null || scenario.equals("*")) {
				return scounter.getCounter();				
			}
			else { 
				return scounter.getCounter(scenario);
			}			

		} else {
			return null;
		}
		
	}
	
	
	/**
	 * Return a counter with no regard for possible scenarios.
	 * @param group
	 * @param name
	 * @param facet
	 * @return
	 */
	@Deprecated
	
	public ICounter getCounter(String group, String name, String facet) {
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		CounterKey counterKey = new CounterKey(group, name, facet);
		IScenarioCounter scenarioCounter = (IScenarioCounter) counters.get(counterKey);

		if (scenarioCounter == null) {
			return null;
		} else {
			return scenarioCounter.getCounter();
		}
	}
	
	/**
	 * return scenario counters based on the passed key information
	 * @param group
	 * @param name
	 * @param facet
	 * @return
	 */
	public IScenarioCounter getScenarioCounter(String group, String name,
			String facet) {
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null");
		}

		CounterKey counterKey = new CounterKey(group, name, facet);
		
		return (IScenarioCounter) counters.get(counterKey);

		
	}

	
	/**
	 * Return an array of counters based on a group name. 
	 * @param group
	 * @return
	 */
	@Deprecated
	public ICounter[] getCountersByGroup(String group) {
		if (group == null) {
			throw new IllegalArgumentException();
		}
		
		ICounter[] allCounters = getAllCounters();
		List<ICounter> resultList = new ArrayList<ICounter>();
        
		for (int i = 0; i < allCounters.length; i++) {
			// Counters made by the create methods always have a group; one with a null group would
			// throw here.
			if (allCounters[i].getGroup().equals(group)) {
				resultList.add(allCounters[i]);
			}

		}

		return resultList.toArray(new ICounter[resultList.size()]);
	}

	/**
	 * Return an array of IScenarioCounters based on a group name. NOTE:: this method ignores whether or not
	 * scenarios are enabled or not.  If code uses this method, the IScenarioCounter should be taken into account
	 * @param group
	 * @return
	 */
	public IScenarioCounter[] getScenarioCountersByGroup(String group) {
		if (group == null) {
			throw new IllegalArgumentException();
		}
		
		IScenarioCounter[] allCounters = getScenarioCounters();
		// Elements are IScenarioCounter instances, so the toArray into an IScenarioCounter array
		// succeeds.
		List<ICounter> resultList = new ArrayList<ICounter>();
        
		for (int i = 0; i < allCounters.length; i++) {
			if (allCounters[i].getGroup().equals(group)) {
				resultList.add(allCounters[i]);
			}
		}

		return resultList.toArray(new IScenarioCounter[resultList.size()]);
	}
	
		
	
	private ICounter[] OLDgetCountersByGroup(String group, String scenario) {
		if (group == null) {
			throw new IllegalArgumentException();
		}
		
		ICounter[] allCounters = getCounters(scenario);
		List<ICounter> resultList = new ArrayList<ICounter>();
        
		for (int i = 0; i < allCounters.length; i++) {
			if (allCounters[i].getGroup().equals(group)) {
				resultList.add(allCounters[i]);
			}
		}

		return resultList.toArray(new ICounter[resultList.size()]);
	}
	/***
	 * return counters based on group and scenario data. If the scenario is null or '*', all
	 * information is returned, otherwise, only scenario based data is returned
	 * @param group
	 * @param scenario
	 * @return
	 */
	
	public ICounter[] getCountersByGroup(String group, String scenario) {
		if (group == null) {
			throw new IllegalArgumentException();
		}
		
		// In scenario mode, counters that never counted that scenario are left out, so the array
		// can be shorter than the group.
		boolean allScenarios = scenario == null || scenario.equals("*");
		List<ICounter> resultList = new ArrayList<ICounter>();
        IScenarioCounter[] scounters = getScenarioCountersByGroup(group);
        
		for (IScenarioCounter c :scounters) {
			if (allScenarios) {
				resultList.add(c.getCounter());
				}
			else {				
				if (c.isScenarioCounted(scenario)) {									
					resultList.add(c.getCounter(scenario));
				}
			}
		}

		return resultList.toArray(new ICounter[resultList.size()]);
	}
	

	/**
	 * Get all of the scenarios. 
	 */
	
	public String [] getScenarios ()
	{
		
		IScenarioCounter[] allCounters = getScenarioCounters();
		
		// The set removes duplicate scenario names found across counters; the returned order is
		// unspecified.
		Set<String> resultSet = new HashSet<String>();
		
		for (int i=0;i<allCounters.length;i++) {
			
			String [] scenarios = allCounters[i].getScenarios();
			for (int j=0;j<scenarios.length;j++) {
				if (!resultSet.contains(scenarios[j])) {
					resultSet.add(scenarios[j]);
				}
			}
		}
		return resultSet.toArray(new String [resultSet.size()]);
	}


    /***
    * Get all of the counter group names.
    
    * @return          An array of the group names.
    */
	public String[] getGroups() {
		// Unordered; each group name appears once however many counters it has.
		ICounter[] allCounters = getAllCounters();
		Set<String> resultSet = new HashSet<String>();

		for (int i = 0; i < allCounters.length; i++) {
			String group = allCounters[i].getGroup();
			if (!resultSet.contains(group)) {
				resultSet.add(group);

			}

		}
		return resultSet.toArray(new String[resultSet.size()]);

	}
	
	/***
	* update a range counter
	* @param counter
	* @param value
	*/
	
	public void updateCounter(IRangeCounter counter, double value) {
		// Null is ignored. A counter not made by this manager fails the cast below.
		if (counter == null) {
			return;
		}
	    RangeCounterImpl impl = (RangeCounterImpl)counter;
	    // Goes through the overridden update, so scenario forwarding still applies.
	    impl.update(value);
	
	}

	/***
	 * update an integral range counter
	 * @param counter
	 * @param value
	 */
	public void updateCounter(IIntegralRangeCounter counter, long value) {
		if (counter == null) {
			return;
		}
	    IntegralRangeCounterImpl impl = (IntegralRangeCounterImpl)counter;
	    impl.update(value);
	}
	
	/***
	 * increment a scalar counter
	 * @param counter
	 * @param count
	 */
	
	public void incrementCounter(IScalarCounter counter, long count) {
		if (counter == null) {
			return;
		}
	    ScalarCounterImpl impl = (ScalarCounterImpl)counter;
	    impl.increment(count);				
	}
	
	/***
	 * decrement a scalar counter
	 * @param counter
	 * @param count
	 */
	public void decrementCounter(IScalarCounter counter, long count) {
		if (counter == null) {
			return;
		}
	    ScalarCounterImpl impl = (ScalarCounterImpl)counter;	    
	    impl.decrement(count);
	}
	
	/***
	 * resets the counter passed in to a base state.
	 */
	
	public void resetCounter(ICounter counter) {
		if (counter == null) {
			return;
		}
		
	  // Only AbstractCounterImpl counters are accepted; any other ICounter throws
	  // ClassCastException.
	  AbstractCounterImpl impl = (AbstractCounterImpl)counter;
	  
	  impl.reset();
	}

	
	

	/***
	 * reset all of the counters.
	 */
	
	public void resetAllCounters() {
		// Iteration over the concurrent map tolerates counters added or removed meanwhile without
		// throwing.
		for (IResettableCounter counter: counters.values()) {
			counter.reset();
		}		
		
	}
	
	/**
	 * delete the counter passed in.
	 */
	public void deleteCounter(ICounter counter) {

		// The key is rebuilt from the counter's current identity. If group, name or facet was
		// changed after registration, nothing is removed. A null counter throws, unlike the update
		// methods.
		CounterKey key = new CounterKey(counter.getGroup(), counter.getName(), counter.getFacet());		
		counters.remove(key);
	}

    /***
     * return the counter stored under the given key, or null if there is none.
     * @param counterKey
     * @return
     */
	
	public Object getCounterByKey(CounterKey counterKey) {
		IScenarioCounter<?> counter = (IScenarioCounter<?>) counters.get(counterKey);				
		if (counter != null) {
			return counter.getCounter();
		} else {
			return null;
		}
	}
	
	/***
	 * add a counter if it doesn't already exist in the map. Return any original value
	 * if it is already in the map or null.
	 * @param counterKey
	 * @param counter
	 * @return
	 */

	public AbstractCounterImpl addCounterIfAbsent(CounterKey counterKey, ScenarioCounter counter) {
		// Null means the given wrapper was stored; otherwise the existing counter is returned and
		// the argument is dropped.
		IScenarioCounter retVal = (IScenarioCounter)counters.putIfAbsent(counterKey, counter);
		if (retVal != null) {
			return retVal.getCounter();
		}
		else {
			return null;
		}
	}
	/***
	 * add a scenario counter if it doesn't already exist in the map.  This method
	 * sequence is used to guarantee thread safe counter updates.  Threads that create the key/counter
	 * entry later are guaranteed to use the right value.
	 * @param counterKey
	 * @param counter
	 */

	
	public <T extends AbstractCounterImpl> void addNewScenarioCounter(CounterKey counterKey, IScenarioCounter<T> counter) {

		// An existing entry wins and the argument is dropped silently; callers should read the
		// counter back through getCounterByKey.
		counters.putIfAbsent(counterKey, counter);
		
	}
	
	
	/***
	 * adds a counter if it's not already there. The new counter is wrapped in a scenario counter and
	 * returned; otherwise the existing counter is returned.
	 * @param counterKey
	 * @param counter
	 * @return
	 */
	@Deprecated

	public AbstractCounterImpl addCounterIfAbsent(CounterKey counterKey, AbstractCounterImpl counter) {
		IScenarioCounter retVal = (IScenarioCounter)counters.get(counterKey);
		if (retVal != null) {
			return retVal.getCounter();
		}
		
		IScenarioCounter scounter = new ScenarioCounter(counter);		
		counters.put(counterKey, scounter);
		return (AbstractCounterImpl)scounter.getCounter();
		
	}
	/**
	 * Set the boolean that indicates whether or not scenarios are enabled.
	 * @param pScenariosEnabled
	 */
	public void setScenariosEnabled(Boolean pScenariosEnabled)
	{
		// Null keeps the previous setting, which keeps the field non-null for unboxing.
		if(pScenariosEnabled != null)
		{
			scenariosEnabled = pScenariosEnabled;
		}
	}
	
	
	
}
