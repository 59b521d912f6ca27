package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract implementation of an aspect editor for a process operation that adds tags
 * to work items.
 * 
 */
public abstract class AbstractAddWorkItemTagsEditor extends OperationDetailsAspectEditor { 
    	
    private Combo _buildDefinitionCombo; //combo box to display list of build definitions
    private UUID _defaultConfigurationUUID;  //default configuration element
    private Map<UUID, BuildDefinitionElement> _buildDefinitionMap;  //map of build definitions
    private Text _tagsTextField;  //text field for the work item tags
    private TagsModifyListener _tagsModifyListener; //listener for when the tags is modified
    private IMemento _addWorkItemTagsMemento; //The restored memento
    
    /**
     * Create the label shown before the build definitions combo
     * @param parent the parent composite of the control
     * @param toolkit the formtoolkit
     */
    protected abstract void setConfigurationDefinitionLabel(Composite parent, FormToolkit toolkit);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
    	super.init(site, inputAspect);
    	// Clears any memento kept from an earlier input so its tags are not applied to this one.
    	_addWorkItemTagsMemento = null;
    }
    
    /**
     * {@inheritDoc}
     */
    public void restoreState(IMemento memento){
    	// Only the addWorkItemTags child is kept; it is applied once the background job has built
    	// the map.
    	_addWorkItemTagsMemento = memento.getChild("addWorkItemTags"); //$NON-NLS-1$
    }
    
    /**
     * Restore any unsaved tags from the memento into the build definition map.
     */
    private void readPreviousSavedStates(){
    	if (_addWorkItemTagsMemento == null) 
    		return;
    	IMemento[] buildElements = _addWorkItemTagsMemento.getChildren("buildDefinition"); //$NON-NLS-1$
        for (IMemento buildElement : buildElements){
        	UUID buildUUID;
        	// getBoolean can return null when the attribute is absent, so it is checked before
        	// unboxing.
        	if (buildElement.getBoolean("default") != null && buildElement.getBoolean("default")) //$NON-NLS-1$ //$NON-NLS-2$
        		buildUUID = _defaultConfigurationUUID;
        	else
        		buildUUID = UUID.valueOf(buildElement.getString("uuid")); //$NON-NLS-1$
        	// Entries whose UUID no longer matches a retrieved build definition are skipped.
        	BuildDefinitionElement build = _buildDefinitionMap.get(buildUUID);
        	if (build != null){
        		IMemento tagsElement = buildElement.getChild("tags"); //$NON-NLS-1$
	        	if (tagsElement != null) { 
	        		build.setWorkItemTags(tagsElement.getString("value")); //$NON-NLS-1$
	        		build.setDirty();
	        	}
        	}
        }  		
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean saveState(IMemento memento){
    	IMemento addWorkItemTagsElement = memento.createChild("addWorkItemTags"); //$NON-NLS-1$        
        for (BuildDefinitionElement build : _buildDefinitionMap.values()){
        	// Only edited entries with non-blank tags are written, so clearing a definition's tags
        	// drops it from the saved state.
        	if (build.isDirty() && build.getWorkItemTags() != null && build.getWorkItemTags().trim().length() > 0){
        		IMemento buildElement = addWorkItemTagsElement.createChild("buildDefinition"); //$NON-NLS-1$
	        	if (build.isDefault())
	        		buildElement.putBoolean("default", true); //$NON-NLS-1$
	        	else
	        		buildElement.putString("uuid", build.getUUID().getUuidValue()); //$NON-NLS-1$
	        	IMemento tagsElement = buildElement.createChild("tags"); //$NON-NLS-1$
	        	tagsElement.putString("value", build.getWorkItemTags()); //$NON-NLS-1$
        	}
        }
        // Always reports success, even when nothing was written.
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent, FormToolkit toolkit){
    	_tagsModifyListener = new TagsModifyListener();
    	
    	GridLayoutFactory.fillDefaults().margins(0,0).applyTo(parent); //we won't worry about margins
    	Composite topComposite = toolkit.createComposite(parent);
    	GridLayoutFactory.fillDefaults().margins(0,0).numColumns(2).applyTo(topComposite);
    	   	    	
    	setConfigurationDefinitionLabel(topComposite, toolkit);

    	_buildDefinitionCombo = new Combo(topComposite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
    	GridDataFactory.fillDefaults().grab(true, false).minSize(200, -1).applyTo(_buildDefinitionCombo);
    	// Placeholder shown until the background job has loaded the definitions.
    	_buildDefinitionCombo.add(Messages.RetrieveBuildDefinitionJob_PENDING_LABEL); 
    	_buildDefinitionCombo.select(0);
    	_buildDefinitionCombo.addSelectionListener(new SelectionAdapter() {
    		@Override
			public
    		void widgetSelected(SelectionEvent e) {
    			// Update the displayed values of the selected build.
    			if (_tagsTextField != null) {
    				// The listener is detached while the text is set from code, so switching
    				// builds does not mark the element or the editor dirty.
    				_tagsTextField.removeModifyListener(_tagsModifyListener);
    				_tagsTextField.setText(getCurrentEditBuild().getWorkItemTags());
    				_tagsTextField.addModifyListener(_tagsModifyListener);
    			}
    		}
    	});    
    	
    	//Get the available build definitions. This will fill the combo HashMap.
    	readBuildDefinitions();
    	
    	//Add the tags label and text field
		Composite bottomComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(2).applyTo(bottomComposite);

		// The tags label and field go into the two-column top composite, so they form a second row
		// under the combo.
		Label tagsLabel = new Label(topComposite, SWT.LEFT);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(tagsLabel);
		tagsLabel.setText(Messages.AddWorkItemTagsEditor_TAGS_LABEL); 
		
		_tagsTextField = toolkit.createText(topComposite, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).minSize(200, -1).applyTo(_tagsTextField);	
		_tagsTextField.addModifyListener(_tagsModifyListener);
		
		
	}
    
    public void dispose(){
    }	 
    
    /**
     * Read the build definitions using the build definition template ids.
     */
    private void readBuildDefinitions(){
    	final IProcessAreaWorkingCopy processArea = (IProcessAreaWorkingCopy) getAspect().getProcessContainerWorkingCopy();
    	Job job = new Job(Messages.RetrieveBuildDefinitionJob_LABEL){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    IBuildDefinition[] buildDefinitions = AspectEditorUtil.getBuildDefinitions(getBuildDefinitionTemplateIds(), processArea.getUnderlyingProcessArea().getProjectArea(), monitor); 
                    _buildDefinitionMap = new HashMap<UUID, BuildDefinitionElement>();
                    for (IBuildDefinition buildDefinition : buildDefinitions)
                        _buildDefinitionMap.put(buildDefinition.getItemId(), new  BuildDefinitionElement(buildDefinition));
                    
                    // The default entry has no build definition, so it gets a fresh random key on
                    // every load; that is why saveState marks it with a "default" flag instead of
                    // storing this UUID.
                    _defaultConfigurationUUID = UUID.generate();
                    _buildDefinitionMap.put(_defaultConfigurationUUID, new BuildDefinitionElement(null));
                        
                    // Runs after the job has filled the map and assigned the default key, because
                    // saved default entries are matched to whatever UUID was generated on this
                    // load.
                    readPreviousSavedStates();

                } catch (TeamRepositoryException x){
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", x.getLocalizedMessage(), x); //$NON-NLS-1$
                }
                return Status.OK_STATUS; 
            }
        };
        job.schedule();
        
        
        //Once the job is done, we have to make sure the swt widget is still there. Then we can
        //add the actual build definition labels to the combo box.
        job.addJobChangeListener(new JobChangeAdapter(){
            public void done(IJobChangeEvent event){
                // done runs on the job's thread, so widget work is posted to the UI thread, and
                // the combo may have been disposed by the time it runs.
                Display.getDefault().asyncExec(new Runnable(){
                    public void run(){
                        if (_buildDefinitionCombo != null && !_buildDefinitionCombo.isDisposed()){
                            fillBuildDefinitionCombo();
                            _buildDefinitionCombo.select(0);
                            // Same detach-and-reattach as on selection, so loading the first
                            // entry's tags is not treated as an edit.
                            _tagsTextField.removeModifyListener(_tagsModifyListener);
                            _tagsTextField.setText(getCurrentEditBuild().getWorkItemTags());
                            _tagsTextField.addModifyListener(_tagsModifyListener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fill the build definition combo using the build definition map.  
     */
    private void fillBuildDefinitionCombo(){
    	_buildDefinitionCombo.removeAll();
    	for (BuildDefinitionElement buildElement : _buildDefinitionMap.values()){
    		if (buildElement.isDefault()){
    			// The default entry is inserted at index 0, so select(0) always shows it first,
    			// whatever the map's iteration order.
    			_buildDefinitionCombo.add(buildElement.getName(), 0);
    			// Each entry's key is stored under its display name, so getCurrentEditBuild finds
    			// the element from the selected text.
    			_buildDefinitionCombo.setData(buildElement.getName(), _defaultConfigurationUUID);
    		} else {
    			_buildDefinitionCombo.add(buildElement.getName());
    			_buildDefinitionCombo.setData(buildElement.getName(), buildElement.getUUID());
    		}
    	}
    	_buildDefinitionCombo.select(0);
    }        
    
    private BuildDefinitionElement getCurrentEditBuild(){
    	String buildDefinition = _buildDefinitionCombo.getText();
    	// Returns the map entry for the selected name; the key is the generated default UUID or
    	// the build definition's item id.
    	UUID buildDefintionUUID = (UUID) _buildDefinitionCombo.getData(buildDefinition);
    	return _buildDefinitionMap.get(buildDefintionUUID);
    }
    
    /**
     * Used in order to detect any text modification of the tags
     * 
     */
    class TagsModifyListener implements ModifyListener {
    	
    	public void modifyText(ModifyEvent e) {
    		BuildDefinitionElement buildDefinition = getCurrentEditBuild();
    		// Tags are stored on the selected build's element, and its dirty flag is what makes
    		// saveState keep them.
    		buildDefinition.setWorkItemTags(_tagsTextField.getText());
    		buildDefinition.setDirty();
    		// Marks the whole editor dirty as well as the element.
    		setDirty();
    	}
    	
    }
    
    /**
     * Defines the build definition template IDs
     * @return the build definition template ID strings
     */
    protected abstract String[] getBuildDefinitionTemplateIds();
    
}
