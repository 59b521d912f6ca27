/*
 * Renames the selected iteration or development line state element in the process state document.
 * It also sets its name and, for development lines, whether it is the project development line. It
 * then renames the matching element under the team configuration in the settings document. run
 * opens a NameDialog with the current id and name and, on OK with a non-blank id, calls
 * updateProcessState and then updateProcessSpecification. updateProcessState gathers all state
 * edits into one MultiTextEdit and applies them together, so their offsets all refer to the same
 * document state.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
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

public class EditIterationOrDevelopmentLineStateAction extends ProcessSourceAction {

	public EditIterationOrDevelopmentLineStateAction(TreeViewer viewer, IProcessModelProvider processProvider) {
		super(Messages.EditIterationOrDevelopmentLineStateAction_0, viewer, processProvider);
		setToolTipText(Messages.EditIterationOrDevelopmentLineStateAction_1);
	}

	public void run() {
		if (getStateModelHandle() == null) {
			return;
		}
		AbstractElement selection = getSelectedElement();
		if (selection == null) {
			return;
		}

		String id = null;
		String name = null;
		String title = null;
		String helpContextId = null;
		if (selection instanceof IIterationState) {
			final IIterationState iteration = (IIterationState) selection;
			id = iteration.getId();
			// The name is passed as is, and may be null.
			name = iteration.getIterationName();
			title = Messages.EditIterationOrDevelopmentLineStateAction_2;
			helpContextId = "com.ibm.team.process.ide.ui.csh_template_edit_iteration"; //$NON-NLS-1$
		}
		else if (selection instanceof IDevelopmentLineState) {
			final IDevelopmentLineState line = (IDevelopmentLineState) selection;
			id = line.getId();
			name = line.getDevelopmentLineName();
			title = Messages.EditIterationOrDevelopmentLineStateAction_3;
			helpContextId = "com.ibm.team.process.ide.ui.csh_template_edit_dev_line"; //$NON-NLS-1$
		}
		if (id == null) {
			return;
		}
		final NameDialog dialog = new NameDialog(getShell(), title, id, name, helpContextId);
		// Only development lines show the toggle; updateProcessState acts on the toggle value only
		// for a DevelopmentLineStateElement.
		if (selection instanceof IDevelopmentLineState) {
			dialog.showToggle(Messages.EditIterationOrDevelopmentLineStateAction_6, ((IDevelopmentLineState) selection).isProjectDevelopmentLine());
		}
		
		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			if (newId != null && newId.trim().length() > 0) {
				try {
					updateProcessState(selection, "id", newId, "name", dialog.getName(), dialog.getToggleState()); //$NON-NLS-1$ //$NON-NLS-2$
					IPath idPath = computeAttributePath(selection, "id"); //$NON-NLS-1$
					updateProcessSpecification(idPath, "id", newId); //$NON-NLS-1$
				} catch (BadLocationException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					ErrorDialog.openError(getShell(), Messages.EditIterationOrDevelopmentLineStateAction_4, 
						null, 
						new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.EditIterationOrDevelopmentLineStateAction_5, e)); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Collects the id change, the name change and any project-line changes as children of one
	 * MultiTextEdit, then applies it only if at least one edit was produced.
	 */
	private void updateProcessState(AbstractElement element, String idAttribute, String idAttributeValue, String nameAttribute, String nameAttributeValue, boolean toggleState) throws BadLocationException {
		MultiTextEdit textEdit = new MultiTextEdit();
		IDocument document = getStateModelHandle().getDocument();
		TextEdit renameEdit = changeAttribute(document, element, idAttribute, idAttributeValue, false);
		if (renameEdit != null) {
			textEdit.addChild(renameEdit);
		}
		// A blank name is replaced by the new id, so for id "m2" with an empty name the name
		// attribute becomes "m2".
		if (nameAttributeValue == null || nameAttributeValue.trim().length() == 0) {
			nameAttributeValue = idAttributeValue;
		}
		renameEdit = changeAttribute(document, element, nameAttribute, nameAttributeValue, true);
		if (renameEdit != null) {			
			textEdit.addChild(renameEdit);
		}
		if (element instanceof DevelopmentLineStateElement) {
			DevelopmentLineStateElement lineState = (DevelopmentLineStateElement) element;
			// Nothing changes when the toggle matches the current flag.
			if (lineState.isProjectDevelopmentLine() != toggleState) {
				final ProcessStateModel processStateModel = (ProcessStateModel) getStateModelHandle().getModel();
				if (processStateModel != null && processStateModel.getRoot() != null) {
					if (toggleState) {
						// Clears the project-line setting starting from the model root, then marks
						// this element with projectTimeline="true", all in the same edit.
						removeProjectDevelopmentLineSetting(document, processStateModel.getRoot(), textEdit);
						changeAttribute(document, element, "projectTimeline", "true", true, textEdit); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else {
						// Unchecking removes the setting only from this element.
						removeProjectDevelopmentLineSetting(document, (DevelopmentLineStateElement) element, textEdit);
					}
				}
			}
		}
		// Skipped when changeAttribute produced no edits, leaving the document untouched.
		if (textEdit.getChildrenSize() > 0) {
			textEdit.apply(document);
		}
	}
	
	/**
	 * Does nothing when there is no team configuration or no element under it matches the id path;
	 * otherwise it rewrites only that element's id attribute in the settings document.
	 */
	private void updateProcessSpecification(IPath attributePath, String idAttribute, String newIdValue) throws BadLocationException {
		TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
		if (teamConfiguration != null) {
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
}
