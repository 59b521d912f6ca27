/*
 * Shows a checkbox tree of connected project areas and their team areas so the user can pick team
 * areas, and reports how many are picked through the owning dialog. Each check event is stored in
 * fChangedProjectAreasToTeamAreasChanged as a pending team-area UUID to Boolean entry, keyed per
 * project area by getUniqueKey. That pending map is merged with the registry's own selection into
 * fCurrentSelectedTeamAreas. That merged view then sets the checked and grayed state of ancestors
 * and builds the "selected of total" description text. fCurrentSelectedTeamAreas is created only
 * in updateCheckedState, so that method has to run before check handling or description updates
 * read it.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.ItemHandleComparer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TeamAreaSelector extends Composite {
	
	/**
	 * Label provider that also serves colors and fonts. Each of these is worked out by running the
	 * full label update into a throwaway ViewerLabel, so they always agree with the text and image
	 * chosen for the same element.
	 */
	private static class LabelProvider extends StandardLabelProvider implements IColorProvider, IFontProvider {

		public LabelProvider(final ILabelProvider fallBackLabelProvider, final IElementRemovedNotifier notifier) {
			super(fallBackLabelProvider, notifier);
		}

		/**
		 * The element is wrapped in a one-segment TreePath so the path-based updateLabel of the
		 * superclass can be reused. The label's text and image are computed and then dropped.
		 */
		public Color getBackground(final Object element) {
			final ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[]{ element }));
			return label.getBackground();
		}

		public Color getForeground(final Object element) {
			final ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[]{ element }));
			return label.getForeground();
		}

		public Font getFont(final Object element) {
			final ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[]{ element }));
			return label.getFont();
		}

		/**
		 * Error placeholder nodes show their exception message with the error image. Every other
		 * element is labelled by the standard provider.
		 */
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
				if(element instanceof TeamRepositoryExceptionNode) {
					label.setText(((TeamRepositoryExceptionNode)element).getMessage());
					label.setImage(getResources().createImageWithDefault(ImagePool.ERROR_TICK));
				} else
					super.updateLabel(label, element);
			
		}		
	}
	/**
	 * Turns label-change events into viewer refreshes of the listed elements. When the event
	 * carries no element array, nothing is refreshed.
	 */
	private class LabelProviderListener implements ILabelProviderListener {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			final Object[] elements = event.getElements();
			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					final Object element = elements[i];
					fViewer.update(element, null);
				}
			}
		}
	}
	/**
	 * Copied into the content provider when it is first created, so a value set earlier is not
	 * lost.
	 */
	private boolean fIncludeArchived = false;
	private IElementComparer fComparer;
	private CheckboxTreeViewer fViewer;
	/**
	 * Keyed by getUniqueKey of a project area. Each value maps team-area UUID to a Boolean meaning
	 * checked or unchecked by the user. Later clicks overwrite earlier ones, so the last state
	 * wins. getChangedProjectAreas returns this same map, not a copy.
	 */
	private Map fChangedProjectAreasToTeamAreasChanged = new HashMap();
	/**
	 * Keyed like the map above. Each value is the list of team-area handles treated as selected:
	 * the registry selection with the pending changes applied. It is rebuilt by
	 * updateCurrentSelectedTeamAreas.
	 */
	private Map fCurrentSelectedTeamAreas = null;
	private TeamAreaFiltersDialog fDialog;
	
	/**
	 * The same GridData is given to both the composite and its tree: it fills and grabs space,
	 * spans two columns and has 300 by 300 size hints. The providers and comparer are installed
	 * before setInput, so the first fetch of children is already labelled and compared with them.
	 * The check listener is added last, after the input is set.
	 */
	public TeamAreaSelector(TeamAreaFiltersDialog teamAreaFiltersDialog, Composite parent) {
		super(parent, SWT.NONE);
		fDialog = teamAreaFiltersDialog;
		GridLayout gridLayout= new GridLayout();
		gridLayout.marginHeight= 0;
		gridLayout.marginWidth= 0;
		this.setLayout(gridLayout);
		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gridData.widthHint= 300;
		gridData.heightHint= 300;
		this.setLayoutData(gridData);
		Tree tree = new Tree(this, SWT.CHECK | SWT.SINGLE | SWT.BORDER);
		tree.setLayoutData(gridData);
				 
		fViewer = new DeferredCheckBoxTreeViewer(tree, this);
		fViewer.setContentProvider(this.getContentProvider());
		fViewer.setLabelProvider(this.getLabelProvider());
		fViewer.setComparer(this.getComparer());
		fViewer.setComparator(new ViewerComparator());
		
		fViewer.setInput(ConnectedProjectAreaRegistry.getDefault());
		
		fViewer.addCheckStateListener(fCheckStateListener);
	}
	
	private ProcessAreaContentProvider fContentProvider;
	
	/**
	 * Built lazily and reused, so setIncludeArchived and the parent lookups in the update methods
	 * all work on the one instance the viewer uses.
	 */
	private ITreeContentProvider getContentProvider() {
		if (fContentProvider == null) {
			fContentProvider = new ProcessAreaContentProvider();
			fContentProvider.setIncludeArchived(fIncludeArchived);
		}
		return fContentProvider;
	}
	/**
	 * A new provider is built on each call, with no fallback label provider. Its listener pushes
	 * label changes back into fViewer.
	 */
	private ILabelProvider getLabelProvider() {
		final ILabelProvider fterm = null;
		final StandardLabelProvider fLabelProvider = new LabelProvider(fterm , new ElementRemovedNotifierImpl());
		fLabelProvider.addListener(new LabelProviderListener());
		return fLabelProvider;
	}
	public CheckboxTreeViewer getViewer() {
		return fViewer;
	}
	private IElementComparer getComparer() {
		if (fComparer == null) {
			fComparer = new ItemHandleComparer();
		}
		return fComparer;
	}


	public Map getChangedProjectAreas() {
		return this.fChangedProjectAreasToTeamAreasChanged;
	}

	/**
	 * Only changes the viewer's check marks. It does not record anything in the pending-change
	 * map, so the description and the returned changes are not affected.
	 */
	public void selectAll(boolean state) {
		this.getViewer().setAllChecked(state);
	}

	/**
	 * Updates the flag and the existing content provider, but does not refresh the viewer itself.
	 */
	public void setIncludeArchived(boolean includeArchived) {
		fIncludeArchived = includeArchived;
		if (this.fContentProvider != null) {
			this.fContentProvider.setIncludeArchived(includeArchived);
		}
	}
	
	/**
	 * Recomputes the check state of one element, building the merged selection first if needed.
	 * For a project area the count of its team areas is compared with the count selected. For
	 * example, 3 of 3 gives checked and not gray, 1 of 3 gives gray-checked, and 0 of 3 gives
	 * unchecked. A project area not yet known to the item manager is left alone.
	 */
	public void updateCheckedState(Object element) {
		if (fCurrentSelectedTeamAreas == null) {
			fCurrentSelectedTeamAreas = new HashMap();
			updateCurrentSelectedTeamAreas();
		}
		
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		if (element instanceof IProjectAreaHandle) {
			IProjectAreaHandle cpHandle = (IProjectAreaHandle) element;
			IItemManager cpIItemManager = ((ITeamRepository)cpHandle.getOrigin()).itemManager();
			IProjectArea cp = (IProjectArea)cpIItemManager.getSharedItemIfKnown(cpHandle);
			
			if (cp != null) {
				List selectedTeamAreas = (List) fCurrentSelectedTeamAreas.get(getUniqueKey((IProjectAreaHandle)cpHandle));
				int numberOfSelectedTeamAreas = selectedTeamAreas == null ? 0 : selectedTeamAreas.size();
				// A project area with no team areas and no selection list compares 0 with 0, so it
				// shows as fully checked.
				boolean allSelected = cp.getTeamAreas().size() == numberOfSelectedTeamAreas;
				if (allSelected) {
					fViewer.setGrayed(cp, false);
					fViewer.setChecked(cp, allSelected);
				} else {
					fViewer.setGrayChecked(cp, numberOfSelectedTeamAreas > 0);
				}
			}
		} else if (element instanceof ITeamArea) {
			ITeamArea ta = (ITeamArea)element;
			IProjectArea cp = registry.getConnectedProjectArea(ta);
			ITeamAreaHierarchy hierarchy = cp.getTeamAreaHierarchy();
			// check the team area if it is selected, otherwise gray it when one of its children is selected
			List originalOfSelectedTeamAreas = (List) fCurrentSelectedTeamAreas.get(getUniqueKey(cp));
			// Works on a copy because matchOnChildren removes matched entries from the list it is
			// given.
			List selectedTeamAreas =  originalOfSelectedTeamAreas == null ? new ArrayList() : new ArrayList(originalOfSelectedTeamAreas);
			
			boolean found = false;
			ItemHandleComparer itemHandleComparer = new ItemHandleComparer();
			for (Iterator iterator = selectedTeamAreas.iterator(); iterator.hasNext();) {
				ITeamAreaHandle teamArea = (ITeamAreaHandle) iterator.next();
				if (itemHandleComparer.equals(teamArea,ta))
				{
					// Team-area states are changed only while the parent node is expanded. A
					// collapsed parent means the element's tree item may not exist yet.
					if (fViewer.getExpandedState(fContentProvider.getParent(ta))) {
						fViewer.setGrayed(ta, false);
						fViewer.setChecked(ta, true);
					}
					found = true;
					break;
				}
			}
			if (!found && fViewer.getExpandedState(fContentProvider.getParent(ta))) {
				fViewer.setGrayChecked(ta, matchOnChildren(selectedTeamAreas, ta, hierarchy));
			}
		}
		updateDescription();
	}
		
	/**
	 * Refreshes check states at one level of the tree. A null argument means all project areas, a
	 * project area means its root team areas, and a team area means itself and its direct
	 * children. Unlike updateCheckedState, it assumes a selection list already exists for each key
	 * it reads.
	 */
	private void updateCheckedStates(Object parent) {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		// 1. If null then we are at the root so we need to update the project areas.
		if (parent == null) {
			List connectedProjectAreas = registry.getConnectedProjectAreas(null);
			for (Iterator iterator = connectedProjectAreas.iterator(); iterator.hasNext();) {
				IProjectAreaHandle cpHandle = (IProjectAreaHandle) iterator.next();
				IItemManager cpIItemManager = ((ITeamRepository)cpHandle.getOrigin()).itemManager();
				IProjectArea cp = (IProjectArea)cpIItemManager.getSharedItemIfKnown(cpHandle);
				
				if (cp != null) {
					List selectedTeamAreas = (List) fCurrentSelectedTeamAreas.get(getUniqueKey(cpHandle));
					boolean allSelected = cp.getTeamAreas().size() == selectedTeamAreas.size();
					if (allSelected) {
						fViewer.setGrayed(cp, false);
						fViewer.setChecked(cp, allSelected);
					} else {
						// Gray-checked only when some, but not all, team areas are selected. With
						// none selected the box is cleared.
						fViewer.setGrayChecked(cp, selectedTeamAreas.size() == 0 ? false : true);
					}
				}
			}
		}
		// 2. We are a project so update the root team areas from it.
		else if (parent instanceof IProjectArea) {
			IProjectArea cp = (IProjectArea) parent;
			ITeamAreaHierarchy hierarchy = cp.getTeamAreaHierarchy();
			List roots = new ArrayList(hierarchy.getRoots());
			// Copied because the loop below removes the matched roots, and matchOnChildren
			// consumes entries.
			List selectedTeamAreas = new ArrayList((List)fCurrentSelectedTeamAreas.get(getUniqueKey(cp)));
			
			// check the selected root team areas and drop them from both lists
			for (Iterator rootsIter = roots.iterator(); rootsIter.hasNext();) {
				ITeamAreaHandle root = (ITeamAreaHandle) rootsIter.next();
				fViewer.setGrayChecked(root, false);
				for (Iterator selectedIter = selectedTeamAreas.iterator(); selectedIter.hasNext();) {
					ITeamAreaHandle selectedTA = (ITeamAreaHandle) selectedIter.next();
					// A root that is itself selected is checked and removed from both lists. This
					// way the descendant search below looks only at the unmatched roots and the
					// leftover selections.
					if (selectedTA.sameItemId(root)) {
						fViewer.setGrayed(root, false);
						fViewer.setChecked(root, true);
						rootsIter.remove();
						selectedIter.remove();
						break;
					}
				}
			}
	
			for (Iterator rootsIter = roots.iterator(); rootsIter.hasNext();) {
				ITeamAreaHandle root = (ITeamAreaHandle) rootsIter.next();
				// With no selections left, every remaining root is cleared. Otherwise a root is
				// grayed only when one of its descendants is still in the list.
				if (selectedTeamAreas.isEmpty()) {
					fViewer.setGrayChecked(root, false);
				} else {
					Set children = hierarchy.getChildren(root);
					if (children.isEmpty()) {
						fViewer.setGrayChecked(root, false);
					} else {
						boolean matchChildren = matchOnChildren(selectedTeamAreas, root, hierarchy);
						fViewer.setGrayChecked(root, matchChildren);
					}
				}
			}
		} else {
			ITeamArea ta = (ITeamArea) parent;
			// The gray flag is cleared first so the node ends up either checked, gray-checked, or
			// cleared, with no stale gray left behind.
			fViewer.setGrayChecked(ta, false);
			IProjectArea cp = registry.getConnectedProjectArea(ta);
			ITeamAreaHierarchy hierarchy = cp.getTeamAreaHierarchy();
			List selectedTeamAreas = new ArrayList((List)fCurrentSelectedTeamAreas.get(getUniqueKey(cp)));
			
			// we are a team area so update the children and this team area.
			boolean found = false;
			for (Iterator selectedIter = selectedTeamAreas.iterator(); selectedIter.hasNext();) {
				ITeamAreaHandle selectedTA = (ITeamAreaHandle) selectedIter.next();
				if (selectedTA.sameItemId(ta)) {
					fViewer.setGrayed(ta, false);
					fViewer.setChecked(ta, true);
					found = true;
					break;
				}
			}
			if (!found) {
				boolean matchChildren = matchOnChildren(selectedTeamAreas, ta, hierarchy);			
				fViewer.setGrayChecked(ta, matchChildren);
			}
			// A fresh copy is taken because matchOnChildren above may have removed an entry, and
			// the child pass needs the full selection.
			selectedTeamAreas = new ArrayList((List)fCurrentSelectedTeamAreas.get(getUniqueKey(cp)));
		
			// Set the direct children correctly.
			List newChildren = new ArrayList(hierarchy.getChildren(ta));
			
			for (Iterator iter = newChildren.iterator(); iter.hasNext();) {
				ITeamAreaHandle child = (ITeamAreaHandle) iter.next();
				fViewer.setGrayChecked(child, false);
				found = false;
				for (Iterator selectedIter = selectedTeamAreas.iterator(); selectedIter.hasNext();) {
					ITeamAreaHandle selection = (ITeamAreaHandle) selectedIter.next();
					if (child.sameItemId(selection)) {
						if(fViewer.getExpandedState(fContentProvider.getParent(ta))){
						fViewer.setChecked(child, true);
						}
						// A selected child is removed so it is not counted again as a descendant
						// match for a later sibling.
						selectedIter.remove();
						found = true;
						break;
					}
				}
				if (!found) {
					if(fViewer.getExpandedState(fContentProvider.getParent(ta))){
					boolean matchChildren = matchOnChildren(selectedTeamAreas, child, hierarchy);
					fViewer.setGrayChecked(child, matchChildren);
					}
			}
			}
		}
		updateDescription();
	}
	
	/**
	 * Counts team areas over every connected project area that is loaded, together with the
	 * selections recorded for each. For example, projects with 4 and 3 team areas and 1 and 2
	 * selected give "3" and "7", which are bound into the message. Project areas not yet loaded
	 * are left out of both counts.
	 */
	private void updateDescription() {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		List connectedProjectAreas = registry.getConnectedProjectAreas(null);
		int totalCount = 0;
		int selectedCount = 0;
		for (Iterator iterator = connectedProjectAreas.iterator(); iterator.hasNext();) {
			IProjectAreaHandle connectedProjectAreaHandle = (IProjectAreaHandle) iterator.next();
			IItemManager cpIItemManager = ((ITeamRepository)connectedProjectAreaHandle.getOrigin()).itemManager();
			IProjectArea connectedProjectArea = (IProjectArea)cpIItemManager.getSharedItemIfKnown(connectedProjectAreaHandle);
			if (connectedProjectArea != null) {
				totalCount +=  connectedProjectArea.getTeamAreas().size();
				List selected = (List) fCurrentSelectedTeamAreas.get(getUniqueKey(connectedProjectAreaHandle));
				if (selected != null) {
					selectedCount += selected.size();
				}
			}
		}
		String description = NLS.bind(Messages.TeamAreaSelector_0, Integer.toString(selectedCount), Integer.toString(totalCount));
		fDialog.updateDescription(description);
	}
	
	/**
	 * Depth-first search for whether any descendant of the given team area is in the list. It
	 * returns false on an empty list or a leaf. As a side effect it removes the matched entry, so
	 * callers pass copies. For example, with A over B over C and [C] selected, checking A reaches
	 * B, then finds C among B's children, removes it and returns true.
	 */
	private boolean matchOnChildren(List selectedTeamAreas, ITeamAreaHandle parentTeamArea, ITeamAreaHierarchy hierarchy) {
		if (selectedTeamAreas.isEmpty()) {
			return false;
		}
		
		Set children = hierarchy.getChildren(parentTeamArea);
		if (children.isEmpty()) {
			return false;
		}

		for (Iterator selectedIter = selectedTeamAreas.iterator(); selectedIter.hasNext();) {
			ITeamAreaHandle selected = (ITeamAreaHandle) selectedIter.next();
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ITeamAreaHandle child = (ITeamAreaHandle) iter.next();
				if (child.sameItemId(selected)) {
					selectedIter.remove();
					return true; // a child team area is selected
				}
				if (matchOnChildren(selectedTeamAreas, child, hierarchy)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the merged selection for every connected project area from the registry list and
	 * the pending changes. For example, registry [A, B] with pending {A: true, B: false, C: true}
	 * gives [A, C]: A is kept, B is dropped and C is appended.
	 */
	private void updateCurrentSelectedTeamAreas() {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		List connectedProjectAreas = registry.getConnectedProjectAreas(null);
		for (Iterator iterator = connectedProjectAreas.iterator(); iterator.hasNext();) {
			IProjectAreaHandle connectedProjectArea = (IProjectAreaHandle) iterator.next();
			
			Map changedTeamAreaToSelectedState = (Map) fChangedProjectAreasToTeamAreasChanged.get(getUniqueKey(connectedProjectArea));
			List selectedTeamAreas = registry.getSelectedTeamAreas(connectedProjectArea);
			if (changedTeamAreaToSelectedState != null) {
				// start with selected and remove any from the selected team areas if we are currently unselecting them...
				changedTeamAreaToSelectedState = new HashMap(changedTeamAreaToSelectedState);
				for (Iterator selectedIterator = selectedTeamAreas.iterator(); selectedIterator.hasNext();) {
					ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) selectedIterator.next();
					// Removing each entry that matches an already selected area means a pending
					// true for it is not added a second time in the next loop.
					Boolean change = (Boolean) changedTeamAreaToSelectedState.remove(teamAreaHandle.getItemId());
					if (change != null) {
						if (!change.booleanValue() ){
							selectedIterator.remove();
						} 
					}
				}
				// now add any new ones that are currently selected
				Set newlySelected = changedTeamAreaToSelectedState.entrySet();
				for (Iterator newSelectedItr = newlySelected.iterator(); newSelectedItr.hasNext();) {
					Map.Entry newSelect = ( Map.Entry) newSelectedItr.next();
					if ( (Boolean) newSelect.getValue() ) {
						// New selections are added as bare handles built from the UUID alone. They
						// are matched later by item id only.
						selectedTeamAreas.add(ITeamArea.ITEM_TYPE.createItemHandle((UUID)newSelect.getKey(),null));
					}
				}
			}
			fCurrentSelectedTeamAreas.put(getUniqueKey(connectedProjectArea), selectedTeamAreas);
		}
	}

	/**
	 * Applies one check state to a project area and records it for all of its team areas. When the
	 * node is expanded, gray is cleared and the whole visible subtree is set. When it is
	 * collapsed, only the project node changes, because its children have no tree items yet. The
	 * merged selection and the description are then rebuilt.
	 */
	private void projectAreaChecked(final boolean checked, IProjectArea projectArea) {
		if (fViewer.getExpandedState(projectArea)) {
			List teamAreas = projectArea.getTeamAreas();
			for (Iterator iterator = teamAreas.iterator(); iterator.hasNext();) {
				Object teamArea = (Object) iterator.next();
				fViewer.setGrayed(teamArea, false);
			}
			fViewer.setSubtreeChecked(projectArea, checked);
		} else {
			fViewer.setChecked(projectArea, checked);
		}
		List teamAreas = projectArea.getTeamAreas();
		Map changedTeamAreaToSelected = (Map) fChangedProjectAreasToTeamAreasChanged.get(getUniqueKey(projectArea));
		if (changedTeamAreaToSelected == null) {
			changedTeamAreaToSelected = new HashMap();
			fChangedProjectAreasToTeamAreasChanged.put(getUniqueKey(projectArea), changedTeamAreaToSelected);
		}
		for (Iterator iterator = teamAreas.iterator(); iterator.hasNext();) {
			ITeamAreaHandle teamArea = (ITeamAreaHandle) iterator.next();
			changedTeamAreaToSelected.put(teamArea.getItemId(), checked);
		}
		updateCurrentSelectedTeamAreas();
		updateDescription();
	}
	
	/**
	 * Clears every gray mark, then applies the state to each top-level tree item whose data is a
	 * project area. Other top-level items, such as error nodes, are skipped.
	 */
	public void projectAreasChecked(final boolean checked) {
		fViewer.setGrayedElements(new Object[0]);
		TreeItem[] roots = fViewer.getTree().getItems();
		for (int i = 0; i < roots.length; i++) {
			TreeItem treeItem = roots[i];
			Object item= treeItem.getData();
			if (item instanceof IProjectArea){
				projectAreaChecked(checked, (IProjectArea) item);
			}
		}
	}
	/**
	 * Forwards viewer check events to handleCheckStateChange, which can also be called directly
	 * with an element and a state.
	 */
	private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
		public void checkStateChanged(final CheckStateChangedEvent event) {
			TeamAreaSelector.this.handleCheckStateChange(event.getElement(), event.getChecked());
		}		
	};
	/**
	 * A click on a grayed element is treated as a check. For example, a partly selected project
	 * area becomes fully selected instead of cleared.
	 */
	public void handleCheckStateChange(final Object element, boolean checked) {
		if (fViewer.getGrayed(element)) {
			checked = true;
		}
		fViewer.setGrayed(element, false);
		if (element instanceof IProjectArea) {
			projectAreaChecked(checked, (IProjectArea) element);
		} else if (element instanceof ITeamArea){
			ITeamArea teamArea = (ITeamArea) element;
			// The project handle and the project item give the same key, because getUniqueKey uses
			// only the repository id and the item UUID.
			String uniqueKey = getUniqueKey(teamArea.getProjectArea());
			Map changedTeamAreaToSelected = (Map) fChangedProjectAreasToTeamAreasChanged.get(uniqueKey);
			if (changedTeamAreaToSelected == null) {
				changedTeamAreaToSelected = new HashMap();
				fChangedProjectAreasToTeamAreasChanged.put(uniqueKey, changedTeamAreaToSelected);
			}
			changedTeamAreaToSelected.put(teamArea.getItemId(), checked);
			updateCurrentSelectedTeamAreas();
			// Walks from the clicked team area up through its parents via the content provider,
			// refreshing each level until getParent returns null. The final null call then
			// refreshes the project-area boxes.
			for (Object parent = teamArea; parent != null; parent = fContentProvider.getParent(parent)) {
				updateCheckedStates(parent);
			}
			
			// update the project area states
			updateCheckedStates(null);
		}
	}
	
	/**
	 * Joins the origin repository's id with the item's UUID string, so equal UUIDs from different
	 * repositories get different keys. Anything that is not a process-area handle gives null.
	 */
	protected String getUniqueKey(Object element) {
		String uniqueKey = null;
		if (element instanceof IProcessAreaHandle) {
			IProcessAreaHandle pa = (IProcessAreaHandle) element;
			ITeamRepository teamRepo = (ITeamRepository) pa.getOrigin();
			uniqueKey = teamRepo.getId() + pa.getItemId().getUuidValue();
		}
		return uniqueKey;
	}
}
