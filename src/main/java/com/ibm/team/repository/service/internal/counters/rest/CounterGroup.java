/*
 * Builds one group's facets from scenario counters. Each counter's base goes into an aggregate
 * facet keyed by facet name with scenario "*". Each scenario the counter already holds goes into a
 * facet keyed "scenario/facet". The facets are then sorted by scenario and title.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.team.repository.service.internal.counters.IScenarioCounter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CounterGroup {

	private String title;
	private CounterFacet[] facets;

	public CounterGroup(String title, CounterFacet[] facets) {
		this.title = title;
		this.facets = facets;
	}

	public CounterGroup(String title, IScenarioCounter[] counters, String[] scenarios) {
		this.title = title;
		// Sized for the default load factor 0.75: 6 counters give 6*4/3+1 = 9, and 9*0.75 = 6.75
		// fits six entries.
		final int mapSize = (counters.length * 4 / 3) + 1;
		final Map<String,CounterFacet> facetMap = new HashMap<String,CounterFacet>(mapSize);

		for (int i=0; i<counters.length; i++) {
			final String facetName = counters[i].getFacet();
			CounterFacet facet = (CounterFacet)facetMap.get(facetName);
			if (facet == null) {
				facet = new CounterFacet(facetName, "*");
				facetMap.put(facetName, facet);
			}
			facet.addCounter(counters[i].getCounter());
			for (String scenario : scenarios) {
				// The guard means getCounter(scenario) below only returns existing scenario
				// counters and never clones a new one.
				if (counters[i].isScenarioCounted(scenario)) {
					CounterFacet sfacet = (CounterFacet)facetMap.get(scenario + '/' + facetName);
					if (sfacet == null) {
						sfacet = new CounterFacet(facetName, scenario);
						facetMap.put(scenario + '/' + facetName, sfacet);
					}
					sfacet.addCounter(counters[i].getCounter(scenario));
				}
			}
		}
		facets = facetMap.values().toArray(new CounterFacet[facetMap.values().size()]);
		Arrays.sort(facets, CounterFacet.getComparator());
	}

	public String getTitle() {
		return title;
	}

	public CounterFacet[] getFacets() {
		return facets;
	}

}
