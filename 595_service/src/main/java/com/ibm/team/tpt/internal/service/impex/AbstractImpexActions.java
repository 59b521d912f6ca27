/*
 * Imports a project plan supplied as name/value maps and exports one back. On import,
 * createProjectArea creates and resolves a project area, and createReleasePlan adds an iteration
 * plus an iteration plan to that area. Next, createWorkItem creates or updates one work item per
 * task, and the link methods attach parent and predecessor references to those items. On export,
 * getReleasePlan loads the project area handle, plan and iteration into the same fields, and
 * getWorkItems turns each planned work item into an ImpexBaseObject. Repository access goes
 * through proxyServer, so it must be set first. Re-imports are matched through a per-plan task map
 * cache, which createProjectArea and allItemsCreated clear.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.rcp.dto.impl.DTO_ResolvedWorkItem2Impl;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.tpt.internal.service.util.DateUtil;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IStateTransition;
import com.ibm.team.workitem.common.model.IStateTransitions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Every create and get method overwrites the instance fields below, so two imports or exports run
 * on one instance would mix their project area, iteration, plan and cached task map.
 */
public abstract class AbstractImpexActions {

    public static final int     CLOSED_STATES              = 2;
    private static final Log log = LogFactory.getLog(AbstractImpexActions.class.getName());
    /**
     * Every repository lookup, save and creation goes through this proxy, so setImpexProxyServer
     * must be called before any method other than the date getters.
     */
    protected IImpexProxyService proxyServer = null;
    /**
     * Both set by createProjectArea; getReleasePlan sets only the handle, so createWorkItem and
     * createReleasePlan, which read the resolved projectArea, need createProjectArea to have run.
     */
    protected IProjectAreaHandle  projectAreaHandle = null;
    protected IProjectArea projectArea = null;
    /**
     * Not assigned in this class; while it is null, createWorkItem falls back to project-area or
     * guessed categories instead of the team area's category.
     */
    protected ITeamAreaHandle teamAreaHandle = null;
    protected ITeamArea teamArea = null;
    /**
     * Set by createReleasePlan or getReleasePlan; createWorkItem makes it the target of each new
     * work item, so it stays null on new items if neither ran.
     */
    protected IIterationHandle iterationHandle = null;
    /**
     * Filled either from the parsed import dates in createReleasePlan or from the stored iteration
     * in getReleasePlan; the plan date getters return an empty string while they are null.
     */
    protected Date iterationStartDate = null;
    protected Date iterationEndDate = null;
    protected IIterationPlanRecord planRecord = null;
    /**
     * Only read here: when it is non-blank and resolves to a contributor, that contributor becomes
     * the creator of each new work item.
     */
    protected String managerID = null;
    /**
     * Not assigned in this class; getWorkItemsLinkMap returns whatever a subclass stores here, or
     * null.
     */
    protected Map<String, String> linkMap = null;
    /**
     * Location of the plan record created by createReleasePlan, returned by getPlanUri.
     */
    protected String planUri = null;
    
	/**
	 * Cache Plan ID to map of mspAttributeValue to IWorkItem ID
	 */
	private class TaskMapCache {
		
		/**
		 * Holds the map for a single plan at a time; it is null until the first lookup and after
		 * clearCache.
		 */
		private Map<String, String> fTaskMap = null;
		private String fPlanId = null;
		
		/**
		 * Forces the next getTaskMap call to refetch. Work items that createWorkItem saves are not
		 * added to the cached map, so clearing is what lets a later lookup see them.
		 */
		public void clearCache() {
			fTaskMap = null;
			fPlanId = null;
		}
		
		/**
		 * Refetches only when planId differs from the cached id. For example, lookups for plans A,
		 * A, B, A fetch three times, because the cache holds just the last plan. planId must be
		 * non-null because equals is called on it; checkForIfReimport checks that before calling.
		 */
		private Map<String, String> getTaskMap(String planId) throws TeamRepositoryException {
			if (!planId.equals(fPlanId)) {
				fPlanId = planId;
				fTaskMap = proxyServer.getMspTaskAttributeValues(projectArea, planId);
			}
			return fTaskMap;
		}
	}
    
    /**
     * One cache per instance, shared by every createWorkItem call made during an import.
     */
    private TaskMapCache fTaskMapCache = new TaskMapCache();
    
    public void setImpexProxyServer(IImpexProxyService proxyServer){
        this.proxyServer = proxyServer;
    }
    
    public IImpexProxyService  getImpexProxyServer(){
        return this.proxyServer;
    }

    public String getPlanStartDate(){
        // Appends a fixed 08:00 time to the date-only text of the iteration start, so the plan
        // starts at the beginning of that day.
        return (iterationStartDate != null)? DateUtil.convertToStringNoTime(iterationStartDate)+"T08:00:00" : "";
    }
    
    public String getPlanEndDate(){
        // Appends a fixed 17:00 time to the iteration end date, so the plan ends at the close of
        // that day.
        return (iterationEndDate != null)? DateUtil.convertToStringNoTime(iterationEndDate)+ "T17:00:00" : "";
    }

    /**
     * Reads summary as the name, optional comments as the description, ProcessDefinition as the
     * process id and FP_LOCALE as the locale. It creates the area with the authenticated user as
     * its only administrator and returns the new area's UUID string.
     */
    public String createProjectArea(Map<String, Object> namedValuePair) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(namedValuePair);
        }
    	String projectAreaName = (String) namedValuePair.get("summary");
        // Stays null when the comments key is absent, so the area is then created without a
        // description.
        String projectDescription = null;
        if (namedValuePair.containsKey("comments"))
        	projectDescription = (String) namedValuePair.get("comments");
        String processId = (String) namedValuePair.get("ProcessDefinition");
        IProcessDefinitionHandle processDefinition = proxyServer.findProcessDefinition(processId);
        String processLocale = (String) namedValuePair.get("FP_LOCALE");
        String userAction = null;
        IContributorHandle currentUser = proxyServer.getAuthenticatedContributor2();
        // The administrator list always holds exactly one entry, the UUID of the current user,
        // converted to the array form createProjectArea takes.
        List<String> administratorsList = new ArrayList<String>();
        administratorsList.add(currentUser.getItemId().getUuidValue());
        String[] administrators = administratorsList.toArray(new String[administratorsList.size()]);
        int access = 3;
        projectAreaHandle = proxyServer.createProjectArea(projectAreaName, projectDescription, processDefinition.getItemId().getUuidValue(), processLocale, access, userAction, administrators, null);
        // Resolve and keep the current Project Area for future references
        projectArea = proxyServer.resolveIItemHandle(projectAreaHandle, ResourceProfile.createFullProfile(projectAreaHandle.getItemType()));

		// Cached task maps came from the previous project area, since getTaskMap queries with
		// projectArea, so they are dropped once the area changes.
		fTaskMapCache.clearCache();
        return projectArea.getItemId().getUuidValue();
    }

    /**
     * Requires createProjectArea to have run first, because it reads the development line from
     * projectArea. Parsed dates go into the fields read by getPlanStartDate and getPlanEndDate. It
     * returns the UUID of the new iteration plan record.
     */
    public String createReleasePlan(Map<String, Object> namedValuePair) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(namedValuePair);
        }
    	String iterationName = (String) namedValuePair.get("summary");
        iterationStartDate = DateUtil.convertToDateWithTime((String) namedValuePair.get("startDate"));
        iterationEndDate = DateUtil.convertToDateWithTime((String) namedValuePair.get("finishDate"));

        IProcessItem parentProcessItem = null;
        IIteration iteration = (IIteration)IIteration.ITEM_TYPE.createItem();
        // The iteration id is the fixed string "1" for every iteration created here; only the name
        // comes from the input.
        iteration.setId("1");
        iteration.setName(iterationName);
        iteration.setStartDate(iterationStartDate);
        iteration.setEndDate(iterationEndDate);
        iteration.setHasDeliverable(true);
        // Get the (working copy) of the Project Dev Line
        IDevelopmentLineHandle devLineHandle = projectArea.getProjectDevelopmentLine();
        IDevelopmentLine devLine = proxyServer.resolveIItemHandle(devLineHandle, ResourceProfile.createFullProfile(devLineHandle.getItemType()));
        // Resolved items cannot be edited, so the iteration is added to a working copy, which
        // saveProcessItems then stores together with the new iteration.
        devLine = (IDevelopmentLine) devLine.getWorkingCopy();
        devLine.addIteration(iteration);
        // The link is set on both sides: the line lists the iteration and the iteration names its
        // line.
        iteration.setDevelopmentLine(devLine);
        parentProcessItem = devLine;

        proxyServer.saveProcessItems(iteration, parentProcessItem);
        this.iterationHandle = (IIterationHandle) iteration.getItemHandle();
        // The plan is created only after saveProcessItems has stored the iteration, so the plan
        // refers to a saved iteration handle.
        this.planRecord = proxyServer.createIterationPlan(this.iterationHandle, iterationName, projectArea);
        planUri = proxyServer.getItemLocation(this.planRecord);
        return this.planRecord.getItemId().getUuidValue();
    }

    /**
     * Builds the key that identifies a task across imports by joining ProjectName, ProjectID and
     * ID with slashes. For example, "Build", "7" and "12" give "Build/7/12". A missing key becomes
     * the text "null" through string concatenation.
     */
    private String getMSPTaskAttributeValue(Map<String, Object> namedValuePair) {
        String projectName = (String) namedValuePair.get("ProjectName");
        String projectId = (String) namedValuePair.get("ProjectID");
		String taskId = (String) namedValuePair.get("ID");
		String mspTaskAttributeValue = projectName + "/" + projectId + "/" + taskId;
		return mspTaskAttributeValue;
    }

	/**
	 * Returns the id of the existing work item that an incoming task maps to, or null when none is
	 * found. A WorkItemID from the data is used only when PlanIdInXML and PlanId are not both
	 * present and different. Otherwise, and when that id is absent, the task key is looked up in
	 * the cached map for PlanId.
	 */
	private String checkForIfReimport(Map<String, Object> namedValuePair, String mspTaskAttributeValue) throws TeamRepositoryException {
        boolean bDiffPlan = false;
    	String planIdInXML = (String) namedValuePair.get("PlanIdInXML");
    	String planId = (String) namedValuePair.get("PlanId");
    	if ((planIdInXML != (String) null) && (planId != (String) null)) {
    		// Example: PlanIdInXML "p1" and PlanId "p2" set bDiffPlan, so a WorkItemID of "40" is
    		// ignored as belonging to the other plan, and "Build/7/12" is looked up in the map for
    		// "p2".
    		bDiffPlan = !(planIdInXML.equals(planId));
        }
		String workItemId = null;
        if (!bDiffPlan) {
        	workItemId = (String) namedValuePair.get("WorkItemID");
        }

        if (workItemId == null) {
    		// use the MSP task value to see if the workitem exists, maybe not in THIS plan, so get all updated to date
   			// use the MSP value to see if the workitem exists and return the workitem ID
            if (planId != null) {
            	Map<String, String> taskIdMap = fTaskMapCache.getTaskMap(planId);
            	workItemId = taskIdMap.get(mspTaskAttributeValue);
            }
        }
        
        return workItemId;
    }
    
    /**
     * Returns the numeric id of the work item as a decimal string. If checkForIfReimport finds an
     * existing item, that item is updated and no new item is created. Otherwise a new item of
     * workItemType is filled from the map, given a category and the current iteration, tagged with
     * the task key and saved.
     */
    public String createWorkItem(Map<String, Object> namedValuePair) throws TeamRepositoryException {
        if (log.isTraceEnabled()) {
            log.trace(namedValuePair);
        }

		String mspTaskAttributeValue = getMSPTaskAttributeValue(namedValuePair);
		String workItemId = checkForIfReimport(namedValuePair, mspTaskAttributeValue);

		if (workItemId != null) {	
			// we did find the workitem so update it
			IWorkItem workItem = proxyServer.findWorkItemById(workItemId, ResourceProfile.createFullProfileForWorkItem());
			// If the id no longer resolves to a work item, control falls through and a new item is
			// created for the task.
			if (workItem != null) {
	            updateImportedWorkItem(namedValuePair, workItem);
				// Marks the caller's map so it can tell an updated existing item from a newly
				// created one.
				namedValuePair.put("isDup", "TRUE");
				return Integer.toString(workItem.getId());
			}
		}
        String workItemType = (String) namedValuePair.get("workItemType");
        IWorkItem newWI = proxyServer.createWorkItem(projectArea, workItemType);
        ((WorkItem)newWI).setItemId(UUID.generate());
        String summary = (String) namedValuePair.get("summary");
        newWI.setHTMLSummary(XMLString.createFromPlainText(summary));
        // Effort is whole hours, converted to milliseconds, and is applied only when the
        // setEstimate key is present, whatever its value. For example, "6" gives 6*60*60*1000 =
        // 21,600,000. Text that is not a number throws NumberFormatException.
        if (namedValuePair.containsKey("effort") && namedValuePair.get("effort").equals("") == false) {
            if (namedValuePair.containsKey("setEstimate")) { 
              Integer effort = Integer.valueOf((String) namedValuePair.get("effort"));
              newWI.setDuration(effort.longValue() *60*60*1000);
            }
        }
        // Actual effort is converted the same way, hours to milliseconds, and stored in the
        // timeSpent attribute rather than the duration.
        if (namedValuePair.containsKey("actualEffort") && namedValuePair.get("actualEffort").equals("") == false) {
            if (namedValuePair.containsKey("setEstimate")) { 
              Integer actualEffort = Integer.valueOf((String) namedValuePair.get("actualEffort"));
              newWI.setValue(proxyServer.getAttribute(newWI, "timeSpent"), actualEffort.longValue() *60*60*1000);
            }
        } 

        // The sequence value is copied unchanged; it is null when the key is absent.
        newWI.setValue(proxyServer.getAttribute(newWI, "internalSequenceValue"), namedValuePair.get("SequenceValue"));

        //CONSTRAINT TYPE
        try {
          // A constraint is written only when the work item type has the constraint attributes and
          // the input gives both a type and a date. Only StartNoEarlierThan and FinishNoLaterThan
          // map to stored literals; any other type is ignored.
          IAttribute constraintTypeAttribute = proxyServer.getAttributeForType(newWI, "com.ibm.team.apt.attribute.constrainttype");
          if(constraintTypeAttribute != null && namedValuePair.containsKey("constraintType")){
            String constraintType = (String) namedValuePair.get("constraintType");
            IAttribute constraintDateAttribute = proxyServer.getAttribute(newWI, "com.ibm.team.apt.attribute.constraintdate");
            if(constraintDateAttribute != null) {
              if(constraintType.equals("StartNoEarlierThan") && namedValuePair.containsKey("constraintDate")) {
                proxyServer.setAttributeValue(newWI, "com.ibm.team.apt.attribute.constrainttype", "constraintEnum.literal.snet");
                proxyServer.setAttributeValue(newWI, "com.ibm.team.apt.attribute.constraintdate", new Timestamp(DateUtil.convertToCalendarWithTime((String) namedValuePair.get("constraintDate")).getTimeInMillis()));
              } else if(constraintType.equals("FinishNoLaterThan") && namedValuePair.containsKey("constraintDate")) {
                proxyServer.setAttributeValue(newWI, "com.ibm.team.apt.attribute.constrainttype", "constraintEnum.literal.fnlt");
                proxyServer.setAttributeValue(newWI, "com.ibm.team.apt.attribute.constraintdate", new Timestamp(DateUtil.convertToCalendarWithTime((String) namedValuePair.get("constraintDate")).getTimeInMillis()));
              }
            }
          }
        
          // Due dates of 16 characters or fewer are skipped. A ParseException here or in the
          // constraint dates is rethrown wrapped as TeamRepositoryException.
          if(namedValuePair.containsKey("duedate") && ((String) namedValuePair.get("duedate")).length() > 16) {
            newWI.setDueDate(new Timestamp(DateUtil.convertToCalendarWithTime((String) namedValuePair.get("duedate")).getTimeInMillis()));
          }
        } catch ( ParseException e ) {
          throw new TeamRepositoryException( e );
        }
        
        if(namedValuePair.containsKey("owner")) {
          String owner = (String) namedValuePair.get("owner");
          if(owner != null && owner.trim().length() > 0) {
            // Owners are matched by user id; when no contributor is found, the work item keeps its
            // default owner.
            IContributorHandle contributor = proxyServer.getContributorByUserID(owner);
            if(contributor != null)
              newWI.setOwner(contributor);
          }
        }
        if(this.managerID != null && this.managerID.trim().length() > 0)  {
          IContributorHandle contributor = proxyServer.getContributorByUserID(this.managerID);
          if(contributor != null)
            newWI.setCreator(contributor);
        }
        if(namedValuePair.containsKey("comments")) {
          String commentText = (String) namedValuePair.get("comments");
          if(commentText != null && commentText.trim().length() > 0) 
            newWI.setHTMLDescription(XMLString.createFromPlainText(commentText));
        }
        
		String doneStateId = null;
		// A done state is chosen only when PercentComplete is exactly 100 and
		// resolveCompletedTasks is "true". For example, "100" with "true" and a doneState id uses
		// that state, while "99" keeps the imported state name.
		String percentCompleteStr = (String) namedValuePair.get("PercentComplete");
		if (percentCompleteStr != null && !percentCompleteStr.isEmpty()) {
			int percentComplete = Integer.parseInt((String) namedValuePair.get("PercentComplete"));
	        if(percentComplete == 100) {
	        	String resolveCompletedTasks = (String) namedValuePair.get("resolveCompletedTasks");
	        	if (resolveCompletedTasks.equals("true")) {
					doneStateId = (String) namedValuePair.get("doneState");
		            if (doneStateId == null && log.isTraceEnabled()) {
		                log.trace("Resolved state for completed tasks not provided");
		            }
	        	}
	        }
		}
        

        // The done-state substitution happens only inside this block, so it has an effect only
        // when the input also carries a non-blank state.
        if(namedValuePair.containsKey("state")) {
          String state = (String) namedValuePair.get("state");
          if(state != null && state.trim().length() > 0) {
        	IWorkflowInfo info = proxyServer.findWorkflowInfo(newWI);
    		Identifier<IState> doneState;
    		if (doneStateId != null) {
    			doneState = Identifier.create(IState.class, doneStateId);
    			// The done state's display name replaces the imported state name, so the name
    			// matching below picks that state.
    			state = info.getStateName(doneState);
    		}
            Identifier[] states = info.getAllStateIds();
            if(states != null) {
              // States are matched by display name, and the first state whose name matches wins;
              // with no match the item keeps its initial state.
              for (Identifier<IState> stateId : states) {
                if(state.equals(info.getStateName(stateId))) {
                  newWI.setState2(stateId);
                  break;
                }
              }
            }
          }
        }
        
        // Category choice, in order: the team area's category; otherwise the project area's
        // category; otherwise a guessed category. If nothing is guessed, the first team area that
        // has a category is used, and failing that a category is created and the guess is retried.
        if(teamAreaHandle != null) {
          newWI.setCategory(proxyServer.getCategory(teamAreaHandle));
        } else {
          boolean catFound = false;
          if(proxyServer.getCategory(projectAreaHandle) != null)
            newWI.setCategory(proxyServer.getCategory(projectAreaHandle));
          else {
            if(proxyServer.guessCategory(newWI) == null) {
              for (Object teamArea : projectArea.getTeamAreas()) {
                if(proxyServer.getCategory((ITeamAreaHandle)teamArea) != null) {
                  newWI.setCategory(proxyServer.getCategory((ITeamAreaHandle) teamArea));
                  catFound = true;
                  break;
                }
              }
              if(!catFound) {
                // A category is created only when every earlier choice failed, and then
                // guessCategory is asked again for the new item.
                proxyServer.createCategory(projectArea, null, null);
                newWI.setCategory(proxyServer.guessCategory(newWI));
              }
            } else {
              newWI.setCategory(proxyServer.guessCategory(newWI));
            }
          }
        }
        
        newWI.setTarget(this.iterationHandle);
        // The task key is stored in a custom attribute when one can be created; it is the same
        // value checkForIfReimport looks up in the task map.
        IAttribute attribute = proxyServer.createMspTaskAttribute(projectAreaHandle);
        if (attribute != null) {
            newWI.addCustomAttribute(attribute);
            newWI.setValue(attribute, mspTaskAttributeValue);
        }
        proxyServer.saveWorkItem(newWI, null);
        // The numeric id exists only after the save, and it is written back only when the task has
        // a Parent key, so later link calls on this map can find the child.
        if(namedValuePair.containsKey("Parent"))
          namedValuePair.put("WorkItemID", Integer.toString(newWI.getId()));

        return Integer.toString(newWI.getId());
    }

    /**
     * Creates nothing and always returns "1".
     */
    public String createCalenderForUser(Map<String, Object> namedValuePair) throws Exception {
        return "1";
    }
    
    /**
     * Does nothing when createNewTasksOnly is "true". Otherwise it compares summary, estimate and
     * time spent with the imported values, sets the due date, and saves the working copy once,
     * only if toBeSaved was set. The key must be present, because equals is called on its value.
     */
    private void updateImportedWorkItem(Map<String, Object> namedValuePair, IWorkItem workItem) throws TeamRepositoryException {
    	// Be sure to work on a working copy
    	boolean toBeSaved = false;
    	IWorkItem workitemWorkingCopy = (IWorkItem) workItem.getWorkingCopy();
        String createNewTasksOnly = (String) namedValuePair.get("createNewTasksOnly");
    	if (createNewTasksOnly.equals("true") == false) {
	        String summary = (String) namedValuePair.get("summary");
	        if (workitemWorkingCopy.getHTMLSummary().equals(XMLString.createFromPlainText(summary)) == false) {
	        	workitemWorkingCopy.setHTMLSummary(XMLString.createFromPlainText(summary));
	        	toBeSaved = true;
	        }
	        if (namedValuePair.containsKey("effort") && namedValuePair.get("effort").equals("") == false) {
	            if (namedValuePair.containsKey("setEstimate")) { 
	              Integer effort = Integer.valueOf((String) namedValuePair.get("effort"));
	              long effortInMs = effort.longValue() *60*60*1000;
				  // The duration is replaced only while the item is unresolved, so resolved items
				  // keep their recorded estimate.
				  if (effortInMs != workitemWorkingCopy.getDuration() && workitemWorkingCopy.getResolutionDate() == null) {
					  workitemWorkingCopy.setDuration(effort.longValue() *60*60*1000);
					  toBeSaved = true;
				  }
				  // A corrected estimate other than -1 is reset to -1, so the new imported
				  // estimate is the one getWorkItems exports, because it uses a corrected estimate
				  // only when it is not -1.
				  Long correctedEstimate = (Long)workitemWorkingCopy.getValue(proxyServer.getAttribute(workitemWorkingCopy, "correctedEstimate"));
				  if (correctedEstimate != null && correctedEstimate.longValue() != -1) {
					  workitemWorkingCopy.setValue(proxyServer.getAttribute(workitemWorkingCopy, "correctedEstimate"), (long)-1);
					  toBeSaved = true;
				  }
	            }
	        }
	        if (namedValuePair.containsKey("actualEffort") && namedValuePair.get("actualEffort").equals("") == false) {
	            if (namedValuePair.containsKey("setEstimate")) { 
	              Integer actualEffort = Integer.valueOf((String) namedValuePair.get("actualEffort"));
				  Long timeSpent = (Long)workitemWorkingCopy.getValue(proxyServer.getAttribute(workitemWorkingCopy, "timeSpent"));
				  long newTimeSpent = actualEffort.longValue() *60*60*1000;
				  if (newTimeSpent != timeSpent.longValue()) {
	                workitemWorkingCopy.setValue(proxyServer.getAttribute(workitemWorkingCopy, "timeSpent"), newTimeSpent);
	                toBeSaved = true;
				  }
	            }
	        }
	        // A valid due date always marks the item for saving, even when the value is unchanged.
	        if(namedValuePair.containsKey("duedate") && ((String) namedValuePair.get("duedate")).length() > 16) {
	            try {
	                workitemWorkingCopy.setDueDate(new Timestamp(DateUtil.convertToCalendarWithTime((String) namedValuePair.get("duedate")).getTimeInMillis()));
					toBeSaved = true;
	            } catch ( ParseException e ) {
	              throw new TeamRepositoryException( e );
	            }
	        }
	        // The id is put back into the map so later link calls on the same map find this work
	        // item.
	        namedValuePair.put("WorkItemID", Integer.toString(workItem.getId()));
	        if (toBeSaved) {
		        // References are resolved from the stored item and saved with the working copy, so
		        // existing links are kept.
		        IWorkItemReferences references = proxyServer.resolveWorkItemReferences(workItem);
		        proxyServer.saveWorkItemWithReferences(workitemWorkingCopy, references, null);
	        }
    	}
    }

    /**
     * Wraps the single map in a one-element list, so it follows the same link path as
     * addLinksToWorkItem.
     */
    public String updateWorkItem(Map<String, Object> namedValuePair) throws Exception {
        List<Map<String, Object>> namedValuePairs = new ArrayList<Map<String, Object>>(1);
        namedValuePairs.add(namedValuePair);
    	return addLinksToWorkItem(namedValuePairs);
    }


    /**
     * Applies every map in the list to the one work item named by WorkItemID in the first map. A
     * parent link is written only when addParent reports a change, but each WorkItemDependsOn adds
     * a predecessor reference. All changes are saved in one save, and only if there was one. An
     * empty list returns "" without any lookup.
     */
    public String addLinksToWorkItem(List<Map<String, Object>> namedValuePairs) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(namedValuePairs);
        }
		if (namedValuePairs.size() == 0) {
	        return "";
		}
        // Find the work item
    	Map<String, Object> firstNameValuePair = namedValuePairs.get(0);
        String workItemID = (String) firstNameValuePair.get("WorkItemID");
        IWorkItem updateWI = proxyServer.findWorkItemById(workItemID, ResourceProfile.createFullProfileForWorkItem());
        IWorkItemReferences references = proxyServer.resolveWorkItemReferences(updateWI);
    	// Be sure to work on a working copy
        IWorkItem workitemWorkingCopy = (IWorkItem) updateWI.getWorkingCopy();
    	boolean toBeSaved = false; // track if we actually have changed anything.
    	// add parent relationship link if there is one
		for (Map<String, Object> namedValuePair : namedValuePairs ) {
	        if (namedValuePair.containsKey("WorkItemParent")) {
	        	if (addParent(workItemID, namedValuePair, references)) {
					toBeSaved = true;
	        	}
	        }
	        // add predecessor relationship link if there is one
	        if (namedValuePair.containsKey("WorkItemDependsOn")) {
	        	ILinkType schedulePredecessorLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.schedulePredecessor");
	            IEndPointDescriptor predecessorDescriptor = schedulePredecessorLinkType.getTargetEndPointDescriptor();
	            String predecessorWorkItemID = (String) namedValuePair.get("WorkItemDependsOn");
	            IWorkItem predecessorWorkItem = proxyServer.findWorkItemById(predecessorWorkItemID, ResourceProfile.createFullProfileForWorkItem());
	            // The predecessor is referenced through the target end of the schedule predecessor
	            // link type.
	            IItemReference newReference = WorkItemLinkTypes.createWorkItemReference(predecessorWorkItem);
	            references.add(predecessorDescriptor, newReference);
				toBeSaved = true;
	        }
		}
		if (toBeSaved) {
            proxyServer.saveWorkItemWithReferences(workitemWorkingCopy, references, null);
		}
		return Integer.toString(updateWI.getId());
    }

    /**
     * Returns true only when it changed the references. If the item's first existing parent has
     * the same item id as the imported parent, nothing changes. Otherwise every existing parent
     * link is cleared and one reference to the imported parent is added. Nothing is saved here;
     * the caller saves.
     */
    private boolean addParent(String workItemID, Map<String, Object> namedValuePair, IWorkItemReferences references) throws TeamRepositoryException {
        ILinkType parentChildLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.parentworkitem");
        IEndPointDescriptor childDescriptor = parentChildLinkType.getTargetEndPointDescriptor();
        
        String parentWorkItemID = (String) namedValuePair.get("WorkItemParent");
        IWorkItemHandle parentWorkItemHandle = proxyServer.findWorkItemById(parentWorkItemID, ResourceProfile.createSmallProfileForWorkItem());

        boolean toBeSaved = false;
        // The check leaves references unchanged when the map has no parent id.
        if (parentWorkItemID != null) {
        	boolean parentChanged = true;
            List<IReference> oldParentRefs = references.getReferences(WorkItemEndPoints.PARENT_WORK_ITEM);
            if (!oldParentRefs.isEmpty()) {
                // There should only be one
                IReference reference = oldParentRefs.get(0);
                IItemReference itemReference = (IItemReference) reference;
                IItemHandle currentParent = itemReference.getReferencedItem();
                if (currentParent.getItemId().equals(parentWorkItemHandle.getItemId())) {
                	parentChanged = false;
                }
            }
            if (parentChanged) {
            	// Clearing before adding leaves exactly one parent link, not the old and new
            	// parents side by side.
            	references.set(WorkItemEndPoints.PARENT_WORK_ITEM, null);
                IItemReference newParentReference = IReferenceFactory.INSTANCE.createReferenceToItem(parentWorkItemHandle);
                references.add(childDescriptor, newParentReference);
                toBeSaved = true;
            }
        }
        return toBeSaved;
    }
    
    /**
     * Only removes links: if the item has a parent and the map names no parent, or a different
     * one, the parent link is cleared and the item is saved. Adding the new parent is left to
     * addParent or updateWorkItemParent.
     */
    public void removeDeletedParentRelationships(Map<String, Object> namedValuePair) throws Exception
    {
        // Find the work item
        String workItemID = (String) namedValuePair.get("WorkItemID");
        IWorkItem updateWI = proxyServer.findWorkItemById(workItemID, ResourceProfile.createFullProfileForWorkItem());
        IWorkItemReferences references = proxyServer.resolveWorkItemReferences(updateWI);

        // remove the existing parent link if it no longer matches the imported parent
        List<IReference> oldParentRefs = references.getReferences(WorkItemEndPoints.PARENT_WORK_ITEM);
        if (!oldParentRefs.isEmpty()) {
        	// We should only ever have one parent
        	IWorkItemHandle newParentWorkItemHandle = null;
        	if (namedValuePair.containsKey("WorkItemParent")) {
        		String newParentWorkItemID = (String) namedValuePair.get("WorkItemParent");
        		newParentWorkItemHandle = proxyServer.findWorkItemById(newParentWorkItemID, ResourceProfile.createSmallProfileForWorkItem());
        	}
        	IReference reference = oldParentRefs.get(0);
        	IItemReference itemReference = (IItemReference) reference;
        	IItemHandle currentParent = itemReference.getReferencedItem();
        	// For example, a stored parent with id 20 and an imported parent with id 20 keep the
        	// link, while an imported 21, or no WorkItemParent key, removes it.
        	if (newParentWorkItemHandle == null || !currentParent.getItemId().equals(newParentWorkItemHandle.getItemId())) {
        		// the new parent reference is not the same as the original parent reference so it or they are null so remove the parent
        		references.set(WorkItemEndPoints.PARENT_WORK_ITEM, null);
                // Be sure to work on a working copy
                IWorkItem workitemWorkingCopy = (IWorkItem) updateWI.getWorkingCopy();
        		proxyServer.saveWorkItemWithReferences(workitemWorkingCopy, references, null);
        	}
        }
    }

    // remove any predecessors that are in WI but not in the imported data
    public void removeDeletedPredecessors(String workItemId, List<Map<String, Object>> predecessors) throws TeamRepositoryException {
        
    	// The predecessors list belongs to the caller and is changed in place. Entries whose work
    	// item is already linked are removed from it, and existing links missing from it are
    	// deleted. For example, existing links A and B with input B and C delete A and leave only
    	// C in the list, which is the link still to be added.
    	IWorkItem updateWI = proxyServer.findWorkItemById(workItemId, ResourceProfile.createFullProfileForWorkItem());
        IWorkItemReferences references = proxyServer.resolveWorkItemReferences(updateWI);
        
        List<IReference> oldPredecessorRefs = references.getReferences(WorkItemEndPoints.PREDECESSOR_WORK_ITEMS);
        boolean referencesUpdated = false;
        
        // Keys are work item UUIDs, so the existing references, which carry item ids, can be
        // matched against input that carries numeric ids.
        Map<String, Map<String, Object>> predecessorsByUUID = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> namedValuePair : predecessors) {
            String newLinkWorkItemID = (String) namedValuePair.get("WorkItemDependsOn");
            IWorkItemHandle newLinkWorkItemHandle = proxyServer.findWorkItemById(newLinkWorkItemID, ResourceProfile.createSmallProfileForWorkItem());
            predecessorsByUUID.put(newLinkWorkItemHandle.getItemId().getUuidValue(), namedValuePair); // add predecessor to map based on WI uuid
		}
		
        for (IReference reference : oldPredecessorRefs)
        {
            IItemReference itemReference = (IItemReference) reference;
            IItemHandle currentLink = itemReference.getReferencedItem();
            String uuid = currentLink.getItemId().getUuidValue();
            if (predecessorsByUUID.containsKey(uuid)) { // found the existing predecessor in WI data
            	predecessors.remove(predecessorsByUUID.get(uuid)); // remove matching Map record from input list
            } else { // delete the reference from the WI
                referencesUpdated = true;
            	references.remove(itemReference);
            }
        }
    
	    // The item is saved only when at least one predecessor reference was removed.
	    if (referencesUpdated) {
	        // Be sure to work on a working copy
		    IWorkItem workitemWorkingCopy = (IWorkItem) updateWI.getWorkingCopy();
			proxyServer.saveWorkItemWithReferences(workitemWorkingCopy, references, null);
		}
    }
    
    /**
     * Unlike addParent, this adds the parent reference without checking or clearing an existing
     * parent, and it always saves.
     */
    public String updateWorkItemParent(Map<String, Object> namedValuePair) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(namedValuePair);
        }
        ILinkType parentChildLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.parentworkitem");
        IEndPointDescriptor childDescriptor = parentChildLinkType.getTargetEndPointDescriptor();
        // Find the work item
        String workItemID = (String) namedValuePair.get("WorkItemID");
        IWorkItem updateWI = proxyServer.findWorkItemById(workItemID, ResourceProfile.createFullProfileForWorkItem());
        IWorkItemReferences references = proxyServer.resolveWorkItemReferences(updateWI);
        IWorkItem workitemWorkingCopy = (IWorkItem) updateWI.getWorkingCopy();
        // add parent relationship link
        String parentWorkItemID = (String) namedValuePair.get("WorkItemParent");
        IWorkItemHandle parentWorkItemHandle = proxyServer.findWorkItemById(parentWorkItemID, ResourceProfile.createSmallProfileForWorkItem());

        IItemReference newParentReference = IReferenceFactory.INSTANCE.createReferenceToItem(parentWorkItemHandle);
        references.add(childDescriptor, newParentReference);
        proxyServer.saveWorkItemWithReferences(workitemWorkingCopy, references, null);
        return Integer.toString(updateWI.getId());
    }

    /**
     * Intentionally empty; there is nothing to release.
     */
    public void cleanUp() throws Exception {
        // Not needed
    }

    public Map<String, String> getWorkItemsLinkMap() {
        return linkMap;
    }

    public String getPlanUri() {
    	return planUri;
    }
    
    /**
     * Loads the plan named by Plan_ID in the project area named by PROJECT_ID, using only the
     * first value of each parameter. It sets projectAreaHandle, planRecord, iterationHandle and
     * the iteration dates that getWorkItems and the plan date getters read. The returned object
     * sets its date properties to null; its ID and Name come from the plan record.
     */
    public ImpexBaseObject getReleasePlan(Map<String, String[]> params) throws Exception {
        ImpexBaseObject obj = new ImpexBaseObject();
        obj.setType("cpf:plan");
        String projectAreaName = params.get("PROJECT_ID")[0];
        String planId = params.get("Plan_ID")[0];
        this.projectAreaHandle = proxyServer.getProjectArea(projectAreaName);
        this.planRecord = proxyServer.getIterationPlan(planId);
        this.iterationHandle = planRecord.getIteration();
        IIteration iteration = proxyServer.resolveIItemHandle(this.iterationHandle, ResourceProfile.createFullProfile(this.iterationHandle.getItemType()));
        this.iterationStartDate = iteration.getStartDate();
        this.iterationEndDate = iteration.getEndDate();
        obj.setProperty("StartDate", null);
        obj.setProperty("FinishDate", null);
        obj.setProperty("ID", planRecord.getItemId().getUuidValue());
        obj.setProperty("Name", planRecord.getName());
        if (log.isTraceEnabled()) {
            log.trace(obj.getNamedValuePair());
        }
        return obj;
    }

    /**
     * Requires getReleasePlan to have run, because it reads projectAreaHandle and planRecord. It
     * builds one object per planned work item, keyed by the numeric id as a string, and converts
     * durations to whole hours. The map always contains an entry with key "0".
     */
    public Map<String, ImpexBaseObject> getWorkItems(Map<String, String[]> params) throws Exception {
        Map<String, IImpexProxyService.PlanningAttributes> planningAttributesMap = null;
        // Scheduled start and finish dates come only from these planning attributes, so without
        // contentItemId they stay empty unless a constraint below fills them.
        String[] contentItemId = params.get("contentItemId");
        if(contentItemId != null && contentItemId[0] != null)
           planningAttributesMap = proxyServer.getPlanningAttributesForExport(contentItemId[0]);
        Map<String, ImpexBaseObject> listObjs = new HashMap<String, ImpexBaseObject>();
        Object[] results = proxyServer.getPlannedWorkItems(projectAreaHandle.getItemId().getUuidValue(), planRecord);
        for (Object wiDTO : results) {
            IWorkItem wi = ((DTO_ResolvedWorkItem2Impl) wiDTO).getWorkItem();
            wi = proxyServer.resolveIItemHandle(wi, ResourceProfile.createFullProfileForWorkItem());
            ImpexBaseObject obj = new ImpexBaseObject();
            obj.setType("cpf:workitem");
            obj.setProperty("ID", Integer.toString(wi.getId()));
            obj.setProperty("summary", wi.getHTMLSummary().getPlainText());
            String ownerName = ((IContributor) proxyServer.resolveIItemHandle(wi.getOwner(),
                    ResourceProfile.createFullProfile(IContributor.ITEM_TYPE))).getName();
            obj.setProperty("owner", ownerName);
            obj.setProperty("comments", wi.getHTMLDescription().getPlainText());
            if (wi.getDueDate() != null)
                obj.setProperty("deadline", DateUtil.convertToStringNoTime(wi.getDueDate()));
            
            int noOfdays = new Long(wi.getDuration() / (1000*60*60)).intValue();
            noOfdays = (noOfdays / 8)-1;

            // Integer division truncates, so 90 minutes of duration export as 1 hour. A corrected
            // estimate replaces it unless it holds -1.
            Long estimate = new Long(wi.getDuration() / (1000*60*60)); // hours, as that is what the plan uses
            Long correctedEstimate = new Long(((Long)wi.getValue(proxyServer.getAttribute(wi, "correctedEstimate"))).longValue());
            if(correctedEstimate.longValue() != -1) 
              estimate = correctedEstimate/(1000*60*60);
            
            obj.setProperty("estimate", estimate.toString());
            String startDateStr = "" ;
            String endDateStr = "";
            if(planningAttributesMap != null) {
              IImpexProxyService.PlanningAttributes planningAttributes = planningAttributesMap.get(Integer.toString(wi.getId()));
              if(planningAttributes != null) {
                if(planningAttributes.accumulatedStart != null){
                  Date startDate = new Date(planningAttributes.accumulatedStart);
                  startDateStr = DateUtil.convertToStringWithTime(startDate);
                }
                if(planningAttributes.accumulatedEnd != null){
                  Date endDate = new Date(planningAttributes.accumulatedEnd);
                  endDateStr = DateUtil.convertToStringWithTime(endDate);
                }
              }
            }
            obj.setProperty("startDate", startDateStr);
            obj.setProperty("finishDate", endDateStr);
            Long timespent = new Long(((Long)wi.getValue(proxyServer.getAttribute(wi, "timeSpent"))).longValue() / (1000*60*60)); // hours
            obj.setProperty("actualEffort", timespent.toString());
            String date = "";
            // Percent complete is the share of time spent in the estimate. For example, estimate 8
            // and time spent 2 give "25". Spent equal to or above the estimate gives "100", and so
            // does the case where both are zero.
            String pc = "0";
            if(timespent >= estimate) {
              pc = "100";
            } else if(estimate > 0){
              pc = (new Long((timespent.longValue()*100)/estimate.longValue()).toString());
            }
            // A resolved item, or one with time spent but no positive estimate, is reported as
            // fully complete whatever the ratio.
            if (wi.getResolutionDate() != null || (estimate <= 0 && timespent > 0)) {
            	pc = "100";
            }
            // The actual start is the date of the first state transition into a state of group 4
            // in its target workflow, with a fixed 08:00 time; it stays empty if no such
            // transition exists.
            String actualstartDate = "";
            IStateTransitions stateTransitions = wi.getStateTransitions();
            if (stateTransitions != null) {
	            List<IStateTransition> stateTransitionList = stateTransitions.getAll();
	            for (IStateTransition stateTransition : stateTransitionList) {
	                String targetWorkflowId = stateTransition.getTargetWorkflowId();
	                if (targetWorkflowId != null) {
		                IWorkflowInfo workflowInfo = proxyServer.findCombinedWorkflowInfo(wi, targetWorkflowId);
		                if (workflowInfo != null) {
		                	// group 4: in-progress states
		                	boolean stateGroupContains = workflowInfo.stateGroupContains(4, stateTransition.getTargetStateId());    
		                	if (stateGroupContains) {
			                    actualstartDate = DateUtil.convertToStringNoTime(stateTransition.getTransitionDate()) + "T08:00:00";
		                		break;
		                	}
		                }
	                }
	            }
            }
            obj.setProperty("actualStartDate", actualstartDate);
            // date is never reassigned, so actualFinishDate is always the empty string.
            obj.setProperty("actualFinishDate", date);
            obj.setProperty("percentageComplete", pc);
            // Remaining estimate is estimate minus time spent, floored at zero. For example, 8 and
            // 2 give "6", and 8 and 10 give "0".
            String re = timespent >= estimate ? "0" : new Long(estimate-timespent).toString();
            obj.setProperty("remainingEstimate", re);
            IWorkflowInfo info = proxyServer.findWorkflowInfo(wi);
            obj.setProperty("state", info.getStateName(wi.getState2()));

            // The parent link's target end gives the parent, its source end gives the children,
            // and the related-artifact target end gives linked URIs.
            ILinkType parentChildLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.parentworkitem");
            IEndPointDescriptor parentDescriptor = parentChildLinkType.getTargetEndPointDescriptor();
            IEndPointDescriptor childDescriptor = parentChildLinkType.getSourceEndPointDescriptor();
            ILinkType schedulePredecessorLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.schedulePredecessor");
            IEndPointDescriptor predecessorDescriptor = schedulePredecessorLinkType.getTargetEndPointDescriptor();
            ILinkType relatedArtifactLinkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.relatedartifact");
            IEndPointDescriptor fpDescriptor = relatedArtifactLinkType.getTargetEndPointDescriptor();
            IWorkItemReferences references = proxyServer.resolveWorkItemReferences((IWorkItemHandle) wi.getWorkingCopy());
            if (references.hasReferences(parentDescriptor)) {
              // Only the first parent reference is exported.
              IReference parentReference = references.getReferences(parentDescriptor).get(0);
              IWorkItem parentWI;
              if (parentReference.isItemReference()) {
                try {
                  parentWI = (IWorkItem) proxyServer.resolveIItemHandle((IItemHandle) parentReference.resolve(), ResourceProfile.createFullProfileForWorkItem());
                  obj.setProperty("parent", Integer.toString(parentWI.getId()));
                } catch ( PermissionDeniedException e ) {
                }
              }
            }
            if (references.hasReferences(childDescriptor)) {
              // The children list starts and ends with a semicolon, for example ";12;15;", while
              // predecessors are joined without them, for example "12;15".
              String childrenIds = ";";
              List<IReference> childList = references.getReferences(childDescriptor);
              for (IReference childReference : childList) {
                if (childReference.isItemReference()) {
                  try {
                    IWorkItem childWI = (IWorkItem) proxyServer.resolveIItemHandle((IItemHandle) childReference.resolve(), ResourceProfile.createFullProfileForWorkItem());
                    childrenIds = childrenIds + Integer.toString(childWI.getId()) + ";";
                  } catch ( PermissionDeniedException e ) {
                  }
                }
              }
              obj.setProperty("children", childrenIds);
            }
            if (references.hasReferences(predecessorDescriptor)) {
              String predecessorId = "";
              List<IReference> predecessorList = references.getReferences(predecessorDescriptor);
              for (IReference predecessorReference : predecessorList) {
                if (predecessorReference.isItemReference()) {
                  IWorkItem predessorWI = (IWorkItem) proxyServer.resolveIItemHandle((IItemHandle) predecessorReference.resolve(), ResourceProfile.createFullProfileForWorkItem());                                      
                  if(predecessorId.equals("")) {
                      predecessorId = Integer.toString(predessorWI.getId());
                  } else
                      predecessorId = predecessorId + ";" + Integer.toString(predessorWI.getId());
                }
              }
              obj.setProperty("predecessor", predecessorId);
            }
            // When several URI references carry the marker extra info, the last one read sets
            // fpLink.
            if (references.hasReferences(fpDescriptor)) {
              List<IReference> artifactList = references.getReferences(fpDescriptor);
              for (IReference artifactReference : artifactList) {
                if (artifactReference.isURIReference() && ((IURIReference)artifactReference).getExtraInfo() != null
                    && ((IURIReference)artifactReference).getExtraInfo().equals("FocalPointLink")) {
                  obj.setProperty("fpLink", ((IURIReference)artifactReference).getURI().toString());
                }
              }
            }

            // Any exception in this loop is swallowed, so properties set before it stay and the
            // rest are skipped. A FinishNoLaterThan or StartNoEarlierThan constraint overrides the
            // exported finish or start date unless the owner's name is "Unassigned".
            try {
              List<IAttributeHandle> customAttribute = wi.getCustomAttributes();
              for (Iterator<IAttributeHandle> iterator = customAttribute.iterator(); iterator.hasNext();) {
                IAttributeHandle customAttributeHandle = (IAttributeHandle) iterator.next();
                IAttribute attribute = proxyServer.resolveAttribute(customAttributeHandle);
                if(attribute.getIdentifier().equals("com.ibm.team.apt.attribute.constrainttype")) {
                    String contraintType = ((Identifier) wi.getValue(attribute)).getStringIdentifier();
                    obj.setProperty("constraintType", contraintType);
                    if (contraintType.equals("constraintEnum.literal.fnlt") && !ownerName.equals("Unassigned") )
                        obj.setProperty("finishDate", DateUtil.convertToStringNoTime((Date)wi.getValue(proxyServer.getAttribute(wi, "com.ibm.team.apt.attribute.constraintdate"))) + "T17:00:00");
                    if (contraintType.equals("constraintEnum.literal.snet") && !ownerName.equals("Unassigned") )
                        obj.setProperty("startDate", DateUtil.convertToStringNoTime((Date)wi.getValue(proxyServer.getAttribute(wi, "com.ibm.team.apt.attribute.constraintdate"))) + "T08:00:00");
                }
                if(attribute.getIdentifier().equals("com.ibm.team.apt.attribute.constraintdate")) 
                    obj.setProperty("constraintDate", DateUtil.convertToStringNoTime((Date)wi.getValue(attribute)));
                // A set start date attribute overrides any constraint with a start-no-earlier-than
                // constraint on that date, and the break ends the scan of the remaining custom
                // attributes.
                if(attribute.getIdentifier().equals("com.ibm.team.apt.attribute.startdate")) {
                   if(wi.getValue(attribute) != null) {
                       obj.setProperty("constraintType", "constraintEnum.literal.snet");
                       obj.setProperty("constraintDate", DateUtil.convertToStringNoTime((Date)wi.getValue(attribute)));
                       break;
                   }   
                }
            }

            } catch (Exception e) {
            }
            if (log.isTraceEnabled()) {
                log.trace(obj.getNamedValuePair());
            }
            listObjs.put(Integer.toString(wi.getId()), obj);
        
        }
		// The entry for key "0" is added only when no work item already has that id.
		if (!listObjs.containsKey("0")) {
			addTaskZero(listObjs);
		}
        return listObjs;
    }

	/**
	 * The added entry has only its type set and carries no properties.
	 */
	private void addTaskZero(Map<String, ImpexBaseObject> objectMap) {
		// Add an empty task zero entry
		ImpexBaseObject obj = new ImpexBaseObject();
		obj.setType("cpf:workitem");
		if (log.isTraceEnabled()) {
			log.trace(obj.getNamedValuePair());
		}
		objectMap.put("0", obj);
	}

    /**
     * Creates nothing and always returns null.
     */
    public Map<String, ImpexBaseObject> getCalenderForUser(Map<String, String[]> params) throws Exception {
        return null;
    }

	/**
	 * Called once all items of an import are created, so the next import rebuilds its task map and
	 * sees the work items just saved.
	 */
	public void allItemsCreated() {
		fTaskMapCache.clearCache();
	}

}
