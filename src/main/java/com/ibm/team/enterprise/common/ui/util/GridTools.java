package com.ibm.team.enterprise.common.ui.util;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Provides some GridLayout manipulation shortcuts
 */
public class GridTools {

	public static void createPlaceholder(Composite composite) {
		// The height of -1 is SWT.DEFAULT, so only the width is fixed. The empty label fills one
		// grid cell so the next control moves to the next column.
		createPlaceholder(composite, 0, -1);
	}

    public static void createPlaceholder(Composite composite, int width) {
        createPlaceholder(composite, width, -1);
    }

    /**
     * The width and height are layout hints for an empty label. They reserve space but show
     * nothing.
     */
    public static void createPlaceholder(Composite composite, int width, int height) {
		Label label = new Label(composite, SWT.NONE);

		label.setText("");
		GridDataFactory.fillDefaults().hint(width, height).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
	}

	public static void createSeparator(Composite composite) {
		createSeparator(composite, 1);
	}

	public static void createSeparator(Composite composite, int horizontalSpan) {
		// A horizontal separator line. It grabs the excess width so it stretches across every
		// column it spans.
		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();

		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
	
	/**
	 * Creates a single line space across the specified width
	 * 
	 * @param toolkit
	 * @param parent
	 * @param height
	 * @param horizontalSpan
	 */
	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int horizontalSpan) {
		// This overload leaves the form toolkit's own label background unchanged.
		createSpacer(toolkit, parent, height, horizontalSpan, false);
	}
	
	/**
	 * Creates a single line space across the specified width
	 * 
	 * @param toolkit
	 * @param parent
	 * @param height
	 * @param horizontalSpan
	 * @param setBackground
	 */
	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int horizontalSpan, boolean setBackground) {
		// The spacer's size comes only from heightHint and the span. It does not grab extra space.
		Label label = toolkit.createLabel(parent, "");
		if(setBackground) {
			// Display.getCurrent returns null off the UI thread, so this must be called on the UI
			// thread.
			label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = horizontalSpan;
		gridData.heightHint = height;
		label.setLayoutData(gridData);
	}

	/**
	 * Creates a bold single line label across the specified width
	 * 
	 * @param toolkit
	 * @param parent
	 * @param text
	 * @param horizontalSpan
	 */
	public static void createSubtitle(FormToolkit toolkit, Composite parent, String text, int horizontalSpan) {
		Label label = toolkit.createLabel(parent , text , SWT.LEFT);
		
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Only the first FontData of the label's current font is used. Its name and height are
		// kept and the style is forced to bold.
		FontData fontData = label.getFont().getFontData()[0];
		Font font = new Font(Display.getCurrent(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		label.setFont(font);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = horizontalSpan;
		label.setLayoutData(gridData);
	}
}
