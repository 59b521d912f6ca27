/*
 * Marks the selected development line element as the project development line by editing the
 * process state source document. The existing project-line setting is first cleared from the model
 * root and the model is reconciled. Then the selected element's projectTimeline attribute is set
 * to true. The action is enabled only when exactly one DevelopmentLineStateElement that is not
 * already the project line is selected. run repeats these checks and returns quietly otherwise.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.text.edits.TextEdit;

public class SetProjectDevelopmentLineStateAction extends ProcessSourceAction {

	public SetProjectDevelopmentLineStateAction(TreeViewer viewer,IProcessModelProvider modelProvider) {
		super(Messages.SetProjectDevelopmentLineStateAction_0, viewer, modelProvider);
		setImageFile("icons/elcl16/project_devline_co.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/dlcl16/project_devline_co.gif"); //$NON-NLS-1$
		setToolTipText(Messages.SetProjectDevelopmentLineStateAction_1);
	}

	@Override
	public void run() {
		if (getStateModelHandle() == null) {
			return;
		}
		AbstractElement selection = getSelectedElement();
		if (!(selection instanceof DevelopmentLineStateElement)) {
			return;
		}
		DevelopmentLineStateElement developmentLine = (DevelopmentLineStateElement)selection;
		if (developmentLine.isProjectDevelopmentLine()) {
			return;
		}
		IDocument document = getStateModelHandle().getDocument();
		try {
			ProcessStateModel processModel = (ProcessStateModel) getStateModelHandle().getModel();
			if (processModel != null && processModel.getRoot() != null) {
				// The root is passed rather than the selection, so the clearing covers whatever
				// line currently holds the setting. It runs and reconcile follows before
				// changeAttribute builds its edit. The clearing is skipped when the model or its
				// root is missing.
				removeProjectDevelopmentLineSetting(document, processModel.getRoot());
				getStateModelHandle().reconcile();
			}
			TextEdit edit = changeAttribute(document, developmentLine, "projectTimeline", "true", true); //$NON-NLS-1$ //$NON-NLS-2$
			// A null edit means there is nothing to change, and nothing is applied.
			if (edit != null) {
				edit.apply(document);
			}
		} 
		catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.SetProjectDevelopmentLineStateAction_2, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.SetProjectDevelopmentLineStateAction_3, e)); //$NON-NLS-1$
		} 
	}
	
	@Override
	protected void selectedElementsChanged(AbstractElement[] elements) {
		setEnabled(elements.length == 1 && elements[0] instanceof DevelopmentLineStateElement && !((DevelopmentLineStateElement)elements[0]).isProjectDevelopmentLine());
	}

}
