package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Create new iteration state action.
 * 
 */
public class CreateNewIterationStateAction extends AbstractNewSourceElementAction {
	
	/**
	 * Create a new iteration state action.
	 * 
	 * @param treeViewer the tree viewer
	 * @param modelProvider the process model provider
	 */
	public CreateNewIterationStateAction(TreeViewer treeViewer, IProcessModelProvider modelProvider) {
		super(Messages.CreateNewIterationStateAction_0, Messages.CreateNewIterationStateAction_1, treeViewer, modelProvider, "com.ibm.team.process.ide.ui.csh_template_create_iteration"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected void selectedElementsChanged(AbstractElement[] elements) {
		// A null array or any count other than one disables the action.
		setEnabled(elements != null && elements.length == 1);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getTitle() {
		return Messages.CreateNewIterationStateAction_2;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getBaseId() {
		return Messages.CreateNewIterationStateAction_4;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getBaseName() {
		return Messages.CreateNewIterationStateAction_3;
	}

	/**
	 * {@inheritDoc}
	 */
	protected List getChildren(AbstractElement selection) {
		// A null selection yields an empty list instead of null.
		if (selection != null) {
			return selection.getChildElements();
		}
		return new ArrayList();
	}
	
}
