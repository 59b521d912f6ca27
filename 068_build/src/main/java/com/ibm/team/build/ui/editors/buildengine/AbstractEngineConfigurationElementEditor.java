package com.ibm.team.build.ui.editors.buildengine;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.buildengine.BuildEngineEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPage;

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
 * Clients contributing engine configuration editors should extend this class.
 * <p>
 * Clients MUST implement the following methods: <br>
 * <ul>
 * <li>{@link #setWorkingCopy(IBuildEngine)}
 * <li>{@link #createContent(Composite, FormToolkit)}
 * <li>{@link #validate()}
 * </ul>
 * </p>
 * <p>
 * Errors and warnings can be displayed in the editor header and the page
 * title. Errors and warnings will be added and removed using the following
 * methods: <br>
 * <ul>
 * <li>{@link #addErrorMessageForRequiredField(Object, String, Control)}
 * <li>{@link #addErrorMessage(Object, String, Control)}
 * <li>{@link #removeErrorMessage(Object, Control)}
 * <li>{@link #addWarningMessage(Object, String, Control)}
 * </ul>
 * </p>
 * <p>
 * This allows the user to navigate to the control that caused the error resolve
 * it.
 * </p>
 * <p>
 * The message key passed in these methods is used to uniquely identify the
 * problem. The message should not be changed dynamically. A message key should
 * be added if not already present and removed if no longer present.
 * </p>
 * <p>
 * Clients may override the following methods for custom behavior: <br>
 * <ul>
 * <li>{@link #getContextHelpId()}
 * <li>{@link #refresh()}
 * <li>{@link #setFocus()}
 * </ul>
 * </p>
 */
public abstract class AbstractEngineConfigurationElementEditor extends
		TeamFormPage {

	/**
	 * Content is built into this child of the form body rather than into the body itself, so
	 * refresh() can dispose it and rebuild it without touching the body's layout.
	 */
	private Composite fContentContainer;
	private IManagedForm fManagedForm;
	private ITeamRepository fTeamRepository;
	private boolean fDirty;
	private BuildEngineEditor fBuildEngineEditor;

	public AbstractEngineConfigurationElementEditor(String id, String title) {
		super(id, title);
	}

	/**
	 * Sets a copy of the build engine which contains the content currently
	 * being edited.
	 * 
	 * @param buildEngineWorkingCopy
	 */
	public abstract void setWorkingCopy(IBuildEngine buildEngineWorkingCopy);

	/**
	 * Should be used to create the content on this page.
	 * 
	 * @param parent
	 * @param toolkit
	 */
	public abstract void createContent(Composite parent, FormToolkit toolkit);

	/**
	 * Should be used to validate the copy of the build engine.
	 * <p>
	 * Errors and warnings should be added using {@link #addErrorMessage(Object, String, Control)},
	 * {@link #addWarningMessage(Object, String, Control)}, etc.
	 * </p>
	 * 
	 * @return true if the page contains no errors or warnings
	 */
	public abstract boolean validate();

	/**
	 * This method is used to set the initial focus in the editor.
	 * Implementors should return a control which should have the initial focus.
	 * When the form is next activated, the given control will be given focus.
	 * 
	 * @return control to receive the initial focus in the editor
	 */
	public Control getFocusControl() {
		return null;
	}

	/** {@inheritDoc} */
	public void initialize(BuildEngineEditor editor) {
		super.initialize(editor);
		// Every method that reaches the editor (setDirty, the message methods and the page status
		// methods) dereferences this field, so they throw NullPointerException if called before
		// initialize.
		fBuildEngineEditor = editor;
		fTeamRepository = editor.getTeamRepository();
	}

	protected void createFormContent(IManagedForm managedForm) {
		fManagedForm = managedForm;
		// Set before createContent runs so that controls the toolkit creates for the page pick up
		// the border style.
		fManagedForm.getToolkit().setBorderStyle(SWT.BORDER);
		ScrolledForm form = fManagedForm.getForm();
		Composite parent = form.getBody();
		TableWrapLayout layout = new TableWrapLayout();
		parent.setLayout(layout);
		// FILL_GRAB in both directions lets the single content container take the whole width and
		// height of the TableWrapLayout body.
		fContentContainer = createContentContainer(fManagedForm);
		createContent(fContentContainer, fManagedForm.getToolkit());
	}
	
	/**
	 * Returns the {@link IManagedForm} that this page is displayed on.
	 * 
	 * @return the managed form
	 */
	public IManagedForm getManagedForm() {
		return fManagedForm;
	}

	/**
	 * Returns the team repository from which this build engine originated.
	 * @return the team repository
	 */
	protected ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * Tell the editor that the contents of this page are dirty.
	 * @param isDirty
	 */
	public void setDirty(boolean isDirty) {
		fDirty = isDirty;
		fBuildEngineEditor.fireDirtyPropertyChangeEvent();
	}

	/**
	 * Refresh the contents of this page. All previous content will be
	 * recreated.
	 */
	public void refresh() {
		// Rebuilds only when content was created and is still alive. Before createFormContent, or
		// after disposal, nothing is recreated, but the page is still marked clean.
		if (fContentContainer != null && !fContentContainer.isDisposed()) {
			fContentContainer.dispose();
			fContentContainer = createContentContainer(fManagedForm);
			createContent(fContentContainer, fManagedForm.getToolkit());
		}
		// This always fires a dirty property event through the editor, even when nothing was
		// rebuilt.
		setDirty(false);
	}
	
	/**
	 * Return true if the contents of this page are dirty.
	 * @return true if the contents of this page are dirty
	 */
	public boolean isDirty() {
		return fDirty;
	}

	private Composite createContentContainer(IManagedForm iManagedForm) {
		Composite container = iManagedForm.getToolkit().createComposite(
				iManagedForm.getForm().getBody());
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL_GRAB);
		container.setLayoutData(layoutData);
		return container;
	}

	/**
	 * Sets an error indicator on the page.
	 * 
	 * @param hasError
	 */
	protected void setPageErrorIndicator(boolean hasError) {
		setPageStatusIndicator(hasError, false);
	}

	/**
	 * Sets an error or warning indicator on the page.
	 * 
	 * @param hasError
	 * @param hasWarning
	 */
	protected void setPageStatusIndicator(boolean hasError, boolean hasWarning) {
		Image image = null;
		// An error icon appears only once a save has been attempted. Before that, an error with a
		// warning shows the warning icon, and an error alone shows no icon.
		if (hasError && fBuildEngineEditor.isSaveAttempted()) {
			image = BuildUIPlugin.getImage("icons/ovr16/failed_ovr.gif");
		} else if (hasWarning) {
			image = BuildUIPlugin.getImage("icons/ovr16/warn_ovr.gif");
		}
		// A null image clears any icon previously set for this page index.
		fBuildEngineEditor.setPageImage(getIndex(), image);
	}

	/**
	 * Adds a warning message to the editor.
	 * 
	 * @param key
	 * @param text
	 * @param control
	 */
	public void addWarningMessage(Object key, String text, Control control) {
		fBuildEngineEditor.addWarningMessage(key, text, control, getIndex());
	}

	/**
	 * Adds an error message to the editor.
	 * 
	 * @param key
	 * @param text
	 * @param control
	 */
	public void addErrorMessage(Object key, String text, Control control) {
		fBuildEngineEditor.addErrorMessage(key, text, control, getIndex());
	}

	/**
	 * Adds an error message if a save was attempted.
	 * 
	 * @param key
	 * @param message
	 * @param field
	 */
	public void addErrorMessageForRequiredField(Object key, String message,
			Control field) {
		// Before any save attempt this adds nothing, so the message is only shown by a later
		// validation after a save attempt.
		if (fBuildEngineEditor.isSaveAttempted()) {
			fBuildEngineEditor.addErrorMessage(key, message, field, getIndex());
		}
	}

	/**
	 * Adds an error message to the editor
	 * 
	 * @param key
	 * @param text
	 * @param status
	 */
	public void addErrorMessage(Object key, String text, IStatus status) {
		// This overload carries an IStatus instead of a control and page index, so the message is
		// not tied to this page.
		fBuildEngineEditor.addErrorMessage(key, text, status);
	}

	/**
	 * Removes an error message from the editor.
	 * 
	 * @param key
	 * @param control
	 */
	public void removeErrorMessage(Object key, Control control) {
		removeMessage(key, control);
	}

	/**
	 * Removes an error message from the editor.
	 * 
	 * @param key
	 */
	public void removeErrorMessage(Object key) {
		removeMessage(key);
	}

	/**
	 * Removes an error message from the editor.
	 * 
	 * @param key
	 * @param control
	 */
	public void removeMessage(Object key, Control control) {
		fBuildEngineEditor.removeMessage(key, control);
	}

	/**
	 * Removes an error message from the editor.
	 * 
	 * @param key
	 */
	public void removeMessage(Object key) {
		fBuildEngineEditor.removeMessage(key);
	}
	
	public void setFocus() {
		// The default getFocusControl returns null, so pages that do not override it put the focus
		// in the editor header. This assumes the hosting editor is a BuildEngineEditor.
		if(getFocusControl() != null) {
			getFocusControl().setFocus();
		} else {
			((BuildEngineEditor)getEditor()).setFocusInHeader();
		}
	}
	
	public void setActive(boolean active) {
		super.setActive(active);
		// The help context is registered each time the page becomes active. This uses
		// fManagedForm, which is only set once createFormContent has run.
		if(active)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), getContextHelpId());
	}

	/**
	 * Returns the context help ID for this page.
	 * 
	 * @return the context help ID
	 */
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_buildengine";
	}
}
