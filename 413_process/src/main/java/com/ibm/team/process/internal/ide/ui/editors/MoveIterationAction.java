/*
 * Lets the user move one iteration to a new place in the iteration tree of the working copy. run
 * opens a target dialog whose validator rejects the iteration itself and its descendants, and,
 * when the iteration is not archived, rejects archived destinations. On OK, the matching
 * configuration element is first moved inside the process specification document and the source
 * model reconciled, then the subtree is moved in the working copy. The dialog's isTargetNewParent
 * flag drives both moves, and the action is enabled only while exactly one iteration is selected.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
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

public class MoveIterationAction extends ProcessIterationStructureAction {

    private final IProcessSourceModelProvider fSourceModelProvider;
    
    /**
     * Checks each dialog selection. Only selection[0] is examined, so the rules assume a single
     * selected item.
     */
    private class MoveIterationTargetMoveValidator implements ISelectionStatusValidator {
        private final IIteration fIteration2Move;
        private final SelectMoveIterationTargetDialog fDialog;
        
        public MoveIterationTargetMoveValidator(IIteration iteration2Move, SelectMoveIterationTargetDialog dialog) {
            super();
            fIteration2Move = iteration2Move;
            fDialog = dialog;
        }

        public IStatus validate(Object[] selection) {
        	// Identity comparison: picking the iteration being moved is always rejected.
        	if (selection[0] == fIteration2Move) {
				return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.SelectMoveIterationTargetDialog_0, null);
        	}
			// The archive rule applies only to unarchived iterations; an archived iteration may be
			// placed under any parent that passes the other checks.
			if (!fIteration2Move.isArchived()) {
        		// the iteration being moved is not archived. Check the target new parent is also unarchived
	        	IProcessItem processItem = (IProcessItem) selection[0];	        	
	        	/*
	        	 * Selection is an iteration
	        	 * Dialog says to make the iteration move a sibling and the parent of the iteration can't be used as a selection AND the direct parent is archived
	        	 */
	        	if (fDialog.isTargetNewParent() == false && processItem instanceof IIteration) {
	        		// In sibling mode the real new parent is the selected iteration's parent, or
	        		// its development line when the selected iteration is top level, so that
	        		// parent's archive flag is the one checked.
	        		IIteration iteration = (IIteration)processItem;
	        		processItem = getWorkingCopy().getParentIteration(iteration);
	        		if (processItem == null) {
	        			processItem = getWorkingCopy().getDevelopmentLine(iteration);
	        		}
	        	}
	        	if (processItem instanceof IIteration) {
	        		IIteration iteration = (IIteration)processItem;
	        		if (iteration.isArchived()) {
	        			return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.MoveIterationAction_6, null);
	        		}
	        	} else if (processItem instanceof IDevelopmentLine) {
	        		IDevelopmentLine developmentLine = (IDevelopmentLine)processItem;
	        		if (developmentLine.isArchived()) {
	        			return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.MoveIterationAction_7, null);
	        		}
	        	}
        	}
        	
			// The descendant check runs for archived and unarchived iterations alike, since moving
			// under one's own subtree would form a cycle.
			if (selection[0] instanceof IIteration) {
				IIteration selectedIteration = (IIteration) selection[0];
				if (isDescendant(fIteration2Move, selectedIteration)) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.MoveIterationAction_8, null);
				}
			}
        	
            return new Status(IStatus.OK, "com.ibm.team.process.ide.ui", IStatus.OK, null, null);
        }

        /**
         * Depth-first search of the subtree below ascendantIteration, matching by item id rather
         * than object identity. Example: A has child B and B has child C; selecting C checks B (no
         * match), recurses into B, finds C and returns true.
         */
        private boolean isDescendant(IIterationHandle ascendantIteration, IIteration selectedIteration) {
			IIterationHandle[] childIterationHandles = getWorkingCopy().getChildIterations(ascendantIteration);
			for (int i = 0; i < childIterationHandles.length; i++) {
				if (childIterationHandles[i].getItemId().equals(selectedIteration.getItemId())) {
					return true;
				}
				boolean b = isDescendant(childIterationHandles[i], selectedIteration);
				if (b) {
					return true;
				}
			}
			return false;
		}
    }
    
	public MoveIterationAction(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.MoveIterationAction_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;

        // The same icon is used for both the enabled and disabled image, taken from different icon
        // folders.
        setImageFile("icons/copied/elcl16/synced.gif"); //$NON-NLS-1$
        setDisabledImageFile("icons/copied/dlcl16/synced.gif"); //$NON-NLS-1$
        
        setToolTipText(Messages.MoveIterationAction_3);
	}

	/**
	 * Does nothing unless the single selected item is an iteration.
	 */
	public void run() {
		IProcessItem selectedItem = getSelectedItem();
		if (selectedItem instanceof IIteration) {
			IIteration iteration = (IIteration) selectedItem;
			SelectMoveIterationTargetDialog dialog = new SelectMoveIterationTargetDialog(getShell(),
					new IterationsLabelProvider(getWorkingCopyProvider()),
					new IterationsContentProvider(getWorkingCopy()), iteration.getLabel(),
					"com.ibm.team.process.ide.ui.csh_move_iteration");
			dialog.setValidator(new MoveIterationTargetMoveValidator(iteration, dialog));
			dialog.setInput(getWorkingCopy());
			dialog.setInitialSelection(iteration);
			dialog.setComparator(new DevelopmentLineComparator(getWorkingCopyProvider()));
			if (dialog.open() == Window.OK) {
				Object target = dialog.getSelectedTarget();
				if (target != null) {
					// The specification text is moved before the working copy. Because
					// moveProcessSpecification catches BadLocationException itself, the working
					// copy move on the next line still runs after a text failure.
					moveProcessSpecification(iteration, (IProcessItem) target, dialog.isTargetNewParent());
					// moveIterationSubtree receives the negated flag, so here true means the
					// target becomes a sibling.
					getWorkingCopy().moveIterationSubtree(iteration, (IProcessItem)target,  !dialog.isTargetNewParent());
				}
			}
		}
	}
	
	/**
	 * Moves the item's configuration element to the target's configuration element. Nothing
	 * happens if the item has no configuration element; the target's element is looked up or
	 * created.
	 */
	private void moveProcessSpecification(IProcessItem item, IProcessItem target, boolean isBecomingChildOfTarget) {
        try {
        	ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
        	IDocument document = modelHandle.getDocument();
	        AbstractElement element = findConfiguration(modelHandle, item);
	        if (element != null) {
	            AbstractElement targetElement = findOrCreateConfiguration(modelHandle, target);
	            if(targetElement != null) {
	                int targetOffset;
	                if (isBecomingChildOfTarget == true) {
						// Insert right after the start tag of the target
						targetOffset = targetElement.getStartTagEndOffset() + 1;
					} else {
						// Insert right after the end of the target element
						targetOffset = targetElement.getEndOffset();
					}

	                // The removed range starts at the offset returned by eatPrecedingWhitespace,
	                // not at the element's own start tag.
	                int originStartOffset = eatPrecedingWhitespace(document, element.getStartOffset());
	                int originEndOffset = element.getEndOffset();
	    			MoveTargetEdit moveTargetEdit = new MoveTargetEdit(targetOffset);
	    			// The length is end minus start; for example, a start of 120 and an end of 180
	    			// move 60 characters.
	    			MoveSourceEdit moveSourceEdit = new MoveSourceEdit(originStartOffset, originEndOffset - originStartOffset, moveTargetEdit);
	    			MultiTextEdit textEdit = new MultiTextEdit();
	    			// Both edits share one MultiTextEdit so that deleting the source and inserting
	    			// at the target happen in a single apply, with both offsets taken from the
	    			// unedited document.
	    			textEdit.addChildren(new TextEdit[] {moveTargetEdit, moveSourceEdit});
	    			textEdit.apply(document);
	    			// Reconciles the model with the edited document so that later lookups see the
	    			// new element positions.
	    			modelHandle.reconcile();
	            }
	        }
		} catch (BadLocationException e) {
			// The failure is logged and also reported to the user in an error dialog.
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.MoveIterationAction_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.MoveIterationAction_5, e));
		}
	}

	protected void selectedItemsChanged(IProcessItem[] elements) {
        setEnabled(elements.length == 1 && elements[0] instanceof IIteration);
	}
}
