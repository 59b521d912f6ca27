package com.ibm.team.enterprise.common.ui.editors;

import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IMessageManager;

/**
 * TeamFormEditor that implements basic message maintenance
 * 
 */
public abstract class AbstractMessageFormEditor extends TeamFormEditor {
	protected IMessageManager fMessageManager;

	/** List of IDs of lifecycle error messages */
	protected List<Object> fLifecycleErrorMessages = new LinkedList<Object>();

	/**
	 * Initialize the message manager
	 */
	protected void initializeMessageManager() {
		// This must run before any add or remove method, because they use fMessageManager without
		// a null check.
		fMessageManager = getHeaderForm().getMessageManager();
		fMessageManager.setDecorationPosition(SWT.TOP | SWT.LEFT);
	}

	/**
	 * Add a new error message on a single page.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param control
	 *            the widget associated with the message
	 * @param pageIndex
	 *            the index of the page to which the message should be made visible.
	 */
	public void addErrorMessage(Object key, String text, Control control, int pageIndex) {
		// The page index is boxed and passed as the message data.
		fMessageManager.addMessage(key, text, Integer.valueOf(pageIndex), IMessageProvider.ERROR, control);
	}

	/**
	 * Add a new info message.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param editorInput
	 *            the editor input associated with the message
	 */
	public void addInfoMessage(Object key, String text, IEditorInput editorInput) {
		fMessageManager.addMessage(key, text, editorInput, IMessageProvider.INFORMATION);
	}

	/**
	 * Add a new error message that is visible on all pages.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param control
	 *            the widget associated with the message
	 */
	public void addErrorMessage(Object key, String text, Control control) {
		fMessageManager.addMessage(key, text, null, IMessageProvider.ERROR, control);
	}

	/**
	 * Associate a status object with the given key.
	 * 
	 * @param key
	 *            the key of the message
	 * @param text
	 *            the message to be displayed
	 * @param status
	 *            the status for the message
	 */
	public void addErrorMessage(Object key, String text, IStatus status) {
		int type = IMessageProvider.ERROR;
		// Only WARNING severity is downgraded. INFO, OK and CANCEL statuses are all shown as
		// errors.
		if (status.getSeverity() == IStatus.WARNING) {
			type = IMessageProvider.WARNING;
		}

		fMessageManager.addMessage(key, text, status, type);
	}

	/**
	 * Add a new error message to the lifecycle errors.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param status
	 *            the status for the message
	 */
	public void addLifecycleErrorMessage(Object key, String text, IStatus status) {
		int type = IMessageProvider.ERROR;
		if (status.getSeverity() == IStatus.WARNING) {
			type = IMessageProvider.WARNING;
		}

		fMessageManager.addMessage(key, text, status, type);
		// The key is recorded so removeLifecycleErrorMessages can remove it later. Adding the same
		// key twice records it twice.
		fLifecycleErrorMessages.add(key);
	}

	/**
	 * Add a new error message to the lifecycle errors.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param type
	 *            the message type
	 */
	protected void addLifecycleErrorMessage(Object key, String text, int type) {
		fMessageManager.addMessage(key, text, null, type);
		// The key is recorded so removeLifecycleErrorMessages can remove it later.
		fLifecycleErrorMessages.add(key);
	}

	/**
	 * Remove an message addressed by the given key.
	 * 
	 * @param key
	 *            the message key
	 */
	public void removeErrorMessage(Object key) {
		// This does not drop the key from fLifecycleErrorMessages. A lifecycle key stays listed
		// until removeLifecycleErrorMessages runs.
		fMessageManager.removeMessage(key);
	}

	/**
	 * Remove an message addressed by the given key.
	 * 
	 * @param key
	 *            the message key
	 * @param control
	 *            the control associated with the message
	 */
	public void removeErrorMessage(Object key, Control control) {
		// This targets the message attached to the control. The one-argument form targets the
		// form-level message with that key.
		fMessageManager.removeMessage(key, control);
	}

	/**
	 * Remove all messages.
	 */
	protected void removeAllErrorMessages() {
		// fLifecycleErrorMessages is left as it is, so its keys are removed again on the next
		// removeLifecycleErrorMessages.
		fMessageManager.removeAllMessages();
	}

	/**
	 * Remove all of the lifecycle error messages.
	 */
	protected void removeLifecycleErrorMessages() {
		for (Object key : fLifecycleErrorMessages) {
			fMessageManager.removeMessage(key);
		}
		// The list is cleared after the loop so it is not modified while being iterated.
		fLifecycleErrorMessages.clear();
	}

	/**
	 * Add a new warning message.
	 * 
	 * @param key
	 *            the message key
	 * @param text
	 *            the message to be displayed
	 * @param control
	 *            the widget associated with the message
	 * @param pageIndex
	 *            the index of the page to which the message should be made visible.
	 */
	public void addWarningMessage(Object key, String text, Control control, int pageIndex) {
		fMessageManager.addMessage(key, text, Integer.valueOf(pageIndex), IMessageProvider.WARNING, control);
	}
}
