/*
 * Duplicates the selected iteration or development line in the process state XML document by
 * copying its element text. It then rewrites the id and name attributes in the start tag of the
 * region it edits next. run collects the ids the new id must not reuse, asks for a new id and name
 * in a NameDialog whose validator rejects those ids, and passes the result to duplicate. It then
 * reconciles the state model so the element can be found under the new id path, and removes the
 * current-iteration and project-line settings from it. When the dialog toggle is checked, the
 * matching element under the team configuration in the settings document is duplicated too, with
 * only its id rewritten.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.text.edits.CopySourceEdit;
import org.eclipse.text.edits.CopyTargetEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Action for duplicating dev-lines or iterations and the configuraution settings for the duplicated items.
 */
public class DuplicateIterationStateAction extends ProcessSourceAction {

	public DuplicateIterationStateAction(TreeViewer viewer, IProcessModelProvider processProvider) {
		super(Messages.DuplicateIterationStateAction_0, viewer, processProvider);
		setImageFile("icons/copied/etool16/copy_edit.gif"); //$NON-NLS-1$
		setToolTipText(Messages.DuplicateIterationStateAction_2);
	}

	public void run() {
		final ProcessStateModelHandle stateModel = getStateModelHandle();
		if (stateModel == null) {
			return;
		}
		
		AbstractElement selection = getSelectedElement();
		if (selection == null) {
			return;
		}

		String id = null;
		String title = null;
		String message = null;
		String duplicateMessage = null;
		String name = null;
		// Final because the anonymous validator below reads it; filled by one of the two compute
		// methods depending on the selection kind.
		final List existingIds = new ArrayList();
		String helpContextId = null;
		if (selection instanceof IIterationState) {
			final IIterationState iteration = (IIterationState) selection;
			id = iteration.getId();
			name = iteration.getIterationName();
			// A missing iteration name falls back to the id, so the name field starts from a
			// non-null value.
			if (name == null) {
				name = id;
			}
			title = Messages.DuplicateIterationStateAction_3;
			message = Messages.DuplicateIterationStateAction_4;
			duplicateMessage = Messages.DuplicateIterationStateAction_5;
			helpContextId = "com.ibm.team.process.ide.ui.csh_template_duplicate_iteration"; //$NON-NLS-1$
			// Iteration ids are checked only against siblings, so the same id can still exist
			// under another parent.
			computePeerIterationIds(iteration, existingIds);
		}
		else if (selection instanceof IDevelopmentLineState) {
			final IDevelopmentLineState line = (IDevelopmentLineState) selection;
			id = line.getId();
			name = line.getDevelopmentLineName();
			if (name == null) {
				name = id;
			}
			title = Messages.DuplicateIterationStateAction_6;
			message = Messages.DuplicateIterationStateAction_7;
			duplicateMessage = Messages.DuplicateIterationStateAction_8;
			helpContextId = "com.ibm.team.process.ide.ui.csh_template_duplicate_dev_line"; //$NON-NLS-1$
			computeDevelopmentLineIds(stateModel, existingIds);
		}
		// Reached with a null id when the selection is neither kind of state or has no id; the
		// action then does nothing.
		if (id == null) {
			return;
		}
		final String finalMessage = duplicateMessage;
		// The initial identifier and the initial name are both built by binding the same message
		// pattern, to the source id and the source name respectively.
		final NameDialog dialog = new NameDialog(getShell(), title, 
			NLS.bind(Messages.DuplicateIterationStateAction_13,id), 
			NLS.bind(Messages.DuplicateIterationStateAction_13, name), 
			helpContextId);
		dialog.showMessage(message);
		dialog.setIdentifierValidator(new IInputValidator() 
		{
			public String isValid(String newText) {
				// Returning null accepts the text; the match is exact and case-sensitive, with no
				// trimming.
				return existingIds.contains(newText) ? finalMessage: null;
			}
		});
		dialog.showToggle(Messages.DuplicateIterationStateAction_10, true);
		
		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			// A blank identifier ends the action without any edit or message.
			if (newId != null && newId.trim().length() > 0) {
				try {
					// Computed before the document changes, so it still describes the source
					// element; the target path differs only in its last segment, which becomes
					// newId.
					IPath sourceIdPath = computeAttributePath(selection, "id"); //$NON-NLS-1$
					IPath targetIdPath = replaceLastAttributePathSegment(sourceIdPath, newId);
					duplicate(stateModel.getDocument(), selection.getStartOffset(), selection.getEndOffset(), newId, true, dialog.getName());
					// The document edit alone does not refresh the model tree, so the reconcile
					// must come before findElement can locate the element by targetIdPath.
					stateModel.reconcile();
					AbstractElement duplicatedStateElement = findElement(stateModel.getModelRoot(), targetIdPath, "id"); //$NON-NLS-1$
					removeCurrentIterationSetting(stateModel.getDocument(), duplicatedStateElement);
					removeProjectDevelopmentLineSetting(stateModel.getDocument(), duplicatedStateElement);
					if (dialog.getToggleState()) {
						TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
						if (teamConfiguration != null) {
							AbstractElement specification = findElement(teamConfiguration, sourceIdPath, "id"); //$NON-NLS-1$
							if (specification != null) {
								// handleName is false, so in the settings document only the id
								// attribute of the element is rewritten.
								duplicate(getSettingsModelHandle().getDocument(), specification.getStartOffset(), specification.getEndOffset(), newId, false, null);
							}
						}
					}
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					ErrorDialog.openError(getShell(), Messages.DuplicateIterationStateAction_11, 
						null, 
						new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DuplicateIterationStateAction_12, e)); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Adds the id of every development line in the state model; lines with a null id are skipped.
	 * The list holds ids despite the parameter name.
	 */
	private void computeDevelopmentLineIds(ProcessStateModelHandle stateModel, List existingNames) {
		ProcessStateModel model = stateModel.getProcessStateModel();
		IDevelopmentLineState[] lines = model.getDevelopmentLineStates();
		for (int i = 0; i < lines.length; i++) {
			String lineId = lines[i].getId();
			if (lineId != null) {
				existingNames.add(lineId);
			}
		}
	}

	/**
	 * Peers are the parent's child iterations, or the development line's iterations when there is
	 * no parent. The selected iteration is among them, so its current id is rejected too.
	 */
	private void computePeerIterationIds(IIterationState iteration, List existingIds) {
		IIterationState[] peers;
		IIterationState parentIteration = iteration.getParentIteration();
		if (parentIteration != null) {
			peers = parentIteration.getChildIterations();
		}
		else {
			peers = iteration.getDevelopmentLine().getIterations();
		}
		for (int i = 0; i < peers.length; i++) {
			String peerId = peers[i].getId();
			if (peerId != null) {
				existingIds.add(peerId);
			}
		}
	}

	/**
	 * First pass copies the text from startOffset to endOffset and inserts it, together with a
	 * line delimiter and indent, at startOffset, so two identical elements sit on separate lines.
	 * Second pass rewrites attributes in the region copySourceEdit reports after the first pass.
	 */
	private void duplicate(IDocument document, int startOffset, int endOffset, String newId, boolean handleName, final String newName) throws BadLocationException {
		int line = document.getLineOfOffset(startOffset);
		int lineOffset = document.getLineOffset(line);
		// The text between the start of the line and the element is kept as indent only if it is
		// all whitespace. For example "\t\t<iteration" keeps "\t\t", while "<a><iteration" gives
		// "".
		String indent = document.get(lineOffset, startOffset - lineOffset);
		if (indent.trim().length() != 0) {
			indent = ""; //$NON-NLS-1$
		}
		indent = TextUtilities.getDefaultLineDelimiter(document) + indent;
		CopyTargetEdit copyTargetEdit = new CopyTargetEdit(startOffset);
		CopySourceEdit copySourceEdit = new CopySourceEdit(startOffset, endOffset - startOffset, copyTargetEdit);
		MultiTextEdit textEdit = new MultiTextEdit();
		textEdit.addChildren(new TextEdit[] {copyTargetEdit, copySourceEdit, new InsertEdit(startOffset, indent)});
		textEdit.apply(document);
		
		textEdit = new MultiTextEdit();
		startOffset = copySourceEdit.getOffset();
		endOffset = startOffset + copySourceEdit.getLength();
		int tagEnd = startOffset;
		// Stops at the first '>' so that only the start tag is searched and attributes of nested
		// child elements are never matched. If no '>' exists in the region, tagEnd ends at
		// endOffset.
		while (tagEnd < endOffset && '>' != document.getChar(tagEnd)) {
			tagEnd++;
		}
		// For a self-closing tag such as <iteration id="a"/> starting at 0, '>' is at 18 and
		// tagEnd moves back to 17, so any inserted attribute lands before "/>".
		if (tagEnd > startOffset && '/' == document.getChar(tagEnd - 1)) {
			tagEnd--;
		}
		// Group 2 is the double-quoted attribute value; quotes and angle brackets cannot occur in
		// it, and single-quoted values do not match.
		Pattern pattern = Pattern.compile("(id\\s*=\\s*)\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(document.get(startOffset, tagEnd - startOffset));
		if (matcher.find()) {
			// Matcher positions are relative to the extracted substring, so startOffset is added
			// to get document offsets.
			int nameStart = startOffset + matcher.start(2);
			int nameEnd = startOffset + matcher.end(2);
			textEdit.addChild(new ReplaceEdit(nameStart, nameEnd - nameStart, newId));
		}
		if (handleName) {
			pattern = Pattern.compile("(name\\s*=\\s*)\"([^\"<>]*)\"", Pattern.MULTILINE); //$NON-NLS-1$
			matcher = pattern.matcher(document.get(startOffset, tagEnd - startOffset));
			if (matcher.find()) {
				String name = newName;
				// A blank dialog name is replaced by the new id when a name attribute already
				// exists.
				if (name == null || name.trim().length() == 0) {
					name = newId;
				}
				int nameStart = startOffset + matcher.start(2);
				int nameEnd = startOffset + matcher.end(2);
				textEdit.addChild(new ReplaceEdit(nameStart, nameEnd - nameStart, name));
			}
			else {
				// With no name attribute present, one is added only for a non-blank name; a blank
				// name leaves the tag without one.
				if (newName != null && newName.trim().length() > 0) {
					final StringBuffer buffer = new StringBuffer();
					buffer.append(" "); //$NON-NLS-1$
					buffer.append("name"); //$NON-NLS-1$
					buffer.append("=\""); //$NON-NLS-1$
					buffer.append(newName);
					buffer.append("\""); //$NON-NLS-1$
					// Inserts text of the form ` name="X"` at tagEnd, just before '>' or "/>".
					textEdit.addChild(new InsertEdit(tagEnd, buffer.toString()));
				}
			}
		}
		// Both child edits were computed against the same document state and touch different
		// attributes, so applying them together keeps each offset valid.
		textEdit.apply(document);
	}

}
