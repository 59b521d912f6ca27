/*
 * Places a push button in a JFace contribution manager that saves the owning metadata collection
 * editor through its workbench page, and keeps the button enabled only while that editor is dirty.
 * The button is built lazily in createControl, so the field stays null until the manager renders
 * the contribution. Callers must invoke updateEnabledState again whenever the editor's dirty state
 * changes, because nothing here listens for it.
 */
package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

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
    
    private final MetadataCollectionEditor fEditor;
    private Button fSaveButton;

    public SaveEditorAction(MetadataCollectionEditor editor) {
        // The fixed id string identifies this contribution inside its manager.
        super("SaveEditorAction.id"); //$NON-NLS-1$
        fEditor = editor;
    }

    protected MetadataCollectionEditor getEditor() {
        return fEditor;
    }
    
    protected Button getSaveButton() {
        return fSaveButton;
    }

    @Override 
    protected Control createControl(Composite parent) {
        fSaveButton = getToolkit().createButton(parent, Messages.SaveEditorAction_TITLE, SWT.PUSH);
        fSaveButton.addSelectionListener(new SelectionAdapter() 
        {
            @Override
            public void widgetSelected(SelectionEvent e) {
                saveEditor();
            }
        });
        // Sets the initial enablement right after the button is built, so a freshly opened clean
        // editor shows a disabled button.
        updateEnabledState();
        return fSaveButton;
    }
    
    protected void updateEnabledState(){
        boolean isEnabled = fEditor.isDirty();
        
        Button saveButton = getSaveButton();
        // Covers calls made before createControl has run or after the manager disposed the button,
        // since SWT throws on disposed widgets.
        if (saveButton != null && !saveButton.isDisposed()) {
            saveButton.setEnabled(isEnabled);
        }        
    }

    protected FormToolkit getToolkit() {
        return fEditor.getToolkit();
    }

    protected IManagedForm getHeaderForm() {
        return fEditor.getActivePageInstance().getManagedForm();
    }

    protected void saveEditor() {
        // Passing false saves without asking the user to confirm.
        fEditor.getSite().getPage().saveEditor(fEditor, false);
    }
}
