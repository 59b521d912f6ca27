/*
 * Gathers the counters shown under one facet title for one scenario in a sorted set. Each added
 * counter is also folded into a single totals accumulator that lives in the same set. The first
 * range, integral range or scalar counter fixes the accumulator type, and later counters of
 * another kind are stored but not tallied. getScenario and getTitle build relative links from the
 * first counter's group and facet, and the static comparator orders facets by scenario, then by
 * title.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class CounterFacet {

	private String title;
	private String scenarioName;
	/**
	 * The TreeSet treats counters that compare equal as one, so a counter whose name is already
	 * present is not stored, though addCounter still tallies it.
	 */
	private final Set<ICounter> counters = new TreeSet<ICounter>(getCounterComparator());
	private ICounter totals;
	
	public CounterFacet(String title, String scenario) {
		this.title = title;
		this.scenarioName = scenario;
	}

	public void addCounter(ICounter counter) {
		counters.add(counter);
		updateTotals(counter);
	}
	
	public CounterLink getScenario() {
		String url;
		try {
			// With no counters only the encoded name is returned. Otherwise the result is
			// internalCounters/<scenario>/<group>, so scenario "a b" with group "repo" gives
			// internalCounters/a+b/repo.
			if (counters.isEmpty()) {
				url = URLEncoder.encode(scenarioName, "UTF-8");
			} else {
				// Once any counter has been tallied, the first element is the totals accumulator,
				// which copied its group and facet from the first tallied counter.
				ICounter aCounter = counters.toArray(new ICounter[0])[0];
				String group = URLEncoder.encode(aCounter.getGroup(), "UTF-8");
				String encodedScenario = URLEncoder.encode(scenarioName, "UTF-8");
				url =  "internalCounters/" + encodedScenario + "/" + group;
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 unsupported?", e);
		}
		return new CounterLink(scenarioName, url);
	}
	
	public CounterLink getTitle() {
		String url;
		try {
			if (counters.isEmpty()) {
				url = URLEncoder.encode(title, "UTF-8");
			} else {
				ICounter aCounter = counters.toArray(new ICounter[0])[0];
				String group = URLEncoder.encode(aCounter.getGroup(), "UTF-8");
				String facet = URLEncoder.encode(aCounter.getFacet(), "UTF-8");
				String encodedScenario = URLEncoder.encode(scenarioName, "UTF-8");
				url =  "internalCounters/" + encodedScenario + "/" + group + '/' + facet;
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 unsupported?", e);
		}
		return new CounterLink(title, url);
	}
	
	public ICounter[] getCounters() {
		return counters.toArray(new ICounter[]{});
	}

	/**
	 * Because of this branch order, a counter matching more than one interface is tallied as the
	 * first match only.
	 */
	private void updateTotals(ICounter counter) {
		if (counter instanceof IRangeCounter)
			updateRangeTotals((IRangeCounter)counter);
		else if (counter instanceof IIntegralRangeCounter)
			updateIntegralRangeTotals((IIntegralRangeCounter)counter);
		else if (counter instanceof IScalarCounter)
			updateScalarTotals((IScalarCounter)counter);
	}

	private void updateRangeTotals(IRangeCounter counter) {
		// Created on the first tallied counter and put into the set so it is listed alongside the
		// counters.
		if (totals == null) {
			totals = new RangeTotalAccumulator(counter.getGroup(), counter.getFacet(), scenarioName);
			counters.add(totals);
		}
		// Skips tallying when totals already belongs to a different counter kind.
		if (totals instanceof RangeTotalAccumulator) {
			((RangeTotalAccumulator)totals).tally(counter);
		}
	}
	
	private void updateIntegralRangeTotals(IIntegralRangeCounter counter) {
		if (totals == null) {
			totals = new IntegralRangeTotalAccumulator(counter.getGroup(), counter.getFacet(), scenarioName);
			counters.add(totals);
		}
		if (totals instanceof IntegralRangeTotalAccumulator) {
			((IntegralRangeTotalAccumulator)totals).tally(counter);
		}		
	}
	
	private void updateScalarTotals(IScalarCounter counter) {
		if (totals == null) {
			totals = new ScalarTotalAccumulator(counter.getGroup(), counter.getFacet(), scenarioName);
			counters.add(totals);
		}
		if (totals instanceof ScalarTotalAccumulator) {
			((ScalarTotalAccumulator)totals).tally(counter);
		}
	}
	
	public static Comparator<CounterFacet> getComparator() {
		return new Comparator<CounterFacet>() {
			public int compare(CounterFacet object1, CounterFacet object2) {
				// Both keys are upper-cased with Locale.ROOT, so the order ignores case and does
				// not depend on the default locale.
				int scenarioCompare = object1.getScenario().getTitle().toUpperCase(Locale.ROOT).compareTo(
						object2.getScenario().getTitle().toUpperCase(Locale.ROOT));
				if (scenarioCompare == 0) {
					return object1.getTitle().getTitle().toUpperCase(Locale.ROOT).compareTo(
							object2.getTitle().getTitle().toUpperCase(Locale.ROOT));
				}
				return scenarioCompare;
			}
		};
	}

	private Comparator<ICounter> getCounterComparator() {
		return new Comparator<ICounter>() {
			public int compare(ICounter object1, ICounter object2) {
				if (isAccumulator(object1)) {
					return -1;
				} else if (isAccumulator(object2)) {
					return 1;
				}
				else return object1.getName().compareTo(object2.getName());
			}
			private boolean isAccumulator(ICounter obj) {
				return (obj instanceof AbstractCounterTotalAccumulator);
			}
		};
	}

}
