package com.ibm.team.enterprise.systemdefinition.ui.content;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionEditor;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * The base definition of common actions in a Systems Definition Content
 */
public abstract class AbstractContentCommon {
	
	/*
	 * The configuration of the engine we are editing definitions for
	 */
	protected IEnterpriseConfiguration configuration; 

	/**
	 * Reference to a System Definition Editor being used to display and edit a System Definition
	 */
	protected ISystemDefinitionEditor editor;
	
	/**
	 * Page hosting this content. Its index tags the editor's error messages and page image, so it
	 * must be set whenever editor is set.
	 */
	protected TeamFormPage editorPage;
	
	/**
	 * Consulted only when editor is null; every branch prefers the editor when both are set.
	 */
	protected ISystemDefinitionDialog dialog;
	
	/**
	 * Performs all validation checks on this content object when the form is dirtied as well
	 * as when a save action is requested.  
	 * 
	 * @return true if validation was successful
	 */
	public abstract boolean validate();
	
	/**
	 * Perform activities to set the error indicator (if appropriate, and if the user
	 * has tried to save, otherwise, clear it)
	 * 
	 * @param errorFlag
	 */
	protected void setPageErrorIndicator(boolean errorFlag) {
		// The image stays null unless an error is flagged and a save was attempted, so passing
		// null clears any earlier error image on the page.
		if (editor != null) {
			Image image = null;
			if (errorFlag) {
				// Set to error flag only if a save has been attempted on this editor
				if (editor.isSaveAttempted()) 
					image = Activator.getImage("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
			}
			editor.setPageImage(editorPage.getIndex(), image);			
		}
	}
	
	/**
	 * Adds an error message to the error collection
	 * NOTE: this method performs an immediate add; deferring shall be performed outside this method
	 *   
	 * @param source
	 * @param message 
	 * @param control  
	 */
	public void addErrorMessage(Object source, String message, Control control) {
		// Does nothing when neither an editor nor a dialog is set.
		if (editor != null)
			editor.addErrorMessage(source, message, control, editorPage.getIndex());
		else if (dialog != null)
			dialog.addErrorMessage(source, message, control);
	}

	/**
	 * Adds an error message to the error collection for a required field.
	 * In an editor the error is only added once a save has been attempted;
	 * in a dialog only once OK has been pressed.
	 *   
	 * @param source
	 * @param message 
	 * @param control  
	 */
	public void addErrorMessageForRequiredField(Object source, String message, Control control) {
		// With an editor present, the dialog is never consulted, even before a save is attempted.
		if (editor != null) {
			if (editor.isSaveAttempted()) 
				editor.addErrorMessage(source, message, control, editorPage.getIndex());
		}
		else if (dialog != null && dialog.isOkPressed())
			dialog.addErrorMessage(source, message, control);
	}
	
	/**
	 * Adds an error message to the error collection
	 * NOTE: this method performs an immediate add; deferring shall be performed outside this method
	 *   
	 * @param source
	 * @param message 
	 * @param status  
	 */
	public void addErrorMessage(Object source, String message, IStatus status) {
		// Status-based errors reach only an editor; in a dialog this call does nothing.
		if (editor != null)
			editor.addErrorMessage(source, message, status);
	}

	/**
	 * Removes an error message from the error collection
	 * 
	 * @param source
	 * @param control
	 */
	public void removeErrorMessage(Object source, Control control) {
		if (editor != null)
			editor.removeErrorMessage(source, control);
		else if  (dialog != null)
			dialog.removeErrorMessage(source, control);			
	}
	
	/**
	 * Removes an error message from the error collection
	 * 
	 * @param source
	 */
	public void removeErrorMessage(Object source) {
		if (editor != null)
			editor.removeErrorMessage(source);
		else if  (dialog != null)
			dialog.removeErrorMessage(source);			
	}
	
	/**
	 * Sets the dirty state of the editor and notifies its listeners
	 *  
	 * @param dirtyFlag dirty flag setting
	 */
	protected void setDirty(boolean dirtyFlag) {
		// The flag is set before the event fires, so listeners see the new dirty state. Without an
		// editor this does nothing.
		if (editor != null) {
			editor.setDirty(dirtyFlag);
			editor.fireDirtyPropertyChangeEvent();
		}
	}
}
