/*
 * Compares the approvals of two versions of a work item and reports each difference through hook
 * methods that do nothing here. diff matches old and new approval descriptors by id and reports
 * descriptors found on only one side. For each descriptor on both sides it reports name, type, due
 * date, state, approver and vote changes between startApproval and endApproval. findNewApprovals
 * runs diff with an anonymous subclass that overrides only voteChanged, collecting per reviewer id
 * the approvals that moved into the approved state.
 */
package com.ibm.team.filesystem.reviews.service.internal.process;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Determine which approvals in a work item "diff" have been approved.
 */
public class ScmApprovalDifferencer {
	/**
	 * @return  true if there are differences.
	 */
	public boolean diff(IWorkItem oldWorkItem, IWorkItem newWorkItem, boolean isCreation) {
		// changed becomes true as soon as any hook fires, so the result is true exactly when at
		// least one difference was reported.
		boolean changed = false;
		IApprovals newApprovals = newWorkItem.getApprovals();
		List<IApprovalDescriptor> newDescriptors = newApprovals.getDescriptors();
		List<IApprovalDescriptor> oldDescriptors = new ArrayList<IApprovalDescriptor>();
		IApprovals oldApprovals = null;
		// On creation oldWorkItem is never read and oldApprovals stays null; oldDescriptors is
		// then empty, so find below always returns null and the block that dereferences
		// oldApprovals never runs.
		if (!isCreation) {
			oldApprovals = oldWorkItem.getApprovals();
			oldDescriptors.addAll(oldApprovals.getDescriptors());
		}
		// Descriptors are matched by id, so removed holds old descriptors whose id is absent from
		// the new version, and added below is the reverse.
		List<IApprovalDescriptor> removed = subtract(oldDescriptors, newDescriptors);
		if (removed.size() > 0) {
			changed = true;
			for (Iterator<IApprovalDescriptor> iter = removed.iterator(); iter.hasNext();) {
				IApprovalDescriptor ad = iter.next();
				removedApproval(oldApprovals, ad);
			}
		}
		List<IApprovalDescriptor> added = subtract(newDescriptors, oldDescriptors);
		if (added.size() > 0) {
			changed = true;
			for (Iterator<IApprovalDescriptor> iter = added.iterator(); iter.hasNext();) {
				IApprovalDescriptor ad = iter.next();
				addedApproval(newApprovals, ad);
			}
		}
		// Only descriptors present in both versions reach the attribute and vote comparison; added
		// ones get no vote callbacks.
		for(IApprovalDescriptor newDescriptor: newDescriptors) {
			IApprovalDescriptor oldDescriptor = find(oldDescriptors, newDescriptor);
			if (oldDescriptor != null) {
				startApproval(newDescriptor);
				// attributes
				String oldName = oldDescriptor.getName();
				String newName = newDescriptor.getName();
				// A null-to-null name is unchanged, while null-to-value, value-to-null and
				// differing values each count as a change.
				if ((oldName == null && newName != null) || (oldName != null && !oldName.equals(newName))) {
					changed = true;
					nameChanged(newDescriptor, oldName, newName);
				}
				// The old type identifier must be non-null, since equals is called on it.
				if (!oldDescriptor.getTypeIdentifier().equals(newDescriptor.getTypeIdentifier())) {
					changed = true;
					typeChanged(newDescriptor, WorkItemApprovals.getType(oldDescriptor.getTypeIdentifier()), WorkItemApprovals.getType(newDescriptor.getTypeIdentifier()));
				}
				Timestamp d1 = oldDescriptor.getDueDate();
				Timestamp d2 = newDescriptor.getDueDate();
				// Mirrors the name check so a due date set, cleared or moved is reported, but null
				// to null is not.
				if ((d2 != null && !d2.equals(d1)) || (d2 == null && d1 != null)) {
					changed = true;
					dueDateChanged(newDescriptor, d1, d2);
				}
				
				String os = oldDescriptor.getCumulativeStateIdentifier();
				String ns = newDescriptor.getCumulativeStateIdentifier();
				// The old cumulative state identifier must be non-null for this comparison.
				if (!os.equals(ns)) {
					changed = true;
					stateChanged(newApprovals, newDescriptor, os, ns);
				}
				
				List<IApproval> oldContents = oldApprovals.getContents(oldDescriptor);
				List<IApproval> newContents = newApprovals.getContents(newDescriptor);
				// Approvals are matched by descriptor id and approver item id, so an approver
				// whose vote changed is neither added nor removed here.
				List<IApproval> addedContents = subtract(newContents, oldContents);
				if (addedContents.size() > 0) {
					changed = true;
					approverAdded(newDescriptor, addedContents);
				}
				List<IApproval> removedContents = subtract(oldContents, newContents);
				if (removedContents.size() > 0) {
					changed = true;
					approverRemoved(newDescriptor, removedContents);
				}
				// do a pairwise comparison for vote changes..
				for(IApproval oldApproval : oldContents) {
					for (IApproval newApproval : newContents) {
						// Example: old approver A pending and new approver A approved under the
						// same descriptor id gives voteChanged(newApproval, A, pending state,
						// approved state).
						if (approvalDescriptorEquals(oldApproval.getDescriptor(), newApproval.getDescriptor())
								&& oldApproval.getApprover().sameItemId(newApproval.getApprover()) 
								&& !oldApproval.getStateIdentifier().equals(newApproval.getStateIdentifier())) {
							changed = true;
							voteChanged(newApproval, newApproval.getApprover(),WorkItemApprovals.getState( oldApproval.getStateIdentifier()), WorkItemApprovals.getState(newApproval.getStateIdentifier()));
						}
					}
				}
				if (oldContents.isEmpty()) {
					// without old contents the pairwise comparison above reports no votes
					for (IApproval newApproval : newContents) {
						changed = true;
						// The before state is null, so in findNewApprovals an approver already
						// marked approved counts as newly approved.
						voteChanged(newApproval, newApproval.getApprover(), null, WorkItemApprovals.getState(newApproval.getStateIdentifier()));					
					}
				}
				
				// Called after every other hook for this descriptor, with the new approvals.
				endApproval(oldDescriptor, newDescriptor, newContents);
			}
		}
		return changed;
	}
	/**
	 * Only voteChanged is protected; the other hooks are package-private, so only subclasses in
	 * this package can override them.
	 */
	protected void voteChanged(IApproval newApproval, IContributorHandle approver, 
			IApprovalState before, IApprovalState after) {
	}
	void typeChanged(IApprovalDescriptor ad, IApprovalType oldType, IApprovalType newType) { }
	void nameChanged(IApprovalDescriptor ad, String oldName, String newName) { }
	void dueDateChanged(IApprovalDescriptor ad, Timestamp d1, Timestamp d2) { }
	void stateChanged(IApprovals newApprovals, IApprovalDescriptor ad, String os, String ns) { }
	void approverAdded(IApprovalDescriptor ad, List<IApproval> added) { }
	void approverRemoved(IApprovalDescriptor ad, List<IApproval> removed) { }
	void startApproval(IApprovalDescriptor newDescriptor)  { }
	void endApproval(IApprovalDescriptor oldDescriptor, IApprovalDescriptor newDescriptor, List<IApproval> newContents)  { }
	void addedApproval(IApprovals newApprovals, IApprovalDescriptor ad) { }
	void removedApproval(IApprovals oldApprovals, IApprovalDescriptor ad) { }

	/**
	 * Returns the elements of newList whose id is absent from oldList, in newList order; a null
	 * oldList yields a copy of newList and a null newList an empty list.
	 */
	static List<IApprovalDescriptor> subtract(Collection<IApprovalDescriptor> newList, Collection<IApprovalDescriptor> oldList) {
		List<IApprovalDescriptor> added = new ArrayList<IApprovalDescriptor>();
		if (oldList == null) {
			added.addAll(newList);
			return added;
		}
		if (newList == null) {
			return added;
		}
		
		for (Iterator<IApprovalDescriptor> iter = newList.iterator(); iter.hasNext();) {
			IApprovalDescriptor element = (IApprovalDescriptor) iter.next();
			if (!contains(oldList, element)) {
				added.add(element);
			}
		}
		return added;
	}
	static boolean contains(Collection<IApprovalDescriptor> comparelist, IApprovalDescriptor element) {
		// Linear search by descriptor id, so subtract is quadratic in the list sizes.
		if (find(comparelist, element) != null) {
			return true;
		}
		return false;
	}
	static IApprovalDescriptor find(Collection<IApprovalDescriptor> comparelist, IApprovalDescriptor element) {
		for (Iterator iterator = comparelist.iterator(); iterator.hasNext();) {
			IApprovalDescriptor current = (IApprovalDescriptor) iterator.next();
			if (approvalDescriptorEquals(current, element)) {
				return current;
			}
		}
		return null;
	}
	static boolean approvalDescriptorEquals(IApprovalDescriptor left, IApprovalDescriptor right) {
		// Both arguments are cast to ApprovalDescriptor, so any other implementation throws
		// ClassCastException; ids are compared with ==.
		if (((ApprovalDescriptor)left).getId() == ((ApprovalDescriptor) right).getId()) {
			return true;
		}
		return false;
	}
	static List<IApproval> subtract(List<IApproval> newList, List<IApproval> oldList) {
		List<IApproval> added = new ArrayList<IApproval>();
		if (oldList == null) {
			// With a null oldList the caller receives newList itself rather than a new list, so
			// changes to the result affect the input.
			return newList;
		}
		if (newList == null) {
			return added;
		}
		
		for (IApproval approval : newList) {
			boolean found = false;
			for(IApproval compareApproval : oldList) {
				// An approval counts as present when some old approval has the same descriptor id
				// and the same approver item id; its state is ignored.
				if (approvalDescriptorEquals(approval.getDescriptor(), compareApproval.getDescriptor()) &&
						approval.getApprover().sameItemId(compareApproval.getApprover())) {
					found = true;
					break;
				}
			}
			if (!found) {
				added.add(approval);
			}
		}
		return added;
	}
	/**
	 * @return the approvals that have just been approved by each reviewer.
	 */
	public static Map<UUID, List<IApproval>> findNewApprovals(IWorkItem oldState, IWorkItem newState) {
		// Keyed by approver item id; a reviewer appears only if at least one approval newly
		// reached the approved state.
		final Map<UUID, List<IApproval>> newApprovalsByReviewer = new HashMap<UUID, List<IApproval>>();
		ScmApprovalDifferencer differ = new ScmApprovalDifferencer() {
			@Override
			public void voteChanged(IApproval newApproval, IContributorHandle approver, 
					IApprovalState oldState, IApprovalState newState) {
				// if the vote has changed and the new state is approved
				if (!WorkItemApprovals.APPROVED_STATE.equals(oldState) && WorkItemApprovals.APPROVED_STATE.equals(newState)) {
					List<IApproval> approvals = newApprovalsByReviewer.get(approver.getItemId());
					if (approvals == null) {
						approvals = new ArrayList<IApproval>();
						newApprovalsByReviewer.put(approver.getItemId(), approvals);
					}
					approvals.add(newApproval);
				}
			}
		};
		// A null oldState is treated as creation, which leaves no shared descriptors, so no vote
		// callbacks fire and the map returned is empty.
		differ.diff(oldState, newState, oldState == null);
		return newApprovalsByReviewer;
	}
}
