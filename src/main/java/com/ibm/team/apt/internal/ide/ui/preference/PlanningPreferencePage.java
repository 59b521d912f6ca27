/*
 * Workbench preference page for planning that shows only a titled group holding a wrapping
 * explanatory label. It stores and reads no preferences, and init does nothing.
 */
package com.ibm.team.apt.internal.ide.ui.preference;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class PlanningPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_ID= "com.ibm.team.apt.ide.ui.planningPage"; //$NON-NLS-1$

	/**
	 * The outer composite sits at the top left without grabbing extra space, while the group fills
	 * its width. The group's two-column layout is replaced when createLabel regenerates the
	 * layout.
	 */
	protected Control createContents(Composite parent) {
        Composite composite= new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        composite.setLayout(new GridLayout());
        
        Group defaultEditorGroup = new Group(composite, SWT.NONE);
        defaultEditorGroup.setText(Messages.PlanningPreferencePage_DEFAULT_EDITOR);
        defaultEditorGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout defaultEditorGroupLayout = new GridLayout(2, false);
        defaultEditorGroup.setLayout(defaultEditorGroupLayout);
        
        createLabel(defaultEditorGroup);

		return composite;
	}

    /**
     * After adding the label, generateLayout recomputes the layout of the whole group. It uses
     * default fill settings plus extra margins built from the standard margins: the horizontal
     * margin on the left and right, and the vertical margin on the top and bottom.
     */
    private void createLabel(Composite composite) {
        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.PlanningPreferencePage_EditorSelection_MESSAGE);
        Point margins = LayoutConstants.getMargins();
        Rectangle rect = Geometry.createDiffRectangle(margins.x, margins.x, margins.y, margins.y);
        GridLayoutFactory.fillDefaults().extendedMargins(rect).generateLayout(composite);
    }

    public void init(IWorkbench workbench) {
    }
}
