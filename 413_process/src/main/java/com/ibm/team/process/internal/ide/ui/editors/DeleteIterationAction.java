package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

/**
 * Delete an iteration, iteration node or subtree of iteration nodes.
 * 
 */
public class DeleteIterationAction extends ProcessIterationStructureAction {

	private final IProcessSourceModelProvider fSourceModelProvider;
	
	
	/**
	 * Create a new delete iteration action.
	 * 
	 * @param treeViewer the tree viewer
	 * @param workingCopyProvider the working copy provider
	 * @param sourceModelProvider the source model provider
	 */
	public DeleteIterationAction(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.DeleteIterationAction_0, treeViewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/etool16/delete_edit.gif"); //$NON-NLS-1$
		setToolTipText(Messages.DeleteIterationAction_2);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// Reduces the selection to roots so that no subtree is confirmed, edited or archived
		// twice.
		IProcessItem[] itemsToDelete = getRootItemsToDelete(getSelectedItems());
		if (itemsToDelete.length > 0) {
			String title = null;
			String message = null;
			if (itemsToDelete.length == 1) {
				IProcessItem item = itemsToDelete[0];
				if (item instanceof IIteration) {
					IIteration iteration = (IIteration) item;
					if (iteration.isNewItem()) {
						title = Messages.DeleteIterationAction_3;
						message = NLS.bind(Messages.DeleteIterationAction_4, iteration.getLabel());
					} else {
						title = Messages.DeleteIterationAction_5;
						message = NLS.bind(Messages.DeleteIterationAction_6, iteration.getLabel());
					}
				} else if (item instanceof IDevelopmentLine) {
					IDevelopmentLine line = (IDevelopmentLine) item;
					if (line.isNewItem()) {
						title = Messages.DeleteIterationAction_7;
						message = NLS.bind(Messages.DeleteIterationAction_8, line.getLabel());
					} else {
						title = Messages.DeleteIterationAction_9;
						message = NLS.bind(Messages.DeleteIterationAction_10, line.getLabel());
					}		
				}
			} else {
				title =  Messages.DeleteIterationAction_11;
				message = NLS.bind(Messages.DeleteIterationAction_12, Integer.toString(itemsToDelete.length)); 
			}
			// Nothing changes unless the user confirms. The source document is edited before the
			// working copy archives the subtrees.
			if (MessageDialog.openConfirm(getShell(), title, message)) {
				deleteProcessSpecification(itemsToDelete);
				getWorkingCopy().archiveSubtrees(itemsToDelete);
			}
		}
	}

	/**
	 * The root itmes to delete include a minimum set of items whose subtrees constitute the flattening of the
	 * input selected items. 
	 * 
	 * @param selectedItems the selected items
	 * @return the root items to delete
	 */
	private IProcessItem[] getRootItemsToDelete(IProcessItem[] selectedItems) {
		// Add all selected items to result array
		ArrayList itemsToDelete = new ArrayList(selectedItems.length);
		// Starts from the full selection; below, any iteration covered by another selected item is
		// removed.
		itemsToDelete.addAll(Arrays.asList(selectedItems));
		// Remove all iterations in the subtree rooted by any other items
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i] instanceof IIteration) {
				IIteration iteration = (IIteration) selectedItems[i];
				IDevelopmentLine line = getWorkingCopy().getDevelopmentLine(iteration);
				
				IIteration currentIteration = iteration;
				// Walks up from the iteration through its parent iterations. If its development
				// line or any proper ancestor iteration is also selected, the iteration is
				// dropped. Selecting line L, iteration I1 under L, and I2 under I1 leaves only L.
				outerloop: while (currentIteration != null) {
					Iterator e = itemsToDelete.iterator();
					IProcessItem item;
					while (e.hasNext()) {
						item = (IProcessItem) e.next();
						if (item.sameItemId(line)) {
							// Removing while iterating is followed immediately by leaving both
							// loops, so the iterator is never used after the list changes.
							itemsToDelete.remove(iteration);
							break outerloop;
						}
						// The currentIteration != iteration check stops an iteration from being
						// treated as its own ancestor.
						if (currentIteration != iteration && item.sameItemId(currentIteration)) {
							itemsToDelete.remove(iteration);
							break outerloop;
						}
					}
					// The walk ends when there is no parent iteration.
					currentIteration = getWorkingCopy().getParentIteration(currentIteration);
				}
			}
		}
		return (IProcessItem[]) itemsToDelete.toArray(new IProcessItem[itemsToDelete.size()]);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void selectedItemsChanged(IProcessItem[] items) {
		setEnabled(items.length > 0 && !isArchived(items));
	}
	
	private void deleteProcessSpecification(IProcessItem[] rootItemsToDelete) {
		try {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = modelHandle.getDocument();
			MultiTextEdit multiTextEdit = new MultiTextEdit();
			// All deletions go into one MultiTextEdit so that every offset refers to the
			// unmodified document. Items without a configuration element add no edit.
			for (int i = 0; i < rootItemsToDelete.length; i++) {
				AbstractElement element = findConfiguration(modelHandle, rootItemsToDelete[i]);   
				if (element != null) {
					multiTextEdit.addChild(createDeleteEdit(element, document));
				}
			}
			multiTextEdit.apply(document);
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			Status status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DeleteIterationAction_14, e); //$NON-NLS-1$
			ErrorDialog.openError(getShell(), Messages.DeleteIterationAction_13, null, status);
		}
	}

	/**
	 * Create a delete edit for the specified element.
	 * 
	 * @param element the element to delete
	 * @param document the document
	 * @return the delete edit for the specified element
	 * @throws BadLocationException when a location is not valid
	 */
	private DeleteEdit createDeleteEdit(AbstractElement element, IDocument document) throws BadLocationException {
		int startOffset = element.getStartOffset();
		int endOffset = element.getEndOffset();
		// If only whitespace precedes the element on its first line, the deletion starts at the
		// line start, so the indentation is removed too.
		int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
		String indent = document.get(lineOffset, startOffset - lineOffset);
		if (indent.trim().length() == 0) {
			startOffset = lineOffset;
		}
		int line = document.getLineOfOffset(endOffset);
		IRegion lineInformation = document.getLineInformation(line);
		int lineEndOffset = lineInformation.getOffset() + lineInformation.getLength();
		String tail = document.get(endOffset, lineEndOffset  - endOffset); 
		// If only whitespace follows the element, the rest of the line and its delimiter are
		// removed too, leaving no blank line. Otherwise only the element's own span is deleted.
		if (tail.trim().length() == 0) {
			endOffset += tail.length();
			// Also delete line delimiter if one follows
			String lineDelimiter = document.getLineDelimiter(line);
			if (lineDelimiter != null) {
				endOffset += lineDelimiter.length();
			}
		}
		return new DeleteEdit(startOffset, endOffset - startOffset);
	}

}
