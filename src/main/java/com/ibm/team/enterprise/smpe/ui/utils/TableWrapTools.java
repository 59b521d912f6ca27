/*
 * Static helpers that add empty FormToolkit labels to TableWrapData-based layouts as placeholders
 * or spacers, with a capped width.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

@SuppressWarnings("nls")
public class TableWrapTools {

	public static void createPlaceholder(FormToolkit toolkit, Composite parent){
		toolkit.createLabel(parent, "");
	}

	public static void createPlaceholder(FormToolkit toolkit, Composite parent, int width){
		Label hSep = toolkit.createLabel(parent, "");
		TableWrapData wData = new TableWrapData(128, 128, 1, 1);
		wData.maxWidth = width;
		hSep.setLayoutData(wData);
	}
	
	public static void createSpacer(FormToolkit toolkit, Composite parent, int height, int hspan){
		// Delegates with fixed horizontal and vertical alignment values.
		createSpacer(toolkit, parent, 128, 32, height, hspan);
	}

	public static void createSpacer(FormToolkit toolkit, Composite parent, int halign, int valign, int height, int hspan){
		Label hSep = toolkit.createLabel(parent, "");
		TableWrapData wData = new TableWrapData(halign, valign, 1, hspan);
		wData.heightHint = height;
		// Whatever the span, the spacer is capped at a maximum width of 20, and heightHint sets
		// its height.
		wData.maxWidth = 20;
		hSep.setLayoutData(wData);
	}

}
