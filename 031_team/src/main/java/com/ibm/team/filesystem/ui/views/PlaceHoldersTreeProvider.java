/*
 * Wraps another tree provider so that names typed for new items appear as extra "to add" nodes
 * beside the real children. Pending names form one chain held in placeHolders: the entry at index
 * i has depth i and, from depth 1 on, is the child of entry i - 1. newAdditions maps each parent
 * to the writable set of placeholders shown under it. getChildren joins those sets with the
 * delegate's children through wrapChildren. With folderSelection on, it also lists the real
 * folders of components and folders, so a new folder can be placed anywhere in the tree.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.queries.FolderChildrenQuery;
import com.ibm.team.filesystem.ui.queries.RootChildrenQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class PlaceHoldersTreeProvider extends AbstractRepositoryTreeProvider {

	public static class PlaceHolderLabelProvider extends BaseLabelProvider {
		/**
		 * Text is the message bound with the name, and TextProcessor treats the parentheses as
		 * delimiters when preparing it for bidirectional display. A placeholder directly under a
		 * place wrapper is a new component and gets the unloaded-component icon; any other gets
		 * the shared folder icon.
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			PlaceHolder placeHolder = (PlaceHolder) element;
			label.setText(TextProcessor.process(NLS.bind(
					Messages.TeamPlaceOverviewPage_toAdd, placeHolder.toString()), "()")); //$NON-NLS-1$
			if (placeHolder.getParent() instanceof AbstractPlaceWrapper) 
				label.setImage((Image) getResources().get(ImagePool.COMPONENT_UNLOADED));
			else
				label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER")); //$NON-NLS-1$
		}
	}

	/**
	 * Equality and hash use only name and depth, not parent, so two placeholders with the same
	 * name at the same depth are equal even under different parents.
	 */
	public static class PlaceHolder {
		private String string;
		private int depth;
		private Object parent;

		public PlaceHolder(String string, int depth, Object parent) {
			this.string = string;
			this.depth = depth;
			this.parent = parent;
		}

		public int getDepth() {
			return depth;
		}

		public Object getParent() {
			return parent;
		}

		public String toString() {
			return string;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + depth;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final PlaceHolder other = (PlaceHolder) obj;
			if (depth != other.depth)
				return false;
			if (string == null) {
				if (other.string != null)
					return false;
			} else if (!string.equals(other.string))
				return false;
			return true;
		}

	}

	private AbstractRepositoryTreeProvider provider;
	private IOperationRunner runner;
	private Object rootParent;
	private List<PlaceHolder> placeHolders;
	private boolean folderSelection;

	/**
	 * Sets are created on demand by get, and an entry stays in the map after its set is cleared.
	 */
	private Map<Object, WritableSetWithListeners<PlaceHolder>> newAdditions = new HashMap<Object, WritableSetWithListeners<PlaceHolder>>();

	public PlaceHoldersTreeProvider(AbstractRepositoryTreeProvider provider, IOperationRunner runner,
			boolean folderSelection) {
		this.provider = provider;
		this.runner = runner;
		rootParent = null;
		placeHolders = new ArrayList<PlaceHolder>();
		this.folderSelection = folderSelection;
	}

	/**
	 * Returns the single set kept for a parent, creating and storing an empty one on first
	 * request, so callers and later puts work on the same set.
	 */
	private WritableSetWithListeners<PlaceHolder> get(Object parent) {
		WritableSetWithListeners<PlaceHolder> set = newAdditions.get(parent);
		if (set == null) {
			set = new WritableSetWithListeners<PlaceHolder>();
			newAdditions.put(parent, set);
		}
		return set;
	}

	private void put(Object parent, PlaceHolder placeHolder) {
		get(parent).add(placeHolder);
	}

	@Override
	public ISetWithListeners getChildren(Object element) {
		// Place wrappers always show pending new components next to their real children.
		if (element instanceof AbstractPlaceWrapper) {
			return wrapChildren(element);
		} else if (element instanceof WorkspaceComponentWrapper || element instanceof FolderItemWrapper) {
			// either get component children or populate new folders
			if (folderSelection) {
				return wrapChildren(element);
			} else {
				return null;
			}
		} else if (element instanceof PlaceHolder) {
			if (folderSelection) {
				// if we're starting a folder tree, return a set of folders that were added here
				return get(element);
			}
			return null;
		}
		// Any other element falls through to the delegate.
		return getChildren2(element);
	}

	/**
	 * The union holds the delegate's children plus the parent's placeholder set, so new additions
	 * appear without refetching the real children.
	 */
	private ISetWithListeners wrapChildren(Object element) {
		ISetWithListeners realChildren = getChildren2(element);
		UnionSet result = new UnionSet();
		if (result != null)
			result.add(realChildren);
		WritableSetWithListeners<PlaceHolder> additions = get(element);
		result.add(additions);
		return result;
	}

	/**
	 * The delegate wins whenever it returns a set; the folder-only queries are a fallback used
	 * only under folder selection, for elements the delegate leaves unexpanded.
	 */
	private ISetWithListeners getChildren2(Object element) {
		ISetWithListeners children = provider.getChildren(element);
		if (children != null)
			return children;

		if (folderSelection) {
			if (element instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) element;
				RootChildrenQuery rootChildrenQuery = new RootChildrenQuery(component.getNamespace(), runner);
				rootChildrenQuery.setFoldersOnly(true);
				return rootChildrenQuery;
			} else if (element instanceof FolderItemWrapper) {
				FolderItemWrapper folder = (FolderItemWrapper) element;
				FolderChildrenQuery folderChildrenQuery = new FolderChildrenQuery(folder, runner);
				folderChildrenQuery.setFoldersOnly(true);
				return folderChildrenQuery;
			}
		}
		return null;
	}

	/**
	 * Appends a placeholder as the new tip of the chain. Its depth is one more than a placeholder
	 * parent's depth, or 0 for any other parent, which is then recorded as rootParent. Entries at
	 * that depth or deeper are removed first, from the end. Example: with depths 0, 1, 2 held,
	 * adding under the depth 0 entry gives depth 1, removes indices 2 and then 1, and the new
	 * entry lands at index 1.
	 */
	public PlaceHolder addPlaceHolder(Object parent, String name) {
		int depth = 0;
		if (parent instanceof PlaceHolder) {
			PlaceHolder parentPlaceHolder = (PlaceHolder) parent;
			depth = parentPlaceHolder.depth + 1;
		} else {
			rootParent = parent;
		}
		// Each pass removes the current last entry, so the list shrinks to exactly depth entries
		// before the append.
		for (int i = placeHolders.size() - 1; i > depth - 1; i--) {
			removePlaceHolder(i);
		}

		PlaceHolder placeHolder = new PlaceHolder(name, depth, parent);
		placeHolders.add(placeHolder);
		put(parent, placeHolder);
		return placeHolder;
	}

	/**
	 * Clears the placeholder set that displays entry i, which is keyed by entry i - 1, then drops
	 * the entry. Index 0 instead clears every set in the map, because removing the root of the
	 * chain discards all pending names.
	 */
	public void removePlaceHolder(int i) {
		Object parent = null;
		if (i == 0) {
			for (Iterator<WritableSetWithListeners<PlaceHolder>> iterator = newAdditions.values()
					.iterator(); iterator.hasNext();) {
				WritableSetWithListeners<PlaceHolder> set = iterator.next();
				set.clear();
			}
		} else {
			parent = placeHolders.get(i - 1);
		}
		get(parent).clear();
		placeHolders.remove(i);
	}

	/**
	 * The non-placeholder parent given to the latest depth 0 addition; null until one is made.
	 */
	public Object getRootParent() {
		return rootParent;
	}

	/**
	 * A copy in chain order, so each index equals that placeholder's depth.
	 */
	public PlaceHolder[] getPlaceHolders() {
		return placeHolders.toArray(new PlaceHolder[placeHolders.size()]);
	}

}
