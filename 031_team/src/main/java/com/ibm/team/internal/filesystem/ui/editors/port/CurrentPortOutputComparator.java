/*
 * Orders the elements of the port output tree. Elements are first grouped by a numeric category,
 * and ties are broken by rules that depend on the element type. Pairs that no rule covers fall
 * back to the default ViewerSorter comparison.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.changes.views.PatchedDirectory;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A comparator used to sort the viewer.
 */
public class CurrentPortOutputComparator extends ViewerSorter
{
	/**
	 * The ranks run: subcomponent changes 0, activity folders 1, work items 2, patched directories
	 * 3, anything unmatched 10, folder change summaries 40 and other change summaries 41. So
	 * folder changes come before file changes, and both follow all other elements.
	 */
	@Override
	public int category(Object element)
	{
		//Subcomponent changes come first
		if(element instanceof ISubcomponentChange){
			return 0;
		}
		if(element instanceof IActivityFolder){
			return 1;
		}
		if(element instanceof IFileSystemWorkItem){
			return 2;
		}
		if(element instanceof PatchedDirectory){
			return 3;
		}
		if (element instanceof IRemoteChangeSummary){
			if (((IRemoteChangeSummary)element).getItem() instanceof IFolderHandle){
				return 40;
			}
			return 41;
		}
		return 10;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		int cat1 = category(e1);
		int cat2 = category(e2);

		if (cat1 != cat2)
		{
			// The ranks are small and non-negative, so the difference cannot overflow. For
			// example, a folder (1) against a work item (2) gives -1.
			return cat1 - cat2;
		}
		if(e1 instanceof IActivityFolder && e2 instanceof IActivityFolder){
			//sort IActivityFolder on path
			IActivityFolder folder1 = (IActivityFolder)e1;
			IActivityFolder folder2 = (IActivityFolder)e2;
			return folder1.getPath().compareToIgnoreCase(folder2.getPath());
		}
		if (e1 instanceof IRemoteChangeSummary && e2 instanceof IRemoteChangeSummary){
			IRemoteChangeSummary change1 = (IRemoteChangeSummary)e1;
			IRemoteChangeSummary change2 = (IRemoteChangeSummary)e2;
			// Change summaries are compared by after-path, case-insensitively, so moved or renamed
			// items sort by their new location.
			return change1.getAfterPath().compareToIgnoreCase(change2.getAfterPath());
		}
		if(e1 instanceof IRemoteActivity && e2 instanceof IRemoteActivity){
			IRemoteActivity activity1 = (IRemoteActivity)e1;
			IRemoteActivity activity2 = (IRemoteActivity)e2;
			// Ordering is delegated to the model of the first activity's source, which is used for
			// both activities.
			return activity1.getActivitySource().getModel().compare(activity1, activity2);
		}
		if(e1 instanceof IOutgoingRemoteActivity && e2 instanceof IOutgoingRemoteActivity){
			IOutgoingRemoteActivity activity1 = (IOutgoingRemoteActivity)e1;
			IOutgoingRemoteActivity activity2 = (IOutgoingRemoteActivity)e2;
			return activity1.getActivitySource().getModel().compare(activity1, activity2);
		}
		if(e1 instanceof IBaselineGroup && e2 instanceof IBaselineGroup){
			IBaselineGroup g1 = (IBaselineGroup)e1;
			IBaselineGroup g2 = (IBaselineGroup)e2;
			return ComponentBaselineUtil.compareTo(g1, g2);
		}
		if(e1 instanceof ISubcomponentChange && e2 instanceof ISubcomponentChange){
			ISubcomponentChange s1 = (ISubcomponentChange)e1;
			ISubcomponentChange s2 = (ISubcomponentChange)e2;
			IComponent c1 = s1.getComponent();
			IComponent c2 = s2.getComponent();
			
			// When the change types differ, an addition sorts first. If s1 is not an addition it
			// sorts after s2, and the method returns 1.
			if(!s1.getChangeType().equals(s2.getChangeType())){
				if(s1.getChangeType().equals(ISubcomponentChange.ChangeType.Addition)){
					return -1;
				}
				return 1;
			}
			// Changes whose component resolved sort by name, case-insensitively, ahead of those
			// without one. If neither resolved, the component handles' item ids decide the order.
			if(c1 != null && c2 != null){
				return c1.getName().compareToIgnoreCase(c2.getName());
			}
			if(c1 != null){
				return -1;
			}
			if(c2 != null){
				return 1;
			}
			return s1.getComponentHandle().getItemId().compareTo(s2.getComponentHandle().getItemId());
		}
		// The default ViewerSorter comparison orders by label text.
		return super.compare(viewer, e1, e2);
	}
}
