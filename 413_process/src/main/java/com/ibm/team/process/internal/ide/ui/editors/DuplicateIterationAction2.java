/*
 * Duplicates one selected iteration or development line under a new identifier chosen in a dialog,
 * and can also copy its process specification text. run collects the ids the new item must not
 * reuse and opens NameDialog with a validator over them. It then asks the working copy for the
 * duplicate. When the dialog's toggle is set, it copies and renames the matching configuration
 * element in the specification document, then selects the duplicate.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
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

public class DuplicateIterationAction2 extends ProcessModelAction2 {
	
	/**
	 * Supplies the specification document that duplicateProcessSpecification edits.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;

	public DuplicateIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.DuplicateIterationAction2_0, viewer, workingCopyProvider);
		fSourceModelProvider = sourceModelProvider;
		setImageFile("icons/copied/etool16/copy_edit.gif"); //$NON-NLS-1$
		setToolTipText(Messages.DuplicateIterationAction2_2);
	}


	public void run() {
		IProcessItem selection = getSelectedItem();
		if (selection != null) {

			String duplicateMessage = null;
			// This is filled before the validator is created, and the validator reads it each time
			// it checks. It holds the sibling ids for an iteration, or every line's id for a
			// development line.
			final List existingIds = new ArrayList();
			NameDialog dialog = null;
			if (selection instanceof IIteration) {
				IIteration iteration = (IIteration) selection;
				computeIdsOfSiblingIterations(iteration, existingIds);
				duplicateMessage = Messages.DuplicateIterationAction2_3;
				dialog = new NameDialog(
						getShell(), 
						Messages.DuplicateIterationAction2_4, 
						Messages.DuplicateIterationAction2_5 + iteration.getId(), 
						Messages.DuplicateIterationAction2_6 + iteration.getLabel(), 
						"com.ibm.team.process.ide.ui.csh_duplicate_iteration"); //$NON-NLS-1$
				dialog.showMessage(Messages.DuplicateIterationAction2_7);
				dialog.showToogle(Messages.DuplicateIterationAction2_8, true);
				dialog.showDates(iteration.getStartDate(), iteration.getEndDate());
				
				
			}
			else if (selection instanceof IDevelopmentLine) {
				IDevelopmentLine developmentLine = (IDevelopmentLine) selection;
				computeIdsOfAllDevelopmentLines(existingIds);
				duplicateMessage = Messages.DuplicateIterationAction2_9;
				dialog = new NameDialog(
						getShell(), 
						Messages.DuplicateIterationAction2_10, 
						Messages.DuplicateIterationAction2_11 + developmentLine.getId(), 
						Messages.DuplicateIterationAction2_12 + developmentLine.getLabel(), 
						"com.ibm.team.process.ide.ui.csh_duplicate_dev_line"); //$NON-NLS-1$
				dialog.showMessage(Messages.DuplicateIterationAction2_13);
				dialog.showToogle(Messages.DuplicateIterationAction2_14, true);
			}
			if (dialog == null) return;
			
			final String finalMessage = duplicateMessage;
			dialog.setIdentifierValidator(new IInputValidator() {
				public String isValid(String newText) {
					// Only an exact match with an existing id is rejected; a blank id passes here
					// and is ignored after the dialog closes.
					if (existingIds.contains(newText)) {
						return finalMessage;
					}
					return null;
				}
			});

			if (dialog.open() == Window.OK) {
				String newId = dialog.getIdentifier();
				if (newId != null && newId.trim().length() > 0) {
					IProcessItem duplicate = null;
					if (selection instanceof IDevelopmentLine) {
						duplicate = getWorkingCopy().duplicateDevelopmentLine((IDevelopmentLine) selection, newId, dialog.getName());
					}
					else if (selection instanceof IIteration) {
						duplicate = getWorkingCopy().duplicateIteration((IIteration) selection, newId, dialog.getName(), dialog.getStartDate(), dialog.getEndDate());
					}
					// The specification is touched only when the working copy produced a duplicate
					// and the dialog's toggle is selected.
					if (duplicate != null) {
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
	 * The sibling list includes the iteration itself, so its own id is rejected too. An iteration
	 * without a parent iteration takes the iterations of its development line as siblings.
	 */
	private void computeIdsOfSiblingIterations(IIteration iteration, List existingIds) {
		IIteration parentIteration = getWorkingCopy().getParentIteration(iteration);
		IIteration[] siblings;
		if (parentIteration != null) {
			siblings = getWorkingCopy().getChildIterations(parentIteration);
		}
		else {
			IDevelopmentLine developmentLine = getWorkingCopy().getDevelopmentLine(iteration);
			siblings = getWorkingCopy().getIterations(developmentLine);
		}
		for (int i = 0; i < siblings.length; i++) {
			existingIds.add(siblings[i].getId());
		}
	}
	
	private void computeIdsOfAllDevelopmentLines(List existingIds) {
		IDevelopmentLine[] developmentLines = getWorkingCopy().getDevelopmentLines();
		for (int i = 0; i < developmentLines.length; i++) {
			existingIds.add(developmentLines[i].getId());
		}
	}
	
	private void duplicateProcessSpecification(IProcessItem item, String newId) {
		try {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = modelHandle.getDocument();
			AbstractElement element = findConfiguration(modelHandle, item);
			// If the item has no configuration element, nothing is edited. Otherwise reconcile
			// brings the model's elements in line with the changed text.
			if (element != null) {
				duplicate(document, element.getStartOffset(), element.getEndOffset(), newId);
				modelHandle.reconcile();
			}
		}
		catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.DuplicateIterationAction2_15, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DuplicateIterationAction2_16, e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Inserts a copy of the element text in front of the element and then
	 * replaces the id attribute value in the start tag of the source element
	 * with the new id.
	 */
	private void duplicate(IDocument document,
			int startOffset,
			int endOffset,
			String newId) throws BadLocationException {
		
		// The text between the line start and the element becomes the indent only when it is pure
		// whitespace; otherwise only a line break is inserted. For a tab-indented element, the
		// inserted text is the delimiter plus a tab.
		int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
		String indent = document.get(lineOffset, startOffset - lineOffset);
		if (indent.trim().length() != 0) {
			indent = "";		 //$NON-NLS-1$
		}
		indent = TextUtilities.getDefaultLineDelimiter(document) + indent;
		
		// The copy is placed at startOffset, followed by the delimiter and indent, so the original
		// moves to its own line right after the copy with the same indentation.
		CopyTargetEdit copyTargetEdit = new CopyTargetEdit(startOffset);
		CopySourceEdit copySourceEdit = new CopySourceEdit(startOffset, endOffset - startOffset, copyTargetEdit);
		MultiTextEdit textEdit = new MultiTextEdit();
		textEdit.addChildren(new TextEdit[]{copyTargetEdit, copySourceEdit, new InsertEdit(startOffset, indent)});
		textEdit.apply(document);
		

		textEdit = new MultiTextEdit();
		
		// find the end of the start tag
		
		startOffset = copySourceEdit.getOffset();
		endOffset = startOffset + copySourceEdit.getLength();
		int elementStartEndOffset = startOffset;
		// Scans to the first '>' inside the element, which ends its start tag; the scan stops at
		// endOffset if there is none.
		while (elementStartEndOffset < endOffset && '>' != document.getChar(elementStartEndOffset)) {
			++elementStartEndOffset;
		}
		
		// do not consider the '/'
		if (elementStartEndOffset > startOffset && '/' == document.getChar(elementStartEndOffset - 1)) {
			--elementStartEndOffset;
		}
		
		// Group 2 captures the first quoted id value in the start tag, and only that value is
		// replaced with newId. With no match, the second edit has no children.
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
		// Enabled only when exactly one item is selected and it is not archived.
		setEnabled(items.length == 1 && !isArchived(items));
	}

}
