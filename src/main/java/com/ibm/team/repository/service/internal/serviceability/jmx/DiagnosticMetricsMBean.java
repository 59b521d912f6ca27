package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;

import java.sql.Timestamp;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of DIAGNOSTIC TEST EXECUTION RESULTS.
 *<br><br>
*/
public class DiagnosticMetricsMBean extends AbstractApplicationMetricsMBean {
	/**
     * Duration for Diagnostic Test Execution
     */
	public static final String EXECUTION_DURATION = "Duration";
	
	/**
     * Long Description of Return Status from Diagnostic Test
     */
	public static final String LONG_STATUS_DESC = "DetailStatusDesc";
	
	/**
     * Short Description of Return Status from Diagnostic Test
     */
	public static final String SHORT_STATUS_DESC = "StatusDesc";
	
	/**
     * Return Status from Diagnostic Test
     */
	public static final String STATUS = "Status";
	
	/**
	 * Id of the Diagnostic Test
	 */
	public static final String TEST_ID = "TestId";
	
	/**
	 * Id of the node the Diagnostic Test result belongs to
	 */
	public static final String NODE_ID = "NodeId";

    private static final Logger LOG = LoggerFactory
            .getLogger(DiagnosticMetricsMBean.class);
    
	public DiagnosticMetricsMBean(ObjectName name) {
		super(name);
	}

	/**
	 *Sets the data for the attributes from diagnostic test result.
	 *@param diagResultItem the diagnostic execution result bean from which the data needs to be fetched
	 */
	public void setData(DiagnosticTestResultItem diagResultItem){
		// The duration is a primitive int, so it is always stored, even when it is zero.
		int diagnTestDuration = diagResultItem.getExecutionDuration();
		map.put(EXECUTION_DURATION,diagnTestDuration);
		
		Timestamp diagnTestExTime = diagResultItem.getExecutionTime();
		// The key "creationTimeStamp" takes the execution time from the result, not the clock. A
		// null time puts nothing, so any value already under that key stays.
		if(diagnTestExTime!=null) map.put("creationTimeStamp",diagnTestExTime);
		
		// A missing long description is replaced with placeholder text, so this key is always set.
		// The same applies to the short description and the node id below.
		String longStatusDesc = (diagResultItem.getLongStatusDescription()!=null)?
				diagResultItem.getLongStatusDescription():"No Long Description Provided";
		
		if(longStatusDesc!=null) map.put(LONG_STATUS_DESC,longStatusDesc);
		
		String statusDesc = (diagResultItem.getShortStatusDescription()!=null)?
				diagResultItem.getShortStatusDescription():"No Short Description Provided";
		if(statusDesc!=null) map.put(SHORT_STATUS_DESC, statusDesc);
		
		String nodeId = (diagResultItem.getNodeId()!=null)?diagResultItem.getNodeId()
				:"No NodeId Provided";
				
		if(nodeId!=null) map.put(NODE_ID, nodeId);
		
		// The test id and status have no placeholder, so a null value leaves these keys unset.
		String testId = diagResultItem.getTestId();
		if(testId!=null) map.put(TEST_ID,testId);
		
		String status = diagResultItem.getStatus();
		if(status!=null) map.put(STATUS,status);
	} 
	
	/**
	 * Returns the data from the diagnostic test result.
	 * @param diagResultItem the diagnostic execution result bean from which the data needs to be fetched
	 */
	public static AttributeList getData(DiagnosticTestResultItem diagResultItem){
		// This does not touch any instance map. Every attribute is added even when its value is
		// null, and the placeholders match setData so both report the same text.
		AttributeList diagMetList = new AttributeList();
		diagMetList.add(new Attribute(EXECUTION_DURATION, diagResultItem.getExecutionDuration()));
		diagMetList.add(new Attribute("creationTimeStamp", diagResultItem.getExecutionTime()));	
		diagMetList.add(new Attribute(TEST_ID, diagResultItem.getTestId()));
		diagMetList.add(new Attribute(NODE_ID,
				(diagResultItem.getNodeId()!=null)?diagResultItem.getNodeId()
						:"No NodeId Provided"));
		diagMetList.add(new Attribute(STATUS,diagResultItem.getStatus()));
		diagMetList.add(new Attribute(LONG_STATUS_DESC,
				(diagResultItem.getLongStatusDescription()!=null)?
				diagResultItem.getLongStatusDescription():"No Long Description Provided"));
		diagMetList.add(new Attribute(SHORT_STATUS_DESC,
				(diagResultItem.getShortStatusDescription()!=null)?
				diagResultItem.getShortStatusDescription():"No Short Description Provided"));
		return diagMetList;
	}
}
