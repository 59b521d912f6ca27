package com.ibm.team.repository.service.internal.counters.rest;

import java.io.PrintWriter;
import java.util.UUID;

/**
 * Abstract superclass for specialized kinds of counters that tally the sum, max, min, etc of one or more other counters for display
 * 
 */
public class AbstractCounterTotalAccumulator {

	private String group;
	private String facet;
	private String scenario;
	private String id;

	public AbstractCounterTotalAccumulator(String group, String facet, String scenario) {
		this.group = group;
		this.facet = facet;
		this.scenario = scenario;
		// A new random UUID per instance, so two accumulators for the same group, facet and
		// scenario still get distinct ids.
		this.id = UUID.randomUUID().toString();
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @return the facet
	 */
	public String getFacet() {
		return facet;
	}

	/**
	 * @return the scenario
	 */
	public String getScenario() {
		return scenario;
	}

	/**
	 * @return The short name of the counter.
	 */
	public String getName() {
		// Fixed for every instance; ScalarTotalAccumulator does not override it.
		return "totals";
	}

	/*
	 * Serialize the data for the template
	 */
	public void writeCounterDataOn(PrintWriter writer) {
		writer.append("Not implemented on AbstractCounterTotalAccumulator or subclasses");
	}

	/**
	 * @return a UUID useful for referencing this counter uniquely in a template
	 */
	public String getId() {
		return id;
	}

}
