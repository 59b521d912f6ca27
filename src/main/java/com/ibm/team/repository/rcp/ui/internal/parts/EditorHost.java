/*
 * An Eclipse editor that hosts a part from this framework. init accepts only an EditorHostInput
 * and stores it. createPart later asks that input's factory to build the part from the wrapped
 * input. Dirty changes are reported as PROP_DIRTY, save-as is not supported, and saving on close
 * is needed exactly when the editor is dirty.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.PartInitException;

/**
 * An editor-is-a-part editor hosting a part in a site 
 */
public class EditorHost extends PartHost implements IEditorPart, ISaveablesSource {

	public static final String EDITOR_ID = "com.ibm.team.repository.rcp.ui.parts.editorHost";
	private IEditorInput editorInput;
	
	/**
	 * Rejects other input types with PartInitException before storing the site or input.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof EditorHostInput)) {
			throw new PartInitException("Invalid Input: Must be ObjectEditorInput");
		}
		setSite(site);
		setInput(input);
	}
 	
	protected void setInput(IEditorInput input) {
        editorInput = input;
    }
	
	public IEditorSite getEditorSite() {
		return (IEditorSite)getSite();
	}
	
	public void doSaveAs() {
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	protected void dirtyStateChanged() {
		firePropertyChange(PROP_DIRTY);
	}
	
	/**
	 * Relies on init having stored an EditorHostInput; the cast fails if the input is of another
	 * type.
	 */
	protected AbstractPart createPart(IPartSite site, Composite parent) {
		EditorHostInput input = (EditorHostInput)getEditorInput();
		IPartFactory factory = input.getEditorImplementation();
		AbstractPart result = factory.createPart(site, input.getInput());
		return result;
	}

	public IEditorInput getEditorInput() {
		return editorInput;
	}

	/**
	 * Mirrors isDirty, so closing prompts only when there are unsaved changes.
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();		
	}

}
