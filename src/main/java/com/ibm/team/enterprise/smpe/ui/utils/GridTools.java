/*
 * Static helpers that add filler labels, horizontal separators and bold subtitles to SWT
 * composites laid out with GridData, some created through a FormToolkit so they take its styling;
 * the shorter overloads forward to the fuller ones with default values.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("nls")
public class GridTools {

	public static void createPlaceholder(Composite composite){
		createPlaceholder(composite, 0, SWT.DEFAULT);
	}

	public static void createPlaceholder(Composite composite, int hWidth){
		createPlaceholder(composite, hWidth, SWT.DEFAULT);
	}

	public static void createPlaceholder(Composite composite, int hWidth, int hHeight){
		Label label = new Label(composite, SWT.NONE);
		label.setText("");
		// The empty label only fills a grid cell; its size hints decide how much room that cell
		// reserves, aligned to the start and centred vertically.
		GridDataFactory.fillDefaults().hint(hWidth, hHeight).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
	}

	public static void createSeparator(Composite composite){
		createSeparator(composite, 1);
	}

	/**
	 * The separator spans hSpan columns and grabs spare horizontal space, so it stretches across
	 * the row; the one-argument overload uses a span of 1.
	 */
	public static void createSeparator(Composite composite, int hSpan){
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = hSpan;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int hspan){
		createSpacer(toolkit, parent, height, hspan, false);
	}

	/**
	 * heightHint fixes the spacer's height and the span lets it cover several columns, for example
	 * hspan 2 to fill a whole two-column row.
	 */
	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int hspan, boolean doBackground){
		Label label = toolkit.createLabel(parent, "");
		if (doBackground) label.setBackground(Display.getCurrent().getSystemColor(22));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = hspan;
		gridData.heightHint = height;
		label.setLayoutData(gridData);
	}

	public static void createSubtitle(FormToolkit toolkit, Composite parent, String text, int hSpan){
		Label label = toolkit.createLabel(parent, text, SWT.LEFT);
		label.setBackground(Display.getCurrent().getSystemColor(22));
		// The bold font is built from the first FontData entry of the label's current font,
		// keeping its name and height.
		FontData data = label.getFont().getFontData()[0];
		Font font = new Font(Display.getCurrent(), new FontData(data.getName(), data.getHeight(), SWT.BOLD));
		label.setFont(font);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = hSpan;
		label.setLayoutData(gridData);
	}

}
