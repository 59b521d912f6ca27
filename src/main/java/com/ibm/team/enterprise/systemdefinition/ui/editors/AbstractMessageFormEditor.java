/*
 * Base form editor that routes header-form messages through one IMessageManager. Each message
 * carries the data that HeaderMessageHyperlinkListener later acts on: an Integer page index, an
 * IEditorInput or an IStatus. initializeMessageManager must run before any add or remove call,
 * because every one of them uses fMessageManager. Keys added through addLifecycleErrorMessage are
 * also recorded, so removeLifecycleErrorMessages can remove just that set.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IMessageManager;

public abstract class  AbstractMessageFormEditor extends TeamFormEditor {

    protected IMessageManager fMessageManager;
    /**
     * Keys are recorded in order of addition; a key added twice appears twice.
     */
    protected List<Object> fLifecycleErrorMessages = new LinkedList<Object>();
    
    protected void initializeMessageManager() {
        fMessageManager = getHeaderForm().getMessageManager();
        // Decorations on controls are drawn at their top left corner.
        fMessageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);
    }
    
    public void addErrorMessage(Object key, String messageText, Control control, int pageIndex) {
        // Boxing the page index as the message data lets a header click switch to that page before
        // focusing the control.
        fMessageManager.addMessage(key, messageText, Integer.valueOf(pageIndex), IMessageProvider.ERROR, control);
    }
    
    public void addInfoMessage(Object key, String messageText, IEditorInput input) {
        fMessageManager.addMessage(key, messageText, input, IMessageProvider.INFORMATION);   
    }
    
    
    public void addErrorMessage(Object key, String messageText, Control control) {
        fMessageManager.addMessage(key, messageText, null, IMessageProvider.ERROR, control);
    }
    
    public void addErrorMessage(Object key, String messageText, IStatus data) {
        // Only a WARNING status maps to a warning; INFO, OK, CANCEL and ERROR all become errors.
        int severity = data.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.ERROR;
        fMessageManager.addMessage(key, messageText, data, severity);
    }
    
    /**
     * Adds an error message and maintains a list of messages added this way for later removal
     * @param key
     * @param messageText
     * @param data
     */
    public void addLifecycleErrorMessage(Object key, String messageText, IStatus data) {
    	int severity = data.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.ERROR;
        fMessageManager.addMessage(key, messageText, data, severity);
        fLifecycleErrorMessages.add(key);
    }
    
    protected void addLifecycleErrorMessage(Object key, String messageText, int severity) {
        fMessageManager.addMessage(key, messageText, null, severity);
        fLifecycleErrorMessages.add(key);
    }
    
    public void removeErrorMessage(Object key) {
        fMessageManager.removeMessage(key);
    }
    
    public void removeErrorMessage(Object key, Control control) {
        fMessageManager.removeMessage(key, control);
    }
    
    protected void removeAllErrorMessages() {
        // Clears every message in the manager but leaves fLifecycleErrorMessages unchanged.
        fMessageManager.removeAllMessages();
    }
    
    /**
     * Removes all error messages added using addLifecycleErrorMessage
     */
    protected void removeLifecycleErrorMessages() {
    	for (Object key : fLifecycleErrorMessages) {
    		fMessageManager.removeMessage(key);
    	}
    	// Cleared after the loop, so the next lifecycle pass starts from an empty set.
    	fLifecycleErrorMessages.clear();
    }

    
    public void addWarningMessage(Object key, String messageText, Control control, int pageIndex) {
        fMessageManager.addMessage(key, messageText, Integer.valueOf(pageIndex), IMessageProvider.WARNING, control);
    }

}
