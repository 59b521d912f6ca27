/*
 * Lets the user edit the selected iteration or development line in a dialog, then writes the new
 * identifier, name and, for iterations, the type, dates and deliverable flag into the
 * iteration-structure working copy. When the identifier changes, the action first rewrites the
 * matching id attribute in the process specification source document, found through
 * findConfiguration. This keeps the source in step with the working copy. rename confines its
 * search to the element's start tag and replaces only the value of the first id attribute it finds
 * there.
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

public class EditIterationAction2 extends ProcessModelAction2 {
	
	private final IProcessSourceModelProvider fSourceModelProvider;
	
	public EditIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workCopyProvider, IProcessSourceModelProvider sourceModelProvider) {
		super(Messages.EditIterationAction2_0, viewer, workCopyProvider);
		fSourceModelProvider= sourceModelProvider;
		setToolTipText(Messages.EditIterationAction2_1);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IProcessItem selection= getSelectedItem();
		if (selection != null) {
			NameDialog dialog= null;
			String originalId= null;
			if (selection instanceof IIteration) {
				IIteration iteration= (IIteration) selection;
				originalId= iteration.getId();
				IterationPropertiesDialog propertiesDialog= new IterationPropertiesDialog(getShell(),
						Messages.EditIterationAction2_2, originalId, iteration.getLabel(), "com.ibm.team.process.ide.ui.csh_edit_iteration");//$NON-NLS-1$
				propertiesDialog.showDates(iteration.getStartDate(), iteration.getEndDate());
				propertiesDialog.showToogle(Messages.EditIterationAction2_3, iteration.hasDeliverable());
				propertiesDialog.setIterationsWorkingCopy(getWorkingCopy());
				propertiesDialog.setIteration(iteration);
				dialog= propertiesDialog;
			} else if (selection instanceof IDevelopmentLine) {
				IDevelopmentLine line= (IDevelopmentLine) selection;
				originalId= line.getId();
				dialog= new NameDialog(getShell(), Messages.EditIterationAction2_4, originalId,
						line.getLabel(), "com.ibm.team.process.ide.ui.csh_edit_dev_line"); //$NON-NLS-1$
			}
			// Only iterations and development lines get a dialog, so any other process item ends
			// the action here with no change.
			if (dialog == null)
				return;
				
			if (dialog.open() == Window.OK) {
				String newId= dialog.getIdentifier();
				// A null or whitespace-only identifier discards every dialog change, including
				// name and dates, not just the rename.
				if (newId != null && newId.trim().length() > 0) {
					// The source document is edited before the working copy and only when the
					// identifier really changed, so an edit that touches only the name or dates
					// leaves the source text alone.
					if (!newId.equals(originalId))
						updateProcessSpecification(selection, newId);
					if (selection instanceof IIteration)
						getWorkingCopy().updateIterationProperties((IIterationHandle) selection,
								((IterationPropertiesDialog) dialog).getIterationType(), newId,
								dialog.getName(), dialog.getStartDate(), dialog.getEndDate(),
								dialog.getToggleState());
					else if (selection instanceof IDevelopmentLine)
						getWorkingCopy().updateDevelopmentLineProperties((IDevelopmentLineHandle) selection, newId,
								dialog.getName());
				}
			}
		}
	}
	
	/**
	 * When no configuration element matches the item, nothing is edited. A BadLocationException
	 * from the document is logged and shown in an error dialog instead of being thrown, so run
	 * still goes on to update the working copy.
	 */
	private void updateProcessSpecification(IProcessItem item, String newId) {
		try {
			ProcessSpecificationEditorModel modelHandle= fSourceModelProvider.getProcessSpecificationSourceModel();
			IDocument document= modelHandle.getDocument();
			
			// find configuration element in .source element:
			AbstractElement element= findConfiguration(modelHandle, item);
				
			if (element != null) 
				rename(document, element.getStartOffset(), element.getEndOffset(), newId);
				
		} catch (BadLocationException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			ErrorDialog.openError(getShell(), Messages.EditIterationAction2_5, null,
					new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.EditIterationAction2_6, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Scans forward from startOffset to the first '>' before endOffset. If the character before it
	 * is '/', it steps back one so a self-closing tag's slash is left out. For "<iteration
	 * id="i1"/>" at offset 0 the '>' is at 19 and the '/' at 18, so only "<iteration id="i1""
	 * (offsets 0 to 17) is searched.
	 */
	private void rename(IDocument document, int startOffset, int endOffset, String newIterationId) throws BadLocationException {
		int elementStartEndOffset= startOffset;
		while (elementStartEndOffset < endOffset && '>' != document.getChar(elementStartEndOffset))
			elementStartEndOffset++;
		if (elementStartEndOffset > startOffset && '/' == document.getChar(elementStartEndOffset - 1))
			elementStartEndOffset--;
		// Matches id, optional whitespace around '=', and a double-quoted value holding no quote
		// or angle bracket; group 1 is the bare value.
		Pattern pattern= Pattern.compile("id\\s*=\\s*\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
		Matcher matcher= pattern.matcher(document.get(startOffset, elementStartEndOffset - startOffset));
		if (matcher.find()) {
			// Group offsets are relative to the extracted tag text, so startOffset is added back.
			// In the example above group 1 spans 15 to 17, so two characters at document offset 15
			// are replaced by the new id.
			int nameStart= startOffset + matcher.start(1);
			int nameEnd= startOffset + matcher.end(1);
			new ReplaceEdit(nameStart, nameEnd - nameStart, newIterationId).apply(document); 
		}
	}

}
