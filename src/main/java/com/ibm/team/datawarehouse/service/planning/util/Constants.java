/*
 * Holds shared constants for the planning ETL: schema-name placeholders that formatSQL swaps for
 * real schema names in SQL text, attribute identifiers for risk work items, day names, trace
 * message templates and a fallback timestamp. The templates carry numbered {n} slots for the
 * caller to fill.
 */
package com.ibm.team.datawarehouse.service.planning.util;

import java.sql.Timestamp;

public class Constants {
	
	// Placeholders for schema names in SQL text
	public static String odsSchemaNameStub = "$ODS";
	/**
	 * formatSQL replaces the ODS, DW and CALM stubs by plain substring replacement, one after
	 * another, so no stub value may be a prefix of another.
	 */
	public static String dwSchemaNameStub = "$DW";
	public static String calmSchemaNameStub = "$CALM";
	public static String planningSchemaNameStub = "$PLANNING";
	
	public static final String RISK = "Risk";
	public static final String SUNDAY = "SUNDAY";
	public static final String MONDAY = "MONDAY";
	public static final String TUESDAY = "TUESDAY";
	public static final String WEDNESDAY = "WEDNESDAY";
	public static final String THURSDAY = "THURSDAY";
	public static final String FRIDAY = "FRIDAY";
	public static final String SATURDAY = "SATURDAY";
	public static final long NORMAL_WORKTIME = 480;
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_IMPACT = "com.ibm.team.workitem.workItemType.risk.impact";
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_PROBABILITY = "com.ibm.team.workitem.workItemType.risk.probability";
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_PROBABILITY_COST = "com.ibm.team.workitem.workItemType.risk.probabilitycost";
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_CONSEQUENCE_COST = "com.ibm.team.workitem.workItemType.risk.consequencecost";
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_IDENTIFICATION_DATE = "com.ibm.team.workitem.workItemType.risk.identificationdate";
	public static final String COM_IBM_TEAM_WORKITEM_WORKITEMTYPE_RISK_OCCURENCE_DATE = "com.ibm.team.workitem.workItemType.risk.occurrencedate";
	/**
	 * The single quotes and the leading % wildcard are part of the value, so it can go straight
	 * into SQL text as a LIKE pattern matching any type id that ends with the risk type.
	 */
	public static final String RISKTYPE = "'%com.ibm.team.workitem.workItemType.risk'";
	
	
	// ETL TRACE MESSAGES
	public static final String ETLTRACE_JOB_STARTED = "CRRTC8020I: Java ETL (ODS): Started Executing => {0}";
	public static final String ETLTRACE_JOB_FAILED = "CRRTC8021E: Java ETL (ODS): Failed Executing => {0}";
	public static final String ETLTRACE_JOB_FINISHED = "CRRTC8022I: Java ETL (ODS): Finished Executing => {0}";
	public static final String ETLTRACE_JOB_SUCCEEDED = "CRRTC8023I: Java ETL (ODS): Passed Executing => {0}";
	/**
	 * Slot {0} names the run, then {1} to {3} take the total, passed and failed counts.
	 */
	public static final String ETLTRACE_BUILD_EXE_RESULT = "CRRTC8024I: Java ETL (ODS): {0} Execution Result: Total={1}, Passed={2}, Failed={3}";
	/**
	 * Slot {1} names the resource, and {2} to {5} take the selected, inserted, updated and failed
	 * record counts.
	 */
	public static final String ETLTRACE_JOB_EXE_RESULT = "CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}";
	public static final String ETLTRACE_MODIFIED_SINCE_UPDATED = "CRRTC8026I: Java ETL (ODS): Updated modified-since date {0} for {1}, ResourceGroupId ={2}";
	public static final String ETLTRACE_MODIFIED_SINCE_NOT_UPDATED = "CRRTC8027I: Java ETL (ODS): Not updated modified-since date for {0}, ResourceGroupId ={1}";

	/**
	 * Timestamp.valueOf reads this text in the JVM's default time zone, so the exact instant
	 * depends on that zone.
	 */
	public static final Timestamp DEFAULT_DATE = Timestamp.valueOf("1970-01-02 00:00:00.0");
}
