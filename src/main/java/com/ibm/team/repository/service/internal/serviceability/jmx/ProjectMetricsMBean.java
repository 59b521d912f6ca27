package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is Any Project Area specific data
 *<br><br>
 */
public class ProjectMetricsMBean extends AbstractApplicationMetricsMBean {

	/**
	 * These names are the keys used by both getData and setData. PROJECT_ID and PROJECT_NAME use
	 * the same strings as in WorkItemsMetricsMBean.
	 */
	public static final String ARCHIVED = "IsArchived";
	public static final String PROJECT_ID = "Project_Id";
	public static final String CONTRIBUTORS = "Num_Of_Contributors";
	public static final String TEAMS = "Num_Of_Teams";
	public static final String DEV_LINES = "Development_Lines";
	public static final String PROJECT_NAME = "Project_Name";
	
	public ProjectMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 * Returns the data from an ProjectData object to be consumed by a client.
	 * @param projD the ProjectData bean from which the data needs to be fetched
	 */
	public static AttributeList getData(ProjectData projD){
		AttributeList metricsList = new AttributeList();
		// The timestamp records when the list was built, not when the project data was gathered.
		metricsList.add(new Attribute("creationTimeStamp", new Timestamp(System.currentTimeMillis())));
		metricsList.add(new Attribute(ARCHIVED,projD.isArchived()));
		metricsList.add(new Attribute(CONTRIBUTORS, projD.getNumContributors()));
		metricsList.add(new Attribute(TEAMS, projD.getNumTeams()));
		metricsList.add(new Attribute(DEV_LINES, projD.getNumDevelopmentLines()));
		metricsList.add(new Attribute(PROJECT_ID, projD.getProjectUUID()));
		metricsList.add(new Attribute(PROJECT_NAME, projD.getName()));
	    
		return metricsList;
	}
	
	/**
	 *Sets the data from an ProjectData object to be consumed by a client.
	 *@param projD the ProjectData bean from which the data needs to be fetched
	 */
	public void setData(ProjectData projD){
		// Values are stored without null checks, and no creationTimeStamp is set here.
		map.put(ARCHIVED,projD.isArchived());
		map.put(CONTRIBUTORS, projD.getNumContributors());
		map.put(TEAMS,projD.getNumTeams());
		map.put(DEV_LINES, projD.getNumDevelopmentLines());
		map.put(PROJECT_ID,projD.getProjectUUID());
		map.put(PROJECT_NAME,projD.getName());
	}
}
