/*
 * Builds a header row for a section: a dark gray label on the left and an empty toolbar on the
 * right that callers fill through getToolBar. The label can carry a required-field decoration.
 */
package com.ibm.team.process.ide.ui.accessgroups.dialogs;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Section header composite with a label and a toolbar.
 * 
 */
public class AccessGroupSectionHeader extends Composite {

	private ToolBar fToolbar;

	public AccessGroupSectionHeader(Composite parent, String text, boolean isRequired) {
		super(parent, SWT.NONE);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		
		// Filler toolbar that holds the header label.
		ToolBar filler = new ToolBar(this, SWT.PUSH);
		// The filler grabs all extra width, which pushes the action toolbar to the right edge.
		filler.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		layout = new GridLayout();
		layout.marginHeight = layout.marginWidth = 0;
		filler.setLayout(layout);
		
		Label label = new Label(filler, SWT.NONE);
		label.setText(text);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		// When the field is required, a standard decoration is placed at the label's top-right
		// corner.
		if (isRequired) {
			ControlDecoration decoration = new ControlDecoration(label, SWT.TOP | SWT.RIGHT);
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
			decoration.show();
		}
		
		fToolbar = new ToolBar(this, SWT.PUSH);
		// This toolbar does not grab space, so it stays sized to the items callers add.
		fToolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	}

	public ToolBar getToolBar() {
		return fToolbar;
	}
	
}
