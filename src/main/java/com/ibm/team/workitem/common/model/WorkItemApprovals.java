package com.ibm.team.workitem.common.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.workitem.common.internal.model.ApprovalState;
import com.ibm.team.workitem.common.internal.model.ApprovalType;

/**
 * The approval types and approval states that work items know, and helpers for
 * the approvals of a work item.
 */
public final class WorkItemApprovals {

	/** An approval that is not voted on yet. */
	public static final IApprovalState PENDING_STATE = new ApprovalState("com.ibm.team.workitem.approvalState.pending", "Pending", icon("appr_pending.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** An approval that is given. */
	public static final IApprovalState APPROVED_STATE = new ApprovalState("com.ibm.team.workitem.approvalState.approved", "Approved", icon("appr_approved.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** An approval that is refused. */
	public static final IApprovalState REJECTED_STATE = new ApprovalState("com.ibm.team.workitem.approvalState.rejected", "Rejected", icon("appr_rejected.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The type of approvals proper. */
	public static final IApprovalType APPROVAL_TYPE = new ApprovalType("com.ibm.team.workitem.approvalType.approval", "Approval", icon("appr_type_approval.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The type of reviews. */
	public static final IApprovalType REVIEW_TYPE = new ApprovalType("com.ibm.team.workitem.approvalType.review", "Review", icon("appr_type_review.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The type of verifications. */
	public static final IApprovalType VERIFICATION_TYPE = new ApprovalType("com.ibm.team.workitem.approvalType.verification", "Verification", icon("appr_type_verification.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final List<IApprovalState> STATES = Collections.unmodifiableList(Arrays.asList(PENDING_STATE, APPROVED_STATE, REJECTED_STATE));

	private static final List<IApprovalType> TYPES = Collections.unmodifiableList(Arrays.asList(APPROVAL_TYPE, REVIEW_TYPE, VERIFICATION_TYPE));

	private WorkItemApprovals() {
	}

	/**
	 * The icon of the given name from the program's icons/obj16 folder, where it holds one.
	 */
	private static URL icon(String name) {
		return WorkItemApprovals.class.getResource("/icons/obj16/" + name); //$NON-NLS-1$
	}

	/**
	 * @return the approval states, pending first
	 */
	public static List<IApprovalState> getStates() {
		return STATES;
	}

	/**
	 * @return the approval types
	 */
	public static List<IApprovalType> getTypes() {
		return TYPES;
	}

	/**
	 * @param identifier the identifier of an approval state
	 * @return the state with that identifier, or null when there is none
	 */
	public static IApprovalState getState(String identifier) {
		for (IApprovalState state : STATES) {
			if (state.getIdentifier().equals(identifier)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * @param identifier the identifier of an approval type
	 * @return the type with that identifier, or null when there is none
	 */
	public static IApprovalType getType(String identifier) {
		for (IApprovalType type : TYPES) {
			if (type.getIdentifier().equals(identifier)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @param approvals the approvals of a work item
	 * @return each approval descriptor, in the work item's order, with the votes on it
	 */
	public static Map<IApprovalDescriptor, Collection<IApproval>> groupByApprovalDescriptors(IApprovals approvals) {
		Map<IApprovalDescriptor, Collection<IApproval>> result = new LinkedHashMap<IApprovalDescriptor, Collection<IApproval>>();
		for (IApprovalDescriptor descriptor : approvals.getDescriptors()) {
			result.put(descriptor, new ArrayList<IApproval>(approvals.getContents(descriptor)));
		}
		return result;
	}
}
