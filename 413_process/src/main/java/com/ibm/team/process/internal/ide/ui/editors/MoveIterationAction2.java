/*
 * Moves one selected iteration to a new place in the iteration tree and moves its configuration
 * text in the process specification document to match. run opens a target dialog whose validator
 * checks each selection against the dialog's current parent-or-sibling choice. On OK,
 * moveProcessSpecification cuts the source element's text and pastes it at the target in one edit,
 * and then the working copy's moveIterationSubtree moves the item itself. The document is edited
 * first, while the working copy passed to configuration lookups still holds the iteration at its
 * old position.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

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

public class MoveIterationAction2 extends ProcessModelAction2 {

	/**
	 * Supplies the process specification editor model whose document and element offsets
	 * moveProcessSpecification edits.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;
	
    /**
     * Holds the dialog itself, not a copy of its flag, so each validation reads the
     * parent-or-sibling choice the user has made at that moment.
     */
    private class MoveIterationTargetMoveValidator implements ISelectionStatusValidator {
    	private final IIteration fIteration2Move;
		private final SelectMoveIterationTargetDialog fDialog;

        public MoveIterationTargetMoveValidator(IIteration iteration2Move,
                SelectMoveIterationTargetDialog dialog) {
                    fIteration2Move = iteration2Move;
                    fDialog = dialog;
        }

        public IStatus validate(Object[] selection) {
        	// Moving the iteration onto itself is not allowed
        	if (selection[0] == fIteration2Move) {
        		return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.SelectMoveIterationTargetDialog_0, null); //$NON-NLS-1$
        	} else if (fIteration2Move.isArchived()) {
        		// An archived iteration returns OK here and skips the archived-target checks
        		// below.
        		return new Status(IStatus.OK, "com.ibm.team.process.ide.ui", IStatus.OK, null, null); //$NON-NLS-1$ // archived iterations may be moved under any parent
        	} else {
        		IProcessItem target = (IProcessItem)selection[0];
        		// When the moved iteration is to become a sibling, the item that receives it is
        		// the target's parent, not the target.
        		if (!fDialog.isTargetNewParent() && target instanceof IIteration) {
        			// the iteration becomes a sibling of the target, so the target's parent
        			// is the item that must not be archived
        			IIteration iteration = (IIteration)target;
            		// A top-level iteration has no parent iteration, so its development line is
            		// the parent. For example, a sibling of top-level iteration I1 on line L is
            		// placed under L and is rejected if L is archived.
            		target = getWorkingCopy().getParentIteration(iteration);
            		if (target == null)
            			target = getWorkingCopy().getDevelopmentLine(iteration);
            	}
            	// Targets that are neither iterations nor development lines get no archive check
            	// and fall through to OK.
            	if (target instanceof IIteration) {
            	    IIteration iteration = (IIteration)target;
            	    if (iteration.isArchived()) {
                	    return new Status(IStatus.ERROR,"com.ibm.team.process.ide.ui",IStatus.ERROR,Messages.MoveIterationAction2_6, null); //$NON-NLS-1$
            	    }
            	} else if (target instanceof IDevelopmentLine) {
            	    IDevelopmentLine line = (IDevelopmentLine)target;
            	    if (line.isArchived()) {
                	    return new Status(IStatus.ERROR,"com.ibm.team.process.ide.ui",IStatus.ERROR,Messages.MoveIterationAction2_7, null); //$NON-NLS-1$
            	    }
            	}
            }

  			return new Status(IStatus.OK, "com.ibm.team.process.ide.ui", IStatus.OK, null, null); //$NON-NLS-1$
        }
    }
    
	public MoveIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider processSourceModelProvider) {
		super(Messages.MoveIterationAction2_0, viewer, workingCopyProvider);
		fSourceModelProvider = processSourceModelProvider;
		setImageFile("icons/copied/elcl16/synced.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/copied/dlcl16/synced.gif"); //$NON-NLS-1$
		setToolTipText(Messages.MoveIterationAction2_3);
	}
	
	@Override
	public void run() {
		IProcessItem selectedItem = getSelectedItem();
		if (selectedItem instanceof IIteration) {
			IIteration iteration = (IIteration)selectedItem;
			SelectMoveIterationTargetDialog dialog = new SelectMoveIterationTargetDialog(getShell(), 
					new IterationsLabelProvider2(getWorkingCopyProvider()), 
					new IterationsContentProvider2(getWorkingCopy()), 
					iteration.getLabel(),
					"com.ibm.team.process.ide.ui.csh_move_iteration");  //$NON-NLS-1$
			// The validator needs the dialog so it can call isTargetNewParent while the dialog is
			// open.
			dialog.setValidator(new MoveIterationTargetMoveValidator(iteration, dialog));
			dialog.setInput(getWorkingCopy());
			// The dialog starts on the iteration itself, and the validator reports an error for
			// that choice until another target is picked.
			dialog.setInitialSelection(iteration);
			int open = dialog.open();
			if (open == Window.OK) {
				Object object = dialog.getSelectedTarget();
				if (object != null) {
					// The document move gets isTargetNewParent as given, but the working copy
					// takes the inverted flag, so the two calls use opposite senses for the same
					// choice.
					moveProcessSpecification(iteration, (IProcessItem)object, dialog.isTargetNewParent());
					getWorkingCopy().moveIterationSubtree(iteration, (IProcessItem)object, !dialog.isTargetNewParent());
				}
			}
		}
	}

	/**
	 * Move the process specification
	 * 
	 * @param sourceItem the item being moved
	 * @param targetItem the item being moved into
	 * @param isBecomingChildOfTarget <code>true</code> if the moved item becomes a child of the target item
	 */
	private void moveProcessSpecification(IProcessItem sourceItem, IProcessItem targetItem, boolean isBecomingChildOfTarget) {
		try {
			ProcessSpecificationEditorModel psem = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = psem.getDocument();
			// If the source has no configuration element, the document is left as it is, but run
			// still moves the item in the working copy.
			AbstractElement sourceElement = findConfiguration(psem, sourceItem);
			if (sourceElement != null) {
				// May insert a new configuration for the target and reconcile the model before the
				// offsets below are read.
				AbstractElement targetElement = findOrCreateConfiguration(psem, targetItem);
				if (targetElement != null) {
					int targetOffset;
					if (isBecomingChildOfTarget) {
						// As a child, the element is placed one past the target's start-tag end
						// offset and so becomes its first child. As a sibling, it goes at the
						// target's end offset, right after the target element.
						targetOffset = targetElement.getStartTagEndOffset() + 1;
					} else {
						targetOffset = targetElement.getEndOffset();
					}
					// Widens the range back to the previous '>' so the line break and indent in
					// front of the element move with it.
					int sourceStartOffset = eatPrecedingWhitespace(document, sourceElement.getStartOffset());
					int sourceEndOffset = sourceElement.getEndOffset();
					MoveTargetEdit moveTargetEdit = new MoveTargetEdit(targetOffset);
					MoveSourceEdit moveSourceEdit = new MoveSourceEdit(sourceStartOffset, sourceEndOffset - sourceStartOffset, moveTargetEdit);
					MultiTextEdit edits = new MultiTextEdit();
					// Inside one MultiTextEdit, the source and target offsets both refer to the
					// unedited document, and apply removes and reinserts the text in a single
					// pass.
					edits.addChildren(new TextEdit[] { moveTargetEdit, moveSourceEdit });
					edits.apply(document);
					// Re-parses the edited text so the model's elements and offsets match the
					// document again.
					psem.reconcile();
				}
			}
		} catch (BadLocationException e) {
			// The error is logged and shown to the user, and run still goes on to move the item in
			// the working copy.
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.MoveIterationAction2_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.MoveIterationAction2_5, e)); //$NON-NLS-1$
		}
	}

	@Override
	protected void selectedItemsChanged(IProcessItem[] elements) {
    	// Narrows the base rule: exactly one item is selected and it is an iteration.
    	setEnabled(elements.length == 1 && elements[0] instanceof IIteration);
    }
}
