/*
 * Renames an iteration or development line in the process state text and carries the new id to the
 * matching element in the process specification text. run reads the current id and name from the
 * selected state element and lets the user edit them in NameDialog. It then rewrites the state
 * document and, through a path computed for the id attribute, the specification document. Both
 * documents are edited directly as text through changeAttribute.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class EditIterationAction extends ProcessSourceAction {

	public EditIterationAction(TreeViewer viewer, IProcessModelProvider modelProvider) {
		super(Messages.EditIterationAction_0, viewer, modelProvider);
		setToolTipText(Messages.EditIterationAction_1);
	}
	
	public void run() {
		// Without a state model handle there is no document to edit, so the action does nothing.
		if (getStateModelHandle() == null) return;
		AbstractElement selection = getSelectedElement();
		if (selection != null) {
			String id = null;
			String name = null;
			String title = null;
			String helpContextId = null;
			if (selection instanceof IIterationState) {
				IIterationState iteration = (IIterationState) selection;
				id = iteration.getId();
				name = iteration.getIterationName();
				title = Messages.EditIterationAction_2;
				helpContextId = "com.ibm.team.process.ide.ui.csh_template_edit_iteration"; //$NON-NLS-1$
			}
			else if (selection instanceof IDevelopmentLineState) {
				IDevelopmentLineState line = (IDevelopmentLineState) selection;
				id = line.getId();
				name = line.getDevelopmentLineName();
				title = Messages.EditIterationAction_3;
				helpContextId = "com.ibm.team.process.ide.ui.csh_template_edit_dev_line"; //$NON-NLS-1$
			}
			// id stays null for any other element type, which ends the action before a dialog
			// opens.
			if (id == null) return;
			
			NameDialog dialog = 
				new NameDialog(getShell(), title, id, name, helpContextId);

			if (dialog.open() == Window.OK) {
				String newId = dialog.getIdentifier(); 
				if (newId != null && newId.trim().length() > 0) {
					try {
						// The state document is changed first; a BadLocationException there skips
						// the specification update and is logged and shown instead.
						updateProcessState(selection, "id", newId, "name", dialog.getName());   //$NON-NLS-1$//$NON-NLS-2$
						IPath idPath = computeAttributePath(selection, "id");	 //$NON-NLS-1$
						updateProcessSpecification(idPath, "id", newId); //$NON-NLS-1$
					} catch (BadLocationException e) {
						ProcessIdeUIPlugin.getDefault().log(e);
						ErrorDialog.openError(getShell(), Messages.EditIterationAction_4, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.EditIterationAction_5, e)); //$NON-NLS-1$
					}					
				}
			}
		}
	}
	
	private void updateProcessState(AbstractElement element, String idAttribute, String idAttributeValue, String nameAttribute, String nameAttributeValue) throws BadLocationException {
		MultiTextEdit textEdit = new MultiTextEdit();
		IDocument document = getStateModelHandle().getDocument();
		TextEdit renameEdit = changeAttribute(document, element, idAttribute, idAttributeValue, false);
		if (renameEdit != null) {
			textEdit.addChild(renameEdit);
		}
		// A blank name falls back to the new id, so id 'sprint2' with an empty name writes
		// 'sprint2' into both attributes.
		if (nameAttributeValue == null || nameAttributeValue.trim().length() == 0) {
			nameAttributeValue = idAttributeValue;
		}
		renameEdit = changeAttribute(document, element, nameAttribute, nameAttributeValue, true);
		if (renameEdit != null) {
			textEdit.addChild(renameEdit);
		}
		// Either changeAttribute call may return null, and the edit is applied only if at least
		// one attribute change was produced.
		if (textEdit.getChildrenSize() > 0) {
			textEdit.apply(document);
		}
	}
	
	private void updateProcessSpecification(IPath attributePath, String idAttribute, String newIdValue) throws BadLocationException {
		TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
		// Without a team configuration, or without an element at the path, the specification stays
		// unchanged.
		if (teamConfiguration == null) return;
		AbstractElement element = findElement(teamConfiguration, attributePath, idAttribute);
		if (element != null) {
			IDocument document = getSettingsModelHandle().getDocument();
			TextEdit textEdit = changeAttribute(document, element, idAttribute, newIdValue, false);
			if (textEdit != null) {
				textEdit.apply(document);
			}
		}
	}

}
