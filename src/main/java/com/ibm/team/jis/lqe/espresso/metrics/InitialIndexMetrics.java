/*
 * Pairs an initial index run's deletion metrics with its base metrics. It can be built through the
 * MXBean framework and serialized to JSON.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

public class InitialIndexMetrics {

	public static final String BASEMETRICS = "basemetric"; //$NON-NLS-1$

	private final DeletionTaskMetrics deletionMetrics;
	private final BaseIndexMetrics baseMetrics;
	
    /**
     * The names map the constructor parameters to the getters, so the MXBean framework can rebuild
     * instances from open data.
     */
    @ConstructorProperties({"deletionMetrics", "baseMetrics"})//$NON-NLS-2$
	public InitialIndexMetrics(DeletionTaskMetrics deletionMetrics, BaseIndexMetrics baseMetrics) {
		super();
		this.deletionMetrics = deletionMetrics;
		this.baseMetrics = baseMetrics;
	
	}
	
	public BaseIndexMetrics getBaseMetrics() {
		return baseMetrics;
	}

	public DeletionTaskMetrics getDeletionMetrics() {
		return deletionMetrics;
	}

	/**
	 * Stores the metric objects themselves under their keys and leaves out any that are null. With
	 * both null, the result is an empty JSON object.
	 */
	public JSONObject toJson() {

		JSONObject initialIndexMetric = new JSONObject();
		if (getDeletionMetrics() != null) {
			initialIndexMetric.put("deletionmetric", getDeletionMetrics()); //$NON-NLS-1$
		}
		if (getBaseMetrics() != null) {
			initialIndexMetric.put(BASEMETRICS, getBaseMetrics());
		}
		return initialIndexMetric;

	}

	
}
