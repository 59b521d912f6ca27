/*
 * Builds the general page of a build definition editor: a description field, an ignore-warnings
 * checkbox, an optional breadcrumb of containing folders, a table of the build engines that
 * support the definition, and a build result pruning policy. Every edit is written straight into
 * the definition working copy (fWorkingCopy) and marks the page dirty. Engine state lives in maps
 * keyed by engine id: every known engine, the engines changed and still to be saved, and each
 * engine's project area name. The table's input is a list of engine ids that the add, create and
 * remove paths keep in step with the maps. initializeBuildEngines fills the table and enables the
 * engine buttons after createContent, buildEngineSaved clears saved engines from the pending set,
 * and validate sets the page's error and warning status.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResultPruningPolicy;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.actions.EditBuildEngineActionDelegate;
import com.ibm.team.build.internal.ui.dialogs.AddBuildEnginesDialog2;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.internal.ui.wizards.buildengine.NewBuildEngineWizard;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * General configuration page in build definition editor.
 * 
 */
@SuppressWarnings("restriction")
public class GeneralConfigurationEditor extends BasicConfigurationElementEditor {

	/**
	 * Monitoring threshold given to every engine made by createBuildEngine.
	 */
	private static final int MONITORING_THRESHOLD_DEFAULT = 3;
	/**
	 * Width hint, in pixels, of the two pruning count text fields.
	 */
	private static final int TEXT_FIELD_WIDTH_NUMBER = 25;

	private Section fGeneralSection;
	private Section fPruningSection;
	private Section fBuildEnginesSection;

	protected Text fDescriptionText;
	protected Label fSuccessfulResultsToKeepLabel;
	protected Text fSuccessfulResultsToKeepText;
	protected Label fFailedResultsToKeepLabel;
	protected Text fFailedResultsToKeepText;
	protected Button fPruneButton;
	protected Button fIgnoreWarningsButton;
	protected TableViewer fBuildEnginesTableViewer;
	protected Button fAddBuildEnginesButton;
	protected Button fCreateEngineButton;
	protected Button fRemoveBuildEngineButton;

	/**
	 * Name of the definition's project area. An engine whose project matches it is listed by bare
	 * id, and new engines are recorded under it.
	 */
	protected String fBuildProjectAreaName;
	/**
	 * Stays null until fetchBuildProjectAreaItemId resolves it. It is also left unchanged when
	 * that fetch fails, so the add dialog can receive null.
	 */
	protected String fBuildProjectAreaItemId = null;

	private FormToolkit fToolkit;
	private CLabel fProjectAreaFolderLabel;

	/**
	 * Containing folder pairs, innermost first; createFolderComposite draws them in reverse. While
	 * this is null the breadcrumb shows the pending text instead.
	 */
	private IBuildItemNamePair[] fFolderPairs;

	/**
	 * Count of all engines, supplied by initializeBuildEngines. It drives the add button's
	 * warnings and the choice made in createOrAssociateDefaultBuildEngine.
	 */
	private int fTotalEnginesSize = 0;

	/**
	 * Reset to false by initializeBuildEngines. While it is false, the add button fetches every
	 * engine in a background job before opening its dialog.
	 */
	private boolean allBuildEnginesFetched = false;

	/**
	 * When true, createFolderComposite attaches the uncategorized warning to the project area
	 * label.
	 */
	private boolean fFolderWarningState;

	/**
	 * Every engine this page knows, keyed by engine id; changed engines are stored here as their
	 * working copies.
	 */
	protected Map<String, IBuildEngine> fBuildEngines = new HashMap<String, IBuildEngine>();

	/** IBuildEngines that we will save at the end */
	private Map<String, IBuildEngine> fChangedBuildEngines = new HashMap<String, IBuildEngine>();

	/** Maps engines to either a project name, or null if it's in no project */
	private Map<String, String> fEngineIdToProject = new HashMap<String, String>();

	/**
	 * Ids of engines that support this definition, and the same list object given to the table as
	 * input. Code that adds to or removes from the viewer also updates this list.
	 */
	private List<String> fSupportingBuildEngineIds;

	/**
	 * Stays null unless the folder preference is on, which is why refreshFolderComposite checks
	 * it.
	 */
	private Composite fFolderComposite;

	public GeneralConfigurationEditor(String id, String title) {
		super(id, title);
	}

	/**
	 * Lays out the three sections in a two-column table-wrap layout. The engine section must be
	 * built before initializeBuildEngines can fill its table.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;
		TableWrapLayout layout = new TableWrapLayout();

		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 15;
		parent.setLayout(layout);

		createGeneralSection(parent);
		createBuildEngineSection(parent);
		createPruningPolicySection(parent);
	}

	/**
	 * Gives each section client a grid of the spanned column count, with margins of 5 left, 5
	 * right, 12 top and 5 bottom.
	 */
	@Override
	protected Section createSection(Composite parent, String title, String description, boolean expand, int spanNumColumns) {
		Section section = super.createSection(parent, title, description, expand, spanNumColumns);

		// set section margins
		GridLayoutFactory.fillDefaults().numColumns(spanNumColumns).extendedMargins(5, 5, 12, 5).spacing(7, 5).applyTo((Composite) section.getClient());

		return section;
	}

	/**
	 * Only stores the pairs; refreshFolderComposite must be called to redraw the breadcrumb.
	 */
	protected void setFolderParentPairs(IBuildItemNamePair[] folderPairs) {
		fFolderPairs = folderPairs;
	}

	private void createGeneralSection(Composite parent) {
		// The section spans both columns of the page layout, while its client grid has three
		// columns.
		fGeneralSection = createSection(parent, BuildDefinitionEditorMessages.BuildDefinitionEditor_GENERAL_INFORMATION_TITLE,
				BuildDefinitionEditorMessages.BuildDefinitionEditor_GENERAL_INFORMATION_DESCRIPTION, false, 3);

		Composite composite = (Composite) fGeneralSection.getClient();
		fGeneralSection.setLayoutData(new TableWrapData(256, 256, 1, 2));

		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		gridData.horizontalSpan = 2;
		gridData.widthHint = 200;

		// The breadcrumb is shown only when the "show_build_folders" preference is on and the
		// definition is not an enterprise definition. Otherwise fFolderComposite stays null.
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		boolean showFolderConfiguration = preferenceStore.getBoolean("show_build_folders"); //$NON-NLS-1$
		if(showFolderConfiguration && !EnterpriseHelper.isEnterpriseDefinition(fWorkingCopy)) {
			Label folderLabel = fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_CONTAINING_FOLDER_LABEL);
			folderLabel.setLayoutData(gridData);
			fFolderComposite = fToolkit.createComposite(composite);
			fFolderComposite.setBackground(null);
			GridData compositeGridData = new GridData();
			compositeGridData.horizontalSpan = 6;
			compositeGridData.widthHint = 700;
			fFolderComposite.setLayoutData(compositeGridData);
			RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
			rowLayout.center = true;
			fFolderComposite.setLayout(rowLayout);
			createFolderComposite();
		}

		Label label = fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_DESCRIPTION_LABEL);
		gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		label.setLayoutData(gridData);

		// The field starts with the stored description. Every keystroke writes the trimmed text
		// back, so leading and trailing spaces are never saved.
		fDescriptionText = fToolkit.createText(composite, fWorkingCopy.getDescription(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		gridData.heightHint = 60;
		gridData.horizontalSpan = 2;
		fDescriptionText.setLayoutData(gridData);
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fWorkingCopy.setDescription(fDescriptionText.getText().trim());
				setDirty(true);
			}
		});

		// An empty three-column label puts a blank row between the description and the checkbox.
		Label spacingLabel = fToolkit.createLabel(composite, ""); //$NON-NLS-1$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		spacingLabel.setLayoutData(gridData);

		fIgnoreWarningsButton = fToolkit.createButton(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_IGNORE_WARNINGS, SWT.CHECK);
		fIgnoreWarningsButton.setToolTipText(BuildDefinitionEditorMessages.BuildDefinitionEditor_IGNORE_WARNINGS_TOOLTIP);
		fIgnoreWarningsButton.setSelection(fWorkingCopy.isIgnoreWarnings());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		fIgnoreWarningsButton.setLayoutData(gridData);
		fIgnoreWarningsButton.addSelectionListener(getIgnoreWarningsButtonListener());
	}

	/**
	 * The label is always created in fFolderComposite, whatever composite is passed in.
	 */
	private CLabel createRightArrowLabel(Composite parent) {
		CLabel label = new CLabel(fFolderComposite, SWT.NONE);
		label.setImage(BuildUIPlugin.getImage("icons/obj16/arrow_right_obj.gif")); //$NON-NLS-1$
		return label;
	}

	/**
	 * Rebuilds the breadcrumb from scratch, so it can be called again after the folder pairs or
	 * the warning state change.
	 */
	private void createFolderComposite() {
		// Old labels are disposed first; otherwise every refresh would append a second copy of the
		// breadcrumb.
		for(Control child : fFolderComposite.getChildren()) {
			child.dispose();
		}
		fProjectAreaFolderLabel = new CLabel(fFolderComposite, SWT.NONE);
		if(fFolderPairs != null) {
			fProjectAreaFolderLabel.setImage(BuildUIPlugin.getImage("icons/obj16/projectarea_obj.gif")); //$NON-NLS-1$
			fProjectAreaFolderLabel.setText(fBuildProjectAreaName);
			createRightArrowLabel(fFolderComposite);
			CLabel label = new CLabel(fFolderComposite, SWT.NONE);
			label.setImage(BuildUIPlugin.getImage("icons/obj16/builds_obj.gif")); //$NON-NLS-1$
			label.setText(Messages.BuildDomainContentProvider_BUILD_DOMAIN_NODE);
			// An empty array shows only the project area and the build node, with no trailing
			// arrow.
			if(fFolderPairs.length > 0) {
				createRightArrowLabel(fFolderComposite);
				// The array is read from its last entry to its first, with an arrow between
				// entries. With two pairs the order is: project area, build node, pair 1, pair 0.
				for(int i = fFolderPairs.length - 1; i >= 0; i--) {
					CLabel folderLabel = new CLabel(fFolderComposite, SWT.NONE);
					folderLabel.setImage(BuildUIPlugin.getImage("icons/obj16/mybuilds_obj.gif")); //$NON-NLS-1$
					folderLabel.setText(fFolderPairs[i].getName());
					if(i > 0) {
						createRightArrowLabel(fFolderComposite);
					}
				}
			}
		} else {
			fProjectAreaFolderLabel.setText(BuildUIMessages.PendingUpdateAdapter_PENDING);
		}

		// The warning is tied to the project area label, which is recreated on each rebuild, so it
		// is added or removed again every time.
		if(fFolderWarningState) {
			addWarningMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_UNCATEGORIZED_DECORATOR_WARNING_MESSAGE,
					BuildDefinitionEditorMessages.GeneralConfigurationEditor_UNCATEGORIZED_DECORATOR_WARNING_MESSAGE, fProjectAreaFolderLabel);
		} else {
			removeMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_UNCATEGORIZED_DECORATOR_WARNING_MESSAGE, fProjectAreaFolderLabel);
		}
		// The layout is redone because the children were just replaced.
		fFolderComposite.layout(true);
	}

	/**
	 * Does nothing when the breadcrumb was never created or has been disposed.
	 */
	protected void refreshFolderComposite() {
		if(fFolderComposite != null && !fFolderComposite.isDisposed()) {
			createFolderComposite();
		}
	}

	/**
	 * The table's input is a list of engine id Strings, so the label provider, comparator and open
	 * listener all receive ids, not engines.
	 */
	protected void createBuildEngineSection(Composite parent) {
		fBuildEnginesSection = createSection(parent, BuildDefinitionEditorMessages.GeneralConfigurationEditor_SUPPORTING_ENGINES_TITLE,
				BuildDefinitionEditorMessages.GeneralConfigurationEditor_SUPPORTING_ENGINES_DESC, false, 2);

		Composite composite = (Composite) fBuildEnginesSection.getClient();

		// The border style is set on the shared toolkit before the table is created, so the table
		// gets a border.
		fToolkit.setBorderStyle(SWT.BORDER);
		Table table = fToolkit.createTable(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

		// The table height should have at least 10 lines or take the available
		// vertical space.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(120, table.getItemHeight() * 10).applyTo(table);

		fBuildEnginesTableViewer = new TableViewer(table);
		fBuildEnginesTableViewer.setContentProvider(new ArrayContentProvider());
		fBuildEnginesTableViewer.setLabelProvider(getLabelProvider());
		fBuildEnginesTableViewer.setComparator(getComparator());
		// fBuildEngines may still be empty at this point; initializeBuildEngines later sets a
		// fresh list as input.
		fBuildEnginesTableViewer.setInput(getSupportingEngineIds());
		fBuildEnginesTableViewer.addOpenListener(getOpenListener());

		createButtonBar(composite);
	}

	/**
	 * Supplies each id's project name, and the definition's own project name, to the shared build
	 * item comparator.
	 */
	protected ViewerComparator getComparator() {
		return new AbstractBuildItemViewerComparator() {

			@Override
			protected String getProject(Object element) {
				return fEngineIdToProject.get(element);
			}

			@Override
			protected String getTopProject() {
				return fBuildProjectAreaName;
			}
		};
	}

	/**
	 * Every row shares one engine icon; the text comes from formatText using the id's recorded
	 * project name.
	 */
	protected LabelProvider getLabelProvider() {
		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return BuildUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$
			}

			@Override
			public String getText(Object element) {
				if(element instanceof String) {
					String engineId = (String) element;
					String projectAreaName = fEngineIdToProject.get(engineId);
					return formatText(engineId, projectAreaName);
				}

				return super.getText(element);
			}
		};
		return labelProvider;
	}

	/**
	 * Formats text for build engine if it's extended
	 */
	private String formatText(String engineId, String projectAreaName) {
		// Worked cases: id "e1" with a project equal to fBuildProjectAreaName gives "e1"; a
		// different project gives EXTENDED_LABEL bound with "e1" and that project; a null project
		// binds the unknown project area text instead. A null id gives null.
		if(engineId != null) {

			if(projectAreaName != null) {
				if(projectAreaName.equals(fBuildProjectAreaName)) {
					return engineId;
				} else {
					return NLS.bind(BuildUIMessages.EXTENDED_LABEL, engineId, projectAreaName);
				}
			} else {
				return NLS.bind(BuildUIMessages.EXTENDED_LABEL, engineId, BuildUIMessages.UNKNOWN_PROJECT_AREA);
			}
		}
		return null;
	}

	/**
	 * Double-click opens the engine editor only when exactly one row is selected and that engine
	 * is already stored (not a new item). Otherwise it does nothing.
	 */
	protected IOpenListener getOpenListener() {
		return new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) fBuildEnginesTableViewer.getSelection();
				if(selection.size() == 1) {
					String engineId = (String) selection.getFirstElement();
					IBuildEngine buildEngine = fBuildEngines.get(engineId);
					if(buildEngine != null && !buildEngine.isNewItem()) {
						EditBuildEngineActionDelegate.run(buildEngine, getSite().getPage());
					}
				}
			}
		};
	}

	private void createPruningPolicySection(Composite parent) {
		fPruningSection = createSection(parent, BuildDefinitionEditorMessages.BuildDefinitionEditor_PRUNING_POLICY_TITLE,
				BuildDefinitionEditorMessages.BuildDefinitionEditor_PRUNING_POLICY_DESCRIPTION, false, 2);

		Composite composite = (Composite) fPruningSection.getClient();

		// The checkbox and both count fields start from the stored policy. Both count labels and
		// fields are disabled while pruning is off.
		IBuildResultPruningPolicy policy = fWorkingCopy.getBuildResultPruningPolicy();

		fPruneButton = fToolkit.createButton(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_PRUNE_BUILD_RESULTS_CHECKBOX_LABEL, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		fPruneButton.setLayoutData(gridData);
		fPruneButton.setSelection(policy.isEnabled());
		fPruneButton.addSelectionListener(getPruningButtonListener());

		fSuccessfulResultsToKeepLabel = fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_SUCCESSFUL_BUILDS_LABEL);
		gridData = new GridData();
		gridData.horizontalIndent = 15;
		fSuccessfulResultsToKeepLabel.setLayoutData(gridData);
		fSuccessfulResultsToKeepLabel.setEnabled(fPruneButton.getSelection());

		fSuccessfulResultsToKeepText = fToolkit.createText(composite, String.valueOf(policy.getSuccessfulResultsToKeep()), SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(TEXT_FIELD_WIDTH_NUMBER, -1);
		fSuccessfulResultsToKeepText.setLayoutData(gridData);
		fSuccessfulResultsToKeepText.setEnabled(fPruneButton.getSelection());
		// validate runs before the policy is updated. The count is written only when the text is a
		// positive int, so an invalid entry leaves the previous count in the policy while the page
		// is still marked dirty.
		fSuccessfulResultsToKeepText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
				if(isPositiveInteger(fSuccessfulResultsToKeepText.getText())) {
					fWorkingCopy.getBuildResultPruningPolicy().setSuccessfulResultsToKeep(Integer.parseInt(fSuccessfulResultsToKeepText.getText()));
				}
				setDirty(true);
			}
		});

		fFailedResultsToKeepLabel = fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_FAILED_BUILDS_LABEL);
		gridData = new GridData();
		gridData.horizontalIndent = 15;
		fFailedResultsToKeepLabel.setLayoutData(gridData);
		fFailedResultsToKeepLabel.setEnabled(fPruneButton.getSelection());

		fFailedResultsToKeepText = fToolkit.createText(composite, String.valueOf(policy.getFailedResultsToKeep()), SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(TEXT_FIELD_WIDTH_NUMBER, -1);
		fFailedResultsToKeepText.setLayoutData(gridData);
		fFailedResultsToKeepText.setEnabled(fPruneButton.getSelection());
		// Same rule as the successful count: only positive ints reach the policy.
		fFailedResultsToKeepText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
				if(isPositiveInteger(fFailedResultsToKeepText.getText())) {
					fWorkingCopy.getBuildResultPruningPolicy().setFailedResultsToKeep(Integer.parseInt(fFailedResultsToKeepText.getText()));
				}
				setDirty(true);
			}
		});
	}

	/**
	 * Copies the pending engines into a new array, so callers can hold the result while
	 * fChangedBuildEngines keeps changing.
	 */
	protected IBuildEngine[] getBuildEnginesToSave() {
		List<IBuildEngine> enginesToSave = new LinkedList<IBuildEngine>();
		enginesToSave.addAll(fChangedBuildEngines.values());
		return enginesToSave.toArray(new IBuildEngine[enginesToSave.size()]);
	}

	/**
	 * Matches by item id and returns the handle stored on the engine itself, so the caller's
	 * remove call deletes that exact entry. Returns null when the engine does not list the
	 * definition.
	 */
	private IBuildDefinitionHandle getSupportedDefinition(IBuildEngine buildEngine, IBuildDefinitionHandle definition) {
		IBuildDefinitionHandle matchingDefinition = null;
		Iterator iter = buildEngine.getSupportedBuildDefinitions().iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			IBuildDefinitionHandle supportedDefinition = (IBuildDefinitionHandle) o;
			if(supportedDefinition.getItemId().equals(definition.getItemId())) {
				matchingDefinition = supportedDefinition;
				break;
			}
		}
		return matchingDefinition;
	}

	/**
	 * Updates fChangedBuildEngines to have the list of build engines to update, based on whether build engines were selected or deselected with the Add Build
	 * Engines button.
	 * 
	 * @param changedIds
	 */
	protected void updateChangedBuildEngines(Set<String> changedIds) {
		// Each id is toggled. If the engine's working copy already lists this definition, the
		// definition is removed; otherwise it is added. For example, with {a, b} where only a
		// supports the definition, a leaves the table and b joins it. An empty set changes nothing
		// and leaves the page clean.
		if(changedIds.size() > 0) {

			for(String engineId : changedIds) {
				// Ids with no known engine are skipped silently.
				if(fBuildEngines.get(engineId) != null) {
					IBuildEngine buildEngine = (IBuildEngine) ((IBuildEngine) fBuildEngines.get(engineId)).getWorkingCopy();

					IBuildDefinitionHandle matchingSupportedDefinition = getSupportedDefinition(buildEngine, fWorkingCopy);
					if(matchingSupportedDefinition == null) {
						buildEngine.getSupportedBuildDefinitions().add(fWorkingCopy);

						fChangedBuildEngines.put(engineId, buildEngine);
						fSupportingBuildEngineIds.add(engineId);
						fBuildEnginesTableViewer.add(engineId);
					} else {
						buildEngine.getSupportedBuildDefinitions().remove(matchingSupportedDefinition);

						// An unsaved new engine that no longer supports the definition is dropped
						// from the pending set entirely, so it is never saved. A stored engine
						// stays pending so its removal is saved.
						if(buildEngine.isNewItem()) {
							fChangedBuildEngines.remove(engineId);
						} else {
							fChangedBuildEngines.put(engineId, buildEngine);
						}

						fSupportingBuildEngineIds.remove(engineId);
						fBuildEnginesTableViewer.remove(engineId);
					}
					// The working copy replaces the cached engine, so a later toggle of the same
					// id works on the edited copy.
					fBuildEngines.put(engineId, buildEngine);
				}
			}

			setDirty(true);
			validate();
		}
	}

	/**
	 * Replaces the list object on each call, so earlier references to the old list stop matching
	 * the table input.
	 */
	protected List<String> getSupportingEngineIds() {
		fSupportingBuildEngineIds = new LinkedList<String>();
		for(IBuildEngine supportingBuildEngine : getSupportingEngines()) {
			fSupportingBuildEngineIds.add(supportingBuildEngine.getId());
		}
		return fSupportingBuildEngineIds;
	}

	/**
	 * Checks every known engine by item id. An engine is added once for each of its handles that
	 * matches this definition.
	 */
	public List<IBuildEngine> getSupportingEngines() {
		List<IBuildEngine> supportingBuildEngines = new LinkedList<IBuildEngine>();
		for(IBuildEngine buildEngine : fBuildEngines.values()) {
			for(Object o : buildEngine.getSupportedBuildDefinitions()) {
				IBuildDefinitionHandle definition = (IBuildDefinitionHandle) o;
				if(definition.getItemId().equals(fWorkingCopy.getItemId())) {
					supportingBuildEngines.add(buildEngine);
				}
			}
		}
		return supportingBuildEngines;
	}

	private void createButtonBar(Composite parent) {
		// All three buttons are created disabled; initializeBuildEngines enables them once engines
		// are loaded.
		Composite buttonParent = fToolkit.createComposite(parent);
		buttonParent.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		buttonParent.setLayout(new GridLayout(1, false));
		fCreateEngineButton = fToolkit.createButton(buttonParent, BuildDefinitionEditorMessages.GeneralConfigurationEditor_CREATE_ENGINE, SWT.PUSH);
		fCreateEngineButton.addSelectionListener(getCreateNewEngineListener());
		fCreateEngineButton.setEnabled(false);

		fAddBuildEnginesButton = fToolkit.createButton(buttonParent, BuildDefinitionEditorMessages.GeneralConfigurationEditor_ADD_ENGINES, SWT.PUSH);
		fAddBuildEnginesButton.setEnabled(false);
		fAddBuildEnginesButton.addSelectionListener(getAddBuildEnginesListener());

		fRemoveBuildEngineButton = fToolkit.createButton(buttonParent, BuildDefinitionEditorMessages.GeneralConfigurationEditor_REMOVE_ENGINE, SWT.PUSH);
		fRemoveBuildEngineButton.addSelectionListener(getRemoveEngineListener());
		fRemoveBuildEngineButton.setEnabled(false);

		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fCreateEngineButton), SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fCreateEngineButton);
		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fAddBuildEnginesButton), SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fAddBuildEnginesButton);
		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fRemoveBuildEngineButton), SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fRemoveBuildEngineButton);
	}

	/**
	 * All selected rows already support the definition, so the toggle in updateChangedBuildEngines
	 * removes each of them.
	 */
	protected SelectionAdapter getRemoveEngineListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selectedEngines = (IStructuredSelection) fBuildEnginesTableViewer.getSelection();
				if(selectedEngines != null && selectedEngines.size() > 0) {
					Set<String> selectedEnginesSet = new HashSet<String>(Arrays.asList(selectedEngines.toArray()));
					updateChangedBuildEngines(selectedEnginesSet);
				}
			}
		};
	}

	protected SelectionAdapter getAddBuildEnginesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// check to see if there are already any engines available in the project area
				if(fTotalEnginesSize <= 0) {
					openNoBuildEnginesWarningDialog();
					return;
				}

				// if all available build engines are already added
				if(fTotalEnginesSize == fSupportingBuildEngineIds.size()) {
					openAllBuildEnginesAlreadyAddedWarningDialog();
				} else {
					// check to see if all build engines have been fetched
					if(!allBuildEnginesFetched) {
						// The first open fetches the project area id and every engine in a
						// background job. The dialog is then opened through syncExec, because SWT
						// dialogs must run on the display thread.
						Job fetchBuildEnginesJob = new Job(BuildDefinitionEditorMessages.BuildDefinitionEditor_FETCHING_BUILD_ENGINES) {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								fetchBuildProjectAreaItemId(monitor);
								fetchAllBuildEngines(monitor);

								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										AddBuildEnginesDialog2 addBuildEnginesDialog = getAddBuildEnginesDialog(fBuildProjectAreaItemId);

										if(addBuildEnginesDialog.open() == Window.OK) {
											updateChangedBuildEngines(addBuildEnginesDialog.getChangedBuildEngineIds());
										}
									}
								});

								return Status.OK_STATUS;
							}
						};
						fetchBuildEnginesJob.schedule(); // start as soon as possible
					} else {
						AddBuildEnginesDialog2 addBuildEnginesDialog = getAddBuildEnginesDialog(fBuildProjectAreaItemId);

						if(addBuildEnginesDialog.open() == Window.OK) {
							updateChangedBuildEngines(addBuildEnginesDialog.getChangedBuildEngineIds());
						}
					}
				}
			}
		};
	}

	/**
	 * The process area is fetched in full to reach its project area handle. On a repository error,
	 * or when nothing resolves, fBuildProjectAreaItemId keeps its previous value. The monitor
	 * argument is not passed to the fetch.
	 */
	protected void fetchBuildProjectAreaItemId(IProgressMonitor monitor) {
		// Get the build project area itemId
		IProcessArea fetchedProcessArea = null;
		try {
			fetchedProcessArea = (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(fWorkingCopy.getProcessArea(), IItemManager.DEFAULT, null);
		} catch(TeamRepositoryException e1) {
			fetchedProcessArea = null;
		}
		IProjectAreaHandle projectArea = null;
		if(fetchedProcessArea != null) {
			projectArea = fetchedProcessArea.getProjectArea();
			if(projectArea != null) {
				fBuildProjectAreaItemId = ((IProjectAreaHandle) projectArea).getItemId().getUuidValue();
			}
		}
	}

	/**
	 * The flag is set before the fetch, so later clicks open the dialog directly even when this
	 * fetch logs an error.
	 */
	protected void fetchAllBuildEngines(IProgressMonitor monitor) {
		allBuildEnginesFetched = true;

		IItemManager itemManager = getTeamRepository().itemManager();

		// Create remote item query
		IItemQuery queryBuildEngines = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);

		// Queries every build engine and reads the results in pages of up to 512 handles, fetching
		// each page in full with REFRESH.
		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(getBuildClient(), queryBuildEngines, IQueryService.EMPTY_PARAMETERS);

		LinkedList<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();
		try {
			while(iter.hasNext(monitor)) {
				List<IBuildEngineHandle> buildEngineHandles = iter.next(512, monitor);
				buildEngines.addAll(itemManager.fetchCompleteItems(buildEngineHandles, IItemManager.REFRESH, monitor));
			}

		} catch(TeamRepositoryException e1) {
			BuildUIPlugin.log(e1);
		}

		// remove any null proxies.
		for(Iterator minsIter = buildEngines.iterator(); minsIter.hasNext();) {
			Object next = minsIter.next();
			if(next == null)
				minsIter.remove();
		}

		// build up the table from the build engines saved
		for(Iterator buildEnginesIter = buildEngines.iterator(); buildEnginesIter.hasNext();) {
			IBuildEngine buildEngine = (IBuildEngine) buildEnginesIter.next();
			// Fetched engines are stored under their ids, replacing any entry with the same id.
			fBuildEngines.put(buildEngine.getId(), buildEngine);
		}

		// save the build engine project names associated with the build engine ids
		try {
			// Project names are merged into the existing map, so names recorded earlier for other
			// ids stay in place.
			fEngineIdToProject.putAll(fetchIdToProjectName(fBuildEngines, monitor));
		} catch(TeamRepositoryException e) {
			BuildUIPlugin.log(e);
			e.printStackTrace();
		}
	}

	private ITeamBuildClient getBuildClient() {
		return ClientFactory.getTeamBuildClient(getTeamRepository());
	}

	protected SelectionAdapter getCreateNewEngineListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The process area is fetched synchronously on the display thread with no monitor.
				// If the fetch fails, the click does nothing.
				IProcessArea fetchedProcessArea = null;
				try {
					fetchedProcessArea = (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(fWorkingCopy.getProcessArea(), IItemManager.DEFAULT, null);
				} catch(TeamRepositoryException e1) {
					fetchedProcessArea = null;
				}

				if(fetchedProcessArea != null) {
					NewBuildEngineWizard wizard = createNewBuildEngineWizard(fetchedProcessArea);
					WizardDialog dialog = createNewBuildEngineWizardDialog(fCreateEngineButton.getShell(), wizard);
					// Only a finished wizard adds its engine; cancelling leaves the page
					// unchanged.
					if(dialog.open() == Window.OK) {
						addBuildEngine(wizard.getBuildEngine());
					}
				}
			}
		};
	}

	/**
	 * Creates a new IBuildEngine with the given engine Id, for the same process area as the build definition, and adds it to this page.
	 * 
	 * @param engineId
	 * @return the created build engine
	 */
	protected IBuildEngine createBuildEngine(String engineId) {
		// The engine starts active, in the definition's process area, with the default monitoring
		// threshold. It is added to the page right away, so the caller receives an engine that is
		// already in the table and pending save.
		IBuildEngine createdEngine = BuildItemFactory.createBuildEngine();
		createdEngine.setId(engineId);
		createdEngine.setProcessArea(fWorkingCopy.getProcessArea());
		createdEngine.setActive(true);
		createdEngine.setMonitoringThreshold(MONITORING_THRESHOLD_DEFAULT);
		addBuildEngine(createdEngine);
		return createdEngine;
	}

	/**
	 * Records the engine in every map and in the table, tagged with the current project name. It
	 * requires fSupportingBuildEngineIds to exist, which createBuildEngineSection ensures.
	 */
	private void addBuildEngine(IBuildEngine buildEngine) {
		buildEngine.getSupportedBuildDefinitions().add(fWorkingCopy);
		fBuildEngines.put(buildEngine.getId(), buildEngine);
		fChangedBuildEngines.put(buildEngine.getId(), buildEngine);
		fEngineIdToProject.put(buildEngine.getId(), getCurrentProjectAreaName());
		fSupportingBuildEngineIds.add(buildEngine.getId());
		fBuildEnginesTableViewer.add(buildEngine.getId());
		setDirty(true);
		validate();
	}

	/**
	 * Turns an existing engine into a working copy that lists this definition, and queues it for
	 * save. Unlike addBuildEngine it leaves fSupportingBuildEngineIds alone; its one caller,
	 * initializeBuildEngines, rebuilds that list right afterward.
	 */
	private IBuildEngine addSupportedDefinition(String buildEngineId) {
		IBuildEngine oldBuildEngine = fBuildEngines.get(buildEngineId);
		IBuildEngine buildEngine = (IBuildEngine) oldBuildEngine.getWorkingCopy();
		buildEngine.getSupportedBuildDefinitions().add(fWorkingCopy);
		fBuildEngines.put(buildEngine.getId(), buildEngine);
		fChangedBuildEngines.put(buildEngine.getId(), buildEngine);
		fBuildEnginesTableViewer.add(buildEngine.getId());
		setDirty(true);
		return buildEngine;
	}

	/**
	 * The dialog receives the live maps and id list, not copies.
	 */
	protected AddBuildEnginesDialog2 getAddBuildEnginesDialog(String buildProjectAreaItemId) {

		return new AddBuildEnginesDialog2(fCreateEngineButton.getShell(), fEngineIdToProject, fSupportingBuildEngineIds, getCurrentProjectAreaName(), fBuildEngines,
				getTeamRepository(), buildProjectAreaItemId);
	}

	protected void openNoBuildEnginesWarningDialog() {
		MessageDialog.openWarning(fCreateEngineButton.getShell(), BuildDefinitionEditorMessages.GeneralConfigurationEditor_NO_ENGINES_WARNING_TITLE,
				BuildDefinitionEditorMessages.GeneralConfigurationEditor_NO_ENGINES_WARNING_MESSAGE);
	}

	protected void openAllBuildEnginesAlreadyAddedWarningDialog() {
		MessageDialog.openWarning(fCreateEngineButton.getShell(), BuildDefinitionEditorMessages.GeneralConfigurationEditor_NO_ENGINES_WARNING_TITLE,
				BuildDefinitionEditorMessages.GeneralConfigurationEditor_ALL_ENGINES_ADDED_WARNING_MESSAGE);
	}

	/**
	 * Returns false only when a pruning count is not a positive int. Warnings about missing or
	 * mismatched engines affect the page status indicator but not the return value.
	 */
	@Override
	public boolean validate() {
		boolean valid = true;
		boolean warning = false;

		if(!fPruneButton.getSelection()) {
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, fSuccessfulResultsToKeepText);
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, fFailedResultsToKeepText);
		}

		// Both counts must be between 1 and Integer.MAX_VALUE. The error text is bound with that
		// upper limit.
		if(isPositiveInteger(fSuccessfulResultsToKeepText.getText())) {
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, fSuccessfulResultsToKeepText);
		} else {
			addErrorMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER,
					NLS.bind(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, Integer.MAX_VALUE), fSuccessfulResultsToKeepText);
			valid = false;
		}

		if(isPositiveInteger(fFailedResultsToKeepText.getText())) {
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, fFailedResultsToKeepText);
		} else {
			addErrorMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER,
					NLS.bind(BuildDefinitionEditorMessages.BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER, Integer.MAX_VALUE), fFailedResultsToKeepText);
			valid = false;
		}

		// An empty engine list raises a warning, not an error.
		if(fSupportingBuildEngineIds == null || fSupportingBuildEngineIds.size() == 0) {
			addWarningMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_WARNING_NO_SUPPORTING_BUILD_ENGINES,
					BuildDefinitionEditorMessages.BuildDefinitionEditor_WARNING_NO_SUPPORTING_BUILD_ENGINES, fBuildEnginesTableViewer.getControl());
			warning = true;
		} else {
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_WARNING_NO_SUPPORTING_BUILD_ENGINES, fBuildEnginesTableViewer.getControl());
		}

		// The definition falls into one of four kinds. The fourth, htjb, means none of the three
		// named kinds.
		boolean jbeDefinition = BuildEngineHelper.isBrinoNixDefinition(fWorkingCopy);
		boolean beDefinition = BuildEngineHelper.isBuildAgentDefinition(fWorkingCopy);
		boolean isHudsonDefinition = BuildEngineHelper.isHudsonDefinition(fWorkingCopy);
		boolean htjbDefinition = !jbeDefinition && !beDefinition && !isHudsonDefinition;

		boolean jbeExpected = false;
		boolean beExpected = false;
		boolean hudsonExpected = false;
		boolean htjbExpected = false;

		// warn about each supporting engine whose type does not match the definition's type
		for(String engineId : fSupportingBuildEngineIds) {
			IBuildEngine engine = fBuildEngines.get(engineId);
			boolean jbeEngine = BuildEngineHelper.isBrinoNixEngine(engine);
			boolean beEngine = BuildEngineHelper.isBuildAgentEngine(engine);
			boolean hudsonEngine = BuildEngineHelper.isHudsonEngine(engine);
			boolean htjbEngine = !jbeEngine && !beEngine && !hudsonEngine;

			if(jbeDefinition && !jbeEngine) {
				addWarningMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_BrinoNixEngineExpected, NLS.bind(
						BuildDefinitionEditorMessages.GeneralConfigurationEditor_BrinoNixEngineExpected, engine.getId()), fBuildEnginesTableViewer.getControl());
				jbeExpected = true;
				warning = true;
			} else if(beDefinition && !beEngine) {
				addWarningMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_BuildAgentEngineExpected, NLS.bind(
						BuildDefinitionEditorMessages.GeneralConfigurationEditor_BuildAgentEngineExpected, engine.getId()), fBuildEnginesTableViewer.getControl());
				beExpected = true;
				warning = true;
			} else if(isHudsonDefinition && !hudsonEngine) {
				addWarningMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_HudsonEngineExpected, NLS.bind(
						BuildDefinitionEditorMessages.GeneralConfigurationEditor_HudsonEngineExpected, engine.getId()), fBuildEnginesTableViewer.getControl());
				hudsonExpected = true;
				warning = true;
			} else if(htjbDefinition && !htjbEngine) {
				addWarningMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_JazzBuildEngineExpected, NLS.bind(
						BuildDefinitionEditorMessages.GeneralConfigurationEditor_JazzBuildEngineExpected, engine.getId()), fBuildEnginesTableViewer.getControl());
				htjbExpected = true;
				warning = true;
			}
		}

		// Each mismatch warning not raised in this pass is cleared, so a warning disappears once
		// its mismatched engine is gone.
		if(!jbeExpected) {
			removeMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_BrinoNixEngineExpected, fBuildEnginesTableViewer.getControl());
		}

		if(!beExpected) {
			removeMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_BuildAgentEngineExpected, fBuildEnginesTableViewer.getControl());
		}

		if(!hudsonExpected) {
			removeMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_HudsonEngineExpected, fBuildEnginesTableViewer.getControl());
		}
		if(!htjbExpected) {
			removeMessage(BuildDefinitionEditorMessages.GeneralConfigurationEditor_JazzBuildEngineExpected, fBuildEnginesTableViewer.getControl());
		}

		setPageStatusIndicator(!valid, warning);

		return valid;
	}

	/**
	 * The checkbox updates the policy, revalidates, and then enables or disables both count labels
	 * and fields to match.
	 */
	protected SelectionListener getPruningButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fWorkingCopy.getBuildResultPruningPolicy().setEnabled(fPruneButton.getSelection());
				validate();
				setDirty(true);
				fSuccessfulResultsToKeepLabel.setEnabled(fPruneButton.getSelection());
				fSuccessfulResultsToKeepText.setEnabled(fPruneButton.getSelection());
				fFailedResultsToKeepLabel.setEnabled(fPruneButton.getSelection());
				fFailedResultsToKeepText.setEnabled(fPruneButton.getSelection());
			}
		};
	}

	/**
	 * Only the working copy flag changes; validation is not rerun.
	 */
	protected SelectionListener getIgnoreWarningsButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fWorkingCopy.setIgnoreWarnings(fIgnoreWarningsButton.getSelection());
				setDirty(true);
			}
		};
	}

	/**
	 * @param number the String to check if it's an integer
	 * @return true if a String is a positive int, false otherwise
	 */
	private boolean isPositiveInteger(String number) {
		// Examples: "5" gives true; "0", "-3", "abc" and "" give false; "2147483648" overflows
		// int, throws, and gives false.
		int iVal = 0;
		try {
			iVal = Integer.parseInt(number);
			if(iVal <= 0) {
				return false;
			}
		} catch (NumberFormatException exception) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces the engine caches and makes fEngineIdToProject the caller's own map. The table is
	 * filled, the buttons enabled and validation run only when the table exists and is not
	 * disposed.
	 */
	protected void initializeBuildEngines(Collection<IBuildEngine> buildEngines, Map<String, String> engineIdToProjectName, String projectAreaName, boolean isFromScratch, int allBuildEnginesSize) {
		fBuildEngines.clear();
		fChangedBuildEngines.clear();
		allBuildEnginesFetched = false;
		fTotalEnginesSize = allBuildEnginesSize;
		for(IBuildEngine buildEngine : buildEngines) {
			fBuildEngines.put(buildEngine.getId(), buildEngine);
		}
		fEngineIdToProject = engineIdToProjectName;

		if(fBuildEnginesTableViewer != null && !fBuildEnginesTableViewer.getTable().isDisposed()) {
			// The project name is set before the default engine step, because addBuildEngine
			// records the engine under getCurrentProjectAreaName.
			fBuildProjectAreaName = projectAreaName;
			if(isFromScratch) {
				createOrAssociateDefaultBuildEngine();
			}
			// The input is rebuilt from fBuildEngines, so any default engine added above is
			// included.
			fBuildEnginesTableViewer.setInput(getSupportingEngineIds());
			fAddBuildEnginesButton.setEnabled(true);
			fCreateEngineButton.setEnabled(true);
			fRemoveBuildEngineButton.setEnabled(true);
			validate(); // does the warning apply?
		}
	}

	/**
	 * Maps each engine id to its project area name, or to null when the process area is neither a
	 * team nor a project area handle, or cannot be fetched. An empty map returns an empty result
	 * with no repository call.
	 */
	protected Map<String, String> fetchIdToProjectName(Map<String, IBuildEngine> idToItemMap, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<String, String> idToProjName = new HashMap<String, String>();
		if(idToItemMap.size() > 0) {
			List<ITeamAreaHandle> teamAreas = new ArrayList<ITeamAreaHandle>();
			List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();

			for(IBuildEngine item : idToItemMap.values()) {
				IProcessAreaHandle proc = item.getProcessArea();
				if(proc instanceof ITeamAreaHandle) {
					teamAreas.add((ITeamAreaHandle) proc);
				} else if(proc instanceof IProjectAreaHandle) {
					projectAreas.add((IProjectAreaHandle) proc);
				}
			}

			// Handles and fetched items are stored and looked up in this one map. Lookups by an
			// engine's handle rely on it finding the item stored there.
			ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea> map = new ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea>();

			// fetch the team areas first
			List tas = getPartialItemList(teamAreas, Collections.singletonList("projectArea"), monitor); //$NON-NLS-1$
			for(Iterator i = tas.iterator(); i.hasNext();) {
				ITeamArea ta = (ITeamArea) i.next();
				if(ta != null) {
					map.put(ta, ta);
					if(ta.getProjectArea() != null) {
						projectAreas.add(ta.getProjectArea());
					}
				}
			}

			List pas = getPartialItemList(projectAreas, Collections.singletonList("name"), monitor); //$NON-NLS-1$
			for(Iterator i = pas.iterator(); i.hasNext();) {
				IProjectArea pa = (IProjectArea) i.next();
				if(pa != null)
					map.put(pa, pa);
			}

			for(IBuildEngine item : idToItemMap.values()) {
				IProcessAreaHandle processArea = item.getProcessArea();
				IProcessArea processAreaObj = map.get(processArea);
				IProjectArea projectArea;
				// An engine in a team area takes the name of that team's project area; an engine
				// directly in a project area takes that project's name.
				if(processAreaObj instanceof ITeamArea) {
					projectArea = (IProjectArea) map.get(processAreaObj.getProjectArea());
				} else {
					projectArea = (IProjectArea) processAreaObj;
				}

				String name = (projectArea == null) ? null : projectArea.getName();
				idToProjName.put(item.getId(), name);
			}

			return idToProjName;
		} else {
			return idToProjName;
		}
	}

	/**
	 * Fetches only the named properties of the given handles, with the DEFAULT fetch flag.
	 */
	protected List getPartialItemList(List fulfill, List properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return getTeamRepository().itemManager().fetchPartialItems(fulfill, IItemManager.DEFAULT, properties, monitor);
	}

	/**
	 * The name is applied only when this page is the editor's general page.
	 */
	public void setProjectAreaName(BuildDefinitionEditor editor, String projectAreaName) {
		if(editor.getGeneralPage() == this) {
			fBuildProjectAreaName = projectAreaName;
		}
	}

	/**
	 * This method creates a default build engine if there isn't one, or associates the default engine with the current definition
	 */
	private void createOrAssociateDefaultBuildEngine() {
		// With no engines at all, a default engine is created and made to support the definition.
		// With exactly one engine that is the default, the definition is added to it. In every
		// other case nothing changes.
		IBuildEngine defaultEngine = fBuildEngines.get(IBuildEngine.DEFAULT_ENGINE_ID);
		if(fTotalEnginesSize == 0) { // must be default if from scratch/template
			IBuildEngine buildEngine = createBuildEngine(IBuildEngine.DEFAULT_ENGINE_ID);
			// createBuildEngine has already stored this engine; these puts write the same entries
			// again.
			fBuildEngines.put(buildEngine.getId(), buildEngine);
			fChangedBuildEngines.put(buildEngine.getId(), buildEngine);
		} else if(fTotalEnginesSize == 1 && defaultEngine != null) { // must be possible from template
			defaultEngine = addSupportedDefinition(defaultEngine.getId());
			fChangedBuildEngines.put(defaultEngine.getId(), defaultEngine);
		}
	}

	/**
	 * The saved engine replaces the cached one. The pending entry is found by item id, not by its
	 * id key, and only the first match is removed.
	 */
	protected void buildEngineSaved(IBuildEngine savedEngine) {
		fBuildEngines.put(savedEngine.getId(), savedEngine);

		for(Iterator<Map.Entry<String, IBuildEngine>> iter = fChangedBuildEngines.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, IBuildEngine> entry = iter.next();
			IBuildEngine buildEngine = entry.getValue();
			if(buildEngine.getItemId().equals(savedEngine.getItemId())) {
				iter.remove();
				break;
			}
		}
	}

	protected String getCurrentProjectAreaName() {
		return fBuildProjectAreaName;
	}

	protected boolean isUncategorizedWarningState() {
		return fFolderWarningState;
	}

	protected void setUncategorizedWarningState(boolean folderWarningState) {
		fFolderWarningState = folderWarningState;
	}

	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitiongeneral"; //$NON-NLS-1$
	}

	@Override
	public Control getFocusControl() {
		// The ignore-warnings checkbox takes focus when the page is focused.
		return fIgnoreWarningsButton;
	}

	protected Button getCreateBuildEngineButton() {
		return fCreateEngineButton;
	}

	protected Button getAddBuildEnginesButton() {
		return fAddBuildEnginesButton;
	}

	protected Button getRemoveBuildEngineButton() {
		return fRemoveBuildEngineButton;
	}

	public Map<String, String> getEngineIdToProject() {
		return fEngineIdToProject;
	}

	public Map<String, IBuildEngine> getBuildEngines() {
		return fBuildEngines;
	}

	public Map<String, IBuildEngine> getChangedBuildEngines() {
		return fChangedBuildEngines;
	}

	/**
	 * The wizard receives a snapshot array of the known engines. It does not open an editor on
	 * finish, because the create listener adds its engine to this page instead.
	 */
	protected NewBuildEngineWizard createNewBuildEngineWizard(IProcessArea fetchedProcessArea) {
		IBuildEngine[] existingEngines = fBuildEngines.values().toArray(new IBuildEngine[fBuildEngines.size()]);

		NewBuildEngineWizard wizard = new NewBuildEngineWizard(fetchedProcessArea, existingEngines) {
			@Override
			protected boolean openEditorOnFinish() {
				return false;
			}
		};
		return wizard;
	}

	protected WizardDialog createNewBuildEngineWizardDialog(Shell shell, NewBuildEngineWizard wizard) {
		return new WizardDialog(shell, wizard);
	}

	/**
	 * Lets callers mark the engines as already fetched, so the add button skips its background
	 * fetch.
	 */
	protected void setAllBuildEnginesFetched(boolean allBuildEnginesFetched) {
		this.allBuildEnginesFetched = allBuildEnginesFetched;
	}

}
