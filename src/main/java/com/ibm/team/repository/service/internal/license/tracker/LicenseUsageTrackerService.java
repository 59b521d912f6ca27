/*
 * Exposes the license usage counters as a service by delegating nearly every counter operation to
 * one LicenseUsageManager created with the service. On activation it reads a boolean configuration
 * property and passes it to the manager to switch scenario forwarding on or off. Plain range
 * counters with double values are rejected, so only integral range counters and scalar counters
 * are supported.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IScenarioCounter;

import java.io.PrintWriter;

public class LicenseUsageTrackerService extends AbstractService implements ILicenseUsageTrackerService {

	/**
	 * Configuration property key whose value decides whether counters copy their updates to
	 * per-scenario counters.
	 */
	private static final String SCENARIO_COUNTER_SERVICE = "LicenseUsageTrackerService.scenariosEnabled";

	/**
	 * Created in the constructor and held for the service's lifetime; all counters it creates
	 * share its scenario flag.
	 */
	private LicenseUsageManager manager;
	
	public LicenseUsageTrackerService() {
		manager = new LicenseUsageManager();		
	}

	protected void activate() {
		super.activate();

		// Runs the superclass activation first, then copies the configuration flag to the manager;
		// if the property yields null, the manager keeps its default of false.
		manager.setScenariosEnabled(getBooleanConfigProperty(SCENARIO_COUNTER_SERVICE));
		
	}
	
	public IIntegralRangeCounter createIntegralRangeCounter(String group, String name, String facet) {
		return manager.createIntegralRangeCounter(group, name, facet);
	}
	
	/**
	 * Counters from here forward updates to scenario counters; counters from
	 * createZeroableScalarCounter do not.
	 */
	public IScalarCounter createScalarCounter(String group, String name, String facet) {
		return manager.createScalarCounter(group, name, facet);
	}

	public IScalarCounter createZeroableScalarCounter(String group,
			String name, String facet) {
		return manager.createZeroableScalarCounter(group, name, facet);
	}
	
	/**
	 * Double-valued range counters are not supported; integral range counters go through
	 * createIntegralRangeCounter and updateIntegralRangeCounter.
	 */
	public IRangeCounter createRangeCounter(String group, String name, String facet) {
		throw new UnsupportedOperationException();
	}

	public void updateCounter(IRangeCounter counter, double value) {
		throw new UnsupportedOperationException();
	}

	public void decrementCounter(IScalarCounter counter, long count) {
		manager.decrementCounter(counter, count);
	}

	public void deleteCounter(ICounter counter) {
		manager.deleteCounter(counter);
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

	public String[] getGroups() {
		return manager.getGroups();
	}

	public void incrementCounter(IScalarCounter counter, long count) {
		manager.incrementCounter(counter, count);
	}

	public void resetAllCounters() {
		manager.resetAllCounters();
	}
	
	public void resetCounter(ICounter counter) {
		manager.resetCounter(counter);
	}
	
	public void updateIntegralRangeCounter(IIntegralRangeCounter counter, long value)
	{
		manager.updateCounter(counter, value);
	}

	/**
	 * Writes one fixed line to the writer and no counter values.
	 */
	public void writeCounterDataOn(PrintWriter writer) {
		writer.append("Not implemented on LicenseUsageTrackerService");
	}

	public String[] getScenarios() {
		return manager.getScenarios();
	}

	public IScenarioCounter getScenarioCounter(String group, String name,
			String units) {
		return manager.getScenarioCounter(group, name, units);
	}

	public IScenarioCounter[] getScenarioCounters() {
		return manager.getSceanrioCounters();
	}

	/**
	 * Looks up the counter kept for one scenario under the given key; units is passed as the
	 * facet.
	 */
	public ICounter getCounterByScenario(String group, String name, String units, String scenario) {
		return manager.getCounter(group, name, units, scenario);
	}

	public IScenarioCounter[] getScenarioCountersByGroup(String name) {
		return manager.getScenarioCountersByGroup(name);
	}

	public ICounter[] getCountersByGroupAndScenario(String name, String scenario)  {
		return manager.getCountersByGroup(name, scenario);
	}
}
