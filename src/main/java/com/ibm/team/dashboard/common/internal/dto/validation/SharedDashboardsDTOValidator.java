package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

/**
 * A complete list of shared dashboards and pagination info
 */
public interface SharedDashboardsDTOValidator {

	public boolean validate();
	
	public boolean validateDashboards(List dashboards); 
	public boolean validateToken(String token); 
	/**
	 * Counts are primitive ints, so null cannot be passed, but negative values can.
	 */
	public boolean validateTotalResults(int totalResults); 
	public boolean validateStartIndex(int startIndex); 
	
}
