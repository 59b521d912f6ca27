package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Base for version definition pages. Content lives in one container under the form body, so
 * refresh can dispose and rebuild it. Messages, dirty state and tab icons go through the parent
 * editor that initialize sets.
 */
public abstract class AbstractVersionDefinitionEditorPageItem extends AbstractSystemDefinitionEditorPage {

    /**
     * Parent editor instance.
     */
    private AbstractSystemDefinitionEditor editor;
    
    /**
     * Content container.
     */
    private Composite contentContainer;

    /**
     * Managed form.
     */
    private IManagedForm managedForm;
    
    /**
     * Team repository of the parent editor.
     */
    private ITeamRepository teamRepository;
    
    /**
     * dirty editor flag.
     */
    private boolean dirty;
    
    
    /**
     * Class constructor.
     * 
     * @param elementId editor part identifier
     * @param title editor title text
     */
    public AbstractVersionDefinitionEditorPageItem(String elementId, String title) {
        super(elementId, title);
    }

    /**
     * Page content.
     * 
     * @param parent parent composite
     * @param toolkit form toolkit
     */
    public abstract void createContent(Composite parent, FormToolkit toolkit);
    
    /**
     * Creates label and text control. This layout manager creates one horizontal span.
     * 
     * @param toolkit the form toolkit
     * @param parent the parent composite
     * @param label the <code>Label</code> control label
     * @param tooltip the <code>Label</code> control tooltip text
     * @param textValue the <code>Text</code> control initial text value
     * @return a <code>Text</code> control
     */
    protected Text createLabeledText(FormToolkit toolkit, Composite parent, String label,
    		String tooltip, String textValue) {
    	// The text control spans one column by default.
    	return createLabeledText(toolkit, parent, label, tooltip, textValue, 1);
    }
    
    /**
     * Creates label and text control.
     * 
     * @param toolkit the form toolkit
     * @param parent the parent composite
     * @param label the <code>Label</code> control label
     * @param tooltip the <code>Label</code> control tooltip text
     * @param textValue the <code>Text</code> control initial text value
     * @param horizontalSpan the number of horizontal spans for the <code>Text</code> control
     * @return a <code>Text</code> control
     */
    protected Text createLabeledText(FormToolkit toolkit, Composite parent, String label,
    		String tooltip, String textValue, int horizontalSpan) {
        // The label takes its own cell before the text, so each labeled text uses 1 +
        // horizontalSpan columns; with a span of 1 in a two-column layout, it fills one row.
        Label textLabel = toolkit.createLabel(parent, label);
        textLabel.setToolTipText(tooltip);
        Text text = toolkit.createText(parent, textValue);
        // FILL_GRAB lets the text widen with its column; the row span is always 1.
        text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
                TableWrapData.FILL, 1, horizontalSpan));
        return text;
    }
    
    /**
     * Creates an empty vertical spacer.
     * 
     * @param toolkit the form toolkit
     * @param parent the parent composite
     * @param height height of the spacer in pixels
     * @param horizontalSpan number of columns spanned by the empty field 
     */
    protected void createSpacer(FormToolkit toolkit, Composite parent, int height, int horizontalSpan) {
    	// The empty label only serves as a sized placeholder cell.
    	Label label = toolkit.createLabel(parent, ""); //$NON-NLS-1$
 		TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL,
                TableWrapData.MIDDLE, 1, horizontalSpan);
 		// The height hint gives the spacer its pixel height; its width fills the spanned columns.
 		tableWrapData.heightHint = height;
    	label.setLayoutData(tableWrapData);
    }
    
    /**
     * 
     * @return context sensitive help Id for this page
     */
    protected abstract String getContextHelpId();
    
    /**
     * Initialize this page with system definition.
     * 
     * @param systemDefinition source system definition
     */
    public abstract void setWorkingCopy(ISystemDefinition systemDefinition);
    
    /**
     * Validate controls in this page.
     * 
     * @return <code>true</code> if validation was successful; <code>false</code>
     * otherwise
     */
    public abstract boolean validate();
    
    /**
     * Adds a new error message to the pageOrder list. If all elements in the pageOrder list are
     * removed, the error message appears on the title bar of the
     * multi-page editor.
     * 
     * @param key Object that uniquely identifies this message
     * @param errorMessage the string message
     * @param control the <code>Control</code> that displays the error message
     */
    public void addErrorMessage(Object key, String errorMessage, Control control) {
    	// The page index lets the editor tie the message to this tab.
    	editor.addErrorMessage(key, errorMessage, control, getIndex());
    }
    
    /**
     * Add error message to this page.
     *  
     * @param key Object that uniquely identifies this message
     * @param errorMessage the string message
     * @param status the status object
     */
    public void addErrorMessage(Object key, String errorMessage, IStatus  status) {
    	// This overload passes no page index to the editor.
    	editor.addErrorMessage(key, errorMessage, status);
    }
    
    /**
     * Adds a new error message to the pageOrder list. If all elements in the pageOrder list are
     * removed, the error message appears on the title bar of the
     * multi-page editor. If the editor has never been saved, no icon will appear.
     * 
     * @param key Object that uniquely identifies this message
     * @param errorMessage the string message
     * @param control the <code>Control</code> that displays the error message
     */
    public void addErrorMessageForRequiredField(Object key, String errorMessage, Control control) {
        // Errors are held back until a save has been attempted, so a new editor with empty
        // required fields shows none. After an attempt, this acts like addErrorMessage.
        if (editor.isSaveAttempted()) {
            editor.addErrorMessage(key, errorMessage, control, getIndex());
        }
    }
    
    /**
     * Adds new warning message.
     *
     * @param key the key
     * @param errorMessage the string message
     * @param control the <code>Control</code> that displays the message
     */
    public void addWarningMessage(Object key, String errorMessage, Control control) {
       	editor.addWarningMessage(key, errorMessage, control, getIndex());
    }

    /**
     * Fills the form body both ways and becomes the single parent of all page controls.
     */
    private Composite createContentContainer(IManagedForm managedForm) {
        Composite parent = managedForm.getToolkit().createComposite(managedForm.getForm().getBody());
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB,
                TableWrapData.FILL_GRAB);
        parent.setLayoutData(layoutData);

        return parent;
    }

    /**
     * managedForm is stored first because refresh and setActive use it later. The border style is
     * set before any control is created so toolkit controls get borders. handleReadOnlyMode runs
     * last, since it only acts on children that already exist.
     */
    protected void createFormContent(IManagedForm managedForm) {
        this.managedForm = managedForm;
        
        managedForm.getToolkit().setBorderStyle(SWT.BORDER);
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        TableWrapLayout tableWrapLayout = new TableWrapLayout();
        body.setLayout(tableWrapLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        body.setLayoutData(gd);

        contentContainer = createContentContainer(this.managedForm);
        createContent(contentContainer, this.managedForm.getToolkit());
        handleReadOnlyMode(contentContainer);
    }
    
    /**
     * Returns the control that receives focus; none by default.
     */
    public Control getFocusControl() {
        return null;
    }

    /**
     * Get the associated project area handle of the specified system definition.
     * 
     * @param systemDefinition source system definition
     * @return project area handle object or null
     */
    protected IProjectAreaHandle getProjectAreaHandle(ISystemDefinition systemDefinition) {
    	// Returns null when the project area cannot be fetched. initialize must have run so that a
    	// repository is available.
    	return resolveProjectArea(systemDefinition.getProjectArea(), new NullProgressMonitor());
    }
    
    /**
     * Does the same lookup as the inherited method: the cache of the owning editor.
     */
    @Override
    protected ISystemDefinitionCache getSystemDefinitionCache() {
        return ((AbstractSystemDefinitionEditor)getEditor()).getSystemDefinitionCache();
    }

    /**
     * @return the team repository object associated with the editor.
     */
    protected ITeamRepository getTeamRepository() {
    	return teamRepository;
    }
    
    /**
     * This must run before any message, dirty-state or repository method, because they use the
     * editor and repository stored here.
     */
    public void initialize(AbstractSystemDefinitionEditor parentEditor) {
    	super.initialize(parentEditor);
    	editor = parentEditor;
    	teamRepository = parentEditor.getTeamRepository();
    }

    /**
     * Returns dirty editor indicator.
     * 
     * @return <code>true</code> if this page is dirty; <code>false</code>
     *         otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Recreates the page controls according to the source system definition.
     */
    public void refresh() {
    	// Rebuilds only after createFormContent has made a live container; otherwise it just
    	// resets the dirty state.
    	if (contentContainer != null && ! contentContainer.isDisposed()) {
            contentContainer.dispose();
            contentContainer = createContentContainer(managedForm);
            createContent(contentContainer, managedForm.getToolkit());
    	}
    	// Runs even when nothing was rebuilt, so refresh always clears both page and editor dirty
    	// state.
    	setDirty(false);
    }
    
    /**
     * Removes the message with the specified key from the pageOrder list. If there are remaining errors, 
     * an error message will still appear on the title bar of the
     * multi-page editor. Otherwise the edit page icon is removed, and the
     * first of the remaining warnings will appear on the title bar of the
     * multi-page editor, if any.
     * 
     * @param key Object that uniquely identifies this message
     */
    public void removeErrorMessage(Object key){
    	editor.removeErrorMessage(key);
    }
    
    /**
     * Removes the message with the specified key from the pageOrder list. If there are remaining errors, 
     * an error message will still appear on the title bar of the
     * multi-page editor. Otherwise the edit page icon is removed, and the
     * first of the remaining warnings will appear on the title bar of the
     * multi-page editor, if any.
     * 
     * @param key Object that uniquely identifies this message
     * @param control the <code>Control</code> that displays the error message
     */
    public void removeErrorMessage(Object key, Control control) {
    	editor.removeErrorMessage(key, control);
    }

    /**
     * Resolves a project area handle into a project area object.
     *
     * @param process the project area handle to resolve
     * @param monitor the progress monitor to use
     * @return the resolved project area
     */
    protected IProjectAreaHandle resolveProjectArea(
			IProjectAreaHandle	process, 
			IProgressMonitor	monitor) {
    	IProjectArea prjArea = null;
    	try {
    		// Fetches the full item. On TeamRepositoryException, prjArea stays null and the method
    		// returns null.
    		prjArea = (IProjectArea) getTeamRepository().itemManager()
    				.fetchCompleteItem(process, 0, monitor);
    	} catch (TeamRepositoryException e) {
			e.printStackTrace();
    	}
		// Returns the fetched area's handle rather than the fetched item itself.
		return prjArea != null ? prjArea.getProjectArea() : null;
    }

    public void setActive(boolean active) {
        super.setActive(active);

        // The help context is bound each time the page becomes active. This needs managedForm from
        // createFormContent.
        if (active) {
        	// Set the help for the page.
        	PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(managedForm.getForm(), getContextHelpId());
        }
    }
    
    /**
     * Sets the dirty state of the page.
     * 
     * @param isDirty dirty page indicator
     */
    public void setDirty(boolean isDirty) {
    	// The editor's dirty flag takes this page's value. Listeners are notified only after both
    	// flags are set.
    	dirty = isDirty;
    	editor.setDirty(isDirty);
    	editor.fireDirtyPropertyChangeEvent();
    }
    
    public void setFocus() {
    	// Subclasses that return no focus control send focus to the editor header.
    	if (getFocusControl() != null) {
    		getFocusControl().setFocus();
    	} else {
    		((AbstractSystemDefinitionEditor) getEditor()).setFocusInHeader();
    	}
    }
    
    /**
     * Set the error indicator on the index-th tab of the multi-page editor.
     * 
     * @param isError <code>true</code> if error state
     */
    protected void setPageErrorIndicator(boolean isError) {
    	Image image = null;
    	// The failure overlay shows only after a save attempt. In every other case a null image
    	// clears the icon on this tab.
    	if (isError && editor.isSaveAttempted()) {
    		image = SmpeUIPlugin.getImage("icons/ovr16/failed_ovr.gif");//$NON-NLS-1$
    	}
    	editor.setPageImage(getIndex(), image);
    }
}
