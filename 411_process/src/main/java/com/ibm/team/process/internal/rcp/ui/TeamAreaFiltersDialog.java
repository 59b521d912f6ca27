/*
 * Resizable dialog in which the user picks which team areas of each connected project area are
 * selected. A TeamAreaSelector tracks the user's toggles, and the select all and deselect all
 * buttons act on it. On OK, the selector's changes are merged into the registry's current
 * selection. The changes are keyed by each project area's unique key and map team area UUIDs to a
 * Boolean.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.UUID;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public class TeamAreaFiltersDialog extends Dialog {

	private TeamAreaSelector fSelector;
	private Label fDescription;

	public TeamAreaFiltersDialog(Shell parentShell) {
		super(parentShell);
		// Adds resizing to the default dialog shell style.
		setShellStyle(SWT.RESIZE | getShellStyle());
	}

	protected Control createDialogArea(Composite parent) {
		Shell parentShell= parent.getShell();
		parentShell.setText(Messages.TeamAreaFiltersDialog_0);

		Composite composite = new Composite(parent, SWT.NONE);		
		GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).applyTo(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fDescription= new Label(composite, SWT.WRAP);
		fDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fSelector= new TeamAreaSelector(this, composite);
		// The selector starts with archived areas included or not according to the navigator's
		// show archived preference.
		fSelector.setIncludeArchived(ProcessRCPUIPlugin.getDefault().getPluginPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$
		
		// button bar
		Composite buttonBar= new Composite(composite, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(buttonBar);

		Button selectAll= new Button(buttonBar, SWT.PUSH);
		selectAll.setText(Messages.TeamAreaFiltersDialog_1);
		setButtonLayoutData(selectAll);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fSelector.selectAll(true);
			}
		});
		Button deselectAll= new Button(buttonBar, SWT.PUSH);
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
	
	protected void okPressed() {
		Map changedProjectAreas= fSelector.getChangedProjectAreas();
		// An empty change map means nothing was toggled, and the registry is left as it is.
		if (!changedProjectAreas.isEmpty()) {
			ConnectedProjectAreaRegistry registry= ConnectedProjectAreaRegistry.getDefault();
			List connectedProjectAreas= registry.getConnectedProjectAreas(null);
			for (Iterator iter = connectedProjectAreas.iterator(); iter.hasNext();) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iter.next();
				String uniqueKey= fSelector.getUniqueKey(projectAreaHandle);
				Map changedTeamAreasToSelected= (Map) changedProjectAreas.get(uniqueKey);
				// Project areas the user did not change have no entry and keep their selection.
				if (changedTeamAreasToSelected != null) {
					updateSelectedTeamAreas(changedTeamAreasToSelected, projectAreaHandle);
				}
			}
		}
		super.okPressed();
	}

	/**
	 * Applies one project area's changes to its current selection, consuming change entries as
	 * they are matched. Example: selected [A, B] with changes {A=false, C=true}. A is removed from
	 * both the map and the list, B has no entry and stays, then C is added, giving [B, C]. A false
	 * entry for an area that was not selected is simply dropped.
	 */
	private void updateSelectedTeamAreas(Map changedTeamAreasToSelected, IProjectAreaHandle projectAreaHandle) {
		ConnectedProjectAreaRegistry registry= ConnectedProjectAreaRegistry.getDefault();
		List selectedTeamAreas= registry.getSelectedTeamAreas(projectAreaHandle);
		
		// remove all deselected
		for (Iterator iter = selectedTeamAreas.iterator(); iter.hasNext();) {
			ITeamAreaHandle selected = (ITeamAreaHandle) iter.next();
			UUID selectedUUID= selected.getItemId();
			// Uses remove rather than get, so a true entry for an area that is already selected is
			// consumed here and never added a second time below.
			Boolean selectedState= (Boolean) changedTeamAreasToSelected.remove(selectedUUID);
			if (selectedState != null && !selectedState.booleanValue()) {
				iter.remove();
				// Once every change has been applied, the rest of the selection needs no checks.
				if (changedTeamAreasToSelected.isEmpty()) {
					break;
				}
			}
		}
		
		if (!changedTeamAreasToSelected.isEmpty()) {
			// add all newly selected
			Set changedTeamAreasEntries= changedTeamAreasToSelected.entrySet();
			for (Iterator iter = changedTeamAreasEntries.iterator(); iter.hasNext();) {
				Map.Entry changedEntry = (Map.Entry) iter.next();
				Boolean selected= (Boolean) changedEntry.getValue();
				if (selected.booleanValue()) {
					// Only the item id is known, so a handle is built with no state id.
					ITeamAreaHandle handle= (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle((UUID)changedEntry.getKey(), null);
					selectedTeamAreas.add(handle);
				}
			}
		}
		registry.setSelectedTeamAreas(projectAreaHandle, selectedTeamAreas);	
	}
	
	public void updateDescription(String description) {
		fDescription.setText(description);
		// Lays out the parent again so the wrapping label is resized for the new text.
		fDescription.getParent().layout();
	}

	/**
	 * Null until createDialogArea has run.
	 */
	protected TeamAreaSelector getTeamAreaSelector() {
		return fSelector;
	}

}
