package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Resizable dialog for choosing the project areas and team areas the team artifacts navigator
 * shows. The checks are kept by the {@link ProcessAreaSelector} until OK is pressed; only then
 * are they written to the {@link ConnectedProjectAreaRegistry}.
 */
public class ProcessAreaFiltersDialog extends Dialog {

	private ProcessAreaSelector fSelector;
	private Label fDescription;

	public ProcessAreaFiltersDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | getShellStyle());
	}

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.TeamAreaFiltersDialog_0);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).applyTo(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fDescription = new Label(composite, SWT.WRAP);
		fDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fSelector = new ProcessAreaSelector(this, composite);
		fSelector.setIncludeArchived(ProcessRCPUIPlugin.getDefault().getPluginPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$

		Composite buttonBar = new Composite(composite, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(buttonBar);

		Button selectAll = new Button(buttonBar, SWT.PUSH);
		selectAll.setText(Messages.TeamAreaFiltersDialog_1);
		setButtonLayoutData(selectAll);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fSelector.selectAll(true);
			}
		});
		Button deselectAll = new Button(buttonBar, SWT.PUSH);
		deselectAll.setText(Messages.TeamAreaFiltersDialog_2);
		setButtonLayoutData(deselectAll);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fSelector.selectAll(false);
			}
		});

		fSelector.forceFocus();
		composite.layout();
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Writes the pending checks to the registry: first which project areas are selected, then,
	 * per project area, which of its team areas are. A project area without a pending check keeps
	 * its selection, archived ones the tree does not show included; changes recorded for a
	 * project area that is no longer connected are dropped.
	 */
	protected void okPressed() {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		Map<String, Map<IProjectArea, Boolean>> changedProjectAreas = fSelector.getChangedProjectAreas();
		if (!changedProjectAreas.isEmpty()) {
			List connectedProjectAreas = registry.getConnectedProjectAreas(null, true);
			List selectedProjectAreas = new ArrayList();
			for (Iterator iter = connectedProjectAreas.iterator(); iter.hasNext();) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iter.next();
				boolean selected = registry.isSelected(projectAreaHandle);
				Map<IProjectArea, Boolean> change = changedProjectAreas.get(fSelector.getUniqueKey(projectAreaHandle));
				if (change != null) {
					selected = change.values().iterator().next().booleanValue();
				}
				if (selected) {
					selectedProjectAreas.add(projectAreaHandle);
				}
			}
			registry.setSelectedProjectAreas(selectedProjectAreas);
		}

		// Maps the selector's unique key of each project area to a map of team area handle to
		// Boolean selected state.
		Map<String, ItemHandleAwareHashMap> changedTeamAreas = fSelector.getChangedTeamAreas();
		if (!changedTeamAreas.isEmpty()) {
			List connectedProjectAreas = registry.getConnectedProjectAreas(null);
			for (Iterator iter = connectedProjectAreas.iterator(); iter.hasNext();) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iter.next();
				ItemHandleAwareHashMap changedTeamAreasToSelected = changedTeamAreas.get(fSelector.getUniqueKey(projectAreaHandle));
				if (changedTeamAreasToSelected != null) {
					updateSelectedTeamAreas(changedTeamAreasToSelected, projectAreaHandle);
				}
			}
		}
		super.okPressed();
	}

	/**
	 * Consumes entries from the given map while it runs. The registry's list is edited in place
	 * and then set back.
	 */
	private void updateSelectedTeamAreas(Map changedTeamAreasToSelected, IProjectAreaHandle projectAreaHandle) {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		List selectedTeamAreas = registry.getSelectedTeamAreas(projectAreaHandle);

		// remove all deselected; a selected team area leaves the map, so it is not added again
		for (Iterator iter = selectedTeamAreas.iterator(); iter.hasNext();) {
			ITeamAreaHandle selected = (ITeamAreaHandle) iter.next();
			Boolean selectedState = (Boolean) changedTeamAreasToSelected.remove(selected);
			if (selectedState != null && !selectedState.booleanValue()) {
				iter.remove();
				if (changedTeamAreasToSelected.isEmpty()) {
					break;
				}
			}
		}

		// add all newly selected, as handles with no state id
		if (!changedTeamAreasToSelected.isEmpty()) {
			for (Iterator iter = changedTeamAreasToSelected.entrySet().iterator(); iter.hasNext();) {
				Map.Entry changedEntry = (Map.Entry) iter.next();
				if (((Boolean) changedEntry.getValue()).booleanValue()) {
					ITeamAreaHandle teamArea = (ITeamAreaHandle) changedEntry.getKey();
					selectedTeamAreas.add(ITeamArea.ITEM_TYPE.createItemHandle(teamArea.getItemId(), null));
				}
			}
		}
		registry.setSelectedTeamAreas(projectAreaHandle, selectedTeamAreas);
	}

	/**
	 * The wrapping label can change height, so the parent is laid out again.
	 */
	public void updateDescription(String description) {
		fDescription.setText(description);
		fDescription.getParent().layout();
	}
}
