/*
 * Edits the orchestrator part of a build definition: an enabled flag, an ordered list of actions,
 * a set of build engines and an ordered list of orchestrated builds. Actions and builds are read
 * from and written back to JSON strings in configuration properties of the working copy; engines
 * are stored as a comma-separated list of engine UUIDs. initialize must run before createContent,
 * because the content reads the engine maps it fills. Build definitions, action arguments and
 * engine lists arrive later from background jobs or broker events and are merged on the display
 * thread. performExtraSave then writes the changed engines and definitions to the repository.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.actions.EditBuildEngineActionDelegate;
import com.ibm.team.build.internal.ui.dialogs.AddBuildEnginesDialog;
import com.ibm.team.build.internal.ui.editors.BuildItemEditorJob;
import com.ibm.team.build.internal.ui.editors.builddefinition.BasicConfigurationElementEditor;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditor;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.common.IOrchestratorAction;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.common.build.BuildOrchestratorEngineConfigElementFactory;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorAction;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorBuild;
import com.ibm.team.enterprise.smpe.ui.dialogs.OrchestratedActionDialog;
import com.ibm.team.enterprise.smpe.ui.dialogs.OrchestratedBuildDialog;
import com.ibm.team.enterprise.smpe.ui.elements.OrchestratorActionLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.OrchestratorBuildPaintProvider;
import com.ibm.team.enterprise.smpe.ui.elements.OrchestratorEngineComparator;
import com.ibm.team.enterprise.smpe.ui.elements.OrchestratorEnginePaintProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.EditorItemCache;
import com.ibm.team.enterprise.smpe.ui.utils.EditorItemFetch;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.osgi.service.event.EventHandler;

/**
 * Acts as an OSGi event handler so the engine lists can be rebuilt when the definition editor
 * reports that its asynchronous build engine fetch has finished.
 */
public class BuildOrchestratorConfigurationEditor extends BasicConfigurationElementEditor implements EventHandler {

	/**
	 * Debug helper created per concrete class; its output is set up only when debugging is
	 * switched on.
	 */
	private final IDebugger dbg;
	private final String simpleName;
	
	/**
	 * Set in initialize from the owning definition editor; the repository, process area and
	 * project area handle are all taken from it.
	 */
	private BuildDefinitionEditor buildDefinitionEditor;
	private Composite parent;
	private FormToolkit toolkit;
	private IProcessArea processArea;
	private IProjectAreaHandle projectAreaHandle;
	private ITeamRepository repository;
	private ISystemDefinitionCache systemDefinitionCache;
	
	/**
	 * Set by dispose and checked by the background job callbacks, so results that arrive after the
	 * editor closes do not touch disposed viewers.
	 */
	private boolean disposed;

	/**
	 * All engines known to the definition editor, keyed by engine id; the menu actions replace
	 * entries here with their edited working copies.
	 */
	private Map<String, IBuildEngine> buildEngineIds;
	/**
	 * The same engines keyed by item UUID value; it is only cleared and refilled in place, and the
	 * enablement checks use its emptiness.
	 */
	private Map<String, IBuildEngine> buildEngines;

	/**
	 * Minimum visible rows for each table; the height hint is the row height times this count, so
	 * with 20-pixel rows the action table asks for 80 pixels.
	 */
	private static final int actionTableItemMinimum = 4;
	private static final int buildTableItemMinimum = 18;
	private static final int engineTableItemMinimum = 14;
	
	protected Section detailsSection;
	protected Section enginesSection;
	protected Section generalSection;
	
	protected Button buildAddButton;
	protected Button buildDownButton;
	protected Button buildEditButton;
	protected Button buildRemoveButton;
	protected Button buildUpButton;
	
	protected Table buildTable;
	protected TableViewer buildTableViewer;
	
	protected Button engineAddButton;
	protected Button engineRemoveButton;
	
	protected Table engineTable;
	protected TableViewer engineTableViewer;

	/**
	 * Check box holding the orchestrator enabled flag; its widget stays null until
	 * createContentGeneralSection runs, which validate allows for.
	 */
	protected final DialogButtonItem enabledItem = new DialogButtonItem();
	protected Button actionAddButton;
	protected Button actionDownButton;
	protected Button actionEditButton;
	protected Button actionRemoveButton;
	protected Button actionUpButton;
	
	protected Table actionTable;
	protected TableViewer actionTableViewer;
	
	/**
	 * Model lists behind the three tables; createContent replaces them with the lists parsed from
	 * the working copy before any viewer gets them as input.
	 */
	protected List<IOrchestratorAction> orchestratorActions = new ArrayList<IOrchestratorAction>();
	protected List<IOrchestratorBuild> orchestratorBuilds = new ArrayList<IOrchestratorBuild>();
	protected List<IBuildEngine> orchestratorEngines = new ItemArrayList();
	/**
	 * Engine working copies changed through the context menu, keyed by engine id; performExtraSave
	 * reads them to rebuild the saved engines and then empties the map.
	 */
	protected Map<String, IBuildEngine> updatedOrchestratorEngines = new HashMap<String, IBuildEngine>();

	/**
	 * Fetched build definitions keyed by definition id; this is the map handed to the build
	 * dialogs.
	 */
	protected Map<String, IBuildDefinition> buildDefinitionIds = new HashMap<String, IBuildDefinition>();
	/**
	 * The same definitions keyed by item UUID value; performExtraSave uses it to find definitions
	 * no longer orchestrated.
	 */
	protected Map<String, IBuildDefinition> buildDefinitions = new HashMap<String, IBuildDefinition>();
	
	/**
	 * Constructor.
	 */
	public BuildOrchestratorConfigurationEditor(final String elementId, final String title) {
		super(elementId, title);
		dbg = new Debugger(this.getClass());
		simpleName = this.getClass().getSimpleName();
		// Debug setup is done only when debugging is enabled for this class, using the simple
		// class name as its argument.
		if (dbg.isDebug()) {
			Debug.setup(dbg, new String[] {simpleName});
		}
	}
	
	/**
	 * Captures the editor context and seeds both engine maps from the definition editor's engines,
	 * then fills the engine cache for the process area. It subscribes to the engine fetch topic,
	 * so handleEvent can rebuild the lists later, and schedules the build definition fetch, whose
	 * results are applied through handleBuildDefinitions.
	 */
	public final void initialize(BuildDefinitionEditor editor) {
		super.initialize(editor);
		buildDefinitionEditor = editor;
		repository = buildDefinitionEditor.getTeamRepository();
		processArea = buildDefinitionEditor.getProcessArea();
		projectAreaHandle = processArea.getProjectArea();
		systemDefinitionCache = new EditorItemCache(repository, projectAreaHandle, dbg);

		buildEngineIds = buildDefinitionEditor.getBuildEngines();
		buildEngines = new HashMap<String, IBuildEngine>();
		
		// When the editor has no engines yet, buildEngines stays empty, which keeps the engine and
		// build Add buttons disabled until handleEvent brings engines in.
		if (Verification.isNonEmpty(buildEngineIds)) {
			for (IBuildEngine engine : buildEngineIds.values()) {
				buildEngines.put(engine.getItemId().getUuidValue(), engine);
			}
		}
		if (Verification.isNonEmpty(buildEngineIds)) {
			try {
				// The cache for this process area is cleared before the engines are added, so it
				// holds only the current engine list.
				ItemCacheFactory.clearBuildEngine(repository, processArea);
				ItemCacheFactory.addBuildEngine(repository, processArea, new ArrayList<IBuildEngine>(buildEngineIds.values()));
			} catch (TeamRepositoryException e) {
			}
		}
		// The same topic is unsubscribed in dispose; each event is handled by handleEvent.
		IEventBroker service = (IEventBroker) PlatformUI.getWorkbench().getService(IEventBroker.class);
		service.subscribe("com/ibm/team/build/internal/ui/editors/builddefinition/BuildDefinitionEditor/AsyncBuildEngineFetchSuccessful", this);
		
		// load the build definitions
		fetchBuildDefinitions();
	}
	
	/**
	 * The parent and toolkit are stored before anything else because later methods use them: parse
	 * warnings need parent's shell and every section is built with the toolkit.
	 */
	public final void createContent(Composite parent, FormToolkit toolkit) {
		this.parent = parent;
		this.toolkit = toolkit;
		// Two-column wrap layout; the general and engines sections sit side by side and the
		// details section below spans both columns.
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 15;
		parent.setLayout(layout);
		// The three model lists must be loaded before the sections are created, because each
		// section passes its list to its viewer as input; getEngineItems also needs buildEngineIds
		// from initialize.
		orchestratorActions = getActionItems();
		orchestratorBuilds = getBuildItems();
		orchestratorEngines = getEngineItems();
		
		createContentGeneralSection(parent);
		createContentEnginesSection(parent);
		createContentDetailsSection(parent);
	}
	
	private final void createContentGeneralSection(final Composite parent) {
		//
		// Section
		//
		generalSection = super.createSection(
			parent,
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Title,
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Description,
			false, 3);
		
		//
		// Section Contents
		//
		Composite composite = (Composite) generalSection.getClient();
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(5, 5, 5, 5).spacing(5, 5).applyTo(composite);
		// The initial state is read from the working copy; any stored value other than "true",
		// ignoring case, leaves the box unchecked.
		enabledItem.create(
			composite,
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Label_Enabled,
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Tooltip_Enabled,
			Boolean.parseBoolean(getConfigurationPropertyValue("team.enterprise.smpe.build.orchestrator.enabled")),
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_HelpLbl_Enabled,
			Messages.BuildOrchestratorConfigurationEditor_GeneralSection_HelpTxt_Enabled);
		enabledItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each toggle writes the flag straight into the working copy, drops any earlier
				// message on the box and validates again, so the required-builds error appears or
				// clears at once.
				setConfigurationPropertyValue("team.enterprise.smpe.build.orchestrator.enabled", Boolean.toString(enabledItem.item.getSelection()));
				removeMessage(enabledItem.item, enabledItem.item);
				setDirty(true);
				validate();
			}
		});
		// The placeholder fills the third grid column of the check box row, so the spacer and
		// table start on a new row.
		GridTools.createPlaceholder(composite);
		
		GridTools.createSpacer(toolkit, composite, 2, 3);
		
		final Composite tableComposite;
		final GridData tableGrid;
		final TableColumnLayout tableLayout;
		TableColumn tableColumn;
		
		tableComposite = toolkit.createComposite(composite);
		tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Single-selection table, as there is no SWT.MULTI; the move and edit logic only ever uses
		// the first selected element.
		actionTable = toolkit.createTable(tableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		actionTable.setHeaderVisible(true);
		actionTable.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		// A width hint of 1 keeps the table's column content from widening the section; the width
		// comes from the fill and grab settings instead.
		tableGrid.widthHint = 1;
		tableGrid.heightHint = actionTable.getItemHeight() * actionTableItemMinimum;
		// The table takes two of the three grid columns, and the button column sits in the third.
		tableGrid.horizontalSpan = 2;
		tableComposite.setLayoutData(tableGrid);
		tableComposite.setLayout(new FillLayout());
		tableLayout = new TableColumnLayout();
		
		tableColumn = new TableColumn(actionTable, SWT.NONE);
		// Column weights 20, 40 and 40 give the action name a fifth of the width and each argument
		// two fifths.
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(20, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Action);
		tableColumn = new TableColumn(actionTable, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Argument1);
		tableColumn = new TableColumn(actionTable, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_GeneralSection_Table_Column_Argument2);
		// The column layout replaces the fill layout set earlier, so the weights take effect.
		tableComposite.setLayout(tableLayout);
		
		actionTableViewer = new TableViewer(actionTable); 
		actionTableViewer.setContentProvider(new ListContentProvider());
		actionTableViewer.setLabelProvider(new OrchestratorActionLabelProvider());
		actionTableViewer.setInput(orchestratorActions);
		actionTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateActionEnablement();
			}
		});
		// Double-click editing goes through the Edit button's state, so it is ignored unless
		// exactly one action is selected and the list is not empty.
		actionTableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// first verify that the edit button is enabled
				if (actionEditButton.isEnabled()) {
					// just use the edit action logic.
					editAction();
				}
			}
		});
		
		Composite buttonComposite;
		
		buttonComposite = toolkit.createComposite(composite);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		buttonComposite.setLayout(new GridLayout(1, false));
		actionAddButton = toolkit.createButton(buttonComposite, DialogButtonItem.AddLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(actionAddButton);
		actionAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addAction();
			}
		});
		
		actionEditButton = toolkit.createButton(buttonComposite, DialogButtonItem.EditLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(actionEditButton);
		actionEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editAction();
			}
		});
		
		actionRemoveButton = toolkit.createButton(buttonComposite, DialogButtonItem.RemoveLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(actionRemoveButton);
		actionRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeAction();
			}
		});
		
		actionUpButton = toolkit.createButton(buttonComposite, DialogButtonItem.UpLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(actionUpButton);
		actionUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUpAction();
			}
		});
		
		actionDownButton = toolkit.createButton(buttonComposite, DialogButtonItem.DownLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(actionDownButton);
		actionDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDownAction();
			}
		});
		// Sets the initial button states; with nothing selected, Up and Down start disabled.
		updateActionEnablement();
	}
	
	/**
	 * Opens the action dialog on a fresh action; if the user confirms and the dialog returns an
	 * action, it is appended, written back to the working copy as JSON and the editor is marked
	 * dirty.
	 */
	private final void addAction() {
		final OrchestratedActionDialog dialog = new OrchestratedActionDialog(
			actionAddButton.getShell(),
			repository,
			projectAreaHandle,
			systemDefinitionCache,
			new OrchestratorAction(),
			Messages.OrchestratedAction_Dialog_Title_Add);
		if (dialog.open() == Window.OK) {
			final IOrchestratorAction action = dialog.getDialogObject();
			if (action != null) {
				// New actions are flagged with setFetch(true), the same flag editAction sets on
				// changed ones.
				action.setFetch(true);
				orchestratorActions.add(action);
				actionTableViewer.setInput(orchestratorActions);
				actionTableViewer.refresh();
				updateActionEnablement();
				// Writing back after each change keeps the actions property in the working copy
				// equal to the list shown in the table.
				setActionItems(orchestratorActions);
				setDirty(true);
				validate();
			}
		}
	}
	
	/**
	 * Edits the single selected action; the caller guarantees one selection through the Edit
	 * button or the open listener. The dialog's result is copied into the existing object with
	 * update, so the list keeps the same element at the same position.
	 */
	private final void editAction() {
		final IStructuredSelection selection = (IStructuredSelection) actionTableViewer.getSelection();
		final IOrchestratorAction original = (IOrchestratorAction) selection.getFirstElement();
		final OrchestratedActionDialog dialog = new OrchestratedActionDialog(
			actionAddButton.getShell(),
			repository,
			projectAreaHandle,
			systemDefinitionCache,
			original,
			Messages.OrchestratedAction_Dialog_Title_Edit);
		if (dialog.open() == Window.OK) {
			final IOrchestratorAction updated = dialog.getDialogObject();
			if (updated != null) {
				original.update(updated);
				original.setFetch(true);
				actionTableViewer.setInput(orchestratorActions);
				actionTableViewer.refresh();
				updateActionEnablement();
				setActionItems(orchestratorActions);
				setDirty(true);
				validate();
			}
		}
	}
	
	/**
	 * Moves the selected action one place down, for example [A, B, C] with B selected becomes [A,
	 * C, B]: B at index 1 is removed and re-inserted at index 2. The Down button is disabled on
	 * the last row, so index + 1 never exceeds the shortened list's size.
	 */
	private final void moveDownAction() {
		final IStructuredSelection selection = (IStructuredSelection) actionTableViewer.getSelection();
		final IOrchestratorAction action = (IOrchestratorAction) selection.getFirstElement();
		final int index = orchestratorActions.indexOf(action);
		orchestratorActions.remove(action);
		orchestratorActions.add(index + 1, action);
		actionTableViewer.setInput(orchestratorActions);
		actionTableViewer.refresh();
		// The old selection is reapplied so the moved row stays selected and repeated clicks keep
		// moving it.
		actionTableViewer.setSelection(selection);
		updateActionEnablement();
		setActionItems(orchestratorActions);
		setDirty(true);
		validate();
	}
	
	/**
	 * Mirror of moveDownAction: [A, B, C] with B selected becomes [B, A, C]. The Up button is
	 * disabled on the first row, so index - 1 is never negative.
	 */
	private final void moveUpAction() {
		final IStructuredSelection selection = (IStructuredSelection) actionTableViewer.getSelection();
		final IOrchestratorAction action = (IOrchestratorAction) selection.getFirstElement();
		final int index = orchestratorActions.indexOf(action);
		orchestratorActions.remove(action);
		orchestratorActions.add(index - 1, action);
		actionTableViewer.setInput(orchestratorActions);
		actionTableViewer.refresh();
		actionTableViewer.setSelection(selection);
		updateActionEnablement();
		setActionItems(orchestratorActions);
		setDirty(true);
		validate();
	}
	
	/**
	 * Removes only the first selected action from the model and the viewer, then stores the
	 * shortened list in the working copy.
	 */
	private final void removeAction() {
		final IStructuredSelection selection = (IStructuredSelection) actionTableViewer.getSelection();
		final IOrchestratorAction action = (IOrchestratorAction) selection.getFirstElement();
		orchestratorActions.remove(action);
		actionTableViewer.remove(action);
		setActionItems(orchestratorActions);
		setDirty(true);
		validate();
	}
	
	/**
	 * Edit and Remove need a non-empty list and exactly one selected row. Up is enabled unless the
	 * row is first, Down unless it is last; with one row both stay disabled because index 0 is
	 * also size - 1.
	 */
	private final void updateActionEnablement() {
		final IStructuredSelection selection = (IStructuredSelection) actionTableViewer.getSelection();
		final boolean haveData = orchestratorActions.isEmpty() ? false : true;
		actionAddButton.setEnabled(true);
		actionEditButton.setEnabled(haveData && selection.size() == 1);
		actionRemoveButton.setEnabled(haveData && selection.size() == 1 && ! selection.isEmpty());
		if (selection.isEmpty()) {
			actionUpButton.setEnabled(false);
			actionDownButton.setEnabled(false);
		} else {
			final Object first = selection.getFirstElement();
			final int size = orchestratorActions.size();
			final int index = orchestratorActions.indexOf(first);
			if ((size != 0) && (index != 0)) {
				actionUpButton.setEnabled(true);
			} else {
				actionUpButton.setEnabled(false);
			}
			if ((size != 0) && (index != (size - 1))) {
				actionDownButton.setEnabled(true);
			} else {
				actionDownButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Builds the engines table with its Add and Remove buttons and a context menu whose entries
	 * change the orchestrator element on the selected engine.
	 */
	private final void createContentEnginesSection(final Composite parent) {
		//
		// Section
		//
		enginesSection = super.createSection(
			parent,
			Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Title,
			Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Description,
			false, 2);
		
		//
		// Section Contents
		//
		Composite composite = (Composite) enginesSection.getClient();
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).spacing(7, 5).applyTo(composite);
		
		final Composite tableComposite;
		final GridData tableGrid;
		final TableColumnLayout tableLayout;
		TableColumn tableColumn;
		
		tableComposite = toolkit.createComposite(composite);
		tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// This table allows multiple selection, so Remove can take several engines at once, while
		// the context menu actions require exactly one.
		engineTable = toolkit.createTable(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		engineTable.setHeaderVisible(true);
		engineTable.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		tableGrid.widthHint = 1;
		tableGrid.heightHint = engineTable.getItemHeight() * engineTableItemMinimum;
		tableComposite.setLayoutData(tableGrid);
		tableComposite.setLayout(new FillLayout());
		tableLayout = new TableColumnLayout();
		
		tableColumn = new TableColumn(engineTable, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(58, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_Engine);
		// Engine columns share weight 58, 14, 14 and 14, with the three type columns centred.
		tableColumn = new TableColumn(engineTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(14, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineType);
		tableColumn = new TableColumn(engineTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(14, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineTypeG);
		tableColumn = new TableColumn(engineTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(14, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Table_Column_EngineTypeD);
		tableComposite.setLayout(tableLayout);
		
		engineTableViewer = new TableViewer(engineTable);
		engineTableViewer.setContentProvider(new ListContentProvider());
		engineTableViewer.setLabelProvider(new OrchestratorEnginePaintProvider());
		// The comparator sorts the rows, so their display order can differ from the order saved in
		// the engines property.
		engineTableViewer.setComparator(new OrchestratorEngineComparator());
		engineTableViewer.setInput(orchestratorEngines);
		engineTableViewer.addOpenListener(getEngineOpenListener());
		engineTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEngineEnablement();
			}
		});
		
		Composite buttonComposite;
		
		buttonComposite = toolkit.createComposite(composite);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		buttonComposite.setLayout(new GridLayout(1, false));
		engineAddButton = toolkit.createButton(buttonComposite, DialogButtonItem.AddLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(engineAddButton);
		engineAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEngines();
			}
		});
		
		engineRemoveButton = toolkit.createButton(buttonComposite, DialogButtonItem.RemoveLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(engineRemoveButton);
		engineRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeEngines();
			}
		});
		// Add depends only on whether any engines are known, Remove on a selection being present.
		updateEngineEnablement();
		
		//
		// The engine table menu 
		//
		MenuManager menuManager = new MenuManager();
		// Remove-all-when-shown makes the menu listener rebuild the entries on every opening, so
		// their enablement matches the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(getEngineMenuListener());
		engineTableViewer.getTable().setMenu(menuManager.createContextMenu(engineTableViewer.getTable()));
	}
	
	/**
	 * Warns when no engines exist, or when the count of selected engines equals the count of
	 * available ones. Otherwise it opens the shared add-engines dialog with the ids already
	 * chosen, then applies the changed ids as toggles.
	 */
	private final void addEngines() {
		if (buildEngineIds.size() > 0) {
			if (buildEngineIds.size() == orchestratorEngines.size()) {
				MessageDialog.openWarning(parent.getShell(),
					Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_AllChosen_Title,
					Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_AllChosen_Message);
			} else {
				final AddBuildEnginesDialog dialog = new AddBuildEnginesDialog(
						parent.getShell(),
						buildDefinitionEditor.getEngineIdToProject(),
						getEngineIds(orchestratorEngines),
						buildDefinitionEditor.getProjectAreaName(), buildEngineIds);
				if (dialog.open() == Window.OK) {
					// Each changed id flips membership: an engine already in the list is removed
					// and one not in it is added.
					for (String id : dialog.getChangedBuildEngineIds()) {
						if (orchestratorEngines.contains(
								buildEngineIds.get(id))) {
							orchestratorEngines.remove(
									buildEngineIds.get(id));
						} else {
							orchestratorEngines.add(
									buildEngineIds.get(id));
						}
					}
					engineTableViewer.setInput(orchestratorEngines);
					engineTableViewer.refresh();
					updateEngineEnablement();
					setEngineItems(orchestratorEngines);
					setDirty(true);
					validate();
				}
			}
		} else {
			MessageDialog.openWarning(parent.getShell(),
					Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_NoEngines_Title,
					Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_NoEngines_Message);
		}
	}
	
	/**
	 * Removes every selected engine, then rewrites the engines property from what remains; with no
	 * selection it still refreshes and marks the editor dirty.
	 */
	private final void removeEngines() {
		final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
		if (selection != null && ( selection.size() > 0)) {
			for (Object object: selection.toArray()) {
				orchestratorEngines.remove(object);
			}
		}
		engineTableViewer.setInput(orchestratorEngines);
		engineTableViewer.refresh();
		updateEngineEnablement();
		setEngineItems(orchestratorEngines);
		setDirty(true);
		validate();
	}
	
	/**
	 * Remove needs both a selection and engines that are known to the editor and shown in the
	 * table.
	 */
	private final void updateEngineEnablement() {
		final IStructuredSelection selection = 
				(IStructuredSelection) engineTableViewer.getSelection();
		final boolean haveData = haveEngineItems();
		
		engineAddButton.setEnabled(haveEngineData());
		engineRemoveButton.setEnabled(haveData && ! selection.isEmpty());
	}
	
	/**
	 * Builds the orchestrated builds table, which spans both columns of the outer layout, with its
	 * button column and a context menu for editing or opening the selected build's definition.
	 */
	private final void createContentDetailsSection(final Composite parent) {
		//
		// Section
		//
		detailsSection = super.createSection(
			parent,
			Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Title,
			Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Description,
			false, 2);
		// Fill-grab in both directions with one row and two columns lets this section take the
		// full width below the other two.
		TableWrapData wrapData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2);
		detailsSection.setLayoutData(wrapData);
		
		//
		// Section Contents
		//
		Composite composite = (Composite) detailsSection.getClient();
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).spacing(7, 5).applyTo(composite);
		
		final Composite tableComposite;
		final GridData tableGrid;
		final TableColumnLayout tableLayout;
		TableColumn tableColumn;
		
		tableComposite = toolkit.createComposite(composite);
		tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Single selection; the Edit, Remove and move logic use only the first selected element.
		buildTable = toolkit.createTable(tableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		buildTable.setHeaderVisible(true);
		buildTable.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		tableGrid.widthHint = 1;
		tableGrid.heightHint = buildTable.getItemHeight() * buildTableItemMinimum;
		tableComposite.setLayoutData(tableGrid);
		tableComposite.setLayout(new FillLayout());
		tableLayout = new TableColumnLayout();
		
		tableColumn = new TableColumn(buildTable, SWT.NONE);
		// Eight weighted columns totalling 100: build name 24, engines 23, five flag columns of 6
		// each and depends-on 23.
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(24, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Build);
		tableColumn = new TableColumn(buildTable, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(23, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Engines);
		tableColumn = new TableColumn(buildTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(6, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Enabled);
		tableColumn = new TableColumn(buildTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(6, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Primary);
		tableColumn = new TableColumn(buildTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(6, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Secondary);
		tableColumn = new TableColumn(buildTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(6, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Dependent);
		tableColumn = new TableColumn(buildTable, SWT.CENTER);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(6, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_Housekeeping);
		tableColumn = new TableColumn(buildTable, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(23, true));
		tableColumn.setText(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Table_Column_DependsOn);
		tableComposite.setLayout(tableLayout);
		
		buildTableViewer = new TableViewer(buildTable);
		buildTableViewer.setContentProvider(new ListContentProvider());
		buildTableViewer.setLabelProvider(new OrchestratorBuildPaintProvider());
		buildTableViewer.setInput(orchestratorBuilds);
		buildTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateBuildEnablement();
			}
		});
		// Double-click editing follows the Edit button state, so it is a no-op unless exactly one
		// build is selected and data is loaded.
		buildTableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// first verify that the edit button is enabled
				if (buildEditButton.isEnabled()) {
					// just use the edit build logic.
					editBuild();
				}
			}
		});
		
		Composite buttonComposite;
		
		buttonComposite = toolkit.createComposite(composite);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		buttonComposite.setLayout(new GridLayout(1, false));
		buildAddButton = toolkit.createButton(buttonComposite, DialogButtonItem.AddLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(buildAddButton);
		buildAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBuild();
			}
		});
		
		buildEditButton = toolkit.createButton(buttonComposite, DialogButtonItem.EditLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(buildEditButton);
		buildEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBuild();
			}
		});
		
		buildRemoveButton = toolkit.createButton(buttonComposite, DialogButtonItem.RemoveLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(buildRemoveButton);
		buildRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeBuild();
			}
		});
		
		buildUpButton = toolkit.createButton(buttonComposite, DialogButtonItem.UpLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(buildUpButton);
		buildUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUpBuild();
			}
		});
		
		buildDownButton = toolkit.createButton(buttonComposite, DialogButtonItem.DownLabel, SWT.PUSH);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).applyTo(buildDownButton);
		buildDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDownBuild();
			}
		});
		// Add stays disabled until both the build definitions and the engines have been loaded.
		updateBuildEnablement();
		
		//
		// The builds table menu 
		//
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(getBuildMenuListener());
		buildTableViewer.getTable().setMenu(menuManager.createContextMenu(buildTableViewer.getTable()));
	}
	
	/**
	 * Opens the build dialog on a fresh build with the fetched definitions, the engines and the
	 * current builds, so the dialog can offer choices and dependencies; a confirmed result is
	 * appended and written back as JSON.
	 */
	private final void addBuild() {
		final OrchestratedBuildDialog dialog = new OrchestratedBuildDialog(
			buildAddButton.getShell(),
			buildDefinitionIds,
			buildEngineIds,
			orchestratorBuilds,
			new OrchestratorBuild(),
			Messages.OrchestratedBuild_Dialog_Title_Add);
		if (dialog.open() == Window.OK) {
			final IOrchestratorBuild orchestratorBuild = dialog.getDialogObject();
			if (orchestratorBuild != null) {
				orchestratorBuilds.add(orchestratorBuild);
				buildTableViewer.setInput(orchestratorBuilds);
				buildTableViewer.refresh();
				updateBuildEnablement();
				setBuildItems(orchestratorBuilds);
				setDirty(true);
				validate();
			}
		}
	}
	
	/**
	 * Edits the single selected build; the dialog's result is copied into the existing object with
	 * update, so dependencies that refer to that object stay valid.
	 */
	private final void editBuild() {
		final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
		final IOrchestratorBuild original = (IOrchestratorBuild) selection.getFirstElement();
		final OrchestratedBuildDialog dialog = new OrchestratedBuildDialog(
			buildEditButton.getShell(),
			buildDefinitionIds,
			buildEngineIds,
			orchestratorBuilds,
			original,
			Messages.OrchestratedBuild_Dialog_Title_Edit);
		if (dialog.open() == Window.OK) {
			final IOrchestratorBuild updated = dialog.getDialogObject();
			if (updated != null) {
				original.update(updated);
				buildTableViewer.setInput(orchestratorBuilds);
				buildTableViewer.refresh();
				updateBuildEnablement();
				setBuildItems(orchestratorBuilds);
				setDirty(true);
				validate();
			}
		}
	}
	
	/**
	 * Moves the selected build one row down, such as [A, B, C] with A selected becoming [B, A, C];
	 * the Down button is disabled on the last row, so the insert index never passes the end.
	 */
	private final void moveDownBuild() {
		final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
		final IOrchestratorBuild build = (IOrchestratorBuild) selection.getFirstElement();
		final int index = orchestratorBuilds.indexOf(build);
		orchestratorBuilds.remove(build);
		orchestratorBuilds.add(index + 1, build);
		buildTableViewer.setInput(orchestratorBuilds);
		buildTableViewer.refresh();
		buildTableViewer.setSelection(selection);
		updateBuildEnablement();
		setBuildItems(orchestratorBuilds);
		setDirty(true);
		validate();
	}
	
	/**
	 * Moves the selected build one row up, such as [A, B, C] with C selected becoming [A, C, B];
	 * the Up button is disabled on the first row, so the insert index never goes below zero.
	 */
	private final void moveUpBuild() {
		final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
		final IOrchestratorBuild build = (IOrchestratorBuild) selection.getFirstElement();
		final int index = orchestratorBuilds.indexOf(build);
		orchestratorBuilds.remove(build);
		orchestratorBuilds.add(index - 1, build);
		buildTableViewer.setInput(orchestratorBuilds);
		buildTableViewer.refresh();
		buildTableViewer.setSelection(selection);
		updateBuildEnablement();
		setBuildItems(orchestratorBuilds);
		setDirty(true);
		validate();
	}
	
	/**
	 * Removes the selected build unless another build depends on its definition; in that case only
	 * a warning is shown and nothing changes.
	 */
	private final void removeBuild() {
		final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
		final IOrchestratorBuild build = (IOrchestratorBuild) selection.getFirstElement();
		if (! isDependsOn(build)) {
			orchestratorBuilds.remove(build);
			buildTableViewer.remove(build);
			setBuildItems(orchestratorBuilds);
			setDirty(true);
			validate();
		} else {
			MessageDialog.openWarning(parent.getShell(),
				Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_DependsOn_Title,
				Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_DependsOn_Message);
		}
	}
	
	/**
	 * Same rules as the action buttons, except that the builds, definitions and engines must all
	 * be loaded, and Add needs definitions and engines to exist.
	 */
	private final void updateBuildEnablement() {
		final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
		final boolean haveData = haveBuildItems();
		buildAddButton.setEnabled(haveBuildData());
		buildEditButton.setEnabled(haveData && selection.size() == 1);
		buildRemoveButton.setEnabled(haveData && selection.size() == 1 && ! selection.isEmpty());
		if (selection.isEmpty()) {
			buildUpButton.setEnabled(false);
			buildDownButton.setEnabled(false);
		} else {
			final Object first = selection.getFirstElement();
			final int size = orchestratorBuilds.size();
			final int index = orchestratorBuilds.indexOf(first);
			if ((size != 0) && (index != 0)) {
				buildUpButton.setEnabled(true);
			} else {
				buildUpButton.setEnabled(false);
			}
			if ((size != 0) && (index != (size - 1))) {
				buildDownButton.setEnabled(true);
			} else {
				buildDownButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sets the disposed flag first so that pending display callbacks from the fetch jobs do
	 * nothing, then stops receiving engine fetch events.
	 */
	public final void dispose() {
		disposed = true;
		IEventBroker service = (IEventBroker) PlatformUI.getWorkbench().getService(IEventBroker.class);
		service.unsubscribe(this);
	}
	
	/**
	 * Runs in the background the fetch that getActionItems prepared; when done, the actions are
	 * parsed again through handleActionArguments.
	 */
	private final void fetchActionArguments(final IFetchItem fetchItem) {
		BuildItemEditorJob job = getFetchActionArgumentJob(fetchItem);
		job.setWarnOnError();
		job.schedule();
	}
	
	/**
	 * Schedules the query for this definition's build definitions; the job warns if it fails, and
	 * on success handleBuildDefinitions fills the definition maps.
	 */
	private final void fetchBuildDefinitions() {
		final BuildItemEditorJob job = getFetchBuildDefinitionsJob();
		job.setWarnOnError();
		job.schedule();
	}
	
	/**
	 * Returns the actions as a JSONArray.
	 * @return JSONArray
	 */
	private final JSONArray getActionItemArray(List<IOrchestratorAction> actions) {
		// Serialises each action with its own toJson, in list order, so the stored order is the
		// table order.
		final JSONArray jsonArray = new JSONArray();
		for (IOrchestratorAction action : actions) {
			jsonArray.add(action.toJson());
		}
		return jsonArray;
	}
	
	/**
	 * Returns the actions.
	 * @return List<IOrchestratorAction>
	 */
	@SuppressWarnings("resource")
	private final List<IOrchestratorAction> getActionItems() {
		// Parses the actions property of the working copy into action objects. A missing element
		// or blank property gives an empty list. Items the actions refer to are gathered in one
		// fetch item, and if any are missing they are fetched in the background and this method
		// runs again once they arrive.
		final List<IOrchestratorAction> result = new ArrayList<IOrchestratorAction>();
		final IBuildConfigurationElement element = fWorkingCopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement");
		if (element != null) {
			final IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.actions");
			// Blank values are skipped, so an empty property never reaches the JSON parser.
			if (property != null && Verification.isNonBlank(property.getValue())) {
				JSONArray jsonArray = null;
				IFetchItem fetchItem = new EditorItemFetch(repository, projectAreaHandle, null,
						Messages.BuildOrchestratorConfigurationEditor_Initialization_Error_Fetch_Action, false);
		        try {
					jsonArray = JSONArray.parse(new StringReader(property.getValue()));
					// Creates a list of IOrchestratorAction objects.
					for (final Object jsonObject : jsonArray) {
		        		// Each action gets the shared fetch item, so every action can register the
		        		// items it still needs in one place.
		        		result.add(new OrchestratorAction((JSONObject)jsonObject, fetchItem));
					}
					// Fetches the items still missing, then reloads the actions.
					if (fetchItem.hasItemsToFetch()) {
						fetchActionArguments(fetchItem);
					}
		        } catch (IOException ex) {
		        	// On a parse failure the user is warned and an empty list is returned, so the
		        	// table opens empty.
		        	MessageDialog.openWarning(parent.getShell(),
							Messages.BuildOrchestratorConfigurationEditor_Initialization_Error,
							Messages.BuildOrchestratorConfigurationEditor_Initialization_Error_Parse_Action);
		        	return Collections.emptyList();
		        }
			}
		}
		return result;
	}
	
	/**
	 * Returns the build definitions of the process area whose id starts with this definition's id.
	 * @return List<IBuildDefinition>
	 */
	private final List<IBuildDefinition> getBuildDefinitions(final IProgressMonitor monitor) throws TeamRepositoryException {
		// Queries every build definition in the same process area whose id starts with this
		// definition's id plus a dot, reading all result pages, then fetches the complete items
		// for the collected handles.
		final ITeamBuildClient buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
		final List<IBuildDefinitionHandle> handles = new ArrayList<IBuildDefinitionHandle>();
		// The dot is part of the prefix, so an orchestrator "a.b" matches "a.b.x" but not "a.bx".
		final String idPrefix = fWorkingCopy.getId() + '.';
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel queryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Compares the leading part of the id, as long as the prefix, with the prefix itself.
		IPredicate idStartWith = queryModel.id()._substring(1, idPrefix.length())._eq(idPrefix);
		IPredicate projectArea = queryModel.processArea()._eq(fWorkingCopy.getProcessArea());
		query.filter(idStartWith._and(projectArea));
		int options = 512;
		IItemQueryPage resultPage = buildClient.queryItems(query, IQueryService.EMPTY_PARAMETERS, options, monitor);
		int total = resultPage.getSize();
		if (total > 0) {
			handles.addAll(resultPage.getItemHandles());
			// Later pages are fetched with the first page's size until no page remains, so every
			// handle is collected before the full items are fetched.
			while (resultPage.hasNext()) {
				resultPage = (IItemQueryPage) buildClient.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), resultPage.getSize(), monitor);
				handles.addAll(resultPage.getItemHandles());
			}
		}
		final List<IBuildDefinition> result = repository.itemManager().fetchCompleteItems(handles, 0, monitor);
		return result;
	}
	
	/**
	 * Returns the list of builds as a JSONArray.
	 * @return JSONArray
	 */
	private final JSONArray getBuildItemArray(List<IOrchestratorBuild> builds) {
		// Serialises each build with its own toJson, in list order, so the stored order is the
		// table order.
		final JSONArray jsonArray = new JSONArray();
		for (IOrchestratorBuild build : builds) {
			jsonArray.add(build.toJson());
		}
		return jsonArray;
	}
	
	/**
	 * Returns the list of builds.
	 * @return List<IOrchestratorBuild>
	 */
	@SuppressWarnings("resource")
	private final List<IOrchestratorBuild> getBuildItems() {
		// Parses the builds property of the working copy into build objects. A missing element or
		// blank property gives an empty list, and a parse failure shows a warning and gives an
		// empty list too.
		final List<IOrchestratorBuild> result = new ArrayList<IOrchestratorBuild>();
		final IBuildConfigurationElement element = fWorkingCopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement");
		if (element != null) {
			final IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.builds");
			if (property != null && Verification.isNonBlank(property.getValue())) {
				JSONArray jsonArray = null;
				EditorItemFetch itemFetch = new EditorItemFetch(repository, projectAreaHandle, null,
						Messages.BuildOrchestratorConfigurationEditor_Initialization_Error_Fetch_Build, false);
		        try {
					jsonArray = JSONArray.parse(new StringReader(property.getValue()));
					// Creates a list of IOrchestratorBuild objects.
					for (final Object jsonObject : jsonArray) {
		        		result.add(new OrchestratorBuild((JSONObject)jsonObject, itemFetch));
					}
		        } catch (IOException ex) {
		        	MessageDialog.openWarning(parent.getShell(),
							Messages.BuildOrchestratorConfigurationEditor_Initialization_Error,
							Messages.BuildOrchestratorConfigurationEditor_Initialization_Error_Parse_Build);
		        	return Collections.emptyList();
		        }
			}
		}
		return result;
	}
	
	/**
	 * Context menu entry that runs the same edit logic as the Edit button on the selected build.
	 */
	private final IAction getBuildMenuActionEdit() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Action_Edit) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				editBuild();
			}
			// Keyboard or programmatic runs go through runWithEvent with no event, so both paths
			// share one body.
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	
	}
	/**
	 * Context menu entry that opens the selected build's definition in its own editor; it does
	 * nothing unless exactly one build is selected and its definition exists and has been saved.
	 */
	private final IAction getBuildMenuActionOpen() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Action_Open) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				final IStructuredSelection selection = (IStructuredSelection) buildTableViewer.getSelection();
				if (selection.size() == 1) {
					final IOrchestratorBuild build = (IOrchestratorBuild) selection.getFirstElement();
					if (build != null) {
						IBuildDefinition buildDefinition = build.getBuildDefinition();
						if (buildDefinition != null && !buildDefinition.isNewItem()) {
							EditBuildDefinitionActionDelegate.run(buildDefinition, getSite().getPage());
						}
					}
				}
			}
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	
	}
	/**
	 * Builds the two build menu entries afresh each time the menu opens; neither is disabled here.
	 */
	private final IMenuListener getBuildMenuListener() {
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(getBuildMenuActionEdit());
				manager.add(getBuildMenuActionOpen());
			}
		};
	}
	
	/**
	 * Returns a value as a String for a named configuration property.
	 * @param name String
	 * @return String
	 */
	private final String getConfigurationPropertyValue(String name) {
		// Reads a property from the orchestrator element of the working copy, giving an empty
		// string when the element or property is missing.
		final IBuildConfigurationElement element = fWorkingCopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement");
		String result = "";
		if (element != null) {
			final IConfigurationProperty property = element.getConfigurationProperty(name);
			if (property != null) {
				result = property.getValue();
			}
		}
		return result;
	}
	
	protected String getContextHelpId() { return "com.ibm.team.enterprise.smpe.ui.editor_builddefinitionorchestrator"; }
	
	/**
	 * Collects the engine ids, not UUIDs, in list order; the add-engines dialog receives them as
	 * the already chosen engines.
	 */
	private final List<String> getEngineIds(List<IBuildEngine> engines) {
		List<String> ids = new ArrayList<String>(engines.size());
		for (IBuildEngine engine: engines) {
			ids.add(engine.getId());
		}
		return ids;
	}
	
	/**
	 * Returns the comma separated item ids of the engines.
	 * @return String
	 */
	private final String getEngineItemIds(List<IBuildEngine> engines) {
		// Joins the engine UUID values with commas and no trailing separator, so two engines give
		// "u1,u2", one gives "u1" and none gives an empty string.
		StringBuilder result = new StringBuilder();
		String separator = "";
		for (IBuildEngine engine : engines) {
			result.append(separator);
			result.append(engine.getItemId().getUuidValue());
			separator = ",";
		}
		return result.toString();
	}
	
	/**
	 * Returns the orchestrator engines stored in the configuration.
	 */
	private final List<IBuildEngine> getEngineItems() {
		// Turns the stored comma-separated UUIDs back into engine objects by matching each one
		// against the engines in buildEngineIds. Empty parts are skipped and UUIDs with no known
		// engine are dropped, so "u1,,u9" with only u1 known yields just the u1 engine.
		final List<IBuildEngine> result = new ArrayList<IBuildEngine>();
		final IBuildConfigurationElement element = fWorkingCopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement");
		if (element != null) {
			final IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engines");
			if (property != null) {
				final String[] uuids = property.getValue().split(",");
				outerloop:
				for (String uuid: uuids) {
					// Splitting an empty property yields one empty part, which this check skips.
					if (! uuid.equals("")) {
						// The inner loop stops at the first match and moves to the next UUID, so
						// each stored UUID adds at most one engine.
						for (IBuildEngine engine: buildEngineIds.values()) {
							if (engine.getItemId().getUuidValue().equals(uuid)) {
								result.add(engine);
								continue outerloop;
							}
							
						}
						
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Context menu entry that adds a new orchestrator engine element to the selected engine. The
	 * change is made on a working copy, which replaces the engine in the table, in buildEngineIds
	 * and in the definition editor's changed engines, and is recorded for performExtraSave.
	 */
	private final IAction getEngineMenuActionAdd() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Action_Add) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				if (selection.size() == 1) {
					final IBuildEngine buildEngine = (IBuildEngine) selection.getFirstElement();
					if (buildEngine != null) {
						final IBuildConfigurationElement element = buildEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
						// Only engines without the element can get one; otherwise a warning is
						// queued instead.
						if (element == null) {
							// The working copy is taken from the entry in buildEngineIds, which
							// after an earlier menu change is itself a working copy, so repeated
							// edits build on each other.
							final IBuildEngine original = buildEngineIds.get(buildEngine.getId());
							final IBuildEngine workingcopy = (IBuildEngine) original.getWorkingCopy();
							final IBuildConfigurationElement newelement = BuildOrchestratorEngineConfigElementFactory.create();
							workingcopy.getConfigurationElements().add(newelement);
							orchestratorEngines.remove(buildEngine);
							orchestratorEngines.add(workingcopy);
							// performExtraSave uses this map to copy the element change onto the
							// engine that the definition editor saved.
							updatedOrchestratorEngines.put(workingcopy.getId(), workingcopy);
							buildEngineIds.put(workingcopy.getId(), workingcopy);
							buildDefinitionEditor.getChangedBuildEngines().put(workingcopy.getId(), workingcopy);
							
							// The table refresh and dirty marking are queued on the display
							// thread, so they run after the menu action returns.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									engineTableViewer.setInput(orchestratorEngines);
									engineTableViewer.refresh();
									
									setDirty(true);
									validate();
								}
							});
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openWarning(
										parent.getShell(),
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_IsDefined);
								}
							});
						}
						}						
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(
								parent.getShell(),
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_SelectOne);
						}
					});
				}
			}
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	}
	
	/**
	 * Context menu entry that removes the orchestrator engine element from a working copy of the
	 * selected engine and records that copy everywhere Add does; it warns when the engine has no
	 * such element or when the selection is not a single engine.
	 */
	private final IAction getEngineMenuActionRemove() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Action_Remove) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				if (selection.size() == 1) {
					final IBuildEngine buildEngine = (IBuildEngine) selection.getFirstElement();
					if (buildEngine != null) {
						final IBuildConfigurationElement element = buildEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
						if (element != null) {
							final IBuildEngine original = buildEngineIds.get(buildEngine.getId());
							final IBuildEngine workingcopy = (IBuildEngine) original.getWorkingCopy();
							// The element is looked up again on the working copy, since the list
							// removal must act on the copy's own element object.
							final IBuildConfigurationElement newelement = workingcopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
							workingcopy.getConfigurationElements().remove(newelement);
							orchestratorEngines.remove(buildEngine);
							orchestratorEngines.add(workingcopy);
							updatedOrchestratorEngines.put(workingcopy.getId(), workingcopy);
							buildEngineIds.put(workingcopy.getId(), workingcopy);
							buildDefinitionEditor.getChangedBuildEngines().put(workingcopy.getId(), workingcopy);
							
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									engineTableViewer.setInput(orchestratorEngines);
									engineTableViewer.refresh();
									
									setDirty(true);
									validate();
								}
							});
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openWarning(
										parent.getShell(),
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_Undefined);
								}
							});
						}
						}						
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(
								parent.getShell(),
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_SelectOne);
						}
					});
				}
			}
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	
	}
	
	/**
	 * Context menu entry that marks the selected engine as dedicated. It is allowed only for build
	 * agent engines that already have the orchestrator element, and it sets the dedicated property
	 * to "true" and the general one to "false".
	 */
	private final IAction getEngineMenuActionSetTypeD() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Action_Set_EngineTypeD) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				if (selection.size() == 1) {
					final IBuildEngine buildEngine = (IBuildEngine) selection.getFirstElement();
					if (buildEngine != null) {
						// The dedicated type is refused for engines that are not build agent
						// engines; the general type has no such check.
						if (! BuildEngineHelper.isBuildAgentEngine(buildEngine)) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openWarning(
										parent.getShell(),
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_NoBfagent);
								}
							});
						} else {
							final IBuildConfigurationElement element = buildEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
							if (element == null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										MessageDialog.openWarning(
											parent.getShell(),
											Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
											Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_Undefined);
									}
								});
							} else {
								final IBuildEngine original = buildEngineIds.get(buildEngine.getId());
								final IBuildEngine workingcopy = (IBuildEngine) original.getWorkingCopy();
								final IBuildConfigurationElement newelement = workingcopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
								// Either property may be missing on an older element, so each one
								// is created and added when absent and overwritten otherwise.
								IConfigurationProperty dproperty = newelement.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated");
								IConfigurationProperty gproperty = newelement.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general");
								if (dproperty == null) {
									dproperty = BuildItemFactory.createConfigurationProperty();
									dproperty.setName("team.enterprise.smpe.build.orchestrator.engine.dedicated");
									dproperty.setValue("true");
									newelement.getConfigurationProperties().add(dproperty);
								} else {
									dproperty.setValue("true");
								}
								if (gproperty == null) {
									gproperty = BuildItemFactory.createConfigurationProperty();
									gproperty.setName("team.enterprise.smpe.build.orchestrator.engine.general");
									gproperty.setValue("false");
									newelement.getConfigurationProperties().add(gproperty);
								} else {
									gproperty.setValue("false");
								}

								// The edited working copy replaces the selected engine in the list
								// and is recorded like the other menu changes, so the table and
								// the save path both see it.
								orchestratorEngines.remove(buildEngine);
								orchestratorEngines.add(workingcopy);
								updatedOrchestratorEngines.put(workingcopy.getId(), workingcopy);
								buildEngineIds.put(workingcopy.getId(), workingcopy);
								buildDefinitionEditor.getChangedBuildEngines().put(workingcopy.getId(), workingcopy);
								
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										engineTableViewer.setInput(orchestratorEngines);
										engineTableViewer.refresh();
										
										setDirty(true);
										validate();
									}
								});
								
							}
						}						
					}
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(
								parent.getShell(),
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_SelectOne);
						}
					});
				}
			}
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	
	}
	
	/**
	 * Context menu entry that marks the selected engine as general, setting the dedicated property
	 * to "false" and the general one to "true", with the same element and single-selection checks
	 * as the dedicated entry.
	 */
	private final IAction getEngineMenuActionSetTypeG() {
		return new Action(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Action_Set_EngineTypeG) {
			boolean enabled = true;
			public void runWithEvent(Event event) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				if (selection.size() == 1) {
					final IBuildEngine buildEngine = (IBuildEngine) selection.getFirstElement();
					if (buildEngine != null) {

						final IBuildConfigurationElement element = buildEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
						if (element == null) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openWarning(
										parent.getShell(),
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
										Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_Undefined);
								}
							});
						} else {
							final IBuildEngine original = buildEngineIds.get(buildEngine.getId());
							final IBuildEngine workingcopy = (IBuildEngine) original.getWorkingCopy();
							final IBuildConfigurationElement newelement = workingcopy.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
							IConfigurationProperty dproperty = newelement.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated");
							IConfigurationProperty gproperty = newelement.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general");
							if (dproperty == null) {
								dproperty = BuildItemFactory.createConfigurationProperty();
								dproperty.setName("team.enterprise.smpe.build.orchestrator.engine.dedicated");
								dproperty.setValue("false");
								newelement.getConfigurationProperties().add(dproperty);
							} else {
								dproperty.setValue("false");
							}
							if (gproperty == null) {
								gproperty = BuildItemFactory.createConfigurationProperty();
								gproperty.setName("team.enterprise.smpe.build.orchestrator.engine.general");
								gproperty.setValue("true");
								newelement.getConfigurationProperties().add(gproperty);
							} else {
								gproperty.setValue("true");
							}

							orchestratorEngines.remove(buildEngine);
							orchestratorEngines.add(workingcopy);
							updatedOrchestratorEngines.put(workingcopy.getId(), workingcopy);
							buildEngineIds.put(workingcopy.getId(), workingcopy);
							buildDefinitionEditor.getChangedBuildEngines().put(workingcopy.getId(), workingcopy);
							
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									engineTableViewer.setInput(orchestratorEngines);
									engineTableViewer.refresh();
									
									setDirty(true);
									validate();
								}
							});
						}
					}						
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(
								parent.getShell(),
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu,
								Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ActionMenu_SelectOne);
						}
					});
				}
			}
			public void run() { runWithEvent(null); }
			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
		};
	
	}
	
	/**
	 * Rebuilds the four engine menu entries on each opening and sets their enablement from the
	 * selected engine's orchestrator element and its two flags. With no single selection, every
	 * flag stays false, so only Add is enabled.
	 */
	private final IMenuListener getEngineMenuListener() {
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				boolean elementAdded = false;
				boolean dedicatedSet = false;
				boolean generalSet = false;
				if (selection.size() == 1) {
					final IBuildEngine buildEngine = (IBuildEngine) selection.getFirstElement();
					final IBuildConfigurationElement element = buildEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
					if (element != null) {
						elementAdded = true;
						final IConfigurationProperty dproperty = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated");
						if (dproperty != null) {
							dedicatedSet = Boolean.parseBoolean(dproperty.getValue());
						}
						final IConfigurationProperty gproperty = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general");
						if (gproperty != null) {
							generalSet = Boolean.parseBoolean(gproperty.getValue());
						}
					}
				}
				
				final IAction actionAdd = getEngineMenuActionAdd();
				final IAction actionRemove = getEngineMenuActionRemove();
				final IAction actionSetTypeG = getEngineMenuActionSetTypeG();
				final IAction actionSetTypeD = getEngineMenuActionSetTypeD();
				actionAdd.setEnabled(! elementAdded);
				actionRemove.setEnabled(elementAdded);
				// Dedicated is offered when neither flag is set or general is set, and General
				// when neither is set or dedicated is set; with dedicated true and general false,
				// only General is enabled.
				actionSetTypeD.setEnabled(elementAdded && (((! dedicatedSet && ! generalSet) || generalSet)));
				actionSetTypeG.setEnabled(elementAdded && ((( ! dedicatedSet && ! generalSet) || dedicatedSet)));
				manager.add(actionAdd);
				manager.add(actionRemove);
				manager.add(actionSetTypeD);
				manager.add(actionSetTypeG);
			}
		};
	}
	
	/**
	 * Double-clicking an engine opens it in the build engine editor, but only when exactly one
	 * engine is selected and that engine has been saved.
	 */
	private final IOpenListener getEngineOpenListener() {
		return new IOpenListener() {
			public void open(OpenEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) engineTableViewer.getSelection();
				if (selection.size() == 1) {
					final IBuildEngine engine = (IBuildEngine) selection.getFirstElement();
					if (engine != null) {
						if (!engine.isNewItem()) {
							// Edit the build engine.
							EditBuildEngineActionDelegate.run(engine, getSite().getPage());		
						}
					}
				}
			}
		};
	}
	
	/**
	 * Job that runs the prepared fetch, then asks the display thread to parse the actions again,
	 * unless the editor has been disposed in the meantime.
	 */
	private final BuildItemEditorJob getFetchActionArgumentJob(final IFetchItem fetchItem) {
		final String jobname = Messages.BuildOrchestratorConfigurationEditor_Initialization_Fetch_ActionArguments;
		final BuildItemEditorJob job = new BuildItemEditorJob(jobname, true, buildDefinitionEditor) {
			protected void internalRunProtected(final IProgressMonitor monitor) throws Exception {
				// The fetch runs in the job, off the display thread; only the reload after it is
				// queued back to the display.
				fetchItem.fetchItems(new SubProgressMonitor(monitor, 1));
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!BuildOrchestratorConfigurationEditor.this.isDisposed()) {
							// Reload the actions now that their arguments are fetched.
							handleActionArguments();
						}
					}
				});
			}
		};
		return job;
	}
	
	/**
	 * Job that runs the build definition query in the background and hands the results to
	 * handleBuildDefinitions on the display thread, skipping this step if the editor is already
	 * disposed.
	 */
	private final BuildItemEditorJob getFetchBuildDefinitionsJob() {
		final String jobname = Messages.BuildOrchestratorConfigurationEditor_Initialization_Fetch_BuildDefinitions;
		final BuildItemEditorJob job = new BuildItemEditorJob(jobname, true, buildDefinitionEditor) {
			protected void internalRunProtected(final IProgressMonitor monitor) throws Exception {
				final List<IBuildDefinition> definitions = getBuildDefinitions(new SubProgressMonitor(monitor, 1));
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!BuildOrchestratorConfigurationEditor.this.isDisposed()) {
							// Refresh the builds with the fetched build definitions.
							handleBuildDefinitions(definitions);
						}
					}
				});
			}
		};
		return job;
	}
	
	/**
	 * Parses the actions again now that their referenced items have been fetched, and shows the
	 * new list.
	 */
	private final void handleActionArguments() {
		orchestratorActions = getActionItems();
		actionTableViewer.setInput(orchestratorActions);
		actionTableViewer.refresh();
	}
	
	/**
	 * Rebuilds both definition maps from the fetched list, replaces the process area's definition
	 * cache with it, then parses the builds again and refreshes the table. This step also enables
	 * the build Add button once engines exist.
	 */
	private final void handleBuildDefinitions(final List<IBuildDefinition> definitions) {
		buildDefinitionIds.clear();
		buildDefinitions.clear();
		for (IBuildDefinition definition: definitions) {
			buildDefinitionIds.put(definition.getId(), definition);
			buildDefinitions.put(definition.getItemId().getUuidValue(), definition);
		}
		try {
			ItemCacheFactory.clearBuildDefinition(repository, processArea);
			ItemCacheFactory.addBuildDefinition(repository, processArea, definitions);
		} catch (TeamRepositoryException e) {
		}
		// The builds are parsed again after the cache is filled, and this also replaces the list
		// that the viewer and dialogs share.
		orchestratorBuilds = getBuildItems();
		buildTableViewer.setInput(orchestratorBuilds);
		buildTableViewer.refresh();
		updateBuildEnablement();
	}
	
	/**
	 * Called after the definition editor finishes fetching engines: it takes the new engine map,
	 * refills the UUID map in place, refreshes the engine cache, then parses the stored engines
	 * and builds again so both tables use the new engine objects.
	 */
	public final void handleEvent(org.osgi.service.event.Event event) {
		buildEngineIds = buildDefinitionEditor.getBuildEngines();
		// buildEngines is cleared in place rather than replaced, so every holder of this map sees
		// the new contents.
		buildEngines.clear();
		for (IBuildEngine engine : buildEngineIds.values()) {
			buildEngines.put(engine.getItemId().getUuidValue(), engine);
		}
		try {
			ItemCacheFactory.clearBuildEngine(repository, processArea);
			ItemCacheFactory.addBuildEngine(repository, processArea, new ArrayList<IBuildEngine>(buildEngineIds.values()));
		} catch (TeamRepositoryException e) {
		}
		orchestratorEngines = getEngineItems();
		engineTableViewer.setInput(orchestratorEngines);
		engineTableViewer.refresh();
		updateEngineEnablement();
		orchestratorBuilds = getBuildItems();
		buildTableViewer.setInput(orchestratorBuilds);
		buildTableViewer.refresh();
		updateBuildEnablement();
	}
	
	/**
	 * True only when both definitions and engines are loaded; this decides whether a new build may
	 * be added.
	 */
	private final boolean haveBuildData() {
		if (buildDefinitions.isEmpty()) {
			return false;
		} else if (buildEngines.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only when there are builds to act on and their definitions and engines are loaded.
	 */
	private final boolean haveBuildItems() {
		if (orchestratorBuilds.isEmpty()) {
			return false;
		} else if (buildDefinitions.isEmpty()) {
			return false;
		} else if (buildEngines.isEmpty()) {
			return false;
		}
		return true;
	}
	
	private final boolean haveEngineData() {
		return ! buildEngines.isEmpty();
	}
	
	private final boolean haveEngineItems() {
		if (orchestratorEngines.isEmpty()) {
			return false;
		} else if (buildEngines.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reports whether any build in the list has the given build's definition among its
	 * dependencies, comparing by item id. A build without a definition is never treated as
	 * depended on.
	 */
	private final boolean isDependsOn(IOrchestratorBuild build) {
		if (build.getBuildDefinition() != null) {
			for (IOrchestratorBuild orchestratorBuild: orchestratorBuilds) {
				for (IBuildDefinition dependsOn: orchestratorBuild.getDependsOn()) {
					if (dependsOn.sameItemId(build.getBuildDefinition())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public final boolean isDisposed() {
		return disposed;
	}
	
	/**
	 * Runs after the definition editor has saved its items. Saved engines are reconciled with menu
	 * edits. Then each orchestrated build's definition gets the orchestrated element and property,
	 * while definitions found under this prefix but no longer orchestrated lose that element.
	 * Failures are printed and reported in a warning dialog, and the loop carries on.
	 */
	public final void performExtraSave(IItem[] savedItems, IProgressMonitor monitor) {
		final ITeamBuildClient buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
		for (int i = 0; i < savedItems.length; i++) {
			final IItem item = savedItems[i];
			// The label lets the engine branch stop early once the saved engine has replaced its
			// entry in orchestratorEngines.
			engineSave: if (item instanceof IBuildEngine) {
				boolean save = true;
				IBuildEngine engine = (IBuildEngine) item;
				IBuildConfigurationElement element = engine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
				// Only engines changed through the context menu are considered; any other saved
				// engine is left as it is.
				if (updatedOrchestratorEngines.containsKey(engine.getId())) {
					// The element change is applied to a working copy of the engine the editor
					// just saved, so its newer state is kept and only the orchestrator element is
					// taken from the menu's copy.
					engine = (IBuildEngine) engine.getWorkingCopy();
					element = engine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
					IBuildEngine updatedEngine = updatedOrchestratorEngines.get(engine.getId());
					IBuildConfigurationElement updatedElement = updatedEngine.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
					// Four cases: add the element if only the edited copy has it, remove it if
					// only the saved engine has it, replace it if both have it, and skip saving if
					// neither does.
					if (element == null && updatedElement != null) {
						// Add new element
						engine.getConfigurationElements().add(updatedElement);
					} else if (element != null && updatedElement== null) {
						// Remove the original element
						engine.getConfigurationElements().remove(element);
					} else if (element != null && updatedElement != null) {
						// We need to replace it with a new element
						engine.getConfigurationElements().remove(element);
						engine.getConfigurationElements().add(updatedElement);
					} else {
						// Nothing to save
						save = false;
					}
				} else {
					save = false;
				}
				if (save) {
					try {
						engine = buildClient.save(engine, monitor);
						// The saved engine is written back into the caller's array, so later steps
						// see the current item.
						savedItems[i] = engine;
					} catch (Exception ex) {
						ex.printStackTrace();
						final String engineBinding = engine.getId();
						final String messageBinding = ex.getMessage();
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openWarning(
									parent.getShell(),
									Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ExtraSave_Title,
									NLS.bind(Messages.BuildOrchestratorConfigurationEditor_EnginesSection_Error_ExtraSave_Message,
										engineBinding, messageBinding));		
							}
						});
					}
				}
				// The list is changed and the loop left straight away, so the iteration never
				// continues over the changed list.
				for (IBuildEngine orchEngine : orchestratorEngines) {
					if (orchEngine.sameItemId(engine)) {
						orchestratorEngines.remove(orchEngine);
						orchestratorEngines.add(engine);
						break engineSave;
					}
				}				
			}
		}
		updatedOrchestratorEngines.clear();
		// Begins as a copy of all fetched definitions; each orchestrated one is removed below, and
		// whatever remains is a definition under this prefix that is not orchestrated.
		Map<String, IBuildDefinition> availableBuilds = new HashMap<String, IBuildDefinition>(buildDefinitions);
		for (IOrchestratorBuild build: orchestratorBuilds) {
			if (build.hasBuildDefinition()) {
				boolean save = false;
				// Works on a working copy, so the definition held by the build is replaced only
				// after a successful save.
				IBuildDefinition buildDefinition = (IBuildDefinition) build.getBuildDefinition().getWorkingCopy();
				IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IOrchestratedBuildConfigurationElement");
				// When the orchestrated element is missing it is taken from the configuration
				// registry and initialised on the definition, which marks the definition for
				// saving.
				if (element == null) {
					element = BuildConfigurationRegistry.getInstance()
							.getBuildConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IOrchestratedBuildConfigurationElement");
					buildDefinition.initializeConfiguration(element);
					save = true;
				}
				IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrated.build.orchestrator");
				if (property == null) {
					property = BuildItemFactory.createConfigurationProperty();
					property.setName("team.enterprise.smpe.build.orchestrated.build.orchestrator");
					element.getConfigurationProperties().add(property);
					save = true;
				}
				// The property is written only when its value differs from the definition's UUID
				// value, so a definition that already matches is not saved again.
				if (! buildDefinition.getItemId().getUuidValue().equals(property.getValue())) {
					property.setValue(buildDefinition.getItemId().getUuidValue());
					save = true;
				}
				if (save) {
					try {
						buildDefinition = buildClient.save(buildDefinition, monitor);
						build.setBuildDefinition(buildDefinition);
						buildDefinitionIds.put(buildDefinition.getId(), buildDefinition);
						buildDefinitions.put(buildDefinition.getItemId().getUuidValue(), buildDefinition);
					} catch (Exception ex) {
						ex.printStackTrace();
						final String engineBinding = buildDefinition.getId();
						final String messageBinding = ex.getMessage();
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openWarning(
									parent.getShell(),
									Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Title,
									NLS.bind(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Message,
										engineBinding, messageBinding));		
							}
						});
					}
				}
				// Orchestrated definitions are dropped from the leftover set even if their save
				// failed, so the cleanup loop below does not strip their element.
				availableBuilds.remove(buildDefinition.getItemId().getUuidValue());
			}
		}
		// Each leftover definition that still has the orchestrated element loses it and is saved,
		// and its saved version replaces the entries in both definition maps.
		for (IBuildDefinition availableBuild : availableBuilds.values()) {
			IBuildConfigurationElement element = availableBuild.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IOrchestratedBuildConfigurationElement");
			if (element != null) {
				IBuildDefinition buildDefinition = (IBuildDefinition) availableBuild.getWorkingCopy();
				buildDefinition.getConfigurationElements().remove(element);
				try {
					buildDefinition = buildClient.save(buildDefinition, monitor);
					buildDefinitionIds.put(buildDefinition.getId(), buildDefinition);
					buildDefinitions.put(buildDefinition.getItemId().getUuidValue(), buildDefinition);
				} catch (Exception ex) {
					ex.printStackTrace();
					final String engineBinding = buildDefinition.getId();
					final String messageBinding = ex.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(
								parent.getShell(),
								Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Title,
								NLS.bind(Messages.BuildOrchestratorConfigurationEditor_DetailsSection_Error_ExtraSave_Message,
									engineBinding, messageBinding));		
						}
					});
				}
			}
		}
		// The engine table is refreshed through a call queued on the display thread, so it shows
		// the saved engine objects placed in the list above.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				engineTableViewer.setInput(orchestratorEngines);
				engineTableViewer.refresh();
			}
		});
		
		
	}
	
	/**
	 * Saves the actions as a JSON string.
	 * @param actions List<IOrchestratorAction>
	 */
	private final void setActionItems(List<IOrchestratorAction> actions) {
		// Writes the whole action list as one JSON array string, replacing the previous property
		// value.
		setConfigurationPropertyValue("team.enterprise.smpe.build.orchestrator.actions", getActionItemArray(actions).toString());
	}
	
	/**
	 * Saves the builds as a JSON string.
	 * @param builds List<IOrchestratorBuild>
	 */
	private final void setBuildItems(List<IOrchestratorBuild> builds) {
		// Writes the whole build list as one JSON array string, replacing the previous property
		// value.
		setConfigurationPropertyValue("team.enterprise.smpe.build.orchestrator.builds", getBuildItemArray(builds).toString());
	}
	
	/**
	 * Set a value var property for a given name.
	 * @param name String
	 * @param value String
	 */
	private final void setConfigurationPropertyValue(String name, String value) {
		// Every property this editor writes goes into the orchestrator configuration element of
		// the current working copy.
		fWorkingCopy.setConfigurationProperty("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement", name, value);
	}
	
	/**
	 * Saves the item ids of the provided engines.
	 * @param engines List<IBuildEngine>
	 */
	private final void setEngineItems(List<IBuildEngine> engines) {
		// Stores the engines as comma-separated UUID values, which getEngineItems reads back by
		// splitting on commas.
		setConfigurationPropertyValue("team.enterprise.smpe.build.orchestrator.engines", getEngineItemIds(engines));
	}
	
	/**
	 * Sets the working copy.
	 * @param workingCopy IBuildDefinition
	 */
	public final void setWorkingCopy(IBuildDefinition workingCopy) {
		// Replaces the working copy that every property read and write in this editor uses.
		fWorkingCopy = workingCopy;
	}
	
	public final boolean validate() {
		boolean ok = true;
		// The check applies only once the check box exists and is selected: an enabled
		// orchestrator with no builds gets an error message on the check box.
		if (enabledItem.item != null && enabledItem.item.getSelection()) {
			if (! Verification.isNonEmpty(orchestratorBuilds)) {
				// Required build definition are missing.
				addErrorMessage(enabledItem.item, Messages.BuildOrchestratorConfigurationEditor_Validation_Required_BuildDefintion, enabledItem.item);
			}
		}
		return ok;
	}

}
