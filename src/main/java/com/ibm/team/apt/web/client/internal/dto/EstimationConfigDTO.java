/*
 * Estimate output format and mode strings, with int hours per day and days per week.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class EstimationConfigDTO {
	
	public String estimateOutputFormat;
	public String estimateMode;
	public int hoursPerDay;
	public int daysPerWeek;

}
