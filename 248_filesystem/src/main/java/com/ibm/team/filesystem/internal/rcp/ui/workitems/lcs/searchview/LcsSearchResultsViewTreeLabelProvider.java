/*
 * Chooses the icon and text for each node of the search results tree. The four grouping folders
 * get the workbench folder image and a fixed localized label. The unassigned work item node gets
 * its own icon and a label built from its child count. Every other element goes to the
 * StandardLabelProvider superclass, but workspace, snapshot and baseline entries are first swapped
 * for their wrapper objects, so the superclass draws them as it would the wrapped item.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultFoundEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultFoundIndirectlyEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultIncludedByEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultNotFoundEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultUnassignedWorkItemEntry;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class LcsSearchResultsViewTreeLabelProvider extends StandardLabelProvider
{

	/**
	 * The notifier is only handed to the superclass; this class keeps no state of its own.
	 */
	public LcsSearchResultsViewTreeLabelProvider(IElementRemovedNotifier notifier)
	{
		super(notifier);
	}

	public void updateLabel(ViewerLabel label, Object element)
	{
		if(element instanceof LcsSearchResultFoundEntry)
		{
			// The folder image comes from the workbench shared images and is turned into an image
			// by the inherited getImage.
			label.setImage(getImage(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
			label.setText(Messages.LcsSearchResultsViewTreeLabelProvider_ChangeSetsIncludedEntryLabel);
		}
		else if(element instanceof LcsSearchResultFoundIndirectlyEntry)
		{
			label.setImage(getImage(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
			label.setText(Messages.LcsSearchResultsViewTreeLabelProvider_ChangeSetsIncludedIndirectlyEntryLabel);
		}
		else if(element instanceof LcsSearchResultNotFoundEntry)
		{
			label.setImage(getImage(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
			label.setText(Messages.LcsSearchResultsViewTreeLabelProvider_ChangeSetsNotIncludedEntryLabel);
		}
		else if(element instanceof LcsSearchResultIncludedByEntry)
		{
			label.setImage(getImage(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
			label.setText(Messages.LcsSearchResultsViewTreeLabelProvider_IncludedByEntryLabel);
		}
		else if(element instanceof LcsSearchResultUnassignedWorkItemEntry)
		{
			label.setImage(getImage(ImagePool.UNASSIGNED_WORK_ITEM_NODE_ICON));
			LcsSearchResultUnassignedWorkItemEntry unassignedEntry = (LcsSearchResultUnassignedWorkItemEntry)element;

			// get the child count
			int numChildren = 0;
			// A null child list counts as zero children, which leads to the empty label below.
			if(unassignedEntry.getChildren() != null)
			{
				numChildren = unassignedEntry.getChildren().size();
			}
			
			// build the label
			if(numChildren > 0)
			{
				// One child picks the singular word and any larger count the plural; for three
				// children the pattern is bound with 3 and the plural ChangeSets string.
				String changeSetString = (numChildren == 1 ? Messages.LcsSearchResultsViewTreeLabelProvider_ChangeSet : Messages.LcsSearchResultsViewTreeLabelProvider_ChangeSets);
				label.setText(NLS.bind(Messages.LcsSearchResultsViewTreeLabelProvider_UnassignedWorkItemEntryLabel, numChildren, changeSetString));
			}
			else
			{
				// Zero children use a separate label, so the count pattern is never shown with 0.
				label.setText(Messages.LcsSearchResultsViewTreeLabelProvider_UnassignedWorkItemEntryEmptyLabel);
			}
		}
		else			
		{
			// Elements of no listed type, such as change set entries, reach the superclass
			// unchanged.
			Object elementToUpdate = element;
			if(element instanceof LcsSearchResultAbstractWorkspaceEntry)
			{
				LcsSearchResultAbstractWorkspaceEntry workspaceEntry = (LcsSearchResultAbstractWorkspaceEntry)element;
				// The entry itself is not drawn; its place wrapper is handed on instead, so the
				// label is that of the wrapped workspace.
				elementToUpdate = workspaceEntry.getWrapper();
			}
			else if(element instanceof LcsSearchResultSnapshotEntry)
			{
				LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry)element;
				elementToUpdate = snapshotEntry.getWrapper();
			}
			else if(element instanceof LcsSearchResultBaselineEntry)
			{
				LcsSearchResultBaselineEntry baselineEntry = (LcsSearchResultBaselineEntry)element;
				elementToUpdate = baselineEntry.getWrapper();
			}
			super.updateLabel(label, elementToUpdate);
		}
	}

}
