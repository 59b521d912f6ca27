/*
 * Carries out the import steps for MS Project XML data, each taking a map of named values and
 * returning the UUID of the item it works on. createProjectArea finds an existing project area by
 * name and stores its handle and resolved item in inherited fields. createReleasePlan reads that
 * projectArea, so it must run after createProjectArea; it fetches the plan, records its location
 * and owning team area, then may move the iteration's start and end dates according to a
 * date-range option and save the iteration with its development line. The remaining overrides hand
 * the work straight to AbstractImpexActions.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.service.util.DateUtil;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

public class MSPXMLActions extends AbstractImpexActions {
	private static final Log log = LogFactory.getLog(MSPXMLActions.class.getName());
	

	/**
	 * Does no creation here: it looks up the project area named by the "Name" entry and resolves
	 * it with a full profile.
	 */
	@Override
	public String createProjectArea(Map<String, Object> namedValuePair)
			throws Exception {

		// The guard avoids building the map's string form unless trace logging is on.
		if (log.isTraceEnabled()) {
			log.trace(namedValuePair);
		}
		
		String projectAreaName = (String) namedValuePair.get("Name");
		projectAreaHandle = getImpexProxyServer().getProjectArea(projectAreaName);		
		// The resolved project area is kept in an inherited field because createReleasePlan later
		// compares the plan owner against it.
		projectArea = getImpexProxyServer().resolveIItemHandle(projectAreaHandle,ResourceProfile.createFullProfile(projectAreaHandle.getItemType()));


		return projectArea.getItemId().getUuidValue();
	}

	@Override
	public String createReleasePlan(Map<String, Object> namedValuePair)
			throws Exception {

		if (log.isTraceEnabled()) {
			log.trace(namedValuePair);
		}
		
		// A missing "Plan_ID" entry yields null, which is passed on unchanged to getIterationPlan.
		String planId = (String) namedValuePair.get("Plan_ID");

		/*
		 * Retrieve the plan
		 */
		planRecord = getImpexProxyServer().getIterationPlan(planId);
		planUri = proxyServer.getItemLocation(planRecord);
		
		/*
		 *If the plan is not owned by the project area, resolve its owning team area
		 */
		if(!(planRecord.getOwner().getItemId().getUuidValue().equals(projectArea.getItemId().getUuidValue()))){
			// Any owner other than the project area is treated as a team area; an owner of another
			// type would fail this cast.
			teamAreaHandle = (ITeamAreaHandle) planRecord.getOwner();			
			teamArea = getImpexProxyServer().resolveIItemHandle(teamAreaHandle,ResourceProfile.createFullProfile(teamAreaHandle.getItemType()));			
		}
		
		/*
		 *Resolve the plan's iteration
		 */
		iterationHandle = planRecord.getIteration();

		IIteration iteration = getImpexProxyServer().resolveIItemHandle(
				iterationHandle, ResourceProfile.createFullProfile(iterationHandle
						.getItemType()));
		
		/*
		 *Time window
		 */
		String dateRangeOption = (String)namedValuePair.get("DateRangeOption");
		// Only these two options touch the iteration's dates; any other value skips the whole
		// block, and a missing "DateRangeOption" entry throws a NullPointerException.
		if(dateRangeOption.equals("Import_dates") || dateRangeOption.equals("Extend_dates"))
		{
			Date itStartDate=null;
			// A value of 16 characters or fewer is ignored and leaves this date null, so that side
			// of the iteration is not changed; a missing "startDate" entry throws a
			// NullPointerException.
			if(((String)namedValuePair.get("startDate")).length() > 16) //if time is also mentioned
				 itStartDate =  DateUtil.convertToDateWithTime((String)namedValuePair.get("startDate"));
			Date itEndDate=null; 
			
			if(((String)namedValuePair.get("finishDate")).length() > 16)  
				itEndDate =  DateUtil.convertToDateWithTime((String)namedValuePair.get("finishDate"));
			
			// Starts from the iteration's current dates so that a side with no usable input keeps
			// its value.
			iterationStartDate = iteration.getStartDate();
			iterationEndDate = iteration.getEndDate();
			boolean dateChanged = false;
			
			// Import_dates replaces each side whenever the input gives a date for it, even if that
			// narrows the iteration.
			if(dateRangeOption.equals("Import_dates"))
			{
			   if (itStartDate !=null){
				   dateChanged = true;
				   iterationStartDate = itStartDate; 
			   }	   
			   if (itEndDate != null){
				   dateChanged = true;
				   iterationEndDate = itEndDate;
			   }
			 }
			else if(dateRangeOption.equals("Extend_dates"))
			{  
			   // Extend_dates only widens the window: with the iteration starting on day 10, an
			   // input start of day 5 moves it to day 5, but an input start of day 12 leaves day
			   // 10; the end date works the same way in the other direction.
			   if (itStartDate != null && (iterationStartDate == null || iterationStartDate.after(itStartDate)))
			   {
				   dateChanged = true;
				   iterationStartDate = itStartDate;
			   }  
			   if (itEndDate != null && (iterationEndDate == null || iterationEndDate.before(itEndDate))) 
			   {
				   dateChanged = true; 
				   iterationEndDate = itEndDate;
			    }
			 }  
			// Nothing is written unless at least one date was actually changed.
			if (dateChanged)
			{  
				IDevelopmentLineHandle devLineHandle = iteration.getDevelopmentLine();
				IDevelopmentLine devLine = getImpexProxyServer().resolveIItemHandle(
						devLineHandle,
						ResourceProfile.createFullProfile(devLineHandle.getItemType()));
				// Working copies are needed before the iteration can be changed, and the
				// development line is saved along with the iteration in the same call.
				devLine      = (IDevelopmentLine) devLine.getWorkingCopy();
				iteration =  (IIteration) iteration.getWorkingCopy();
				
				iteration.setStartDate(iterationStartDate);
				iteration.setEndDate(iterationEndDate);
				IProcessItem parentProcessItem = devLine;
				getImpexProxyServer().saveProcessItems(iteration, parentProcessItem);    	
			}   
		}
		
		// Returns the plan's UUID, not the iteration's.
		return planRecord.getItemId().getUuidValue();
	}


	/**
	 * These overrides add nothing and keep the AbstractImpexActions behaviour.
	 */
	@Override public String createWorkItem(Map<String, Object> namedValuePair)
	throws TeamRepositoryException{
		return super.createWorkItem(namedValuePair);
	}
	
	@Override 
	public String createCalenderForUser(Map<String, Object> namedValuePair) throws Exception{
		return super.createCalenderForUser(namedValuePair);
	}
	
	@Override
	public String updateWorkItem(Map<String, Object> namedValuePair) throws Exception {
		return super.updateWorkItem(namedValuePair);
	}
	
	@Override
	public ImpexBaseObject getReleasePlan(Map<String, String[]> params) throws Exception{
		return super.getReleasePlan(params);
	}
	
	@Override
	public Map<String, ImpexBaseObject> getWorkItems(Map<String, String[]> params) throws Exception{
		return super.getWorkItems(params);
	}
	
	@Override
	public Map<String, ImpexBaseObject> getCalenderForUser(Map<String, String[]> params) throws Exception {
		return super.getCalenderForUser(params);
	}

	/**
	 * Returns null both for a null input and for any string that the deprecated Date(String)
	 * parser rejects, so callers cannot tell the two cases apart.
	 */
	Timestamp getDate(String strDate){
		try{
			if(strDate == null){
				return null;
			}else{
				return new Timestamp(new Date(strDate).getTime());
			}
		}catch (Exception e) {
			return null;
		}
		
	}
}
