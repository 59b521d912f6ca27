package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the complete set of approval information. This
 * information is comprised of an immutable set of work items
 * ({@link #fIdsToWorkItems}), a mutable set of work item descriptors
 * ({@link #fDescriptors}), and mappings from work item ids to changed(mutated)
 * descriptors ({@link #fIdsToChanges}). Each work item descriptor or
 * {@link DescriptorInfo} contains a mutable set of approvers
 * ({@link ApproverInfo}) and due dates ({@link DueDateInfo}).
 * Changes are reflected by adding the associated ids to the map
 * fIdsToChanges.
 */
public class ApprovalInfoSet {

	/**
	 * Descriptors are held by equality on name and type only, so two descriptors with the same
	 * name and type but different approvers or due dates count as one and get merged.
	 */
	private Set<DescriptorInfo> fDescriptors;
	private Map<Integer, IWorkItem> fIdsToWorkItems;
	private Map<Integer, Set<DescriptorInfo>> fIdsToChanges;

	/**
	 * Every field must be set before cacheInfos runs, because caching can merge descriptors and
	 * call markChanged, which writes to fIdsToChanges. When two selected items share a descriptor
	 * name and type, hasChanged can therefore be true right after construction. Null entries in
	 * selectedItems are skipped.
	 */
	public ApprovalInfoSet(IWorkItem... selectedItems) {
		fDescriptors = new HashSet<DescriptorInfo>();
		fIdsToWorkItems = cacheWorkItems(selectedItems);
		fIdsToChanges = new HashMap<Integer, Set<DescriptorInfo>>();
		cacheInfos(selectedItems);
	}

	/**
	 * Adds a new approval descriptor (and related contributors and due dates)
	 * to the set of all selected work items
	 * 
	 * @param name
	 *            the name of the descriptor (the approval type name)
	 * @param type
	 *            the approval type
	 * @param dueDate
	 *            the due date
	 * @param handles
	 *            the contributors to the given descriptor
	 * @return the resulting descriptor info
	 */
	public DescriptorInfo addDescriptor(String name, IApprovalType type, Timestamp dueDate, Set<IContributorHandle> handles) {
		// The new descriptor covers every selected item, and each item records it as changed.
		DescriptorInfo descriptor = new DescriptorInfo(fIdsToWorkItems.keySet(), name, type, dueDate, handles, this);
		for (int id : getAllSelectedIds())
			addChangedElement(id, descriptor);
		// If a descriptor with the same name and type already exists, this returns that existing,
		// merged descriptor instead of the new one, so callers must use the return value.
		return addDescriptor(descriptor, fIdsToWorkItems.keySet());
	}

	public DescriptorInfo getDescriptorInfo(String name, IApprovalType type) {
		// The query needs no ids, due date or approvers because equality looks only at name and
		// type. Returns null when nothing matches.
		DescriptorInfo query = new DescriptorInfo(Collections.<Integer>emptySet(), name, type, null, Collections.<IContributorHandle>emptySet(), this);
		return getEquivalentDescriptor(query);
	}

	/**
	 * The array is a snapshot in hash-set order, not sorted.
	 */
	public Object[] getDescriptorInfos() {
		List<Object> results = new LinkedList<Object>();
		for (DescriptorInfo descriptor : fDescriptors)
			results.add(descriptor);
		return results.toArray();
	}

	/**
	 * This is the live set. Removing a descriptor from it is what DescriptorInfo.remove and
	 * isRemoved rely on.
	 */
	public Set<DescriptorInfo> getDescriptors() {
		return fDescriptors;
	}

	public Set<Integer> getChangedIds() {
		return fIdsToChanges.keySet();
	}

	/**
	 * Returns null for an id that never had a change recorded.
	 */
	public Set<DescriptorInfo> getChanges(int id) {
		return fIdsToChanges.get(id);
	}

	/**
	 * An id stays in the map even after its change set empties through markUnchanged, so this can
	 * stay true once anything was marked.
	 */
	public boolean hasChanged() {
		return !fIdsToChanges.keySet().isEmpty();
	}

	/**
	 * Replaces the given descriptor a new one with the given parameters.
	 * 
	 * @param old
	 *            the descriptor that is being replaced
	 * @param name
	 *            the new name (approval type name)
	 * @param type
	 *            the new approval type
	 * @param dueDate
	 *            the new due date
	 * @param handles
	 *            the new contributors
	 * @return the new approval descriptor
	 */
	public DescriptorInfo replaceDescriptor(DescriptorInfo old, String name, IApprovalType type, Timestamp dueDate, Set<IContributorHandle> handles) {
		// The old descriptor leaves fDescriptors before the new one is added. Otherwise, with the
		// same name and type, the new one would collide with it and be merged into it.
		Set<Integer> itemIds = old.getIds();

		// Make a new descriptor with the modified parameters
		DescriptorInfo descriptor = new DescriptorInfo(itemIds, old, name, type, dueDate, handles);

		// Remove the old descriptor
		fDescriptors.remove(old);
		// Unmarking must come before markChanged. Change sets compare by name and type, so the
		// reverse order would unmark the new descriptor when name and type are unchanged.
		old.markUnchanged();

		// add the new one in its place
		addDescriptor(descriptor, itemIds);
		descriptor.markChanged();

		return descriptor;
	}

	// ////////////////////////////////
	// //////////PRIVATE METHODS //////
	// ////////////////////////////////

	/**
	 * Adds a changed descriptor to the set of changed elements of the given
	 * work item
	 * 
	 * @param id
	 *            the id of the associated work item
	 * @param element
	 *            the newly associated or removed element
	 */
	private void addChangedElement(int id, DescriptorInfo element) {
		// The per-id set is created on first use. Adding a descriptor equal to one already present
		// keeps the earlier object.
		Set<DescriptorInfo> changes = fIdsToChanges.get(id);
		if (changes == null) {
			changes = new HashSet<DescriptorInfo>();
			fIdsToChanges.put(id, changes);
		}
		changes.add(element);
	}

	private DescriptorInfo addDescriptor(DescriptorInfo descriptor, Set<Integer> itemIds) {
		Set<Integer> ids = new HashSet<Integer>(itemIds.size());
		ids.addAll(itemIds);
		// On a collision the incoming descriptor is folded into the stored one and then discarded.
		if (fDescriptors.contains(descriptor)) {
			return handleDescriptorCollision(descriptor, itemIds);
		} else {
			fDescriptors.add(descriptor);
			return descriptor;
		}
	}

	/**
	 * Converts the given raw approval data into descriptor-contribs structures
	 * 
	 * @param itemIds
	 *            the ids of the work items that are associated with the given
	 *            descriptor
	 * @param descriptor
	 *            the approval descriptor
	 * @param approvers
	 *            the list of approvals associated with the given approval
	 *            descriptor
	 * @return the resulting descriptor info
	 */
	private DescriptorInfo convertApprovalDescriptorToInfo(Set<Integer> itemIds, IApprovalDescriptor descriptor, List<IApproval> approvers) {

		String name = descriptor.getName();
		IApprovalType type = WorkItemApprovals.getType(descriptor.getTypeIdentifier());
		Timestamp dueDate = descriptor.getDueDate();
		Set<IContributorHandle> handles = getContributorHandlesFromApprovals(approvers);

		DescriptorInfo info = new DescriptorInfo(itemIds, name, type, dueDate, handles, this);
		// The repository descriptor is remembered so that remove() can tell a saved descriptor
		// from one created only in this session.
		info.setOriginal(descriptor);

		return info;
	}

	private void cacheInfos(IWorkItem[] selected) {
		for (IWorkItem item : selected) {
			if (item != null) {

				// Each loaded descriptor starts with only its own item id. Equal descriptors from
				// other items merge and collect ids, so getCount compared with getTotalCount shows
				// whether a descriptor is shared by all selected items.
				Set<Integer> idSingle = Collections.singleton(item.getId());
				for (IApprovalDescriptor descriptor : item.getApprovals().getDescriptors()) {
					List<IApproval> approvers = item.getApprovals().getContents(descriptor);
					DescriptorInfo info = convertApprovalDescriptorToInfo(idSingle, descriptor, approvers);
					addDescriptor(info, idSingle);
				}
			}
		}
	}

	/**
	 * A null array gives an empty map. Two items with the same id keep the later one.
	 */
	private Map<Integer, IWorkItem> cacheWorkItems(IWorkItem[] selected) {
		Map<Integer, IWorkItem> results = new HashMap<Integer, IWorkItem>();
		if (selected != null) {
			for (IWorkItem item : selected) {
				if (item != null) {
					results.put(item.getId(), item);
				}
			}
			return results;
		} else {
			return results;
		}
	}

	/**
	 * This is the live key set of the map. Callers copy from it and must not change it.
	 */
	private Set<Integer> getAllSelectedIds() {
		return fIdsToWorkItems.keySet();
	}

	private Set<IContributorHandle> getContributorHandlesFromApprovals(List<IApproval> approvals) {
		Set<IContributorHandle> handles = new HashSet<IContributorHandle>(approvals.size());
		for (IApproval approval : approvals)
			handles.add(approval.getApprover());
		return handles;
	}

	/**
	 * Checks if the given descriptor has already been created as part of a
	 * larger approval. If it has, it returns the associated descriptor, if not,
	 * it returns null
	 * 
	 * @param other
	 *            incoming descriptor
	 * @return Returns the equivalent descriptor if it exists, or null
	 *         otherwise
	 */
	private DescriptorInfo getEquivalentDescriptor(DescriptorInfo other) {
		// A linear scan returns the stored instance rather than the equal query object, since a
		// HashSet has no get.
		for (DescriptorInfo curr : fDescriptors)
			if (curr.equals(other)) {
				return curr;
			}
		return null;
	}

	/**
	 * Precondition: an equal descriptor is already in fDescriptors. The collider's ids, approvers
	 * and due dates move onto it, each tagged with newIds.
	 */
	private DescriptorInfo handleDescriptorCollision(DescriptorInfo collider, Set<Integer> newIds) {
		DescriptorInfo existing = getEquivalentDescriptor(collider);
		Set<Integer> ids = existing.getIds();
		// This changes the existing descriptor's own id set through the live reference.
		ids.addAll(newIds);
		existing.addApprovers(collider.getApprovers(), newIds);
		existing.addDueDates(collider.getDueDates(), newIds);
		existing.markChanged();
		return existing;
	}

	/**
	 * The id key is left in place even when its set becomes empty.
	 */
	private void removeChangedElement(int id, DescriptorInfo descriptor) {
		Set<DescriptorInfo> changed = fIdsToChanges.get(id);
		if (changed != null) {
			changed.remove(descriptor);
		}
	}

	// //////////////////////////////////////
	// /////////NESTED CLASSES
	// /////////////////////////////////////

	public static abstract class ApprovalInfo {

		public static int SORT_PLACE_BEFORE = -1;
		public static int SORT_PLACE_AFTER = 1;

		/**
		 * These are the ids of the work items this element applies to.
		 */
		protected Set<Integer> fIds;

		protected DescriptorInfo fParent;
		protected ApprovalInfoSet fInfoSet;

		public abstract void assignToAll();

		public Object[] getChildren() {
			return null;
		}

		public int getCount() {
			return fIds.size();
		}

		public Set<Integer> getIds() {
			return fIds;
		}

		public DescriptorInfo getParent() {
			return fParent;
		}

		public abstract int getTotalCount();

		/**
		 * Compares this default approval element to the all work items that are
		 * currently selected (the context of this viewer
		 * 
		 * @return Returns true if and only if the this default approval element
		 *         is common to all of the work items that are currently
		 *         selected
		 */
		public boolean isCommon() {
			// Example: an approver on 2 of the descriptor's 3 items gives a count of 2 and a total
			// of 3, so it is not common. For approvers and due dates the total is the parent's
			// count; for a descriptor it is the number of selected items.
			if (getCount() == getTotalCount())
				return true;
			return false;
		}

		public boolean hasChildren() {
			return false;
		}

		public abstract ApprovalInfo remove();

		protected void setParent(DescriptorInfo parent) {
			fParent = parent;
		}

	}

	public static class ApproverInfo extends ApprovalInfo {

		private IContributorHandle fContributorHandle;

		private ApproverInfo(IContributorHandle handle, DescriptorInfo parent, Set<Integer> ids) {

			// note: parent != null check makes sure that all approvers are
			// associated with a parent, and therefore the infoSet
			if (handle == null || parent == null)
				throw new IllegalArgumentException();
			this.fContributorHandle = handle;
			this.fParent = parent;

			// The ids are copied, so later changes to the caller's set do not affect this
			// approver.
			fIds = new HashSet<Integer>(ids);
		}

		@Override
		public void assignToAll() {
			// This extends to the parent descriptor's items, not to every selected item.
			fIds.addAll(fParent.getIds());
			fParent.markChanged();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (!(o instanceof ApproverInfo))
				return false;
			ApproverInfo other = (ApproverInfo) o;
			// Equality uses the contributor's item id only, so the same contributor on different
			// work items is a single approver.
			if (!fContributorHandle.getItemId().equals(other.getContributorHandle().getItemId()))
				return false;
			return true;
		}

		public IContributorHandle getContributorHandle() {
			return fContributorHandle;
		}

		@Override
		public int getTotalCount() {
			return fParent.getCount();
		}

		@Override
		public int hashCode() {
			return fContributorHandle.getItemId().hashCode();
		}

		@Override
		public ApprovalInfo remove() {
			fParent.getApprovers().remove(this);
			fParent.markChanged();
			return this;
		}

	}

	public static class DueDateInfo extends ApprovalInfo {

		private Timestamp fTimestamp;

		private DueDateInfo(Timestamp dueDate, DescriptorInfo parent, Set<Integer> ids) {
			this.fTimestamp = dueDate;
			this.fParent = parent;
			fIds = new HashSet<Integer>(ids);
		}

		@Override
		public void assignToAll() {
			// Each item can carry only one due date here, so all other due dates are dropped
			// first.
			fParent.getDueDates().clear();
			fParent.getDueDates().add(this);
			fIds.addAll(fParent.getIds());
			fParent.markChanged();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (!(o instanceof DueDateInfo))
				return false;
			DueDateInfo other = (DueDateInfo) o;
			// Equality is by timestamp value only; the ids are not compared.
			if (!fTimestamp.equals(other.getTimestamp()))
				return false;
			return true;
		}

		public Timestamp getTimestamp() {
			return fTimestamp;
		}

		@Override
		public int getTotalCount() {
			return fParent.getCount();
		}

		@Override
		public int hashCode() {
			return fTimestamp.hashCode();
		}

		@Override
		public ApprovalInfo remove() {
			fParent.getDueDates().remove(this);
			fParent.markChanged();
			return this;
		}
	}

	public static class DescriptorInfo extends ApprovalInfo {

		private IApprovalType fType;
		private String fName;

		private Set<ApproverInfo> fContributors;
		private Set<DueDateInfo> fDueDates;

		private IApprovalDescriptor fOriginal;

		private DescriptorInfo(Set<Integer> itemIds, String name, IApprovalType type, Timestamp dueDate, Set<IContributorHandle> contribs, ApprovalInfoSet infoSet) {

			fIds = new HashSet<Integer>(itemIds);
			this.fType = type;
			this.fName = name;
			fContributors = new HashSet<ApproverInfo>();
			fDueDates = new HashSet<DueDateInfo>();
			fInfoSet = infoSet;

			if (dueDate != null)
				addDueDate(new DueDateInfo(Timestamp.valueOf(dueDate.toString()), this, itemIds), itemIds);
			for (IContributorHandle handle : contribs)
				addApprover(new ApproverInfo(handle, this, itemIds), itemIds);

		}

		/**
		 * A constructor that creates a descriptor from an old one and some
		 * incoming changes
		 */
		private DescriptorInfo(Set<Integer> itemIds, DescriptorInfo other, String newName, IApprovalType newType, Timestamp dueDate, Set<IContributorHandle> contribs) {
			// The approvers from old stay alongside the given handles. When an old approver equals
			// a new one, the new one wins, because HashSet.addAll keeps the element already
			// present.
			this(itemIds, newName, newType, dueDate, contribs, other.fInfoSet);
			this.fOriginal = other.getOriginal();
			fContributors.addAll(other.getApprovers());
			for (ApproverInfo info : fContributors) {
				info.setParent(this);
			}
			// Keep the old due dates when no new one was given
			if (fDueDates.isEmpty()) {
				// When no new due date is given, the old descriptor's due-date set object is
				// shared with the new descriptor, not copied.
				fDueDates = other.getDueDates();
				for (DueDateInfo info : fDueDates) {
					info.setParent(this);
				}
			}
		}

		private void addApprover(ApproverInfo contrib, Set<Integer> itemIds) {
			if (contrib != null) {
				// If an equal approver is already stored, that stored one receives the ids and the
				// incoming object is dropped.
				if (!fContributors.add(contrib))
					contrib = getEquivalentApprover(contrib);
				contrib.setParent(this);
				Set<Integer> ids = contrib.getIds();
				if (ids == null)
					ids = new HashSet<Integer>();
				ids.addAll(itemIds);
			}
		}

		private void addApprovers(Set<ApproverInfo> approvers, Set<Integer> itemIds) {
			for (ApproverInfo contrib : approvers)
				addApprover(contrib, itemIds);
		}

		private void addDueDate(DueDateInfo dueDate, Set<Integer> itemIds) {
			if (dueDate != null) {
				if (!fDueDates.add(dueDate))
					dueDate = getEquivalentDueDate(dueDate);
				dueDate.setParent(this);
				Set<Integer> ids = dueDate.getIds();
				if (ids == null)
					ids = new HashSet<Integer>();
				ids.addAll(itemIds);
			}
		}

		private void addDueDates(Set<DueDateInfo> dueDates, Set<Integer> itemIds) {
			for (DueDateInfo dueDate : dueDates)
				addDueDate(dueDate, itemIds);
		}

		@Override
		public void assignToAll() {
			// This widens the descriptor only; its approvers and due dates keep their own ids.
			Set<Integer> allIds = fInfoSet.getAllSelectedIds();
			fIds.addAll(allIds);
			markChanged();
		}

		public int compareTo(ApprovalInfo other) {
			if (other instanceof DescriptorInfo) {
				DescriptorInfo otherDescriptor = (DescriptorInfo) other;
				// Descriptors sort by name and come before every other element.
				return fName.compareTo(otherDescriptor.getName());
			} else
				return SORT_PLACE_BEFORE;
		}

		public Set<ApproverInfo> getApprovers() {
			return fContributors;
		}

		public Set<ApproverInfo> getApprovers(int id) {
			Set<ApproverInfo> matching = new HashSet<ApproverInfo>();
			for (ApproverInfo approver : fContributors)
				if (approver.getIds().contains(id))
					matching.add(approver);
			return matching;
		}

		@Override
		public Object[] getChildren() {
			List<Object> children = new LinkedList<Object>();
			// Due dates are listed before approvers.
			children.addAll(fDueDates);
			children.addAll(fContributors);
			return children.toArray();
		}

		public Set<DueDateInfo> getDueDates() {
			return fDueDates;
		}

		public DueDateInfo getDueDate(int id) {
			for (DueDateInfo dueDate : fDueDates)
				if (dueDate.getIds().contains(id))
					return dueDate;
			return null;
		}

		public ApproverInfo getEquivalentApprover(ApproverInfo other) {
			for (ApproverInfo curr : fContributors)
				if (curr.equals(other))
					return curr;
			return null;
		}

		public DueDateInfo getEquivalentDueDate(DueDateInfo other) {
			for (DueDateInfo curr : fDueDates)
				if (curr.equals(other))
					return curr;
			return null;
		}

		public ApprovalInfoSet getInfoSet() {
			return fInfoSet;
		}

		public String getName() {
			return fName;
		}

		public IApprovalDescriptor getOriginal() {
			return fOriginal;
		}

		public int getTotalCount() {
			Set<Integer> ids = fInfoSet.getAllSelectedIds();
			if (ids != null)
				return ids.size();
			return 0;
		}

		public IApprovalType getType() {
			return fType;
		}

		public boolean isRemoved() {
			// Removal means only absence from the owning set, so any equal descriptor still
			// present counts as not removed.
			return !fInfoSet.getDescriptors().contains(this);
		}

		public boolean isParentOf(Object value) {
			return (fDueDates.contains(value) || fContributors.contains(value));
		}

		@Override
		public boolean hasChildren() {
			return (!fContributors.isEmpty() || !fDueDates.isEmpty());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fName == null) ? 0 : fName.hashCode());
			result = prime * result + ((fType == null) ? 0 : fType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof DescriptorInfo))
				return false;
			DescriptorInfo other = (DescriptorInfo) obj;
			if (!fName.equals(other.fName))
				return false;
			if (!fType.equals(other.fType))
				return false;
			return true;
		}

		/**
		 * Records this descriptor as changed for each of its work item ids.
		 */
		public void markChanged() {
			for (int id : fIds)
				fInfoSet.addChangedElement(id, this);
		}

		public void markUnchanged() {
			for (int id : fIds)
				fInfoSet.removeChangedElement(id, this);
		}

		public ApprovalInfo remove() {
			fInfoSet.getDescriptors().remove(this);
			// A descriptor loaded from the repository is marked changed so that its deletion is
			// saved. One created in this session simply drops out of the change sets.
			if (fOriginal == null)
				markUnchanged();
			else
				markChanged();
			return this;
		}

		public void replaceApprover(ApproverInfo approver, IContributorHandle handle) {
			Set<Integer> ids = approver.getIds();
			fContributors.remove(approver);
			// The replacement approver takes over the old approver's ids.
			ApproverInfo newApprover = new ApproverInfo(handle, this, ids);
			fContributors.add(newApprover);
			markChanged();
		}

		public void replaceDueDate(DueDateInfo dueDate, Timestamp timestamp) {
			// A null timestamp leaves the due dates as they are, but the descriptor is still
			// marked changed.
			if (timestamp != null) {
				Set<Integer> ids = dueDate.getIds();
				fDueDates.remove(dueDate);
				DueDateInfo newDueDate = new DueDateInfo(timestamp, this, ids);
				// If another due date already has this timestamp, the ids are merged into it.
				if (!fDueDates.add(newDueDate)) {
					DueDateInfo oldDueDate = getEquivalentDueDate(newDueDate);
					Set<Integer> existingIds = oldDueDate.getIds();
					existingIds.addAll(ids);
				} else {
					fDueDates.add(newDueDate);
				}
			}
			markChanged();
		}

		public void setOriginal(IApprovalDescriptor original) {
			this.fOriginal = original;
		}
	}
}
