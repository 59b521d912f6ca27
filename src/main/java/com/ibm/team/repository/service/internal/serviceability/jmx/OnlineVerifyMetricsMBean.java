package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.OnlineVerifyData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is Online Verify results
 *<br><br>
 */
public class OnlineVerifyMetricsMBean extends AbstractApplicationMetricsMBean {
	public static final String EXECUTION_DURATION = "Duration";
	public static final String COMPONENT_ID = "componentId";
	public static final String STATUS_CODE = "statusCode" ;
	public static final String SEVERITY = "severity";
	public static final String MESSAGE = "message";
	public static final String EXCEPTION = "exception";
	
	private static final Logger LOG = LoggerFactory.getLogger(OnlineVerifyMetricsMBean.class);
	
	public OnlineVerifyMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 *Sets the data from an OnlineVerifyData object to be consumed by a client.
	 *@param ovd the online verify result bean from which the data needs to be fetched
	 */
	public void setData(OnlineVerifyData ovd){
		// String fields are stored only when non-null. The int and long fields are always stored.
		String componentId = ovd.getComponentId();
		if(componentId!=null) map.put(COMPONENT_ID, componentId);
		
		int statusCode  = ovd.getStatusCode() ;
		map.put(STATUS_CODE, statusCode);
		
		int severity = ovd.getSeverity();
		map.put(SEVERITY, severity);
		
		String message = ovd.getMessage();
		if(message!=null) map.put(MESSAGE, message);
		
		String exception = ovd.getException();
		if(exception!=null) map.put(EXCEPTION,exception);
		
		long duration = ovd.getExecutionDuration();
		map.put(EXECUTION_DURATION, duration);
		
		// The timestamp comes from the verify data, not the clock. A null timestamp leaves the key
		// unset.
		Timestamp ovExTime = ovd.getTimestamp();
		if(ovExTime!=null) map.put("creationTimeStamp",ovExTime);
		
	} 
	
	/**
	 * Returns the data from an OnlineVerifyData object to be consumed by a client.
	 * @param ovd the online verify result bean from which the data needs to be fetched
	 */
	public static AttributeList getData(OnlineVerifyData ovd){
		// Every attribute is added even when its value is null. Clients find each value by its
		// name, not by its position in the list.
		AttributeList ovAttList = new AttributeList();
		ovAttList.add(new Attribute(COMPONENT_ID,ovd.getComponentId()));
		ovAttList.add(new Attribute(STATUS_CODE,ovd.getStatusCode()));
		ovAttList.add(new Attribute(EXCEPTION, ovd.getException()));
		ovAttList.add(new Attribute(SEVERITY, ovd.getSeverity()));
		ovAttList.add(new Attribute(MESSAGE, ovd.getMessage()));
		ovAttList.add(new Attribute(EXECUTION_DURATION, ovd.getExecutionDuration()));
		ovAttList.add(new Attribute("creationTimeStamp",ovd.getTimestamp()));
	    return ovAttList;
	}
}
