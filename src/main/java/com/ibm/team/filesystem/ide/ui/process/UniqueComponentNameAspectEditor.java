package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UniqueComponentNameAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * No additional configuration needed
	 */
	public boolean saveState(IMemento memento) {
		// There is nothing to write, but true still reports a successful save.
		return true;
	}
	
	private IProcessItem getProcessArea()
	{
		return getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
	}

	/**
	 * No additional configuration needed
	 */
	public void restoreState(IMemento memento) {
	}

	/**
	 * Create the UI. Shows a warning if the process area is not a project area.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		IProcessItem processArea = getProcessArea();
		// Project areas get an empty editor. Any other process area gets a warning naming it.
		if (!(processArea instanceof IProjectAreaHandle)) {			
			// create the text and put it in the proper place
			MessageBox msg = new MessageBox();
			// The message box must exist before its warning text is set.
			Composite control = msg.createControl(parent, toolkit, this);
			msg.setWarningMessage(NLS.bind(Messages.UniqueComponentNameAspectEditor_WRONG_TYPE_WARNING, processArea.getName()));
	        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
			GridDataFactory.fillDefaults().span(2,1).grab(true,true).align(SWT.BEGINNING,SWT.BEGINNING).applyTo(control);
		}
	}
		
	public void dispose() {
	}
}
