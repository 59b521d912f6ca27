/*
 * Exposes counter creation, lookup, update and reset by delegating to a CounterManager, by default
 * the shared singleton. activate copies the scenariosEnabled configuration property into the
 * manager. writeCounterDataOn prints every group and its counters as indented text.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.AbstractService;

import java.io.PrintWriter;

public class CounterService extends AbstractService implements ICounterService {
    private static final String SCENARIO_COUNTER_SERVICE = "CounterService.scenariosEnabled"; //$NON-NLS-1$

	/**
	 * The initializer calls the overridable getManager during construction, before subclass fields
	 * are set, so an override must not rely on its own instance fields.
	 */
	protected CounterManager manager = getManager();
       	
    protected void activate() {
		// Reads the boolean configuration property named by SCENARIO_COUNTER_SERVICE and passes it
		// to the manager.
		manager.setScenariosEnabled(getBooleanConfigProperty(SCENARIO_COUNTER_SERVICE));
    }
    
    protected CounterManager getManager() {
		return CounterManager.INSTANCE;
	}

	public IRangeCounter createRangeCounter(String group, String name, String facet) {
		return manager.createRangeCounter(group, name, facet);
	}

	public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
		return manager.createIntegralRangeCounter(group, name, facet);
	}

	public IScalarCounter createScalarCounter(String group, String name, String facet) {
		return manager.createScalarCounter(group, name, facet);
	}

	public void decrementCounter(IScalarCounter c, long amount) {
		manager.decrementCounter(c, amount);
	}

	public void deleteCounter(ICounter c) {
		manager.deleteCounter(c);
	}

	@Override
	public String[] getScenarios() {
		return manager.getScenarios();
	}

   public IScenarioCounter getScenarioCounter(String group, String name, String facet) {
		return manager.getScenarioCounter(group, name, facet);
	}

	public IScenarioCounter[] getScenarioCounters() {
		return manager.getScenarioCounters();
	}

	public ICounter getCounterByScenario(String group, String name, String facet, String scenario) {
		return manager.getCounter(group, name, facet, scenario);
	}

	@Override
	public IScenarioCounter[] getScenarioCountersByGroup(String group) {
		return manager.getScenarioCountersByGroup(group);
	}

	@Override
	public ICounter[] getCountersByGroupAndScenario(String name,
			String scenario) {
		// The first argument is passed to the manager as the group name.
		return manager.getCountersByGroup(name, scenario);
	}

	public ICounter[] getAllCounters() {
		return manager.getAllCounters();
	}

	public ICounter getCounter(String group, String name, String facet) {
		return manager.getCounter(group, name, facet);
	}

	public ICounter[] getCountersByGroup(String name) {
		return manager.getCountersByGroup(name);
	}

	@Override
	public String[] getGroups() {
		return manager.getGroups();
	}

	public void incrementCounter(IScalarCounter c, long amount) {
		manager.incrementCounter(c, amount);		
	}

	public void resetAllCounters() {
		manager.resetAllCounters();		
	}

	public void resetCounter(ICounter c) {
		manager.resetCounter(c);
	}

	public void updateCounter(IRangeCounter c, double value) {
		manager.updateCounter(c, value);		
	}

	public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value) {
		// Uses the manager's updateCounter overload for integral counters, which takes a long
		// value.
		manager.updateCounter(counter, value);
	}

	/**
	 * Output has one line per group, then one tab-indented line per counter, for example a tab,
	 * then "reads.count : ", then the counter's own data.
	 */
	public void writeCounterDataOn(PrintWriter out) {
		for (String group: getGroups())	{
			out.append(group).append('\n');
			// Counters are listed with the scenario-less group lookup.
			for (ICounter counter: getCountersByGroup(group)) {
				out.append('\t').append(counter.getName()).append(".").append(counter.getFacet()).append(" : "); //$NON-NLS-1$ //$NON-NLS-2$
				counter.writeCounterDataOn(out);
				out.append('\n');
			}
		}
	}

}
