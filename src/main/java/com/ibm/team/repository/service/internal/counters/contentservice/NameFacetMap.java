/*
 * Indexes counters by name and facet, and by scenario, name and facet, for tabular lookup. The
 * scenario constructor stores each base counter under a plain key and each per-scenario counter
 * under a scenario key, while collecting the distinct scenarios, names and facets into sorted
 * arrays and recording which names appear in each scenario. getCounter then finds a cell by
 * building the matching key.
 */
package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IScenarioCounter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NameFacetMap {

	private Map<NameFacetKey, ICounter> map;

	private String[] scenarios;
	private String[] names;
	private String[] facets;
	
	/**
	 * Maps each scenario to the names of counters that have a copy in it; filled only by the
	 * scenario constructor.
	 */
	private HashMap<String, Set<String>> scenariosNameHash = new HashMap<String, Set<String>>(); 

	/**
	 * Fills names and facets only; scenarios stays null and scenariosNameHash stays empty, so
	 * getScenarios returns null and getNames(scenario) returns null for every scenario.
	 */
	@Deprecated
	public NameFacetMap(ICounter[] counters) {
		this.map = new HashMap<NameFacetKey, ICounter>();
		Set<String> nameSet = new HashSet<String>();
		Set<String> facetSet = new HashSet<String>();
		for (ICounter counter : counters) {
			String name  = counter.getName();
			String facet = counter.getFacet();
			nameSet.add(name);
			facetSet.add(facet);
			// A later counter with the same name and facet replaces the earlier one in the map.
			this.map.put(new NameFacetKey(name, facet), counter);
		}
		names  = nameSet.toArray(new String[nameSet.size()]);
		facets = facetSet.toArray(new String[facetSet.size()]);
		Arrays.sort(names);
		Arrays.sort(facets);
	}

	public NameFacetMap(IScenarioCounter[] scenarioCounters) {
		this.map = new HashMap<NameFacetKey, ICounter>();
		Set<String> scenarioSet = new HashSet<String>();
		Set<String> nameSet = new HashSet<String>();
		Set<String> facetSet = new HashSet<String>();
		for (IScenarioCounter scounter : scenarioCounters) {
			String name  = scounter.getName();
			String facet = scounter.getFacet();
			nameSet.add(name);
			facetSet.add(facet);
			// Each entry pairs a scenario name with that scenario's copy of the counter, in sorted
			// scenario order.
			IScenarioCounter.IScenario[] fscenarios = scounter.getCounters();
			this.map.put(new NameFacetKey(name, facet), scounter.getCounter());
			for (IScenarioCounter.IScenario fscenario : fscenarios) {
				String scenario = fscenario.getScenarioName();
				scenarioSet.add(scenario);
				addToScenarioNames(scenario, name);
				this.map.put(new NameFacetKey(scenario, name, facet), fscenario.getCounter());
			}
		}
		// Sets drop duplicates first, so each scenario, name and facet appears once in its sorted
		// array.
		scenarios = scenarioSet.toArray(new String[scenarioSet.size()]);
		names  = nameSet.toArray(new String[nameSet.size()]);
		facets = facetSet.toArray(new String[facetSet.size()]);
		Arrays.sort(scenarios);
		Arrays.sort(names);
		Arrays.sort(facets);
	}

	private void addToScenarioNames(String scenario, String name) {
		Set<String> lnames = scenariosNameHash.get(scenario);
		if (lnames == null) {
			lnames = new HashSet<String>();
			scenariosNameHash.put(scenario, lnames);
		}
		lnames.add(name);		
	}

	/**
	 * The internal arrays are returned directly, so callers that modify them change this map's
	 * view.
	 */
	public String[] getNames() {
		return names;
	}
	
	public String[] getFacets() {
		return facets;
	}

	public String[] getScenarios() {
		return scenarios;
	}

	public String[] getNames(String scenario) {
		String[] retVal = (String[])null;
		Set<String> snames = scenariosNameHash.get(scenario);
		// A scenario not seen at construction yields null rather than an empty array.
		if (snames != null) {
			retVal = snames.toArray(new String[snames.size()]);
			Arrays.sort(retVal);
		}
		return retVal;
	}

	public ICounter getCounter(String scenario, String name, String facet) {
		return map.get(new NameFacetKey(scenario, name, facet));
	}
	
	public ICounter getCounter(String name, String facet) {
		return map.get(new NameFacetKey(name, facet));
	}
	
}
