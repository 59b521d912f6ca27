package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.ScenarioData;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is Scenario Based Statistics
 *<br><br>
*/
public class ScenarioDetailMetricsMBean extends AbstractApplicationMetricsMBean {
	
	public static final String SCENARIO_NAME = "Scenario_Name";
	public static final String SCENARIO_ID = "Scenario_Id";
	public static final String START_TIME = "Start_Time";
	public static final String END_TIME = "End_Time";
	public static final String USER_NAME = "User_Name" ;
	public static final String IS_ACTIVE = "Is_Active";

    private static final Logger LOG = LoggerFactory
            .getLogger(ScenarioDetailMetricsMBean.class);
    
	public ScenarioDetailMetricsMBean(ObjectName objectName) {
		super(objectName);
	}
	
	/**
	 *Sets the data from ScenarioData object to be consumed by a client.
	 *@param sd the Scenario Data which passed through the application 
	 */
	public void setData(ScenarioData sd){
		// The scenario instance id is put without a null check, unlike the fields that follow.
		map.put(SCENARIO_ID, sd.getScenarioInstanceId());
		String scenarioName = sd.getScenarioName();
		if(scenarioName!=null) map.put(SCENARIO_NAME,scenarioName);
		
		String userId = sd.getUserName();
		if(userId!=null) map.put(USER_NAME, userId);
		
		// The start and end times are Long objects and may be null. For example, a scenario with
		// no end time leaves END_TIME unset.
		Long scenarioStartTime = sd.getScenarioStartTime();
		if(scenarioStartTime!=null) map.put(START_TIME, scenarioStartTime);
		
		Long scenarioEndTime = sd.getScenarioEndTime();
		if(scenarioEndTime!=null) map.put(END_TIME, scenarioEndTime);
		
		// The active flag is stored as the string "true" or "false", not as a Boolean.
		String isActive = (sd.isActive())?Boolean.TRUE.toString():Boolean.FALSE.toString(); 
		if(isActive!=null)  map.put(IS_ACTIVE,isActive);
	}
}
