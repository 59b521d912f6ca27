/*
 * Adapts item handles, and item references that point at one, to a tracker that reports how the
 * logged-in user relates to that item. Only work item handles get a real answer. The tracker
 * resolves the work item, reusing it when it already carries owner and creator. It then checks
 * owner, creator, subscriber and approver ("consumer") in that order and returns the first match.
 * Any other item, a missing logged-in user or a repository error gives "unknown". A tracker keeps
 * only the handle and queries the repository on each getRelationship call.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SubjectRelationshipTrackerFactory implements IAdapterFactory {

	/**
	 * This is the single adapter type offered; getAdapter returns null for any other type.
	 */
	private Class[] fAdapterList = new Class[] {ISubjectRelationshipTracker.class };

	public Class[] getAdapterList() {
		return fAdapterList;
	}
	
	private static class SubjectRelationshipTracker implements ISubjectRelationshipTracker {

		private IItemHandle fItemHandle;

		public SubjectRelationshipTracker(IItemHandle itemHandle) {
			fItemHandle = itemHandle;
		}

		public String getRelationship() {
			if(fItemHandle instanceof IWorkItemHandle) {
				IWorkItemHandle workItemHandle = (IWorkItemHandle)fItemHandle;
				ITeamRepository repository = (ITeamRepository)workItemHandle.getOrigin();
				IContributor user = repository.loggedInContributor();
				if(user == null) {
					return "unknown";  //$NON-NLS-1$
				}
				try {
					IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
					IWorkItem workItem = getWorkItem(workItemClient, workItemHandle);
					// Order matters: a user who is both owner and creator is reported as "owner".
					if(user.sameItemId(workItem.getOwner())) {
						return "owner";  //$NON-NLS-1$
					}
					if(user.sameItemId(workItem.getCreator())) {
						return "creator";  //$NON-NLS-1$
					}
					if(isSubscriber(user, workItem)) {
						return "subscriber";  //$NON-NLS-1$
					}
					if(isConsumer(user, workItem)) {
						return "consumer";  //$NON-NLS-1$
					}
					return "unknown";  //$NON-NLS-1$
				} catch (TeamRepositoryException x) {
					// Errors are logged and mapped to "unknown", so callers get one of the five
					// strings rather than an exception.
					WorkItemRCPUIPlugin.getDefault().log(x.getMessage(), x);
					return "unknown";  //$NON-NLS-1$
				}
			}
			return "unknown";  //$NON-NLS-1$
		}

		/*
		 * Subscriptions are only checked when the internal subscriptions field is set.
		 */
		private boolean isSubscriber(IContributorHandle contributor, IWorkItem workItem) {
			// Casts to the WorkItem implementation class. When the subscriptions field is not set,
			// the user counts as not subscribed rather than forcing another fetch.
			if(((WorkItem)workItem).isSetInternalSubscriptions()) {
				return workItem.getSubscriptions().contains(contributor);
			}
			return false;
		}

		private boolean isConsumer(IContributorHandle contributor, IWorkItem workItem) {
			IApprovals approvals = workItem.getApprovals();
			List<IApproval> contents = approvals.getContents();
			// Any approval naming the user as approver counts; the approval's state is not
			// examined.
			for (IApproval approval : contents) {
				if(contributor.sameItemId(approval.getApprover())) {
					return true;    // This IContributor is a Consumer of this WorkItem
				}
			}
			return false;           // This IContributor is not a Consumer of this WorkItem
		}

		private IWorkItem getWorkItem(IWorkItemClient workItemClient, IWorkItemHandle handle) throws TeamRepositoryException {
			// A handle that is already a full work item is reused only when both the owner and
			// creator attributes are available. This costs two attribute lookups but avoids a
			// repository fetch.
			if(handle instanceof IWorkItem) {
				IWorkItem workItem = (IWorkItem)handle;
				if(workItem.hasAttribute(workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.OWNER_PROPERTY, new NullProgressMonitor()))
					&& workItem.hasAttribute(workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.CREATOR_PROPERTY, new NullProgressMonitor()))) {
					return workItem;
				}
			}
			// Otherwise the item is fetched with the small profile plus owner and creator, the two
			// fields compared first in getRelationship.
			Set attributes = new HashSet();
			attributes.addAll(IWorkItem.SMALL_PROFILE.getProperties());
			attributes.add(IWorkItem.OWNER_PROPERTY);
			attributes.add(IWorkItem.CREATOR_PROPERTY);
			return workItemClient.resolveWorkItem(handle, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, attributes), new NullProgressMonitor());
		}
	}
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (ISubjectRelationshipTracker.class.equals(adapterType)) {
			if (adaptableObject instanceof IItemHandle) {
				IItemHandle handle = (IItemHandle)adaptableObject;
				return new SubjectRelationshipTracker(handle);
			}
			else if (adaptableObject instanceof IReference && ((IReference)adaptableObject).isItemReference()) {
				IItemHandle handle = ((IItemReference)adaptableObject).getReferencedItem();
				if(handle != null) {
					return new SubjectRelationshipTracker(handle);
				}
			}
		}
		return null;
	}

}
