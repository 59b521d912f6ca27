/*
 * Form part container holding a single part, the scope part, which it creates through
 * QueryEditorParts by its ID. createContent lays out each part's control in a one-column grid,
 * filling horizontally without taking extra vertical space.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Container used to hold the scope part
 * 
 */
public class ScopePartContainer extends TeamFormPartContainer {

	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPartContainer#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);

		TeamFormPart[] parts = getParts();
		for (TeamFormPart part : parts) {
			Control control = createPartContent(parent, part);

			GridDataFactory.fillDefaults().grab(true, false).applyTo(control);
			// A null background returns the control to its default background.
			control.setBackground(null);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPartContainer#createParts()
	 */
	@Override
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] {
				QueryEditorParts.getInstance().createPart(
						ScopePart.PART_ID) };
	}
}
