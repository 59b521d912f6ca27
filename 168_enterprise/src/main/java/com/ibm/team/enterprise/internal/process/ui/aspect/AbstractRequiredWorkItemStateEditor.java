/*
 * An abstract process-aspect editor that lets a user choose, for each build definition and for one
 * default entry, which work item states are required per work item category and type. init reads
 * the categories from the process configuration. restoreState keeps the saved memento, and
 * createControl builds a combo and a two-column tree, then starts a background job. The job loads
 * build definitions, replays the memento into them and hands the result to the UI thread to fill
 * the combo and tree. Edit, Clear and double-click change the shown build's model and mark it
 * dirty, and saveState writes only dirty builds.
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
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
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

public abstract class AbstractRequiredWorkItemStateEditor extends OperationDetailsAspectEditor {
	
    /**
     * Category model read in init; every BuildDefinitionElement is built from this same list.
     */
    private List<CategoryElement> configurationCategories;
    private TreeViewer statesViewer;
    private Combo buildDefinitionCombo;
    /**
     * Generated afresh on each job run, so the memento marks the default entry with a "default"
     * flag instead of storing this UUID.
     */
    private UUID defaultConfigurationUUID;
    /**
     * Keyed by build definition item id, plus the default entry under defaultConfigurationUUID; it
     * is replaced in the job thread and read on the UI thread.
     */
    private Map<UUID, BuildDefinitionElement> buildDefinitionMap;
    private ModeledElementLabelProvider labelProvider;
    /**
     * Set by restoreState and read by the background job; init clears it, so saved states load
     * only if restoreState runs after init and before the job reads it.
     */
    private IMemento requireWorkItemStatesMemento;
    
    /**
     * Set when a saved state id is no longer among a category's available states; the editor is
     * then marked dirty so the next save rewrites the model without it.
     */
    private boolean arePreviousStatesDirty;
    
	protected abstract String[] getBuildDefinitionTemplateIds();
    protected abstract void setConfigurationDefinitionLabel(Composite composite, FormToolkit toolkit);
    
	public void restoreState(IMemento memento) {
		requireWorkItemStatesMemento = memento.getChild("requireWorkItemStates");
	}
    
    /**
     * Replays the buildDefinition, category, type and state tree of the memento onto the elements
     * in buildDefinitionMap, matching each level by id. Builds, categories and types that no
     * longer exist are skipped silently, while missing states raise arePreviousStatesDirty. It
     * runs inside the job, after the map and default UUID are set.
     */
    private void readPreviousSavedStates() {
    	if (requireWorkItemStatesMemento == null) {
    		return;
    	}
    	
    	//retrieve previous items saved on memento
    	IMemento[] buildElements = requireWorkItemStatesMemento.getChildren("buildDefinition");
    	for (IMemento buildElement : buildElements) {
    		UUID buildUUID = null;
    		// getBoolean can return null when the attribute is absent, so it is checked before
    		// unboxing to avoid a NullPointerException.
    		if (buildElement.getBoolean("default") != null && buildElement.getBoolean("default")) {
    			buildUUID = defaultConfigurationUUID;
    		} else {
    			String uuidString = buildElement.getString("uuid");
    			buildUUID = UUID.valueOf(uuidString);
    		}
    		BuildDefinitionElement build = buildDefinitionMap.get(buildUUID);
    		if (build != null) {
    			IMemento[] categoryElements = buildElement.getChildren("category");
    			for (IMemento categoryElement : categoryElements) {
    				CategoryElement category = build.getCategory(categoryElement.getID());
    				if (category != null) {
    					IMemento[] typeElements = categoryElement.getChildren("type");
    					for (IMemento typeElement : typeElements) {
    						TypeElement type = category.getType(typeElement.getID());
    						if (type != null) {
    							IMemento[] typeStateElements = typeElement.getChildren("state");
    							for (IMemento stateElement : typeStateElements) {
    								// Type states are resolved against the owning category's
    								// available states, the same pool the category uses.
    								StateElement state = category.getAvailableState(stateElement.getID());
    								if (state != null) {
    									type.addState(state);
    								} else if (!arePreviousStatesDirty){
    									arePreviousStatesDirty = true;
    								}
    							}
    						}
    					}
    					IMemento[] categoryStateElements = categoryElement.getChildren("state");
    					for (IMemento stateElement : categoryStateElements) {
    						StateElement state = category.getAvailableState(stateElement.getID());
    						if (state != null) {
    							category.addState(state);
    						} else if (!arePreviousStatesDirty){
    							arePreviousStatesDirty = true;
    						}
    					}
    				} 
    			}
    			// Each restored build is marked dirty because saveState skips clean builds;
    			// without this, reopened settings would be dropped on the next save.
    			build.setDirty();
    		}
    	}
    }
	/**
	 * Always creates the requireWorkItemStates child, even if no build is dirty. Each dirty build
	 * is written under a "default" flag or its uuid, with categories, types and states keyed by
	 * identifier. The state name is stored as "label", but readPreviousSavedStates reads only ids.
	 * Always returns true.
	 */
	public boolean saveState(IMemento memento) {
    	//save work item states
    	IMemento requireWorkItemStatesElement = memento.createChild("requireWorkItemStates");
    	for (BuildDefinitionElement build : buildDefinitionMap.values()) {
    		if (build.isDirty()) {
    			IMemento buildElement = requireWorkItemStatesElement.createChild("buildDefinition");
    			if (build.isDefault()) {
    				buildElement.putBoolean("default", true);
    			} else {
    				buildElement.putString("uuid", build.getUUID().getUuidValue());
    			}
    			
    			for (CategoryElement category : build.getCategories()) {
    		    	// Created lazily, so a category with no type states and no category states
    		    	// leaves no element in the memento.
    		    	IMemento categoryElement = null;		    			

		    		for (TypeElement type : category.getTypes()) {
		    			
		    			//if type has states defined, save them
		    			if (type.hasStates()) {
		    		    	if (categoryElement == null) {
		    		    		categoryElement = buildElement.createChild("category", category.getIdentifier()); 
		    		    	}		    			    		
    			    		IMemento typeElement = categoryElement.createChild("type", type.getIdentifier());
    			    		// save type state elements
			    			for (StateElement state : type.getStates()) {
			    				IMemento stateElement = typeElement.createChild("state", state.getIdentifier());
			    				stateElement.putString("label", state.getName());
			    			}
		    			}	    			
		    		}
		    		
		    		// save category states elements
		    		for (StateElement state : category.getStates()) {
			    		if (categoryElement == null) {
		    		    	   categoryElement = buildElement.createChild("category", category.getIdentifier());  
		    		    	}
			    		IMemento stateElement = categoryElement.createChild("state", state.getIdentifier());
			    		stateElement.putString("label", state.getName());
		    		}		    			
		    	}		    		
    		}
    	}
    	
    	return true;
    }

    /**
     * Builds a two-column top row of subclass label and build combo, then a tree of categories and
     * types with Edit and Clear buttons beside it. The combo shows a pending label until the
     * background job from readBuildDefinitions fills it.
     */
    public void createControl(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);
        
        Composite topComposite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(topComposite);
        
        setConfigurationDefinitionLabel(topComposite, toolkit);
        
        // Build definition combo
        buildDefinitionCombo = new Combo(topComposite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
        GridDataFactory.fillDefaults().grab(true, false).minSize(200, -1).applyTo(buildDefinitionCombo);
        buildDefinitionCombo.add(Messages.RetrieveBuildDefinitionJob_PENDING_LABEL);
        buildDefinitionCombo.select(0);  
        // Switching builds swaps the tree input to that build's categories; the model for every
        // build stays in buildDefinitionMap, so edits survive switching.
        buildDefinitionCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	if (statesViewer != null) {
            		statesViewer.setInput(getCurrentEditBuild().getCategories());
            		statesViewer.refresh();
            	}
            }
        });
        // Started before the tree exists; its UI update is posted with asyncExec, so it cannot run
        // until this method returns on the UI thread and statesViewer is assigned.
        readBuildDefinitions();

        Composite bottomComposite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(bottomComposite);
        Tree tree = new Tree(bottomComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        GridDataFactory.fillDefaults().grab(true, true).minSize(-1, 180).applyTo(tree);
        tree.setHeaderVisible(true);

        // Header column
        TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
        treeColumn.setWidth(250);
        treeColumn.setResizable(true);
        treeColumn.setText(Messages.RequiredWorkItemStateEditor_CATEGORY_OR_TYPE_LABEL);

        treeColumn = new TreeColumn(tree, SWT.NONE);
        treeColumn.setWidth(250);
        treeColumn.setResizable(true);
        treeColumn.setText(Messages.RequiredWorkItemStateEditor_STATES_LABEL);

        statesViewer = new TreeViewer(tree);
        labelProvider = new ModeledElementLabelProvider(getAspect());
        statesViewer.setLabelProvider(labelProvider);
        statesViewer.setContentProvider(new ModeledElementContentProvider());
        // Double-click behaves like the Edit button; the current build and the editor are marked
        // dirty whatever the dialog outcome.
        statesViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Edit the states for the one selected type
                editState((IStructuredSelection) statesViewer.getSelection());
                getCurrentEditBuild().setDirty();
                setDirty();
                if (statesViewer != null) { 
                	statesViewer.refresh();
                }
            }
        });
        
        Composite bottomRightComposite = toolkit.createComposite(bottomComposite);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(bottomRightComposite);
        // Indenting by the tree header height lines the buttons up with the first tree row instead
        // of the header.
        GridDataFactory.fillDefaults().grab(false, true).indent(-1, statesViewer.getTree().getHeaderHeight()).applyTo(bottomRightComposite);
        final Button editButton = toolkit.createButton(bottomRightComposite, Messages.RequiredWorkItemStateEditor_EDIT, SWT.FLAT);
        editButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        editButton.setEnabled(false);
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Edit the states for the one selected item
                editState((IStructuredSelection) statesViewer.getSelection());
                getCurrentEditBuild().setDirty();
                setDirty();
                if (statesViewer != null) {
                	statesViewer.refresh();
                }
            }
        });
        // Clear removes a type's states; categories have no clear action in this editor.
        final Button clearButton = toolkit.createButton(bottomRightComposite, Messages.ModifyWorkItemStateEditor_CLEAR, SWT.FLAT);
        clearButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        clearButton.setEnabled(false);
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	clearStates((IStructuredSelection)statesViewer.getSelection());
                getCurrentEditBuild().setDirty();
                setDirty();
                if (statesViewer != null) {
	                statesViewer.refresh();
                }
            }
        });
        
        // Edit needs exactly one selected element. Clear also needs it to be a TypeElement that
        // currently has states.
        statesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (!editButton.isDisposed()) {
                    editButton.setEnabled(((IStructuredSelection) statesViewer.getSelection()).size() == 1);
                }
                if (!clearButton.isDisposed()) {
                    boolean enabled = false;
                    if (((IStructuredSelection) statesViewer.getSelection()).size() == 1) {
                    	Object selected = ((IStructuredSelection) statesViewer.getSelection()).getFirstElement();
                    	// only types can have their states cleared
                    	if (selected instanceof TypeElement) {
                    		TypeElement type = (TypeElement) selected;
                    		enabled = type.hasStates();
                    	}
                    }
                    clearButton.setEnabled(enabled);
                }
            }
        });
    }
    
    /**
     * Opens EditWorkItemStatesDialog for the single selected category or type, preselecting a
     * type's current states and nothing for a category. The selection is expected to hold a
     * CategoryElement or TypeElement, since category is dereferenced on both paths.
     */
    private void editState(IStructuredSelection selection) {
    	AbstractModeledElement element = ((AbstractModeledElement)selection.getFirstElement());
    	
    	CategoryElement category = null;
    	TypeElement type = null;
    	if (element instanceof CategoryElement) {
    		category = (CategoryElement)element;
    	} else if (element instanceof TypeElement) {
    		type = (TypeElement)element;
    		category = type.getCategory();
    	}
    	
    	// Build dialog arguments including selection of available and selected states
    	String dialogTitle;
    	StateElement[] selectedStates;
    	if (type != null) {
	    	dialogTitle = NLS.bind(Messages.EditWorkItemStateDialog_TITLE, type.getName());
	    	selectedStates = new StateElement[type.getStates().size()];
	    	type.getStates().toArray(selectedStates);
    	} else {
    		dialogTitle = NLS.bind(Messages.EditWorkItemStateDialog_TITLE, category.getName());
    		selectedStates = new StateElement[0];
    	}
    	// Open the dialog
    	EditWorkItemStatesDialog dialog = new EditWorkItemStatesDialog(Display.getCurrent().getActiveShell(),
    			category,
                dialogTitle, 
                new StateElement[0], 
                selectedStates);
        int rc = dialog.open();
        // Update the selected states to match what was selected within the dialog
        if (rc == Window.OK) {
        	Object[] selectedObjects = dialog.getResult();
        	// An empty result changes nothing, so unchecking everything in the dialog does not
        	// remove states; Clear does that for types.
        	if (selectedObjects.length > 0) {
        		// Load the new selected states; a type's previous selections are cleared first
        		if (type != null) {
	        		type.clearStates();
	        		for (Object selectedObject : selectedObjects) {
	        			type.addState((StateElement)selectedObject);
	        		}
        		} else {
            		for (Object selectedObject : selectedObjects) {
            			category.addState((StateElement)selectedObject);
            		}
        		}
        	} 
        }
    }

    /**
     * Non-type selections are ignored, matching the Clear button being enabled only for types.
     */
    private void clearStates(IStructuredSelection selection) {
    	AbstractModeledElement element = ((AbstractModeledElement)selection.getFirstElement());

    	if (!(element instanceof TypeElement)) {
    		return;
    	}
    	
    	TypeElement type = (TypeElement)element;
	    
		type.clearStates();
    }
    
   /**
     * Load the type categories from the configuration data
     */
    private void readCategories() {
        // The workflow binding map and the workflow definitions are passed together with the type
        // definitions, so each category can be given its available states.
        ModelElement workItemTypeElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes");
        ModelElement workFlowBindingElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding");
        Map<String, String> workFlowBindings = AspectEditorUtil.getWorkFlowBindings(workFlowBindingElement);
        ModelElement workFlowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow");
        configurationCategories = AspectEditorUtil.readTypeCategories(workItemTypeElement, workFlowBindings, workFlowElement);
    }

    /**
     * Resets the memento and stale-state flag so nothing from a previous input carries over, and
     * reads the categories before any build element is created from them.
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        readCategories();
        requireWorkItemStatesMemento = null;
        arePreviousStatesDirty = false;
    } 
    
    /**
     * Only the label provider is disposed here; SWT widgets go with their parent.
     */
    @Override
    public void dispose() {
        if (labelProvider != null) {
            labelProvider.dispose();
        }
    }

    /**
     * Loads build definitions off the UI thread and builds a fresh buildDefinitionMap. Only a
     * process area working copy queries builds, using its project area and the subclass template
     * ids. Otherwise the map holds only the default entry. A TeamRepositoryException ends the job
     * with an ERROR status, and the done listener still runs.
     */
    private void readBuildDefinitions() {
        final IProcessContainerWorkingCopy workingCopy = getAspect().getProcessContainerWorkingCopy();
        Job job = new Job(Messages.RetrieveBuildDefinitionJob_LABEL) {
            protected IStatus run(IProgressMonitor monitor) {
            	try {
            		buildDefinitionMap = new HashMap<UUID, BuildDefinitionElement>();       	
            		if (workingCopy instanceof IProcessAreaWorkingCopy) {
                        IProcessAreaWorkingCopy processArea = (IProcessAreaWorkingCopy) workingCopy;
                        IBuildDefinition[] buildDefinitions = AspectEditorUtil.getBuildDefinitions(getBuildDefinitionTemplateIds(),
                                processArea.getUnderlyingProcessArea().getProjectArea(), monitor);
                        for (IBuildDefinition buildDefinition : buildDefinitions) {
                        	buildDefinitionMap.put(buildDefinition.getItemId(), new BuildDefinitionElement(buildDefinition, configurationCategories));
                        }                        
                    } 
            		// The default entry is a BuildDefinitionElement with no build definition,
            		// added after the real builds under a new random UUID.
            		defaultConfigurationUUID = UUID.generate();		            
        			buildDefinitionMap.put(defaultConfigurationUUID, new BuildDefinitionElement(null, configurationCategories));
        			
        			// Must follow the map and default UUID setup, because saved states are matched
        			// against them.
        			readPreviousSavedStates();
            	    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e);
                }
            }
        };
        job.schedule();
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Widgets may only be touched on the SWT display thread, so the result is applied
                // through asyncExec; the disposed check covers an editor closed before the job
                // finished.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                    	if (buildDefinitionCombo != null && !buildDefinitionCombo.isDisposed()) {
                    		fillBuildDefinitionCombo();
                    		// Index 0 is the default entry, because fillBuildDefinitionCombo
                    		// inserts it first.
                    		buildDefinitionCombo.select(0);  
                    		statesViewer.setInput(getCurrentEditBuild().getCategories());
                    		statesViewer.refresh();
                    		// Marks the editor dirty only when saved states were dropped, so a
                    		// clean load does not prompt a save.
                    		if (arePreviousStatesDirty) {
                    			setDirty(arePreviousStatesDirty);
                    		}
                    	}
                    }
                });
            }
        });

    }
  
    /**
     * HashMap order is arbitrary, so the default entry is placed at index 0 explicitly and the
     * builds follow in map order. Each item's display name is also the setData key for its UUID,
     * which getCurrentEditBuild relies on.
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
     * Resolves the combo text to its UUID through the name-keyed combo data, then to the model
     * element in buildDefinitionMap.
     */
    private BuildDefinitionElement getCurrentEditBuild() {
    	String buildDefinition = buildDefinitionCombo.getText();
    	UUID buildDefintionUUID = (UUID)buildDefinitionCombo.getData(buildDefinition);  	
    	return buildDefinitionMap.get(buildDefintionUUID);
    }
}
