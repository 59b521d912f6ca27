/*
 * Copies or moves work items into another project area by wrapping a CopyToProjectOperation and
 * overriding its hooks to work on client-side working copies. execute collects the work items from
 * the working copies it is given and runs the wrapped operation with the IWorkItemCommon library
 * of the target area's repository. Each new target item is created as an unconnected working copy
 * and cached by item id, so the reference, attachment, workflow and commit hooks all reach that
 * same copy. In copy mode each target is saved inside the inner commit, and a listener then
 * comments on the source and may resolve it; the outer commit saves only when moving with
 * commit-changes set.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDependentItems;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.CopyToProjectOperation;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

public class CopyToProjectAreaOperation extends WorkItemUIOperation {
	
	/**
	 * The anonymous subclass built in the constructor; execute, getCopyProblems, getCopies and
	 * commit all delegate to it.
	 */
	private CopyToProjectOperation fOperation;

	/**
	 * Attached to a new target copy in copy mode. On "saved" it detaches itself and runs
	 * InternalPostSaveOperation on the source item; on "aboutToBeDisposed" it only detaches.
	 * Detaching before running means a later save of the same copy cannot post a second comment.
	 */
	private static class InternalPostSaveListener implements IWorkingCopyListener {
		
		private final IWorkItemHandle fSourceHandle;
		
		private final boolean fResolve;
		
		/**
		 * Localization context of the source item's project area, so the text added to the source
		 * is looked up for that area rather than the target's.
		 */
		private final LocalizationContext fSourceContext;
		
		private InternalPostSaveListener(IWorkItemHandle sourceHandle, boolean resolve, LocalizationContext sourceContext) {
			fSourceHandle= sourceHandle;
			fResolve= resolve;
			fSourceContext= sourceContext;
		}

		public void workingCopyEvent(WorkingCopyEvent event) {
			WorkItemWorkingCopy workingCopy= event.getSource();
			if (event.hasType("saved")) { //$NON-NLS-1$
				workingCopy.removeWorkingCopyListener(this);
				// The id is read from the copy that has just been saved, so the message names the
				// target item as saved.
				String text= NLS.bind(Messages.getString(fSourceContext, "CopyToProjectAreaOperation_COPIED_TO"), workingCopy.getWorkItem().getId(), //$NON-NLS-1$
						new Object[0]);
				WorkItemOperation operation= new InternalPostSaveOperation(Utils.createSynthetic(XMLString.createFromPlainText(text)), fResolve);
				// Runs against the source handle, not against the target copy that fired the
				// event.
				operation.runInSystemJob(fSourceHandle);
			} else if (event.hasType("aboutToBeDisposed")) { //$NON-NLS-1$
				workingCopy.removeWorkingCopyListener(this);
			}
		}
	}

	/**
	 * Updates a source item after its copy is saved: appends the given comment, authored by the
	 * logged-in contributor, and, when fResolve is set, also sets the workflow's resolve action.
	 */
	private static class InternalPostSaveOperation extends WorkItemOperation {
		
		private final XMLString fComment;

		private final boolean fResolve;
		
		public InternalPostSaveOperation(XMLString comment, boolean resolve) {
			// Uses the small profile because only comments, state and the workflow action are
			// touched.
			super(Messages.CopyToProjectAreaOperation_UPDATING_SOURCE, IWorkItem.SMALL_PROFILE);
			fComment= comment;
			fResolve= resolve;
		}

		@Override
		protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
			ITeamRepository teamRepository= workingCopy.getTeamRepository();
			IWorkItemClient workItemClient= (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
			IComments comments= workingCopy.getWorkItem().getComments();
			IComment comment= comments.createComment(workingCopy.getTeamRepository().loggedInContributor(), fComment);
			comments.append(comment);
			if (fResolve) {
				IWorkflowInfo workflowInfo= workItemClient.findWorkflowInfo(workingCopy.getWorkItem(), monitor);
				// The resolve action is set only when a workflow is found and the current state is
				// not among the ids returned by getStateIds(2); an item already in one of those
				// states keeps its state and only gets the comment.
				if (workflowInfo != null && !Arrays.asList(workflowInfo.getStateIds(2)).contains(workingCopy.getWorkItem().getState2())) {
					Identifier<IWorkflowAction> actionId= workflowInfo.getResolveActionId();
					// A workflow without a resolve action leaves the state unchanged.
					if (actionId != null) {
						workingCopy.setWorkflowAction(actionId.getStringIdentifier());
					}
				}
			}
		}
	}
	
	/**
	 * All flags are passed unchanged to the wrapped operation; the full profile here means the
	 * working copies handed to execute carry full work items.
	 */
	public CopyToProjectAreaOperation(String name, IProjectAreaHandle targetArea, boolean commitChanges, boolean move, boolean resolveSource, boolean moveAttachments, boolean copyAttachments) {
		super(name, IWorkItem.FULL_PROFILE);
		fOperation= new CopyToProjectOperation(name, targetArea, commitChanges, move, resolveSource, moveAttachments, copyAttachments) {
			// Maps the item id of each target created by createNewWorkItem to its working copy.
			// getWorkingCopy reads only this map, so it returns null for source items and for any
			// item this operation did not create.
			private final Map<UUID, WorkItemWorkingCopy> fCache= new HashMap<UUID, WorkItemWorkingCopy>();

			@Override
			protected void execute(IWorkItem sourceWorkItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				// Items whose repository differs from the target area's repository are not copied;
				// a problem is recorded and the base execute is skipped for that item.
				if (sourceWorkItem.getOrigin() != getTargetArea().getOrigin()) {
					addCopyProblem(new CopyProblem(Messages.CopyToProjectAreaOperation_COPY_TO_OTHER_REPOSITORY_NOT_SUPPORTED));
					return;
				}
				super.execute(sourceWorkItem, workItemCommon, monitor);
			}

			@Override
			protected void handleAttachments(IWorkItem sourceWorkItem, IWorkItem targetWorkItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				// The source copy comes from the manager, so the source must already be connected;
				// the target copy comes from the cache.
				final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
				WorkItemWorkingCopy sourceCopy= workingCopyManager.getWorkingCopy(sourceWorkItem);
				handleAttachments(sourceCopy, getWorkingCopy(targetWorkItem, workItemCommon), monitor);
			}

			@Override
			protected IWorkItemReferences getWorkItemReferences(IWorkItem workItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				WorkItemWorkingCopy copy= getWorkingCopy(workItem, workItemCommon);
				if (copy != null) {
					return copy.getReferences();
				}
				IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
				return workingCopyManager.getWorkingCopy(workItem).getReferences();
			}

			@Override
			protected IWorkItem createNewWorkItem(IWorkItemType type, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
				// The copy is created unconnected and is only connected in commit through
				// connectNew, so until then the cache is the only way later hooks can find it.
				WorkItemWorkingCopy targetCopy= ((WorkItemWorkingCopyManager) workingCopyManager).createNewUnconnected(type, monitor);
				fCache.put(targetCopy.getWorkItem().getItemId(), targetCopy);
				return targetCopy.getWorkItem();
			}
			
			@Override
			protected void commit(IWorkItem sourceWorkItem, IWorkItem targetWorkItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				// Move: the source is connected with the full profile, its work item is merged
				// with the target work item leaving out EXCLUDE_ON_MOVE, and it is disconnected in
				// finally even if the merge throws. Nothing is saved here; that is left to the
				// outer commit.
				if (isMove()) {
					final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
					workingCopyManager.connect(sourceWorkItem, IWorkItem.FULL_PROFILE, monitor);
					try {
						WorkItemWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(sourceWorkItem);
						EMFHelper.merge((EObject) workingCopy.getWorkItem(), (EObject) targetWorkItem, EXCLUDE_ON_MOVE);
					} finally {
						workingCopyManager.disconnect(sourceWorkItem);
					}
				} else {
					// Copy: the target gets a "copied from" comment in the target area's language,
					// authored by the resolved current user, plus a COPIED_FROM link back to the
					// source.
					IComments comments= targetWorkItem.getComments();
					LocalizationContext targetContext= LocalizationContext.createProjectAreaContext(workItemCommon.getAuditableCommon(), targetWorkItem.getProjectArea(), monitor);
					String text= NLS.bind(Messages.getString(targetContext, "CopyToProjectAreaOperation_COPIED_FROM"), sourceWorkItem.getId(), //$NON-NLS-1$
							new Object[0]);
					IComment comment= comments.createComment((IContributorHandle) workItemCommon.getAuditableCommon().resolveAuditable(workItemCommon.getAuditableCommon()
							.getUser(), 
							ItemProfile.CONTRIBUTOR_DEFAULT, monitor), Utils.createSynthetic(XMLString.createFromPlainText(text)));
					comments.append(comment);
					final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
					WorkItemWorkingCopy targetCopy = getWorkingCopy(targetWorkItem, workItemCommon);
					final IWorkItemReferences references= targetCopy.getReferences();
					references.add(WorkItemEndPoints.COPIED_FROM_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(sourceWorkItem));
					LocalizationContext sourceContext= LocalizationContext.createProjectAreaContext(workItemCommon.getAuditableCommon(), sourceWorkItem.getProjectArea(), monitor);
					// The listener must be attached before the commit below, because it reacts to
					// the "saved" event that commit produces.
					targetCopy.addWorkingCopyListener(new InternalPostSaveListener(sourceWorkItem, isResolveSource(), sourceContext));
					((WorkItemWorkingCopyImpl) targetCopy).setDirty(true);
					((WorkItemWorkingCopyManager) workingCopyManager).connectNew(targetCopy, monitor);
					try {
						// Calls the outer class's inherited commit directly, bypassing the
						// override at the end of this class, which would skip saving in copy mode.
						CopyToProjectAreaOperation.super.commit(new WorkItemWorkingCopy[] {targetCopy}, monitor);
					} finally {
						// Disconnects the new target whether or not the save succeeded.
						workingCopyManager.disconnect(targetCopy.getWorkItem());
					}
					// Only reached when the commit did not throw, so only saved copies are
					// recorded.
					addCopy(targetCopy.getWorkItem());
				}
			}
			
			// Checks whether the resolution fits the state an item ends up in. With no actions at
			// all, an empty resolution is valid. Otherwise an action must lead to resolutionState,
			// and either the resolution is empty and that action allows no resolutions, or the
			// action lists the resolution. Example: an action leading to state "3" with
			// resolutions [r1, r2]; r2 gives true, while an empty resolution gives false unless
			// another action into "3" lists none.
			private boolean isResolutionValidForState(IWorkflowInfo workflowInfo, Identifier<IState> resolutionState, Identifier<IResolution> resolution) {
				Identifier<IWorkflowAction>[] allActionIds = workflowInfo.getAllActionIds();
				boolean resolutionIsEmpty = resolution == null || "0".equals(resolution.getStringIdentifier()); // workitem could be lod/loi there resolution could be unset
				if (allActionIds.length == 0 && resolutionIsEmpty) // no actions and no resolution, ok
					return true;
				for (Identifier<IWorkflowAction> actionId : allActionIds) {
					Identifier<IState> state = workflowInfo.getActionResultState(actionId);
					if (resolutionState.equals(state)) {
						Identifier<IResolution>[] resolutionIds = workflowInfo.getResolutionIds(actionId);
						List<Identifier<IResolution>> list = Arrays.asList(resolutionIds);
						if (resolutionIsEmpty && list.isEmpty()) { // no resolution allowed
							return true;
						}
						if (!resolutionIsEmpty && list.contains(resolution)) {
							return true;
						}
					}
				}
				return false;
			}

			@Override
			protected void copyWorkFlow(IWorkItem sourceWorkItem, IWorkItem targetWorkItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
				final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
				WorkItemWorkingCopy sourceCopy= workingCopyManager.getWorkingCopy(sourceWorkItem);
				WorkItemWorkingCopy targetCopy= getWorkingCopy(targetWorkItem, workItemCommon);
				WorkflowManager workflowManager= (WorkflowManager) workItemCommon.getWorkflowManager();
				IWorkItemType targetType= workItemCommon.findWorkItemType(targetWorkItem.getProjectArea(), targetWorkItem.getWorkItemType(), monitor);
				final String workflowId= targetType != null ? workflowManager.getWorkflowIdForCategory(targetWorkItem.getProjectArea(), targetType.getCategory(), false, monitor) : null;
				final IWorkflowInfo targetInfo = workflowId != null ? workflowManager.getWorkflowInfo(targetWorkItem.getProjectArea(), workflowId, false, monitor) : null;
				IWorkflowInfo sourceInfo= workItemCommon.findWorkflowInfo(sourceWorkItem, monitor);
				// When both workflows are known and differ, nothing is copied. The pending action
				// is cleared on the target and, when moving with commit, on the source too, and a
				// single problem is reported.
				if (targetInfo != null && !sourceInfo.getIdentifier().equals(targetInfo.getIdentifier())) {
					targetCopy.setWorkflowAction(null);
					if (isMove() && isCommitChanges()) {
						sourceCopy.setWorkflowAction(null);
					}
					addCopyProblem(new CopyProblem(NLS.bind(Messages.CopyToProjectAreaOperation_WORKFLOWS_DIFFER, targetInfo.getName(), new Object[] { sourceInfo.getName() })));
					return;
				}
				final Identifier<IState> state2= sourceWorkItem.getState2();
				final String action= sourceCopy.getWorkflowAction();
				Identifier<IWorkflowAction> actionId= null;
				if (action != null) {
					actionId= Identifier.create(IWorkflowAction.class, action);
				}
				final Identifier<IResolution> resolution2= sourceWorkItem.getResolution2();
				// A null state or null action counts as present. Otherwise the state must be among
				// all target states, and the action among the target actions available from that
				// state.
				boolean stateExists= state2 == null || targetInfo != null && Arrays.asList(targetInfo.getAllStateIds()).contains(state2);
				boolean actionExists= action == null || actionId != null && targetInfo != null && Arrays.asList(targetInfo.getActionIds(state2)).contains(actionId);
				boolean resolutionExists= false;
				Identifier<IState> resolutionState;
				// After an action the item lands in that action's result state; without an action
				// it keeps state2. The resolution is then checked against that state.
				if (actionId != null) { //trying to determine what resolutionState WI result has after action
					resolutionState = targetInfo.getActionResultState(actionId);
					if (resolutionState != null)
						resolutionState = Identifier.create(IState.class, stripPrefix(resolutionState.getStringIdentifier())); // IWorkflowInfo.getActionResultState returns observed states like s1234. Here it should be real state.
				} else {
					resolutionState = state2; // action is not executed, taking original state
				}
				if (targetInfo != null && resolutionState != null) {
					 resolutionExists = isResolutionValidForState(targetInfo, resolutionState, resolution2);
				}
				// State, resolution and action are copied together only when every check passes; a
				// source whose id is -1 skips the checks and is always copied as is.
				if (stateExists && resolutionExists && (actionExists || action == null) || sourceWorkItem.getId() == -1) {
					targetWorkItem.setState2(state2);
					targetWorkItem.setResolution2(resolution2);
					targetCopy.setWorkflowAction(action);
				} else {
					// Otherwise the target keeps its own state and gets no action. The problem
					// text joins one part for each failed check, naming the item from the source
					// workflow and falling back to the raw identifier, or to NONE when it is null.
					targetCopy.setWorkflowAction(null);
					if (isMove() && isCommitChanges()) {
						sourceCopy.setWorkflowAction(null);
					}
					String sta= ""; //$NON-NLS-1$
					String res= ""; //$NON-NLS-1$
					String act= ""; //$NON-NLS-1$
					if (!stateExists) {
						String stateName= null;
						if (sourceInfo != null) {
							stateName= sourceInfo.getStateName(state2);
						}
						if (stateName == null) {
							stateName= state2 != null ? state2.getStringIdentifier() : Messages.CopyToProjectAreaOperation_NONE;
						}
						sta= NLS.bind(Messages.CopyToProjectAreaOperation_PROPERTY_NOT_FOUND, Messages.CopyToProjectAreaOperation_STATE, new Object[] { stateName });
					}
					if (!resolutionExists) {
						String resolutionName= null;
						if (sourceInfo != null) {
							resolutionName= sourceInfo.getResolutionName(resolution2);
						}
						if (resolutionName == null) {
							resolutionName= resolution2 != null ? resolution2.getStringIdentifier() : Messages.CopyToProjectAreaOperation_NONE;
						}
						res= NLS.bind(Messages.CopyToProjectAreaOperation_PROPERTY_NOT_FOUND, Messages.CopyToProjectAreaOperation_RESOLUTION, new Object[] { resolutionName });
					}
					if (action != null && !actionExists) {
						String actionName= null;
						if (sourceInfo != null && actionId != null) {
							actionName= sourceInfo.getActionName(actionId);
						}
						if (actionName == null) {
							actionName= action;
						}
						act= NLS.bind(Messages.CopyToProjectAreaOperation_PROPERTY_NOT_FOUND, Messages.CopyToProjectAreaOperation_ACTION, new Object[] { actionName });
					}
					String message= Messages.CopyToProjectAreaOperation_WORKFLOW_DOES_NOT_MATCH + sta + res + act;
					addCopyProblem(new CopyProblem(message));
				}					
			}
			
			// Removes a leading 's' only when the rest is non-empty and all digits: "s1234"
			// becomes "1234", while "s12a", "s" and "start" come back unchanged.
			private String stripPrefix(String s) {
					int l = s.length();
					if (l > 1 && s.charAt(0) == 's') {
						for (int i = 1; i < l; i++) {
							if (!Character.isDigit(s.charAt(i))) {
								return s;
							}
						}
						return s.substring(1);
					}
				return s;
			}

			// The workItemCommon argument is not used; lookup is by item id only.
			private WorkItemWorkingCopy getWorkingCopy(IWorkItem workItem, IWorkItemCommon workItemCommon) {
				return fCache.get(workItem.getItemId());
			}
			
			private void handleAttachments(WorkItemWorkingCopy sourceCopy, WorkItemWorkingCopy targetCopy, IProgressMonitor monitor) throws TeamRepositoryException {
				// Four cases. Move with commit marks every artifact link of the source as moved.
				// Move without commit only reports attachments that are also linked from other
				// items. Copy with commit strips attachment references from the target and may
				// upload fresh copies. Copy without commit does nothing.
				if (isMove()) {
					if (isCommitChanges()) {
						// make sure, source copy is marked as moved
						List<ArtifactLink> artifactLinks= ((WorkItemWorkingCopyImpl)sourceCopy).getArtifactLinks();
						for (ArtifactLink i : artifactLinks) {
							i.setMoved();
						}
					} else {
						// check whether copied attachments are also referenced from other items
						List<ArtifactLink> artifactLinks= ((WorkItemWorkingCopyImpl)sourceCopy).getArtifactLinks();
						for (ArtifactLink i : artifactLinks) {
							// Only item references are examined, and they are cast to attachment
							// handles.
							if (!i.getReference().isItemReference()) {
								continue;
							}
							IAttachmentHandle handle= (IAttachmentHandle) ((IItemReference)i.getReference()).getReferencedItem();
							IAuditableClient auditableClient= (IAuditableClient) sourceCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
							IAttachment att= (IAttachment) auditableClient.resolveAuditable(
									handle,
									IAttachment.DEFAULT_PROFILE,
									monitor);
							ILinkManager mgr= (ILinkManager) sourceCopy.getTeamRepository().getClientLibrary(ILinkManager.class);
							// For each link that has this attachment at one end, the other end is
							// the reference to report; links back to the source item itself are
							// ignored.
							ILinkCollection links= mgr.findLinks(i.getReference(), monitor).getAllLinksFromHereOn();
							for (ILink l : links) {
								IReference other= null;
								IReference sourceRef= l.getSourceRef();
								IReference targetRef= l.getTargetRef();
								if (sourceRef.isItemReference()
										&& handle.sameItemId(((IItemReference)sourceRef).getReferencedItem())) {
									other= targetRef;
								} else if (targetRef.isItemReference()
										&& handle.sameItemId(((IItemReference)targetRef).getReferencedItem())) {
									other= sourceRef;
								}
								if (other != null) {
									if (!(other.isItemReference() && ((IItemReference)other).getReferencedItem().sameItemId(sourceCopy.getWorkItem()))) {
										String name= NLS.bind("''{0}''", other.getComment(), new Object[] {}); //$NON-NLS-1$
										// Work item ends are named by id and plain-text summary;
										// any other end is named by its reference comment.
										if (other.isItemReference() && ((IItemReference)other).getReferencedItem() instanceof IWorkItemHandle) {
											IWorkItem referenced= (IWorkItem) auditableClient.resolveAuditable((IWorkItemHandle)((IItemReference)other).getReferencedItem(), IWorkItem.SMALL_PROFILE, monitor);
											name= NLS.bind(Messages.CopyToProjectAreaOperation_WORKITEM_ID_SUMMARY, referenced.getId(), new Object[] { referenced.getHTMLSummary().getPlainText() });
										}
										addCopyProblem(new CopyProblem(NLS.bind(Messages.CopyToProjectAreaOperation_ATTACHMENT_ID_NAME_IS_REFERENCED, att.getId(), new Object[] { att.getName(), name })));
									}
								}
							}
							
						}
					}
				} else {
					if (isCommitChanges()) {
						IWorkItemReferences references= targetCopy.getReferences();
						List<IReference> attachmentReferences= references.getReferences(WorkItemEndPoints.ATTACHMENT);
						if (!attachmentReferences.isEmpty()) {
							List<IAttachmentHandle> attachmentHandles= new ArrayList<IAttachmentHandle>();
							for (IReference attachmentReference : attachmentReferences) {
								// Every attachment reference is removed from the target before any
								// new uploads, so without hasToCopyAttachments the copy ends up
								// with no attachments.
								references.remove(attachmentReference);
								attachmentHandles.add((IAttachmentHandle) attachmentReference.resolve());
							}
							if (hasToCopyAttachments()) {
								IAuditableClient auditableCommon= (IAuditableClient) targetCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
								List<IAttachment> attachments= auditableCommon.resolveAuditables(attachmentHandles, IAttachment.FULL_PROFILE, monitor);
								copyAttachments(targetCopy, attachments, monitor);
							}
						}
					}
				}
			}

			// For each attachment, the content is downloaded into a local file and a new
			// attachment reference is built from that file. new File(name).getName() keeps only
			// the last path segment, and the relative path resolves against the process's working
			// directory, so two attachments with the same base name write to the same file.
			private void copyAttachments(WorkItemWorkingCopy targetCopy, List<IAttachment> attachments, IProgressMonitor monitor) throws TeamRepositoryException {
				final IContentManager contentManager= targetCopy.getTeamRepository().contentManager();
				for (IAttachment attachment : attachments) {
					File file= new File(new File(attachment.getName()).getName());
					OutputStream stream;
					try {
						stream= new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						throw new TeamRepositoryException(e);
					}
					contentManager.retrieveContent(attachment.getContent(), stream, monitor);
					targetCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference(file));
				}
			}

			@Override
			protected void saveTimeSheet(ITimeSheetEntry entry, IWorkItem sourceWorkItem, IWorkItem targetWorkItem, IWorkItemCommon workItemCommon) throws TeamRepositoryException {
				final IWorkItemWorkingCopyManager workingCopyManager= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
				WorkItemWorkingCopy sourceWC= workingCopyManager.getWorkingCopy(sourceWorkItem);
				IDependentItems dependentItems= sourceWC.getDependentItems();
				dependentItems.add(entry);
			}
			
		};
	}
	
	@Override
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkItem> workItems= new ArrayList<IWorkItem>();
		for (WorkItemWorkingCopy copy : workingCopies) {
			workItems.add(copy.getWorkItem());
		}
		fOperation.run(workItems, (IWorkItemCommon) ((ITeamRepository) fOperation.getTargetArea().getOrigin()).getClientLibrary(IWorkItemCommon.class), monitor);
	}
	
	/**
	 * Filled while fOperation runs, so it is read after execute.
	 */
	public List<CopyToProjectOperation.CopyProblem> getCopyProblems() {
		return fOperation.getCopyProblems();
	}
	
	public List<IWorkItem> getCopies() {
		return fOperation.getCopies();
	}
	
	@Override
	protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		if (fOperation.isCommitChanges() && fOperation.isMove()) {
			super.commit(workingCopies, monitor);
		}
	}
	
}
