package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IStatus;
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
 * Base class for a {@link AbstractSystemDefinitionEditor} page.
 */
public abstract class AbstractLanguageDefinitionItemEditorPage extends AbstractSystemDefinitionEditorPage {

    private Composite fContentContainer;
    private IManagedForm fManagedForm;
	private ITeamRepository fTeamRepository;
	private boolean fDirty;
    /**
     * Set by initialize. setDirty, the error and warning methods and the page image all go through
     * it, so initialize must run before any of them.
     */
    private AbstractSystemDefinitionEditor fEditor;

    public AbstractLanguageDefinitionItemEditorPage(String elementId, String title) {
        super(elementId, title);
    }
    
    /**
     * Sets the working copy of the system definition shown on this page.
     * 
     * @param workingCopy
     *            The working copy
     */
    @Override
    public abstract void setWorkingCopy(ISystemDefinition workingCopy);

    /**
     * Subclasses implement this method to create the page contents.
     * 
     * @param parent
     *            The parent page contents composite
     */
    public abstract void createContent(Composite parent, FormToolkit toolkit);

    /**
     * Validates the page data. If validation failure occurs, the page image
     * should be redecorated to reflect to the user that there is a problem on
     * this page. Validation for required fields should only occur if the page
     * has the intention of saving data (See the editor if
     * {@link AbstractSystemDefinitionEditor#isSaveAttempted()}).
     * 
     * @return true iff the data in the page is valid
     */
    public abstract boolean validate();
    
    /**
     * Null makes setFocus fall back to the editor header; subclasses override this to name a
     * control.
     */
    public Control getFocusControl() {
        return null;
    }
    
    /**
     * Initializes this page with the specified system definition
     * editor.
     * 
     * @param editor  The editor associated with the page
     */
    public void initialize(AbstractSystemDefinitionEditor editor) {
    	super.initialize(editor);
    	this.fEditor = editor;
    	this.fTeamRepository = editor.getTeamRepository();
    }

    /**
     * Keeps the managed form so refresh can rebuild the content and setActive can attach help.
     * Calling setActive(true) before this runs finds it null.
     */
    protected void createFormContent(IManagedForm managedForm) {
    	fManagedForm = managedForm;
        managedForm.getToolkit().setBorderStyle(SWT.BORDER);
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        TableWrapLayout layout = new TableWrapLayout();
        // The body gets TableWrapLayout because createContentContainer gives the container
        // TableWrapData, and the two must match.
        body.setLayout(layout);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fContentContainer = createContentContainer(fManagedForm);
        createContent(fContentContainer, fManagedForm.getToolkit());
        // Runs after createContent so every child widget already exists when read-only mode walks
        // and disables them.
        handleReadOnlyMode(fContentContainer);
    }
    
    protected ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    public void setDirty(boolean isDirty) {
        fDirty = isDirty;
        // The editor keeps its own dirty state. The property event makes the workbench re-read it,
        // so the dirty marker updates at once.
        fEditor.setDirty(isDirty);
        // force a PROP_DIRTY update
        fEditor.fireDirtyPropertyChangeEvent();
    }

    public void refresh()
    {
    	// Rebuilds only when content was created and is not yet disposed. The dirty flag is
    	// cleared in every case.
    	if (fContentContainer != null && !fContentContainer.isDisposed())
    	{
    		fContentContainer.dispose();
    		// The old container is disposed first, so the new one is the only content in the body.
    		fContentContainer = createContentContainer(fManagedForm);
    		createContent(fContentContainer, fManagedForm.getToolkit());
    		// Runs after the new widgets exist so that messages and the page image refer to them.
    		validate();
    	}
    	setDirty(false);
    }

    public boolean isDirty() {
    	return fDirty;
    }

    private Composite createContentContainer(IManagedForm managedForm) {
        Composite container = managedForm.getToolkit().createComposite(managedForm.getForm().getBody());
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        container.setLayoutData(layoutData);
        return container;
    }
    
    /**
     * Sets the page error indicator. If the error indicator is true, then an
     * 'error' decoration will be set on the image.
     * 
     * @param isError
     */
    protected void setPageErrorIndicator(boolean isError) {
        Image image = null;
        // The error image is shown only after a save was attempted. Otherwise null clears any
        // decoration on this page's tab.
        if (isError && fEditor.isSaveAttempted()) {
            image = ZDefUIPlugin.getImage("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
        }
        fEditor.setPageImage(getIndex(), image);

    }
    
    /**
     * Adds an error message to the set of messages being tracked.
     * 
     * @param id
     *            The id -not null
     * @param message
     *            The string message -not null
     * @param control
     *            The control associated with the error message. A
     *            <code>null</code> value may be used to indicate a content area
     *            could not be determined.
     */
    public void addErrorMessage(Object id, String message, Control control) {
        // getIndex ties the message to this page so the editor can point to it.
        fEditor.addErrorMessage(id, message, control, getIndex());

    }

    /**
     * Adds a warning message to the set of messages being tracked.
     * 
     * @param id
     *            The id -not null
     * @param message
     *            The string message -not null
     * @param control
     *            The control associated with the warning message. A
     *            <code>null</code> value may be used to indicate a content area
     *            could not be determined.
     */
    public void addWarningMessage(Object id, String message, Control control) {
        // Unlike required-field errors, warnings are added whether or not a save was attempted.
        fEditor.addWarningMessage(id, message, control, getIndex());
    }
    
    /**
     * Convenience method for adding error messages for required fields that are
     * missing only when save is being attempted.
     * 
     * @param id
     *            The id
     * @param message
     *            The message
     * @param control
     *            The control
     */
    public void addErrorMessageForRequiredField(Object id, String message, Control control)
    {
    	// Outside a save attempt, missing required fields are not reported at all.
    	if (fEditor.isSaveAttempted()) {
            fEditor.addErrorMessage(id, message, control, getIndex());
        }
    }
    
	/**
	 * Adds an error message to the set of messages being tracked and highlight the control that
	 * should be worked on
	 * 
	 * @param id
	 *            The id -not null
	 * @param message
	 *            The string message -not null
	 * @param status
	 *            The status object (status.getMessage() will be displayed in the tooltip)
	 */
	public void addErrorMessage(Object id, String message, IStatus status)
	{
        fEditor.addErrorMessage(id, message, status);
    }

    
    /**
     * Removes an error associated with the specified control from the set of
     * tracked error messages. The coded message associated with the control is
     * removed.
     * 
     * @param id
     *            The message id
     * @param control
     *            The control
     */
    public void removeErrorMessage(Object id, Control control) {
        fEditor.removeErrorMessage(id, control);
    }
    
    /**
     * Removes an error message from the set of tracked error messages.
     * 
     * @param id
     *            The message id
     */
    public void removeErrorMessage(Object id)
    {
        fEditor.removeErrorMessage(id);
    }
    
    public void setFocus() {
        // The editor is cast to AbstractSystemDefinitionEditor below, so this page must be hosted
        // by one.
        if (getFocusControl() != null) {
            getFocusControl().setFocus();
        } else {
            ((AbstractSystemDefinitionEditor)getEditor()).setFocusInHeader();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.ui.editor.TeamFormPage#setActive(boolean)
     */
	@Override
    public void setActive(boolean active)
    {
    	super.setActive(active);
    	// Context help is attached to the form each time the page becomes active, using the id
    	// each subclass supplies.
    	if (active)
    		PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), getContextHelpId());
    }
    
    /**
     * @return the unique id used for the context sensitive help
     */
    protected abstract String getContextHelpId();
    
    protected void createSpacer(FormToolkit fToolkit, Composite parent, int height, int horizontalSpan) {
        // An empty label serves as a blank row, and heightHint sets its height in pixels. Its
        // TableWrapData spans 1 row and horizontalSpan columns, so the parent must use
        // TableWrapLayout.
        Label label = fToolkit
                .createLabel(parent,
                        ""); //$NON-NLS-1$
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.BOTTOM, TableWrapData.TOP, 1, horizontalSpan);
        tableWrapData.heightHint = height;
        label.setLayoutData(tableWrapData);
    }
    
    protected Text createLabeledText(FormToolkit fToolkit, Composite parent, String label, String tooltip, String textValue) {
    	return createLabeledText(fToolkit, parent, label, tooltip, textValue, 1 );
    }
    
    /**
     * The label takes one cell with default layout data, and the text spans horizontalSpan
     * columns. A span of 2 makes the row take 3 columns. The parent must use TableWrapLayout.
     */
    protected Text createLabeledText(FormToolkit fToolkit, Composite parent, String label, String tooltip, String textValue, int horizontalSpan) {
    	Label l = fToolkit
        .createLabel(parent,
                label);
        l.setToolTipText(tooltip);
        Text text = fToolkit.createText(parent, textValue);
        // FILL_GRAB lets the text widen into the free horizontal space.
        text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, horizontalSpan));
        return text;
    }
}
