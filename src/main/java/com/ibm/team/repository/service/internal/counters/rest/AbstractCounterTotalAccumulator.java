package com.ibm.team.repository.service.internal.counters.rest;

import java.io.PrintWriter;
import java.util.UUID;

public class AbstractCounterTotalAccumulator {

	private String group;
	private String facet;
	private String scenario;
	private String id;

	public AbstractCounterTotalAccumulator(String group, String facet, String scenario) {
		this.group = group;
		this.facet = facet;
		this.scenario = scenario;
		// Each accumulator gets its own id, so accumulators of the same group, facet and
		// scenario still get distinct ids.
		this.id = UUID.randomUUID().toString();
	}
	
	public String getGroup() {
		return group;
	}

	public String getFacet() {
		return facet;
	}

	public String getScenario() {
		return scenario;
	}

	/**
	 * Every accumulator has this same name. CounterFacet sorts accumulators by type rather than by
	 * name.
	 */
	public String getName() {
		return "totals";
	}

	public void writeCounterDataOn(PrintWriter writer) {
		writer.append("Not implemented on AbstractCounterTotalAccumulator or subclasses");
	}

	/**
	 * @return an id unique to this accumulator
	 */
	public String getId() {
		return id;
	}

}
