/*
 * Exposes counter creation, lookup, update and reset as a service by forwarding each call to one
 * CounterManager, which by default is the shared CounterManager.INSTANCE. activate() must run to
 * copy the scenarios setting from configuration into that manager. writeCounterDataOn is the one
 * method with logic of its own: it walks groups and counters through this class's own getGroups()
 * and getCountersByGroup() and has each counter print its statistics.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.service.AbstractService;

import java.io.PrintWriter;

public class CounterService extends AbstractService implements ICounterService {

	private static final String SCENARIO_COUNTER_SERVICE = "CounterService.scenariosEnabled";
	
	/**
	 * Set while the object is being constructed, so an override of getManager() runs before the
	 * subclass's own field initializers and must not rely on them.
	 */
	protected CounterManager    manager = getManager();

	@Override
	protected void activate() {
		// With the default getManager() this switch lands on the shared CounterManager.INSTANCE,
		// not on state private to this service.
		manager.setScenariosEnabled(getBooleanConfigProperty(SCENARIO_COUNTER_SERVICE));
	}

	protected CounterManager getManager() {
	    return CounterManager.INSTANCE;
    }

	@Override
	public IRangeCounter createRangeCounter(String group, String name, String facet) {
		return manager.createRangeCounter(group, name, facet);
	}

	@Override
	public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
		return manager.createIntegralRangeCounter(group, name, facet);
	}

	@Override
	public IScalarCounter createScalarCounter(String group, String name, String facet) {
		return manager.createScalarCounter(group, name, facet);
	}

	@Override
	public void decrementCounter(IScalarCounter counter, long count) {
		manager.decrementCounter(counter, count);
	}

	@Override
	public void deleteCounter(ICounter counter) {
		manager.deleteCounter(counter);
	}

	@Override
	public String[] getScenarios() {
		return manager.getScenarios();
	}

	@Override
	public IScenarioCounter getScenarioCounter(String group, String name, String facet) {
		return manager.getScenarioCounter(group, name, facet);
	}

	@Override
	public IScenarioCounter[] getScenarioCounters() {
		return manager.getScenarioCounters();
	}

	@Override
	public ICounter getCounterByScenario(String group, String name, String facet, String scenario) {
		return manager.getCounter(group, name, facet, scenario);
	}

	@Override
	public IScenarioCounter[] getScenarioCountersByGroup(String group) {
		return manager.getScenarioCountersByGroup(group);
	}

	@Override
	public ICounter[] getCountersByGroupAndScenario(String name, String scenario) {
		return manager.getCountersByGroup(name, scenario);
	}

	@Override
	public ICounter[] getAllCounters() {
		return manager.getAllCounters();
	}

	@Override
	public ICounter getCounter(String group, String name, String facet) {
		return manager.getCounter(group, name, facet);
	}

	@Override
	public ICounter[] getCountersByGroup(String name) {
		return manager.getCountersByGroup(name);
	}

	@Override
	public String[] getGroups() {
		return manager.getGroups();
	}

	@Override
	public void incrementCounter(IScalarCounter counter, long count) {
		manager.incrementCounter(counter, count);
	}

	@Override
	public void resetAllCounters() {
		manager.resetAllCounters();
	}

	@Override
	public void resetCounter(ICounter counter) {
		manager.resetCounter(counter);
	}
	
	@Override
	public void updateCounter(IRangeCounter counter, double value) {
		manager.updateCounter(counter, value);
	}

	@Override
	public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value) {
		// Same manager method name as updateCounter; the long argument selects its integral-range
		// overload.
		manager.updateCounter(counter, value);
	}
	
	@Override
	public void writeCounterDataOn(PrintWriter writer) {

		// Each group name gets its own line, followed by one tab-indented line per counter. For
		// example, group db with counter query and facet time gives db, then a tab, query.time :
		// and that counter's data. A null facet is written as the text null by Writer.append.
		for (String group : getGroups()) {
			writer.append(group).append('\n');
			for (ICounter counter : getCountersByGroup(group)) {
				writer.append('\t').append(counter.getName()).append(".").append(counter.getFacet()).append(" : ");
				counter.writeCounterDataOn(writer);
				writer.append('\n');
			}
		}
	}

}
