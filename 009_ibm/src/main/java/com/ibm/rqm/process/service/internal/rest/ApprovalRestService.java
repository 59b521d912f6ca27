/*
 * Keeps the approvals, reviews and comments of artifacts on a review work item linked to each
 * artifact, and serves them through REST calls. Each call resolves the artifact through an
 * approval participant looked up by item type name and package URI, then finds the review work
 * item or creates it. Writes go through postBatchUpdate, which runs JSON approval commands and
 * comments inside an advisable process operation, reopens or resolves the work item to match the
 * artifact's workflow state group, and saves it. When an approval state changed, it may then fire
 * a configured approval-tracking workflow action. Read calls build group and monthly history DTOs
 * with summary counts, and a maintenance call clears due dates on archived approval groups.
 */
package com.ibm.rqm.process.service.internal.rest;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.IApprovalParticipant;
import com.ibm.rqm.common.rest.doc.transaction.TransactionItem;
import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.rqm.common.service.approval.ApprovalParticipantRegistry;
import com.ibm.rqm.common.service.save.ITransactionStatus;
import com.ibm.rqm.common.service.save.TransactionStatus;
import com.ibm.rqm.common.service.util.ProcessUtil;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.ActionInfo;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.internal.utils.ApprovalESignatureRecordsInfo;
import com.ibm.rqm.planning.service.internal.utils.ApprovalTrackingsInfo;
import com.ibm.rqm.process.common.IApprovalCommentLink;
import com.ibm.rqm.process.common.IArchivedApprovalGroup;
import com.ibm.rqm.process.common.ICommentInternalId;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.common.service.rest.IApprovalRestService;
import com.ibm.rqm.process.common.web.rest.dto.ApprovalCommentDTO;
import com.ibm.rqm.process.common.web.rest.dto.ApprovalDTO;
import com.ibm.rqm.process.common.web.rest.dto.ApprovalEntryDTO;
import com.ibm.rqm.process.common.web.rest.dto.ApprovalGroupDTO;
import com.ibm.rqm.process.common.web.rest.dto.HistoryDTO;
import com.ibm.rqm.process.common.web.rest.dto.Mention;
import com.ibm.rqm.process.common.web.rest.dto.RestFactory;
import com.ibm.rqm.process.common.web.rest.dto.SummaryDTO;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.rqm.rqmprocess.common.model.ArchivedApprovalGroupHandle;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.ApprovalState;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.impl.CommentImpl;
import com.ibm.team.workitem.common.internal.web.rest.dto.ContributorDTO;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.rest.IDTOConversionService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Holds no instance state. Each collaborating service is looked up through getService when a
 * method needs it, and the only shared data are the static constants at the end of the class.
 */
public class ApprovalRestService extends AbstractService implements IApprovalRestService {

	public void linkAdded(IReference link) throws TeamRepositoryException {
	}

	/**
	 * Fetches every archived approval group, loads each referenced work item once, and clears the
	 * due date of the descriptor whose internal id equals the group's id. It then saves each
	 * changed work item, first as the current user, then as its creator, then as each pending
	 * approver in turn, until one save succeeds.
	 */
	public void cleanUpArchiveApprovalGroupsDueDate() throws TeamRepositoryException {
		IRepositoryItemService repositorySvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IWorkItemServer workitemServer = (IWorkItemServer) getService(IWorkItemServer.class);
		IImpersonationService impersonationSvc = (IImpersonationService) getService(IImpersonationService.class);
		IItem[] archivedApprovalGroups = null;
		Set<IWorkItem> workItemsToSave = new HashSet<>();
		ArchivedApprovalGroupHandle[] approvalGroupHandles = getApprovalService().getAllArchivedApprovalGroups();

		// With no archived groups nothing is fetched or saved.
		if (approvalGroupHandles.length > 0) {
			archivedApprovalGroups = repositorySvc.fetchItems(approvalGroupHandles, null);
			// fetch all workItems once, only fetch workItem once, dont fetch by each archivedApproalGroup
			Map<UUID, IWorkItem> workItems = fetchAllWorkItems(repositorySvc, archivedApprovalGroups);
			for (IItem archivedItem : archivedApprovalGroups) {
				IArchivedApprovalGroup archivedApprovalGroup = (IArchivedApprovalGroup) archivedItem;
				IWorkItemHandle wiHandle = archivedApprovalGroup.getWorkItem();

				// The map was filled from these same group handles, keyed by work item id, so the
				// lookup uses the handle's item id.
				IWorkItem workItem = workItems.get(wiHandle.getItemId());
				// The working copy replaces the fetched item in the map, so every later group on
				// the same work item edits this one copy, and its changes are saved together once.
				if (!workItem.isWorkingCopy()) {
					workItem = (IWorkItem)workItem.getWorkingCopy();
					workItems.put(workItem.getItemId(), workItem);
				}
				for (IApprovalDescriptor approvalDescriptor : workItem.getApprovals().getDescriptors()) {
					// Only a descriptor that matches the archived group and still has a due date
					// is changed, so work items that need no change are never saved.
					if (((Helper)approvalDescriptor).getInternalId().equals(archivedApprovalGroup.getApprovalGroupId()) 
							&& approvalDescriptor.getDueDate() != null) {
						approvalDescriptor.setDueDate(null);
						// The set keeps one entry per working copy, even when several groups on it
						// were cleared.
						workItemsToSave.add(workItem);	// Only save once for one workitem
					}
				}
			}
			for (IWorkItem workitem : workItemsToSave) {
				boolean userFound = false;
				IApproval _loggerApproval = null;
				// The save is made on a copy that carries the work item's full state.
				workitem = (IWorkItem) (workitem.hasFullState() ? workitem : workitem.getFullState());
				// try to save workitem without impersonation
				userFound = saveWorkItemAs(impersonationSvc, workitemServer, workitem, null); 
				if (!userFound)	{ // try to save workitem again as its creator
					IContributorHandle owner = workitem.getCreator();
					userFound = saveWorkItemAs(impersonationSvc, workitemServer, workitem, owner); 
				}
				if (!userFound) { // then try to save with any approver with pending status in this workItem
					for (IApproval approval : workitem.getApprovals().getContents()) {
						_loggerApproval = approval;
						// Only approvers still in the pending state are tried, and the loop stops
						// at the first identity whose save succeeds.
						if (approval.getStateIdentifier().equalsIgnoreCase("com.ibm.team.workitem.approvalState.pending")) { //$NON-NLS-1$
							IContributorHandle owner = approval.getApprover();
							userFound = saveWorkItemAs(impersonationSvc, workitemServer, workitem, owner); 
							if (userFound) break;
						}
					}
				}
				// _loggerApproval holds the last approval visited, so the trace names that
				// approval's descriptor. A work item with no approvals leaves it null and produces
				// no trace.
				if (!userFound && _loggerApproval != null) {
					logger.trace(this.getClass(), "cleanUpArchiveApprovalGroupsDueDate", 
							"CleanArchiveApprovalGroupsDueDateTask unable to clean archived approval group: " + _loggerApproval.getDescriptor().getName()); // $NON-NLS-1$
				}
			}
		}
	}
	
	// Save workitem as input user. If no user dont impersonate the user.
	private boolean saveWorkItemAs(IImpersonationService impersonationSvc, IWorkItemServer workitemServer, IWorkItem workitem, IContributorHandle owner) {
		// Returns true once saveWorkItem2 completes and false on any exception, including a failed
		// impersonation, so the caller can move on to the next identity. The anonymous runnable
		// captures the parameters workitem and workitemServer, which are effectively final.
		try {
			if (owner == null) {
				workitemServer.saveWorkItem2(workitem, null, null);
			} else {
				// runAs performs the save with the given contributor as the acting user.
				impersonationSvc.runAs(owner, new IImpersonationService.ImpersonationRunnable() {
					public void run() throws Exception {
							workitemServer.saveWorkItem2(workitem, null, null);
					}
				});
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Collects the handles in a map keyed by item id, so a work item shared by several archived
	 * groups is requested once, and all work items come back in one batch fetch. For example,
	 * three groups on two work items give two handles.
	 */
	private Map<UUID, IWorkItem> fetchAllWorkItems(IRepositoryItemService repositorySvc, IItem[] archivedApprovalGroups) throws TeamRepositoryException {
		Map<UUID, IWorkItemHandle> wiHandlers = new HashMap<UUID, IWorkItemHandle>();
		for (IItem archivedItem : archivedApprovalGroups) {
			IArchivedApprovalGroup archivedApprovalGroup = (IArchivedApprovalGroup) archivedItem;
			IWorkItemHandle wiHandle = archivedApprovalGroup.getWorkItem();
			wiHandlers.put(wiHandle.getItemId(), wiHandle);
		}
		IItem[] fetched = repositorySvc.fetchItems(wiHandlers.values().toArray(new IWorkItemHandle[wiHandlers.size()]), null);
		Map<UUID, IWorkItem> workitems = new HashMap<UUID, IWorkItem>();
		for (IItem workitem : fetched) {
			workitems.put(workitem.getItemId(), (IWorkItem) workitem);
		}
		return workitems;
	}

	/**
	 * Asserts the "create" permission for the approval save operation in the given process area.
	 * It then finds or creates the artifact's review work item and adds one pending approval of
	 * the requested type for the owner. It returns a DTO carrying the new approval's internal UUID
	 * and writes an audit event that names the owner.
	 */
	public ApprovalEntryDTO postApprovalRecord(ParamsPostApprovalRecord params) throws TeamRepositoryException {
		logger.trace(CLAZZ, "postApprovalRecord", Util.paramsToString(params)); //$NON-NLS-1$

		((IPermissionService) getService(IPermissionService.class)).assertPermissionProcessArea(params.processArea,
				"com.ibm.rqm.process.approval.save", "create"); //$NON-NLS-1$ //$NON-NLS-2$

		ApprovalEntryDTO dto = RestFactory.eINSTANCE.createApprovalEntryDTO();
		IApprovalParticipant approvalProvider = getApprovalProviderService(params.artifactItemTypeName, params.artifactPackageUri);
		IItemHandle artifactHandle = approvalProvider.getItem(UUID.valueOf(params.artifactItemId));
		// params.owner is a UUID string, and the handle is built from it without a repository
		// fetch.
		IContributorHandle owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.owner), null);

		IApprovalService approvalSvc = getApprovalService();
		IWorkItem workItem = approvalSvc.findReviewWorkItem(artifactHandle);
		if (workItem == null) {
			workItem = approvalSvc.createReviewWorkItem(artifactHandle);
		}

		// addApprovalRecord saves the work item, so it is handed a working copy.
		UUID uuid = addApprovalRecord((IWorkItem)workItem.getWorkingCopy(), owner, params.approvalType);
		dto.setInternalApprovalUUID(uuid);

		// create audit trial
		IContributor contributor = (IContributor) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(owner, IRepositoryItemService.COMPLETE);
		// A type that matches neither the review nor the approval identifier writes no audit
		// event. addApprovalRecord then adds no approval for it, but still saves and returns a
		// UUID.
		if (params.approvalType.equalsIgnoreCase(WorkItemApprovals.REVIEW_TYPE.getIdentifier())) {
			((IAuditEventService) getService(IAuditEventService.class)).createEvent(artifactHandle, "Reviewer Record created for " + contributor.getName()); //$NON-NLS-1$
		} else if (params.approvalType.equalsIgnoreCase(WorkItemApprovals.APPROVAL_TYPE.getIdentifier())) {
			((IAuditEventService) getService(IAuditEventService.class)).createEvent(artifactHandle, "Approval Record created for " + contributor.getName()); //$NON-NLS-1$
		}

		logger.trace(CLAZZ, "postApprovalRecord", Util.paramsToString(params)); //$NON-NLS-1$
		return dto;
	}

	private IApprovalParticipant getApprovalProviderService(String artifactItemTypeName, String artifactPackageUri) throws TeamRepositoryException {
		return ApprovalParticipantRegistry.getInstance().getApprovalItemParticipant(artifactItemTypeName, artifactPackageUri);
	}

	/**
	 * Runs the batch update, saving the artifact unless skipSave is set, then reads the artifact's
	 * group DTO back so the response reflects the saved state.
	 */
	public ApprovalDTO postApprovalGroupDTO(ParamsPostBatchUpdate params) throws TeamRepositoryException {
		logger.trace(CLAZZ, "postApprovalGroup", Util.paramsToString(params)); //$NON-NLS-1$

		// post this update due to special parameter for postBatchUpdate 'skipSave'.
		postBatchUpdate(params, !params.skipSave);

		ParamsGetApprovalDTO dtoParams = new ParamsGetApprovalDTO();
		dtoParams.artifactItemId = params.artifactItemId;
		dtoParams.artifactItemTypeName = params.artifactItemTypeName;
		dtoParams.artifactPackageUri = params.artifactPackageUri;

		ApprovalDTO dto = getApprovalGroupDTO(dtoParams);
		// invokeTriggers writes stateUpdated and approvalTrackingsWorkflowAction into params
		// during the update, and they are copied here into the response.
		dto.setStateUpdated(params.stateUpdated);
		dto.setApprovalTrackingWorkflowAction(params.approvalTrackingsWorkflowAction);

		return dto;
	}

	/**
	 * Moves every pending approval of the caller on the selected artifacts to the rejected state,
	 * through postBatchApproveReject.
	 */
	public boolean postBatchReject(ParamsPostBatchApproval params) throws TeamRepositoryException {
		return postBatchApproveReject(params, "com.ibm.team.workitem.approvalState.rejected"); //$NON-NLS-1$
	}

	public boolean postBatchApprove(ParamsPostBatchApproval params) throws TeamRepositoryException {
		return postBatchApproveReject(params, "com.ibm.team.workitem.approvalState.approved"); //$NON-NLS-1$
	}

	/**
	 * For each artifact id, copies the e-signature fields into fresh update parameters. It builds
	 * JSON operations for the caller's pending approvals and runs postBatchUpdate with autoSave
	 * true. It returns false only when no id list could be obtained.
	 */
	private boolean postBatchApproveReject(ParamsPostBatchApproval params, String newState) throws TeamRepositoryException {
		logger.trace(CLAZZ, "postBatchApproval", Util.paramsToString(params)); //$NON-NLS-1$

		IApprovalParticipant approvalProvider = getApprovalProviderService(params.artifactItemTypeName, params.artifactPackageUri);
		String[] itemIds = (String[]) null;

		IProjectAreaHandle projectArea = ProcessUtil.getProjectAreaHandle((IRepositoryItemService) getService(IRepositoryItemService.class), params);

		// A single id equal to "Content-All-Selected" expands to every item, linked by the
		// participant's link type in this project area, on which the caller has a pending
		// approval.
		if ((params.artifactItemIds != null) && (params.artifactItemIds.length == 1)
				&& (params.artifactItemIds[0].equalsIgnoreCase("Content-All-Selected"))) { //$NON-NLS-1$
			itemIds = getApprovalService().myPendingApprovalLinkedItems(approvalProvider.getLinkTypeId(), projectArea);
		} else {
			itemIds = params.artifactItemIds;
		}
		if (itemIds == null) {
			return false;
		}

		String[] ids = itemIds;
		int count = itemIds.length;
		// update approval one item by one item
		for (int i = 0; i < count; i++) {
			String itemId = ids[i];
			ParamsPostBatchUpdate updateParams = new ParamsPostBatchUpdate();
			updateParams.artifactItemId = itemId;
			updateParams.artifactItemTypeName = params.artifactItemTypeName;
			updateParams.artifactPackageUri = params.artifactPackageUri;
			updateParams.esignPassword = params.esignPassword;
			updateParams.esignComment = params.esignComment;
			updateParams.esignAction = params.esignAction;
			updateParams.esignReason = params.esignReason;

			updateParams.operationJson = getMyPendingOperations(updateParams, approvalProvider, newState);
			// An artifact with no review work item, or with no pending approval of the caller,
			// gives null and is skipped.
			if (updateParams.operationJson != null) {
				postBatchUpdate(updateParams, true);
			}
		}

		return true;
	}

	/**
	 * Fills the approvalOperationJSON template once for each approval whose approver is the caller
	 * and whose state is pending. Each copy receives the descriptor's numeric id, the caller's
	 * UUID and the new state, and the copies are joined into a JSON array. For example, pending
	 * approvals on descriptors 4 and 7 give
	 * "[{...\"descriptorId\":\"4\"...},{...\"descriptorId\":\"7\"...}]".
	 */
	private String getMyPendingOperations(ParamsPostBatchUpdate updateParams, IApprovalParticipant approvalProvider, String newSate) throws TeamRepositoryException {
		IItem item = approvalProvider.getItem(UUID.valueOf(updateParams.artifactItemId));
		IApprovalService apprSvc = getApprovalService();
		IWorkItem workItem = apprSvc.findReviewWorkItem(item);
		if (workItem == null) {
			return null;
		}

		UUID myself = getAuthenticatedContributor().getItemId();
		String operation = null;
		// find all pending state approvers is myself, change state to newState
		for (IApproval approval : workItem.getApprovals().getContents()) {
			if (approval.getApprover().getItemId().equals(myself)
					&& approval.getStateIdentifier().equalsIgnoreCase("com.ibm.team.workitem.approvalState.pending")) { //$NON-NLS-1$
				// replaceAll reads each key as a regular expression, and an unescaped dot matches
				// any character, so the literal placeholders in the template are replaced.
				String singleOperation = approvalOperationJSON.replaceAll(DESCRIPTOR_ID_KEY, String.valueOf(((ApprovalDescriptor) approval.getDescriptor()).getId()));
				singleOperation = singleOperation.replaceAll(USER_KEY, myself.getUuidValue());
				singleOperation = singleOperation.replaceAll(STATE_KEY, newSate);

				if (operation == null) {
					operation = singleOperation;
				} else {
					operation = operation + "," + singleOperation; //$NON-NLS-1$
				}
			}
		}
		if (operation != null) {
			return "[" + operation + "]"; //$NON-NLS-1$ //$NON-NLS-2$

		}
		return null;
	}

	/**
	 * Creates a new descriptor, which forms a new approval group, of the review or approval type.
	 * It adds one pending approval for the owner under a freshly generated internal id and saves
	 * the work item. The returned UUID is that internal id.
	 */
	private UUID addApprovalRecord(IWorkItem wi, IContributorHandle owner, String type) throws TeamRepositoryException {
		logger.trace(CLAZZ, "addApprovalRecord", Util.paramsToString(wi, owner, type)); //$NON-NLS-1$

		UUID uuid = UUID.generate();

		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);

		IApprovals approvals = wi.getApprovals();
		IApprovalDescriptor descriptor;
		IApproval approval;
		if (type.equalsIgnoreCase(WorkItemApprovals.REVIEW_TYPE.getIdentifier())) {
			descriptor = approvals.createDescriptor(WorkItemApprovals.REVIEW_TYPE.getIdentifier(), "Artifact Review"); //$NON-NLS-1$
			approval = approvals.createApproval(descriptor, owner);
			((Helper) approval).setInternalId(uuid);
			approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());

			approvals.add(approval);
		} else if (type.equalsIgnoreCase(WorkItemApprovals.APPROVAL_TYPE.getIdentifier())) {
			descriptor = approvals.createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), "Artifact Approval"); //$NON-NLS-1$
			approval = approvals.createApproval(descriptor, owner);
			((Helper) approval).setInternalId(uuid);
			approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());

			approvals.add(approval);
		}

		// The save runs even when the type matched neither branch and nothing was added.
		workItemService.saveWorkItem2(wi, null, null);

		logger.trace(CLAZZ, "addApprovalRecord", Util.paramsToString(wi, owner, type)); //$NON-NLS-1$

		return uuid;
	}

	/**
	 * Asserts the "edit" permission, then updates every approval whose approver UUID equals
	 * params.owner, ignoring case. The artifact must already have a review work item. The returned
	 * DTO carries no data.
	 */
	public ApprovalEntryDTO postUpdateApprovalRecord(ParamsPostUpdateApprovalRecord params) throws TeamRepositoryException {
		logger.trace(CLAZZ, "postUpdateApprovalRecord", Util.paramsToString(params)); //$NON-NLS-1$

		((IPermissionService) getService(IPermissionService.class)).assertPermissionProcessArea(params.processArea,
				"com.ibm.rqm.process.approval.save", "edit"); //$NON-NLS-1$ //$NON-NLS-2$

		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
		ApprovalEntryDTO dto = RestFactory.eINSTANCE.createApprovalEntryDTO();

		IItemHandle artifactHandle = createItemHandle(params.artifactItemTypeName, params.artifactPackageUri, params.artifactItemId);
		IWorkItem workitem = getApprovalService().findReviewWorkItem(artifactHandle);
		workitem = (IWorkItem) workitem.getWorkingCopy();

		IApprovals approvals = workitem.getApprovals();
		// Runs over the approvals of every descriptor. An owner who is in several groups matches
		// several times, and each match saves the work item.
		for (Iterator<?> iterator = approvals.getContents().iterator(); iterator.hasNext();) {
			IApproval approval = (IApproval) iterator.next();
			if (approval.getApprover().getItemId().getUuidValue().equalsIgnoreCase(params.owner)) {
				if (params.comment != null) {
					// The comment is created from plain text and attributed to the approver, not
					// to the caller.
					IComment comment = workitem.getComments().createComment(approval.getApprover(), XMLString.createFromPlainText(params.comment));
					workitem.getComments().append(comment);

					// Create the IApprovalCommentLink item
					IApprovalCommentLink approvalCommentLink = (IApprovalCommentLink) IApprovalCommentLink.ITEM_TYPE.createItem();
					approvalCommentLink.setWorkItemId(workitem.getItemId());
					approvalCommentLink.setApprovalInternalId(((Approval) approval).getInternalId());

					// Create the CommendInternalId helper
					ICommentInternalId commentInternalID = (ICommentInternalId) ICommentInternalId.HELPER_TYPE.createHelper();
					commentInternalID.setInternalIds(((CommentImpl) comment).getInternalId());

					// Add the comment intenal id to the IApprovalCommentLink
					approvalCommentLink.getComments().add(commentInternalID);
				}
				if (params.status != null) {
					// Any status other than reopen is stored as given. The due date is then set on
					// the descriptor, which all approvals in the group share: it is parsed by
					// Timestamp.valueOf in the form "yyyy-[m]m-[d]d hh:mm:ss[.f...]", which throws
					// IllegalArgumentException on other input, or it is the current time.
					if (!params.status.equalsIgnoreCase(REOPEN_STATE)) {
						approval.setStateIdentifier(params.status);

						Timestamp time = null;
						if (params.dueDate != null)
							time = Timestamp.valueOf(params.dueDate);
						else
							time = new Timestamp(System.currentTimeMillis());
						approval.getDescriptor().setDueDate(time);
					} else {
						// The reopen status is mapped to REOPEN_APPROVAL_STATE, and the due date
						// is reset to now.
						approval.setStateIdentifier(REOPEN_APPROVAL_STATE.getIdentifier());

						Timestamp time = new Timestamp(System.currentTimeMillis());
						approval.getDescriptor().setDueDate(time);
					}
				}
				workItemService.saveWorkItem2(workitem, null, null);
			}
		}

		logger.trace(CLAZZ, "postUpdateApprovalRecord", Util.paramsToString(params)); //$NON-NLS-1$

		return dto;
	}

	/**
	 * Looks up the item type in the registry by name and package URI and builds a handle for the
	 * given UUID without fetching the item. A malformed id makes UUID.valueOf throw.
	 */
	protected static IItemHandle createItemHandle(String itemTypeName, String packageURI, String itemId) {
		logger.trace(ApprovalRestService.class, "createItemHandle", Util.paramsToString(itemTypeName, packageURI)); //$NON-NLS-1$
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(itemTypeName, packageURI);
		IItemHandle itemHandle = itemType.createItemHandle(UUID.valueOf(itemId), null);

		logger.trace(ApprovalRestService.class, "createItemHandle", Util.paramsToString(itemTypeName, packageURI)); //$NON-NLS-1$

		return itemHandle;
	}

	/**
	 * Resolves the artifact and its approval item through the participant, then delegates to
	 * computeApprovalGroupDTO.
	 */
	public ApprovalDTO getApprovalGroupDTO(ParamsGetApprovalDTO params) throws TeamRepositoryException {
		logger.trace(CLAZZ, "getApprovalDTO", Util.paramsToString(params)); //$NON-NLS-1$

		IApprovalParticipant approvalProvider = getApprovalProviderService(params.artifactItemTypeName, params.artifactPackageUri);
		IItem artifact = approvalProvider.getItem(UUID.valueOf(params.artifactItemId));
		IApprovalItem approvalItem = approvalProvider.getApprovalItem(artifact);

		logger.trace(CLAZZ, "getApprovalDTO", Util.paramsToString(params)); //$NON-NLS-1$

		ApprovalDTO approvalDTO = computeApprovalGroupDTO(artifact, approvalItem);

		return approvalDTO;
	}

	/**
	 * Fills in the artifact id, type and name. It then adds one group DTO per descriptor, with its
	 * approvals, archived flag and descriptor comments, and adds the work item's general comments.
	 * Counts are taken per group from the cumulative status. For example, approval groups that are
	 * approved, rejected and pending give approveNum 1, rejectNum 1 and approvalTotal 3.
	 */
	private ApprovalDTO computeApprovalGroupDTO(IItemHandle handle, IApprovalItem approvalItem) throws TeamRepositoryException {
		logger.trace(CLAZZ, "computeApprovalDTO", Util.paramsToString(handle)); //$NON-NLS-1$

		ApprovalDTO dto = RestFactory.eINSTANCE.createApprovalDTO();
		dto.setRelatedItemId(handle.getItemId().getUuidValue());
		dto.setRelatedArtifactType(handle.getItemType().getName());

		dto.setName(approvalItem.getName());

		SummaryDTO summaryDto = RestFactory.eINSTANCE.createSummaryDTO();

		IWorkItem workitem = getApprovalService().findReviewWorkItem(handle);
		// Without a review work item, every summary count is zero and no groups, originator or
		// comments are added, so clients can still read a summary.
		if (workitem == null) {
			// Default summary DTO values (Null Object)
			summaryDto.setReviewNum(0);
			summaryDto.setNotReviewNum(0);
			summaryDto.setReviewTotal(0);

			summaryDto.setApproveNum(0);
			summaryDto.setRejectNum(0);
			summaryDto.setApprovalTotal(0);

			dto.setSummary(summaryDto);

			logger.trace(CLAZZ, "computeApprovalDTO", Util.paramsToString(handle)); //$NON-NLS-1$
			return dto;
		}

		dto.setOriginator(toContributorDTO(workitem.getCreator()));

		int reviewApp = 0;
		int reviewRej = 0;
		int approvalApp = 0;
		int approvalRej = 0;
		int reviewTotal = 0;
		int approvalTotal = 0;

		for (IApprovalDescriptor descriptor : workitem.getApprovals().getDescriptors()) {
			ApprovalGroupDTO entryGroupDto = RestFactory.eINSTANCE.createApprovalGroupDTO();
			entryGroupDto.setCumulativeStatus(descriptor.getCumulativeStateIdentifier());
			entryGroupDto.setDueDate(descriptor.getDueDate());
			entryGroupDto.setName(descriptor.getName());
			entryGroupDto.setDescriptorId(((ApprovalDescriptor)descriptor).getId());
			entryGroupDto.setApprovalType(descriptor.getTypeIdentifier());
			entryGroupDto.setCumulativeStatusChangeDate(((ApprovalDescriptor)descriptor).getCumulativeStateDate());
			
			boolean archived = getApprovalService().isArchivedApprovalGroup(workitem, descriptor);
			entryGroupDto.setArchived(archived);

			for (IApproval approval : workitem.getApprovals().getContents(descriptor)) {
				ApprovalEntryDTO entryDto = RestFactory.eINSTANCE.createApprovalEntryDTO();
				entryDto.setInternalApprovalUUID(((Helper) approval).getInternalId());
				entryDto.setOwner(toContributorDTO(approval.getApprover()));
				entryDto.setStatus(approval.getStateIdentifier());
				entryDto.setStatusChangeDate(((Approval) approval).getStateDate());

				entryGroupDto.getApprovals().add(entryDto);
			}

			List<IComment> commentsOnApproval = getApprovalService().getCommentsOnApproval(workitem, descriptor);
			entryGroupDto.getComments().addAll(toApprovalCommentDTO(commentsOnApproval));

			dto.getApprovalGroupResults().add(entryGroupDto);

			// Groups of any type other than review or approval are listed but not counted. These
			// counts are per group, while getApprovalHistoryDTO counts single approvals.
			if (entryGroupDto.getApprovalType().equalsIgnoreCase(WorkItemApprovals.APPROVAL_TYPE.getIdentifier())) {
				if (entryGroupDto.getCumulativeStatus().equalsIgnoreCase(WorkItemApprovals.APPROVED_STATE.getIdentifier()))
					approvalApp += 1;
				else if (entryGroupDto.getCumulativeStatus().equalsIgnoreCase(WorkItemApprovals.REJECTED_STATE.getIdentifier())) {
					approvalRej += 1;
				}
				approvalTotal += 1;
			} else if (entryGroupDto.getApprovalType().equalsIgnoreCase(WorkItemApprovals.REVIEW_TYPE.getIdentifier())) {
				if (entryGroupDto.getCumulativeStatus().equalsIgnoreCase(WorkItemApprovals.APPROVED_STATE.getIdentifier()))
					reviewApp += 1;
				else if (entryGroupDto.getCumulativeStatus().equalsIgnoreCase(WorkItemApprovals.REJECTED_STATE.getIdentifier())) {
					reviewRej += 1;
				}
				reviewTotal += 1;
			}
		}

		summaryDto.setReviewNum(reviewApp);
		summaryDto.setNotReviewNum(reviewRej);
		summaryDto.setReviewTotal(reviewTotal);

		summaryDto.setApproveNum(approvalApp);
		summaryDto.setRejectNum(approvalRej);
		summaryDto.setApprovalTotal(approvalTotal);

		dto.setSummary(summaryDto);

		List<IComment> generalComments = getApprovalService().getGeneralComments(workitem);
		dto.getComments().addAll(toApprovalCommentDTO(generalComments));

		logger.trace(CLAZZ, "computeApprovalDTO", Util.paramsToString(handle)); //$NON-NLS-1$

		return dto;
	}

	private List<IContributorHandle> getCommentRecievers(IComment comment) throws TeamRepositoryException {
		List<IContributorHandle> contributorHandles = new ArrayList<>();
		List<String> userUuids = new ArrayList<>();
		String textContent = comment.getHTMLContent().getXMLText();
		Pattern pattern = Pattern.compile("@.[^<|\\s]+"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(textContent);
		while (matcher.find()) {
			String contributorId = matcher.group().substring(1);
			if (contributorId.length() <= 0) continue;
			try {
				IContributorHandle contributor = getContributorService().fetchContributorByUserId(contributorId);
				if ((contributor != null) && (!userUuids.contains(contributor.getItemId().getUuidValue()))) {
					contributorHandles.add(contributor);
				}
			} catch (Exception e) {
				// A failed lookup is logged under a message key with the id, and scanning goes on
				// with the next match.
				logger.error(CLAZZ, "getCommentRecievers", "REVIEW_COMMENT_USER_PARSE_INFO", new Object[] { contributorId });
			}
		}
		return contributorHandles;
	}

	/**
	 * Groups every approval by the month of its descriptor's due date, or of the current time when
	 * there is none, and returns null when there is no review work item. Keys are fixed-width
	 * year-then-month digits, so the TreeMap's string order is also chronological order, and the
	 * array comes back oldest month first.
	 */
	public HistoryDTO[] getApprovalHistoryDTO(ParamsGetApprovalHistoryDTO params) throws TeamRepositoryException {
		logger.trace(CLAZZ, "getApprovalHistoryDTO", Util.paramsToString(params)); //$NON-NLS-1$

		TreeMap<String, HistoryDTO> map = new TreeMap<>();

		IItemHandle artifactHandle = createItemHandle(params.artifactItemTypeName, params.artifactPackageUri, params.artifactItemId);
		IWorkItem workitem = getApprovalService().findReviewWorkItem(artifactHandle);
		if (workitem == null) {
			logger.trace(CLAZZ, "getApprovalHistoryDTO", Util.paramsToString(params)); //$NON-NLS-1$
			return null;
		}
		
		// The current time is taken once, so every undated approval falls into the same month.
		long timeNow = new Date().getTime();
		Timestamp curTime = new Timestamp(timeNow);
		
		for (IApproval approval : workitem.getApprovals().getContents()) {
			Timestamp time = approval.getDescriptor().getDueDate();
			if (time == null)
				time = curTime;

			// The key uses the default time zone, and the display name also uses the default
			// locale for the month name.
			String key = new SimpleDateFormat("yyyyMM").format(time); //$NON-NLS-1$
			String name = new SimpleDateFormat("MMMM yyyy").format(time); //$NON-NLS-1$
			
			ApprovalEntryDTO entryDto = RestFactory.eINSTANCE.createApprovalEntryDTO();
			entryDto.setOwner(toContributorDTO(approval.getApprover()));
			entryDto.setStatus(approval.getStateIdentifier());
			
			HistoryDTO dto = map.get(key);
			if (dto == null) {
				dto = RestFactory.eINSTANCE.createHistoryDTO();
				dto.setName(name);
				SummaryDTO summaryDto = RestFactory.eINSTANCE.createSummaryDTO();
				
				summaryDto.setApprovalTotal(0);
				summaryDto.setApproveNum(0);
				summaryDto.setNotReviewNum(0);
				summaryDto.setRejectNum(0);
				summaryDto.setReviewNum(0);
				summaryDto.setReviewTotal(0);
				
				dto.setSummary(summaryDto);
			}
			dto.getApprovalResults().add(entryDto);		
			SummaryDTO summaryDto = dto.getSummary();

			// Counts are per approval: approved adds to the approved count and the total, rejected
			// adds to the rejected count and the total, and any other state adds to the total
			// only. For example, one approved, one rejected and one pending approval give
			// approveNum 1, rejectNum 1 and approvalTotal 3.
			if (approval.getDescriptor().getTypeIdentifier().equalsIgnoreCase(WorkItemApprovals.APPROVAL_TYPE.getIdentifier())) {
				if (entryDto.getStatus().equalsIgnoreCase(WorkItemApprovals.APPROVED_STATE.getIdentifier())) {
					summaryDto.setApproveNum(summaryDto.getApproveNum() + 1);
					summaryDto.setApprovalTotal(summaryDto.getApprovalTotal() + 1);
				}
				else if (entryDto.getStatus().equalsIgnoreCase(WorkItemApprovals.REJECTED_STATE.getIdentifier())) {
					summaryDto.setRejectNum(summaryDto.getRejectNum() + 1);
					summaryDto.setApprovalTotal(summaryDto.getApprovalTotal() + 1);
				}
				else
					summaryDto.setApprovalTotal(summaryDto.getApprovalTotal() + 1);
			}
			else if (approval.getDescriptor().getTypeIdentifier().equalsIgnoreCase(WorkItemApprovals.REVIEW_TYPE.getIdentifier())) {
				if (entryDto.getStatus().equalsIgnoreCase(WorkItemApprovals.APPROVED_STATE.getIdentifier())) {
					summaryDto.setReviewNum(summaryDto.getReviewNum() + 1);
					summaryDto.setReviewTotal(summaryDto.getReviewTotal() + 1);
				}
				else if (entryDto.getStatus().equalsIgnoreCase(WorkItemApprovals.REJECTED_STATE.getIdentifier())){
					summaryDto.setNotReviewNum(summaryDto.getNotReviewNum() + 1);
					summaryDto.setReviewTotal(summaryDto.getReviewTotal() + 1);
				}
				else
					summaryDto.setReviewTotal(summaryDto.getReviewTotal() + 1);
			}
			dto.setSummary(summaryDto);
			// The put is needed for a newly created entry. For an existing entry it stores the
			// same object again.
			map.put(key, dto);
		}

		logger.trace(CLAZZ, "getApprovalHistoryDTO", Util.paramsToString(params)); //$NON-NLS-1$

		return (HistoryDTO[]) map.values().toArray(new HistoryDTO[map.values().size()]);
	}
	
	/**
	 * Runs the update with autoSave false. The artifact is then not dummy-saved, and its
	 * e-signature details are stored through ApprovalESignatureRecordsInfo.setInfo instead.
	 */
	public String postBatchUpdate(ParamsPostBatchUpdate params) throws TeamRepositoryException {
		return postBatchUpdate(params, false);
	}
	
	/**
	 * Returns the artifact's item id once the operation has run, or null when the request carries
	 * no operations and no comments. Process advisors check the work inside adviseAndExecute.
	 * Approval-tracking triggers run after it returns, and only if some command changed an
	 * approval state.
	 */
	private String postBatchUpdate(ParamsPostBatchUpdate params, boolean autoSave) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "postBatchUpdate");
		
		if ((params.operationJson == null) && (params.comment == null) && (params.comments == null)) {
			return null;
		}

		try {
			// Malformed operation JSON makes parse throw IOException, which is rethrown as a
			// TeamRepositoryException at the end.
			JSONArray operationJSON = params.operationJson != null
					? JSONArray.parse(new StringReader(params.operationJson)) : null;
			final List<String> opactions = new ArrayList<>();
			// The action names are collected before the operation starts, so getActions can report
			// to the advisors which actions the request performs.
			ApprovalCommand.parseOperationActions(operationJSON, opactions);

			IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

			final IApprovalParticipant approvalProvider = getApprovalProviderService(params.artifactItemTypeName, params.artifactPackageUri);
			// The participant must also implement IWorkflowStateInfoProvider, or this cast throws
			// ClassCastException.
			IWorkflowStateInfoProvider workflowProvider = (IWorkflowStateInfoProvider)approvalProvider;
			IItem item = approvalProvider.getItem(UUID.valueOf(params.artifactItemId));
			final IApprovalItem approvalItem = approvalProvider.getApprovalItem(item);

			IProcessAreaHandle processAreaHnadle = approvalItem.getProcessArea();
			IProcessArea processArea = (IProcessArea) rSvc.fetchItem(processAreaHnadle, IRepositoryItemService.COMPLETE);

			IServerProcess serverProcess = ((IProcessServerService) getService(IProcessServerService.class)).getServerProcess(processArea);

			final IApprovalService apprSvc = getApprovalService();
			final SaveOperationParameters<IItemHandle> saveParams = new SaveOperationParameters<>();
			saveParams.addAttribute("workflowType", ((IWorkflowStateInfoProvider) approvalProvider).getWorkflowType()); //$NON-NLS-1$
			// The workflow type, the current workflow state id and the request parameters are
			// passed to the advisors as operation attributes.
			StateInfo stateInfo = ((IWorkflowStateInfoProvider) approvalProvider).getWorkflowStateInfo(processArea.getProjectArea(), approvalItem);
			saveParams.addAttribute("state", stateInfo.getId()); //$NON-NLS-1$
			saveParams.addAttribute("ParamsPostBatchUpdate", params);
			saveParams.setItem(item);
			
			// These one-element arrays let the anonymous operation hand results back to this
			// method, because locals captured by the inner class must be effectively final.
			final Boolean[] approvalStateChanged = new Boolean[] { false };
			final IWorkItem[] workItemWrapper = new IWorkItem[1];
			final IApprovalItem[] approvalItemWrapper = new IApprovalItem[] { approvalItem };
			
			final List<String> approvalTypes = new ArrayList<>();
			try {
				serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.rqm.process.approval.save", saveParams, processArea) { //$NON-NLS-1$
					public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
						// If the state info cannot be read, the error is logged and the category
						// stays null, so the work item is neither reopened nor resolved.
						String stateGroupCategory = null;
						try {
							StateInfo artifactStateInfo = workflowProvider.getWorkflowStateInfo(processArea.getProjectArea(), approvalItem);
							if (artifactStateInfo.getGroupInfo() != null) {
								stateGroupCategory = artifactStateInfo.getGroupInfo().getCategory();
							}	
						} catch (TeamRepositoryException e) {
							logger.error(CLAZZ, "postBatchUpdate", "Process_ApprovalRestService", e);
						}

						IWorkItem workItem = apprSvc.findReviewWorkItem(item);
						if (workItem == null) {
							workItem = apprSvc.createReviewWorkItem(item);
						}
						workItem = (IWorkItem) workItem.getWorkingCopy();
						workItemWrapper[0] = workItem;

						// The work item state is read before any command runs, and it alone
						// decides whether a reopen or resolve action is needed.
						Identifier<IState> wiState = workItem.getState2();
						String wiStateString = wiState.getStringIdentifier();
						IContributorHandle ownerHandle = getAuthenticatedContributor();
						IContributor Commenter = (IContributor) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(ownerHandle, IRepositoryItemService.COMPLETE);

						List<String> auditEvents = new ArrayList<>();
						IPermissionService permSvc = (IPermissionService) getService(IPermissionService.class);

						ApprovalCommand[] commands = (ApprovalCommand[]) null;
						boolean saveWorkItem = false;
						if (operationJSON != null) {
							// Each command edits the working copy and returns its audit messages.
							// A state change records the command's descriptor type for
							// invokeTriggers, and only commands that are not non-saving archive
							// actions require a save.
							commands = ApprovalCommand.createMultiple(operationJSON, rSvc, Commenter);
							for (ApprovalCommand command : commands) {
								auditEvents.addAll(command.modify(workItem, permSvc, getApprovalService()));

								if (command.isStateChanged()) {
									approvalStateChanged[0] = true;
									approvalTypes.add(command.getApprovalDescriptor().getTypeIdentifier());
								}
								if (!command.isNonSavingArchiveAction()) {
									saveWorkItem = true;
								}
							}
						}

						// When both fields are present, the single comment wins and the comments
						// array is ignored.
						if (RestUtils.isParameterSet(params.comment)) {
							addComment(workItem, params.comment, auditEvents);
							saveWorkItem = true;
						} else if (RestUtils.isParameterSet(params.comments)) {
							addComments(workItem, params.comments, auditEvents);
							saveWorkItem = true;
						}

						String action = null;
						// A draft, under-review or reviewed artifact whose work item is in the
						// resolved state gets the reopen action. An approved or closed artifact
						// whose work item is not resolved gets the resolve action. Any other
						// category, including null, gets no action.
						if ((IWorkflowService.StateGroupCategory.DRAFT.equals(stateGroupCategory))
								|| (IWorkflowService.StateGroupCategory.UNDERREVIEW.equals(stateGroupCategory))
								|| (IWorkflowService.StateGroupCategory.REVIEWED.equals(stateGroupCategory))) {
							if (wiStateString.equals(ApprovalRestService.WI_STATE_RESOLVED)) {
								action = ApprovalRestService.REOPEN;
								saveWorkItem = true;
							}
						} else if ((IWorkflowService.StateGroupCategory.APPROVED.equals(stateGroupCategory))
								|| (IWorkflowService.StateGroupCategory.CLOSED.equals(stateGroupCategory))) {
							if (!wiStateString.equals(ApprovalRestService.WI_STATE_RESOLVED)) {
								action = ApprovalRestService.RESOLVE;
								saveWorkItem = true;
							}
						}

						// When the commands and comments produced no audit message and no workflow
						// action is needed, the operation ends here, with no save, audit event,
						// dummy save or comment link.
						if ((auditEvents.isEmpty()) && (action == null))
							return null;
						IAuditEventService adtSvc = (IAuditEventService) getService(IAuditEventService.class);

						// The workflow action is passed to saveWorkItem2, so the state change and
						// the edits go through in one save.
						if (saveWorkItem) {
							((IWorkItemServer) getService(IWorkItemServer.class)).saveWorkItem2(workItem, null, action);
						}

						// Audit events are written only for requests that come from the web UI.
						if (params.isWebUI) {
							for (String eventMsg : auditEvents) {
								adtSvc.createEvent(item, eventMsg);
							}
						}
						if (RestUtils.isParameterSet(params.esignPassword)) {
							adtSvc.createSignatureEvent(item, params.esignComment);
						}

						// With autoSave, the artifact is dummy-saved, with a signature record when
						// a password was given. The approval item is then re-read, so the triggers
						// see the state after the save.
						if (autoSave) {
							if (RestUtils.isParameterSet(params.esignPassword)) {
								approvalProvider.dummySaveWithSignatureRecord(item, params.esignAction, params.esignComment, params.esignReason);

								IApprovalItem approvalItem = approvalProvider.getApprovalItem(item);
								approvalItemWrapper[0] = approvalItem;
							} else {
								approvalProvider.dummySave(item);
							}
						} else {
							ApprovalESignatureRecordsInfo info = new ApprovalESignatureRecordsInfo(params.esignAction, params.esignComment, params.esignReason);
							ApprovalESignatureRecordsInfo.setInfo(info);
						}

						// Each command's new comments are linked to its descriptor after the work
						// item save has run.
						if (commands != null) {
							createApprovalCommentLink(workItem, commands);
						}
						return null;
					}

					public String[] getActions() throws TeamRepositoryException {
						return (String[]) opactions.toArray(new String[opactions.size()]);
					}
				});
			} catch (TeamOperationCanceledException e) {
				String message = ProcessUtil.getDetailedErrorMessageFromOperationReport(e);
				throw new TeamRepositoryException(message, e);
			}
			// Runs after adviseAndExecute has returned, using the approval item and the work item
			// that the operation left in the wrapper arrays.
			if (approvalStateChanged[0]) {
				invokeTriggers(serverProcess, approvalProvider, approvalItemWrapper[0], workItemWrapper[0], approvalTypes, autoSave, params);
			}

			return item.getItemId().getUuidValue();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			logger.traceExit(CLAZZ, "postBatchUpdate");
		}
	}

	/**
	 * Picks the approval type if any state change was of that type, otherwise the review type, and
	 * derives the target from the groups' cumulative states. It then finds a matching
	 * approval-tracking entry and the workflow action it names, and either fires that action,
	 * stores it for a later save, or reports it back in params.
	 */
	private void invokeTriggers(IServerProcess serverProcess, IApprovalParticipant approvalProvider, IApprovalItem item,
			IWorkItem workItem, List<String> approvalTypes, boolean updateState, ParamsPostBatchUpdate params) {
		// A TeamRepositoryException raised anywhere in here ends the method without rethrowing, so
		// the caller's update still counts as done.
		try {
			String approvalType = null;
			String approvalTarget = null;
			approvalType = WorkItemApprovals.APPROVAL_TYPE.getIdentifier();
			if (approvalTypes.indexOf(approvalType) != -1) {
				if (approvalTypes.indexOf(approvalType) != -1)
					approvalTarget = findApprovalTarget(workItem, approvalType);
			} else {
				approvalType = WorkItemApprovals.REVIEW_TYPE.getIdentifier();
				if (approvalTypes.indexOf(approvalType) != -1)
					approvalTarget = findApprovalTarget(workItem, approvalType);
			}
			// No target means no unarchived group of the chosen type was found in a deciding
			// state, so no trigger is looked up.
			if (approvalTarget == null)
				return;

			IProjectAreaHandle projectAreaHandle = serverProcess.getProjectArea();
			IWorkflowService workflowService = (IWorkflowService) getService(IWorkflowService.class);

			IWorkflowStateInfoProvider workflowProvider = (IWorkflowStateInfoProvider) approvalProvider;
			StateInfo stateInfo = workflowProvider.getWorkflowStateInfo(projectAreaHandle, item);
			String workflowState = stateInfo.getId();
			String workflowType = workflowProvider.getWorkflowType();
			String workflowId = workflowService.getBoundWorkflowId(projectAreaHandle, workflowType);

			String workflowAction = null;

			// Without this configuration data, workflowAction stays null and the method returns.
			IProcessConfigurationData configData = serverProcess.getProjectConfigurationData(APPROVAL_TRACKINGS_CONFIG_DATA_ID);
			if (configData != null) {
				IProcessConfigurationElement[] configurationElements = configData.getElements();
				for (int i = 0; i < configurationElements.length; i++) {
					IProcessConfigurationElement configElement = configurationElements[i];
					if (APPROVAL_TRACKING_TAG_NAME.equals(configElement.getName())) {
						String ceWorkflowId = configElement.getAttribute(WORKFLOW_ID_ATTR_NAME);
						String ceApprovalType = configElement.getAttribute(APPROVAL_TYPE_ATTR_NAME);
						String ceApprovalTarget = configElement.getAttribute(APPROVAL_TARGET_ATTR_NAME);
						String ceWorkflowAction = configElement.getAttribute(WORKFLOW_ACTION_ATTR_NAME);
						String ceWorkflowState = configElement.getAttribute(WORKFLOW_STATE_ATTR_NAME);
						// An entry counts only when its workflow id, approval type, workflow state
						// and approval target all match. Among several matching entries, the last
						// one wins.
						if ((workflowId.equals(ceWorkflowId)) && (approvalType.equals(ceApprovalType))
								&& (workflowState.equals(ceWorkflowState)) && (approvalTarget.equals(ceApprovalTarget)))
							workflowAction = ceWorkflowAction;
					}
				}
			}
			if (workflowAction == null)
				return;
			String targetState = null;

			// The action is looked up among those available from the current state, and the state
			// it leads to becomes the target state.
			List<ActionInfo> actionInfos = workflowService.getActionInfosByStateId(projectAreaHandle, workflowType, workflowState);
			for (ActionInfo action : actionInfos) {
				if (action.getId().equals(workflowAction))
					targetState = action.getStateInfo().getId();
			}
			// With skipStateUpdate, only the action name is reported back through params.
			// Otherwise, autoSave calls fire the trigger at once and record whether the provider
			// returned a result, and other calls store the action and target state through
			// ApprovalTrackingsInfo.setInfo.
			if (!params.skipStateUpdate) {
				if ((targetState != null) && (updateState)) {
					params.stateUpdated = workflowProvider.invokeTriggers(item, workflowAction, targetState) != null;
					return;
				} else if (targetState != null) {
					ApprovalTrackingsInfo info = new ApprovalTrackingsInfo();
					info.setWorkflowAction(workflowAction);
					info.setTargetState(targetState);
					ApprovalTrackingsInfo.setInfo(info);
				}
			} else {
				params.approvalTrackingsWorkflowAction = workflowAction;
			}
		} catch (TeamRepositoryException e) {
		}
	}

	/**
	 * Checks rejected first, then pending, then approved. One rejected group gives rejected.
	 * Otherwise one pending group gives pending, for example approved plus pending gives pending.
	 * Only when every group is approved is the result approved, and with no groups of the type it
	 * is null.
	 */
	private String findApprovalTarget(IWorkItem workItem, String approvalType) throws TeamRepositoryException {
		String approvalTarget = null;
		if (isApprovalCumulativeStateRejected(workItem, approvalType))
			approvalTarget = WorkItemApprovals.REJECTED_STATE.getIdentifier();
		else if (isApprovalCumulativeStatePending(workItem, approvalType))
			approvalTarget = WorkItemApprovals.PENDING_STATE.getIdentifier();
		else if (isApprovalCumulativeStateApproved(workItem, approvalType)) {
			approvalTarget = WorkItemApprovals.APPROVED_STATE.getIdentifier();
		}
		return approvalTarget;
	}

	/**
	 * Looks only at unarchived descriptors of the given type. With findJustOne set it is true when
	 * any one of them is in the state; otherwise it is true only when all of them are, and false
	 * at the first that is not. For example, approved and approved gives true in the all mode,
	 * while approved and pending gives false.
	 */
	private boolean isApprovalCumulativeStateComplete(IWorkItem workItem, String approvalType, String state, boolean findJustOne)
			throws TeamRepositoryException {
		IApprovalDescriptor[] descriptors = getApprovalService().getUnarchivedApprovalGroupsByWorkitem(workItem);
		boolean foundAtLeastOne = false;
		for (IApprovalDescriptor descriptor : descriptors) {
			if (descriptor.getTypeIdentifier().equals(approvalType)) {
				foundAtLeastOne = true;
				if (descriptor.getCumulativeStateIdentifier().equals(state)) {
					if (findJustOne)
						return true;
				} else if (!findJustOne) {
					return false;
				}
			}
		}
		// When no descriptor of the type exists, both modes return false.
		if (foundAtLeastOne) {
			return !findJustOne;
		}
		return false;
	}

	private boolean isApprovalCumulativeStateApproved(IWorkItem workItem, String approvalType) throws TeamRepositoryException {
		String state = WorkItemApprovals.APPROVED_STATE.getIdentifier();
		return isApprovalCumulativeStateComplete(workItem, approvalType, state, false);
	}

	private boolean isApprovalCumulativeStatePending(IWorkItem workItem, String approvalType) throws TeamRepositoryException {
		String state = WorkItemApprovals.PENDING_STATE.getIdentifier();
		return isApprovalCumulativeStateComplete(workItem, approvalType, state, true);
	}

	private boolean isApprovalCumulativeStateRejected(IWorkItem workItem, String approvalType) throws TeamRepositoryException {
		String state = WorkItemApprovals.REJECTED_STATE.getIdentifier();
		return isApprovalCumulativeStateComplete(workItem, approvalType, state, true);
	}

	/**
	 * The handle returned by each call is passed into the next, so all new comments of one command
	 * gather on one link. The handle starts over as null for each command.
	 */
	private void createApprovalCommentLink(IWorkItem workItem, ApprovalCommand[] commands) throws TeamRepositoryException {
		for (ApprovalCommand command : commands) {
			List<IComment> newComments = command.getApprovalDescriptorNewComment();
			IApprovalDescriptor approvalDescriptor = command.getApprovalDescriptor();
			IItemHandle approvalCommentLinkHandle = null;
			for (IComment newComment : newComments) {
				approvalCommentLinkHandle = getApprovalService().createApprovalCommentLink(workItem, newComment,
						approvalDescriptor, approvalCommentLinkHandle);
			}
		}
	}

	/**
	 * Requires a non-empty comment. It finds or creates the review work item, appends a general
	 * comment by the caller, saves, and returns all general comments. No audit events are
	 * recorded.
	 */
	public ApprovalCommentDTO[] postCommentDTO(ParamsPostCommentDTO params) throws TeamRepositoryException {
		if (!RestUtils.isParameterSet(params.comment)) {
			throw new TeamRepositoryException(Messages.getClientString("Process_ApprovalRestService_Required_Parameter", //$NON-NLS-1$
					new Object[] { "COMMENT" })); //$NON-NLS-1$
		}
		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);

		IApprovalService apprSvc = getApprovalService();

		IItemHandle handle = createItemHandle(params.artifactItemTypeName, params.artifactPackageUri, params.artifactItemId);
		IWorkItem workItem = apprSvc.findReviewWorkItem(handle);
		if (workItem == null) {
			workItem = apprSvc.createReviewWorkItem(handle);
		}
		workItem = (IWorkItem)workItem.getWorkingCopy();
		
		addComment(workItem, params.comment, (List<String>) null);
		
		workItemService.saveWorkItem2(workItem, null, null);
		
		List<IComment> generalComments = getApprovalService().getGeneralComments(workItem);
		// The target array is sized from generalComments, which holds the same number of entries
		// as the converted list.
		return (ApprovalCommentDTO[]) toApprovalCommentDTO(generalComments).toArray(new ApprovalCommentDTO[generalComments.size()]);
	}

	/**
	 * The commenter is the authenticated user, fetched in full so the audit message can show the
	 * name and user id.
	 */
	private void addComment(IWorkItem workingcopy, String commentText, List<String> auditEvents) throws TeamRepositoryException {
		IContributorHandle ownerHandle = getAuthenticatedContributor();
		IContributor Commenter = (IContributor) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(ownerHandle,
				IRepositoryItemService.COMPLETE);
		createWIComment(workingcopy, auditEvents, commentText, Commenter);
	}

	/**
	 * Expects a JSON array of objects with "comment", "user" and "timestamp". Each entry becomes a
	 * comment attributed to that user, and a timestamp in epoch milliseconds replaces the creation
	 * date. Input that does not parse, or an empty array, adds nothing.
	 */
	private void addComments(IWorkItem workingcopy, String comments, List<String> auditEvents) throws TeamRepositoryException {
		JSONArray _commentsArray = null;
		try {
			_commentsArray = JSONArray.parse(new StringReader(comments));
		} catch (IOException e) {
			return; // 'comments' is not a valid JSONArray string !
		}

		if ((_commentsArray == null) || (_commentsArray.size() <= 0))
			return;

		for (Object commentObj : _commentsArray) {
			JSONObject commentJSON = (JSONObject) commentObj;

			String commentText = RestUtils.getString(commentJSON, "comment"); //$NON-NLS-1$
			UUID commenterUUId = RestUtils.getUUID(commentJSON, "user"); //$NON-NLS-1$
			Long commentTime = RestUtils.getLong(commentJSON, "timestamp"); //$NON-NLS-1$

			IContributor commenter = getContributorFromUUID(commenterUUId);

			IComment newcomment = createWIComment(workingcopy, auditEvents, commentText, commenter);
			if (commentTime != null) {
				Timestamp ts = new Timestamp(commentTime.longValue());
				((Comment)newcomment).setCreationDate(ts);
			}
		}
	}

	/**
	 * The text is read as XML markup, unlike the plain text used in postUpdateApprovalRecord. An
	 * audit message is added only when a list was given.
	 */
	private IComment createWIComment(IWorkItem workingcopy, List<String> auditEvents, String commentText, IContributor commenter) {
		IComment comment = workingcopy.getComments().createComment(commenter, XMLString.createFromXMLText(commentText));
		workingcopy.getComments().append(comment);

		if (auditEvents != null) {
			String message = Messages.getClientString("Process_ApprovalRestService_Audit_generalComment", new Object[] { //$NON-NLS-1$
					commenter.getName(), commenter.getUserId(), comment.getHTMLContent().getPlainText() });
			auditEvents.add(message);
		}
		return comment;
	}

	/**
	 * Builds a contributor handle from the UUID and fetches the complete contributor.
	 */
	private IContributor getContributorFromUUID(UUID contributorUUId) throws TeamRepositoryException {
		IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorUUId, null);
		IContributor contributor = (IContributor) ((IRepositoryItemService) getService(IRepositoryItemService.class))
				.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);

		return contributor;
	}
	
	/**
	 * The conversion is delegated to IDTOConversionService.convertContributor.
	 */
	private ContributorDTO toContributorDTO(IContributorHandle contribHandle) throws TeamRepositoryException {
		logger.trace(CLAZZ, "toContributorDTO", Util.paramsToString(contribHandle)); //$NON-NLS-1$
		
		IDTOConversionService convertionService =  (IDTOConversionService)getService(IDTOConversionService.class);
		
		return convertionService.convertContributor(contribHandle);
	}

	private Mention computeLinks(IContributorHandle contributor, String userId, XMLString comment, int startPosition) throws TeamRepositoryException {
		Mention mention = RestFactory.eINSTANCE.createMention();
		startPosition = startPosition < 0 ? 0 : startPosition;
		String contributorId = "@" + userId; //$NON-NLS-1$
		int offset = comment.getXMLText().indexOf(contributorId, startPosition);
		mention.setOffset(offset);
		mention.setLength(contributorId.length());
		mention.setWeburi(getWebUriFromContributor(contributor));
		mention.getUri().add(mention.getWeburi());
		return mention;
	}

	/**
	 * Builds one DTO per comment, holding its originator with a web URI, one mention link per
	 * receiver in order, the mentioned contributors, the date and the raw XML text.
	 */
	private List<ApprovalCommentDTO> toApprovalCommentDTO(List<IComment> comments) throws TeamRepositoryException {
		List<ApprovalCommentDTO> dto = new ArrayList<>();
		for (IComment comment : comments) {
			final ApprovalCommentDTO approvalCommentDTO = RestFactory.eINSTANCE.createApprovalCommentDTO();
			Map<String, ContributorDTO> mentionedContributors = new HashMap<>();
			ContributorDTO commenterDTO = toContributorDTO(comment.getCreator());
			commenterDTO.setLocationUri(getWebUriFromContributor(comment.getCreator()));
			approvalCommentDTO.setOriginator(commenterDTO);
			int offset = 0;
			for (IContributorHandle contributor : getCommentRecievers(comment)) {
				ContributorDTO contributorDTO = toContributorDTO(contributor);
				Mention mention = computeLinks(contributor, contributorDTO.getUserId(), comment.getHTMLContent(), offset);
				approvalCommentDTO.getLinks().add(mention);
				mentionedContributors.put(contributorDTO.getUserId(), contributorDTO);
				// The next search starts after this mention, so a user named twice is linked to
				// successive occurrences, not twice to the first.
				offset = mention.getOffset() + mention.getLength();
			}
			// Contributors are keyed by user id, so a user mentioned more than once appears only
			// once.
			approvalCommentDTO.getContributors().addAll(mentionedContributors.values());

			approvalCommentDTO.setDate(comment.getCreationDate());
			approvalCommentDTO.setComment(comment.getHTMLContent().getXMLText());

			dto.add(approvalCommentDTO);
		}
		return dto;
	}
	
	/**
	 * Resolves a path inside the workitem common bundle to a URL. It is used for the icon of the
	 * reopen state.
	 */
	private static URL createURL(String path) {
		logger.trace(ApprovalRestService.class, "createURL", Util.paramsToString(path)); //$NON-NLS-1$

		logger.trace(ApprovalRestService.class, "createURL", Util.paramsToString(path)); //$NON-NLS-1$

		return FileLocator.find("com.ibm.team.workitem.common", new Path(path)); //$NON-NLS-1$
	}
	
	private String getWebUriFromContributor(IContributorHandle contributor) throws TeamRepositoryException {
		return getContributorService().getURIForContributor(contributor);
	}
	
	private IApprovalService getApprovalService() {
		return (IApprovalService) getService(IApprovalService.class);
	}
	
	private IContributorService getContributorService() {
		return (IContributorService) getService(IContributorService.class);
	}
	
	/**
	 * The transaction save entry point. It copies the process area id into the parameters and runs
	 * the batch update without autoSave. It reports OK with the artifact UUID, or with null when
	 * there was nothing to update.
	 */
	@Override
	public ITransactionStatus save(TransactionItem item, ParamsPostBatchUpdate wrapper) throws TeamRepositoryException {
		logger.trace(CLAZZ, "save", Util.paramsToString(item, wrapper)); //$NON-NLS-1$
		
		wrapper.processArea = item.getProcessAreaItemId().getUuidValue();
		String itemId = postBatchUpdate(wrapper);
		
		logger.trace(CLAZZ, "save", Util.paramsToString(item, wrapper)); //$NON-NLS-1$
		return new TransactionStatus(Status.OK_STATUS, itemId != null ? UUID.valueOf(itemId) : null, null);
	}

	// Constants
	private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.process.service");
	/**
	 * CLAZZ is the class token passed to every trace and error call that logs under this class.
	 */
	private static final Class<ApprovalRestService> CLAZZ = ApprovalRestService.class;
	/**
	 * A status value from clients that postUpdateApprovalRecord maps to REOPEN_APPROVAL_STATE.
	 */
	private static final String REOPEN_STATE = "com.ibm.team.workitem.approvalState.reopen"; //$NON-NLS-1$
	/**
	 * Workflow action ids passed to saveWorkItem2 to resolve or reopen the review work item.
	 */
	private static final String RESOLVE = "com.ibm.team.workitem.eclipseWayWorkflow.action.resolve"; //$NON-NLS-1$
	private static final String REOPEN = "com.ibm.team.workitem.eclipseWayWorkflow.action.reopen"; //$NON-NLS-1$
	/**
	 * Static fields are set up in the order they are written. logger is declared above this one,
	 * so createURL can already trace when this runs.
	 */
	private static final IApprovalState REOPEN_APPROVAL_STATE = new ApprovalState(REOPEN_STATE, "Reopen", createURL("icons/obj16/appr_pending.gif")); //$NON-NLS-1$
	/**
	 * Placeholders that appear literally in approvalOperationJSON and that getMyPendingOperations
	 * replaces.
	 */
	private static final String DESCRIPTOR_ID_KEY = "internal.id.key"; //$NON-NLS-1$
	private static final String USER_KEY = "user.key"; //$NON-NLS-1$
	private static final String STATE_KEY = "state.key"; //$NON-NLS-1$
	/**
	 * A template for one update command that sets one approver's status within one descriptor.
	 */
	private static final String approvalOperationJSON = "{\"cmd\":\"update\",\"approvalObj\":{\"descriptorId\":\"internal.id.key\",\"approvers\":[{\"user\":\"user.key\",\"status\":\"state.key\"}]}}"; //$NON-NLS-1$
	/**
	 * The work item state string that postBatchUpdate compares against to choose between reopen
	 * and resolve.
	 */
	public static final String WI_STATE_RESOLVED = "review.s3"; //$NON-NLS-1$
	/**
	 * The id of the process configuration data that invokeTriggers searches for approval-tracking
	 * entries.
	 */
	private static final String APPROVAL_TRACKINGS_CONFIG_DATA_ID = "com.ibm.rqm.process.configuration.approvalTrackings"; //$NON-NLS-1$
	/**
	 * The element and attribute names that invokeTriggers reads from each approval-tracking
	 * configuration element.
	 */
	public static final String APPROVAL_TRACKING_TAG_NAME = "approvalTracking"; //$NON-NLS-1$
	public static final String APPROVAL_TYPE_ATTR_NAME = "approvalType"; //$NON-NLS-1$
	public static final String APPROVAL_TARGET_ATTR_NAME = "approvalTarget"; //$NON-NLS-1$
	public static final String WORKFLOW_ID_ATTR_NAME = "workflowId"; //$NON-NLS-1$
	public static final String WORKFLOW_ACTION_ATTR_NAME = "workflowAction"; //$NON-NLS-1$
	public static final String WORKFLOW_STATE_ATTR_NAME = "workflowState"; //$NON-NLS-1$

}
