/*
 * Form page that tracks which of its parts was last activated and moves focus between parts in
 * order. addPart registers a part with the managed form and installs one shared listener on a
 * control; an SWT Activate event on that control records its part as last active, and a Dispose
 * event drops the mapping and clears that record if it named the same part. setFocus restores the
 * recorded part, and passFocus hands focus to the next part or, after the last one, to the owning
 * TeamFormEditor.
 */
package com.ibm.team.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Team form page that suits most of the needs for team forms in the editor.
 */
public class TeamFormPage extends FormPage {
	
	/**
	 * A single instance serves every control of the page, keyed by control in its map.
	 */
	private class InternalActivationListener implements Listener {
		
		private Map fControlsToParts = new HashMap();
		
		public void handleEvent(Event event) {
			if (event.type == SWT.Activate) {
				fLastActivePart = (IFormPart) fControlsToParts.get(event.widget);
			} else if (event.type == SWT.Dispose) {
				uninstall((Control) event.widget);
			}
		}

		public void install(IFormPart part, Control control) {
			fControlsToParts.put(control, part);
			control.addListener(SWT.Activate, this);
			control.addListener(SWT.Dispose, this);
		}
		
		private void uninstall(Control control) {
			IFormPart part = (IFormPart) fControlsToParts.remove(control);
			// Unregister the last active part
			if(getLastActivePart() == part){
				fLastActivePart = null;
			}
			// On a Dispose event the control is already disposed, so listener removal is done only
			// when uninstalling a control that is still alive.
			if (!control.isDisposed()) {
				control.removeListener(SWT.Activate, this);
				control.removeListener(SWT.Dispose, this);
			}
		}
	}
	
	private InternalActivationListener fActivationListener = new InternalActivationListener();
	private IFormPart fLastActivePart = null;
	
	/**
	 * @param id
	 * @param title
	 */
	public TeamFormPage(String id, String title) {
		super(id, title);
	}
	/**
	 * @param editor
	 * @param id
	 * @param title
	 */
	public TeamFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	public void init(IEditorSite site, IEditorInput input) {
		// Site and selection provider are set only on the first init; later calls only replace the
		// input. The page reuses the editor's selection provider.
		if (getSite() == null) {
			setSite(site);
			site.setSelectionProvider(getEditor().getSite().getSelectionProvider());
		}
		setInput(input);
	}
	
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		if (getManagedForm() != null) {
			IFormPart[] parts = getManagedForm().getParts();
			for (int i = 0; i < parts.length; i++) {
				if (!parts[i].isDirty()) {
					parts[i].commit(true);
				}
			}
		}
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);
		IManagedForm managedForm = getManagedForm();
		// The managed form is null until the page content is created, so the input is forwarded
		// only once it exists.
		if (managedForm != null) {
			managedForm.setInput(input);
		}
	}
	
	/**
	 * If the last part got focus will be set by
	 * the form layout system, restore the focus manually.
	 * Using default implementation, when the last part
	 * got no focus yet.
	 */
	public void setFocus() {
		if (getLastActivePart() != null) {
			getLastActivePart().setFocus();
		} else {
			super.setFocus();
		}
	}
	
	protected IFormPart getLastActivePart() {
		return fLastActivePart;
	}
	
	protected void addPart(SectionPart part) {
		addPart(part, part.getSection());
	}

    protected void addPart(IFormPart part, Control control) {
    	// Requires the managed form to exist, since it is dereferenced without a null check.
    	getManagedForm().addPart(part);
    	fActivationListener.install(part, control);
    }
    
	public void passFocus(IFormPart part) {
		IFormPart[] parts = getManagedForm().getParts();
		// which part is focused
		int i = 0;
		for (; i < parts.length; i++) {
			if (part == parts[i]) {
				break;
			}
		}
		// An unknown part leaves i equal to parts.length, so nothing happens. With 3 parts and the
		// part at index 2, i + 1 = 3, so a TeamFormEditor moves focus to the next page; otherwise
		// (2 + 1) % 3 = 0 wraps to the first part.
		if (i < parts.length) {
			if (i + 1 >= parts.length && getEditor() instanceof TeamFormEditor) {
				((TeamFormEditor) getEditor()).passFocus(this);
			} else {
				parts[(i + 1) % parts.length].setFocus();
			}
		}
	}
}
