package com.ibm.java.diagnostics.healthcenter.api;

/**
 * One kind of collected data, with the recommendations Health Center draws from it, sorted by
 * how grave they are.
 */
public interface HealthCenterData {

	String[] getHealthyRecommendations();

	String[] getInformationalRecommendations();

	String[] getWarningRecommendations();

	String[] getCriticalRecommendations();
}
