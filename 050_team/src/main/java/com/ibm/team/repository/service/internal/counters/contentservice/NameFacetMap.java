/*
 * Indexes counters by name and facet, and for scenario counters also by scenario, name and facet.
 * It also collects sorted arrays of the distinct scenarios, names and facets for callers that walk
 * the table. All indexing happens in the constructors. The getters return the stored arrays
 * themselves, not copies.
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
     * Maps each scenario to the counter names recorded under it, which feeds getNames(String).
     */
    private HashMap<String, Set<String>> scenariosNameHash = new HashMap<String, Set<String>>();

    @Deprecated
    public NameFacetMap(final ICounter[] counters) {
        this.map = new HashMap<NameFacetKey, ICounter>();
        Set<String> nameSet = new HashSet<String>();
        Set<String> facetSet = new HashSet<String>();
        for (ICounter counter : counters) {
            String name = counter.getName();
            String facet = counter.getFacet();
            nameSet.add(name);
            facetSet.add(facet);
            // If two counters share a name and facet, the later one replaces the earlier in the
            // map, while the name and facet sets keep one entry each.
            this.map.put(new NameFacetKey(name, facet), counter);
        }
        this.names = nameSet.toArray(new String[nameSet.size()]);
        this.facets = facetSet.toArray(new String[facetSet.size()]);
        Arrays.sort(names);
        Arrays.sort(facets);
    }

    public NameFacetMap(final IScenarioCounter[] scounters) {
        this.map = new HashMap<NameFacetKey, ICounter>();
        Set<String> scenarioSet = new HashSet<String>();
        Set<String> nameSet = new HashSet<String>();
        Set<String> facetSet = new HashSet<String>();
        for (IScenarioCounter scounter : scounters) {
            String name = scounter.getName();
            String facet = scounter.getFacet();
            nameSet.add(name);
            facetSet.add(facet);
            IScenarioCounter.IScenario[] iscenarios = scounter.getCounters();
            // The base counter goes under the two-part key, and each scenario counter under the
            // three-part key. For example, a counter named "read" with facet "a" and scenarios
            // "s1" and "s2" produces three entries and the scenario list {"s1","s2"}.
            this.map.put(new NameFacetKey(name, facet), scounter.getCounter());
            for (IScenarioCounter.IScenario fscenario : iscenarios) {
                String scenario = fscenario.getScenarioName();
                scenarioSet.add(scenario);
                addToScenarioNames(scenario, name);
                // fscenario.getCounter() looks the counter up at this moment, so it reflects the
                // scenario map as it stands during construction.
                this.map.put(new NameFacetKey(scenario, name, facet), fscenario.getCounter());
            }
        }
        this.scenarios = scenarioSet.toArray(new String[scenarioSet.size()]);
        this.names = nameSet.toArray(new String[nameSet.size()]);
        this.facets = facetSet.toArray(new String[facetSet.size()]);
        Arrays.sort(scenarios);
        Arrays.sort(names);
        Arrays.sort(facets);
    }

    private void addToScenarioNames(final String scenario, final String name) {
        Set<String> lnames = this.scenariosNameHash.get(scenario);
        if (lnames == null) {
            lnames = new HashSet<String>();
            this.scenariosNameHash.put(scenario, lnames);
        }
        lnames.add(name);
    }

    public String[] getNames() {
        return this.names;
    }

    public String[] getFacets() {
        return this.facets;
    }

    public String[] getScenarios() {
        return this.scenarios;
    }

    /**
     * Returns null, not an empty array, for a scenario with no recorded names. Otherwise it
     * returns a freshly sorted copy on each call.
     */
    public String[] getNames(final String scenario) {
        String[] retVal = null;
        Set<String> snames = this.scenariosNameHash.get(scenario);
        if (snames != null) {
            retVal = snames.toArray(new String[snames.size()]);
            Arrays.sort(retVal);
        }
        return retVal;
    }

    public ICounter getCounter(final String scenario, final String name, final String facet) {
        return this.map.get(new NameFacetKey(scenario, name, facet));
    }

    public ICounter getCounter(final String name, final String facet) {
        return this.map.get(new NameFacetKey(name, facet));
    }
}
