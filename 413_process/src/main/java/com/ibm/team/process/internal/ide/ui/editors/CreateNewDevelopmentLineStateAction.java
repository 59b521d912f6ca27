/*
 * Extends the generic new-source-element action to add a development line state to the process
 * state source. configureDialog shows a toggle that is preselected only if no existing state is
 * the project development line. When the toggle is on, applyAdditionalEdits adds two edits to the
 * same composite edit: removal of the old project-line setting, and a projectTimeline attribute on
 * the new element. The action ignores the tree selection and is always enabled, and getChildren
 * answers the model's development line states.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;

public class CreateNewDevelopmentLineStateAction extends AbstractNewSourceElementAction {

	
	public CreateNewDevelopmentLineStateAction(TreeViewer treeViewer, IProcessModelProvider modelProvider) {
		super(Messages.CreateNewDevelopmentLineStateAction_0, Messages.CreateNewDevelopmentLineStateAction_1, treeViewer, modelProvider, "com.ibm.team.process.ide.ui.csh_template_create_dev_line"); //$NON-NLS-1$
	}
	
	protected void configureDialog(NameDialog nameDialog) {
		boolean projectDevelopmentLineSet = false;
		IDevelopmentLineState[] lineStates = getStateModelHandle().getProcessStateModel().getDevelopmentLineStates();
		// Stops at the first state marked as project line; one such state is enough to leave the
		// toggle off.
		for (int i = 0; i < lineStates.length; i++) {
			IDevelopmentLineState lineState = lineStates[i];
			if (lineState.isProjectDevelopmentLine()) {
				projectDevelopmentLineSet = true;
				break;
			}
		}
		nameDialog.showMessage(Messages.CreateNewDevelopmentLineStateAction_5);
		// if and only if none of the development line states has been setup as project development line 
		// we will toggle this development line state to be the project development
		// timeline
		nameDialog.showToggle(Messages.CreateNewDevelopmentLineStateAction_6, !projectDevelopmentLineSet);
		super.configureDialog(nameDialog);
	}
	
	protected void applyAdditionalEdits(IDocument document, AbstractElement currentElement, NameDialog nameDialog, MultiTextEdit compositeEdit) throws MalformedTreeException, BadLocationException {
		if (nameDialog.getToggleState()) {
			ProcessStateModelHandle modelHandle = getStateModelHandle();
			ProcessStateModel processStateModel = (ProcessStateModel) modelHandle.getModel();
			// Removal is skipped when the state model or its root is missing; in that case only
			// the new attribute is written.
			if (processStateModel != null && processStateModel.getRoot() != null) {
				removeProjectDevelopmentLineSetting(document, processStateModel.getRoot(), compositeEdit);
			}
			// This goes into the same MultiTextEdit as the removal and the element creation, so
			// all of them are applied as one composite change.
			changeAttribute(document, currentElement, "projectTimeline", "true", true, compositeEdit);  //$NON-NLS-1$//$NON-NLS-2$
		}
		super.applyAdditionalEdits(document, currentElement, nameDialog, compositeEdit);
	}
	
	protected void selectedElementsChanged(AbstractElement[] elements) {
		setEnabled(true);
	}
	
	/**
	 * Returning null makes the new state independent of any tree selection.
	 */
	protected AbstractElement getSelectedElement() {
		return null;
	}
	protected String getTitle() {
		return Messages.CreateNewDevelopmentLineStateAction_2;
	}

	protected String getBaseId() {
		return Messages.CreateNewDevelopmentLineStateAction_4;
	}

	protected String getBaseName() {
		return Messages.CreateNewDevelopmentLineStateAction_3;
	}

	/**
	 * With no state model handle an empty list is returned; otherwise the result is a fixed-size
	 * view of the model's state array, so callers cannot add to it.
	 */
	protected List getChildren(AbstractElement selection) {
		List children= new ArrayList();
		ProcessStateModelHandle modelHandle = getStateModelHandle();
		if (modelHandle != null) {
			ProcessStateModel model = modelHandle.getProcessStateModel();
			return Arrays.asList(model.getDevelopmentLineStates());
		}
		return children;
	}

}
