/*
 * Data-transfer interface carrying a restore-allowed flag, the current contributor both as a
 * ContributorDTO and as a URI string, and the URIs of the dashboard service and the dashboard
 * query service, each settable and unsettable.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface InitDataDTO {
	boolean isAllowRestore();
	void setAllowRestore(boolean value);
	void unsetAllowRestore();
	boolean isSetAllowRestore();

	ContributorDTO getCurrentContributor();
	void setCurrentContributor(ContributorDTO value);
	void unsetCurrentContributor();
	boolean isSetCurrentContributor();

	String getCurrentContributorUri();
	void setCurrentContributorUri(String value);
	void unsetCurrentContributorUri();
	boolean isSetCurrentContributorUri();

	String getDashboardServiceUri();
	void setDashboardServiceUri(String value);
	void unsetDashboardServiceUri();
	boolean isSetDashboardServiceUri();

	String getDashboardQueryServiceUri();
	void setDashboardQueryServiceUri(String value);
	void unsetDashboardQueryServiceUri();
	boolean isSetDashboardQueryServiceUri();

}
