/*
 * Visits plan elements and lets the group folder element adopt each iteration plan item whose
 * folder id equals currentFolder, placing it under the given folder entry. It answers true for
 * every element, so the walk covers the whole plan.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.NullProgressMonitor;

final class GroupByNoneDescription$MyFolderItemMovePolicy$6 implements IPlanElementVisitor {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final UUID currentFolder;
	private final GroupFolderElement folderElement;
	private final OutlineEntry folder;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$6(final GroupByNoneDescription.MyFolderItemMovePolicy policy, UUID currentFolder, GroupFolderElement folderElement, OutlineEntry folder) {
		this.policy = policy;
		this.currentFolder = currentFolder;
		this.folderElement = folderElement;
		this.folder = folder;
	}
	public boolean visit(PlanElement element) {
		// currentFolder is the object equals is called on, so it must not be null. Items with a
		// null folder id simply do not match.
		if (element instanceof IterationPlanItem && this.currentFolder.equals(((IterationPlanItem) element).getFolderId())) {
			// A new NullProgressMonitor is passed for each adopted item, so adoption reports no
			// progress to anyone.
			this.folderElement.adopt(element, this.folder, new NullProgressMonitor());
		}
		return true;
	}
}
