/*
 * Builds and looks up usage counters through the shared CounterManager instance, with one creation
 * path of its own. createScalarCounter returns an existing counter for a group/name/facet key, or
 * else registers a ScalarLicenseUsageCounter wrapped in a ScenarioCounter. That counter's
 * overrides copy each value change and each snapshot restart to the counter of the current
 * context's scenario when scenarios are enabled. All other methods pass straight through to
 * CounterManager. The scenariosEnabled flag is set through setScenariosEnabled and read by every
 * counter this instance created, so a later change applies to them too.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IScenarioCounter;
import com.ibm.team.repository.service.internal.counters.ScenarioCounter;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterKey;

public class LicenseUsageManager {

	private CounterManager counterManager;
	/**
	 * Starts false, so nothing is forwarded until a non-null value is set. It is never null,
	 * because setScenariosEnabled ignores null, and that keeps the unboxing in the overrides from
	 * failing.
	 */
	private Boolean scenariosEnabled = Boolean.FALSE;

	public LicenseUsageManager() {
		counterManager = CounterManager.INSTANCE;
	}


	public IScalarCounter createScalarCounter(String group, String name, String facet) {
		if (group == null) {
			throw new IllegalArgumentException("group is null"); //$NON-NLS-1$
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null"); //$NON-NLS-1$
		}
		if (facet == null) {
			throw new IllegalArgumentException("facet is null"); //$NON-NLS-1$
		}
		CounterKey counterKey = new CounterKey(group, name, facet);
		// A counter already registered under the same key is returned as is, so repeated calls
		// with the same three strings yield one shared counter rather than duplicates.
		ScalarLicenseUsageCounter oldCounter = (ScalarLicenseUsageCounter) counterManager.getCounterByKey(counterKey);
		if (oldCounter != null) {
			return oldCounter;
		}
		
		// Declared final so the anonymous counter below can reach its own wrapper and ask it for
		// the per-scenario counter.
		final IScenarioCounter<ScalarLicenseUsageCounter> counter = (IScenarioCounter<ScalarLicenseUsageCounter>) new ScenarioCounter();
		counter.setCounter( new ScalarLicenseUsageCounter(group, name, facet) {
			
			public void setValue(long value) {
				super.setValue(value);
				// Forwarding needs all three of these: the flag on, a current service context, and
				// a scenario on that context. If any one is missing, only this counter is updated.
				if ( scenariosEnabled ) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					if ( context != null) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if ( scenario != null ) {
							ScalarLicenseUsageCounter scenCounter = (ScalarLicenseUsageCounter) counter.getCounter(scenario.getName(), this);
							// The identity check stops the call from recursing into this same
							// counter when the wrapper hands back this counter for the scenario.
							if ( scenCounter != null && this != scenCounter ) {
								scenCounter.setValue(value);
							}
						}
					}
					
				}
			}
			
			// Mirrors setValue: the min/max window is restarted here first, then on the scenario's
			// counter under the same conditions.
			public void startTrackingNewSnapshot() {
				super.startTrackingNewSnapshot();
				if ( scenariosEnabled ) {
					TeamServiceContext context = TeamServiceContext.getCurrent();
					if ( context != null ) {
						IScenarioTeamServiceContext.Scenario scenario = context.getScenario();
						if ( scenario != null ) {
							ScalarLicenseUsageCounter scenCounter = (ScalarLicenseUsageCounter) counter.getCounter( scenario.getName() , this);
							if ( scenCounter != null && this != scenCounter) {
								scenCounter.startTrackingNewSnapshot();
							}
						}
					}
					
				}
			
		}});
		// Registered only after the overrides are in place, so the key maps to the forwarding
		// counter.
		counterManager.addNewScenarioCounter(counterKey, counter);
		return (IScalarCounter)counter.getCounter();
	}
	
	public IScalarCounter createZeroableScalarCounter(String group,
			String name, String facet) {
		// Unlike createScalarCounter, this goes to CounterManager's own factory, so the counter is
		// not built by this class and gets none of the scenario forwarding above.
		return counterManager.createScalarCounter(group, name, facet);
	}
	
	public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet){
		return counterManager.createIntegralRangeCounter(group, name, facet); 
		}

	public String[] getGroups() {
		return counterManager.getGroups();
	}

	public ICounter[] getAllCounters() {
		return counterManager.getAllCounters();
	}

	public ICounter getCounter(String group, String name, String facet) {
		return counterManager.getCounter(group, name, facet);
	}

	public ICounter[] getCountersByGroup(String group) {
		return counterManager.getCountersByGroup(group);
	}
	
	public void incrementCounter(IScalarCounter counter, long count) {
		counterManager.incrementCounter(counter, count);
	}

	public void decrementCounter(IScalarCounter counter, long count) {
		counterManager.decrementCounter(counter, count);
	}
	
	public void updateCounter(IIntegralRangeCounter counter, long value)
	{
		counterManager.updateCounter(counter, value);
	}

	public void resetAllCounters() {
		counterManager.resetAllCounters();
	}

	public void resetCounter(ICounter counter) {
		counterManager.resetCounter(counter);
	}

	public void deleteCounter(ICounter counter) {
		counterManager.deleteCounter(counter);
	}
	
	public String[] getScenarios() {
		return counterManager.getScenarios();
	}
	public IScenarioCounter getScenarioCounter(String group, String name, String facet) {
		return counterManager.getScenarioCounter(group, name, facet);
	}
	
	public IScenarioCounter[] getSceanrioCounters() {
		return counterManager.getScenarioCounters();
	}

	public ICounter getCounter(String group, String name, String facet,
			String scenario) {
		return counterManager.getCounter(group, name, facet, scenario);
	}
	
	public IScenarioCounter[] getScenarioCountersByGroup(String name){ 
		return counterManager.getScenarioCountersByGroup(name);
	}
	
	public ICounter[] getCountersByGroup(String name, String scenario) {
		return counterManager.getCountersByGroup(name, scenario);
	}

	public void setScenariosEnabled(Boolean pScenariosEnabled) {
		// A null argument leaves the current setting unchanged.
		if ( pScenariosEnabled != null ) {
			this.scenariosEnabled = pScenariosEnabled;
		}
		
	}

}
