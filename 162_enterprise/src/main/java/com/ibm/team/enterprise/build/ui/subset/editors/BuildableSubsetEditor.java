package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.data.export.IQueryResultExportSupplier;
import com.ibm.team.enterprise.build.ui.data.export.TableData;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetDefinitionSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetsNode;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Subset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An editor for buildable subsets.
 */
public class BuildableSubsetEditor extends TeamFormEditor implements IQueryResultExportSupplier { 
	
	/**
	 * Message keys let the header add and later remove the same message.
	 */
	private static final String WARNING_SPECIFY_FIELDS = "com.ibm.team.enterprise.build.ui.subset.editors.WARNING_SPECIFY_FIELDS"; //$NON-NLS-1$
	private static final String WARNING_EMPTYSUBSET = "com.ibm.team.enterprise.build.ui.subset.editors.WARNING_EMPTYSUBSET"; //$NON-NLS-1$
	private Form fForm;

	// ======================================================================
	// Constants
	// ======================================================================

    /**
     * The ID of this editor.
     */
    public static final String ID = "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"; //$NON-NLS-1$

    /**
     * Page IDs are built from the editor ID, for example ID + ".CONTENTS". The overview page uses
     * ID itself. getInitialPageId selects among these three.
     */
    public static final String ID_PAGE_CONTENTS = ID + ".CONTENTS"; //$NON-NLS-1$

    public static final String ID_PAGE_CRITERIA = ID + ".CRITERIA"; //$NON-NLS-1$

    // ======================================================================
    // Attributes
    // ======================================================================

    /**
     * Whether this editor is opening a new buildable subset, or an existing one.
     */
    private boolean isNewSubset = false;

    /**
     * Whether the init buildable subset job is still running.
     */
    private boolean initBuildableSubset = true;
    
    // Pages.
    /** The overview page. */
    protected BuildableSubsetOverviewPage overviewPage;
    /** The contents page. */
    protected BuildableSubsetContentsPage contentsPage;
    /** The criteria page. */
    protected BuildableSubsetCriteriaPage criteriaPage;
    
    // The team repository supporting this editor.
    private ITeamRepository fTeamRepository;
    
    // The model elements managed by this editor.
    private IBuildDefinition fBuildDefinition;
    private IBuildDefinitionHandle fBuildDefHandle;
    private BuildSubsetEditorInput editorInput;
    
    /**
     * Recorded at load, after a successful save and after a refresh.
     */
    private String fOriginalSubsetID;
    private String fOriginalSubsetBuildDefID;
    private Job createSubsetJob;
    private RefreshBuildSubsetJob refreshSubsetJob;

    private Text idText;
    private Text buildDefinitionText;
    
    // Actions.
    private SaveEditorAction fSaveAction;
    private RequestBuildAction fRequestBuildAction;
    private RefreshAction fRefreshAction;
    private PreviewAction fPreviewAction;

    /** List of pages hosted in the editor. */
    private List<IBuildableSubsetEditorPage> pages = new ArrayList<IBuildableSubsetEditorPage>();

    private IProjectAreaHandle projectArea;
    private AbstractEnterpriseExtensionsNode fSubsetNode;

    // ======================================================================
    // Methods for the Form
    // ======================================================================
    
	/**
     * Adds the pages to the editor.
     */
    protected void addPages() {
        // add the pages 
        overviewPage = new BuildableSubsetOverviewPage(this, ID, 
                Messages.BuildableSubsetEditor_PAGE_TITLE_OVERVIEW);
        // The order of pages gives both the tab order and the index that setFocus uses with
        // pages.get(getActivePage()). The list index must match the editor's page index.
        pages.add(overviewPage);
        
        contentsPage = new BuildableSubsetContentsPage(this, ID_PAGE_CONTENTS,
                Messages.BuildableSubsetEditor_PAGE_TITLE_CONTENTS);
        pages.add(contentsPage);
        
        criteriaPage = new BuildableSubsetCriteriaPage(this, ID_PAGE_CRITERIA,
                Messages.BuildableSubsetEditor_PAGE_TITLE_CRITERIA);
        pages.add(criteriaPage);
        
        try {
            for (IBuildableSubsetEditorPage fp : pages) {
                addPage(fp);
            }
        } catch (PartInitException e) {
            // If one page fails to add, the pages after it are not added. The exception is logged,
            // not rethrown.
            StatusUtil.log(this, e);
        }
    }
    
    protected void createHeaderContents(IManagedForm headerForm) {
    	createFirstRow(headerForm);
    	createHeaderSecondRow(headerForm);
    	// This must run after both rows are built, because it reads idText, which only exists once
    	// the second row has been created. A new editor usually has no build definition yet, so
    	// the warning shows from the start.
    	validateSubsetWarning();
    }
    
    protected void createFirstRow(IManagedForm headerForm) {
		fForm = headerForm.getForm().getForm();
        FormToolkit toolkit = headerForm.getToolkit();
        toolkit.decorateFormHeading(fForm);
        headerForm.getForm().setText(Messages.BuildableSubsetEditor_TITLE);
        
        // Add request build, preview, refresh and save actions to the tool bar
        IToolBarManager toolbarManager = headerForm.getForm().getToolBarManager();
        
        // Request build and refresh are enabled only for an existing subset. Their state is
        // recomputed later through updateEnabledState.
        fRequestBuildAction = new RequestBuildAction(this, fBuildDefinition);
        fRequestBuildAction.setEnabled(!isNewSubset());
        toolbarManager.add(fRequestBuildAction);
        
        fPreviewAction = new PreviewAction(this, fForm.getShell());
        fPreviewAction.setEnabled(false);
        toolbarManager.add(fPreviewAction);
        
        fRefreshAction = new RefreshAction(this, fForm.getShell());
        fRefreshAction.setEnabled(!isNewSubset());
        toolbarManager.add(fRefreshAction);
        
        fSaveAction = new SaveEditorAction(this);
        toolbarManager.add(fSaveAction);
        
        toolbarManager.update(false);

        // Registered only after all four actions exist, because the listener dereferences each of
        // them.
        addPropertyListener(new DirtyPropertyListener());
	}
    
    protected void createHeaderSecondRow(IManagedForm headerForm) {
        FormToolkit toolkit = headerForm.getToolkit();
        Composite head = headerForm.getForm().getForm().getHead();
        Composite headerBody = new Composite(head, SWT.NONE);

        // Six columns: ID label, ID text, spacer, definition label, definition text and browse
        // button.
        GridLayout layout = new GridLayout(6, false);
        layout.horizontalSpacing = 7;
        headerBody.setLayout(layout);
        GridData gridData = new GridData();
        headerBody.setLayoutData(gridData);
        
        // ID        
        Label label = toolkit.createLabel(headerBody, Messages.BuildableSubsetEditor_LABEL_ID);
        // A null background lets the label show the form heading behind it.
        label.setBackground(null);
        idText = toolkit.createText(headerBody, ""); //$NON-NLS-1$
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.widthHint = 100;
        idText.setLayoutData(layoutData);
        idText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateSubsetWarning();
			}
		});
        
        // An empty label used as a spacer between the ID and build definition groups.
        label = toolkit.createLabel(headerBody, ""); //$NON-NLS-1$
        gridData = new GridData();
        label.setLayoutData(gridData);
        label.setBackground(null);
        
        // Build definition
        label = getToolkit().createLabel(headerBody, Messages.BuildableSubsetEditor_LABEL_BUILDDEFINITION);
        label.setBackground(null);
        gridData = new GridData();
        label.setLayoutData(gridData);
        buildDefinitionText = getToolkit().createText(headerBody, ""); //$NON-NLS-1$
        buildDefinitionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The definition can only change through the browse button. Its modify listener still
        // fires on setText from setBuildDefinition.
        buildDefinitionText.setEditable(false);
        buildDefinitionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateSubsetWarning();
			}
		});
        // Build Definition select button
        Button changeDefinitionButton = toolkit.createButton(headerBody, Messages.BuildableSubsetEditor_BUTTON_BROWSE_DEFINITION, SWT.NONE);
        changeDefinitionButton.addSelectionListener(changeDefinitionListener());
        
        headerForm.getForm().setHeadClient(headerBody);
    }
    
    private void validateSubsetWarning() {
    	// An ID of only blanks counts as missing.
    	if(idText.getText().trim().length() == 0
    		|| getBuildDefinition() == null) {
			getHeaderForm().getMessageManager().addMessage(WARNING_SPECIFY_FIELDS, 
					Messages.BuildableSubsetEditor_WARNING_SPECIFY_FIELDS, 
					null, IMessageProvider.WARNING); 
    	} else {
			getHeaderForm().getMessageManager().removeMessage(WARNING_SPECIFY_FIELDS);
    	}
    }

	// ======================================================================
	// Methods for the editor inputs
	// ======================================================================

    protected SelectionListener changeDefinitionListener() {
        SelectionListener buttonListener = null;
        if (buttonListener == null) {
            buttonListener = new SelectionListener() {
            	public void widgetDefaultSelected(SelectionEvent e) {
				}
                public void widgetSelected(SelectionEvent e) {
                    BuildSubsetDefinitionSelectionDialog dialog = new BuildSubsetDefinitionSelectionDialog(projectArea,  getSite().getShell());
                    if (dialog.open() == Window.OK) {
                        IBuildDefinition definition = dialog.getFirstSelectedBuildDefinition();
                        setBuildDefinition(definition);
                        // Marking the active page dirty makes the editor dirty, which enables
                        // saving.
                        IBuildableSubsetEditorPage page = (IBuildableSubsetEditorPage) getActivePageInstance();
                        if (page != null) {
                            page.setDirty(true);
                            page.updateEnablement();
                        }
                    }
                }
            };
        }
        return buttonListener;
    }
    
    protected ProcessAreaSelectionDialog getProcessAreaSelectionDialog() {
        ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getSite().getShell(), false);
        // Archived process areas are also offered for selection.
        dialog.setAllowArchivedAreas(true);
        return dialog;
    }

	// ======================================================================
	// Overrides for TeamFormEditor
	// ======================================================================
    
    /**
     * Save As is not supported.
     */
    public boolean isSaveAsAllowed() { 
        return false;
    }    
    
    /**
     * Initializes the editor from its input and schedules the job that loads the subset.
     */
    public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		// The input must be a BuildSubsetEditorInput, otherwise this cast throws
		// ClassCastException.
		editorInput = (BuildSubsetEditorInput) input;
		// if the team repository has not been set, get it from the input 
        if (fTeamRepository == null) {
            fTeamRepository = editorInput.getTeamRepository();
        }
        
        // if the build definition handle is not set, get it from the input
        if (fBuildDefHandle == null) {
            fBuildDefHandle = editorInput.getBuildDefinitionHandle();
        }

        // if the subset node is not set, get it from the input
        if (fSubsetNode == null) {
            fSubsetNode = editorInput.getSubsetNode();
        }
        
        // prefer the project area of the subset node, otherwise use the input's
        if(fSubsetNode != null && fSubsetNode.getProjectAreaHandle() != null) {
            projectArea = fSubsetNode.getProjectAreaHandle();
        } else {
            projectArea = editorInput.getProjectAreaHandle();
        }
		
        // an input without a subset means a brand new subset
		if (editorInput.getSubset() == null) {
			isNewSubset = true;
		}
		
		// create subset
		createSubsetJob = createSubsetJob(); 
		// The load job is scheduled during init, before the pages exist. Pages learn it has
		// finished through editorInitFinished.
		createSubsetJob.schedule();
    }

	/**
     * Create the job to retrieve ISubset information when the editor is initialized
     * 
     * @return Job
     */
    private Job createSubsetJob() {
        Job fetchSubsetJob = new TeamBuildJob(Messages.EnterpriseRequestBuildSection_JOBNAME_FETCHSUBSETS, false, fTeamRepository) {
            private ISubset subset;
            private IBuildDefinition buildDefinition;
                    
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // Get the complete build definition from the handle
                if(fBuildDefHandle != null) {
                    // A handle carries only the item ID. The complete item is needed because
                    // setBuildDefinition reads getId and getItemId from it.
                    buildDefinition = (IBuildDefinition) fTeamRepository.itemManager().fetchCompleteItem(fBuildDefHandle,
                            IItemManager.DEFAULT, monitor);
                }
                
                if (isNewSubset) { // New Buildable Subset
                    IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(fTeamRepository);
                    // create a new buildable subset for the editor;
                    //  createNewSubset returns null on failure
                    subset = client.createNewSubset();
                    // A null subset yields an error status, which makes jobFinished show the
                    // message and close the editor.
                    if (subset == null) {
                        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                NLS.bind(Messages.BuildableSubsetEditor_NOT_EXIST, editorInput.getName()));
                    }
                } else { 
                    subset = editorInput.getSubset();
                }    
                return Status.OK_STATUS;
            }
        
            protected void jobFinished(final IStatus status) {
                // Cleared before the UI runnables are queued, whether loading succeeded or not.
                // The input receives the subset even on failure, when it may be null.
                initBuildableSubset = false;
                editorInput.setSubset(subset);
                
                // if there is an error in initializing the editor, close it
                if (!status.isOK()) {
                    // SWT widgets may only be touched on the UI thread, and jobFinished is called
                    // from the job, so UI work goes through asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(getEditorSite().getShell(), Messages.BuildSubsetDialog_ERROR_TITLE, status.getMessage());
                            // false closes the editor without prompting to save.
                            getEditorSite().getPage().closeEditor((IEditorPart) getEditorSite().getPart(), false);
                        }
                    });
                } else {
                    // set editor title and header
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {                            
                            // A new subset starts with an empty ID, so the header keeps the
                            // specify-fields warning until one is typed.
                            String subsetID = (isNewSubset ? "" : subset.getLabel()); //$NON-NLS-1$
                            
                            if(buildDefinition != null) {
                                // The original definition UUID is recorded before
                                // setBuildDefinition, which fills the header text and notifies the
                                // pages.
                                fOriginalSubsetBuildDefID = buildDefinition.getItemId().getUuidValue();
                                setBuildDefinition(buildDefinition);
                            }
                            fOriginalSubsetID = subsetID;
                            idText.setText(subsetID);
                            // This listener is added only after the loaded ID has been put into
                            // idText, so filling in the initial value does not mark a page dirty.
                            // Every later edit marks the active page dirty.
                            idText.addModifyListener(new ModifyListener() {
        						public void modifyText(ModifyEvent e) {
        							IBuildableSubsetEditorPage page = (IBuildableSubsetEditorPage) getActivePageInstance();
        							if (page != null) {
        								page.setDirty(true);
        							}
        						}
        					});
                            // Pages are told loading has finished only after the header fields and
                            // build definition are set.
                            for(IBuildableSubsetEditorPage page: getEditorPages()){
                                page.editorInitFinished();
                            }
                            // Keep the default part name when the subset is a new one
                            if (!subsetID.isEmpty()) {
                                setPartName(subsetID);
                            }
                            firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);

                            // The preview action starts disabled in createFirstRow, and its state
                            // is first recomputed here, once the subset is loaded.
                            fPreviewAction.updateEnabledState();
                        }
                    });
                }               
            }
        };
        return fetchSubsetJob;
    }
        
    @Override
    protected void createPages() {
        super.createPages();
        // When there's only one page, hide the tab folder header
        if (getPageCount() == 1 && getContainer() instanceof CTabFolder) {
            ((CTabFolder) getContainer()).setTabHeight(0);
        }
        setActivePage(editorInput.getInitialPageId());
    }

    /**
     * Saves the buildable subset.
     */
	public void doSave(IProgressMonitor monitor) {
	    
	    // Create a working copy of the original subset, which will be modified by the pages,
	    // and eventually saved. Afterwards the subset is refreshed from the server.
	    Subset workingSubset = (Subset) editorInput.getSubset().getWorkingCopy();
        
	    // set subset label
        workingSubset.setLabel(idText.getText());
        
        // set build definition
        IBuildDefinitionHandle handle;
        // The data of buildDefinitionText holds the UUID string put there by setBuildDefinition,
        // or null when no definition has been chosen, which gives a null handle.
        handle = (buildDefinitionText.getData() == null) ? null : 
            (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(
                    UUID.valueOf((String)buildDefinitionText.getData()), null);
        workingSubset.setBuildDefinition(handle);

        // Populate the working subset from each page of the editor.
        for(IBuildableSubsetEditorPage page: pages) {
            // Pages fill the working copy before validation, so each page's validate sees its own
            // data.
            page.doSave(workingSubset, monitor);
        }
        
        // When validation fails nothing is saved, and the editor stays dirty with the error
        // messages shown.
        if (!validate(workingSubset)) {
            return;
        }
        
        Job update = createUpdateJob(workingSubset);
        // The listener is attached before schedule() so that the done notification cannot be
        // missed.
        update.addJobChangeListener(new IJobChangeListener() {
			public void aboutToRun(IJobChangeEvent event) {
			}
			public void awake(IJobChangeEvent event) {
			}
			public void done(IJobChangeEvent event) {
				// The refresh runs after every update job, whether or not the save succeeded.
				// Passing false keeps the header messages, so a save error stays visible after the
				// refresh.
				refreshSubset(false);
			}
			public void running(IJobChangeEvent event) {
			}
			public void scheduled(IJobChangeEvent event) {
			}
			public void sleeping(IJobChangeEvent event) {
			}
        });
        update.schedule();
	}
	
	/**
	 * Prepares the subset edited in this editor for preview by applying all
	 * the changes indicated in the editor to a working copy of the subset.
	 * 
	 * @return working copy of ISubset with updated information based on the editor.
	 * The returned working copy of the subset will only have those contents (ie build
	 * files and criteria) that come from the editor.  This means that the working copy
	 * is complete for previewing the editor's subset, but should not be used elsewhere.
	 */
	public ISubset createSubsetForPreview() {
	    Subset workingSubset = (Subset) editorInput.getSubset().getWorkingCopy();
	    workingSubset.setLabel(idText.getText());
	    
	    // set build definition
        IBuildDefinitionHandle handle = 
            (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(
                    UUID.valueOf((String)buildDefinitionText.getData()), null);
        workingSubset.setBuildDefinition(handle);
        
        for(IBuildableSubsetEditorPage page: pages){
            page.populateForPreview(workingSubset);
        }
	    
	    return workingSubset;
	}
	
	/**
	 * Creates the job that saves the working subset.
	 * 
	 * @param workingSubset The subset with overwrites
	 * @return Job
	 */
	private Job createUpdateJob(final ISubset workingSubset) {
	    Job updateSubsetJob = new TeamBuildJob(Messages.EnterpriseRequestBuildSection_JOBNAME_GENERALSUBSETS, false, fTeamRepository) {
	        
	        private String errorMessage = null;
	        private String jobTimestamp = null;
	        
	        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
	            IBuildableSubsetClient client = (IBuildableSubsetClient) fTeamRepository.getClientLibrary(IBuildableSubsetClient.class);
	            try {
	                // Save the subset
	                jobTimestamp = client.saveSubset(workingSubset, editorInput.getPreviousSubset());
	            } catch(TeamRepositoryException e) {
                    errorMessage = NLS.bind(Messages.BuildableSubsetEditor_ERROR_SAVE_GENERIC, e.getLocalizedMessage());
	            }
	            // The status stays OK even when the save throws. The failure is passed on through
	            // errorMessage, and jobFinished checks that instead of the status.
	            return Status.OK_STATUS;
	        }

	        protected void jobFinished(IStatus status) {
	            // toggle dirty flag and update visual editor indicators
	            Display.getDefault().asyncExec(new Runnable(){

	                public void run() {
	                    // Only update the editor state if the save succeeded
	                    if(errorMessage == null) {
	                        for(IBuildableSubsetEditorPage page: pages){
	                            page.setDirty(false);
	                            if(isNewSubset) {
	                                isNewSubset = false;
	                            }
	                            fOriginalSubsetID = workingSubset.getLabel();
	                            fOriginalSubsetBuildDefID = workingSubset.getBuildDefinition().getItemId().getUuidValue();
	                        }
	                        
	                        // The tab name becomes the saved label, including for a subset that
	                        // was new.
	                        setPartName(workingSubset.getLabel());
	                        
	                        // Update the input, so the title tooltip in the editor tab will also be updated
	                        editorInput.setBuildDefinition(fBuildDefinition);
	                        editorInput.setSubset(workingSubset);
	                        editorInput.setBuildDefinitionHandle(fBuildDefHandle);
	                    } else {
	                        getHeaderForm().getMessageManager().addMessage("com.ibm.team.enterprise.build.ui.subset.editors.ERROR_SAVE_GENERIC", //$NON-NLS-1$
	                        		errorMessage, null, IMessageProvider.ERROR);
	                    }
	                                            
	                    // The tree is refreshed whether or not the save succeeded. The parent node
	                    // is refreshed, or the node itself when it is a BuildSubsetsNode without a
	                    // parent.
	                    if(fSubsetNode != null) {
	                        if(fSubsetNode instanceof BuildSubsetNode) {
	                            ((BuildSubsetNode)fSubsetNode).setBuildableSubset(workingSubset);
	                        }
	                        AbstractEnterpriseExtensionsNode nodeToRefresh = (AbstractEnterpriseExtensionsNode)fSubsetNode.getParent();
	                        if(nodeToRefresh == null) {
	                            if(fSubsetNode instanceof BuildSubsetsNode) {
	                                nodeToRefresh = fSubsetNode;
	                            }
	                        }
	                        if(nodeToRefresh != null) {
	                            ((EnterpriseExtensionsDomainContentProvider)fSubsetNode.getDomain().getContentProvider()).updateTreeViewer(nodeToRefresh);
	                        }
	                    }

	                    // This will also cause the editors to be notified,
	                    // and to update their dirty flags.
	                    fireDirtyPropertyChangeEvent();
	                }

	            });
	        }
	    };
	    return updateSubsetJob;
	}

    /**
     * Stays true until the load job has finished, whether or not it succeeded.
     */
    public boolean isInitBuildSubsetJobsRunning() {
        return initBuildableSubset;
    }

    /**
     * @return List of IBuildableSubsetEditorPage
     */
    public List<IBuildableSubsetEditorPage> getEditorPages() {
        return pages;
    }

    // ======================================================================
    // Property listener methods
    // ======================================================================


    /**
     * Returns whether this editor has changed and needs saving.
     */
    public boolean isDirty() {
        // A new subset is always dirty; otherwise combine the values from
        // the individual pages.
        if (super.isDirty() || isNewSubset) {
            return true;
        } 
        return false;
    }
    
    /**
     * Updates editor state (dirty flag, visual indicators) in response to changes
     * within the editor.
     */
    protected class DirtyPropertyListener implements IPropertyListener {
        public void propertyChanged(Object source, int propertyId) {
            // Only dirty-state changes from editor parts trigger the action updates.
            if (source instanceof IEditorPart && propertyId == IEditorPart.PROP_DIRTY) {
                fSaveAction.updateEnabledState();
                fRefreshAction.updateEnabledState();
                fRequestBuildAction.updateEnabledState();
                fPreviewAction.updateEnabledState();
                fForm.updateToolBar();
            }
        }
    }

    /**
     * Fires event updating listeners information on the state of the editor.
     */
    public void fireDirtyPropertyChangeEvent() {
        firePropertyChange(PROP_DIRTY);
    }
    
    /**
     * Completes a "save as" request without interaction.
     */
    public void doSaveAs() {
        // This method should never be called since we disable save as (see isSaveAsAllowed())
    }

    // ======================================================================
    // Subset Refresh methods
    // ======================================================================

    public void refreshSubset(boolean removeMessages) {
        // true clears every header message, including the specify-fields and empty-subset
        // warnings.
        if (removeMessages) {
            getHeaderForm().getMessageManager().removeAllMessages();
        }
        
        refreshSubsetJob = new RefreshBuildSubsetJob(this);
        refreshSubsetJob.schedule();
    }


    public void refreshSubset(IProgressMonitor monitor) throws TeamRepositoryException {
    	// A new subset has nothing stored on the server, so for it this does nothing.
    	if (!isNewSubset) {
            IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(fTeamRepository); 
            ISubset subset = client.getSubsetItem(editorInput.getSubset(), fTeamRepository);
		
            // A null result means the subset no longer exists. The message names the ID recorded
            // at load or last save.
            if (subset == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetEditor_NOT_EXIST, fOriginalSubsetID));
            }
            
            editorInput.setSubset(subset);
            // The build definition is reloaded from the subset's own handle, so a definition
            // changed elsewhere is picked up.
            fBuildDefinition = (IBuildDefinition) fTeamRepository.itemManager()
                    .fetchCompleteItem(subset.getBuildDefinition(), IItemManager.DEFAULT, monitor);
        }
    }

    public void handleRefreshComplete() {   
        // update the local variables 
        fOriginalSubsetID = editorInput.getSubset().getLabel();
        idText.setText(editorInput.getSubset().getLabel());
        fOriginalSubsetBuildDefID = fBuildDefinition.getItemId().getUuidValue();
        setBuildDefinition(fBuildDefinition);
        // refresh the sub pages within the editor
        if(pages != null) {
            Iterator<IBuildableSubsetEditorPage> iter = pages.iterator();
            while (iter.hasNext()) {
                IBuildableSubsetEditorPage currPage = iter.next();
                currPage.refresh();
            }
            // refresh the editor dirty status by simply fire the property change event
            fireDirtyPropertyChangeEvent();
        }
    }

    // ======================================================================
    // Action listener methods
    // ======================================================================

    protected int fBusyCount;
    
    /**
	 * Sets the busy state of the form.
     * (only needed for editors)
	 */
	public void setBusy(boolean isBusy) {
        if (!isDisposed()) {
            // fBusyCount counts nested busy requests, and the form indicator only changes on the 0
            // to 1 and 1 to 0 steps. For example, two setBusy(true) calls raise it to 2; the first
            // setBusy(false) leaves it at 1 and still busy, and the second clears it. An extra
            // false at 0 is ignored.
            if(fBusyCount == 0 && isBusy) {
                getHeaderForm().getForm().setBusy(true);
            } else if(fBusyCount == 1 && !isBusy) {
                getHeaderForm().getForm().setBusy(false);
            }
            if(isBusy) {
                fBusyCount++;
            }
            else if(fBusyCount > 0){
                fBusyCount--;
            }
        }
        // Actions need their state update
        fSaveAction.updateEnabledState();
        fRefreshAction.updateEnabledState();
        fPreviewAction.updateEnabledState();
        fRequestBuildAction.updateEnabledState();
	}

    /**
     * Returns whether this editor is busy loading.
     * (only needed for editors)
     */
    public boolean isBusy() {
        if (fBusyCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Validates the editor as to whether it is in a state to save.
     * @param workingSubset the evaluated ISubset
     * @return boolean if the editor is in a state to save
     */
    private boolean validate(ISubset workingSubset) {
        // Messages from an earlier save attempt are cleared, so only the current problems are
        // shown.
        getHeaderForm().getMessageManager().removeAllMessages();
        boolean isWorking = true;
        
        if (idText.getText().trim().length() == 0) {
            getHeaderForm().getMessageManager().addMessage("com.ibm.team.enterprise.build.ui.subset.editors.ERROR_INVALID_ID", //$NON-NLS-1$
                    Messages.BuildableSubsetEditor_ERROR_ID_MISSING, null, IMessageProvider.ERROR, idText); 
            isWorking = false;
        }
        
        // a build definition is required
        if (getBuildDefinition() == null) {
            getHeaderForm().getMessageManager().addMessage("com.ibm.team.enterprise.build.ui.subset.editors.ERROR_NO_BUILD_DEF", //$NON-NLS-1$
                    Messages.BuildSubsetDialog_ERROR_NOBUILDDEF, null, IMessageProvider.ERROR, buildDefinitionText); 
            isWorking = false;
        }
        
        for(IBuildableSubsetEditorPage p: pages){
            // Each page's validate is called before the && so that every page runs its checks and
            // posts its own messages, even after an earlier failure. With the operands swapped,
            // pages after the first failure would be skipped.
            isWorking = p.validate(workingSubset) && isWorking;
        }
        
        // If subset contains no files or criteria, give a warning
        int contentCount = contentsPage.getFileCount();
        int criteriaCount = criteriaPage.getCriteriaCount(true);
        // An empty subset only warns. It does not make isWorking false, so the save still goes
        // ahead.
        if(contentCount == 0 && criteriaCount == 0) {
            getHeaderForm().getMessageManager().addMessage(WARNING_EMPTYSUBSET,
                    Messages.BuildSubsetDialog_WARNING_EMPTYSUBSET, null, IMessageProvider.WARNING, overviewPage.getPartControl());
        }
            
        return isWorking;
    }

    // ======================================================================
    // Helper methods
    // ======================================================================
    
    /**
     * Returns whether the editor contains a new subset (i.e., one that is looking for content to be added)
     *  or a subset being edited
     */
    public boolean isNewSubset() {
        return isNewSubset;
	}

    /**
     * Returns whether the editor input holds a subset
     */
    private boolean subsetExists() {
        if (editorInput.getSubset() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the IBuildDefinition related to this editor.
     * 
     * @return returns the IBuildDefinition related to this editor
     */
    public IBuildDefinition getBuildDefinition() {
        return fBuildDefinition;
    }
    
    /**
     * Returns the current label on the header
     */
    String getCurrentLabel() {
        return idText.getText();
    }

    /**
     * Returns the UUID value of the build definition currently shown in the header
     */
    String getCurrentBuildDefinitionUUID() {
        // Null until a build definition has been set.
        return (String) buildDefinitionText.getData();
    }
    
    /**
     * Returns the ITeamRepository related to this editor.
     * 
     * @return returns the ITeamRepository related to this editor
     */
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    // ======================================================================
    // Merging methods
    // ======================================================================
    
    protected void processAdditions(ISubset subset) {
        List<ISubsetFileDesc> files = contentsPage.getBuildableFileList();
        List<ISubsetCriteria> criteria = criteriaPage.getCurrentCriteria();
        
        // merge3 is given a working copy: the subset itself when it already is one, otherwise a
        // new working copy of it.
        BuildableSubsetUtil.SubsetMergeResults2 mergeResults = BuildableSubsetUtil.merge3(files, criteria, (subset.isWorkingCopy() ? subset : (ISubset)subset.getWorkingCopy()));
        
        // A null merge result adds nothing to either page.
        if (mergeResults != null) {
        	criteriaPage.processAdditions(mergeResults.addedCriteria, false);
        	contentsPage.processAdditions(mergeResults.addedAndMergedFiles, false);
        } 
    }

    /**
     * Appends the BuildSubsetEditorInput to this editors list of files
     * @param input the additional editor input to be added
     */
    public void appendInput(BuildSubsetEditorInput input) {
        // A null input is ignored.
        if (input != null) {
            for(IBuildableSubsetEditorPage p: pages){
                p.appendInput(input);
            }
        }
    }
    
    /**
     * Updates the build definition value based on the supplied {@link IBuildDefinition}  
     * @param buildDef the build definition
     */
    private void setBuildDefinition(IBuildDefinition buildDef) {
        fBuildDefinition = buildDef;
        // The handle is derived from the definition so the two fields never disagree. The input is
        // updated too, for the tab tooltip.
        fBuildDefHandle = (IBuildDefinitionHandle) buildDef.getItemHandle();
        editorInput.setBuildDefinition(fBuildDefinition);
        editorInput.setBuildDefinitionHandle(fBuildDefHandle);
        // Store the build definition UUID for saving
        buildDefinitionText.setData(fBuildDefinition.getItemId().getUuidValue());
        buildDefinitionText.setText(fBuildDefinition.getId());
        fRequestBuildAction.setBuildDefinition(fBuildDefinition);
        
        for(IBuildableSubsetEditorPage p: pages){
            // Pages are notified last, after the editor and input hold the new definition.
            p.buildDefinitionChanged(buildDef);
        }
    }
    
    /* 
     * Delegates focus to the active page, or to the editor when no page is active.
     */
    public void setFocus() {
        int pageIndex = getActivePage();
        // getActivePage returns -1 when no page is active.
        if(pageIndex != -1) {
            IFormPage page = pages.get(pageIndex);
            page.setFocus();
        } else {
            super.setFocus();
        }
    }
    
    /**
     * Sets focus to the ID text in the header.
     */
    public void setFocusInHeader() {
        if (idText != null) {
            idText.setFocus();
        }
    }
    
    protected boolean fIsDisposed;

    public boolean isDisposed() {
        return fIsDisposed;
    }

    public void dispose() {
        // The flag is set first, so setBusy calls from jobs ending during disposal no longer touch
        // the form.
        fIsDisposed  = true;
        if (createSubsetJob != null) {
            createSubsetJob.cancel();
        }
        if (refreshSubsetJob != null) {
            refreshSubsetJob.cancel();
        }
        super.dispose();
    }

    // ======================================================================
    // Query result export methods
    // ======================================================================
    
    /**
     * Gathers the data required to export the buildable subset.
     */
    public TableData gatherExportData(IProgressMonitor monitor) {
        // get the build files viewer from the content page
        BuildableFilesViewer viewer = (BuildableFilesViewer) contentsPage.getAdapter(BuildableFilesViewer.class);
        // Returns null when the contents page cannot supply a files viewer.
        if (viewer != null) {
            return viewer.getTableData(monitor);
        }
        return null;    
    }

    // ======================================================================
    // Adapter methods
    // ======================================================================
    public Object getAdapter(Class adapter) {
    	// The editor's own values take precedence, then the first page that answers non-null, then
    	// the superclass.
    	if (IBuildDefinition.class.equals(adapter)) {
    		return fBuildDefinition;
    	}
    	if (ITeamRepository.class.equals(adapter)) {
    		return fTeamRepository;
    	}
    	for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
    		IBuildableSubsetEditorPage page = (IBuildableSubsetEditorPage) iterator.next();
    		Object adapted = page.getAdapter(adapter);
    		if (adapted != null) {
    			return adapted;
    		}
    	}
    	return super.getAdapter(adapter);
    }
}
