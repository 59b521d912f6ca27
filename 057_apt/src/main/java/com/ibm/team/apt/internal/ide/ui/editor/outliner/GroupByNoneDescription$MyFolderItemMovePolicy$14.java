/*
 * Read-only check on whether an entry may be lifted out of its parent to the parent's level. It
 * looks at the parent, the grandparent's element and the ElementType the policy reports for the
 * entry that follows. It then applies separate rules to plan items and folders, and other elements
 * are refused.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.DefaultRootElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.GroupByNoneDescription.MyFolderItemMovePolicy.ElementType;

@SuppressWarnings("restriction")
final class GroupByNoneDescription$MyFolderItemMovePolicy$14 implements ModelReadRunnable<Boolean, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final Object element;

	GroupByNoneDescription$MyFolderItemMovePolicy$14(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry, Object element) {
		this.policy = policy;
		this.entry = entry;
		this.element = element;
	}

	public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
		EntryNavigator n = readAccessor.getEntryNavigator(true);
		OutlineEntry<?> parentEntry = n.parentEntry(entry);
		// An entry with no parent entry cannot be lifted.
		if (parentEntry == null) {
			return false;
		}
		/* grant-parent may not exist (ie null but no structure root). */
		OutlineEntry<?> grantParentEntry = n.parentEntry(parentEntry);
		Object grantParent = grantParentEntry == null ? null : grantParentEntry.getElement();
		// rest is null or the type of what follows this entry; both branches below accept null.
		ElementType rest = policy.getEntryType(n, n.successorEntry(entry));
		if (element instanceof PlanItem) {
			if (rest != null && rest != ElementType.Items) {
				return false;
			}
			// Example: a plan item under a plan item that sits in a folder returns true, while a
			// plan item directly under a folder returns false.
			if (EntryUtils.isType(parentEntry, PlanItem.class)
					&& (grantParent == null || grantParent instanceof PlanItem || grantParent instanceof GroupFolderElement)) {
				return true;
			}
			return false;
		} else if (element instanceof GroupFolderElement) {
			GroupFolderElement folder = (GroupFolderElement) element;
			// A null grandparent fails both instanceof tests, so a folder needs the root element
			// or a folder above its parent.
			if (!(grantParent instanceof DefaultRootElement || grantParent instanceof GroupFolderElement)) {
				return false;
			}
			if ((rest == null || rest == ElementType.Folders) && !folder.isTopItemFolder() && !folder.isBugFolder()) {
				return true;
			}
			return false;
		}
		return false;
	}
}
