/*
 * Helpers that add empty FormToolkit labels to a composite laid out with TableWrapLayout, either
 * as placeholders that fill a cell or as spacers that add vertical space across columns. Both
 * short spacer overloads pass into the six-argument one with alignment values 128 and 32, and the
 * shortest also uses a height of 1.
 */
package com.ibm.team.enterprise.common.ui.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Provides some TableWrap layout manipulation shortcuts
 */
public class TableWrapTools {

	public static void createPlaceholder(FormToolkit toolkit, Composite composite) {
		// The label takes the layout's default data and fills one cell.
		toolkit.createLabel(composite, "");
	}

	public static void createPlaceholder(FormToolkit toolkit, Composite composite, int width) {
		Label label = toolkit.createLabel(composite, "");
		// Uses the same value for both alignments, with one row and one column; maxWidth then caps
		// the cell at the given width.
		TableWrapData tableWrapData = new TableWrapData(128, 128, 1, 1);
		tableWrapData.maxWidth = width;
		label.setLayoutData(tableWrapData);
	}
	
	public static void createSpacer(FormToolkit toolkit, Composite parent, int horizontalSpan) {
	    // Height defaults to 1 pixel.
	    createSpacer(toolkit, parent, 128, 32, 1, horizontalSpan);		
	}
	
	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int horizontalSpan) {
        createSpacer(toolkit, parent, 128, 32, height, horizontalSpan);       
    }
	
	public static void createSpacer(FormToolkit toolkit, Composite parent, int halign, int valign, int height, int horizontalSpan) {
	    Label label = toolkit.createLabel(parent, "");
        TableWrapData tableWrapData = new TableWrapData(halign, valign, 1, horizontalSpan);
		tableWrapData.heightHint = height;
		// Caps the label at 20 pixels wide, whatever its span.
		tableWrapData.maxWidth = 20;
		label.setLayoutData(tableWrapData);
	}
}
