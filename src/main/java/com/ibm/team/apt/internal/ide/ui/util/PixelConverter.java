package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.swt.widgets.Control;

/**
 * Converts sizes in characters and dialog units to pixels, for the font of a control (JFace's
 * converter does the work).
 */
public class PixelConverter extends org.eclipse.jface.layout.PixelConverter {

	public PixelConverter(Control control) {
		super(control);
	}
}
