/*
 * Publishes a server status snapshot from ServerInformationData over JMX in two forms: setData
 * copies values into the map inherited from the base MBean, and the static getData returns a new
 * AttributeList built on each call. Both use the same key constants and the literal
 * "creationTimeStamp", so the two views expose one set of names. They differ on nulls: setData
 * writes a string or the timestamp only when it is non-null, while getData adds every attribute,
 * null values included.
 */
package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.serviceability.ServerInformationData;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is Server Based Status Information
 *<br><br>
 */
public class ServerMetricsMBean extends AbstractApplicationMetricsMBean {
	/**
	 * These are the attribute names JMX clients see in both setData and getData, so changing one
	 * affects both views.
	 */
	public static final String	DB_PING_TIME = "dbPingTime";
	public static final String SERVICE_STATUS = "noOfServicesWithErrorStatus";
	public static final String SERVICE_STATUS_MSG = "noOfServicesWithErrorStatusMsg" ;
	public static final String DB_CONN_STATUS = "dbConnectionStatus";
	public static final String DB_CONN_STATUS_MSG = "dbConnectionStatusMsg";
	public static final String SERVER_STATE_ID = "serverstateId";
	public static final String SERVER_STATE_MSG = "serverStateMsg";
	public static final String BUILD_ID = "buildId";
	public static final String FREE_MEMORY = "freeMemory";
	public static final String TOTAL_MEMORY = "totalMemory";
	public static final String MAX_MEMORY = "maxMemory";
	
	private static final Logger LOG = LoggerFactory.getLogger(ServerMetricsMBean.class);
	
	public ServerMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 *Sets the data from ServerInformationData object to be consumed by a client.
	 *@param serverInfoData contains the data from Server
	 */
	public void setData(ServerInformationData serverInfoData){
		
		// The timestamp comes from the data object, unlike the item count and project MBeans,
		// which stamp the current time. When it is null the put is skipped, and whatever the map
		// already held under this key stays.
		Timestamp metricTime = serverInfoData.getTimestamp();
		if (metricTime != null)
			map.put("creationTimeStamp", metricTime);
		
		// The numeric fields are primitives, so they are always written, autoboxed to Integer or
		// Long, and there is no null case to skip.
		int dbPingTime = serverInfoData.getDbPingTime();
		map.put(DB_PING_TIME, dbPingTime);
		
		int noOfServicesWithErrorStatus = serverInfoData.getNoOfServicesWithErrorStatus();
		map.put(SERVICE_STATUS, noOfServicesWithErrorStatus);
		
		// Each string below follows the same rule: a null value is not written, so after a later
		// setData a key can still carry a value from an earlier call.
		String noOfServicesWithErrorStatusMsg = serverInfoData.getNoOfServicesWithErrorStatusMsg();
		if(noOfServicesWithErrorStatusMsg!=null) map.put(SERVICE_STATUS_MSG, noOfServicesWithErrorStatusMsg);
		
		String dbConnectionStatus = serverInfoData.getDbConnectionStatus();
		if(dbConnectionStatus!=null) map.put(DB_CONN_STATUS, dbConnectionStatus);
		
		String dbConnectionStatusMsg = serverInfoData.getDbConnectionStatusMsg();
		if(dbConnectionStatusMsg!=null) map.put(DB_CONN_STATUS_MSG, dbConnectionStatusMsg);
		
		String serverstateId = serverInfoData.getServerstateId() ;
		if(serverstateId!=null) map.put(SERVER_STATE_ID, serverstateId);
		
		String serverstateIdMsg = serverInfoData.getServerstateIdMsg();
		if(serverstateIdMsg!=null) map.put(SERVER_STATE_MSG, serverstateIdMsg);
		
		String buildId = serverInfoData.getBuildId() ;
		if(buildId!=null) map.put(BUILD_ID, buildId);
		
		long freeMemory = serverInfoData.getFreeMemory();
		map.put(FREE_MEMORY, freeMemory);
		
		long maxMemory = serverInfoData.getMaxMemory();
		map.put(MAX_MEMORY, maxMemory);
		
		long totalMemory = serverInfoData.getTotalMemory();
		map.put(TOTAL_MEMORY, totalMemory);
	}
	
	 /**
		 * Returns the data from the ServerInformationData object
		 * @param serverInfoData contains the data from Server
		 */
	public static AttributeList getData(ServerInformationData serverInfoData){
		// A new list is built per call, so changes the caller makes to it never reach this MBean's
		// map.
		AttributeList metricsList = new AttributeList();
		// Unlike setData, a null timestamp or string is still added here as an Attribute with a
		// null value, so the returned list always holds all twelve keys.
		metricsList.add(new Attribute("creationTimeStamp", serverInfoData.getTimestamp()));
		metricsList.add(new Attribute(DB_PING_TIME,serverInfoData.getDbPingTime()));
		metricsList.add(new Attribute(DB_CONN_STATUS, serverInfoData.getDbConnectionStatus()));
		metricsList.add(new Attribute(DB_CONN_STATUS_MSG, serverInfoData.getDbConnectionStatusMsg()));
		metricsList.add(new Attribute(SERVICE_STATUS, serverInfoData.getNoOfServicesWithErrorStatus()));
		metricsList.add(new Attribute(SERVICE_STATUS_MSG, serverInfoData.getNoOfServicesWithErrorStatusMsg()));
		metricsList.add(new Attribute(SERVER_STATE_ID,serverInfoData.getServerstateId()));
		metricsList.add(new Attribute(SERVER_STATE_MSG, serverInfoData.getServerstateIdMsg()));
		metricsList.add(new Attribute(BUILD_ID, serverInfoData.getBuildId()));
		metricsList.add(new Attribute(FREE_MEMORY,serverInfoData.getFreeMemory()));
		metricsList.add(new Attribute(MAX_MEMORY,serverInfoData.getMaxMemory()));
		metricsList.add(new Attribute(TOTAL_MEMORY,serverInfoData.getTotalMemory()));
	    return metricsList;
	}
}
