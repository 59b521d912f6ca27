package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class is a process aspect editor for the build subset settings: the
 * visibility of new subsets and whether a team build is requested
 */
@SuppressWarnings("restriction")
public class BuildSubsetAspectEditor extends ProcessAspectEditor {

	// The UI widgets
	private Combo visibilityCombo;
	private Button requestTeamBuild;
	// The selected operations
	private SubsetSettings settings;

	/**
	 * Writes the current settings into the memento
	 * @return Always true
	 */
	protected boolean saveState(IMemento memento) {
		// This id must match the one BuildSubsetAspectEditorFactory accepts.
		memento.putString("id", "com.ibm.team.enterprise.process.configuration.build.subsets"); //$NON-NLS-1$ //$NON-NLS-2$
		final String namespace = getAspect().getSchemaNamespaceURI();
		// xmlns is written only when the aspect declares a schema namespace.
		if (namespace != null) {
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		}
		final IMemento newSubsetsMemento = memento.createChild("newSubsets"); //$NON-NLS-1$
		// Writes either the value read in init or "scoped" or "private" from the combo.
		newSubsetsMemento.putString("visibility", settings.visibility); //$NON-NLS-1$
		IMemento requestBuildTypeMemento = memento.createChild("requestBuildType"); //$NON-NLS-1$
		requestBuildTypeMemento.putString("teamBuild", String.valueOf(settings.teamBuild)); //$NON-NLS-1$
		return true;
	}

	/**
	 * Initializes the editor and reads its settings from the aspect
	 */
	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		init();
	}

	/**
	 * Initialize to whatever is in the ModelElement
	 */
	private void init() {
		// Fresh settings on every call let revert discard edits. Defaults are "scoped" and false
		// when the elements are absent.
		settings = new SubsetSettings();
		ModelElement root = getAspect().getConfigurationElement();
		if( root != null ) {
			for (ModelElement element : root.getChildElements()) {
				if("newSubsets".equals(element.getName())) { //$NON-NLS-1$
					settings.visibility = element.getAttribute("visibility"); //$NON-NLS-1$
				} else if ("requestBuildType".equals(element.getName())) { //$NON-NLS-1$
					// A missing attribute, or anything other than "true" in any case, parses as
					// false.
					settings.teamBuild = Boolean.parseBoolean(element.getAttribute("teamBuild")); //$NON-NLS-1$
				}
			}
		} 
	}

	/**
	 * Update the widgets
	 */
	private void updateWidgets() {
		updateVisibilityCombo();
		updateRequestBuildType();
	}

	/**
	 * Select the combo entry matching the visibility setting
	 */
	private void updateVisibilityCombo() {
		if (settings != null && visibilityCombo != null
				&& !visibilityCombo.isDisposed()) {
			// Index 1 is private, matching the item order set in createVisibilityCombo. Any other
			// value, including a missing one, shows as scoped.
			visibilityCombo.select("private".equals(settings.visibility) ? 1 : 0); //$NON-NLS-1$
		}
	}

	/**
	 * Check the team build button according to the settings
	 */

	private void updateRequestBuildType() {
		if (settings != null && requestTeamBuild != null
				&& !requestTeamBuild.isDisposed()) {
			requestTeamBuild.setSelection(settings.teamBuild);
		}
	}

	/**
	 * Create the editor controls
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		createVisibilityCombo(parent, toolkit);
		createRequestTeamBuildButton(parent, toolkit);
		// init has already run through init(site, aspect), so settings is populated before the
		// widgets are synced.
		updateWidgets();
	}

	private void createVisibilityCombo(Composite parent, FormToolkit toolkit) {
		Label typeLabel = toolkit.createLabel(parent,
				Messages.BuildSubsetAspectEditor_VISIBILITY_COMBO_LABEL);
		GridDataFactory.swtDefaults().applyTo(typeLabel);
		visibilityCombo = new Combo(parent, SWT.READ_ONLY);
		toolkit.adapt(visibilityCombo, true, false);
		visibilityCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The inverse of updateVisibilityCombo. If the item order below changes, both
				// mappings must change with it.
				settings.visibility = visibilityCombo.getSelectionIndex() == 1 ? "private" : "scoped"; //$NON-NLS-1$ //$NON-NLS-2$
				setDirty(true);
			}
		});
		// The item order scoped, private defines the meaning of indexes 0 and 1.
		visibilityCombo
				.setItems(new String[] {
						Messages.BuildSubsetAspectEditor_VISIBILITY_SCOPED,
						Messages.BuildSubsetAspectEditor_VISIBILITY_PRIVATE });

	}

	/**
	 * Create the request build type checkbox.
	 * 
	 * @param parent
	 * @param toolkit
	 */
	private void createRequestTeamBuildButton(Composite parent,
			FormToolkit toolkit) {
		requestTeamBuild = toolkit
				.createButton(
						parent,
						Messages.BuildSubsetAspectEditor_REQUEST_TEAM_BUILD_LABEL,
						SWT.CHECK);
		requestTeamBuild.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Edits go straight into settings, and saveState reads them from there.
				settings.teamBuild = requestTeamBuild.getSelection();
				setDirty(true);
			}
		});
		GridDataFactory.fillDefaults().span(2, 1).applyTo(requestTeamBuild);
	}

	@Override
	public void revert() {
		// Re-reads the aspect configuration, dropping unsaved edits, then resyncs the widgets and
		// clears the dirty flag.
		init();
		updateWidgets();
		setDirty(false);
	}

	@Override
	public boolean needsApplyAndRevertButtons() {
		// No apply or revert buttons are shown; edits are reported only through setDirty.
		return false;
	}

	/**
	 * Dispose the widgets
	 */
	public void dispose() {
		if (visibilityCombo != null) {
			visibilityCombo.dispose();
		}
		if (requestTeamBuild != null) {
			requestTeamBuild.dispose();
		}
	}

	/**
	 * Internal settings for the build subset aspect
	 */
	private class SubsetSettings {
		/**
		 * "scoped" is the default when no newSubsets element is present.
		 */
		String visibility = "scoped"; //$NON-NLS-1$
		boolean teamBuild;
	}
}
