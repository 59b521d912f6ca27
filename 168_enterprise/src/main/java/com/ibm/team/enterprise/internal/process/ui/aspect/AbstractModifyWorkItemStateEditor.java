/*
 * An abstract process aspect editor that lets a user assign at most one work item state to each
 * work item type, separately for every build definition found for the subclass's template ids,
 * plus one default entry. `createControl` builds a combo of build definitions and a two-column
 * tree of categories and types, then starts a background job that loads the definitions into
 * `buildDefinitionMap` and applies states saved in the memento. The UI thread then fills the combo
 * and tree. Edit and Clear change the selected type's state and mark both the build and the editor
 * dirty, and `saveState` writes only the dirty builds. `restoreState` must run after `init`,
 * because `init` clears the stored memento.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.internal.common.common.process.AbstractModeledElement;
import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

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
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractModifyWorkItemStateEditor extends OperationDetailsAspectEditor {
	/**
	 * Categories read from the process configuration in `init`; every `BuildDefinitionElement` is
	 * built from this same list.
	 */
	private List<CategoryElement> configurationCategories;
	private TreeViewer statesViewer;
	private Combo buildDefinitionCombo;
	/**
	 * Key of the default entry, freshly generated on each load, which is why the memento records
	 * the default build by a boolean flag rather than by this value.
	 */
	private UUID defaultConfigurationUUID;
	/**
	 * Maps each build definition's item id, plus the default key, to its element; it is assigned
	 * on the job thread and later read on the UI thread.
	 */
	private Map<UUID, BuildDefinitionElement> buildDefinitionMap;
	private ModeledElementLabelProvider labelProvider;
	/**
	 * Set by `restoreState`; null means there is nothing to restore.
	 */
	private IMemento modifyWorkItemStateMemento;
	/**
	 * Set when a saved state id is no longer among its category's available states, so the editor
	 * is marked dirty after loading.
	 */
	private boolean arePreviousStatesDirty;
	
	/**
	 * The subclass should return the specific build definition template ids.
	 * @return build definition template ids
	 */
	protected abstract String[] getBuildDefinitionTemplateIds();
	/**
	 * The subclass should display the label for the build definition selection combo box to
	 * provide context to the UI.
	 * @param parent Parent composite
	 * @param toolkit toolkit to use for the control
	 */
	protected abstract void setConfigurationDefinitionLabel(Composite parent, FormToolkit toolkit);

	/**
	 * Only keeps the child here; the saved states are applied later by the load job, once the
	 * elements they attach to exist.
	 */
	public void restoreState(IMemento memento) {
		modifyWorkItemStateMemento = memento.getChild("modifyWorkItemState");	 //$NON-NLS-1$
	}

	/**
	 * Walks the saved tree build > category > type > state, matching each level by id against the
	 * loaded elements and skipping anything without a match. Only the first state child of a type
	 * is used.
	 */
	private void readPreviousSavedStates() {
		
		if (modifyWorkItemStateMemento == null) {
			return;
		}
		

		IMemento[] buildElements = modifyWorkItemStateMemento.getChildren("buildDefinition");		 //$NON-NLS-1$
		for (IMemento buildElement : buildElements) {
			
			UUID buildUUID;
			// `getBoolean` can return null when the attribute is absent, so it is checked before
			// unboxing; a default entry resolves to this load's generated key.
			if ((buildElement.getBoolean("default") != null) && buildElement.getBoolean("default")) {	 //$NON-NLS-1$ //$NON-NLS-2$
				buildUUID = defaultConfigurationUUID;
			}
			else {
				buildUUID = UUID.valueOf(buildElement.getString("uuid")); //$NON-NLS-1$
			}
			 
			// Saved builds that are no longer among the loaded definitions give null and are
			// skipped.
			BuildDefinitionElement build = buildDefinitionMap.get(buildUUID);
			if (build == null) {
				continue;
			}
			IMemento[] categoryElements = buildElement.getChildren("category");	//$NON-NLS-1$
			for (IMemento categoryElement : categoryElements) {
				
				CategoryElement category = build.getCategory(categoryElement.getID());
				if (category == null) {
					continue;
				}
				IMemento[] typeElements = categoryElement.getChildren("type"); //$NON-NLS-1$
				for (IMemento typeElement : typeElements) {
					
					TypeElement type = category.getType(typeElement.getID());
					if (type == null) {
						continue;
					}
					IMemento[] stateElements = typeElement.getChildren("state");	//$NON-NLS-1$
	
					if (stateElements.length > 0) {
						// The state id is resolved against the category's available states, not
						// the type's current ones.
						StateElement  state = category.getAvailableState(stateElements[0].getID());
						if (state != null) {
							type.addState(state);
						}
						else if (!arePreviousStatesDirty) {
							arePreviousStatesDirty = true;
						}
					}
				}
			}
			// Every matched build is marked dirty, so `saveState` writes it back even if the user
			// changes nothing in it.
			build.setDirty();
		}
	}
	
	/**
	 * Mirrors `readPreviousSavedStates`: dirty builds only, the default marked by a flag, each
	 * other build by its UUID string, and one state per type. It always returns true.
	 */
	public boolean saveState(IMemento memento) {
		IMemento modifyWorkItemStateElement = memento.createChild("modifyWorkItemState");	 //$NON-NLS-1$

		for (BuildDefinitionElement  build : buildDefinitionMap.values()) {
			if (!build.isDirty()) {
				continue;
			}
			IMemento buildElement = modifyWorkItemStateElement.createChild("buildDefinition");			 //$NON-NLS-1$
			if (build.isDefault()) {
				buildElement.putBoolean("default", true);	 //$NON-NLS-1$
			}
			else {
				buildElement.putString("uuid",  build.getUUID().getUuidValue());					 //$NON-NLS-1$
			}
			
			for (CategoryElement category : build.getCategories()) {
				// the category is only written once one of its types has a state
				IMemento categoryElement = null;
				for (TypeElement type : category.getTypes()) {
					if (!type.hasStates()) {
						continue;
					}
					if (categoryElement == null) {
						categoryElement = buildElement.createChild("category", category.getIdentifier()); //$NON-NLS-1$
					}
					IMemento typeElement = categoryElement.createChild("type", type.getIdentifier()); //$NON-NLS-1$
					// Only the first state is written, matching the reader, which only reads the
					// first.
					if (type.getStates().size() > 0) {
						typeElement.createChild("state", ((StateElement) type.getStates().get(0)).getIdentifier());	 //$NON-NLS-1$
					}
				}
			}
		}
		return true;
	}

	
	/**
	 * Lays out a label and combo on top, with the tree and a button column below. The combo shows
	 * a pending label until the load job finishes.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);
	
		Composite topComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(topComposite);
		
		setConfigurationDefinitionLabel(topComposite, toolkit);
	
		buildDefinitionCombo = new Combo(topComposite, SWT.FLAT | SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).minSize(200, -1).applyTo(buildDefinitionCombo);
		buildDefinitionCombo.add(Messages.RetrieveBuildDefinitionJob_PENDING_LABEL);
		buildDefinitionCombo.select(0);
		buildDefinitionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (statesViewer != null) {
					// Re-roots the tree on the categories of the build now chosen in the combo.
					statesViewer.setInput(getCurrentEditBuild().getCategories());
					statesViewer.refresh();
				}
			}
		});
		// The job's completion work is queued with `asyncExec`, so it runs after this method
		// returns and after `statesViewer` has been assigned.
		readBuildDefinitions();
		
		Composite bottomComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(bottomComposite);
		
	    Tree tree = new Tree(bottomComposite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
	    GridDataFactory.fillDefaults().grab(true, true).minSize(SWT.DEFAULT, 180).applyTo(tree);
	    
	    tree.setHeaderVisible(true);
	
	    TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
	    treeColumn.setWidth(250);
	    treeColumn.setResizable(true);
	    treeColumn.setText(Messages.RequiredWorkItemStateEditor_CATEGORY_OR_TYPE_LABEL);
	    
	    treeColumn = new TreeColumn(tree, SWT.NONE);
	    treeColumn.setWidth(250);
	    treeColumn.setResizable(true);
	    treeColumn.setText(Messages.ModifyWorkItemStateEditor_STATE_LABEL);
	    
	    statesViewer = new TreeViewer(tree);
	    labelProvider = new ModeledElementLabelProvider(getAspect());
	    statesViewer.setLabelProvider(labelProvider);
	    statesViewer.setContentProvider(new ModeledElementContentProvider());
		
		statesViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editState((IStructuredSelection)statesViewer.getSelection());
				// Marking the build dirty is what makes `saveState` write it; the editor flag
				// alone would not include this build.
				getCurrentEditBuild().setDirty();
				setDirty();
				if (statesViewer != null) {
					statesViewer.refresh();
				}
			}
		});
	    
	    Composite bottomRightComposite = toolkit.createComposite(bottomComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(bottomRightComposite);
		// The top indent equals the tree header height, so the buttons line up with the first tree
		// row.
		GridDataFactory.fillDefaults().grab(false, true).indent(-1, statesViewer.getTree().getHeaderHeight()).applyTo(bottomRightComposite);
	
		final Button editButton = toolkit.createButton(bottomRightComposite, Messages.RequiredWorkItemStateEditor_EDIT, SWT.FLAT);
		editButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		// Disabled until the selection listener below enables it.
		editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editState((IStructuredSelection)statesViewer.getSelection());
				getCurrentEditBuild().setDirty();
				setDirty();
				if (statesViewer != null) {
					statesViewer.refresh();
				}
			}
		});
		final Button clearButton = toolkit.createButton(bottomRightComposite, Messages.ModifyWorkItemStateEditor_CLEAR, SWT.FLAT);
		clearButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		clearButton.setEnabled(false);
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearState((IStructuredSelection)statesViewer.getSelection());
				getCurrentEditBuild().setDirty();
				setDirty();
				if (statesViewer != null) {
					statesViewer.refresh();
				}
			}
		});

		
		statesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!editButton.isDisposed())
					editButton.setEnabled(((IStructuredSelection)statesViewer.getSelection()).size() == 1);

				if (!clearButton.isDisposed()) {
					boolean enabled = false;
					// Clear is enabled only for one selected type that holds a state, while Edit
					// accepts any single selection, including a category.
					if (((IStructuredSelection)statesViewer.getSelection()).size() == 1) {
						Object selected = ((IStructuredSelection)statesViewer.getSelection()).getFirstElement();
						if (selected instanceof TypeElement) {
							enabled = ((TypeElement) selected).hasStates();
						}
					}
					clearButton.setEnabled(enabled);
				}

			}
		});
	}
	

	
	/**
	 * Does nothing when a category is selected; only types hold states.
	 */
	private void clearState(IStructuredSelection selection) {
		AbstractModeledElement  element = (AbstractModeledElement) selection.getFirstElement();
		if (!(element instanceof TypeElement)) {
			return;
		}
		TypeElement type = (TypeElement) element;
		type.clearStates();
	}
	
	/**
	 * With a category selected, `type` stays null, so the dialog is shown for the category but its
	 * result is not stored on OK.
	 */
	private void editState(IStructuredSelection selection) {
		AbstractModeledElement  element = (AbstractModeledElement) selection.getFirstElement();
		CategoryElement  category  = null;
		TypeElement type = null;
		
		if (element instanceof CategoryElement) {
			category = (CategoryElement) element;
		}
		else if (element instanceof TypeElement) {
			type = (TypeElement) element;
			category = type.getCategory();
		}
		
		StateElement state = null;
		String dialogTitle;
		if (type != null) {
			dialogTitle = NLS.bind(Messages.EditWorkItemStateDialog_TITLE, type.getName());
			if (type.getStates().size() > 0) {
				state = (StateElement) type.getStates().get(0);
			}
			
		}
		else {
			dialogTitle = NLS.bind(Messages.EditWorkItemStateDialog_TITLE, category.getName());
		}
		// The current state is passed as the dialog's initial state; it is null when the type has
		// none or a category is selected.
		EditWorkItemStateDialog dialog = new EditWorkItemStateDialog(Display.getCurrent().getActiveShell(), category, dialogTitle, state);
		int rc = dialog.open();
		if (rc == Window.OK && type != null) {
			Object []  selectedObjects = dialog.getResult();
			// Clearing before adding keeps at most one state: a type holding state A whose dialog
			// returns B ends with just B, and an empty result on OK leaves it with none.
			type.clearStates();
			if (selectedObjects.length > 0) {
				type.addState((StateElement) selectedObjects[0]);
			}
		}
	}

	private void readCategories() {
		// Reads three configuration data sets: the work item types, the workflow bindings and the
		// workflows. The bindings are reduced to a string map before the three are combined into
		// the category list.
		ModelElement workItemTypeElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		ModelElement workFlowBindingElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		Map<String, String> workFlowBindings = AspectEditorUtil.getWorkFlowBindings(workFlowBindingElement);
		ModelElement workFlowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		configurationCategories = AspectEditorUtil.readTypeCategories(workItemTypeElement, workFlowBindings, workFlowElement);
	}
	
	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect input) {
		super.init(site, input);
		readCategories();
		// Reset on each `init` so that a previous input's memento and restore flag do not carry
		// over.
		modifyWorkItemStateMemento = null;
		arePreviousStatesDirty = false;
	}
	
	public void dispose() {
		if (labelProvider != null) {
			labelProvider.dispose();
		}
	}
	/*
	 * retrieve the build definitions of the given template types
	 */
	private void readBuildDefinitions() {
	
		// Captured before the job, which runs on a worker thread, reads the project area through
		// it.
		final IProcessAreaWorkingCopy processArea = (IProcessAreaWorkingCopy) getAspect().getProcessContainerWorkingCopy();
		
		Job job = new Job(Messages.RetrieveBuildDefinitionJob_LABEL) {
			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IBuildDefinition[] buildDefinitions = AspectEditorUtil.getBuildDefinitions(getBuildDefinitionTemplateIds(), processArea.getUnderlyingProcessArea().getProjectArea(),  monitor);
					// The map is rebuilt from scratch on each run, with the default entry added
					// after the found definitions.
					buildDefinitionMap = new HashMap<UUID, BuildDefinitionElement>();
					
					for (IBuildDefinition buildDefinition : buildDefinitions) {
						buildDefinitionMap.put(buildDefinition.getItemId(),  new BuildDefinitionElement(buildDefinition, configurationCategories));
					}
					// A new random key on each run; saved data never refers to it directly.
					defaultConfigurationUUID = UUID.generate();
					buildDefinitionMap.put(defaultConfigurationUUID,  new BuildDefinitionElement(null, configurationCategories));
					readPreviousSavedStates();
					return Status.OK_STATUS;
				}
				catch (TeamRepositoryException e) {
					// Returns an error status instead of throwing; the completion listener below
					// still runs.
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
				}
			}
	
		};
		job.schedule();
		
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// `done` is called off the UI thread, so all widget work is posted to the display
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (buildDefinitionCombo != null && !buildDefinitionCombo.isDisposed()) {
							fillBuildDefinitionCombo();
							// Index 0 is the default entry, since `fillBuildDefinitionCombo`
							// inserts it first.
							buildDefinitionCombo.select(0);
							statesViewer.setInput(getCurrentEditBuild().getCategories());
							statesViewer.refresh();
							if (arePreviousStatesDirty) {
								// Flags the editor dirty when some saved states could not be
								// restored, so the next save drops them.
								setDirty(arePreviousStatesDirty);
							}
						}
					}
				});
			}
		});

	}
	
	/**
	 * The default entry is inserted at index 0, and the rest are appended in the `HashMap`'s
	 * unspecified order. The combo data is keyed by the display name, so two builds with the same
	 * name share one key and the later one's UUID wins.
	 */
	private void fillBuildDefinitionCombo() {
		buildDefinitionCombo.removeAll();
		for (BuildDefinitionElement  buildElement : buildDefinitionMap.values()) {
			if (buildElement.isDefault()) {
				buildDefinitionCombo.add(buildElement.getName(), 0);
				buildDefinitionCombo.setData(buildElement.getName(), defaultConfigurationUUID);
			}
			else {
				buildDefinitionCombo.add(buildElement.getName());
				buildDefinitionCombo.setData(buildElement.getName(), buildElement.getUUID());
			}
		}
	}
	
	/**
	 * Resolves the displayed name through the combo data to a map key; the pending label has no
	 * data attached, so it yields a null key.
	 */
	private BuildDefinitionElement getCurrentEditBuild() {
		String  buildDefinition = buildDefinitionCombo.getText();
		UUID buildDefintionUUID =  (UUID) buildDefinitionCombo.getData(buildDefinition);
		return buildDefinitionMap.get(buildDefintionUUID);
	}
}
