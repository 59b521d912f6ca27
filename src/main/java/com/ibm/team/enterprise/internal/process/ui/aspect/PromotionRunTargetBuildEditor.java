/*
 * Edits the run-target-build options of a promotion operation as a process aspect. There is one
 * default set of three dependent checkboxes (run build, use subset, include impacted), plus
 * per-definition overrides for promotion build definitions listed in a table. restoreState reads
 * the memento into defaultConfig and into the promosConfig map keyed by definition UUID.
 * createControl builds the widgets and seeds them from that model, and a background job fetches
 * the restored definitions from the repository to fill the table. Checkbox listeners write into
 * whichever BuildDefinitionElement getCurrentEditBuild resolves, and saveState writes the model
 * back in the layout restoreState reads. restoreState must run before createControl, since
 * computeInitialButtonsStatus reads defaultConfig.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromotionDefinitionSelectionDialog;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PromotionRunTargetBuildEditor extends OperationDetailsAspectEditor {

	/**
	 * Viewer of the override definitions. Its input is the ArrayList of IBuildDefinition set in
	 * createControl, which the add and remove buttons and the loading job change directly before
	 * calling refresh.
	 */
	private TableViewer fPromotionsOverrideTable;
	/**
	 * Checkboxes prefixed def edit defaultConfig. The unprefixed three edit the override selected
	 * in the table and sit inside optionsOverrideComposite.
	 */
	private Button defRunBuildCheckbox;
	private Button defUseSubsetCheckbox;
	private Button defIncludeImpactedCheckBox;
	private Button runBuildCheckbox;
	private Button useSubsetCheckbox;
	private Button includeImpactedCheckBox;
	/**
	 * One instance of each listener is shared by the default and the override checkbox of the same
	 * option; each tells the two apart by comparing the event source with the override button.
	 */
	private RunBuildModifyListener runBuildCheckboxListener;
	private UseSubsetModifyListener useSubsetModifyListener;
	private IncludeImpactsModifyListener includeImpactsModifyListener;
	/**
	 * Child named runTargetBuild of the memento given to restoreState, or null when none was
	 * stored; init clears it.
	 */
	private IMemento runTargetBuildMemento;

	/**
	 * Options edited when no override row is selected; created anew on every restoreState.
	 */
	private BuildDefinitionElement defaultConfig;

	/**
	 * Override options keyed by build definition item id. The map is created lazily, so it stays
	 * null until restoreState finds an override entry or getBuildDefinitionElement first runs. Its
	 * keys decide which definitions the loading job fetches into the table.
	 */
	private Map<UUID, BuildDefinitionElement> promosConfig;

	/**
	 * Holds the three override checkboxes; hidden and disabled whenever no table row is selected.
	 */
	private Composite optionsOverrideComposite;

	@Override
	public boolean saveState(IMemento memento) {
		// The layout written is one buildDefinition child flagged default, then one per table row
		// carrying its uuid. Each has a runBuild child and, only when use subset is on, a
		// useSubset child holding the subset and include-impacts flags.
		IMemento runTargetBuildElement = memento.createChild("runTargetBuild"); //$NON-NLS-1$
		// Save the options related to the read-only default good build
		IMemento buildElement = runTargetBuildElement.createChild("buildDefinition"); //$NON-NLS-1$
		// The default entry's options are read from the def checkboxes rather than from
		// defaultConfig, so they match exactly what is shown.
		buildElement.putBoolean("default", true); //$NON-NLS-1$
		IMemento runBuildElement = buildElement.createChild("runBuild"); //$NON-NLS-1$
		runBuildElement.putBoolean("value", defRunBuildCheckbox.getSelection()); //$NON-NLS-1$
		// Leaving useSubset out when unchecked works because restore leaves the element's subset
		// fields untouched when the child is missing. Example: run build on and subset off writes
		// only runBuild value=true.
		if (defUseSubsetCheckbox.getSelection()) {
			IMemento useSubsetElement = buildElement.createChild("useSubset"); //$NON-NLS-1$
			useSubsetElement.putBoolean("value", defUseSubsetCheckbox.getSelection()); //$NON-NLS-1$
			useSubsetElement.putBoolean("includeImpacts", defIncludeImpactedCheckBox.getSelection()); //$NON-NLS-1$
		}

		// Rows are walked in table order and their options are looked up in promosConfig by item
		// id, so each written override comes from a row that is in the table.
		TableItem items[] = fPromotionsOverrideTable.getTable().getItems();
		if (items != null && items.length > 0) {
			for (TableItem item : items) {
				IBuildDefinition bDef = (IBuildDefinition) item.getData();
				buildElement = runTargetBuildElement.createChild("buildDefinition"); //$NON-NLS-1$
				buildElement.putString("uuid", bDef.getItemId().getUuidValue()); //$NON-NLS-1$
				BuildDefinitionElement elemConfig = promosConfig.get(bDef.getItemId());
				runBuildElement = buildElement.createChild("runBuild"); //$NON-NLS-1$
				runBuildElement.putBoolean("value", elemConfig.isRunTargetBuild()); //$NON-NLS-1$
				if (elemConfig.isUseSubset()) {
					IMemento useSubsetElement = buildElement.createChild("useSubset"); //$NON-NLS-1$
					useSubsetElement.putBoolean("value", elemConfig.isUseSubset()); //$NON-NLS-1$
					useSubsetElement.putBoolean("includeImpacts", elemConfig.isIncludeImpacts()); //$NON-NLS-1$
				}
			}
		}
		// Always reports success.
		return true;
	}

	@Override
	public void restoreState(IMemento memento) {
		// Kept on the instance; the rest of the restore works on the model objects built below.
		this.runTargetBuildMemento = memento.getChild("runTargetBuild"); //$NON-NLS-1$
		// A fresh default element with no id, an empty name and an empty list; its flags are then
		// set only from what the memento holds.
		defaultConfig = new BuildDefinitionElement(null, "", Collections.EMPTY_LIST); //$NON-NLS-1$
		// If there is no saved state, set the default internal object to true and avoid setting the memento
		if(runTargetBuildMemento == null) {
			defaultConfig.setRunTargetBuild(true);
			// Marks the editor dirty so the default of running the target build gets saved even
			// though the user changed nothing.
			setDirty(); 
			return;
		}

		IMemento[] buildElements = runTargetBuildMemento.getChildren("buildDefinition"); //$NON-NLS-1$
		BuildDefinitionElement defInternalBuild;
		for (IMemento buildElement : buildElements) {
			// Entries without a default flag, or with it false, are treated as overrides and must
			// carry a uuid.
			if (buildElement.getBoolean("default") != null && buildElement.getBoolean("default")) { //$NON-NLS-1$ //$NON-NLS-2$
				defInternalBuild = defaultConfig;
				setConfigurationValues(defInternalBuild, buildElement);
			}
			else {
				// Each override is stored under the UUID parsed from its entry; a repeated uuid
				// replaces the earlier element.
				UUID uuid = UUID.valueOf(buildElement.getString("uuid")); //$NON-NLS-1$
				BuildDefinitionElement promoConfig = new BuildDefinitionElement(uuid, "", Collections.EMPTY_LIST); //$NON-NLS-1$
				setConfigurationValues(promoConfig, buildElement);
				if (promosConfig == null) {
					promosConfig = new HashMap<UUID, BuildDefinitionElement>();
				}
				promosConfig.put(uuid, promoConfig);
			}
		}
	}

	/**
	 * Copies the runBuild and useSubset values onto the element. A missing child leaves the
	 * matching fields as they were, and a useSubset child without includeImpacts turns include
	 * impacts off.
	 */
	private void setConfigurationValues(BuildDefinitionElement element, IMemento mementoElement) {
		IMemento runBuildElement = mementoElement.getChild("runBuild"); //$NON-NLS-1$
		if (runBuildElement != null) {
			element.setRunTargetBuild(runBuildElement.getBoolean("value")); //$NON-NLS-1$
		}
		IMemento useSubsetElement = mementoElement.getChild("useSubset"); //$NON-NLS-1$
		if (useSubsetElement != null) {
			element.setUseSubset(useSubsetElement.getBoolean("value")); //$NON-NLS-1$
			Boolean inclImpactsSubset = useSubsetElement.getBoolean("includeImpacts"); //$NON-NLS-1$
			if (inclImpactsSubset == null) {
				// To handle the case when not stored
				element.setIncludeImpacts(false);
			}
			else
				element.setIncludeImpacts(inclImpactsSubset);
		}
	}

	@Override
	public void createControl(final Composite parent, final FormToolkit toolkit) {
		// The three listeners are created first because both checkbox groups below register the
		// same instances.
		runBuildCheckboxListener = new RunBuildModifyListener();
		useSubsetModifyListener = new UseSubsetModifyListener();
		includeImpactsModifyListener = new IncludeImpactsModifyListener();
		// The parent gets a single-column grid, so the default section stacks above the overrides
		// section.
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);

		// Default section
		Composite defaultComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(defaultComposite);

		Label heading = toolkit.createLabel(defaultComposite, Messages.PromotionRunTargetBuildEditor_Default);
		heading.setFont(getBoldFont());
		toolkit.createLabel(defaultComposite, Messages.PromotionRunTargetBuildEditor_BehaviorLabel);
		defRunBuildCheckbox = toolkit.createButton(defaultComposite, Messages.PromotionRunTargetBuildEditor_RUN_BUILD_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(defRunBuildCheckbox);
		defRunBuildCheckbox.addSelectionListener(runBuildCheckboxListener);
		Composite useSubsetComposite = toolkit.createComposite(defaultComposite);
		// The 20 pixel left margin indents use subset under run build, with include impacted
		// nested inside it, which shows the dependency chain.
		GridLayoutFactory.fillDefaults().margins(20, 0).numColumns(1).applyTo(useSubsetComposite);
		defUseSubsetCheckbox = toolkit.createButton(useSubsetComposite, Messages.PromotionRunTargetBuildEditor_USE_SUBSET_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(defUseSubsetCheckbox);
		defUseSubsetCheckbox.addSelectionListener(useSubsetModifyListener);
		Composite includeImpactsComposite = toolkit.createComposite(useSubsetComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(includeImpactsComposite);
		defIncludeImpactedCheckBox = toolkit.createButton(includeImpactsComposite, Messages.PromotionRunTargetBuildEditor_INCLUDE_IMPACTED_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(defIncludeImpactedCheckBox);
		defIncludeImpactedCheckBox.addSelectionListener(includeImpactsModifyListener);

		// Promotions overrides section
		Composite overrideComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(overrideComposite);

		// These headings are created in defaultComposite, not overrideComposite, so they appear
		// under the default checkboxes and above the table row.
		heading = toolkit.createLabel(defaultComposite, Messages.PromotionRunTargetBuildEditor_PromosLabel);
		heading.setFont(getBoldFont());
		toolkit.createLabel(defaultComposite, Messages.PromotionRunTargetBuildEditor_PromosBehaviorLabel);
		Composite promosOverrideComposite = toolkit.createComposite(overrideComposite);
		// Three columns: the table, the add and remove buttons, and the override options for the
		// selected row.
		GridLayoutFactory.fillDefaults().spacing(5, 1).numColumns(3).applyTo(promosOverrideComposite);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).indent(10, 0).grab(true, true).applyTo(promosOverrideComposite);

		// build defs table
		fPromotionsOverrideTable = new TableViewer(promosOverrideComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		toolkit.adapt(fPromotionsOverrideTable.getTable(), true, true);
		fPromotionsOverrideTable.setContentProvider(new ArrayContentProvider());
		fPromotionsOverrideTable.setLabelProvider(new BuildDefinitionLabelProvider());
		fPromotionsOverrideTable.setInput(new ArrayList<IBuildDefinition>());

		// Height hint for two rows: item height times two, then computeTrim adds the border and
		// scrollbar trim. Example: 18 pixel items give 36 before trim.
		int h = fPromotionsOverrideTable.getTable().getItemHeight() * 2;
		h = fPromotionsOverrideTable.getTable().computeTrim(0, 0, 500, h).height;
		GridDataFactory.fillDefaults().grab(true, true).hint(300, h).applyTo(fPromotionsOverrideTable.getTable());

		Composite buttonComposite = toolkit.createComposite(promosOverrideComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);

		Button addBuildButton = toolkit.createButton(buttonComposite, Messages.RequireSubsetAspectEditor_10, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addBuildButton);
		addBuildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog is scoped to the process area behind the aspect's working copy.
				IProcessAreaWorkingCopy processArea = ((IProcessAreaWorkingCopy) getAspect().getProcessContainerWorkingCopy());
				PromotionDefinitionSelectionDialog dlg = new PromotionDefinitionSelectionDialog(parent.getShell(), processArea.getUnderlyingProcessArea(), false, true) {
					@Override
					protected boolean shouldDisplay(IBuildDefinition buildDefinition) {
						// hide definitions that are already in the table
						ArrayList<Object> existingEntries = (ArrayList<Object>) fPromotionsOverrideTable.getInput();
						return !existingEntries.contains(buildDefinition);
					}
				};
				// On OK, each chosen IBuildDefinition not yet in the input list is appended.
				// getBuildDefinitionElement then creates or reuses its promosConfig entry, which
				// is set to run the target build.
				if (dlg.open() == Window.OK) {
					Object firstNewItem = null;
					for (Object selection : dlg.getResult()) {
						if (selection instanceof IBuildDefinition && !((ArrayList<Object>) fPromotionsOverrideTable.getInput()).contains(selection)) {
							((ArrayList<Object>) fPromotionsOverrideTable.getInput()).add(selection);
							setDirty();
							// A newly added override runs the target build by default
							BuildDefinitionElement element = getBuildDefinitionElement((IBuildDefinition) selection);
							element.setRunTargetBuild(true);
							if (firstNewItem == null) {
								firstNewItem = selection;
							}
						}
					}
					// Refresh and selection happen once, after all additions. Selecting the first
					// new row fires the selection listener, which shows that row's options.
					if (firstNewItem != null) {
						fPromotionsOverrideTable.refresh();
						fPromotionsOverrideTable.setSelection(new StructuredSelection(firstNewItem));
					}
				}
			}
		});

		final Button removeBuildButton = toolkit.createButton(buttonComposite, Messages.RequireSubsetAspectEditor_11, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeBuildButton);
		removeBuildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Every selected row is removed from the input list and its entry is dropped from
				// promosConfig, so saveState writes nothing for it.
				ISelection selection = fPromotionsOverrideTable.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) selection;
					((ArrayList<Object>) fPromotionsOverrideTable.getInput()).removeAll(ss.toList());
					for(Object element : ss.toList()) {
						if(element instanceof IBuildDefinition) 
							promosConfig.remove(((IBuildDefinition)element).getItemId());
					}
					setDirty();
					fPromotionsOverrideTable.refresh();
				}
			}
		});
		// Starts disabled because the table starts with no selection; the listener below keeps it
		// in step.
		removeBuildButton.setEnabled(false);
		fPromotionsOverrideTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// Any selection change enables Remove only when rows are selected, then reloads
				// the checkbox states from the newly current element.
				removeBuildButton.setEnabled(selection != null && !selection.isEmpty());
				// Update the status of the checkboxes
				updateCheckboxEnablement();

			}
		});

		optionsOverrideComposite = toolkit.createComposite(promosOverrideComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(optionsOverrideComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(optionsOverrideComposite);
		// Promotion overrides section
		runBuildCheckbox = toolkit.createButton(optionsOverrideComposite, Messages.PromotionRunTargetBuildEditor_RUN_BUILD_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(runBuildCheckbox);
		runBuildCheckbox.addSelectionListener(runBuildCheckboxListener);
		Composite useSubsetOverrideComposite = toolkit.createComposite(optionsOverrideComposite);
		GridLayoutFactory.fillDefaults().margins(20, 0).numColumns(1).applyTo(useSubsetOverrideComposite);
		useSubsetCheckbox = toolkit.createButton(useSubsetOverrideComposite, Messages.PromotionRunTargetBuildEditor_USE_SUBSET_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(useSubsetCheckbox);
		useSubsetCheckbox.addSelectionListener(useSubsetModifyListener);
		Composite includeImpactsOverrideComposite = toolkit.createComposite(useSubsetOverrideComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(includeImpactsOverrideComposite);
		includeImpactedCheckBox = toolkit.createButton(includeImpactsOverrideComposite, Messages.PromotionRunTargetBuildEditor_INCLUDE_IMPACTED_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(includeImpactedCheckBox);
		includeImpactedCheckBox.addSelectionListener(includeImpactsModifyListener);

		// Must come last, since it reads widgets created above.
		computeInitialButtonsStatus();
	}

	/*
	 * The enablement of the checkboxes depends on the selection in the override table and also the value of each of the other checkboxes.
	 */
	private void updateCheckboxEnablement() {
		// Update the status of the checkboxes
		BuildDefinitionElement element = getCurrentEditBuild();
		// getCurrentEditBuild returns defaultConfig when nothing is selected, and in that case the
		// override options are hidden.
		if (element.isDefault()) {
			optionsOverrideComposite.setEnabled(false);
			optionsOverrideComposite.setVisible(false);
		}
		else {
			optionsOverrideComposite.setEnabled(true);
			optionsOverrideComposite.setVisible(true);
			// Override checkboxes are loaded from the element, and each is enabled only when the
			// ones above it are checked. Example: run build on and subset off leaves include
			// impacted disabled but still showing its stored value.
			runBuildCheckbox.setSelection(element.isRunTargetBuild());
			useSubsetCheckbox.setEnabled(runBuildCheckbox.getSelection());
			useSubsetCheckbox.setSelection(element.isUseSubset());
			includeImpactedCheckBox.setEnabled(runBuildCheckbox.getSelection() && useSubsetCheckbox.getSelection());
			includeImpactedCheckBox.setSelection(element.isIncludeImpacts());
		}
		// but the default section is always visible.
		defRunBuildCheckbox.setVisible(true);
		defUseSubsetCheckbox.setVisible(true);
		defIncludeImpactedCheckBox.setVisible(true);
		// Default checkbox enablement follows the same chain, using the current state of the def
		// checkboxes.
		defUseSubsetCheckbox.setEnabled(defRunBuildCheckbox.getSelection());
		defIncludeImpactedCheckBox.setEnabled(defRunBuildCheckbox.getSelection() && defUseSubsetCheckbox.getSelection());

	}

	/**
	 * Cascades a run build change: if run build is now off, use subset is unchecked in both widget
	 * and model, then include impacted is recomputed. isDefault picks the def widgets or the
	 * override ones.
	 */
	private void updateSubsetCheckBox(BuildDefinitionElement buildDefinition, boolean isDefault) {
		if (isDefault) {
			// The null and disposed checks skip the cascade when these widgets do not exist.
			if (defRunBuildCheckbox != null && !defRunBuildCheckbox.isDisposed() && defUseSubsetCheckbox != null &&
					!defUseSubsetCheckbox.isDisposed()) {
				defUseSubsetCheckbox.setEnabled(defRunBuildCheckbox.getSelection());
				if (!defRunBuildCheckbox.getSelection()) {
					defUseSubsetCheckbox.setSelection(false);
					buildDefinition.setUseSubset(false);
				}
				updateIncludeImpactedCheckBox(buildDefinition, isDefault);
			}
		}
		else {
			if (runBuildCheckbox != null && !runBuildCheckbox.isDisposed() && useSubsetCheckbox != null &&
					!useSubsetCheckbox.isDisposed()) {
				useSubsetCheckbox.setEnabled(runBuildCheckbox.getSelection());
				if (!runBuildCheckbox.getSelection()) {
					useSubsetCheckbox.setSelection(false);
					buildDefinition.setUseSubset(false);
				}
				updateIncludeImpactedCheckBox(buildDefinition, isDefault);
			}
		}
	}

	/**
	 * Enables include impacted from use subset only, and clears it in widget and model when use
	 * subset is off. Example: unchecking run build clears subset first, so this then clears
	 * include impacts too.
	 */
	private void updateIncludeImpactedCheckBox(BuildDefinitionElement buildDefinition, boolean isDefault) {
		if (isDefault) {
			if (defRunBuildCheckbox != null && !defRunBuildCheckbox.isDisposed() && defUseSubsetCheckbox != null &&
					!defUseSubsetCheckbox.isDisposed()) {
				defIncludeImpactedCheckBox.setEnabled(defUseSubsetCheckbox.getSelection());
				if (!defUseSubsetCheckbox.getSelection()) {
					defIncludeImpactedCheckBox.setSelection(false);
					buildDefinition.setIncludeImpacts(false);
				}
			}
		}
		else {
			if (runBuildCheckbox != null && !runBuildCheckbox.isDisposed() && useSubsetCheckbox != null &&
					!useSubsetCheckbox.isDisposed()) {
				includeImpactedCheckBox.setEnabled(useSubsetCheckbox.getSelection());
				if (!useSubsetCheckbox.getSelection()) {
					includeImpactedCheckBox.setSelection(false);
					buildDefinition.setIncludeImpacts(false);
				}
			}
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// Drops any memento held from an earlier input; restoreState sets it again.
		this.runTargetBuildMemento = null;
	}

	/**
	 * Resolves the element to edit. This is the promosConfig entry of the first selected
	 * definition, null if the first selected object is not a definition, or defaultConfig with the
	 * override options hidden when nothing is selected.
	 */
	private BuildDefinitionElement getCurrentEditBuild() {
		IStructuredSelection selection = (IStructuredSelection) fPromotionsOverrideTable.getSelection();
		if (selection != null && !selection.isEmpty()) {
			Object sel = selection.getFirstElement();
			if (sel instanceof IBuildDefinition) {
				IBuildDefinition selectedDef = (IBuildDefinition) sel;
				return getBuildDefinitionElement(selectedDef);
			}
			return null;
		}
		optionsOverrideComposite.setVisible(false);
		optionsOverrideComposite.setEnabled(false);
		return defaultConfig;
	}

	/**
	 * Returns the same element for an item id on every call, creating the map and a new element on
	 * first use, so edits made through the checkboxes persist in promosConfig.
	 */
	private BuildDefinitionElement getBuildDefinitionElement(IBuildDefinition def) {
		if (promosConfig == null) {
			promosConfig = new HashMap<UUID, BuildDefinitionElement>();
		}
		if (!promosConfig.containsKey(def.getItemId())) {
			BuildDefinitionElement newElement = new BuildDefinitionElement(def, Collections.EMPTY_LIST);
			promosConfig.put(def.getItemId(), newElement);
		}
		return promosConfig.get(def.getItemId());
	}

	class RunBuildModifyListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Writes the new state into the element resolved from the table selection, then
			// cascades through the widget group the source button belongs to.
			Button button = (Button) e.getSource();
			BuildDefinitionElement buildDefinition = getCurrentEditBuild();
			// need to also check whether or not this is the default or overridden definition
			buildDefinition.setRunTargetBuild(button.getSelection());
			if (button == runBuildCheckbox) {
				updateSubsetCheckBox(buildDefinition, false);
			}
			else {
				updateSubsetCheckBox(buildDefinition, true);
			}
			setDirty();
		}
	}

	class UseSubsetModifyListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Same pattern as RunBuildModifyListener, one level down: only include impacted is
			// cascaded.
			Button button = (Button) e.getSource();
			BuildDefinitionElement buildDefinition = getCurrentEditBuild();
			buildDefinition.setUseSubset(button.getSelection());
			if (button == useSubsetCheckbox) {
				updateIncludeImpactedCheckBox(buildDefinition, false);
			}
			else {
				updateIncludeImpactedCheckBox(buildDefinition, true);
			}
			setDirty();
		}
	}

	class IncludeImpactsModifyListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The end of the chain, so only the model is updated.
			Button button = (Button) e.getSource();
			BuildDefinitionElement buildDefinition = getCurrentEditBuild();
			buildDefinition.setIncludeImpacts(button.getSelection());
			setDirty();
		}
	}

	/**
	 * Starts with the override options hidden, since no row is selected. Copies defaultConfig into
	 * the def checkboxes; programmatic setSelection does not fire their listeners.
	 */
	private void computeInitialButtonsStatus() {
		optionsOverrideComposite.setVisible(false);
		optionsOverrideComposite.setEnabled(false);
		defRunBuildCheckbox.setSelection(defaultConfig.isRunTargetBuild());
		defUseSubsetCheckbox.setSelection(defaultConfig.isUseSubset());
		defIncludeImpactedCheckBox.setSelection(defaultConfig.isIncludeImpacts());
		// Include impacted starts enabled only when both run build and use subset are checked.
		defIncludeImpactedCheckBox.setEnabled(defRunBuildCheckbox.getSelection() && defUseSubsetCheckbox.getSelection());

		// A system job, kept out of the progress UI, that in turn schedules the repository fetch.
		Job populateStreamsDataJob = new Job("Populate build definitions data") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						readAndLoadPromotionDefinitions();
						return org.eclipse.core.runtime.Status.OK_STATUS;
					}
				};
		populateStreamsDataJob.setSystem(true);
		populateStreamsDataJob.schedule();
	}

	/**
	 * Fetches the promotion definitions stored in the configuration and adds them to the override table.
	 */
	private void readAndLoadPromotionDefinitions() {
		// The repository is the origin of the process item under the aspect's working copy.
		IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final ITeamRepository repo = (ITeamRepository) processItem.getOrigin();

		Job job = new Job("Retrieve promotion definitions") {//$NON-NLS-1$
					List<IBuildDefinition> initialPromos;
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// Only the definitions restored into promosConfig are fetched. With
							// none, the job ends with OK and the table stays empty.
							if (promosConfig != null && !promosConfig.isEmpty()) {
								List<IBuildDefinitionHandle> handles = new ArrayList<IBuildDefinitionHandle>();
								for (UUID elementUUID : promosConfig.keySet()) {
									// Handles are built from bare UUIDs with no state id, and
									// fetchCompleteItems retrieves all of them in one call.
									handles.add((IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(elementUUID, null));
								}
								initialPromos = (List<IBuildDefinition>) repo.itemManager().fetchCompleteItems(handles, 0, null);
								((ArrayList<Object>) fPromotionsOverrideTable.getInput()).addAll(initialPromos);

							}
							return org.eclipse.core.runtime.Status.OK_STATUS;

						}
						catch (TeamRepositoryException e) {
							// A repository failure ends the job with an error status carrying the
							// exception, and the table is left unchanged.
							return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
						}
					}
				};
		job.schedule();
		// The done callback posts a refresh to the UI thread, which posts it once more through the
		// table's display; each step skips its work if the table has been disposed.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Refresh the table
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (fPromotionsOverrideTable.getTable().isDisposed())
							return;
						Display display = fPromotionsOverrideTable.getTable().getDisplay();
						if (display != null) {
							display.asyncExec(new Runnable() {
								public void run() {
									if (fPromotionsOverrideTable.getTable().isDisposed())
										return;
									fPromotionsOverrideTable.refresh();
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * Bold variant of the default font from the shared JFace registry, which owns the font, so it
	 * is not disposed here.
	 */
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

}
