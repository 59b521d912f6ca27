/*
 * Represents a folder in a tree of groups, identified by a UUID and linked upward through a parent
 * reference that can be changed. Adopting an iteration plan item moves that item and the
 * descendants it visits to the target folder while the plan's delta builder is connected. Equality
 * and hashing use only the id, and folders are ordered among themselves by index.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.myfolders.MyFolders;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class GroupFolderElement extends GroupElement {

	public static final GroupElement[] EMPTY_PATH= new GroupElement[0];

	private GroupFolderElement fParent;
	private UUID fId;
	private String fLabel;
	private int fIndex;

	GroupFolderElement(UUID id, String label, int index) {
		this(null, id, label, index);
	}

	/**
	 * Both constructors require a non-null id and a non-empty label. A null parent marks a root
	 * folder.
	 */
	GroupFolderElement(GroupFolderElement parent, UUID id, String label, int index) {
		Assert.isNotNull(id);
		Assert.isTrue(label != null && label.length() > 0);

		fParent= parent;
		fId= id;
		fLabel= label;
		fIndex= index;
	}

	@Override
	public boolean adopt(PlanElement toAdopt, OutlineEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		// The target folder comes from groupEntry, not from this element, so a drop onto a
		// non-folder entry is refused.
		if (!(groupEntry.getElement() instanceof GroupFolderElement) || !(toAdopt instanceof IterationPlanItem)) {
			return false;
		}

		final IterationPlanItem planItem= (IterationPlanItem) toAdopt;

		final ResolvedIterationPlan plan= planItem.getPlan();
		try {
			// The delta builder is connected before any folder ids change and is disconnected in
			// finally, so it is released even if the visitor throws.
			plan.connectDeltaBuilder();

			final UUID oldId= planItem.getFolderId();
			final UUID newId= ((GroupFolderElement) groupEntry.getElement()).getId();
			planItem.accept(new IPlanElementVisitor() {

				public boolean visit(PlanElement element) {
					if (element instanceof IterationPlanItem) {
						IterationPlanItem ipi= (IterationPlanItem) element;
						// Only visited items that share the adopted item's old folder id are
						// moved. If the old id is null, every visited iteration plan item is moved
						// to the new folder.
						if (oldId == null || oldId.equals(ipi.getFolderId())) {
							ipi.setFolderId(newId);
						}
					}
					return true;
				}
			});
		} finally {
			plan.disconnectDeltaBuilder();
		}
		return true;
	}

	public GroupFolderElement getParent() {
		return fParent;
	}

	public void reparent(GroupFolderElement newParent) {
		fParent= newParent;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String label) {
		fLabel= label;
	}

	public UUID getId() {
		return fId;
	}

	public int getIndex() {
		return fIndex;
	}

	public GroupElement[] getPath() {
		// Walks parent links from this folder up to the root and then reverses the list. For
		// folder C under B under A, this yields [A, B, C].
		List<GroupElement> result= new ArrayList<GroupElement>();
		for (GroupFolderElement folder= this; folder != null; folder= folder.getParent()) {
			result.add(folder);
		}
		Collections.reverse(result);
		return result.toArray(new GroupElement[result.size()]);
	}

	public boolean isTopItemFolder() {
		return MyFolders.TOP_FOLDER_ID.equals(fId);
	}

	public boolean isBugFolder() {
		return MyFolders.BUG_FOLDER_ID.equals(fId);
	}

	@Override
	public int compareTo(GroupElement o) {
		if (o instanceof GroupFolderElement) {
			// Subtracting the indices puts lower indices first; for example, index 2 against index
			// 5 gives -3. Other group kinds fall back to the superclass order.
			return fIndex - ((GroupFolderElement) o).fIndex;
		}
		return super.compareTo(o);
	}

	@Override
	public boolean equals(Object o) {
		// An exact class match is required, so an instance of a subclass never equals a plain
		// GroupFolderElement.
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		}
		if (o == this) {
			return true;
		}
		return fId.equals(((GroupFolderElement) o).fId);
	}

	@Override
	public int hashCode() {
		return fId.hashCode();
	}
}
