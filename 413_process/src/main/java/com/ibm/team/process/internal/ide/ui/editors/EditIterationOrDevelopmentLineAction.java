/*
 * Edits an iteration or development line through the iteration structure working copy, and renames
 * its configuration element in the process specification source when the id changes. run shows an
 * IterationPropertiesDialog (dates, deliverable toggle, working copy) for an iteration, or a
 * NameDialog with dates and a project-line toggle for a development line. After OK it trims the
 * identifier and name. If the id differs from the original, updateProcessSpecification rewrites
 * the specification document through rename before the working copy is updated. For a development
 * line it then sets or clears the project development line. Every OK ends with a full refresh and
 * reselection of the item.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.text.edits.ReplaceEdit;

public class EditIterationOrDevelopmentLineAction extends ProcessIterationStructureAction {
	
	/**
	 * Supplies the process specification model whose document rename edits and in which
	 * findConfiguration looks up the item's configuration.
	 */
	private final IProcessSourceModelProvider fSourceModelProvider;

	public EditIterationOrDevelopmentLineAction(TreeViewer viewer, IIterationStructureWorkingCopyProvider provider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.EditIterationOrDevelopmentLineAction_0, viewer, provider);
		fSourceModelProvider = sourceModelProvider;
		setToolTipText(Messages.EditIterationOrDevelopmentLineAction_1);
	}

	public void run() {
		IProcessItem selection = getSelectedItem();
		if (selection == null) {
			return;
		}
		final NameDialog dialog;
		String originalId = null;
		if (selection instanceof IIteration) {
			IIteration iteration = (IIteration) selection;
			originalId = iteration.getId();
			IterationPropertiesDialog propertiesDialog = new IterationPropertiesDialog(getShell(), Messages.EditIterationOrDevelopmentLineAction_2, originalId, iteration.getName(), "com.ibm.team.process.ide.ui.csh_edit_iteration"); //$NON-NLS-1$
			propertiesDialog.showDates(iteration.getStartDate(), iteration.getEndDate());
			propertiesDialog.showToggle(Messages.EditIterationOrDevelopmentLineAction_3, iteration.hasDeliverable());
			propertiesDialog.setIterationsWorkingCopy(getWorkingCopy());
			propertiesDialog.setIteration(iteration);
			dialog = propertiesDialog;
		}
		else if (selection instanceof IDevelopmentLine) {
			IDevelopmentLine line = (IDevelopmentLine) selection;
			originalId = line.getId();
			dialog = new NameDialog(getShell(), Messages.EditIterationOrDevelopmentLineAction_4, originalId, line.getName(), "com.ibm.team.process.ide.ui.csh_edit_dev_line"); //$NON-NLS-1$
			dialog.showDates(line.getStartDate(), line.getEndDate());
			// The toggle starts checked when this line is the project's development line in the
			// working copy.
			dialog.showToggle(Messages.EditIterationOrDevelopmentLineAction_7, getWorkingCopy().isProjectDevelopmentLine(line));
		}
		else {
			return;
		}
		
		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			String newName = dialog.getName();
			// The trimmed id is what gets compared and stored: " m1 " against an original "m1" is
			// equal, so no specification rename happens.
			if (newName != null) {
				newName = newName.trim();
			}
			if (newId != null) {
				newId = newId.trim();
			}
			if (newId != null && newId.trim().length() > 0) {
				if (!newId.equals(originalId)) {
					// The specification document is touched only when the id really changes.
					updateProcessSpecification(selection, newId);
				}
				if (selection instanceof IIteration) {
					// The cast is valid because iterations always get an IterationPropertiesDialog
					// above; the trimmed name is passed here.
					getWorkingCopy().updateIterationProperties((IIterationHandle)selection, ((IterationPropertiesDialog)dialog).getIterationType(), newId, newName, dialog.getStartDate(), dialog.getEndDate(), dialog.getToggleState());
				}
				else if (selection instanceof IDevelopmentLine) {
					IDevelopmentLineHandle line = (IDevelopmentLineHandle)selection;
					// This branch passes the untrimmed name from the dialog, unlike the iteration
					// branch.
					getWorkingCopy().updateDevelopmentLineProperties(line, newId, dialog.getName(), dialog.getStartDate(), dialog.getEndDate());
					boolean setAsProjectDevLine = dialog.getToggleState();
					// Unchecking clears the project development line only if this line currently
					// holds it, so another line's setting is left alone.
					if (setAsProjectDevLine) {
						getWorkingCopy().setProjectDevelopmentLine(line);
					}
					else if (getWorkingCopy().isProjectDevelopmentLine(line)) {
						getWorkingCopy().removeProjectDevelopmentLine();
					}
				}
			}
			// Runs after every OK, even when a blank id skipped all updates.
			fullRefresh();
			selectAndReveal(selection);
		}
	}
	
	/**
	 * If no configuration element is found nothing changes; a BadLocationException is logged and
	 * shown in an error dialog.
	 */
	private void updateProcessSpecification(IProcessItem item, String newId) {
		try {
			ProcessSpecificationEditorModel modelHandle = fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document = modelHandle.getDocument();
			AbstractElement element = findConfiguration(modelHandle, item);
			if (element != null) {
				rename(document, element.getStartOffset(), element.getEndOffset(), newId);
			}
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.EditIterationOrDevelopmentLineAction_5, 
				null, 
				new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.EditIterationOrDevelopmentLineAction_6, e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Replaces only the value of the first id attribute inside the element's start tag and applies
	 * the edit at once. For <iteration id="m1" name="x"> only "m1" is replaced; id attributes of
	 * child elements are never reached because the search ends at the first '>'.
	 */
	private void rename(IDocument document, int startOffset, int endOffset, String newIterationId) throws BadLocationException {
		int tagEnd = startOffset;
		while (tagEnd < endOffset && '>' != document.getChar(tagEnd)) {
			tagEnd++;
		}
		if (tagEnd > startOffset && '/' == document.getChar(tagEnd - 1)) {
			tagEnd--;
		}
		// Group 1 is the double-quoted value; single-quoted values are not matched.
		Pattern pattern = Pattern.compile("id\\s*=\\s*\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(document.get(startOffset, tagEnd - startOffset));
		if (matcher.find()) {
			int nameStart = startOffset + matcher.start(1);
			int nameEnd = startOffset + matcher.end(1);
			new ReplaceEdit(nameStart, nameEnd - nameStart, newIterationId).apply(document);
		}
	}
}
