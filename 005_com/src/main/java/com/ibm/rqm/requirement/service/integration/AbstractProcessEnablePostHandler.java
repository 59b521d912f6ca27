/*
 * Turns the approvals and execution variables of an artifact's incoming XML binding into JSON
 * batches for the approval and variable services. For approvals, createArtifactApprovals looks up
 * the artifact's quality-approval work item. If that item already has descriptors, it diffs the
 * XML against the item to build an update batch, and posts it only when something changed.
 * Otherwise it builds a create batch from the XML alone. In both cases contributors named by user
 * ID fall back to a default contributor handle. processExecutionVariable compares the XML
 * variables with the artifact's current ones and fills caller-supplied added, modified and removed
 * arrays.
 */
package com.ibm.rqm.requirement.service.integration;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.IExecutionVariableValueHandle;
import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.service.integration.jaxb.AbstractPlanningPostHandler;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.common.service.rest.IApprovalRestService;
import com.ibm.rqm.xml.bind.ApprovalComment;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Base for post handlers of artifact types that carry approvals. Subclasses name the item type and
 * package URI that setApprovalParamsCommon copies into both the create and the update batch.
 */
public abstract class AbstractProcessEnablePostHandler<T> extends AbstractPlanningPostHandler<T> {

	//abstract method to be implemented specific to an artifact type by subclasses
	protected abstract String getApprovalArtifactItemTypeName();
	//abstract method to be implemented specific to an artifact type by subclasses
	protected abstract String getApprovalArtifactPackageUri();
	

    /**
     * Overload that passes skipSave as true into the batch parameters.
     */
    protected void createArtifactApprovals(
            IItemHandle artifactHandle, Approvals jaxbApprovals,
            IContributorHandle defaultContributor, IIntegrationServiceURI iuri)
            throws TeamRepositoryException {

        createArtifactApprovals(artifactHandle, jaxbApprovals, defaultContributor, iuri, true);
        
        
    }

    /**
     * Takes the update path when a work item exists and has at least one descriptor, and posts
     * only if the diff marks a change. Otherwise it takes the create path when the XML has at
     * least one descriptor or top-level comment, and always posts. If neither holds, nothing is
     * posted. Example: no work item and XML with one comment and no descriptors gives a create
     * batch with an empty operation array and one comment.
     */
    protected void createArtifactApprovals(
            IItemHandle artifactHandle, Approvals jaxbApprovals,
            IContributorHandle defaultContributor, IIntegrationServiceURI iuri, boolean skipSave)
            throws TeamRepositoryException {

        IQualityApproval workItem = findReviewWorkItem(artifactHandle,
                iuri.getProjectArea(), defaultContributor);
        // A missing work item stays null, which rules out the update branch below.
        workItem = workItem == null ? workItem : (IQualityApproval) workItem
                .getWorkingCopy();
        IContributorService contributorService = (IContributorService) getService(IContributorService.class);
        IApprovalRestService approvalRestService =  (IApprovalRestService) getService(IApprovalRestService.class);
        
        // Both branches share this one parameter object; only the artifact, operation and comment
        // fields are filled in later.
        IApprovalRestService.ParamsPostBatchUpdate params = new IApprovalRestService.ParamsPostBatchUpdate();
        params.isWebUI = false;
        params.skipSave = skipSave;
  
        
        // the workitem approvals not being null implies that
        // the approvals are supported in the workitem.
        if (workItem != null && workItem.getApprovals() != null
                && workItem.getApprovals().getDescriptors() != null
                && !workItem.getApprovals().getDescriptors().isEmpty()) {

            // Passed by reference to the helpers, any of which may set it. None of them clears it,
            // so one change anywhere is enough to post.
            AtomicBoolean isApprovalsModified =  new AtomicBoolean(false);
            // if jaxb approvals is null or empty and the work item has no approval descriptors, mark approvals as modified
            if ((jaxbApprovals == null
                    || jaxbApprovals.getApprovalDescriptor() == null || jaxbApprovals
                    .getApprovalDescriptor().size() == 0)
                    && workItem != null && workItem.getApprovals() != null
                    && workItem.getApprovals().getDescriptors() != null
                    && workItem.getApprovals().getDescriptors().isEmpty()) {
                isApprovalsModified.set(true);
            }
            
            // Afterwards params holds the operation commands and, when XML approvals were given,
            // the top-level comments not yet on the work item.
            setUpdateApprovalParams(artifactHandle, workItem, jaxbApprovals, params, contributorService , defaultContributor, isApprovalsModified);
            
            // Posting is skipped when the XML repeats every descriptor with the same name, type,
            // due date, approvers and statuses, adds no descriptor and brings no new comment.
            if(isApprovalsModified.get()) {
            	approvalRestService.postApprovalGroupDTO(params);
            }

        }

        // create approvals
        // if approval descriptor or approval comment exists

        else if (jaxbApprovals != null
                && (((jaxbApprovals.getApprovalDescriptor() != null) && (jaxbApprovals
                        .getApprovalDescriptor().size() > 0)) || (((jaxbApprovals
                        .getApprovalComment() != null) && jaxbApprovals
                        .getApprovalComment().size() > 0)))) {

            setCreateApprovalsParams(artifactHandle, jaxbApprovals, params, contributorService, defaultContributor);
            // The create batch is posted without any change check, because everything in it is
            // new.
            approvalRestService.postApprovalGroupDTO(params);
        }

    }


    
    /**
     * Identifies the target artifact by the string form of its item UUID, plus the subclass's type
     * name and package URI.
     */
    private void setApprovalParamsCommon(IApprovalRestService.ParamsPostBatchUpdate params, IItemHandle artifactHandle) {
    	 params.artifactItemId = artifactHandle.getItemId().getUuidValue();
    	 params.artifactItemTypeName = getApprovalArtifactItemTypeName();
    	 params.artifactPackageUri = getApprovalArtifactPackageUri();
    }
    
	/**
	 * No work item is consulted, so every XML descriptor becomes a create command and every
	 * top-level comment is sent.
	 */
	private void setCreateApprovalsParams(IItemHandle artifactHandle, Approvals jaxbApprovals,
			IApprovalRestService.ParamsPostBatchUpdate params, IContributorService contributorService, 
			IContributorHandle defaultContributorHandle) throws TeamRepositoryException {
		
		setApprovalParamsCommon(params, artifactHandle);
				JSONArray createOperationJson = getCreateOperationJSONArray(jaxbApprovals,
						contributorService, defaultContributorHandle);
				params.operationJson = createOperationJson.toString(false);
				
				JSONArray commentsJSon = getNewCommentsJSON(contributorService, defaultContributorHandle,
						jaxbApprovals.getApprovalComment());
				params.comments = commentsJSon.toString(false);
		
	}
	/**
	 * Builds the update batch and raises isApprovalsModified when descriptors differ or top-level
	 * comments are new.
	 */
	private void setUpdateApprovalParams(IItemHandle artifactHandle,
			IQualityApproval workitem, Approvals jaxbApprovals,
			IApprovalRestService.ParamsPostBatchUpdate params,
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			AtomicBoolean isApprovalsModified) throws TeamRepositoryException {
		setApprovalParamsCommon(params, artifactHandle);		
				JSONArray operationJson = getUpdateOperationJSONArray(workitem,
						jaxbApprovals, contributorService, defaultContributorHandle, isApprovalsModified);
				params.operationJson = operationJson.toString(false);
				
				// With no XML approvals, params.comments is left unset. The operation array then
				// holds a remove command for each existing descriptor.
				if(jaxbApprovals != null) {
					JSONArray commentsJSon = getUpdateCommentsJSONArray(contributorService, defaultContributorHandle,
							jaxbApprovals.getApprovalComment(), workitem);
					// New top-level comments alone are enough to make the batch worth posting.
					if(commentsJSon != null && ! commentsJSon.isEmpty()) {
						isApprovalsModified.set(true);
					}
					params.comments = commentsJSon.toString(false);
				}
				
		
	}

	/**
	 * First pass over the XML descriptors: each one with an id becomes an update command, an
	 * archive mark or nothing, and each one without an id becomes a create command. Second pass
	 * over the work item descriptors: any not listed for update gets a remove or archive command.
	 * Any that is listed is compared as a JSON string against its XML twin until some change is
	 * known.
	 */
	private JSONArray getUpdateOperationJSONArray(IQualityApproval workitem, Approvals jaxbApprovals,
			IContributorService contributorService, IContributorHandle defaultContributorHandle, AtomicBoolean isApprovalsModified )
			throws TeamRepositoryException {

		// The diff and the descriptor objects are built against a working copy of the work item.
		workitem = (IQualityApproval) workitem.getWorkingCopy();
		JSONArray operationJson = new JSONArray();

		IApprovals approvals = workitem.getApprovals();

		// A work item without an approvals object gives an empty batch and leaves the flag
		// untouched.
		if (approvals == null) {
			return operationJson;
		}

		List<IApprovalDescriptor> wiApprovalDescriptors = approvals
				.getDescriptors();


		// process jaxb approvals
		Set<Integer> updatingDescriptors = new TreeSet<Integer>();
		Set<Integer> archivingDescriptors = new TreeSet<Integer>();
		if (jaxbApprovals != null) {

			for (Approvals.ApprovalDescriptor jaxbApprovalDescriptor : jaxbApprovals
					.getApprovalDescriptor()) {

				JSONObject cmdObj = new JSONObject();
				
				// An XML descriptor with an id refers to an existing work item descriptor; one
				// without an id is new.
				if (jaxbApprovalDescriptor.getId() != null) {
					// if the archive tag is true, then set the command to
					// archive
					if (jaxbApprovalDescriptor.isArchived() != null
							&& jaxbApprovalDescriptor.isArchived().booleanValue()) {
						// Archived descriptors get no command here. They stay out of
						// updatingDescriptors, so the work item loop emits their archive command.
						archivingDescriptors.add(jaxbApprovalDescriptor
								.getId());
						continue;
					}
					updatingDescriptors.add(jaxbApprovalDescriptor.getId());
					// An update command does not mark the batch modified by itself; the string
					// comparison further down decides that.
					cmdObj.put("cmd", "update");
				} else {
					cmdObj.put("cmd", "create");
					// A new descriptor always makes the batch modified.
					isApprovalsModified.set(true);
				}
				operationJson.add(cmdObj);
				
				// Passing the work item makes the object carry removedApprovers and only the
				// comments not already on the work item.
				JSONObject approvalDescriptorObj = getNewApprovalDescriptorJSONObj(contributorService,
						defaultContributorHandle, jaxbApprovalDescriptor, workitem );
				
				cmdObj.put("approvalObj",approvalDescriptorObj);
				

			}
		}
		
		// process  work item approvals
		for (final IApprovalDescriptor wiAD : wiApprovalDescriptors) {
			
			int descriptorId = ((ApprovalDescriptor) wiAD).getId();
			
			// Example: the work item has descriptors 1 and 2, and the XML lists id 1 plainly and
			// id 2 as archived. Then 1 is compared and 2 gets "archive". If the XML omits 2
			// altogether, 2 gets "remove".
			if (!updatingDescriptors.contains(descriptorId)) {
				isApprovalsModified.set(true);
				// this is the case where the approval was removed
				JSONObject cmdObj = new JSONObject();
				operationJson.add(cmdObj);

				if (archivingDescriptors.contains(descriptorId)) {
					cmdObj.put("cmd", "archive");
				} else {
					cmdObj.put("cmd", "remove");
				}

				// Remove and archive commands need only the descriptor id.
				JSONObject approvalDescriptorObj = getRemovalApprovalDescriptorJSONObj(wiAD);
				cmdObj.put("approvalObj", approvalDescriptorObj);

			} else {
				// find if  any field has been modified , for the given descriptor
				// first check if there is a change in approvers list for particular descriptor id
				// then there is no need to check for other fields, as it is a modified approval
				
				if(!isApprovalsModified.get()) {
					Approvals.ApprovalDescriptor jaxbApprovalDescriptor = null;
					// jaxbApprovals cannot be null here, since updatingDescriptors is filled only
					// from it.
					List<Approvals.ApprovalDescriptor> jaxbApprovalDescriptors = jaxbApprovals
							.getApprovalDescriptor();
					for(Approvals.ApprovalDescriptor jaxbAD :jaxbApprovalDescriptors) {
						if(jaxbAD.getId() != null &&  descriptorId == jaxbAD.getId().intValue()) {
							jaxbApprovalDescriptor = jaxbAD;
							break;
						}
					}
					// Receives the approver comments turned into descriptor comments plus the
					// descriptor's own comments, for the new-comment check below.
					List<ApprovalComment> mergedComments = new ArrayList<ApprovalComment>();
					// Both sides are rendered with the same keys. Any difference in name, type,
					// due date, approver user, status or approver order therefore makes the
					// strings differ.
					String jaxbApproval = getStringPresentationOfJaxbApprovalAndComments(contributorService,defaultContributorHandle,
							jaxbApprovalDescriptor, mergedComments);
					String workitemApproval = getStringPresentationOfWorkitem(contributorService,defaultContributorHandle,
							(ApprovalDescriptor) wiAD, approvals);
					
					if(! jaxbApproval.equals(workitemApproval)) {					
						isApprovalsModified.set(true);
					}else {
						
						// if the descriptor is unchanged, then check for new comments
						JSONArray newCOmments = getNewCommentsJSON(contributorService, defaultContributorHandle,
								mergedComments, workitem);
						//checks if at least one comment is added
						if(newCOmments != null && (!newCOmments.isEmpty())) {
							isApprovalsModified.set(true);
						}
					}					
							
				}
			}
		}
		
		return operationJson;
	}

	/**
	 * Returns the top-level XML comments that findExistingCommentOnWorkitem cannot match on the
	 * work item, as comment JSON objects. A null list gives an empty array.
	 */
	private JSONArray getUpdateCommentsJSONArray(IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			List<ApprovalComment> jaxbApprovalComments, IQualityApproval workitem) throws TeamRepositoryException {
		JSONArray comments = new JSONArray();
		if (jaxbApprovalComments != null) {
			for (ApprovalComment jaxbComment : jaxbApprovalComments) {
				// we need to find the Jaxb comments existing  in the Workitems
				// for that we need to find all the existing comments on work item and make sure they are not the same as that of the comments in the review
				// if any of the comment from jaxb is not same then add it to new json array as a new comment filed
				IComment fndComment = findExistingCommentOnWorkitem(workitem, jaxbComment, defaultContributorHandle, contributorService);
				if(fndComment == null) {// comment not found
					JSONObject commentObj = getCommentJSONObj(contributorService,
							defaultContributorHandle, jaxbComment);
					comments.add(commentObj);
				}
			}
		}
		return comments;
	}

	/**
	 * Without a work item no lookup is done, so every comment counts as new.
	 */
	private JSONArray getNewCommentsJSON(IContributorService contributorService, IContributorHandle defaultContributorHandle,
			List<ApprovalComment> jaxbApprovalComments) throws TeamRepositoryException {
		return getNewCommentsJSON(contributorService, defaultContributorHandle, jaxbApprovalComments, null);
	}

	private JSONArray getNewCommentsJSON(
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			List<ApprovalComment> jaxbApprovalComments, IQualityApproval workitem) throws TeamRepositoryException {
		JSONArray comments = new JSONArray();
		if (jaxbApprovalComments != null) {
			for (ApprovalComment jaxbComment : jaxbApprovalComments) {
				// With a work item, only comments that have no match on it are kept.
				IComment fndComment = workitem == null ? null : findExistingCommentOnWorkitem(workitem, jaxbComment, defaultContributorHandle, contributorService);
				if(fndComment == null) {// comment not found
					JSONObject commentObj = getCommentJSONObj(contributorService,
							defaultContributorHandle, jaxbComment);
					comments.add(commentObj);
				}				
			}
		}
		return comments;
	}

	/**
	 * A work item comment matches when its creator's item id equals the resolved XML creator and
	 * its creation timestamp equals the XML comment date. Missing or unknown user IDs resolve to
	 * the default contributor. An XML comment without a date gives a null timestamp, which equals
	 * no creation date, so such a comment is never matched.
	 */
	private IComment findExistingCommentOnWorkitem(IQualityApproval workitem, ApprovalComment approvalComment,
			IContributorHandle defaultContributorHandle, IContributorService contributorService) throws TeamRepositoryException {
		if(workitem != null) {
			IComments CommentsOnWI =  workitem.getComments();
			IComment[] existingCommentsOnWI = CommentsOnWI.getContents();
			for(int i=0; i< existingCommentsOnWI.length; i++) {
				UUID wiCommenterId = existingCommentsOnWI[i].getCreator().getItemId();
				com.ibm.rqm.xml.bind.Creator creator = approvalComment.getCreator();
				IContributor commenter = getContributorFromCreator(defaultContributorHandle, contributorService, creator);
				if(wiCommenterId.equals(commenter.getItemId())) {
					Timestamp wiCommentCreatedOn = existingCommentsOnWI[i].getCreationDate();
					Timestamp approvalCommentTS = getApprovalCommentTimestamp(approvalComment);
					if(wiCommentCreatedOn.equals(approvalCommentTS)) {
						return existingCommentsOnWI[i];
					}
				}
			}
			return null;
		}
		return null;
		
	}

	/**
	 * Remove and archive commands identify the descriptor only by its id.
	 */
	private JSONObject getRemovalApprovalDescriptorJSONObj(
			IApprovalDescriptor wiApprovalDescriptor) {
		JSONObject approvalDescriptorObj = new JSONObject();
		approvalDescriptorObj.put("descriptorId",
				((ApprovalDescriptor) wiApprovalDescriptor).getId());
		return approvalDescriptorObj;
	}

    /**
     * Appends to the four caller-supplied arrays and clears none of them. Variables given by href
     * are diffed against aevList by variable item id. Variables given by name and value go
     * straight into variablejsonArray.
     */
    protected void processExecutionVariable(
            IIntegrationServiceURI uri,
            IURIHandler variableGetHandler,
            IURIHandler variablevalueGetHandler,
            List<IArtifactExecutionVariable> aevList,
            Variables jaxbVariables,
            JSONArray addedjsonArray,
            JSONArray modifiedjsonArray,
            JSONArray removedjsonArray,
            JSONArray variablejsonArray,
            String name) throws TeamRepositoryException {

        // With no variables element, all arrays stay as the caller passed them.
        if (jaxbVariables == null) {
            return;
        }

        List<Variables.Variable> variableList = jaxbVariables.getVariable();

        // A private copy, so matched entries can be removed without touching the caller's list;
        // whatever is left after the loop is reported as removed.
        List<IArtifactExecutionVariable> existinglist =  new ArrayList<IArtifactExecutionVariable>();
        for(IArtifactExecutionVariable aev : aevList) {
            existinglist.add(aev);
        }     

        // hold the added variables temporarily
        Map<UUID /* variable id */, UUID /* value id */> addedAEV = new HashMap<UUID, UUID>();

        // hold modified variables temporarily
        Map<UUID /* variable id */, UUID /* value id */> modifiedAEV = new HashMap<UUID, UUID>();

        for (Variables.Variable jaxbvariable : variableList) {

            Variables.Variable.Executionvariable jaxbExecutionVariable = jaxbvariable
                    .getExecutionvariable();

            // A variable either points at an execution variable by href, or uses the name and
            // value form handled in the else branch.
            if (jaxbExecutionVariable != null) {

                String varhref = jaxbExecutionVariable.getHref();

                IExecutionVariable variable = null;

                try {
                    // The href is resolved against the request URI and must belong to the same
                    // project area. Any IntegrationServiceURIException is logged and leaves
                    // variable null.
                    IIntegrationServiceURI variableUri = uri.resolveHref(varhref);

                    uri.sameProjectArea(variableUri);

                    variable = (IExecutionVariable) variableGetHandler.getItem(variableUri);
                } catch (IntegrationServiceURIException e) {
                    log.warn("cannot create reference to execution variable "
                            + varhref + " from testcase " + name, e);
                }

                // The value reference is optional; when it is absent or fails to resolve, value
                // stays null.
                Variables.Variable.Executionvariablevalue jaxbvariablevalue = jaxbvariable.getExecutionvariablevalue();

                IExecutionVariableValue value = null;

                if (jaxbvariablevalue != null) {
                    String valuehref = jaxbvariablevalue.getHref();

                    try {
                        IIntegrationServiceURI valueUri = uri.resolveHref(valuehref);

                        uri.sameProjectArea(valueUri);

                        value = (IExecutionVariableValue) variablevalueGetHandler
                                .getItem(valueUri);

                    } catch (IntegrationServiceURIException e) {
                        log
                                .warn("cannot create reference to execution variable value "
                                        + valuehref
                                        + " from testcase "
                                        + name, e);
                    }
                }

                // A null value id means the variable is attached without a value.
                UUID newValueItemId = value != null ? value.getItemId() : null;

                // check existing list for the same variable
                int size = existinglist.size();
                boolean found = false;
                for (int index = 0; index < size; ++index) {
                    IArtifactExecutionVariable aev = existinglist
                            .get(index);

                    IExecutionVariableValueHandle oldValue = aev.getExecutionVariableValue();
                    if (aev.getExecutionVariable().sameItemId(variable)) {
                        // if old value is null and new value is not or old
                        // values is not null and new value is null
                        if ((oldValue == null && value != null)
                                || (oldValue != null && value == null)) {
                            modifiedAEV.put(variable.getItemId(), newValueItemId);
                        } else if (oldValue == null || value == null
                                || (!oldValue.sameItemId(value))) {
                            modifiedAEV.put(variable.getItemId(), newValueItemId);

                        }
                        // Removing the match marks it as still present, so it is not reported as
                        // removed. The break keeps the loop from using the stale size.
                        existinglist.remove(index);
                        found = true;
                        break;
                    }
                }

                // not found, then this is an added artifact execution variable
                if (!found) {
                    // A variable not yet on the artifact is added with its value id, or null.
                    addedAEV.put(variable.getItemId(), newValueItemId);
                }

            } else {// convenience approach
                // The name and value form is passed through without diffing; a missing value is
                // sent as an empty string.
                JSONObject jsonVariable = new JSONObject();
                jsonVariable.put("name", jaxbvariable.getName());
                String value = jaxbvariable.getValue();
                jsonVariable.put("value", value != null ? value : "");
                variablejsonArray.add(jsonVariable);
            }

        }

        // create the json from the variables to add
        for (UUID addedId : addedAEV.keySet()) {
            addedjsonArray.add(JaxbUtils.createJsonToProjectVariable(addedId, addedAEV.get(addedId)));
        }

        // create the json from the variables to modify
        for (UUID modifiedId : modifiedAEV.keySet()) {
            modifiedjsonArray.add(JaxbUtils.createJsonToProjectVariable(modifiedId, modifiedAEV.get(modifiedId)));
        }

        // if list is not empty then remove what is left
        for (IArtifactExecutionVariable aev : existinglist) {
            // Every existing variable the XML did not mention is sent for removal with a null
            // value.
            removedjsonArray.add(JaxbUtils.createJsonToProjectVariable(aev.getExecutionVariable().getItemId(), null));
        }

    }

	/**
	 * One create command per XML descriptor. Descriptor objects are built without a work item, so
	 * they have no removedApprovers and keep all their comments.
	 */
	private JSONArray getCreateOperationJSONArray(Approvals jaxbApprovals,
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle) throws TeamRepositoryException {
        
		JSONArray operationJson = new JSONArray();
        for(Approvals.ApprovalDescriptor jaxbApprovalDescriptor : jaxbApprovals.getApprovalDescriptor()) {
        	JSONObject cmdObj = new JSONObject();
        	operationJson.add(cmdObj);
        	cmdObj.put("cmd", "create");
        	JSONObject approvalDescriptorObj  = getNewApprovalDescriptorJSONObj(contributorService, 
        			defaultContributorHandle, jaxbApprovalDescriptor);
        	cmdObj.put("approvalObj", approvalDescriptorObj);
        	
        }
		
		return operationJson;
	}

	/**
	 * Fills the keys shared by the comparison string and the command objects. Example: a
	 * descriptor with no id, name or type gives descriptorId "", name "Artifact Approval" and the
	 * default approval type, and logs a warning.
	 */
	private void updateJsonWithApprovalIdTypeName(
			JSONObject approvalDescriptorObj,
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor) {
		Integer approvalDescriptorId = jaxbApprovalDescriptor.getId();
        if (approvalDescriptorId != null) {
        	approvalDescriptorObj.put("descriptorId",approvalDescriptorId.intValue());
        } else {
        	approvalDescriptorObj.put("descriptorId","");
        }

        String approvalDescriptorName = jaxbApprovalDescriptor.getName();
        approvalDescriptorName = approvalDescriptorName == null ? "Artifact Approval" : approvalDescriptorName;
        approvalDescriptorObj.put("name",approvalDescriptorName);
        
        String approvalType = jaxbApprovalDescriptor.getApprovalType();
        // Type identifiers that WorkItemApprovals.getType does not know are replaced by the
        // default approval type.
        if (approvalType == null || WorkItemApprovals.getType(approvalType) == null) {
            String defaultApprovalType = WorkItemApprovals.APPROVAL_TYPE
                    .getIdentifier();
            log.warn("invalid approval type: " + approvalType + ". using default type instead: " + defaultApprovalType);
            approvalType = defaultApprovalType;
        }
        
        approvalDescriptorObj.put("approvalType",approvalType);
        
	}

	/**
	 * Renders a work item descriptor with the same keys as
	 * getStringPresentationOfJaxbApprovalAndComments. dueDate appears only when a due date is set,
	 * just as the XML side omits it when there is no approval date.
	 */
	private String getStringPresentationOfWorkitem(IContributorService contributorService,
			IContributorHandle defaultContributorHandle, ApprovalDescriptor ad, IApprovals approvals) throws TeamRepositoryException {
		
		JSONObject approvalDescriptorObj = new JSONObject();
        Integer approvalDescriptorId = ad.getId();
        if (approvalDescriptorId != null) {
        	approvalDescriptorObj.put("descriptorId",approvalDescriptorId.intValue());
        } else {
        	approvalDescriptorObj.put("descriptorId","");
        }

        String approvalDescriptorName = ad.getName();
        approvalDescriptorObj.put("name",approvalDescriptorName);
        String approvalType = ad.getTypeIdentifier();
        approvalDescriptorObj.put("approvalType",approvalType);
        Timestamp ts = ad.getDueDate();
        if(ts != null) {
        	approvalDescriptorObj.put("dueDate",ts.getTime());
        }
        JSONArray approvers = new JSONArray();
        
        // Only approvals belonging to this descriptor are listed, in the order the work item
        // returns them.
        List<IApproval> approvalHandles = approvals.getContents(ad);
        
        for(IApproval approval :approvalHandles) {
        	JSONObject approverObj = new JSONObject();
        	approverObj.put("user",approval.getApprover().getItemId().getUuidValue());
        	approverObj.put("status",approval.getStateIdentifier());
        	approvers.add(approverObj);
        }
        
        approvalDescriptorObj.put("approvers",approvers);
        
        return approvalDescriptorObj.toString();
	}
	
	/**
	 * Renders an XML descriptor for comparison. As a side effect it appends migrated approver
	 * comments and the descriptor's comments to mergedComments.
	 */
	private String getStringPresentationOfJaxbApprovalAndComments(IContributorService contributorService,
			IContributorHandle defaultContributorHandle, Approvals.ApprovalDescriptor jaxbApprovalDescriptor,
			List<ApprovalComment> mergedComments) throws TeamRepositoryException {
		
		JSONObject approvalDescriptorObj = new JSONObject();
        
		updateJsonWithApprovalIdTypeName(approvalDescriptorObj, jaxbApprovalDescriptor);
        
        // due date in TL = approval date in JAXB
        XMLGregorianCalendar calendar = jaxbApprovalDescriptor.getApprovalDate();
        if (calendar != null) {
            Timestamp ts = new Timestamp(calendar.toGregorianCalendar().getTimeInMillis());
            approvalDescriptorObj.put("dueDate",ts.getTime());
        }
		
		updateJsonWithApproverAndMigratedComment(contributorService,
				defaultContributorHandle, jaxbApprovalDescriptor, mergedComments,
				approvalDescriptorObj);

		// process approval comments
        if(jaxbApprovalDescriptor.getApprovalComment() != null) {
        	// Descriptor comments are appended after the migrated approver comments.
        	mergedComments.addAll(jaxbApprovalDescriptor.getApprovalComment());
        }
		
        return approvalDescriptorObj.toString();
	}

	/**
	 * Used for create batches; no removedApprovers and no comment filtering.
	 */
	private JSONObject getNewApprovalDescriptorJSONObj(
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor) throws TeamRepositoryException {
    	return getNewApprovalDescriptorJSONObj(  contributorService,
    			defaultContributorHandle, jaxbApprovalDescriptor, null);
	}

	
	/**
	 * Builds the approvalObj for create and update commands: id, name, type, due date, approvers
	 * and comments. When a work item is given, it also adds removedApprovers and drops comments
	 * already on the work item.
	 */
	private JSONObject getNewApprovalDescriptorJSONObj(
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor, IQualityApproval workitem) throws TeamRepositoryException {
		JSONObject approvalDescriptorObj = new JSONObject();

		updateJsonWithApprovalIdTypeName(approvalDescriptorObj, jaxbApprovalDescriptor);

		// due date in TL = approval date in JAXB
		XMLGregorianCalendar calendar = jaxbApprovalDescriptor.getApprovalDate();
        if (calendar != null) {
            Timestamp ts = new Timestamp(calendar.toGregorianCalendar().getTimeInMillis());
            approvalDescriptorObj.put("dueDate", ts.getTime());
        }else {
        	// With no approval date, the literal "remove" is sent instead of a time, unlike the
        	// comparison string, which omits the key.
        	approvalDescriptorObj.put("dueDate", "remove");
        }

        List<ApprovalComment> mergedComments = new ArrayList<ApprovalComment>();
		
		updateJsonWithApproverAndMigratedComment(contributorService,
				defaultContributorHandle, jaxbApprovalDescriptor, mergedComments,
				approvalDescriptorObj);
		
		// Removed approvers can only be computed against an existing work item.
		if(workitem != null)  {
			JSONArray removedApproversJson = getRemovedApproversJSONArray(jaxbApprovalDescriptor, workitem);
			approvalDescriptorObj.put("removedApprovers", removedApproversJson);
			
		}

		// process approval comments
        if(jaxbApprovalDescriptor.getApprovalComment() != null) {
        	mergedComments.addAll(jaxbApprovalDescriptor.getApprovalComment());
        }
        
        // Comments from both approvers and the descriptor, filtered against the work item when one
        // is given.
        JSONArray approvalCommentsJson = getNewCommentsJSON(contributorService, defaultContributorHandle, mergedComments, workitem);
		approvalDescriptorObj.put("comments", approvalCommentsJson);
        
		return approvalDescriptorObj;
	}

	/**
	 * Puts the approvers array on the object and adds each approver's non-blank comment to
	 * migratedComments.
	 */
	private void updateJsonWithApproverAndMigratedComment(
			IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor,
			List<ApprovalComment> migratedComments, JSONObject approvalDescriptorObj) throws TeamRepositoryException {
		
        
		// add approvers
		JSONArray approversJson = getNewApproversJSONArray(contributorService, defaultContributorHandle,
				jaxbApprovalDescriptor, migratedComments);

		approvalDescriptorObj.put("approvers", approversJson);
		
	}

	/**
	 * One approver object per XML approval, holding a user UUID and a valid status.
	 */
	private JSONArray getNewApproversJSONArray(IContributorService contributorService, IContributorHandle defaultContributorHandle,
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor,
			List<ApprovalComment> migratedComments) throws TeamRepositoryException {
		JSONArray approvers = new JSONArray();
		// add all the approvers
        if(jaxbApprovalDescriptor.getApproval() != null) {
            
            for(Approvals.ApprovalDescriptor.Approval jaxbApproval : jaxbApprovalDescriptor.getApproval()) {
                JSONObject approverObj = new JSONObject();

                Approvals.ApprovalDescriptor.Approval.ApprovalOwner owner = jaxbApproval.getApprovalOwner();
                
                
                // An unknown or missing owner user ID resolves to the default contributor instead
                // of dropping the approver.
                IContributor contributor = getContributorFromOwner( defaultContributorHandle,  contributorService, owner);
                approverObj.put("user", contributor.getItemId().getUuidValue());
                
                String status = jaxbApproval.getApprovalStatus();
                // Statuses that WorkItemApprovals.getState does not know become Pending, with a
                // warning.
                if (status == null || WorkItemApprovals.getState(status) == null) {
                    log.warn("invalid approval status " + status + ". using default status (Pending)");
                    status = WorkItemApprovals.PENDING_STATE.getIdentifier();
                }
                approverObj.put("status",status);
                
                // if a comment is associated with the approval owner, then migrate it as a approval description comment.
                String apprCommentText = jaxbApproval.getComment();
                // A non-blank approval comment becomes a descriptor comment authored by the
                // approval owner. No comment date is set, so its comment object gets no timestamp.
                if(apprCommentText != null && apprCommentText.trim().length() > 0) {
                    ApprovalComment migratedComment = new ApprovalComment();
                    Richtext richText = new Richtext();
                    richText.getContent().add(apprCommentText);
                    migratedComment.setComment(richText);
                    
                    Creator commenter = new Creator();
                    commenter.setResource(owner.getResource());
                    commenter.setContent(owner.getContent());
                    
                    migratedComment.setCreator(commenter);
                    migratedComments.add(migratedComment);
                }
                
                approvers.add(approverObj);
            }	
		}
		return approvers;
	}

	/**
	 * Lists users approving this descriptor on the work item whose user ID is not among the XML
	 * approval owners. An XML descriptor without an id yields an empty array.
	 */
	private JSONArray getRemovedApproversJSONArray(
			Approvals.ApprovalDescriptor jaxbApprovalDescriptor,
			IQualityApproval workitem) throws TeamRepositoryException {
		JSONArray removedApprovers = new JSONArray();
		
		// first prepare list of approvers in Review
		List<String> approverList = new ArrayList<String>();
        // Owner user IDs are collected exactly as they appear in the XML.
        for(Approvals.ApprovalDescriptor.Approval jaxbApproval : jaxbApprovalDescriptor.getApproval()) {               
           Approvals.ApprovalDescriptor.Approval.ApprovalOwner owner = jaxbApproval.getApprovalOwner();
           approverList.add(owner.getContent());
        }
        
        // now for every approver in the work item, check whether it exists in review as well
		for (IApproval approval : workitem.getApprovals().getContents()) {
			
			final int descriptorId = ((ApprovalDescriptor) com.ibm.rqm.common.Approvals
					.getDescriptor(approval)).getId();

			// only approvals of the same descriptor are considered
			if (jaxbApprovalDescriptor.getId() != null
					&& jaxbApprovalDescriptor.getId()
							.equals(descriptorId)) {
				
				IContributorHandle contributorHandle = approval.getApprover();
				
				
	            if(contributorHandle != null) {
	                
	            	// The full contributor item is fetched because the handle alone does not give
	            	// getUserId.
	            	IContributor contributor = (IContributor) 
	            	((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
	            	if(! approverList.contains(contributor.getUserId()))
	            	{
	            		JSONObject removedApproverObj = new JSONObject();
	            		removedApproverObj.put("user", contributor.getItemId().getUuidValue());
	            		removedApprovers.add(removedApproverObj);
	            	}
	                
	            }
	        }
		}
		
		return removedApprovers;
	}

	/**
	 * Builds one comment object: the author's UUID, the XHTML text and, if dated, the time in
	 * epoch milliseconds.
	 */
	private JSONObject getCommentJSONObj(IContributorService contributorService,
			IContributorHandle defaultContributorHandle,
			ApprovalComment jaxbComment) throws TeamRepositoryException {
		JSONObject commentObj = new JSONObject();

		com.ibm.rqm.xml.bind.Creator creator = jaxbComment.getCreator();
		IContributor commenter = getContributorFromCreator( defaultContributorHandle,  contributorService, creator);
		commentObj.put("user", commenter.getItemId().getUuidValue());
		
		Richtext richcomment = jaxbComment.getComment();

		// The filter records nodes it does not support while the rich text passes through it. That
		// is why the unsupported-node block is built only after serialization.
		ApprovalCommentsXHTMLSerializerFilter lsApprovalCommentFilter = 
		        new ApprovalCommentsXHTMLSerializerFilter(logger);

		StringBuilder sbCommentStr = new StringBuilder();
		sbCommentStr.append(getRichTextString(richcomment, "UTF-8", lsApprovalCommentFilter));
		sbCommentStr.append(getUnsupportedNodesXMLStrings(lsApprovalCommentFilter, getLsimpl()));
		commentObj.put("comment", sbCommentStr.toString());
		
		// An undated comment gets no timestamp key.
		Timestamp commentTime = getApprovalCommentTimestamp(jaxbComment);
		if (commentTime != null) {
			commentObj.put("timestamp", commentTime.getTime());
		}
		return commentObj;
	}

	/**
	 * Returns "" when the filter recorded nothing. Otherwise it returns an XHTML div styled red,
	 * with a heading and one paragraph per unsupported node.
	 */
	private String getUnsupportedNodesXMLStrings(ApprovalCommentsXHTMLSerializerFilter lsfilter, DOMImplementationLS domImplLS) throws TeamRepositoryException {
        String unsupportedContentStr = "";
        List<Node> unsupportedNodes = lsfilter.getUnsupportedNodes();
        if ((unsupportedNodes != null) && (!unsupportedNodes.isEmpty())) {
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append("<div xmlns=\"");
            sbuilder.append("http://www.w3.org/1999/xhtml");
            sbuilder.append("\" style=\"color:red\">");
            sbuilder.append("</div>");

            try {
                String[] divStr = new String[1];
                Document doc = createRichTextDocument(sbuilder.toString().getBytes("UTF-8"), "UTF-8", divStr);
                // The first child of the parsed document is the empty div built above, which
                // receives the heading and paragraphs.
                Node divNode = doc.getFirstChild();

                // create the heading string message
                Element h3Elem = doc.createElement("h3");
                h3Elem.setTextContent("Found unsupported XHTML tags");
                divNode.appendChild(h3Elem);

                LSSerializer unsupportedNodeSerializer = getXhtmlLS().createLSSerializer();
                // Namespace and XML declaration output are switched off so each node is written as
                // a bare fragment.
                unsupportedNodeSerializer.getDomConfig().setParameter("namespaces", false);
                unsupportedNodeSerializer.getDomConfig().setParameter("xml-declaration", false);

                for (Node n : unsupportedNodes) {
                    String tmp = unsupportedNodeSerializer.writeToString(n);
                    XMLString xmlStr = XMLString.createFromXMLText(tmp);

                    Element pNode = doc.createElement("p");
                    // setTextContent stores the serialized markup as text, so the unsupported tags
                    // are shown escaped rather than rendered.
                    pNode.setTextContent(xmlStr.getXMLText());
                    divNode.appendChild(pNode);
                }

                com.ibm.rqm.xml.bind.Richtext rich = new com.ibm.rqm.xml.bind.Richtext();
                rich.getContent().add(divNode);

                unsupportedContentStr = getRichTextString(rich, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                throw new TeamRepositoryException(e);
            }
        }
        return unsupportedContentStr;
    }

	/**
	 * Returns null when the comment has no date. Callers then skip the timestamp key, and comment
	 * matching fails.
	 */
	private Timestamp getApprovalCommentTimestamp(ApprovalComment approvalComment) {
		XMLGregorianCalendar cal = approvalComment.getCommentDate();
		if(cal != null) {
			return new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
		}
		return null;
	}

	/**
	 * Looks up the trimmed user ID. A blank ID or a failed lookup logs a warning and uses the
	 * default contributor handle. Either way the full contributor item is fetched and returned.
	 */
	private IContributor getContributorFromUserId(IContributorHandle defaultContributorHandle,
			IContributorService contributorService,
			String userId
			) throws TeamRepositoryException {
		IContributorHandle contributorHandle = null;
        if(userId != null && userId.trim().length() > 0) {
        	contributorHandle = contributorService.fetchContributorByUserId(userId.trim());
        } 
        if(contributorHandle == null) {
        	if(userId != null && userId.trim().length() > 0) {
        		log.warn("Invalid user ID '" + userId + "'.  Using default owner.");	
        	} else {
        		log.warn("Missing user ID.  Using default owner.");
        	}
        	
            contributorHandle = defaultContributorHandle;
        }
        
        IContributor contributor = (IContributor) 
        	((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        
		return contributor;
	}
	
	private IContributor getContributorFromCreator(IContributorHandle defaultContributorHandle,
			IContributorService contributorService,
			Creator creator
			) throws TeamRepositoryException {
		// A null creator is passed on as "", which takes the "Missing user ID" path and uses the
		// default contributor.
		return getContributorFromUserId(defaultContributorHandle, contributorService, creator != null ? creator.getContent() : "" );
	}
	
	private IContributor getContributorFromOwner(IContributorHandle defaultContributorHandle,
			IContributorService contributorService,
			Approvals.ApprovalDescriptor.Approval.ApprovalOwner owner
			) throws TeamRepositoryException {
		// A null owner is passed on as "", which takes the "Missing user ID" path and uses the
		// default contributor.
		return getContributorFromUserId(defaultContributorHandle, contributorService, owner != null ? owner.getContent() : "" );
	}	
	
    /**
     * A handle to DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, built without fetching anything.
     */
    protected IContributorHandle getDefaultOwner() {
        return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, null);
    }	

    /**
     * Looks up the quality-approval work item for the artifact handle; createArtifactApprovals
     * treats a null result as no work item.
     */
    protected IQualityApproval findReviewWorkItem(
            IItemHandle handle,
            IProjectAreaHandle projectAreaHandle,
            IContributorHandle owner
            ) throws TeamRepositoryException {

        return (IQualityApproval) ((IApprovalService) getService(IApprovalService.class))
                .findQualityApproval(handle);
    }

}
