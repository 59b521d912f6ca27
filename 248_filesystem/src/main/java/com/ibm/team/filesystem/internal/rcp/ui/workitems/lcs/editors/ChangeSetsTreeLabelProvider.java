/*
 * Produces the tree's labels: the unassigned work items root gets a text built from its child
 * count plus a fixed icon, while every other element is labelled by the inherited standard
 * provider.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorUnassignedWorkItemEntry;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;

/**
 * Label provider for objects in the Change Sets Tree.
 * 
 */
public class ChangeSetsTreeLabelProvider extends StandardLabelProvider {

	public ChangeSetsTreeLabelProvider(IElementRemovedNotifier notifier) {
		super(notifier);
	}

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof LcsEditorUnassignedWorkItemEntry) {
			LcsEditorUnassignedWorkItemEntry rootNode = (LcsEditorUnassignedWorkItemEntry)element;
			
			// A null children collection is counted as zero, so the empty label is shown rather
			// than failing.
			int numChildren = 0;
			if (rootNode.getChildren() != null) {
				numChildren = rootNode.getChildren().size();
			}
			
			// Picks one of three messages by count: 1 child gives the single form, 3 children
			// binds 3 into the many form, and 0 gives the empty form.
			if (numChildren > 0) {
				label.setText(numChildren == 1 ? Messages.ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelSingle : 
						NLS.bind(Messages.ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelMany, numChildren));
			} else {
				label.setText(Messages.ChangeSetsTreeLabelProvider_UnassignedWorkItemEntryLabelEmpty);
			}
			
			label.setImage(getImage(ImagePool.UNASSIGNED_WORK_ITEM_NODE_ICON));
		} else {
			super.updateLabel(label, element);
		}
	}	
	
}
