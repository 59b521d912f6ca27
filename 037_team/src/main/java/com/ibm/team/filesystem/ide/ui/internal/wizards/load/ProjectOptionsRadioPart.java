/*
 * Presents a project-creation choice as three radio buttons plus a checkbox for using the name in
 * the .project file, and keeps them in sync with an Integer flag value held in
 * projectCreationPolicy. User clicks first recompute whether the checkbox may be enabled, then
 * fold the radio and checkbox state into that value. Setting the value runs a listener that pushes
 * it back onto the widgets. connectToInput binds the value to the input's eclipseSpecificOptions
 * property. It also re-runs the enablement and policy steps whenever the sandbox path or the path
 * within the sandbox changes, because the checkbox rule depends on both.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.ide.ui.internal.util.JFaceObservables;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * ProjectOptionsRadioPart contains UI part for choosing different project 
 * creation policy (used to create IProject out of IFolder).
 * 
 */
@SuppressWarnings("restriction")
public class ProjectOptionsRadioPart {

    /**
     * These four constants are bit values: the policy is 0, 1 or 2, optionally OR-ed with 8 for
     * the checkbox, so "create for selected folders" with the checkbox checked is 1 | 8 = 9.
     */
    private static final int CREATE_PROJECTS_FOR_SELECTED_FOLDERS = 1;
    private static final int CREATE_PROJECTS_FOR_ECLIPSE_PROJECTS = 2;
    private static final int DO_NOT_CREATE_ECLIPSE_PROJECTS = 0;
    private static final int USE_NAME_IN_DOT_PROJECT_FILE = 8;
    private final Button createProjectsForSelectedFolder;
    private final Button createProjectsForEclipseProject;
    private final Button createNoProjects;
    private final Button useNameInDotProjectFileButton; 
    /**
     * Holds the Integer flags; it is null until the constructor's final setValue call.
     */
    private final WritableValue projectCreationPolicy;
    /**
     * Read by every update method, and written by the change listener added in connectToInput,
     * which writes here rather than to that method's own parameter.
     */
    private final LoadOperationInput loadWizardInput;
    
    /**
     * isSingleFolder only chooses singular or plural radio labels; columns is the horizontal span
     * given to each control.
     */
    public ProjectOptionsRadioPart(Composite parent, WidgetFactoryContext context, LoadOperationInput input, int columns, boolean isSingleFolder) {
        projectCreationPolicy = new WritableValue();
        loadWizardInput = input;
        WidgetToolkit toolkit = context.getToolkit();

        createProjectsForSelectedFolder = toolkit.createButton(parent, isSingleFolder ? Messages.SelectFoldersToLoadPage_createEclipseProject : Messages.SelectFoldersToLoadPage_createEclipseProjects, SWT.RADIO);
        GridDataFactory.defaultsFor(createProjectsForSelectedFolder).grab(true, false).align(SWT.FILL, SWT.CENTER).span(columns, 1).applyTo(createProjectsForSelectedFolder);
        createProjectsForSelectedFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Enablement must be refreshed before the policy, because
                // updateProjectCreationPolicy keeps bit 8 only while the checkbox is enabled.
                updateUseNameInDotProjectFileButtonEnablement();
                updateProjectCreationPolicy();
            }});
        
        createProjectsForEclipseProject = toolkit.createButton(parent, isSingleFolder ? Messages.SelectFoldersToLoadPage_FindAndLoadEclipseProject : Messages.SelectFoldersToLoadPage_FindAndLoadEclipseProjects, SWT.RADIO);
        GridDataFactory.defaultsFor(createProjectsForEclipseProject).grab(true, false).align(SWT.FILL, SWT.CENTER).span(columns, 1).applyTo(createProjectsForEclipseProject);
        createProjectsForEclipseProject.addSelectionListener(new SelectionAdapter() {            
                @Override
                public void widgetSelected(SelectionEvent e) {
                    updateUseNameInDotProjectFileButtonEnablement();
                    updateProjectCreationPolicy();
                }});                
        
        createNoProjects = toolkit.createButton(parent, isSingleFolder ? Messages.SelectFoldersToLoadPage_doNotCreateEclipseProject: Messages.SelectFoldersToLoadPage_doNotCreateEclipseProjects, SWT.RADIO);
        GridDataFactory.defaultsFor(createNoProjects).grab(true, false).align(SWT.FILL, SWT.CENTER).span(columns, 1).applyTo(createNoProjects);
        createNoProjects.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateUseNameInDotProjectFileButtonEnablement();
                updateProjectCreationPolicy();
            }
        });
        
        useNameInDotProjectFileButton = toolkit.createButton(parent, Messages.ProjectOptionsRadioPart_UseNameInDotProjectFileButton, SWT.CHECK);
        GridDataFactory.defaultsFor(useNameInDotProjectFileButton).grab(true, false).align(SWT.FILL, SWT.CENTER).span(columns, 1).applyTo(useNameInDotProjectFileButton);
        useNameInDotProjectFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateProjectCreationPolicy();
            }});
        // The initial check state comes from bit 8 of the input's options, e.g. 10 checks it and 2
        // does not.
        useNameInDotProjectFileButton.setSelection((input.getEclipseSpecificOptions() & USE_NAME_IN_DOT_PROJECT_FILE) == USE_NAME_IN_DOT_PROJECT_FILE);
        
        // For inputs other than LoadAsWizardInput, isRenamingFile is always false, so the checkbox
        // could never be enabled; it is unchecked and hidden instead.
        if (!(loadWizardInput instanceof LoadAsWizardInput)){
            useNameInDotProjectFileButton.setSelection(false);
            useNameInDotProjectFileButton.setVisible(false);
            // Excluding it from the grid layout keeps the hidden checkbox from leaving an empty
            // row.
            GridDataFactory.defaultsFor(useNameInDotProjectFileButton).exclude(true).applyTo(useNameInDotProjectFileButton);
        }

        // Model-to-UI direction: whenever the flag value changes, the radios and the checkbox are
        // set to match it.
        this.projectCreationPolicy.addValueChangeListener(new IValueChangeListener() {
            public void handleValueChange(ValueChangeEvent event) {
                int flags = (Integer) projectCreationPolicy.getValue();
                createProjectsForSelectedFolder.setSelection(true);
                // Bit 1 is tested before bit 2, so a value with both bits set, such as 3, selects
                // the first radio.
                if ((flags & CREATE_PROJECTS_FOR_SELECTED_FOLDERS) == CREATE_PROJECTS_FOR_SELECTED_FOLDERS) {
                    createProjectsForSelectedFolder.setSelection(true);
                    createProjectsForEclipseProject.setSelection(false);
                    createNoProjects.setSelection(false);
                } else if ((flags & CREATE_PROJECTS_FOR_ECLIPSE_PROJECTS) == CREATE_PROJECTS_FOR_ECLIPSE_PROJECTS) { 
                    createProjectsForSelectedFolder.setSelection(false);
                    createProjectsForEclipseProject.setSelection(true);
                    createNoProjects.setSelection(false);
                } else if (flags == DO_NOT_CREATE_ECLIPSE_PROJECTS || flags == USE_NAME_IN_DOT_PROJECT_FILE) {
                    createProjectsForSelectedFolder.setSelection(false);
                    createProjectsForEclipseProject.setSelection(false);
                    createNoProjects.setSelection(true);
                }

                // The checkbox selection is copied only when it is enabled after recomputing; a
                // disabled checkbox keeps whatever check state it had.
                updateUseNameInDotProjectFileButtonEnablement();
                if (useNameInDotProjectFileButton.isEnabled())
                    useNameInDotProjectFileButton.setSelection((flags & USE_NAME_IN_DOT_PROJECT_FILE) == USE_NAME_IN_DOT_PROJECT_FILE);
            }
        });
        // Because the value starts as null, this first setValue triggers the listener above and
        // the widgets take their initial state from the input.
        this.projectCreationPolicy.setValue(input.getEclipseSpecificOptions());
        updateUseNameInDotProjectFileButtonEnablement();
    }
    
    /**
     * UI that handles project creation policy is controlled by three radio buttons and
     * one checkbox. Checkbox can only be enabled when "Create new Eclipse projects" 
     * or "Find and load Eclipse projects" radio button is checked. UI binding uses two
     * observable values: {@link ProjectOptionsRadioPart#projectCreationPolicy} and 
     * the eclipseSpecificOptions property of the input that is passed as a parameter.
     * This method sets up the bidirectional data binding between model and UI element.
     * 
     */
    public void connectToInput(DataBindingContext dataBindingContext, LoadOperationInput input) {
        // Observable on the input's eclipseSpecificOptions property.
        IObservableValue createProjectModelValue = JFaceObservables.observeProperty(input, "eclipseSpecificOptions", "com.ibm.team.filesystem.ide.ui.EclipseSpecificOptionsProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        // Passing null strategies uses the data binding defaults, so changes flow both ways
        // between projectCreationPolicy and the input property.
        dataBindingContext.bindValue(projectCreationPolicy, createProjectModelValue, null, null);
        projectCreationPolicy.addChangeListener(new IChangeListener() {
            public void handleChange(ChangeEvent event) {
                int type = (Integer) projectCreationPolicy.doGetValue();
                loadWizardInput.setEclipseSpecificOptions(type);
            }
        });
        IObservableValue sandboxModelValue = JFaceObservables.observeProperty(input, "sandboxPath", "com.ibm.team.filesystem.ide.ui.SandboxPathProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        // A new sandbox root changes the outcome of isLoadingDirectlyInEclipseWorkspace, so the
        // checkbox enablement and bit 8 are recomputed.
        sandboxModelValue.addChangeListener(new IChangeListener() {
            public void handleChange(ChangeEvent event) {
               updateUseNameInDotProjectFileButtonEnablement();
               updateProjectCreationPolicy();
            }
        });
        // The path within the sandbox feeds both the rename check and the workspace check, so it
        // triggers the same recomputation.
        IObservableValue localPathModelValue = JFaceObservables.observeProperty(input, "pathWithinSandbox", "com.ibm.team.filesystem.ide.ui.PathWithinSandboxProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        localPathModelValue.addChangeListener(new IChangeListener() {
            public void handleChange(ChangeEvent event) {
                updateUseNameInDotProjectFileButtonEnablement();
                updateProjectCreationPolicy();
            }
        });        
    }
    
    /** UI to Model: updates <code>projectCreationPolicy</code> value with users' radio button selections */
    private void updateProjectCreationPolicy() {
        // Model listeners from connectToInput can still fire after the page is gone. All four
        // controls share a parent, so checking one for disposal guards the rest.
        if (useNameInDotProjectFileButton.isDisposed()) return; 
        
        // Starting from the current options means that, if no radio is selected, the existing base
        // bits survive and only bit 8 is adjusted.
        int originalValue = loadWizardInput.getEclipseSpecificOptions();
        int newValue = originalValue;
                
        if (createProjectsForSelectedFolder.getSelection())
            newValue = CREATE_PROJECTS_FOR_SELECTED_FOLDERS;
        else if (createProjectsForEclipseProject.getSelection())
            newValue = CREATE_PROJECTS_FOR_ECLIPSE_PROJECTS;
        else if (createNoProjects.getSelection())
            newValue = DO_NOT_CREATE_ECLIPSE_PROJECTS;

        // Example: original 9, and a path change disables the checkbox; the first radio stays
        // selected, newValue becomes 1 & ~8 = 1, and bit 8 is dropped.
        if (useNameInDotProjectFileButton.isEnabled() && useNameInDotProjectFileButton.getSelection())
            newValue |= USE_NAME_IN_DOT_PROJECT_FILE;
        else
            newValue &= ~USE_NAME_IN_DOT_PROJECT_FILE;
            
        // Only a real change is written, so the value listener and the binding do not re-run for
        // an unchanged value.
        if (newValue != originalValue) {
            projectCreationPolicy.setValue(newValue);
        }      
    }
    
    private void updateUseNameInDotProjectFileButtonEnablement() {
        if (useNameInDotProjectFileButton.isDisposed()) return; 

        boolean enableButton = false;
        // The checkbox can be enabled only under one of the two create-project radios, and only
        // when the load renames the item.
        if ((createProjectsForSelectedFolder.getSelection()) || (createProjectsForEclipseProject.getSelection())){
            if (isRenamingFile())
                enableButton = true;
            // Loading straight into the Eclipse workspace root overrides the rename check and
            // disables the checkbox.
            if (isLoadingDirectlyInEclipseWorkspace())
                enableButton = false;
        } else if (createNoProjects.getSelection()){
            enableButton = false;
        }
        useNameInDotProjectFileButton.setEnabled(enableButton);
    }
    
    private boolean isRenamingFile(){
        boolean isRenamingFile = false;
        if (loadWizardInput instanceof LoadAsWizardInput){
            LoadAsWizardInput loadAswizardInput = (LoadAsWizardInput) loadWizardInput;
            // When loading a component root, the name compared is the item's target project name;
            // otherwise it is the item's own name.
            String originalName = loadAswizardInput.isLoadingComponentRoot() ? loadAswizardInput.getItem().getTargetProjectName() : loadAswizardInput.getItem().getName();
            IRelativeLocation locationWithinSandbox = loadWizardInput.getRelativeLocationWithinSandbox();
            // With no relative location the new name is empty, so any non-empty original name
            // counts as a rename.
            String newName = (locationWithinSandbox != null) ? locationWithinSandbox.getName() : ""; //$NON-NLS-1$
            if (!originalName.equals(newName))
                isRenamingFile = true;
        }
        return isRenamingFile;
    }
    
    private boolean isLoadingDirectlyInEclipseWorkspace(){
        boolean inWorkspace = false;
        ILocation sandboxRoot = loadWizardInput.getSandboxPath();
        IPath eclipseWorkspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        // Compares the OS string forms of the two paths, so only textually identical paths count
        // as the same location.
        if (sandboxRoot.toOSString().equals(eclipseWorkspace.toOSString())) {
            try {
                // Exactly one segment means the folder lands directly under the workspace root.
                // Any exception, including a NullPointerException when there is no relative
                // location, leaves the result false.
                if (loadWizardInput.getRelativeLocationWithinSandbox().segmentCount() == 1)
                    inWorkspace = true;
            } catch (Exception e) {}
        }
        return inWorkspace;
    }
}
