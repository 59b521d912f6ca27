/*
 * Duplicates the selected iteration or development line in the iteration structure working copy.
 * run asks for a new id, name and dates through NameDialog, and rejects ids already used by
 * sibling iterations or by any development line. It then calls the working copy's matching
 * duplicate method. If the dialog's toggle is on, it also copies the item's XML configuration
 * element in the process specification document and rewrites the copy's id attribute. Finally, it
 * selects the new item. The action is enabled only for exactly one selected item that is not
 * archived.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.text.edits.CopySourceEdit;
import org.eclipse.text.edits.CopyTargetEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class DuplicateIterationAction extends ProcessIterationStructureAction {

	/**
	 * Supplies the process specification model whose document duplicateProcessSpecification edits.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;

	public DuplicateIterationAction(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.DuplicateIterationAction_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/etool16/copy_edit.gif"); //$NON-NLS-1$
		setToolTipText(Messages.DuplicateIterationAction_2);
	}
	
	public void run() {
		IProcessItem selection = getSelectedItem();
		if (selection != null) {
			String duplicateMessage = null;
			// Holds the ids the new identifier must not match. The check is an exact,
			// case-sensitive contains, so "Sprint 1" is rejected but "sprint 1" is accepted when
			// only "Sprint 1" exists.
			final List existingIds = new ArrayList();
			NameDialog dialog = null;
			if (selection instanceof IIteration) {
				IIteration iteration = (IIteration) selection;
				computeIdsOfSiblingIterations(iteration, existingIds);
				duplicateMessage = Messages.DuplicateIterationAction_3;
				
				String iterationId = NLS.bind(Messages.DuplicateIterationAction_5, iteration.getId());
				String iterationLabel = NLS.bind(Messages.DuplicateIterationAction_6, iteration.getLabel());
				dialog = new NameDialog(getShell(), Messages.DuplicateIterationAction_4, iterationId, iterationLabel, "com.ibm.team.process.ide.ui.csh_duplicate_iteration"); //$NON-NLS-1$
				dialog.showMessage(Messages.DuplicateIterationAction_7);
				dialog.showToggle(Messages.DuplicateIterationAction_8,
						true);
				dialog.showDates(iteration.getStartDate(), iteration.getEndDate());
			} else if (selection instanceof IDevelopmentLine) {
				IDevelopmentLine developmentLine = (IDevelopmentLine) selection;
				computeIdsOfAllDevelopmentLines(existingIds);
				duplicateMessage = Messages.DuplicateIterationAction_9;
				
				String developmentLineId = NLS.bind(Messages.DuplicateIterationAction_11, developmentLine.getId());
				String developmentLineLabel = NLS.bind(Messages.DuplicateIterationAction_12, developmentLine.getLabel());
				dialog = new NameDialog(getShell(), Messages.DuplicateIterationAction_10, developmentLineId, developmentLineLabel, "com.ibm.team.process.ide.ui.csh_duplicate_dev_line"); //$NON-NLS-1$
				dialog.showMessage(Messages.DuplicateIterationAction_13);
				dialog.showToggle(Messages.DuplicateIterationAction_14,
						true);
				dialog.showDates(developmentLine.getStartDate(), developmentLine.getEndDate());
			}
			// Selections that are neither an iteration nor a development line end here without
			// opening a dialog.
			if (dialog == null) {
				return;
			}
			final String finalMessage = duplicateMessage;
			dialog.setIdentifierValidator(new IInputValidator() {
				public String isValid(String newText) {
					if(existingIds.contains(newText)) {
						return finalMessage;
					}
					return null;
				}
			});
			if (dialog.open() == Window.OK) {
				String newId = dialog.getIdentifier();
				// An OK with an empty or whitespace-only id does nothing.
				if (newId != null && newId.trim().length() > 0) {
					IProcessItem duplicate = null;
					if (selection instanceof IDevelopmentLine) {
						duplicate = getWorkingCopy().duplicateDevelopmentLine((IDevelopmentLine) selection, newId, dialog.getName(), dialog.getStartDate(), dialog.getEndDate());
					} else if (selection instanceof IIteration) {
						duplicate = getWorkingCopy().duplicateIteration((IIteration)selection, newId, dialog.getName(), dialog.getStartDate(), dialog.getEndDate());
					}
					// When the working copy returns no duplicate, neither the specification copy
					// nor the selection change happens.
					if (duplicate != null) {
						// The toggle was shown with a default of true, so the configuration is
						// copied unless the user clears it.
						if (dialog.getToggleState()) {
							duplicateProcessSpecification(selection, newId);
						}
						selectAndReveal(duplicate);
					}
				}
			}
		}
	}

	/**
	 * Siblings are the parent iteration's children, or the development line's top-level iterations
	 * when there is no parent. The list includes the selected iteration's own id, so its current
	 * id is rejected.
	 */
	private void computeIdsOfSiblingIterations(IIteration iteration, final List existingIds) {
		IIteration parentIteration = getWorkingCopy().getParentIteration(iteration);
		IIteration[] siblings;
		if (parentIteration != null) {
			siblings = getWorkingCopy().getChildIterations(parentIteration);
		} else {
			IDevelopmentLine developmentLine = getWorkingCopy().getDevelopmentLine(iteration);
			siblings = getWorkingCopy().getIterations(developmentLine);
		}
		for (int i = 0; i < siblings.length; i++) {
			existingIds.add(siblings[i].getId());
		}
	}

	/**
	 * Development line ids must be unique across the whole working copy, not just among
	 * neighbours.
	 */
	private void computeIdsOfAllDevelopmentLines(final List existingIds) {
		IDevelopmentLine[] developmentLines = getWorkingCopy().getDevelopmentLines();
		for (int i = 0; i < developmentLines.length; i++) {
			existingIds.add(developmentLines[i].getId());
		}
	}
	
	/**
	 * If the item has no configuration element, the document is left untouched. After the edit,
	 * reconcile is called so the model matches the changed text. A BadLocationException is logged
	 * and shown in an error dialog.
	 */
	private void duplicateProcessSpecification(IProcessItem item, String newId) {
		try {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = modelHandle.getDocument();
			AbstractElement element = findConfiguration(modelHandle, item);
			if (element != null) {
				duplicate(document, element.getStartOffset(), element.getEndOffset(), newId);
				modelHandle.reconcile();
			}
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
            ErrorDialog.openError(getShell(), Messages.DuplicateIterationAction_15, null,
                    new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DuplicateIterationAction_16, e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Works in two passes. The first pass inserts a copy of the text from startOffset to endOffset
	 * at the start of the element, followed by a line delimiter and the original indent. The
	 * second pass replaces the id value in the start tag of the region tracked by the copy source
	 * edit.
	 */
	private void duplicate(IDocument document, int startOffset, int endOffset, String newId) throws BadLocationException {
		int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
		String indent = document.get(lineOffset, startOffset - lineOffset);
		// Uses the leading text as the indent only when it is whitespace. If other text precedes
		// the element on its line, no indent is added.
		if (indent.trim().length() != 0) {
			indent = ""; //$NON-NLS-1$
		}
		// Example: an element preceded by two spaces gets the document's delimiter plus two
		// spaces, so the two elements sit on separate lines at the same indent.
		indent = TextUtilities.getDefaultLineDelimiter(document) + indent;
		
		CopyTargetEdit copyTargetEdit = new CopyTargetEdit(startOffset); 
		CopySourceEdit copySourceEdit = new CopySourceEdit(startOffset, endOffset - startOffset, copyTargetEdit);
		MultiTextEdit textEdit = new MultiTextEdit();
		textEdit.addChildren(new TextEdit[] { copyTargetEdit, copySourceEdit, new InsertEdit(startOffset, indent) });
		textEdit.apply(document);
		
		textEdit = new MultiTextEdit();
		// After apply, the edit's offset and length describe where that region now lies in the
		// changed document, so the search uses the updated positions.
		startOffset = copySourceEdit.getOffset();
		endOffset = startOffset + copySourceEdit.getLength();
		int elementStartEndOffset;
		// find the end of the start tag of the copied element
		for (elementStartEndOffset = startOffset; elementStartEndOffset < endOffset && '>' != document.getChar(elementStartEndOffset); elementStartEndOffset++) {
			// do nothing
		}
		// For a self-closing tag such as <x id="a"/>, steps back over the slash so the searched
		// range ends before it. If no '>' is found, the whole region is searched.
		if (elementStartEndOffset > startOffset && '/' == document.getChar(elementStartEndOffset - 1)) {
			elementStartEndOffset--;
		}
		// Matches the first id attribute with a double-quoted value containing no quotes or angle
		// brackets. Group 2 is the value: in id="sprint1", "sprint1" is replaced with newId. If
		// nothing matches, the second edit is empty.
		Pattern pattern = Pattern.compile("(id\\s*=\\s*)\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(document.get(startOffset, elementStartEndOffset - startOffset));
		if (matcher.find()) {
			int nameStart = startOffset + matcher.start(2);
			int nameEnd = startOffset + matcher.end(2);
			textEdit.addChild(new ReplaceEdit(nameStart, nameEnd - nameStart, newId));
		}
		textEdit.apply(document);
	}

	protected void selectedItemsChanged(IProcessItem[] items) {
		setEnabled(items.length == 1 && !isArchived(items));
	}
}
