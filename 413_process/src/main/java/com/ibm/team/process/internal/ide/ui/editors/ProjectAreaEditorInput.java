/*
 * Loaded input for a project area editor, pairing the area's working copy with the process
 * specification input. A listener on the process provider working copy keeps the specification
 * input's process provider current whenever the provider changes. clear() removes that listener
 * before the base class clears its state. The input, future and error classes each list the other
 * two as equivalent.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.form.util.ProcessProviderWorkingCopyChangeListener;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;

public class ProjectAreaEditorInput extends ProcessAreaEditorInput {

	private ProcessSpecificationEditorInput fSpecificationInput;
	
	private ProcessProviderWorkingCopy fProcessProviderWorkingCopy;
	
	/**
	 * Field initializers run after the super constructor, so this listener exists by the time the
	 * constructor body registers it.
	 */
	private IWorkingCopyListener fProcessProviderWorkingCopyListener = new ProcessProviderWorkingCopyChangeListener() {
		public void updateProcessProvider(IProjectArea processProvider) {
			fSpecificationInput.setProcessProvider((ProjectArea) processProvider);
		}	
	};
	
	public ProjectAreaEditorInput(IProjectArea projectArea, String activePageId, ProcessSpecificationEditorInput specificationInput) {
		super(projectArea,activePageId);
		fSpecificationInput = specificationInput;
		addProcessProviderProjectAreaListener();
	}
	
	/**
	 * The cast assumes the working copy is a ProjectAreaWorkingCopy. When the area has no process
	 * provider, no listener is added, and the removal step later does nothing.
	 */
	private void addProcessProviderProjectAreaListener() {
		fProcessProviderWorkingCopy = ((ProjectAreaWorkingCopy)getProcessAreaWorkingCopy()).getProcessProvider();
		if (fProcessProviderWorkingCopy != null)
			fProcessProviderWorkingCopy.addWorkingCopyListener(fProcessProviderWorkingCopyListener);
	}

	public AbstractItemEditorInputFuture createFuture() {
		return new ProjectAreaEditorInputFuture((IProjectAreaHandle) getItemHandle(), getActivePageId());
	}

	/**
	 * This is the only way the editor obtains the specification page input; a null class yields
	 * null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == null)
			return null;
		if (adapter.equals(ProcessSpecificationEditorInput.class))
			return fSpecificationInput;
		return super.getAdapter(adapter);
	}
	
	/**
	 * The listener is removed first, so no provider change can reach the specification input
	 * during or after clearing.
	 */
	protected void clear() {
		removeProcessProviderWorkingCopyListener();
		super.clear();
	}
	
	public void removeProcessProviderWorkingCopyListener() {
		if (fProcessProviderWorkingCopy != null)
			fProcessProviderWorkingCopy.removeWorkingCopyListener(fProcessProviderWorkingCopyListener);
	}
	
	protected boolean isEquivalentInputClass(Class theClass) {
		if (this.getClass().equals(theClass) || ProjectAreaEditorInputFuture.class.equals(theClass) || ProjectAreaEditorErrorInput.class.equals(theClass) )
			return true;
		return false;
	}

}
