/*
 * Lays out its parts one per row in a grid that fills the parent. The part list holds the single
 * part created from ConditionsPart.PART_ID. Each part's content fills its cell, takes extra space
 * according to the part's stretch flags, and uses the parent's background.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConditionsPartContainer extends TeamFormPartContainer {

	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		// The grid has the default single column, so parts stack vertically in getParts order.
		for (TeamFormPart part : getParts()) {
			Control content = createPartContent(parent, part);
			content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, part.stretchHorizontally(), part.stretchVertically()));
			content.setBackground(parent.getBackground());
		}
	}
	
	@Override
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] {
				QueryEditorParts.getInstance().createPart(ConditionsPart.PART_ID)
			};
	}
}
