/*
 * Feeds a JFace tree viewer from the entry model: the roots are the input's model roots, and
 * children and parents are read directly from each LcsSearchResultEntry. The current input is kept
 * in fViewInput. getElements and inputChanged set it and dispose clears it, but no other method
 * reads it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSearchTargetEntry;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LcsSearchResultsViewTreeProvider implements ITreeContentProvider
{

	private LcsSearchResultsViewInput fViewInput;

	public Object[] getElements(Object inputElement)
	{
		if(inputElement instanceof LcsSearchResultsViewInput)
		{
			LcsSearchResultsViewInput input = (LcsSearchResultsViewInput)inputElement;
			fViewInput = input;
			List<LcsSearchResultSearchTargetEntry> modelRoots = fViewInput.getModelRoots();
			return modelRoots.toArray();
		}
		fViewInput = null;
		// Any other input clears the remembered input and yields no roots.
		return null;
	}

	public Object[] getChildren(Object element)
	{
		if(element instanceof LcsSearchResultEntry)
		{
			LcsSearchResultEntry entry = (LcsSearchResultEntry)element;
			return entry.getChildren().toArray();
		}
		return null;
	}

	public Object getParent(Object element)
	{
		if(element instanceof LcsSearchResultEntry)
		{
			LcsSearchResultEntry entry = (LcsSearchResultEntry)element;
			return entry.getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if(element instanceof LcsSearchResultEntry)
		{
			LcsSearchResultEntry entry = (LcsSearchResultEntry)element;
			// Only a non-empty child list counts, so empty folder entries show no expand control.
			if(entry.getChildren() != null && entry.getChildren().size() > 0)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		if(newInput instanceof LcsSearchResultsViewInput)
		{
			// A null or foreign new input leaves the previous value in place, unlike getElements.
			fViewInput = (LcsSearchResultsViewInput)newInput;
		}
	}

	public void dispose()
	{
		fViewInput = null;
	}

}
