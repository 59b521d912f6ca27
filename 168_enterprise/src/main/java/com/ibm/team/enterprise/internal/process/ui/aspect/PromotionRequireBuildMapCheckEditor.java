/*
 * Edits two build map check settings for each promotion build definition, plus one extra default
 * entry: whether the check covers source only, and whether build map validation may be ignored.
 * createControl builds the widgets and starts a background job. That job loads matching
 * definitions into buildDefinitionMap, adds the default entry and applies any state cached by
 * restoreState. A UI-thread callback then fills the combo and syncs the checkboxes. Checkbox
 * handlers write into the selected BuildDefinitionElement and mark it dirty, and saveState writes
 * each dirty element back to the memento.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class PromotionRequireBuildMapCheckEditor extends OperationDetailsAspectEditor {
	/**
	 * Keyed by build definition item id, plus one default entry under defaultConfigurationUUID;
	 * the loading job in readBuildDefinitions replaces it as a whole, so it is null until that job
	 * runs.
	 */
	private Map<UUID, BuildDefinitionElement> buildDefinitionMap;
	/**
	 * The requireBuildMapCheck child of the last memento passed to restoreState, or null when none
	 * has been read since init; readPreviousSavedStates and isSavedBuildDefinition both read it.
	 */
	private IMemento requireBuildMapCheckMemento;
	private Combo buildDefinitionCombo;
	/**
	 * A new UUID is generated on each load, so it is never written to saved state; the default
	 * entry is saved with a default flag instead and mapped back to this UUID when read.
	 */
	private UUID defaultConfigurationUUID;

	private Button overrideDefaultCheckbox;
	private Button checkBuildMapForSourceOnlyCheckBox;
	private Button checkIgnoreBuildMapValidationCheckBox;

	/**
	 * Tag names shared by saveState, which writes them, and readPreviousSavedStates, which reads
	 * them; renaming one would stop earlier saved settings from being found.
	 */
	private final String TAG_CHECK_BUILD_MAP_SOURCE_ONLY = "checkBuildMapForSourceOnly"; //$NON-NLS-1$
	private final String TAG_IGNORE_BUILD_MAP_VALIDATION = "ignoreBuildMapValidation"; //$NON-NLS-1$
	private final String TAG_REQUIRE_BUILD_MAP_CHECK = "requireBuildMapCheck"; //$NON-NLS-1$


	/**
	 * Resolves the combo text to a UUID through the data bound by fillBuildDefinitionCombo, then
	 * to the element; the pending label shown before loading has no data bound, so it yields a
	 * null UUID.
	 */
	private BuildDefinitionElement getCurrentEditBuild() {
		String buildDefinition = buildDefinitionCombo.getText();
		UUID buildDefintionUUID = (UUID) buildDefinitionCombo.getData(buildDefinition);
		return buildDefinitionMap.get(buildDefintionUUID);
	}

	@Override
	public boolean saveState(IMemento memento) {
		IMemento requireBuildMapCheckElement = memento.createChild(TAG_REQUIRE_BUILD_MAP_CHECK);
		for (BuildDefinitionElement build : buildDefinitionMap.values()) {
			boolean checkBuildMap = build.isCheckBuildMapForSourceOnly();
			boolean ignoreBuildMapValidation = build.isCheckIgnoreBuildMapValidaiton();
			// Only dirty elements are written, each as one buildDefinition child, keyed by a
			// default flag for the default entry and by the definition UUID otherwise.
			if (build.isDirty()) {
				IMemento buildElement = requireBuildMapCheckElement.createChild("buildDefinition"); //$NON-NLS-1$
				if (build.isDefault()) {
					buildElement.putBoolean("default", true); //$NON-NLS-1$
				} else {
					buildElement.putString("uuid", build.getUUID().getUuidValue()); //$NON-NLS-1$
				}
				IMemento requireBuildMapCheckValueElement = buildElement.createChild(TAG_CHECK_BUILD_MAP_SOURCE_ONLY);
				requireBuildMapCheckValueElement.putBoolean("value", checkBuildMap);  //$NON-NLS-1$

				IMemento ignoreBuildMapValidationValueElement = buildElement.createChild(TAG_IGNORE_BUILD_MAP_VALIDATION);
				// The ignore value is stored as false whenever the source-only check is off, so
				// the two settings reload consistently.
				if (checkBuildMap) {
					ignoreBuildMapValidationValueElement.putBoolean("value", ignoreBuildMapValidation);  //$NON-NLS-1$
				} else {
					ignoreBuildMapValidationValueElement.putBoolean("value", false);  //$NON-NLS-1$
				}
			}
		}
		// Re-caches the child just written, so isSavedBuildDefinition sees the saved definitions
		// the next time the checkboxes are initialized.
		restoreState(memento);
		return true;
	}

	/**
	 * Runs inside the loading job after the map is built, and copies saved settings onto the
	 * matching elements.
	 */
	private void readPreviousSavedStates() {
		// see if there's a default override to set
		if (requireBuildMapCheckMemento == null) {
			// With nothing saved, only the default entry is marked dirty, so the first save still
			// writes a default entry.
			BuildDefinitionElement build = buildDefinitionMap.get(this.defaultConfigurationUUID);
			if (build != null) {
				build.setDirty();
				// Posted with asyncExec because this code runs on the job's worker thread, not the
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setDirty();
					}
				});
			
				return;
			}
		}
		
		for(IMemento buildElement: requireBuildMapCheckMemento.getChildren("buildDefinition")) { //$NON-NLS-1$
			UUID buildUUID;
			// A default-flagged entry resolves to the UUID generated for this load; saved entries
			// whose UUID matches no loaded definition are skipped.
			if (buildElement.getBoolean("default") != null && buildElement.getBoolean("default")) { //$NON-NLS-1$ //$NON-NLS-2$
				buildUUID = this.defaultConfigurationUUID;
			} else {
				buildUUID = UUID.valueOf(buildElement.getString("uuid")); //$NON-NLS-1$
			}
			BuildDefinitionElement build = buildDefinitionMap.get(buildUUID);
			if (build != null) {
				for (IMemento thisElement : buildElement.getChildren(TAG_CHECK_BUILD_MAP_SOURCE_ONLY)) {
					boolean checkBuildMapForSourceOnly = thisElement.getBoolean("value");  //$NON-NLS-1$
					build.setCheckBuildMapForSourceOnly(checkBuildMapForSourceOnly);
				}
				for (IMemento thisElement : buildElement.getChildren(TAG_IGNORE_BUILD_MAP_VALIDATION)) {
					boolean ignoreBuildMapValidation = thisElement.getBoolean("value");  //$NON-NLS-1$
					build.setCheckIgnoreBuildMapValidaiton(ignoreBuildMapValidation);
				}
				// Restored elements are marked dirty so a later saveState writes them again
				// instead of dropping them.
				build.setDirty();
			}	
		}
	}
	
	/**
	 * Template ids passed to AspectEditorUtil.getBuildDefinitions to choose which definitions fill
	 * the combo.
	 */
	protected String[] getBuildDefinitionTemplateIds() {
		return new String[] { "com.ibm.team.enterprise.promotion.zos", "com.ibm.team.enterprise.promotion.ibmi" }; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Looks only at the memento last passed to restoreState, matching a default-flagged entry to
	 * the default element and any other entry by UUID; edits made since then do not count.
	 */
	private boolean isSavedBuildDefinition(BuildDefinitionElement buildDef) {
		if (requireBuildMapCheckMemento == null) {
			return false;
		}
		for(IMemento buildElement: requireBuildMapCheckMemento.getChildren("buildDefinition")) { //$NON-NLS-1$
			UUID buildUUID;
			if (buildElement.getBoolean("default") != null && buildElement.getBoolean("default")) { //$NON-NLS-1$ //$NON-NLS-2$
				buildUUID = this.defaultConfigurationUUID;
			} else {
				buildUUID = UUID.valueOf(buildElement.getString("uuid")); //$NON-NLS-1$
			}

			if (buildDef.isDefault() && this.defaultConfigurationUUID.getUuidValue().equals(buildUUID.getUuidValue())) {
				return true;
			} else if (buildUUID.equals(buildDef.getUUID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The repository query runs in a Job; the map, default entry and saved state are all set up
	 * there before the done listener touches any widget.
	 */
	private void readBuildDefinitions() {
		final IProcessContainerWorkingCopy 	workingCopy = getAspect().getProcessContainerWorkingCopy();
		Job job = new Job(Messages.RetrieveBuildDefinitionJob_LABEL) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					buildDefinitionMap = new HashMap<UUID, BuildDefinitionElement> ();
					if (workingCopy instanceof IProcessAreaWorkingCopy) {
						IProcessAreaWorkingCopy  processArea = (IProcessAreaWorkingCopy )workingCopy;
						// allow both promotion type of build definitions (ZOS and IBMi) to be listed
						for (IBuildDefinition buildDefinition : AspectEditorUtil.getBuildDefinitions(getBuildDefinitionTemplateIds(), processArea.getUnderlyingProcessArea().getProjectArea(), monitor)) {
							buildDefinitionMap.put(buildDefinition.getItemId(), new BuildDefinitionElement(buildDefinition));
						}

					}

					// The default entry is added after the repository definitions but before
					// readPreviousSavedStates, which needs it to resolve default-flagged entries.
					defaultConfigurationUUID = UUID.generate();
					buildDefinitionMap.put(defaultConfigurationUUID, new BuildDefinitionElement(null));
					
					readPreviousSavedStates();

					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					// A repository failure ends the job with an error status that carries the
					// exception.
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
				}
			}
		};
		job.schedule();
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent jobEvent) {
				// done is called on a job thread, so widget work is posted to the display and
				// skipped if the combo was disposed meanwhile; index 0 is the default entry, which
				// fillBuildDefinitionCombo places at the top.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if ((buildDefinitionCombo != null)  && !buildDefinitionCombo.isDisposed()) {
							fillBuildDefinitionCombo();
							buildDefinitionCombo.select(0);
							initializeCheckBoxesDisplay();
						}
					}

				});
			}
		});
	}

	/**
	 * Only caches the child; the settings reach the elements when readPreviousSavedStates runs
	 * during loading.
	 */
	public void restoreState(IMemento memento) {
		requireBuildMapCheckMemento = memento.getChild(TAG_REQUIRE_BUILD_MAP_CHECK);
	}

	/**
	 * HashMap order is unspecified, so the default entry is forced to index 0 and the others
	 * follow in iteration order; each name is bound to its UUID for getCurrentEditBuild.
	 */
	private void fillBuildDefinitionCombo() {
		buildDefinitionCombo.removeAll();
		for (BuildDefinitionElement buildElement : buildDefinitionMap.values()) {
			if (buildElement.isDefault()) {
				buildDefinitionCombo.add(buildElement.getName(), 0);
				buildDefinitionCombo.setData(buildElement.getName(), defaultConfigurationUUID);
			} else {
				buildDefinitionCombo.add(buildElement.getName());
				buildDefinitionCombo.setData(buildElement.getName(), buildElement.getUUID());
			}
		}
	}

	/**
	 * Turning the override on marks the selected definition dirty so saveState stores it; turning
	 * it off clears both settings and its dirty flag, so saveState leaves it out. The ignore box
	 * stays disabled until the source-only box is checked.
	 */
	public void updateOverrideBehavior() {
		BuildDefinitionElement selectedBuildDef = getCurrentEditBuild();
		boolean enabled = overrideDefaultCheckbox.getSelection(); 
		if (enabled) {
			checkBuildMapForSourceOnlyCheckBox.setEnabled(true);
			selectedBuildDef.setDirty();
		} else {
			checkBuildMapForSourceOnlyCheckBox.setSelection(false);
			checkIgnoreBuildMapValidationCheckBox.setSelection(false);
			checkBuildMapForSourceOnlyCheckBox.setEnabled(false);
			checkIgnoreBuildMapValidationCheckBox.setEnabled(false);

			selectedBuildDef.setCheckBuildMapForSourceOnly(false);
			selectedBuildDef.setCheckIgnoreBuildMapValidaiton(false);
			selectedBuildDef.setDirty(false);
		}
		setDirty();
	}

	/**
	 * The ignore option depends on the source-only check: unchecking clears and disables it in
	 * both widget and element, matching what saveState enforces.
	 */
	public void updateCheckBuildMapBahavior() {
		BuildDefinitionElement selectedBuildDef = getCurrentEditBuild();
		boolean checked = checkBuildMapForSourceOnlyCheckBox.getSelection();
		selectedBuildDef.setCheckBuildMapForSourceOnly(checked);

		checkIgnoreBuildMapValidationCheckBox.setEnabled(checked);
		if (!checked) {
			checkIgnoreBuildMapValidationCheckBox.setSelection(false);
			selectedBuildDef.setCheckIgnoreBuildMapValidaiton(false);
		}
		selectedBuildDef.setDirty();
		setDirty();
	}

	/**
	 * Records the ignore choice on the selected element; the box is enabled only while the
	 * source-only box is checked.
	 */
	public void updateIgnoreBuildMapValidationBahavior() {
		BuildDefinitionElement selectedBuildDef = getCurrentEditBuild();
		boolean checked = checkIgnoreBuildMapValidationCheckBox.getSelection();
		selectedBuildDef.setCheckIgnoreBuildMapValidaiton(checked);
		selectedBuildDef.setDirty();
		setDirty();
	}

	/**
	 * Both selections are reset first and only restored from the element when
	 * isSavedBuildDefinition finds it. Otherwise the default entry starts with the source-only box
	 * editable and unchecked, and a non-default entry with override off and both boxes disabled.
	 */
	public void initializeCheckBoxesDisplay() {
		BuildDefinitionElement buildDef = getCurrentEditBuild();
		boolean checkBuildMapValidation = buildDef.isCheckBuildMapForSourceOnly();

		checkBuildMapForSourceOnlyCheckBox.setVisible(true);
		checkIgnoreBuildMapValidationCheckBox.setVisible(true);
		checkBuildMapForSourceOnlyCheckBox.setSelection(false);
		checkIgnoreBuildMapValidationCheckBox.setSelection(false);

		boolean isSavedDef;
		if (buildDef.isDefault()) {
			// The override box does not apply to the default entry; excluding it from the grid
			// removes its space, and the layout call at the end applies that change.
			overrideDefaultCheckbox.setVisible(false);
			((GridData) overrideDefaultCheckbox.getLayoutData()).exclude = true;

			isSavedDef = isSavedBuildDefinition(buildDef);
			if (isSavedDef) {
				checkBuildMapForSourceOnlyCheckBox.setEnabled(true);
				checkBuildMapForSourceOnlyCheckBox.setSelection(checkBuildMapValidation);
				if (checkBuildMapValidation) {
					boolean ignoreBuildMapValidation = buildDef.isCheckIgnoreBuildMapValidaiton();
					checkIgnoreBuildMapValidationCheckBox.setEnabled(true);
					checkIgnoreBuildMapValidationCheckBox.setSelection(ignoreBuildMapValidation);
				} else {
					checkIgnoreBuildMapValidationCheckBox.setEnabled(false);
				}
			} else {
				checkBuildMapForSourceOnlyCheckBox.setEnabled(true);					
				checkIgnoreBuildMapValidationCheckBox.setEnabled(false);
			}

		} else {
			overrideDefaultCheckbox.setVisible(true);
			((GridData) overrideDefaultCheckbox.getLayoutData()).exclude = false;

			isSavedDef = isSavedBuildDefinition(buildDef);
			if (isSavedDef) {
				overrideDefaultCheckbox.setSelection(true);
				checkBuildMapForSourceOnlyCheckBox.setEnabled(true);
				checkBuildMapForSourceOnlyCheckBox.setSelection(checkBuildMapValidation);
				if (checkBuildMapValidation) {
					boolean ignoreBuildMapValidation = buildDef.isCheckIgnoreBuildMapValidaiton();
					checkIgnoreBuildMapValidationCheckBox.setEnabled(true);
					checkIgnoreBuildMapValidationCheckBox.setSelection(ignoreBuildMapValidation);
				} else {
					checkIgnoreBuildMapValidationCheckBox.setEnabled(false);
				}
			} else {
				overrideDefaultCheckbox.setSelection(false);
				checkBuildMapForSourceOnlyCheckBox.setEnabled(false);
				checkIgnoreBuildMapValidationCheckBox.setEnabled(false);
			}

		}
		checkIgnoreBuildMapValidationCheckBox.getParent().layout();
	}

	/**
	 * Widgets must exist before readBuildDefinitions starts, since its completion callback fills
	 * the combo and calls initializeCheckBoxesDisplay; until then the combo shows a pending label
	 * and the checkboxes stay hidden.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);

		Composite topComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(topComposite);
		toolkit.createLabel(topComposite, Messages.RequiredWorkItemStateEditor_PROMOTION_DEFINITION_LABEL);	
		buildDefinitionCombo = new Combo(topComposite, SWT.READ_ONLY|SWT.DROP_DOWN|SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).minSize(200, SWT.DEFAULT).applyTo(buildDefinitionCombo);
		buildDefinitionCombo.add(Messages.RetrieveBuildDefinitionJob_PENDING_LABEL);
		buildDefinitionCombo.select(0);
		buildDefinitionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) { 
				initializeCheckBoxesDisplay();
			}
		});

		Composite bottomComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(bottomComposite);

		overrideDefaultCheckbox = toolkit.createButton(bottomComposite, Messages.PromotionRunTargetBuildEditor_OVERRIDE_DEFAULT_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(overrideDefaultCheckbox);
		overrideDefaultCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateOverrideBehavior();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}

		});
		checkBuildMapForSourceOnlyCheckBox = toolkit.createButton(bottomComposite, Messages.PromotionRequireBuildMapCheckEditor_CHECK_BUILD_MAP_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(checkBuildMapForSourceOnlyCheckBox);
		checkBuildMapForSourceOnlyCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateCheckBuildMapBahavior();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}

		});
		checkIgnoreBuildMapValidationCheckBox = toolkit.createButton(bottomComposite, Messages.PromotionRequireBuildMapCheckEditor_IGNORE_BUILD_MAP_VALIDATION_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(checkIgnoreBuildMapValidationCheckBox);
		checkIgnoreBuildMapValidationCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateIgnoreBuildMapValidationBahavior();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}

		});


		overrideDefaultCheckbox.setVisible(false);
		checkIgnoreBuildMapValidationCheckBox.setVisible(false);
		checkBuildMapForSourceOnlyCheckBox.setVisible(false);

		readBuildDefinitions();
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// With no memento cached, loading treats nothing as saved until restoreState supplies one.
		requireBuildMapCheckMemento = null;
	}
	
	public void dispose() {
	}
}
