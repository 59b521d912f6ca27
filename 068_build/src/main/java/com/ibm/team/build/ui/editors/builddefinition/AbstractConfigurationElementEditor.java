package com.ibm.team.build.ui.editors.builddefinition;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A single configuration editor page will be shown for each configuration
 * element added to a build definition.
 */
public abstract class AbstractConfigurationElementEditor extends TeamFormPage {

	/** Enclosing container for the editor page */
	private Composite fContentContainer;
	
	/** Managed form for the editor page */
	private IManagedForm fManagedForm;
	
	/** Team repository for this editor page */
	private ITeamRepository fTeamRepository;
	
	/** Current dirty state for the editor page */
	private boolean fDirty;
	
	/** Build definition editor which contains this page */
	private BuildDefinitionEditor fBuildDefinitionEditor;
	
	/** Is build definition created using template */
	private boolean isBuildDefinitionCreatedUsingTemplate;
	
	/**
	 * Flag to indicate whether this configuration element is added from Edit Configurations
	 * dialog right before the save operation.
	 */
	private boolean isAddedThroughEditConfiguration;

	/**
	 * Create a configuration element editor with the unique name of
	 * the editor and the title to be shown.
	 * 
	 * @param id The id of the this configuration element editor page.
	 * @param title The title of this configuration element editor page.
	 */
	public AbstractConfigurationElementEditor(String id, String title) {
		super(id, title);
	}
	
	/**
	 * Initializes this page with the build definition editor that contains it.
	 * 
	 * @param buildDefinitionEditor The containing build definition editor.
	 */
	public void initialize(BuildDefinitionEditor buildDefinitionEditor) {
		// Must run before setDirty, setPageStatusIndicator or any message method, as those
		// dereference fBuildDefinitionEditor. The repository and template flag are read once here
		// and not refreshed.
		super.initialize(buildDefinitionEditor);
		fBuildDefinitionEditor = buildDefinitionEditor;
		fTeamRepository = buildDefinitionEditor.getTeamRepository();
		isBuildDefinitionCreatedUsingTemplate = buildDefinitionEditor.isBuildDefinitionCreatedUsingTemplate();
	}
	
	/**
	 * Method to set the working copy of the build definition
	 * 
	 * @param buildDefinition
	 */
	public abstract void setWorkingCopy(IBuildDefinition buildDefinition);
	
	/**
	 * Method to create the content for this build configuration element
	 * editor page. Subclass must implement this method to create widgets
	 * required for this editor page.
	 * 
	 * @param parent Composite to create all widgets in this editor page
	 * @param toolkit Toolkit to use when creating an widget that doesn't
	 * inherit from the current parent.
	 */
	public abstract void createContent(Composite parent, FormToolkit toolkit);
	
	/**
	 * Validate the configuration element against which/any build
	 * configurations it might be used.
	 * 
	 * @return Status that indicates whether the configuration element
	 * is consistent at this point in the build definition creation.
	 */
	public abstract boolean validate();
	
	/**
     * @return the element control that should receive focus.
     *         Can be <code>null</code>
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    public Control getFocusControl() {
        return null;
    }
	
	/**
	 * The managed form is stored before the container is created because createContentContainer,
	 * refresh and setActive all rely on it.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		fManagedForm = managedForm;
		// The border style is set before any subclass widget is created, so widgets made with this
		// toolkit get SWT.BORDER.
		managedForm.getToolkit().setBorderStyle(SWT.BORDER);
		final ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		TableWrapLayout layout = new TableWrapLayout();
		body.setLayout(layout);
		// Subclass widgets go into a separate container under the form body, so refresh can
		// replace just that container.
		fContentContainer = createContentContainer(fManagedForm);
		createContent(fContentContainer, fManagedForm.getToolkit());
	}
	
	/**
	 * @return The managed form for this page
	 */
	public IManagedForm getManagedForm() {
		return fManagedForm;
	}
	
	/**
	 * @return The team repository for this page (can be null)
	 */
	protected ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * @param isDirty The dirty state for this page
	 */
	public void setDirty(boolean isDirty) {
		fDirty = isDirty;
		// The editor is notified on every call, even when the value is unchanged.
		fBuildDefinitionEditor.fireDirtyPropertyChangeEvent();
	}
	
	/**
	 * Refresh the content of this editor page.
	 */
	public void refresh() {
		// Content is rebuilt only if the page has been created and not disposed. The old container
		// is disposed before the new one is made so its widgets don't remain in the body. Either
		// way the dirty flag is cleared afterwards.
		if (fContentContainer != null && !fContentContainer.isDisposed()) {
			fContentContainer.dispose();
			fContentContainer = createContentContainer(fManagedForm);
			createContent(fContentContainer, fManagedForm.getToolkit());
		}
		setDirty(false);
	}
	
	/**
	 * @return <code>true</code> if the editor part has changed since the last save
	 */
	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * Create the content container for this page.
	 * 
	 * @param managedForm The managed form
	 * @return The enclosing composite for this page
	 */
	private Composite createContentContainer(IManagedForm managedForm) {
		Composite container = managedForm.getToolkit()
				.createComposite(managedForm.getForm().getBody());

		TableWrapData layoutData = new TableWrapData(256,
				256);
		container.setLayoutData(layoutData);
		return container;
	}

	/**
	 * Set the page error indicator without show a warning indicator. @see setPageStatusIndicator()
	 * 
	 * @param isError <code>true</code> to show an error indicator
	 */
	protected void setPageErrorIndicator(boolean isError) {
		setPageStatusIndicator(isError, false);
	}
	
	/**
	 * Set the page status indicator and redraw the form title. This does not
	 * always add a new error or warning message. It just sets the error
	 * indicator.
	 * 
	 * @param isError <code>true</code> to show an error indicator
	 * @param isWarning <code>true</code> to show a warning indicator
	 */
	protected void setPageStatusIndicator(boolean isError, boolean isWarning) {
		// set error indicator on title only if <code>isError</code> and a save
		// has already been attempted
		Image image = null;
	    // The error icon shows only after a save has been attempted, so a new page is not flagged
	    // for empty required fields. An error before that attempt falls through to the warning
	    // check, and with no warning the image stays null.
	    if (isError && fBuildDefinitionEditor.isSaveAttempted()) {
	    	image = BuildUIPlugin.getImage("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
	    }
	    // otherwise set a warning icon indicator in similar case
	    else if (isWarning) {
	    	image = BuildUIPlugin.getImage("icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$
	    }
	    // image is null when neither condition holds.
	    fBuildDefinitionEditor.setPageImage(getIndex(), image);
	}

	/**
	 * Add a warning message for this editor part.
	 * 
	 * @param key Key to match against when adding/removing the message
	 * @param message The message to add to the editor page
	 * @param control Control to add decoration
	 */
	public void addWarningMessage(Object key, String message, final Control control) {
		fBuildDefinitionEditor.addWarningMessage(key, message, control, getIndex());
	}
	
	/**
	 * Add the error message for this editor part.
	 * 
	 * @param key Key to match against when adding/removing the message
	 * @param message The message to add to the editor page
	 * @param control Control to add decoration
	 */
	public void addErrorMessage(Object key, String message, Control control) {
		fBuildDefinitionEditor.addErrorMessage(key, message, control, getIndex());
	}
	
	/**
	 * Add the error message for this editor part if 'save attempted' flag is set.
	 * Nothing is added if this hasn't been set.
	 * 
	 * @param key Key to match against when adding/removing the message
	 * @param message The message to add to the editor page
	 * @param control Control to add decoration
	 */
	public void addErrorMessageForRequiredField(Object key, String message, Control control) {
		// Follows the same rule as the status indicator: required-field errors are ignored until a
		// save has been attempted.
		if (fBuildDefinitionEditor.isSaveAttempted()) {
			fBuildDefinitionEditor.addErrorMessage(key, message, control, getIndex());
		}
	}
	
	/**
	 * Add the error message using the status object for this editor part.
	 * 
	 * @param key Key to match against when adding/removing the message
	 * @param message The message to add to the editor page
	 * @param status Status object containing the details for the error message
	 */
	public void addErrorMessage(Object key, String message, IStatus status) {
		// Unlike the control variants, this passes neither a control nor the page index.
		fBuildDefinitionEditor.addErrorMessage(key, message, status);
	}
	
	/**
	 * Remove the error message with the provided key from this editor part.
	 * 
	 * @param key Key used to match against locating the error message
	 * @param control Control that is decorated with the message
	 */
	public void removeErrorMessage(Object key, Control control) {
		// Error removal goes through the same key-based removeMessage used for any message.
		removeMessage(key, control);
	}
	
	/**
	 * Remove the error message with the provided key from this editor part.
	 * 
	 * @param key Key used to match against locating the error message
	 */
	public void removeErrorMessage(Object key) {
		removeMessage(key);
	}
	
	/**
	 * Remove the message with the provided key from this editor part.
	 * 
	 * @param key Key used to match against locating the error message
	 * @param control Control that is decorated with the message
	 */
	public void removeMessage(Object key, Control control) {
		fBuildDefinitionEditor.removeMessage(key, control);
	}
	
	/**
	 * Remove the message with the provided key from this editor part.
	 * 
	 * @param key Key used to match against locating the error message
	 */
	public void removeMessage(Object key) {
		fBuildDefinitionEditor.removeMessage(key);
	}
	
	@Override
	public void setFocus() {
        // Falls back to the editor header when the subclass gives no focus control.
        // getFocusControl is called twice, so it should return the same control both times.
        if (getFocusControl() != null) {
            getFocusControl().setFocus();
        } else {
            ((BuildDefinitionEditor)getEditor()).setFocusInHeader();
        }
    }
    
	@Override
	public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            // Help is registered again on each activation and needs createFormContent to have run,
            // since fManagedForm is used.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), getContextHelpId());
        }
    }
    
    /**
     * Subclasses override this to give their page its own help context.
     */
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_builddefinition"; //$NON-NLS-1$
    }
	
    /**
     * Save hooks; the defaults do nothing.
     */
    public void performExtraSave(IProgressMonitor monitor) {
		// by default, do nothing (subclass should override to do something)
	}
    
	public void performExtraSave(IItem[] savedItems, IProgressMonitor monitor) {
		// by default, do nothing (subclass should override to do something)
	}
    
    public void postSave(boolean success) { 
		// by default, do nothing (subclass should override to do something)
    }
    
    /**
     * @return True if the build definition is created using a template
     */
    public boolean isBuildDefinitionCreatedUsingTemplate() {
    	return this.isBuildDefinitionCreatedUsingTemplate;
    }
    
    /**
     * 
     * @return True if save should continue; False otherwise.
     */
    public boolean proceedWithSave() {
    	// by default, save should continue
    	return true;
    }
    
    /**
     * Only stored here; within this class it is read only by the getter below.
     */
    public void setIsAddedThroughEditConfiguration(boolean isAddedThroughEditConfiguration) {
    	this.isAddedThroughEditConfiguration = isAddedThroughEditConfiguration;
    }
    
    public boolean isAddedThroughEditConfiguration() {
    	return isAddedThroughEditConfiguration;
    }
}
