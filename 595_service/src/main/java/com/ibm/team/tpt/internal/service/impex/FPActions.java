/*
 * Imports and exports plans through the shared impex base actions, adding project ownership,
 * artifact links and snapshot-based export. On import, createProjectArea records the "owner" user
 * and grants the current user a "projectCreator" role, which cleanUp later removes. createWorkItem
 * attaches a supplied hyperlink as a related-artifact reference tagged "FocalPointLink". On
 * export, getReleasePlan loads the plan's latest snapshot into the shared snapShotDTO field, and
 * getWorkItems reads that snapshot to build one property object per work item plus an iteration
 * summary. getReleasePlan must therefore run first, or getWorkItems returns an empty map. Work
 * amounts are converted from milliseconds to whole hours.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemMemberDTO;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.service.util.DateUtil;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FPActions extends AbstractImpexActions {
 
	private static final Log log = LogFactory.getLog(FPActions.class.getName());

	/**
	 * Written by getReleasePlan and read by getWorkItems; while it is null, getWorkItems has
	 * nothing to export and returns an empty map.
	 */
	public SnapshotDTO snapShotDTO = null;
	
	/* Methods related to Create Objects */

	@Override
	public String createProjectArea(Map<String, Object> namedValuePair)
			throws Exception {
		String returnValue = super.createProjectArea(namedValuePair);
		// we need to add the current user as a member of the project area with
		// creator role.
		managerID = (String)namedValuePair.get("owner");
		// The creator role gives the current user rights on the new area during the import;
		// cleanUp deletes the same role name afterwards.
		projectArea = getImpexProxyServer().addRoleAndAssignToCurrentUser(
				projectArea, "projectCreator");
		// The handle is refreshed from the area returned by the role update, so later steps use
		// the updated area.
		projectAreaHandle = projectArea.getProjectArea();
		return returnValue;
	}
	
	@Override
	public String createReleasePlan(Map<String, Object> namedValuePair)
			throws Exception {
		return super.createReleasePlan(namedValuePair);
	}
	
	@Override
	public String createWorkItem(Map<String, Object> namedValuePair)
			throws TeamRepositoryException {
		//creates the work items
		String workItemId = super.createWorkItem(namedValuePair);
		//adds the work item artifact link
		if (namedValuePair.containsKey("hyperlinkAddress")) {
			//update the work item
			String hyperLink = (String) namedValuePair.get("hyperlinkAddress");
			// The id returned by updateWorkItemArtifact is not used; the caller receives the id
			// produced by the base class.
			updateWorkItemArtifact(workItemId,hyperLink);
		}
		return workItemId;
	}
	
	/**
	 * Loads the work item with a full profile and edits a working copy. When managerID is set, it
	 * also assigns the owner. It adds the hyperlink as a target of the related-artifact link type,
	 * saves the item with its references, and records the item's location against the hyperlink in
	 * linkMap.
	 */
	private String updateWorkItemArtifact(String workItemId,String hyperLink) throws TeamRepositoryException {
		
		// Trimming strips leading and trailing whitespace, which java.net.URI rejects with a
		// URISyntaxException.
		hyperLink = hyperLink.trim();
		ILinkType relatedArtifactLinkType = ILinkTypeRegistry.INSTANCE
		.getLinkType("com.ibm.team.workitem.linktype.relatedartifact");
		IEndPointDescriptor childDescriptor = relatedArtifactLinkType
		.getTargetEndPointDescriptor();
		//fetch the work item
		IWorkItem updateWI = (IWorkItem) getImpexProxyServer()
		.findWorkItemById(workItemId,
				ResourceProfile.createFullProfileForWorkItem());
		//fetch the work item references
		IWorkItemReferences references = (IWorkItemReferences) getImpexProxyServer()
		.resolveWorkItemReferences(updateWI);
		//update the workitem to working copy
		IWorkItem workitemWorkingCopy = (IWorkItem) updateWI
		.getWorkingCopy();
		//set the owner
		if (managerID != null && managerID != null && managerID.trim().length() > 0) {
			// If the user ID resolves to no contributor, the existing owner is kept and the link
			// is still added.
			IContributorHandle contributor = proxyServer
					.getContributorByUserID(managerID);
			if (contributor != null) {
				workitemWorkingCopy.setOwner(contributor);
			}
		}
		IURIReference newArtifactReference;
		try {
			// The extra-info text "FocalPointLink" is the marker that getWorkItems looks for first
			// when it exports the fpLink property.
			newArtifactReference = IReferenceFactory.INSTANCE.createReferenceFromURI(
					new URI(hyperLink), hyperLink,"FocalPointLink");
		} catch (URISyntaxException e) {
			// A malformed address aborts the update before anything is saved, and the error
			// reaches the caller as a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		//add to workitem references
		references.add(childDescriptor, newArtifactReference);
		//update the work item with new artifact reference
		getImpexProxyServer().saveWorkItemWithReferences(workitemWorkingCopy,
				references, null);
		// Created lazily on the first linked work item. Entries are keyed by the work item's named
		// location, so linking the same item again replaces its hyperlink.
		if(linkMap==null) {
			linkMap = new HashMap<String,String>();
		}
		linkMap.put(getImpexProxyServer().getNamedLocation(updateWI), hyperLink);
		// Returns the numeric work item id as text, taken from the item as it was fetched.
		return Integer.toString(updateWI.getId());
	}
	
	@Override
	public String createCalenderForUser(Map<String, Object> namedValuePair)
			throws Exception {
		return super.createCalenderForUser(namedValuePair);
	}

	@Override
	public String updateWorkItem(Map<String, Object> namedValuePair)
			throws Exception {
		return super.updateWorkItem(namedValuePair);
	}

	/* Methods related to CleanUp operations */

	@Override
	public void cleanUp() throws Exception {

		// remove the creator role from the project area
		projectArea = getImpexProxyServer().deleteRole(projectArea,
				"projectCreator");

	}

	/* Methods related to Export Operations */

	@Override
	public ImpexBaseObject getReleasePlan(Map<String, String[]> params)
			throws Exception {
		// Only the "Plan_ID" parameter is read from params.
		ImpexBaseObject obj = new ImpexBaseObject();
		obj.setType("cpf:plan");
		// Only the first value supplied for Plan_ID is used.
		String planId = params.get("Plan_ID")[0];
		// The snapshot is kept in the field so that getWorkItems can export the same point in
		// time.
		snapShotDTO = getImpexProxyServer().getLatestShapshotForPlan(planId);
		// With no snapshot, the object carries only its type and the two null dates; ID and Name
		// are absent, and the iteration fields keep their previous values.
		if(snapShotDTO!=null){
			IterationPlanDTO planDTO = snapShotDTO.getPlan();
			String iterationid = snapShotDTO.getProcessItem().getItemId();
			// The iteration handle and its scheduled dates are stored in inherited fields for
			// later export steps.
			iterationHandle  =  getImpexProxyServer().getIterationHandle(iterationid);
			iterationStartDate = snapShotDTO.getProcessItem().getScheduledStart();
			iterationEndDate= snapShotDTO.getProcessItem().getScheduledEnd();
			obj.setProperty("ID", planDTO.getItemId());
			obj.setProperty("Name", planDTO.getLabel());
		} 
		// StartDate and FinishDate are always exported as null, even when the iteration has
		// scheduled dates.
		obj.setProperty("StartDate", null);
		obj.setProperty("FinishDate",null);
		
		if (log.isTraceEnabled()) {
			log.trace(obj.getNamedValuePair());
		}
		return obj;

	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, ImpexBaseObject> getWorkItems(Map<String, String[]> params)
			throws Exception {
		Map<String, ImpexBaseObject> listObjs = new HashMap<String, ImpexBaseObject>();
		// No plan was loaded by getReleasePlan, so there is nothing to export.
		if(snapShotDTO==null){
			return listObjs;
		}
		// Adds the iteration-wide entry under key "0", next to the entries keyed by work item
		// number.
		populateIterationInfo(snapShotDTO, listObjs);
		List<?> results = snapShotDTO.getWorkItems();
		 for (Iterator<?> iter = results.iterator(); iter.hasNext();) {
		 
		    final Object genericObject = iter.next();

		    final WorkItemMemberDTO wiDTO = (WorkItemMemberDTO) genericObject;
		    // The snapshot member only identifies the item, so the live work item is loaded with a
		    // full profile to read its summary, owner, state and links.
		    IWorkItem wi = getImpexProxyServer().resolveIItemHandle(getImpexProxyServer().findWorkItemByItemId(wiDTO.getWorkitem().getItemId()), ResourceProfile
					.createFullProfileForWorkItem());
			ImpexBaseObject obj = new ImpexBaseObject();
			obj.setType("cpf:workitem");

			// The id is stored as text; the same text becomes this object's key in listObjs.
			obj.setProperty("ID", Integer.toString(wi.getId()));
			obj.setProperty("summary", wi
					.getHTMLSummary().getPlainText());
			if (wi.getOwner() != null) {
				obj
						.setProperty(
								"owner",
								((IContributor) getImpexProxyServer()
										.resolveIItemHandle(
												wi.getOwner(),
												ResourceProfile
														.createFullProfile(IContributor.ITEM_TYPE)))
										.getUserId());
			}
			obj.setProperty("comments", wi.getHTMLDescription().getPlainText());
			if (wi.getDueDate() != null) {
				obj.setProperty("deadline",DateUtil.convertToStringNoTime(wi.getDueDate()));
			}
			obj.setProperty("snapShotDate", DateUtil.convertToStringNoTime(snapShotDTO.getCreated()));
			// Milliseconds are divided by 3,600,000 and truncated to whole hours. For example,
			// 9,000,000 ms (2.5 h) gives 2.
			Long estimate = new Long(wiDTO.getEstimateRollUp().getWork() / (1000 * 60 * 60));			
			obj.setProperty("estimate",Long.toString(estimate));
			if(wiDTO.getScheduledStart()==null){
				obj.setProperty("startDate","");
			}else{
				// Only the date part is kept. Start dates get a fixed 08:00 time and finish dates
				// a fixed 17:00 time, and a missing date is exported as an empty string.
				obj.setProperty("startDate",DateUtil.convertToStringNoTime(wiDTO.getScheduledStart())+ "T08:00:00");
			}
			if(wiDTO.getScheduledEnd()==null){
				obj.setProperty("finishDate","");
			}else{
				obj.setProperty("finishDate", DateUtil.convertToStringNoTime(wiDTO.getScheduledEnd())+ "T17:00:00");
			}		
			// Completed work uses the same truncating conversion, so 5,400,000 ms (1.5 h) gives 1.
			Long timespent = new Long(Long.valueOf(wiDTO.getEstimateRollUp().getWorkCompleted()).longValue() / (1000 * 60 * 60));		
			obj.setProperty("actualEffort",
					Long.toString(timespent));

			if (wiDTO.getEstimateRollUp().getActualStart() == null) {
				obj.setProperty("actualStartDate", "");
			} else {
				obj.setProperty("actualStartDate",
						DateUtil.convertToStringNoTime(wiDTO.getEstimateRollUp().getActualStart())
								+ "T08:00:00");
			}
			if (wiDTO.getEstimateRollUp().getActualEnd() == null) {
				obj.setProperty("actualFinishDate",
						"");
			} else {
				obj.setProperty("actualFinishDate"
						, DateUtil.convertToStringNoTime(wiDTO.getEstimateRollUp().getActualEnd())
								+ "T17:00:00");
			}
			// The percentage is whole hours spent over whole hours estimated, rounded down. For
			// example, 2 of 8 hours gives 25. Spending at least the estimate gives 100; that
			// includes 0 of 0 hours.
			String pc = "0";
			if (timespent >= estimate) {
				pc = "100";
			} else if (estimate > 0){
				pc = new Long((timespent * 100) / estimate) .toString();
			}
			if(estimate <= 0 && timespent > 0) {
				pc = "100";
			}
			// A recorded actual end always means 100, whatever the hours say.
			if (wiDTO.getEstimateRollUp().getActualEnd() != null ) {
				pc = "100";
			}
			obj.setProperty("percentageComplete", pc);
			
			IWorkflowInfo info = getImpexProxyServer().findWorkflowInfo(wi);
			// The state is exported by its workflow display name, not by its identifier.
			obj.setProperty("state", info.getStateName(wi
					.getState2()));			
			ILinkType parentChildLinkType = ILinkTypeRegistry.INSTANCE
			.getLinkType("com.ibm.team.workitem.linktype.parentworkitem");
			// For the parent-child link type, the target end holds the parent and the source end
			// holds the children.
			IEndPointDescriptor parentDescriptor = parentChildLinkType
					.getTargetEndPointDescriptor();
			IEndPointDescriptor childDescriptor = parentChildLinkType
					.getSourceEndPointDescriptor();
			ILinkType schedulePredecessorLinkType = ILinkTypeRegistry.INSTANCE
			.getLinkType("com.ibm.team.workitem.linktype.schedulePredecessor");
			IEndPointDescriptor predecessorDescriptor = schedulePredecessorLinkType.getTargetEndPointDescriptor();
			ILinkType relatedArtifactLinkType = ILinkTypeRegistry.INSTANCE
			.getLinkType("com.ibm.team.workitem.linktype.relatedartifact");
			IEndPointDescriptor fpDescriptor = relatedArtifactLinkType.getTargetEndPointDescriptor();
			// resolve the work item references
			IWorkItemReferences references = getImpexProxyServer()
					.resolveWorkItemReferences((IWorkItemHandle) wi.getWorkingCopy());
			// populate the parent (if any)
			if (references.hasReferences(parentDescriptor)) {
				// there is a parent work item to resolve it
				IReference parentReference = (IReference) references
						.getReferences(parentDescriptor).get(0);
				// Only the first parent reference is looked at, and only if it points at an item.
				if (parentReference.isItemReference()) {
					IWorkItem parentWI = (IWorkItem) getImpexProxyServer()
							.resolveIItemHandle(
									(IItemHandle) parentReference.resolve(),
									ResourceProfile
											.createFullProfileForWorkItem());
					obj.setProperty("parent", Integer
							.toString(parentWI.getId()));
				}
			}
			// populate the children
			if (references.hasReferences(childDescriptor)) {
				// Ids are joined with a leading and a trailing separator, for example ";12;15;".
				// If no child is an item reference, the value stays ";".
				String childrenIds = ";";
				List<IReference> childList = references
						.getReferences(childDescriptor);
				for (IReference childReference : childList) {
					if (childReference.isItemReference()) {
						IWorkItem childWI = (IWorkItem) getImpexProxyServer()
								.resolveIItemHandle(
										(IItemHandle) childReference.resolve(),
										ResourceProfile
												.createFullProfileForWorkItem());
						childrenIds += Integer.toString(childWI.getId()) + ";";
					}
				}
				obj.setProperty("children", childrenIds);
			}
		
			if (references.hasReferences(predecessorDescriptor)) {
				// Only the first predecessor is exported; if it is not an item reference, the
				// property is set to null.
				String predecessorId = null;
				IReference predecessorReference = (IReference) references
						.getReferences(predecessorDescriptor).get(0);
				if (predecessorReference.isItemReference()) {
					IWorkItem predessorWI = (IWorkItem) getImpexProxyServer()
							.resolveIItemHandle(
									(IItemHandle) predecessorReference.resolve(),
									ResourceProfile
											.createFullProfileForWorkItem());
					predecessorId = Integer.toString(predessorWI.getId());
				}
				obj.setProperty("predecessor", predecessorId);
			}
			

			// A reference tagged "FocalPointLink" by updateWorkItemArtifact is preferred.
			// Otherwise the first URI containing "Login?go" is used, and if neither exists, fpLink
			// is left unset.
			if (references.hasReferences(fpDescriptor)) {
				boolean found =  false;
				for(IReference artifactReference: references.getReferences(fpDescriptor)){
					if(artifactReference.isURIReference() && ((IURIReference)artifactReference).getExtraInfo()!=null 
							&& ((IURIReference)artifactReference).getExtraInfo().equals("FocalPointLink")){
						obj.setProperty("fpLink", ((IURIReference)artifactReference).getURI().toString());
						found = true;
						break;
					}
				}
				if (!found) {
					for(IReference artifactReference: references.getReferences(fpDescriptor)){
						if(artifactReference.isURIReference() &&  ((IURIReference)artifactReference).getURI().toString().contains("Login?go")){
							obj.setProperty("fpLink", ((IURIReference)artifactReference).getURI().toString());
							break;
						}
					}
					
				}
			}
			// A failure on any attribute ends the loop for this item. Properties already set stay,
			// and the item is still exported.
			try {
				// retrieve custom attribute
				for (IAttributeHandle customAttributeHandle : wi
						.getCustomAttributes()) {
					// get the attribute
					IAttribute attribute = getImpexProxyServer()
							.resolveAttribute(customAttributeHandle);
					if (attribute.getIdentifier().equals(
							"com.ibm.team.apt.attribute.constrainttype")) {
						// The constraint type is exported as its string identifier.
						obj.setProperty("constraintType",
								((Identifier) wi
										.getValue(attribute))
										.getStringIdentifier());
					}
					if (attribute.getIdentifier().equals(
							"com.ibm.team.apt.attribute.constraintdate")) {
						 // The constraint date is exported without a time part.
						 obj.setProperty("constraintDate", DateUtil.convertToStringNoTime((Date) wi
									.getValue(attribute)));
					}
				}
			}catch (Exception e) {
				// custom attributes that cannot be read are skipped
			}
			if (log.isTraceEnabled()) {
				log.trace(obj.getNamedValuePair());
			}
			// Keyed by work item number, so a member listed twice in the snapshot overwrites its
			// earlier entry.
			listObjs.put(Integer.toString(wi.getId()), obj);
		}
		return listObjs;
	}

	@Override
	public Map<String, ImpexBaseObject> getCalenderForUser(
			Map<String, String[]> params) throws Exception {
		return super.getCalenderForUser(params);
	}
	
	/**
	 * Builds the summary row for the whole iteration from the process item's rolled-up estimate.
	 * It uses the same item type and hour conversions as the work item rows, but has no ID, owner
	 * or links.
	 */
	private void populateIterationInfo(SnapshotDTO snapShotDTO,Map<String, ImpexBaseObject> objectMap) {
		ImpexBaseObject obj = new ImpexBaseObject();
		obj.setType("cpf:workitem");
						
		obj.setProperty("estimate",new Long(snapShotDTO.getProcessItem().getEstimateRollUp().getWork() / (1000 * 60 * 60)).toString());
		obj.setProperty("actualEffort",new Long(snapShotDTO.getProcessItem().getEstimateRollUp().getWorkCompleted() / (1000 * 60 * 60)).toString());
		if (snapShotDTO.getProcessItem().getEstimateRollUp().getActualStart() == null) {
			obj.setProperty("actualStartDate", "");
		} else {
			obj.setProperty("actualStartDate",
					DateUtil.convertToStringNoTime(snapShotDTO.getProcessItem().getEstimateRollUp().getActualStart()) + "T08:00:00");
		}
		
		Long estimate =  new Long(snapShotDTO.getProcessItem().getEstimateRollUp().getWork() / (1000 * 60 * 60));
		Long timespent = new Long(Long.valueOf(snapShotDTO.getProcessItem().getEstimateRollUp().getWorkCompleted()).longValue() / (1000 * 60 * 60));		
		String pc = "0";
		// Without an actual end, the percentage comes from the hours. Unlike getWorkItems, this
		// check uses a strict comparison: 0 of 0 hours stays "0", and 8 of 8 hours reaches 100
		// through the division.
		if (snapShotDTO.getProcessItem().getEstimateRollUp().getActualEnd() == null) {
			obj.setProperty("actualFinishDate","");
			if (timespent  > estimate) {
				pc = "100";
			} else if (estimate > 0){
				pc = new Long((timespent * 100) / estimate) .toString();
			}	
			obj.setProperty("percentageComplete", pc);
			
		} else {
			obj.setProperty("actualFinishDate",
					DateUtil.convertToStringNoTime(snapShotDTO.getProcessItem().getEstimateRollUp().getActualEnd())
							+ "T17:00:00");
			// A recorded actual end always gives 100 here too.
			obj.setProperty("percentageComplete", "100");			
		}
		 obj.setProperty("snapShotDate", DateUtil.convertToStringNoTime(snapShotDTO.getCreated()));
		if (log.isTraceEnabled()) {
			log.trace(obj.getNamedValuePair());
		}
		// Key "0" marks this row as the iteration summary among the work item rows.
		objectMap.put("0", obj);
	}
	

}
