/*
 * Dialog that shows a dependency resolution's problems and ambiguities in an ImportProblemsViewer
 * and collects the user's choice for each ambiguity. The viewer reports choices keyed by a string,
 * plus a force flag, through its listener; each report updates the map or flag and rechecks the OK
 * button. OK is enabled only when the resolution reports no problems under the current force
 * setting and the number of choices equals the number of ambiguities.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AmbiguitiesDialog extends Dialog {

	private final ExternalProjectsDependencyResolution resolution;
	/**
	 * One chosen project per ambiguity key; a new choice for a key replaces the old one.
	 */
	private final Map<String, IExternalProjectData> resolved = new HashMap<>();
	private boolean force = false;

	public AmbiguitiesDialog(Shell parentShell, ExternalProjectsDependencyResolution result) {
		super(parentShell);
		this.resolution = result;
	}

	public Collection<IExternalProjectData> getResolvedAmbiguities() {
		return resolved.values();
	}

	@Override
	public void create() {
		super.create();

		// Buttons exist only after super.create, so the initial enablement is set here; listener
		// calls before then are skipped by the null check.
		updateButtonsEnablement();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		ImportProblemsViewer viewer = new ImportProblemsViewer(area);
		viewer.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		viewer.setInput(resolution);

		viewer.addListener(new ImportProblemsViewer.IResolutionProblemsListener() {

			@Override
			public void resolved(String key, IExternalProjectData project) {
				// A null project withdraws the choice for that key, so the count no longer matches
				// and OK is disabled again.
				if (project != null)
					resolved.put(key, project);
				else
					resolved.remove(key);

				updateButtonsEnablement();
			}

			@Override
			public void force(boolean value) {
				// The force flag is passed to hasProblems on every check, so toggling it can
				// enable or disable OK without any new choice.
				force = value;
				updateButtonsEnablement();
			}
		});

		return area;
	}

	private void updateButtonsEnablement() {
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(!resolution.hasProblems(force) &&
					resolved.size() == resolution.getAmbiguities().size());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Resolve import problems");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
