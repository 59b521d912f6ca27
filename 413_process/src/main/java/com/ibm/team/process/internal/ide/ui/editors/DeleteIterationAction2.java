/*
 * Deletes the selected iterations and development lines from the iteration working copy and from
 * the process specification text once the user confirms. run first reduces the selection to its
 * topmost items. It then shows a confirmation fitted to the count and kind of item, removes each
 * item's configuration element from the specification document, and archives the subtrees in the
 * working copy. The text edit runs before archiving, and a failure there is only logged and shown,
 * so archiving still happens.
 */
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

public class DeleteIterationAction2 extends ProcessModelAction2 {
	
	/**
	 * Supplies the specification document whose configuration elements are removed along with the
	 * archived items.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;

	public DeleteIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.DeleteIterationAction2_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/etool16/delete_edit.gif"); //$NON-NLS-1$
		setToolTipText(Messages.DeleteIterationAction2_2);
	}


	public void run() {
		IProcessItem[] rootItemsToDelete = getRootItemsToDelete(getSelectedItems());
		if (rootItemsToDelete.length > 0) {

			String title = null;
			String message = null;
			// One item gets a title and message naming it, chosen by whether it is an iteration or
			// a development line and whether it is still new; several items share one message
			// carrying their count.
			if (rootItemsToDelete.length == 1) {
				IProcessItem item = rootItemsToDelete[0];
				if (item instanceof IIteration) {
					IIteration iteration = (IIteration) item;
					if (iteration.isNewItem()) {
						title = Messages.DeleteIterationAction2_3;
						message = NLS.bind(Messages.DeleteIterationAction2_4, iteration.getLabel());
					}
					else {
						title = Messages.DeleteIterationAction2_5;
						message = NLS.bind(Messages.DeleteIterationAction2_6, iteration.getLabel());
					}
				}
				else if (item instanceof IDevelopmentLine) {
					IDevelopmentLine line = (IDevelopmentLine) item;
					if (line.isNewItem()) {
						title = Messages.DeleteIterationAction2_7;
						message = NLS.bind(Messages.DeleteIterationAction2_8, line.getLabel());
					}
					else {
						title = Messages.DeleteIterationAction2_9;
						message = NLS.bind(Messages.DeleteIterationAction2_10, line.getLabel());
					}
				}
			}
			else {
				title = Messages.DeleteIterationAction2_11;
				message = NLS.bind(Messages.DeleteIterationAction2_12, Integer.toString(rootItemsToDelete.length));
			}

			// Nothing changes unless the user confirms. The text is edited first, then the working
			// copy archives each root with everything beneath it.
			if (MessageDialog.openConfirm(getShell(), title, message)) {
				deleteProcessSpecification(rootItemsToDelete);
				getWorkingCopy().archiveSubtrees(rootItemsToDelete);
			}
		}
	}
	
	/**
	 * Drops iterations whose development line or one of whose ancestor
	 * iterations is also selected, so only the roots of the selection remain.
	 */
	private IProcessItem[] getRootItemsToDelete(IProcessItem[] selectedItems) {
		ArrayList itemsToDelete = new ArrayList(selectedItems.length);
		itemsToDelete.addAll(Arrays.asList(selectedItems));
		// Each selected iteration climbs its parent chain, and at every level the remaining list
		// is scanned for its development line or the current ancestor. With I2 under I1 and only
		// both selected, I2 skips itself, then finds I1 and is removed, leaving just I1. Ancestors
		// dropped earlier are still passed on the way up, so the result does not depend on
		// selection order.
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i] instanceof IIteration) {
				IIteration iteration = (IIteration) selectedItems[i];
				IDevelopmentLine developmentLine = getWorkingCopy().getDevelopmentLine(iteration);
				IIteration parent = iteration;
				while(parent != null) {
					for(Iterator e = itemsToDelete.iterator(); e.hasNext(); ) {
						IProcessItem deletable = (IProcessItem)e.next();
						if (deletable.sameItemId(developmentLine)) {
							itemsToDelete.remove(iteration);
							// Clearing parent ends the climb, and the break leaves the iterator
							// before it is advanced again after the removal.
							parent = null;
							break;
						} else if (parent != iteration && deletable.sameItemId(parent)) {
							itemsToDelete.remove(iteration);
							parent = null;
							break;
						}
					}
					if (parent != null) {
						parent = getWorkingCopy().getParentIteration(parent);
					}
				}
			}
		}
		return (IProcessItem[]) itemsToDelete.toArray(new IProcessItem[itemsToDelete.size()]);
	}


	protected void selectedItemsChanged(IProcessItem[] items) {
		setEnabled(items.length > 0 && !isArchived(items));
	}


	private void deleteProcessSpecification(IProcessItem[] rootItemsToDelete) {
		try {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = modelHandle.getDocument();
			// All deletions share one MultiTextEdit, so every offset refers to the unmodified
			// document; deleting one element at a time would shift the offsets of later ones.
			MultiTextEdit multiTextEdit = new MultiTextEdit();
			for (int i = 0; i < rootItemsToDelete.length; i++) {
				AbstractElement element = findConfiguration(modelHandle, rootItemsToDelete[i]);
				if (element != null) {
					multiTextEdit.addChild(createDeleteEdit(element, document));
				}
			}
			multiTextEdit.apply(document);
		}
		catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.DeleteIterationAction2_13, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DeleteIterationAction2_14, e)); //$NON-NLS-1$
		}
	}

	private DeleteEdit createDeleteEdit(AbstractElement element, IDocument document) throws BadLocationException {
		int startOffset = element.getStartOffset();
		int endOffset = element.getEndOffset();

		// The range widens to whole lines when the element stands alone. Only whitespace before it
		// moves the start to the line start, and only whitespace after it moves the end past the
		// line delimiter. For '    <iteration/>' ending in '\n', the start goes from 4 to 0 and
		// the end gains one character, so no blank line is left.
		int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
		String indent = document.get(lineOffset, startOffset - lineOffset);
		if (indent.trim().length() == 0) {
			startOffset = lineOffset;
		}
		
		int line = document.getLineOfOffset(endOffset);
		IRegion lineInformation = document.getLineInformation(line);
		int lineEndOffset = lineInformation.getOffset() + lineInformation.getLength();
		String tail = document.get(endOffset, lineEndOffset - endOffset);
		if (tail.trim().length() == 0) {
			endOffset += tail.length();
			String lineDelimiter = document.getLineDelimiter(line);
			if (lineDelimiter != null) {
				endOffset += lineDelimiter.length();
			}
		}
		
		return new DeleteEdit(startOffset, endOffset - startOffset);
	}


}
