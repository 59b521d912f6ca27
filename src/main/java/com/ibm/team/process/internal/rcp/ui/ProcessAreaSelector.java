/*
 * Shows connected project areas and their team areas in a checkbox tree and records the user's
 * check changes in two maps, reading but not updating ConnectedProjectAreaRegistry. Clicks reach
 * handleCheckStateChange, updateCheckedState restores a node's check from the pending maps or the
 * registry, and setAllChecked fills the maps for every root project area. After each of these,
 * updateDescription recounts the selected areas, letting pending changes override the registry,
 * and sends a "selected of total" text to the owning dialog. Callers read the pending changes
 * through the two getters.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IElementComparer;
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

public class ProcessAreaSelector extends Composite {

	/**
	 * Shows a TeamRepositoryExceptionNode as its message with the error image and passes every
	 * other element to StandardLabelProvider. Colour and font queries run a full label update into
	 * a throwaway ViewerLabel and return a single attribute of it.
	 */
	private static class LabelProvider extends StandardLabelProvider {

		public LabelProvider(ILabelProvider fallBackLabelProvider, IElementRemovedNotifier notifier) {
			super(fallBackLabelProvider, notifier);
		}

		public Color getBackground(Object element) {
			// The element is wrapped as a one-segment path, so the label is computed without any
			// parent context.
			ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[] {element}));
			return label.getBackground();
		}

		public Color getForeground(Object element) {
			ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[] {element}));
			return label.getForeground();
		}

		public Font getFont(Object element) {
			ViewerLabel label = new ViewerLabel(null, null);
			updateLabel(label, new TreePath(new Object[] {element}));
			return label.getFont();
		}

		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof TeamRepositoryExceptionNode) {
				label.setText(((TeamRepositoryExceptionNode)element).getMessage());
				label.setImage(getResources().createImageWithDefault(ImagePool.ERROR_TICK));
			} else {
				super.updateLabel(label, element);
			}
		}
	}

	/**
	 * Refreshes each element named in a label-change event so the viewer asks for its label again.
	 * An event with a null element array changes nothing.
	 */
	private class LabelProviderListener implements ILabelProviderListener {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			if (elements != null) {
                for (int i = 0; i < elements.length; i++) {
                    Object element = elements[i];
                    fViewer.update(element, null);
					}
                return;
			}
		}
	}

	/**
	 * Kept so that a content provider created later still gets the current archived setting.
	 */
	private boolean fIncludeArchived = false;

	private ProcessAreaContentProvider fContentProvider;
	private IElementComparer fComparer;
	private CheckboxTreeViewer fViewer;
	/**
	 * Pending team-area checks. The outer key is repository id plus project-area UUID (see
	 * getUniqueKey), and the inner map goes from team-area handle to a Boolean check state.
	 */
	private Map<String, ItemHandleAwareHashMap> fChangedTeamAreas = new HashMap<String, ItemHandleAwareHashMap> ();
	/**
	 * Pending project-area checks under the same outer key. Each inner map is written with its
	 * project area as the key, and readers use only its first entry.
	 */
	private Map<String, Map<IProjectArea, Boolean>> fChangedProjectAreas = new HashMap<String, Map<IProjectArea, Boolean>> ();
	private ProcessAreaFiltersDialog fDialog;

	private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
		public void checkStateChanged(CheckStateChangedEvent event) {
			handleCheckStateChange(event.getElement(), event.getChecked());
		}
	};

	/**
	 * The content, label and comparer providers are installed before setInput, so the first
	 * population of the tree uses them. The check listener is added last.
	 */
	public ProcessAreaSelector(ProcessAreaFiltersDialog teamAreaFiltersDialog, Composite parent) {
		super(parent, SWT.NONE);
		fDialog  = teamAreaFiltersDialog;
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		GridData positionsData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		positionsData.widthHint = 300;
		positionsData.heightHint = 300;
		setLayoutData(positionsData);
		Tree tree = new Tree(this, SWT.SINGLE | SWT.BORDER | SWT.CHECK);
		tree.setLayoutData(positionsData);
		fViewer = new DeferredCheckBoxTreeViewer(tree, this);
		fViewer.setContentProvider(getContentProvider());
		fViewer.setLabelProvider(getLabelProvider());
		// Elements are matched with ItemHandleComparer instead of by object identity when the
		// viewer looks up entries for setChecked and update.
		fViewer.setComparer(getComparer());
		fViewer.setComparator(new ViewerComparator());
		fViewer.setInput(ConnectedProjectAreaRegistry.getDefault());
		fViewer.addCheckStateListener(fCheckStateListener);
	}

	private ITreeContentProvider getContentProvider() {
		// Created once. Its filters take the current archived flag, and the second filter argument
		// is always true here.
		if (fContentProvider == null) {
			fContentProvider = new ProcessAreaContentProvider();
			fContentProvider.setFilters(fIncludeArchived, true);
		}
		return fContentProvider;
	}

	private ILabelProvider getLabelProvider() {
		// A new provider is built on each call, with no fallback label provider.
		LabelProvider provider = new LabelProvider(null, new ElementRemovedNotifierImpl());
		provider.addListener(new LabelProviderListener());
		return provider;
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

	/**
	 * Answers a hashmap mapping from project area UUIDs to a hashmap of items in that
	 * project area and their check state.
	 *
	 * @return The changed team areas
	 */
	public Map<String, ItemHandleAwareHashMap> getChangedTeamAreas() {
		// This is the live field, so callers see later changes and their own edits affect later
		// description counts.
		return fChangedTeamAreas;
	}

    /**
     * Answers a hashmap mapping from project area UUIDs to a hashmap of items in that
     * project area and their check state.
     *
     * @return The changed project areas
     */
    public Map<String, Map<IProjectArea, Boolean>> getChangedProjectAreas() {
        return fChangedProjectAreas;
    }

	/**
	 * The cast holds because the constructor always creates a DeferredCheckBoxTreeViewer.
	 */
	public void selectAll(boolean state) {
		((DeferredCheckBoxTreeViewer) getViewer()).setAllChecked(state);
	}

	public void setIncludeArchived(boolean includeArchived) {
		fIncludeArchived = includeArchived;
		// If the provider does not exist yet, getContentProvider applies the flag when it creates
		// it. The viewer is not refreshed here.
		if (fContentProvider != null)
			fContentProvider.setFilters(includeArchived, true);
	}

	/*
	 * Determine if the element should be selected based on the current selection state
	 */
	public void updateCheckedState(Object element) {
		// A pending change takes priority over the registry. For example, if the registry has a
		// team area selected but the pending map holds false for it, the node is unchecked.
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		if (element instanceof IProjectAreaHandle) {
			IProjectAreaHandle connectedProjectArea = (IProjectAreaHandle)element;
			IItemManager itemManager = ((ITeamRepository) connectedProjectArea.getOrigin()).itemManager();
			// Only a project area already in the item manager's cache is handled. An uncached one
			// keeps its current check.
			IProjectArea projectArea = (IProjectArea) itemManager.getSharedItemIfKnown(connectedProjectArea);
			if (projectArea != null) {
                boolean selected = registry.isSelected(projectArea);
                String uniqueKey = getUniqueKey(projectArea);
                Map<IProjectArea, Boolean> map = fChangedProjectAreas.get(uniqueKey);
                if (map != null)
                    selected = map.values().iterator().next();
                fViewer.setChecked(projectArea, selected);
            }
		} else if (element instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea)element;
			// The registry is asked about the team area in the context of its own project area.
			boolean selected = registry.isSelected(teamArea, teamArea.getProjectArea());
			String uniqueKey = getUniqueKey(teamArea.getProjectArea());
			ItemHandleAwareHashMap changedTeams = fChangedTeamAreas.get(uniqueKey);
			if (changedTeams != null) {
				Boolean changedSelection = (Boolean) changedTeams.get(teamArea);
				if (changedSelection != null) {
					selected = changedSelection.booleanValue();
				}
			}
			fViewer.setChecked(teamArea, selected);
		}

		// Runs even when the element is neither a project area handle nor a full team area.
		updateDescription();
	}

    /**
     * Counts areas for the dialog text. The total is one per cached project area whose
     * teamAreaHierarchy property is set, plus that area's team areas. The selected set begins with
     * the registry's selections and then applies pending project-area and team-area changes in
     * that order. Example: one project with 3 team areas, where the registry selects the project
     * and one team and the user unchecks that team, gives a total of 4 and 1 selected.
     */
    private void updateDescription() {
        ItemHandleAwareHashSet selectedAreas = new ItemHandleAwareHashSet();
        int totalCount = 0;
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        List connectedProjectAreas = registry.getConnectedProjectAreas(null);
        for (Iterator iterator = connectedProjectAreas.iterator(); iterator.hasNext();) {
            IProjectAreaHandle connectedProjectAreaHandle = (IProjectAreaHandle) iterator.next();
            IItemManager itemManager = ((ITeamRepository) connectedProjectAreaHandle.getOrigin()).itemManager();
            IProjectArea projectArea = (IProjectArea) itemManager.getSharedItemIfKnown(connectedProjectAreaHandle);
            // Project areas without the team-area hierarchy property contribute neither registry
            // selections nor totals.
            if (projectArea != null && projectArea.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, "teamAreaHierarchy"))) { //$NON-NLS-1$
                List registrySelectedAreas = registry.getSelectedProcessAreas(projectArea);
                for (Iterator iterator2 = registrySelectedAreas.iterator(); iterator2.hasNext();) {
                    Object registrySelectedObject = iterator2.next();
                    selectedAreas.add(registrySelectedObject);
                }
                // also add the top node (Process Areas)
                totalCount++;
                totalCount += projectArea.getTeamAreas().size();
            }
        }
        // Applied after the registry selections so that the user's pending choice wins.
        Collection projectAreaChangesMaps = fChangedProjectAreas.values();
        for (Iterator iterator = projectAreaChangesMaps.iterator(); iterator.hasNext();) {
            Map<IProjectArea, Boolean> projectAreaChangesMap = (Map<IProjectArea, Boolean>) iterator.next();
            IProjectArea projectArea = (IProjectArea) projectAreaChangesMap.keySet().iterator().next();
            boolean newSelection = projectAreaChangesMap.values().iterator().next();
            if (newSelection) {
                selectedAreas.add(projectArea);
            } else {
                selectedAreas.remove(projectArea);
            }
        }
        Collection teamAreaChangesMaps = fChangedTeamAreas.values();
        for (Iterator iterator = teamAreaChangesMaps.iterator(); iterator.hasNext();) {
            ItemHandleAwareHashMap teamAreaChangesMap = (ItemHandleAwareHashMap) iterator.next();
            Set teamAreaKeys = teamAreaChangesMap.keySet();
            for (Iterator iterator2 = teamAreaKeys.iterator(); iterator2.hasNext();) {
                Object object = iterator2.next();
                ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) object;
                boolean newSelection = ((Boolean) teamAreaChangesMap.get(teamAreaHandle)).booleanValue();
                if (newSelection) {
                    selectedAreas.add(teamAreaHandle);
                } else {
                    selectedAreas.remove(teamAreaHandle);
                }
            }
        }
        // The message receives the selected count first and the total second.
        String description = NLS.bind(Messages.TeamAreaSelector_0, Integer.toString(selectedAreas.size()), Integer.toString(totalCount));
        fDialog.updateDescription(description);
    }

	/*
	 * Select all items in the tree
	 */
	public void setAllChecked(boolean checked) {
		// Only top-level tree items are visited. This records pending states but does not call
		// setChecked on the viewer.
		TreeItem [] roots = fViewer.getTree().getItems();
		for (int i = 0; i < roots.length; i++) {
			TreeItem treeItem = roots[i];
			Object item = treeItem.getData();
			if (item instanceof IProjectArea) {
				setAllChecked((IProjectArea)item, checked);
			}
		}
		updateDescription();
	}

	/*
	 * Prepare for a selectAll or deselectAll
	 */
	private void setAllChecked(IProjectArea projectArea, boolean checked) {
		// Marks the project area and every team area returned by getTeamAreas as pending with the
		// given state. Inner maps are created when first needed.
		String uniqueKey = getUniqueKey(projectArea);
		Map changedProjectAreas = fChangedProjectAreas.get(uniqueKey);
		if (changedProjectAreas == null) {
			changedProjectAreas = new HashMap();
			fChangedProjectAreas.put(uniqueKey, changedProjectAreas);
		}
		changedProjectAreas.put(projectArea, checked);
		ItemHandleAwareHashMap changedTeamAreas = fChangedTeamAreas.get(getUniqueKey(projectArea));
		if (changedTeamAreas == null) {
			changedTeamAreas = new ItemHandleAwareHashMap();
			fChangedTeamAreas.put(getUniqueKey(projectArea), changedTeamAreas);
		}
		List teamAreas = projectArea.getTeamAreas();
		for (Iterator iterator = teamAreas.iterator(); iterator.hasNext();) {
			ITeamAreaHandle teamArea = (ITeamAreaHandle) iterator.next();
			changedTeamAreas.put(teamArea, checked);
		}
	}

	/*
	 * Something was clicked. Add the new checked state to the map
	 */
	public void handleCheckStateChange(Object element, boolean checked) {
		if (element instanceof IProjectArea) {
			IProjectArea projectArea = (IProjectArea) element;
			String uniqueKey = getUniqueKey(projectArea);
			Map changedProjectAreas = fChangedProjectAreas.get(uniqueKey);
			if (changedProjectAreas == null) {
				changedProjectAreas = new HashMap();
				fChangedProjectAreas.put(uniqueKey, changedProjectAreas);
			}
			changedProjectAreas.put(projectArea, checked);
		} else if (element instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea) element;
			String uniqueKey = getUniqueKey(teamArea.getProjectArea());
			ItemHandleAwareHashMap changedTeamAreas = fChangedTeamAreas.get(uniqueKey);
			if (changedTeamAreas == null) {
				changedTeamAreas = new ItemHandleAwareHashMap();
				fChangedTeamAreas.put(uniqueKey, changedTeamAreas);
			}
			changedTeamAreas.put(teamArea, checked);
		}
		updateDescription();
	}

	/**
	 * Joins the repository id and item UUID with no separator, so one project area uses the same
	 * key in both maps. For example, id "R" and UUID "U" give "RU". Elements that are not process
	 * area handles give null.
	 */
	protected String getUniqueKey(Object element) {
        String uniqueKey = null;
        if (element instanceof IProcessAreaHandle) {
            IProcessAreaHandle handle = (IProcessAreaHandle) element;
            ITeamRepository repository = (ITeamRepository) handle.getOrigin();
            uniqueKey = repository.getId() + handle.getItemId().getUuidValue();
        }
        return uniqueKey;
	}

}
