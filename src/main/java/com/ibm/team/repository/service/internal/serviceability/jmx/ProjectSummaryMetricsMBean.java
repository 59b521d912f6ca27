package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectSummaryData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 *The data being collected is Project Area Summary of the repository
 *<br><br>
 */
public class ProjectSummaryMetricsMBean extends AbstractApplicationMetricsMBean {
	public static final String UNARCHIVED_COUNT = "UnarchivedCount";
	public static final String ARCHIVED_COUNT = "ArchivedCount";
	/**
	 * "Total_Count" is also the key WorkItemsMetricsMBean uses for its TOTAL_COUNT.
	 */
	public static final String TOTAL_COUNT = "Total_Count";
	
	public ProjectSummaryMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 *Sets the data from an ProjectSummaryData object to be consumed by a client.
	 *@param projSumm the ProjectSummaryData bean from which the data needs to be fetched
	 */
	public void setData(ProjectSummaryData projSumm){
		// The total is taken as reported by the summary data. It is not computed as unarchived
		// plus archived.
		map.put(UNARCHIVED_COUNT,projSumm.getUnarchived());
		map.put(ARCHIVED_COUNT,projSumm.getArchived());
		map.put(TOTAL_COUNT,projSumm.getTotal());
	}
	
	/**
	 * Returns the data from an ProjectSummaryData to be consumed by a client.
	 * @param projectSummaryData the ProjectSummaryData bean from which the data needs to be fetched
	 */
	public static AttributeList getData(ProjectSummaryData projectSummaryData){
		AttributeList metricsList = new AttributeList();
		// The timestamp is the time this list is built.
		metricsList.add(new Attribute("creationTimeStamp", new Timestamp(System.currentTimeMillis())));
		metricsList.add(new Attribute(UNARCHIVED_COUNT,projectSummaryData.getUnarchived()));
		metricsList.add(new Attribute(ARCHIVED_COUNT, projectSummaryData.getArchived()));
		metricsList.add(new Attribute(TOTAL_COUNT, projectSummaryData.getTotal()));
		return metricsList;
	}
}
