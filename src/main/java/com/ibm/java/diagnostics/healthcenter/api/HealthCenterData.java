package com.ibm.java.diagnostics.healthcenter.api;

/**
 * One kind of collected data, with the recommendations the monitoring agent draws from it,
 * sorted by how grave they are.
 */
public interface HealthCenterData {

	String[] getHealthyRecommendations();

	String[] getInformationalRecommendations();

	String[] getWarningRecommendations();

	String[] getCriticalRecommendations();
}
