package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Abstract System Definitions form page.
 *
 */
public abstract class AbstractSystemDefinitionEditorPage extends TeamFormPage
{
    private ITeamRepository fTeamRepository;
    private IManagedForm fManagedForm;
    private Composite fContentContainer;
    /**
     * Kept in step with the editor's dirty state by setDirty.
     */
    private boolean fDirty;
    private AbstractSystemDefinitionEditor fEditor;
    
    /**
     * Creates a system definitions form page with the given id and title.
     * 
     * @param id The page identifier.
     * @param title The label for the page.
     */
    public AbstractSystemDefinitionEditorPage(String id, String title) {
        super(id, title);
    }

    public abstract void setWorkingCopy(ISystemDefinition sysDefWC);

    /**
     * Create the form content.
     * 
     * @param parent The parent composite.
     * @param toolkit The form toolkit to use.
     */
    public abstract void createContent(Composite parent, FormToolkit toolkit);
    
    protected abstract FormToolkit getToolkit();
    
    /**
     * Perform any validation required by the page.
     * 
     * @return whether the form is valid
     */
    public abstract boolean validate();
    
    public Control getFocusControl() {
        return null;
    }
    
    public void initialize(AbstractSystemDefinitionEditor editor) {
        super.initialize(editor);
        // Must run before setDirty or any error message method, since they all go through fEditor.
        fEditor = editor;
        fTeamRepository = editor.getTeamRepository();
    }
    
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        // Kept so that refresh can rebuild the content later.
        fManagedForm = managedForm;
        // Use native borders for the form controls
        managedForm.getToolkit().setBorderStyle(SWT.BORDER);
        
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        TableWrapLayout layout = new TableWrapLayout();
        body.setLayout(layout);
        
        // Content goes into its own child of the body so that refresh can dispose and recreate
        // just that container.
        fContentContainer = createContentContainer(fManagedForm);
        createContent(fContentContainer, fManagedForm.getToolkit());

        // Disable Controls depending on the current input version.
        handleReadOnlyMode(fContentContainer);
    }
    
    protected ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }
    
    protected ISystemDefinitionCache getSystemDefinitionCache()
    {
        return ((AbstractSystemDefinitionEditor)getEditor()).getSystemDefinitionCache();
    }
    
    
    public void setDirty(boolean isDirty) {
        fDirty = isDirty;
        fEditor.setDirty(isDirty);
        fEditor.fireDirtyPropertyChangeEvent();
    }
    
    /**
     * Recreates the page content, if it exists, and clears the dirty state.
     */
    public void refresh() {
        // Before the form content exists, or after it is disposed, only the dirty state is
        // cleared.
        if(fContentContainer == null || fContentContainer.isDisposed()) {
            // do nothing
        } else {
            // The old container is disposed first, so the new one takes its place as the only
            // content under the body.
            fContentContainer.dispose();
            fContentContainer = createContentContainer(fManagedForm);
            createContent(fContentContainer, fManagedForm.getToolkit());
            // The validation result is not used here.
            validate();
        }
        // Runs on both branches, so a refresh always marks the page and the editor clean.
        setDirty(false);
    }

    public boolean isDirty() {
        return fDirty;
    }

    private Composite createContentContainer(IManagedForm managedForm) {
        Composite container = managedForm.getToolkit().createComposite(
                managedForm.getForm().getBody());
        TableWrapData layoutData = new TableWrapData(256,
                256);
        container.setLayoutData(layoutData);
        return container;
    }
    
    protected void setPageErrorIndicator(boolean isError){
    }
    
    /**
     * Adds an error message associated with a control
     * @param id The error id
     * @param message The error message
     * @param control The control associated with the error
     */
    public void addErrorMessage(Object id, String message, Control control){
        // The error is tied to this page's index in the editor.
        fEditor.addErrorMessage(id, message, control, getIndex());
    }
    
    /**
     * Adds an error message associated with a control
     * the message will only be added if the editor has attempted to save
     * @param id The error id
     * @param message The error message
     * @param control The control associated with the error
     */
    public void addErrorMessageForRequiredField(Object id, String message, Control control){
        // Required-field errors stay hidden until a save was attempted, so a new, still-empty form
        // opens without errors.
        if(fEditor.isSaveAttempted())
            fEditor.addErrorMessage(id, message, control, getIndex());
    }
    
    /**
     * Adds an error message associated with a status.
     * @param id The error id
     * @param message The error message
     * @param status The status object
     */
    public void addErrorMessage(Object id, String message, IStatus status) {
        fEditor.addErrorMessage(id, message, status);
    }
    
    /**
     * Removes an error.
     * @param id The error id
     * @param control The control associated with the error
     */
    public void removeErrorMessage(Object id, Control control){
        fEditor.removeErrorMessage(id, control);
    }
    
    /**
     * Removes an error.
     * @param id The error id
     */
    public void removeErrorMessage(Object id){
        fEditor.removeErrorMessage(id);
    }
 
    public void setFocus() {
        // getFocusControl returns null by default, which sends focus to the editor header.
        if (getFocusControl() != null) {
            getFocusControl().setFocus();
        } else {
            ((AbstractSystemDefinitionEditor)getEditor()).setFocusInHeader();
        }
    }
    
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            // The help context is bound only when the page becomes active; fManagedForm must
            // already be set by createFormContent.
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(fManagedForm.getForm(), getContextHelpId());
        }
    }
    
    protected abstract String getContextHelpId();
    
    protected void createSpacer(FormToolkit fToolkit, Composite parent, int height, int horizontalSpan){
        Label label = fToolkit.createLabel(parent, ""); //$NON-NLS-1$
        // The spacer grabs extra space both ways, spans horizontalSpan columns and is at least
        // height pixels tall.
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, horizontalSpan, 1);
        gridData.heightHint = height;
        label.setLayoutData(gridData);
    }
    
    protected Text createLabeledText(FormToolkit fToolkit, Composite parent, String label, String tooltip, String textValue){
        return createLabeledText(fToolkit, parent, label, tooltip, textValue, 1);
    }
    
    protected Text createLabeledText(FormToolkit fToolkit, Composite parent, String label, String tooltip, String textValue, int horizontalSpan){
        Label l = fToolkit.createLabel(parent, label);
        l.setToolTipText(tooltip);
        Text text = fToolkit.createText(parent, textValue);
        // Uses TableWrapData, so the parent needs a TableWrapLayout; createLabel and createText
        // use GridData and need a GridLayout parent.
        text.setLayoutData(new TableWrapData(256, 
                128, 1, horizontalSpan));
        return text;
    }
    
    protected Label createLabel(FormToolkit fToolkit, Composite parent, String label, String tooltip){
        Label l = fToolkit.createLabel(parent, label);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        l.setLayoutData(gd);
        l.setToolTipText(tooltip);
        return l;
    }
    
    protected Text createText(FormToolkit fToolkit, Composite parent, String textValue, int horizontalSpan){
        Text text = fToolkit.createText(parent, textValue);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = horizontalSpan;
        text.setLayoutData(gd);
        return text;
    }
    
    /**
     * Disables Controls based on the type of editor.
     * @param comp Composite to disable Controls in.
     */
    protected void handleReadOnlyMode(Composite comp) {
        AbstractEditorInput editorInput = 
            (AbstractEditorInput)getEditorInput();
        
        // Only the latest version and the history page stay editable; every other input gets its
        // controls disabled.
        if(editorInput.isLatest() || isHistoryPage()){
        //pass
        } else {
            for(int i=0; i < comp.getChildren().length; i++)
            // toggle comp
            toggleChildrenControls(comp);
        }
    }
    
    /**
     * Sets all the children composites to disable buttons, text boxes etc.
     * @param comp Composite to turn children controls off in.
     */
    private void toggleChildrenControls(Composite comp) {
        for(int i=0; i < comp.getChildren().length; i++)
        {
            Control thisCon = comp.getChildren()[i];
            // Buttons, combos, text fields and lists are disabled; composites are searched
            // recursively.
            if (thisCon instanceof Button || 
                    thisCon instanceof Combo || 
                    thisCon instanceof Text ||
                    thisCon instanceof List)
            {
                thisCon.setEnabled(false);
            }  
            else
            if (thisCon instanceof Table)
            {
                // Tables stay enabled so they can scroll; only their selection listeners are removed.
                Table thisTable = (Table)thisCon;
                // Once removed, these listeners stay removed for the life of the table.
                Listener [] listeners = thisTable.getListeners(SWT.Selection);
                for(Listener thisListener : listeners)
                {
                    thisTable.removeListener(SWT.Selection, thisListener);
                }
                // Tables are not searched for nested controls.
                continue;
            }
            else
            if (thisCon instanceof Composite)
            {   
                toggleChildrenControls((Composite)thisCon);
            }
        }
    }
    protected boolean isHistoryPage()
    {
        // Only the history page adapter counts as a history page.
        if (this instanceof LangDefHistoryPageAdapter) 
            return true;
        return false;
    }
    
    protected boolean isEditable()
    {
        AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
        // Editable exactly when the input is the latest version; unlike handleReadOnlyMode, this
        // check gives the history page no exception.
        if (editorInput.isLatest())
            return true;
        else
            return false;
    }
}
