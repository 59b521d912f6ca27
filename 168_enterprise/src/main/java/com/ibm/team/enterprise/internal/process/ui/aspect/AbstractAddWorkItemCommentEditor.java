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

import java.util.Collection;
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
 * Edits one work item comment per build definition, plus a generated default entry. Comments are
 * kept in a memento between sessions.
 */
public abstract class AbstractAddWorkItemCommentEditor extends OperationDetailsAspectEditor {

	/*
	 * control for user to select build definition
	 */
	private Combo                           buildDefinitionCombo;
	/**
	 * This is generated anew on every load, so it is never persisted. The memento marks the
	 * default entry with a "default" flag instead.
	 */
	private UUID                            defaultConfigurationUUID;
	
	/*
	 * a map between UUID and build elements
	 */
	private Map<UUID, BuildDefinitionElement>  buildDefinitionMap;

	/*
	 * text area for editing comment
	 */
	private Text                            commentTextArea;
	
	/*
	 * listener for editing comment
	 */
	private CommentModifyListener           commentModifyListener;
	
	/*
	 * memento
	 */
	private IMemento							addWorkItemCommentMemento;
	
	/*
	 * return the array of the build definition template id
	 */
	protected abstract String[] getBuildDefinitionTemplateIds();

	/*
	 * method needed to be implemented by sub-class to specify the label of the 
	 * configuration/definition
	 */
	protected abstract void setConfigurationDefinitionLabel(Composite container, FormToolkit toolkit);
		
	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#init(com.ibm.team.process.ide.ui.IProcessAspectEditorSite, com.ibm.team.process.ide.ui.ProcessAspect)
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// Clears any earlier restored state. restoreState may set it again afterwards.
		addWorkItemCommentMemento = null;
	}
	
	public void restoreState(IMemento memento) {
		// The child may be null. readPreviousSavedStates then does nothing.
		addWorkItemCommentMemento = memento.getChild("addWorkItemComment"); //$NON-NLS-1$
	}
	
	/*
	 * applies the comments stored in the restored memento to the loaded build elements
	 */
	private void readPreviousSavedStates() {
		if(addWorkItemCommentMemento == null) {
			return;
		}

		IMemento[] mementos = addWorkItemCommentMemento.getChildren("buildDefinition"); //$NON-NLS-1$
		for(IMemento memento : mementos) {
			// getBoolean returns a Boolean that may be null, so it is checked before unboxing.
			// Entries flagged as default map to this load's generated UUID.
			UUID buildUUID;
			//check if this build definition is the default or not
			if(memento.getBoolean("default") != null && memento.getBoolean("default")) { //$NON-NLS-1$ //$NON-NLS-2$
				buildUUID = defaultConfigurationUUID;
			}
			else {
				buildUUID = UUID.valueOf(memento.getString("uuid")); //$NON-NLS-1$
			}
			
			// Saved entries whose build definition is no longer loaded are dropped.
			BuildDefinitionElement element = buildDefinitionMap.get(buildUUID);
			if(element != null) {
				IMemento commentMemento = memento.getChild("comment"); //$NON-NLS-1$
				if(commentMemento != null) {
					element.setWorkItemComment(commentMemento.getString("value")); //$NON-NLS-1$
					// The element is marked dirty so that the next saveState writes the restored
					// comment again instead of losing it.
					element.setDirty();
				}
			}
		}
	}
	
	/**
	 * Saves only dirty entries with a non-blank comment. The default entry is keyed by flag and
	 * all others by UUID.
	 */
	public boolean saveState(IMemento memento) {
		IMemento addWICommentMemento = memento.createChild("addWorkItemComment"); //$NON-NLS-1$

		Collection<BuildDefinitionElement> elements = buildDefinitionMap.values();
		for(BuildDefinitionElement element : elements) {
			if(element.isDirty() && element.getWorkItemComment() != null && element.getWorkItemComment().trim().length() > 0) {
				IMemento buildMem = addWICommentMemento.createChild("buildDefinition"); //$NON-NLS-1$
				//if its the default build
				if(element.isDefault()) {
					buildMem.putBoolean("default", true); //$NON-NLS-1$
				}
				else {
					buildMem.putString("uuid", element.getUUID().getUuidValue()); //$NON-NLS-1$
				}
				
				IMemento commentMem = buildMem.createChild("comment"); //$NON-NLS-1$
				commentMem.putString("value", element.getWorkItemComment()); //$NON-NLS-1$
			}
		}
		
		return true;
	}
	
	public void createControl(Composite container, FormToolkit toolkit) {
		
		commentModifyListener = new CommentModifyListener();
		
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);
		Composite composite = toolkit.createComposite(container);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(composite);
		
		//create the label for configure/definition
		setConfigurationDefinitionLabel(composite, toolkit);
		
		//create the combo control with the available build definitions
		buildDefinitionCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).minSize(200, SWT.DEFAULT).applyTo(buildDefinitionCombo);
		// This placeholder stays selected until the background job has filled the combo.
		buildDefinitionCombo.add(Messages.RetrieveBuildDefinitionJob_PENDING_LABEL);
		buildDefinitionCombo.select(0);
		buildDefinitionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//the comment text area can be null in the case that retrieving the build definition
				//is not quick enough
				if(commentTextArea != null) {
					// The listener is detached during setText so that switching the selection does
					// not mark the element or the aspect dirty.
					commentTextArea.removeModifyListener(commentModifyListener);
					commentTextArea.setText(getCurrentEditBuild().getWorkItemComment());
					commentTextArea.addModifyListener(commentModifyListener);
				}
			}
		});
		
		// The job's completion is posted with asyncExec. Because createControl runs on the UI
		// thread, the text area below already exists when that runnable runs.
		readBuildDefinitions();
		
		Composite bodyComposite = toolkit.createComposite(container);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(bodyComposite);
		
		//create the comment label
		Label commentLabel = new Label(composite, SWT.LEFT);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(commentLabel);
		commentLabel.setText(Messages.AddWorkItemCommentEditor_COMMENT_LABEL);
		
		//create a multi-line text
		commentTextArea = toolkit.createText(composite, "", SWT.MULTI | SWT.BORDER | SWT.WRAP); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).minSize(400, 150).applyTo(commentTextArea);
		commentTextArea.addModifyListener(commentModifyListener);
	}

	public void dispose() {
		
	}
	
	/*
	 * this method retrieves/reads all process area's associated build definitions
	 */
	private void readBuildDefinitions() {
		final IProcessAreaWorkingCopy processArea = (IProcessAreaWorkingCopy) getAspect().getProcessContainerWorkingCopy();

		Job job = new Job(Messages.RetrieveBuildDefinitionJob_LABEL) {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					IBuildDefinition[] buildDefs = AspectEditorUtil.getBuildDefinitions(
							getBuildDefinitionTemplateIds(), 
						    processArea.getUnderlyingProcessArea().getProjectArea(), 
						    monitor);
					
					//iterates through the build definition, store them into a map
					buildDefinitionMap = new HashMap<UUID, BuildDefinitionElement>();
					// The map is rebuilt on the job thread. The saved state is applied there too,
					// after every entry exists.
					for(IBuildDefinition buildDefinition : buildDefs) {
						buildDefinitionMap.put(buildDefinition.getItemId(), new BuildDefinitionElement(buildDefinition));
					}
					
					//create the default option.
					defaultConfigurationUUID = UUID.generate();
					// The default entry has no build definition behind it.
					buildDefinitionMap.put(defaultConfigurationUUID, new BuildDefinitionElement(null));
					
					readPreviousSavedStates();
				} 
				catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e);  //$NON-NLS-1$
				}
				
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
		
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
                //need this in order to be able to post to the ui thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						//need to check for disposal of combo box.
						if(buildDefinitionCombo != null && !buildDefinitionCombo.isDisposed()) {
							fillBuildDefinitionCombo();
							buildDefinitionCombo.select(0);
							commentTextArea.removeModifyListener(commentModifyListener);
							commentTextArea.setText(getCurrentEditBuild().getWorkItemComment());
							commentTextArea.addModifyListener(commentModifyListener);
						}
					}
				});
			}
		});
	}
	
	/*
	 * this method fills in the combo box with the available build definitions
	 */
	private void fillBuildDefinitionCombo() {
		
		// Removes the pending placeholder.
		buildDefinitionCombo.removeAll();
		
		//puts the build configurations in the combo box
		Collection<BuildDefinitionElement> elements = buildDefinitionMap.values();
		// HashMap order is unspecified, so the non-default entries appear in arbitrary order. The
		// default is inserted at index 0, so select(0) picks it.
		for(BuildDefinitionElement element : elements) {
			
			//if the build definition is the default build definition
			if(element.isDefault()) {
				buildDefinitionCombo.add(element.getName(), 0);
				// The data is keyed by display name, so two definitions with the same name share
				// one key and the later one wins.
				buildDefinitionCombo.setData(element.getName(), defaultConfigurationUUID);
			}
			else {
				buildDefinitionCombo.add(element.getName());
				//set the data so we can get build definition using the name 
				buildDefinitionCombo.setData(element.getName(), element.getUUID());
			}
		}
		buildDefinitionCombo.select(0);
	}
	
	/*
	 * get the current selected build element data
	 * @return BuildDefinitionElement
	 */
	private BuildDefinitionElement getCurrentEditBuild() {
		// The selected element is found through its display name, then its UUID, then the map.
		String selectedName = buildDefinitionCombo.getText();
		UUID buildDefintionUUID = (UUID) buildDefinitionCombo.getData(selectedName);
		return buildDefinitionMap.get(buildDefintionUUID);
	}
	
	
	/**
	 *  Listener class when modifying comment
	 *  
	 */
	class CommentModifyListener implements ModifyListener {
		/**
		 * {@inheritDoc}
		 *
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e) {
			// Marks the element dirty so saveState persists it, and marks the aspect dirty so the
			// editor can be saved.
			BuildDefinitionElement buildDefinition = getCurrentEditBuild();
			buildDefinition.setWorkItemComment(commentTextArea.getText());
			buildDefinition.setDirty();
			/*
			 * sets the aspect dirty
			 */
			setDirty();
		}
	}
}
