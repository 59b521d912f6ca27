/*
 * Shows a subset's owner, visibility and description, lets the user change them, and writes them
 * into a working subset on save. The controls start disabled with a pending label.
 * editorInitFinished or refresh schedules a background job that fetches the owner and visibility,
 * then fills the controls on the UI thread and enables them. The owner's UUID string and the
 * Visibility value are kept in the data slots of ownerValue and visibilityValue. The browse and
 * change dialogs, doSave and validate all read that shared state. The contents section is filled
 * by the editor's other pages through populateOverview.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class BuildableSubsetOverviewPage extends TeamFormPage implements
        IBuildableSubsetEditorPage {
	
	/**
	 * Set by user edits and cleared by refresh; isDirty() combines it with the superclass's own
	 * dirty state.
	 */
	private boolean isDirty = false;
	/**
	 * True only while the job's results are written into the widgets, so the description's modify
	 * listener does not treat that programmatic setText as a user edit.
	 */
	private boolean isInitializing = false;
	
    private Composite pageComposite;
    private ScrolledForm mainForm;
   
    private Section detailsSection,
                    contentsSection;

    //details section of the subset form
    private Label	ownerValue,
                    visibilityValue;
    
    Label totalCountLabel;    

    private Button	ownerBrowse,
    				visibilityChange;

    private Text 	descriptionText;
	
    public void finishAdd(SelectionStatusDialog dialog) {}
    
    public BuildableSubsetOverviewPage(FormEditor editor, String pageId,
            String title) {
        super(editor, pageId, title);
    }
    
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();
        // The form and its body are kept in fields so later steps lay out into the same scrolled
        // form.
        mainForm = managedForm.getForm();
        Composite body = mainForm.getBody();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
        GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(body);
        
        pageComposite = toolkit.createComposite(body);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(
                pageComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageComposite);

        createDetailsSection(pageComposite, toolkit);
        createContentsSection(pageComposite, toolkit);

        // Passes the editor input to the managed form's parts after both sections exist.
        managedForm.setInput(getEditorInput());
    }

    private void createDetailsSection(Composite parent, 
    		FormToolkit toolkit) {
        
        detailsSection = toolkit.createSection(parent,
                ExpandableComposite.TITLE_BAR);
        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(detailsSection);
        GridLayoutFactory.fillDefaults().applyTo(detailsSection);
        detailsSection.setText(Messages.BuildableSubsetOverviewPage_SECTION_DETAILS); 

       	Composite detailsComposite = toolkit.createComposite(detailsSection);
        detailsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three columns per row: caption label, value label, and an action button; the description
        // row uses the last two columns for its text field.
        detailsComposite.setLayout(new GridLayout(3, false));
                
        createDetailsComponents(detailsComposite, toolkit);

        detailsSection.setClient(detailsComposite);
    }
    
    private void createContentsSection(Composite parent, 
    		FormToolkit toolkit) {
        
        contentsSection = toolkit.createSection(parent,
                ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
        
        GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsSection);
        GridLayoutFactory.fillDefaults().applyTo(contentsSection);
        contentsSection.setText(Messages.BuildableSubsetOverviewPage_SECTION_SUMMARY); 
        contentsSection.setDescription(Messages.BuildableSubsetOverviewPage_SECTION_SUMMARY_EXPLANATION); 

       	Composite contentsComposite = toolkit.createComposite(contentsSection);
        contentsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns for the widgets that the other editor pages contribute in
        // createContentsComponents.
        contentsComposite.setLayout(new GridLayout(2, false));
                
        createContentsComponents(contentsComposite, toolkit);

        contentsSection.setClient(contentsComposite);
    }

    private void createDetailsComponents(Composite parent, FormToolkit toolkit) {
    	// row -- owner
        toolkit.createLabel(parent,
        		Messages.BuildableSubsetOverviewPage_LABEL_OWNER); 
        // Until the job finishes, the label shows pending text and holds null data; null data is
        // also how "no owner" is stored.
        ownerValue = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_PENDING);
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 5)
        		.applyTo(ownerValue);
        ownerValue.setEnabled(false);
       	ownerValue.setData(null);
        
        // The user should not choose a field until the data is loaded.
        ownerBrowse = toolkit.createButton(parent, 
        		Messages.BuildableSubsetOverviewPage_BUTTON_BROWSE, SWT.PUSH); 
       	// Enabled later by updateDetailsEnablement, and only when a build definition exists,
       	// because the picker needs that definition.
       	ownerBrowse.setEnabled(false);
        ownerBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The data slot holds the owner's UUID as a String, not a contributor object.
				String currentOwner = (String) ownerValue.getData();
				ITeamRepository repo = ((BuildSubsetEditorInput) getEditorInput()).getTeamRepository();
				IBuildDefinition buildDef = ((BuildableSubsetEditor) getEditor()).getBuildDefinition();
				BuildSubsetOwnerPicker dialog = new BuildSubsetOwnerPicker(
						getSite().getShell(),
						repo,
						buildDef, null,
						ownerValue.getData(),		// String
						(Visibility) visibilityValue.getData());
				int doit = dialog.open();
				if (doit == SelectionDialog.OK) {
					String newOwner = null;
					IAuditable owner = dialog.getOwner();
					if (owner != null) {
						newOwner = owner.getItemId().getUuidValue();
					}
					// Only a changed owner updates the label and marks the page dirty. A null
					// result always does so, even when the current owner is already null: for
					// example, current null and picker null resets the text to the default and
					// sets dirty.
					if (newOwner == null || !newOwner.equals(currentOwner)) {
						if (newOwner == null) {
	                          // Owner = null meaning any team member
	                          ownerValue.setText(Messages.BuildableSubsetOverviewPage_OWNER_DEFAULT);
	                    } else {	
    						// The picker's result is cast to IContributor to get a display name;
    						// only its UUID string is stored.
    						ownerValue.setText(((IContributor)owner).getName());
						}
						ownerValue.setData(newOwner);
						setDirty(true);
					}
				}
			}
		});
		
		// row -- visibility
		toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY); 
        visibilityValue = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_PENDING);
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 5)
        		.applyTo(visibilityValue);
        visibilityValue.setEnabled(false);
       	visibilityValue.setData(null);
        

        // The user should not choose a field until the data is loaded.
        visibilityChange = toolkit.createButton(parent, Messages.BuildableSubsetOverviewPage_BUTTON_CHANGE, SWT.PUSH); 
       	visibilityChange.setEnabled(false);
        
        visibilityChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The data slot holds the Visibility enum value set by the job or by an earlier
				// change.
				Visibility currentVisibility = (Visibility) visibilityValue.getData();
				BuildSubsetPermissionDialog dialog = new BuildSubsetPermissionDialog(
						getSite().getShell(), 
						currentVisibility, 
						ownerValue.getData());
				int doit = dialog.open();
				if (doit == SelectionDialog.OK) {
					Visibility newVisibility = dialog.getVisibility();
					// Only a different value updates the label and dirties the page; anything
					// other than PRIVATE_LITERAL is shown with the public text.
					if (!newVisibility.equals(currentVisibility)) {
						visibilityValue.setText(newVisibility.equals(Visibility.PRIVATE_LITERAL) ? Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE
								                                                                 : Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC);
						visibilityValue.setData(newVisibility);
						setDirty(true);
					}
				}
			}
		});
        
		// row -- description
		toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_DESCRIPTION);
        descriptionText = toolkit.createText(parent, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$

        // The text spans the value and button columns (2) and eight rows of the three-column grid.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 8).indent(5, 5)
        		.applyTo(descriptionText);
        descriptionText.setEnabled(false);
        descriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any keystroke marks the whole editor dirty through setDirty, except while the
				// job is filling in the saved description.
				if (!isInitializing) setDirty(true);
			}    	
        });
    } 
    
    /**
     * Reads the project area's process configuration for build subsets. It returns PRIVATE_LITERAL
     * only when the first "newSubsets" element has visibility "private". A missing repository,
     * project area, configuration or element, any other attribute value, or a
     * TeamRepositoryException all give PUBLIC_LITERAL. It fetches from the repository, which is
     * why it is called from the background job.
     */
    private Visibility getDefaultVisibility() {

		try {
			// Get Process Area.
			BuildSubsetEditorInput input = (BuildSubsetEditorInput)getEditorInput();
			ITeamRepository repository = input.getTeamRepository();
			if (repository != null) {
				IProjectAreaHandle projectAreaHandle = input.getProjectAreaHandle();
				if (projectAreaHandle != null) {
					// Fetch configuration data elements
					IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(
							projectAreaHandle, IItemManager.DEFAULT, null);
					IProcessClientService processService = (IProcessClientService) repository
							.getClientLibrary(IProcessClientService.class);

					IClientProcess clientProcess = processService.getClientProcess(processArea, null);
					IProcessConfigurationData data = clientProcess
							.getProjectConfigurationData(
									"com.ibm.team.enterprise.process.configuration.build.subsets",
									null);
					if (data != null) {
						IProcessConfigurationElement[] elements = data.getElements();
						for (int i = 0; i < elements.length; i++) {
							IProcessConfigurationElement element = elements[i];
							// The "newSubsets" element holds the default visibility for new subsets
							if ("newSubsets".equals(element.getName())) { //$NON-NLS-1$
								String visibility = element.getAttribute("visibility"); //$NON-NLS-1$
								if ("private".equals(visibility)) { //$NON-NLS-1$
									return Visibility.PRIVATE_LITERAL;
								}
								// Stops at the first "newSubsets" element, so any later ones are
								// ignored.
								break;
							}
						}
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// The error is logged rather than shown, and the method falls through to the public
			// default.
			Activator.getDefault().logError(e);
		}
		return Visibility.PUBLIC_LITERAL;
    }
    
    private void createContentsComponents(Composite parent, FormToolkit toolkit) {
   		Composite overviewComposite = toolkit.createComposite(parent);
   		overviewComposite.setLayout(new GridLayout(2, false));
   		List<IBuildableSubsetEditorPage> editorPages = ((BuildableSubsetEditor)getEditor()).getEditorPages();
   		for (IBuildableSubsetEditorPage editorPage : editorPages) {
   			// Skips this page itself; every other page adds its own summary widgets to the shared
   			// composite.
   			if ((editorPage instanceof BuildableSubsetOverviewPage)) continue;
   			editorPage.populateOverview(overviewComposite, toolkit);
   		}
    }
    
    @Override
    public void editorInitFinished() {
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
		BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
		ISubset subset = owningInput.getSubset();
        // Scheduling returns at once; the fields stay pending and disabled until the job's UI
        // update runs.
        initializationJob(owningInput.getTeamRepository(), subset).schedule();    	
    }
    
    @Override
    public void updateEnablement() {
        // WARNING: Must be called on the UI (SWT) thread.
        updateDetailsEnablement();
    }

    private void updateDetailsEnablement() {
        // WARNING: Must be called on the UI (SWT) thread.
        boolean subsetJobEnableState = !((BuildableSubsetEditor) getEditor()).isInitBuildSubsetJobsRunning();

        ownerValue.setEnabled(subsetJobEnableState);
        ownerBrowse.setEnabled(subsetJobEnableState && ((BuildableSubsetEditor) getEditor()).getBuildDefinition() != null);

        visibilityValue.setEnabled(subsetJobEnableState);        
        visibilityChange.setEnabled(subsetJobEnableState);
        
        descriptionText.setEnabled(subsetJobEnableState);        
    }
    
    /**
     * Builds a fresh job on each call. runProtected fetches in the background, and jobFinished
     * applies the results on the UI thread. The three fields below carry results from the first
     * step to the second.
     */
    private Job initializationJob(ITeamRepository fTeamRepository, ISubset subset) {
        Job fetchContributorJob = new TeamBuildJob(
				Messages.BuildableSubsetOverviewPage_JOB_OWNER_TITLE,
				false, fTeamRepository) {
				
			// Left null when there is no stored owner and the subset is not new; the UI then shows
			// the "any team member" default text.
			private IContributor owner = null;
			private IContributorHandle ownerHandle = null;
			private Visibility visibility;

			@Override
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
        		// In a live subset, the owner handle has already been set
        		// in this case we just want to fetch the complete item of
        		// this handle and extract the contributor
        		// new subset, default to the logged in contributor
            	if (subset != null && subset.getOwner() != null) {
            		// An existing subset's owner handle is resolved to the full contributor so its
            		// name can be displayed.
            		ownerHandle = subset.getOwner();
                    owner = 
                    	(IContributor) fTeamRepository.itemManager().fetchCompleteItem(ownerHandle, 0, monitor);
            	} else if (((BuildableSubsetEditor) getEditor()).isNewSubset()) {
        		// Creating a new subset, default owner to the logged in contributor
	            	owner = fTeamRepository.loggedInContributor();
	        	}
            	// A new subset takes the visibility configured in the process
            	if (((BuildableSubsetEditor) getEditor()).isNewSubset())
            		visibility = getDefaultVisibility();
            	else
            		visibility = subset.getVisibility();
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// jobFinished hands the widget updates to the display thread with asyncExec, since
				// SWT widgets may only be changed on that thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						// Raised before setText on the description so the modify listener does not
						// mark the page dirty.
						isInitializing = true;
						
						// Visual feedback regarding the owner for a new subset
                        if (owner == null) {
                          ownerValue.setText(Messages.BuildableSubsetOverviewPage_OWNER_DEFAULT); 
                        } else {
                            ownerValue.setText(owner.getName());
                            // The UUID string is stored so that doSave can rebuild a contributor
                            // handle and the owner picker can receive the current owner.
                            ownerValue.setData(owner.getItemId().getUuidValue());
						}

                        visibilityValue.setText(visibility.equals(Visibility.PRIVATE_LITERAL) ? Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE
                                                                                              : Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC);
                        visibilityValue.setData(visibility);
						
                        if (subset != null) {
							// A null description is shown as an empty field; if the subset itself
							// is null, the description field is left as it is.
							descriptionText.setText((subset.getDescription()==null) ? "" : subset.getDescription()); //$NON-NLS-1$
                        }
                        // Enables the controls now that data is present, subject to the editor's
                        // job state and build definition.
                        updateDetailsEnablement();

                        isInitializing = false;
					}
				});
			}
		};
		return fetchContributorJob;
    }

	@Override
	public boolean isDirty() {
		// Returns true when a local edit was made; otherwise it defers to the superclass's dirty
		// state.
		return (!isDirty) ? super.isDirty() : isDirty;
	}
	
	public void setDirty(boolean state) {
		isDirty = state;
		//signal that the whole editor is dirty
		((BuildableSubsetEditor)getEditor()).fireDirtyPropertyChangeEvent();
	}
	
	@Override
	public void doSave(ISubset workingSubset, final IProgressMonitor monitor) {
		// The superclass save runs first; the subset fields are then copied from the widgets.
		super.doSave(monitor);
		IContributorHandle contributor = null;
		if (ownerValue.getData() != null) {
			// The stored UUID string is turned back into a contributor handle. Null data saves a
			// null owner, meaning any team member.
			UUID ownerId = UUID.valueOf((String) ownerValue.getData());
			contributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(ownerId, null);
		}
		workingSubset.setOwner(contributor);
		workingSubset.setVisibility((Visibility) visibilityValue.getData());
		workingSubset.setDescription(descriptionText.getText());
        
	}

	@Override
	public void populateForPreview(ISubset workingSubset) {
    	;
	}	
	
	@Override
	public boolean validate(ISubset workingSubset) {
    	// A subset that is PRIVATE and has a null owner is rejected. The error message is added to
    	// the header under a fixed key and attached to the visibility label, and false is
    	// returned. Every other combination passes, for example PUBLIC with no owner.
    	boolean isWorking = true;
    	// a private subset must have an owner
    	if (workingSubset.getOwner() == null && 
    			workingSubset.getVisibility().equals(Visibility.PRIVATE_LITERAL)) {
    		
            ((BuildableSubsetEditor)getEditor()).getHeaderForm().getMessageManager()
            		.addMessage("com.ibm.team.enterprise.build.ui.subset.editors.ERROR_OWNERVISIBILITY_COLLISION",  //$NON-NLS-1$
            				Messages.BuildableSubsetEditor_ERROR_VISIBILITY_TEAMSUBSETS,
            				null,
            				IMessageProvider.ERROR,
            				visibilityValue);
       		isWorking = false;
            return false;
    	}
    	return isWorking;
	}

	/**
	 * Fetches the complete build definition with no progress monitor, so it blocks the caller. On
	 * failure it prints the stack trace and returns null.
	 */
	public IBuildDefinition getDefinitionFromHandle(IBuildDefinitionHandle handle) {
		IBuildDefinition buildDefinition = null;
		try {
			buildDefinition = (IBuildDefinition) ((BuildSubsetEditorInput)getEditorInput()).getTeamRepository().itemManager().
					fetchCompleteItem(handle, IItemManager.DEFAULT, null);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return buildDefinition;
	}

	@Override
	public void refresh() {
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
		BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
		ISubset subset = owningInput.getSubset();

		// Puts the owner back into its pending state and disables browse before rerunning the same
		// initialization job as editorInitFinished. The dirty flag is then cleared, because the
		// reloaded values replace any edits.
		ownerValue.setText(Messages.BuildableSubsetOverviewPage_PENDING);
		ownerBrowse.setEnabled(false);
		initializationJob(owningInput.getTeamRepository(), subset).schedule();
		updateEnablement();
		setDirty(false);
	}

	@Override
	public void populateOverview(Composite parent, FormToolkit toolkit) {
		// 	Nothing to do
	}

	@Override
	public void appendInput(BuildSubsetEditorInput input) {
		// Nothing to do
	}

	@Override
	public void buildDefinitionChanged(IBuildDefinition buildDef) {
		// Nothing to do
	}

	/**
	 * Focus is handed to the editor's header rather than to a control on this page.
	 */
	@Override
	public void setFocus() {
		((BuildableSubsetEditor) getEditor()).setFocusInHeader();
	}
}
