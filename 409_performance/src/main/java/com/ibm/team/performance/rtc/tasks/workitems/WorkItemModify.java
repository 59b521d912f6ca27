/*
 * Changes the work item already set up in userState as one compound change. It adds a
 * related-work-item link to userState.workItem, subscribes the logged-in user, optionally appends
 * a random comment, applies the first available workflow action and adds an approval. It then
 * saves everything with a single saveWorkItem call. The inherited connectWorkItem must populate
 * userState.wc, tempWorkItem, wiManager and wiService before any edit is made. The suppress-events
 * path runs the same work inside Utils.runImport, with checked exceptions wrapped as in work item
 * creation. The fields only carry intermediate objects between steps and are overwritten on each
 * run.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * This class modifies an existing work item
 *
 */
public class WorkItemModify extends WorkItemUtils {

	/**
	 * Set during the subscription step and reused as the approver, so the subscription must come
	 * before the approval.
	 */
	private IContributorHandle contributor = null;
	private IComment comment = null;

	private Identifier<IWorkflowAction>[] action = null;
	private IWorkflowInfo info = null;
	private String state = null;

	private IApprovals approvals = null;
	private IApprovalDescriptor descriptor = null;
	private IApproval approval = null;

	/**
	 * This method calls RTC to modify an existing work item
	 * @param args No args
	 * @return Always null
	 * @throws Exception Fatal error
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// Unboxed by the if, so the parameter must be present; a null would throw.
		final Boolean suppressEvents = (Boolean) baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
		if (suppressEvents) {
			final String[] fArgs = args;
			final WorkItemModify finalObj = this;
			try	{
				Utils.runImport(new Runnable() {//Run outermost task inside import
					public void run() {
						try {
							finalObj.doOperation(fArgs);
						} catch (Exception e) {
							SharedLogWriter.output("WorkItemModifyWorkItem inner exception");
							SharedLogWriter.outputStackTrace(e);
							throw new RuntimeException(e);
						}
					}
				});
			} catch(RuntimeException re) {
				throw re;
			}
		} else {
			return doOperation(args);//Don't run inside import
			}
		return null;
		}

	private String doOperation( final String[] args) throws Exception {
		final Integer commentSize = (Integer) baseUserState.getInteger("PARM_WORKITEM_COMMENT_SIZE");

		// Must come first, because every later step reads the working copy and helpers it stores
		// in userState.
		connectWorkItem();//open work item

			/**
			 * Begin compound work item change
			 */
			userState.wiManager.beginCompoundWorkItemChange(userState.wc.getWorkItem());

			/**
			 * Add related link
			 */
			userState.wc.getReferences().add(WorkItemEndPoints.RELATED_WORK_ITEM,WorkItemLinkTypes.createWorkItemReference(userState.workItem) );

			/**
			 * Add subscription for this user
			 */
			contributor = (IContributorHandle) userState.teamRepository.loggedInContributor().getItemHandle();
			userState.tempWorkItem.getSubscriptions().add(contributor);

			/**
			 * Add comment
			 */
			if (commentSize.intValue() > 0) {
				// The comment is authored by the logged-in contributor, and its text is a random
				// sentence string of commentSize length.
				comment = userState.tempWorkItem.getComments().createComment(userState.teamRepository.loggedInContributor(), 
						 XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(commentSize)));
				userState.tempWorkItem.getComments().append(comment);
			}

			/**
			 * To perform workflow actions, get info
			 */
			info = userState.wiService.findWorkflowInfo(userState.tempWorkItem, m_monitor);
			// Gets the actions allowed from the item's current state. The workflow must offer at
			// least one, or action[0] throws ArrayIndexOutOfBoundsException.
			action = info.getActionIds(userState.tempWorkItem.getState2());
			// Despite its name, this holds the chosen action's identifier, which is used only in
			// the save message.
			state = action[0].getStringIdentifier();
			userState.wc.setWorkflowAction(action[0].getStringIdentifier());

			/**
			 * Add an Approval
			 */
			approvals = userState.tempWorkItem.getApprovals();
			// The descriptor name is the contributor's name, a space and the class's simple name,
			// giving for example "<name> WorkItemModify".
			descriptor = approvals.createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(),
					userState.teamRepository.loggedInContributor().getName() + " " + this.getClass().getSimpleName()); //$NON-NLS-1$
			approval = approvals.createApproval(descriptor, contributor);

			// The approval is given its internal id after it has been added to the item's
			// approvals.
			approvals.add(approval);
			((Helper) approval).setInternalId(UUID.generate());

			/**
			 * End compound work item change
			 */
			userState.wiManager.endCompoundWorkItemChange((IWorkItemHandle) userState.wc.getWorkItem().getItemHandle());

			// The change is written to the server only here, after the compound change has ended.
			saveWorkItem("Added Link, subscriber, comment, approval, Changed state to: " + state); //$NON-NLS-1$

		return null;
	}


}
