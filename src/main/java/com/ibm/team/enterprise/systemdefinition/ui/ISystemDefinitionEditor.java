package com.ibm.team.enterprise.systemdefinition.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Interface to expose SystemDefinitionEditor methods that are of interest to UI participants
 * 
 *
 */
public interface ISystemDefinitionEditor {

	/**
	 * We need to wrap the AbstractSystemDefinitionEditor.addErrorMessage methods here since they are protected in AbstractSystemDefinitionEditor
	 * and we need access to it in UI participants.
	 * @param key An Object representing the error. This is needed in order to remove the error message
	 * using the convenience of the removeErrorMessage(key, control) method.</br>
	 * Note that key may be a String for no particular reason other than convenience by the calling code.
	 * @param message The error message to display.
	 */
	void addErrorMessage(Object key, String message, Control control, int tabIndex);

	/**
	 * Same as the four-argument form but with no tab index. Keep the key so
	 * removeErrorMessage(key, control) or removeErrorMessage(key) can clear the message later.
	 */
	void addErrorMessage(Object key, String message, Control control);

	/**
	 * Ties the message to an IStatus instead of a Control. Only the key is left to remove it, so
	 * use removeErrorMessage(key).
	 */
	void addErrorMessage(Object key, String message, IStatus status);

	/**
	 * We need to wrap the AbstractSystemDefinitionEditor.fireDirtyPropertyChangeEvent method here since it is protected in AbstractSystemDefinitionEditor
	 * and we need access to it in UI participants.
	 */
	public void fireDirtyPropertyChangeEvent();

	/**
	 * Simple wrapper remove method to match the wrapper add method of error messages.
	 * @param key	The same Object that was used in calling addErrorMessage.
	 */
	void removeErrorMessage(Object key);

	/**
	 * We need to wrap the AbstractSystemDefinitionEditor.removeErrorMessage methods here since they are protected in
	 * AbstractSystemDefinitionEditor and we need access to it in UI participants.
	 * @param key The same Object that was used in calling addErrorMessage(key, message, control).
	 * @param control The Control that we are associating the error message with. Usually, since a Control is new
	 * being passed into the TranslatorEntryTab.updateStatus method, you would use the same Control as was last passed in.
	 */
	void removeErrorMessage(Object key, Control control);

	/**
	 * Wrap the AbstractSystemDefinitionEditor.setDirty method here since it is protected in AbstractSystemDefinitionEditor and we
	 * need access to it in UI participants.
	 * @param isDirty <code>true</code> if the editor should be marked dirty <code>false</code> otherwise.
	 */
	void setDirty(boolean isDirty);
	
	/**
	 * Get whether a save has been attempted with this editor. This is necessary because of a race condition between EditorTab.isDirty()
	 * and ISystemDefinitionEditor.setDirty(false) that gets called when a save is attempted. Basically this state is necessary to say
	 * whether the page should be marked as dirty, but the view part won't know this until EditorTab.isDirty() has been called and
	 * by that time, the tab will have been marked as not dirty.
	 * @return
	 */
	boolean isSaveAttempted();
	
	/**
	 * Convenience method to set the image in the desired tab.
	 * @param pageIndex The logical index of the page whose image we want to set.
	 * @param image The Image to put into the tab.
	 */
	void setPageImage(final int pageIndex, final Image image);
}
