/*
 * Wraps another repository tree provider and adds placeholders, named entries not yet in the
 * repository, to the children shown under a parent. Placeholders are kept per parent in
 * newAdditions, and getChildren returns a union of the wrapped provider's children with that
 * parent's placeholder set, so adding to the set updates what the tree shows. Placeholders form
 * one chain held in placeHolders, one per depth, each nested under the one before it.
 * addPlaceHolder cuts the chain back to the new entry's depth before appending, and
 * removePlaceHolder empties the sets that held the removed entries. In folder-selection mode
 * components and folders also expand into folder-only queries and can hold placeholders.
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
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * TreeProvider to support placeholders.
 * <p>
 * Placeholders are added to the children that the underlying TreeProvider
 * returns for their parent.
 */
public class PlaceHoldersTreeProvider extends AbstractRepositoryTreeProvider {
	/**
	 * Wrapped provider; getChildren2 asks it first and falls back to queries only when it returns
	 * null.
	 */
	private AbstractRepositoryTreeProvider provider;
	private IOperationRunner runner;
	/**
	 * Parent of the depth-0 placeholder, recorded on each call to addPlaceHolder with a parent
	 * that is not itself a placeholder.
	 */
	private Object rootParent;
	/**
	 * Entry i has depth i, and for i above zero its parent is entry i-1.
	 */
	private List<PlaceHolder> placeHolders; // indexed by placeholder depth
	/**
	 * When true, components and folders expand to their subfolders and accept placeholders; when
	 * false they show no children here.
	 */
	private boolean folderSelection;
	
	/**
	 * Labels a placeholder with its name in the "to add" message; the icon is the
	 * unloaded-component image when its parent is a place wrapper, and the shared folder image
	 * otherwise.
	 */
	public static class PlaceHolderLabelProvider extends BaseLabelProvider {

		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			PlaceHolder placeHolder = (PlaceHolder) element;
			label.setText(TextProcessor.process(
					NLS.bind(Messages.TeamPlaceOverviewPage_toAdd, placeHolder.toString()),
					"()")); //$NON-NLS-1$
			if (placeHolder.getParent() instanceof AbstractPlaceWrapper)
				label.setImage((Image) getResources().get(ImagePool.COMPONENT_UNLOADED));
			else
				label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		}

	}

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

		public String toString() {
			return this.string;
		}

		/**
		 * Equality and hash use only depth and name; parent is left out, so two placeholders with
		 * the same name and depth are equal wherever they sit.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + depth;
			result = prime * result
					+ ((string == null) ? 0 : string.hashCode());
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
			PlaceHolder other = (PlaceHolder) obj;
			if (depth != other.depth)
				return false;
			if (string == null) {
				if (other.string != null)
					return false;
			} else if (!string.equals(other.string))
				return false;
			return true;
		}

		public Object getParent() {
			return parent;
		}
	}
	
	/**
	 * One set per parent, keyed by the parent object; nested placeholders are keyed by the parent
	 * PlaceHolder itself, through its equals and hashCode.
	 */
	private Map<Object, WritableSetWithListeners<PlaceHolder>> newAdditions = new HashMap<Object, WritableSetWithListeners<PlaceHolder>>();

	/**
	 * Creates the set on first use and keeps reusing it, so a UnionSet returned earlier keeps
	 * seeing placeholders added or cleared later.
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

	public PlaceHoldersTreeProvider(AbstractRepositoryTreeProvider provider, IOperationRunner runner, boolean folderSelection) {
		this.provider = provider;
		this.runner = runner;
		this.rootParent = null;
		this.placeHolders = new ArrayList<PlaceHolder>();
		this.folderSelection = folderSelection;
	}

	public ISetWithListeners getChildren(Object element) {
		if (element instanceof AbstractPlaceWrapper) {
			return wrapChildren(element);
		}
		// Components and folders reach placeholders only in folder-selection mode; otherwise they
		// get no children from this provider.
		if (element instanceof WorkspaceComponentWrapper || element instanceof FolderItemWrapper) {
			if (folderSelection)
				return wrapChildren(element);
			return null;
		}

		if (element instanceof PlaceHolder) {
			if (folderSelection)
				return get(element);
			return null;
		}

		// Any other element falls back to the wrapped provider or to the folder queries.
		return getChildren2(element);
	}

	/**
	 * The union always includes the parent's placeholder set, even when there are no real
	 * children, so a placeholder can be added under an empty parent.
	 */
	private ISetWithListeners wrapChildren(Object element) {
		ISetWithListeners realChildren = getChildren2(element);
		UnionSet result = new UnionSet();
		if (realChildren != null) {
			result.add(realChildren);
		}
		WritableSetWithListeners<PlaceHolder> additions = get(element);
		result.add(additions);
		
		return result;
	}

	private ISetWithListeners getChildren2(Object element) {
		ISetWithListeners children = provider.getChildren(element);

		if (children != null)
			return children;

		if (folderSelection) {
			// Components start from their root folder through a RootChildrenQuery.
			if (element instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) element;
				return new RootChildrenQuery(component.getNamespace(), runner);
			}
			if (element instanceof FolderItemWrapper) {
				FolderItemWrapper folder = (FolderItemWrapper) element;
				FolderChildrenQuery folderChildrenQuery = new FolderChildrenQuery(folder, runner);
				// Only folders are listed, since this mode is for choosing a folder.
				folderChildrenQuery.setFoldersOnly(true);
				return folderChildrenQuery;
			}
		}
		return null;
	}

	public PlaceHolder addPlaceHolder(Object parent, String name) {
		// Depth is 0 for a place, component or folder parent, or one more than a placeholder
		// parent's depth.
		int depth =0;

		if (parent instanceof PlaceHolder) {
			PlaceHolder parentPlaceHolder = (PlaceHolder) parent;
			depth = parentPlaceHolder.depth+1;
		} else {
			rootParent = parent;
		}
		// Remove all placeholder nested-deeper than this
		for (int i = placeHolders.size()-1; i > depth-1; i--) {
			removePlaceHolder(i);
		}
		
		PlaceHolder placeHolder = new PlaceHolder(name, depth, parent);
		placeHolders.add(placeHolder);
		put(parent, placeHolder);
		
		return placeHolder;
	}

	/**
	 * For index 0 every set is cleared, removing the whole chain from view; otherwise only the set
	 * under the placeholder at i-1 is cleared, which is the set entry i was put into.
	 */
	public void removePlaceHolder(int i) {
		Object parent = null;
		if (i==0) {
			for (WritableSetWithListeners<PlaceHolder> set : newAdditions.values()) {
				set.clear();
			}
		} else {
			parent = placeHolders.get(i-1);
		}
		get(parent).clear();

		// Shifts later entries down, so callers remove from the highest index first.
		placeHolders.remove(i);
	}

	public Object getRootParent() {
		return rootParent;
	}

	/**
	 * Returns a copy, so callers can't change the chain through the array.
	 */
	public PlaceHolder[] getPlaceHolders() {
		return placeHolders.toArray(new PlaceHolder[placeHolders.size()]);
	}
}
