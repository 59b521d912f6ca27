/*
 * Lays out the editor header's parts in a single row. createParts asks the part factory for just
 * the name part, and createContent gives the grid one column per part and sizes each cell by that
 * part's stretch flags. Null backgrounds let the parent's colour show through.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

@SuppressWarnings("restriction")
public class QueryEditorHeaderSection extends TeamFormPartContainer {

	@Override
	public void createContent(Composite parent) {
		parent.setBackground(null);
		TeamFormPart[] parts = getParts();
		// One column per part, so the parts sit side by side; with only the name part there is one
		// column.
		GridLayout layout = new GridLayout(parts.length, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		for (TeamFormPart part : parts) {
			Control content = createPartContent(parent, part);
			// NamePart asks for horizontal but not vertical stretch, so it fills the row's width
			// at its natural height.
			content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, part.stretchHorizontally(),
					part.stretchVertically()));
			content.setBackground(null);
		}

	}

	@Override
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] { QueryEditorParts.getInstance().createPart(
				NamePart.PART_ID) };
	}
}
