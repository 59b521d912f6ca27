package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider class is responsible for providing the build map
 * query items to the view.
 */

public class BuildMapsQueryContentProvider implements
		ITreeContentProvider {

	/**
	 * Reusable EMPTY array
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * A reference to the parent viewer
	 */
	private BuildMapsQueryView fTreeView = null;
	
	/**
	 *	Constructor
	 */
	public BuildMapsQueryContentProvider(BuildMapsQueryView viewer) {
		fTreeView = viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		fTreeView = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input element is ignored; the roots always come from the view's cached list. This
		// must not run after dispose(), which clears fTreeView.
		return fTreeView.getElements();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Only IBuildMapQueryItem nodes can expand; any other element is treated as a leaf.
		if (parentElement instanceof IBuildMapQueryItem) {
			IBuildMapQueryItem item = (IBuildMapQueryItem)parentElement;
			if (item.hasSubItems()) {
				return item.getSubItems();
			}
		}
		// Leaves and non-items share one empty array, so no array is allocated per call.
		return EMPTY_ARRAY;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if (element instanceof IBuildMapQueryItem) {
			IBuildMapQueryItem item = (IBuildMapQueryItem)element;
			return item.getParentItem();
		}
		// Null marks non-items as having no parent, just as a null getParentItem() marks a root
		// item.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IBuildMapQueryItem) {
			IBuildMapQueryItem item = (IBuildMapQueryItem)element;
			if (item.hasSubItems()) {
				return true;
			}
		}
		return false;
	}

}
