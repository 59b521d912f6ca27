/*
 * Moves an iteration state element within the process state document, together with its matching
 * specification element in the settings document. selectTarget opens a target dialog over the
 * state model and returns the chosen element paired with the parent-or-sibling flag. run then
 * applies moveElement to the state document, and, when a team configuration holds a specification
 * element with the same id path, applies it again to the settings document. The action is enabled
 * only while exactly one iteration state is selected.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.text.edits.MoveSourceEdit;
import org.eclipse.text.edits.MoveTargetEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class MoveIterationStateAction extends ProcessSourceAction {

	/**
	 * These three sets are only handed to the label provider used by the target dialog.
	 */
	private final Set fCompletedIterations;
	private final Set fCurrentIterations;
	private final Set fCurrentAsChildIsCurrent;
    
    /**
     * Unlike the validator in MoveIterationAction, this one rejects only the iteration itself, by
     * identity, and checks neither descendants nor archive state.
     */
    private class MoveIterationTargetMoveValidator implements ISelectionStatusValidator {
        private final IIterationState fIteration2Move;
        
        public MoveIterationTargetMoveValidator(IIterationState iteration2Move) {
            super();
            fIteration2Move = iteration2Move;
        }

        public IStatus validate(Object[] selection) {
            if (selection[0] == fIteration2Move) {
				return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.SelectMoveIterationTargetDialog_0, null);
            } else {
            	return new Status(IStatus.OK, "com.ibm.team.process.ide.ui", IStatus.OK, null, null);
            }
        }
    }
    
    /**
     * Pairs the chosen element with the dialog's flag telling whether it becomes the new parent
     * (true) or a sibling (false).
     */
    private class Target {
    	public AbstractElement target;
    	public boolean isParent;
		public Target(AbstractElement target, boolean isParent) {
			super();
			this.target = target;
			this.isParent = isParent;
		}
    }
    
	public MoveIterationStateAction(TreeViewer viewer, IProcessModelProvider editorModelProvider, Set completedIterations, Set currentIterations, Set currentAsChildIsCurrent) {
		super(Messages.MoveIterationStateAction_0, viewer, editorModelProvider);

        setImageFile("icons/copied/elcl16/synced.gif"); //$NON-NLS-1$
        setDisabledImageFile("icons/copied/dlcl16/synced.gif"); //$NON-NLS-1$
        
        setToolTipText(Messages.MoveIterationStateAction_3);
		fCompletedIterations = completedIterations;
		fCurrentIterations = currentIterations;
		fCurrentAsChildIsCurrent = currentAsChildIsCurrent;
	}

	public void run() {
		// Without a state model handle there is nothing to edit or to use as dialog input.
		if (getStateModelHandle() == null) return;
		AbstractElement selection = getSelectedElement();
		if (selection instanceof IIterationState) {
			IIterationState iteration = (IIterationState) selection;
			Target target = selectTarget(iteration);
			if (target == null) {
				return;
			}

			try {
				// If we are selecting a new parent. Add us and make the new parent be the parent .. if we are not selecting a new parent
				// Add at the same level as the iteration we selected
				moveElement(selection, target.target, getStateModelHandle().getDocument(), target.isParent);
				// Also move the corresponding specification element
				TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
				// The specification move is skipped when there is no team configuration or no
				// specification element matches the selection's id path.
				if (teamConfiguration != null) {
					// The id path of the selection is used to find its counterpart in the
					// specification.
					IPath idPath = computeAttributePath(selection, "id"); //$NON-NLS-1$
					AbstractElement specification = findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
					if (specification != null) {
						idPath = computeAttributePath(target.target, "id"); //$NON-NLS-1$
						// The target counterpart is looked up or created by the target's id path,
						// and the same isParent flag is used so both documents end up with the
						// same structure.
						AbstractElement targetSpecification = findOrCreateSpecificationElement(idPath, "id"); //$NON-NLS-1$
						moveElement(specification, targetSpecification, getSettingsModelHandle().getDocument(), target.isParent);
					}
				}
			} catch (BadLocationException e) {
				// A failure in the state move skips the specification move entirely, because both
				// moves share this try block.
				ProcessIdeUIPlugin.getDefault().log(e);
				ErrorDialog.openError(getShell(), Messages.MoveIterationStateAction_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.MoveIterationStateAction_5, e));
			}
		}
	}

	/**
	 * Child mode inserts one past the target's start tag end offset; sibling mode inserts at the
	 * target's end offset.
	 */
	private void moveElement(AbstractElement selection, AbstractElement target, IDocument document, boolean isBecomingChildOfTarget) throws BadLocationException {
		int targetOffset = -1;
		if (isBecomingChildOfTarget == true) {
			// Insert right after the start tag of the target
			targetOffset = target.getStartTagEndOffset() + 1;
		} else {
			// Insert right after the end of the target element
			targetOffset = target.getEndOffset();
		}
		// Only a computed offset of -1 skips the edit. For example, an end offset of -1 in sibling
		// mode skips it, but a start tag end offset of -1 in child mode gives 0 and the move still
		// happens.
		if (targetOffset > -1) {
			// Only if we can actually add in somewhere!
		    int originStartOffset = eatPrecedingWhitespace(document, selection.getStartOffset());
		    int originEndOffset = selection.getEndOffset();
			MoveTargetEdit moveTargetEdit = new MoveTargetEdit(targetOffset);
			// The moved range starts at the eatPrecedingWhitespace result, and its length is end
			// minus start.
			MoveSourceEdit moveSourceEdit = new MoveSourceEdit(originStartOffset, originEndOffset - originStartOffset, moveTargetEdit);
			MultiTextEdit textEdit = new MultiTextEdit();
			textEdit.addChildren(new TextEdit[] {moveTargetEdit, moveSourceEdit});
			textEdit.apply(document);
		}
	}

	/**
	 * Returns null when the dialog is cancelled or no target was chosen, which makes run stop
	 * without edits.
	 */
	private Target selectTarget(IIterationState iteration) {
		SelectMoveIterationTargetDialog dialog = new SelectMoveIterationTargetDialog(getShell(),
                new IterationsStateLabelProvider(fCompletedIterations, fCurrentIterations, fCurrentAsChildIsCurrent),
                new IterationsStateContentProvider(),
                iteration.getId(),
                "com.ibm.team.process.ide.ui.csh_template_move_iteration");
        dialog.setValidator(new MoveIterationTargetMoveValidator(iteration));
        // The dialog lists the state model itself, and the moved iteration is preselected as the
        // starting point.
        dialog.setInput(getStateModelHandle());
        dialog.setInitialSelection(iteration);
        dialog.setComparator(new DevelopmentLineStateComparator());
        if (dialog.open() == Window.OK) {
        	Object result = dialog.getSelectedTarget();
        	if (result != null) {
        		return new Target((AbstractElement)result, dialog.isTargetNewParent());
        	}
	    }
        return null;
	}
	
	protected void selectedElementsChanged(AbstractElement[] elements) {
        setEnabled(elements.length == 1 && elements[0] instanceof IIterationState);
	}
}
