/*
 * Makes the selected iteration state element the current one by editing the process state source
 * document. run first clears the current-iteration setting on the development line that owns the
 * iteration and reconciles the model. It then finds or creates the state element addressed by the
 * iteration's id attribute path and sets its current attribute to true. The action is enabled only
 * for a single IIterationState that is not already current, and run repeats these checks before
 * doing anything.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.text.edits.TextEdit;

public class SetCurrentIterationStateAction extends ProcessSourceAction {

	public SetCurrentIterationStateAction(TreeViewer viewer,IProcessModelProvider modelProvider) {
		super(Messages.SetCurrentIterationStateAction_0, viewer, modelProvider);
		setImageFile("icons/elcl16/current_phase_co.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/dlcl16/current_phase_co.gif"); //$NON-NLS-1$
		setToolTipText(Messages.SetCurrentIterationStateAction_3);
	}

	@Override
	public void run() {
		if (getStateModelHandle() == null) {
			return;
		}
		AbstractElement element = getSelectedElement();
		if (!(element instanceof IIterationState)) {
			return;
		}
		IIterationState iteration = (IIterationState)element;
		if (!isNonCurrentIteration(iteration)) {
			return;
		}
		IDocument document = getStateModelHandle().getDocument();
		try {
			ProcessStateModel processModel = (ProcessStateModel) getStateModelHandle().getModel();
			if (processModel != null && processModel.getRoot() != null) {
				DevelopmentLineStateElement developmentLine = getDevelopmentLineState(iteration);
				if (developmentLine != null) {
					// Order matters here: the clearing happens and the model is reconciled before
					// the path is computed and the element is looked up below. This step is
					// skipped when the model has no root or no owning line is found.
					removeCurrentIterationSetting(document, developmentLine);
					getStateModelHandle().reconcile();
				}
			}
			IPath path = computeAttributePath(element, "id"); //$NON-NLS-1$
			// element is rebound to the element found or created for the id path, so the attribute
			// edit targets that element rather than the one selected before the edits.
			element = findOrCreateStateElement(getStateModelHandle(), path, "id"); //$NON-NLS-1$
			TextEdit edit = changeAttribute(document, element, "current", "true", true); //$NON-NLS-1$ //$NON-NLS-2$
			// changeAttribute may return null, in which case nothing is applied.
			if (edit != null) {
				edit.apply(document);
			}
		} 
		catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.SetCurrentIterationStateAction_5, null,
					new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.SetCurrentIterationStateAction_6, e)); //$NON-NLS-1$
		} 
	}
	
	/**
	 * Walks up through parent iterations until one reports a development line, and returns null
	 * when none in the chain does. For example, a child iteration without a line whose parent has
	 * one yields the parent's line, cast to DevelopmentLineStateElement.
	 */
	private DevelopmentLineStateElement getDevelopmentLineState(IIterationState iteration) {
		while (iteration != null) {
			if (iteration.getDevelopmentLine() != null) {
				return (DevelopmentLineStateElement)iteration.getDevelopmentLine();
			}
			iteration = iteration.getParentIteration();
		}
		return null;
	}
	
	@Override
	protected void selectedElementsChanged(AbstractElement[] elements) {
		setEnabled(elements.length == 1 && elements[0] instanceof IIterationState && isNonCurrentIteration((IIterationState)elements[0]));
	}
	
	private boolean isNonCurrentIteration(IIterationState iteration) {
		return !iteration.isCurrent();
	}

}
