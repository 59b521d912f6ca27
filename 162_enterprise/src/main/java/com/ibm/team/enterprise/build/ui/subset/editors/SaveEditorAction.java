/*
 * Puts a push button into a toolbar that saves the buildable subset editor without asking for
 * confirmation. createControl builds the button with the editor's form toolkit, routes its clicks
 * to saveEditor, and sets its first enabled state. The editor can later call updateEnabledState to
 * refresh that state, and the button is enabled only while the editor is dirty and not busy. The
 * save itself goes through the editor's workbench page.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SaveEditorAction extends ControlContribution {
    
    private final BuildableSubsetEditor fEditor;
    /**
     * Null until createControl runs, and it may be disposed along with the toolbar, which is why
     * updateEnabledState checks both before using it.
     */
    private Button fSaveButton;
    
    //-------------------------------------------------------------\
    // Constructor
    //-------------------------------------------------------------/   
    /**
     * Create the action
     * 
     * @param editor  The buildable subset editor
     */
    public SaveEditorAction(BuildableSubsetEditor editor) {
        // This id names the item inside its contribution manager; it is not a user-visible label.
        super("SaveEditorAction.id"); 
        fEditor = editor;
    }
    
    //-------------------------------------------------------------\
    // Override Parent Methods 
    //-------------------------------------------------------------/	
    @Override
    protected Control createControl(Composite parent) {
        fSaveButton = getToolkit().createButton(parent, Messages.SaveEditorAction_LABEL, SWT.PUSH);
        // Add a listener
        fSaveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                saveEditor();
            }
        });
        // Sets the state at once, because a new SWT button starts out enabled even when there is
        // nothing to save.
        updateEnabledState();
        return fSaveButton;
    }
    /**
     * Update the enabled state of the save button
     */
    protected void updateEnabledState() {   
        // Examples: dirty and idle gives enabled; dirty but busy gives disabled; clean gives
        // disabled whether busy or not.
        boolean isEnabled = fEditor.isDirty() && !fEditor.isBusy();
        Button saveButton = getSaveButton();
        // Calls that come before the button exists or after it is disposed change nothing.
        if (saveButton != null && !saveButton.isDisposed()) {
            saveButton.setEnabled(isEnabled);
        }
    }
    
    //-------------------------------------------------------------\
    // Getter Methods 
    //-------------------------------------------------------------/	
    protected BuildableSubsetEditor getEditor() {
        return fEditor;
    }
    
    protected Button getSaveButton() {
        return fSaveButton;
    }
    
    protected FormToolkit getToolkit() {
        return fEditor.getToolkit();
    }
    
    protected IManagedForm getHeaderForm() {
        // Uses the managed form of whichever editor page is active at the time of the call.
        return fEditor.getActivePageInstance().getManagedForm();
    }
    
    //-------------------------------------------------------------\
    // Other Methods 
    //-------------------------------------------------------------/
    /**
     * Save the current editor without confirmation
     */
    protected void saveEditor() {
        // Passing false to the page's saveEditor saves without a prompt; the page then runs the
        // editor's own save.
        fEditor.getSite().getPage().saveEditor(fEditor, false);   
    }
}
