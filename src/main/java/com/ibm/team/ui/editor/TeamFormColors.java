package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * Diverses form colors. Any team form object should color
 * its widget by taking the colors obtained by the toolkit.
 */
public class TeamFormColors extends FormColors {
	public static final String LABEL_FOREGROUND= "com.ibm.team.workitem.ide.ui.internal.editor.LABEL_FOREGROUND";  //$NON-NLS-1$

	public TeamFormColors(Display display) {
		super(display);
	}
	
	/**
	 * Create the color entries in the base class.
	 */
	protected void initializeColorTable() {
		// The base table is built first, so the title color exists when it is read below.
		super.initializeColorTable();
		// Both keys copy the title color's RGB, so toolbar and label text match the title.
		createColor("org.eclipse.ui.forms.TB_FG", getColor("org.eclipse.ui.forms.TITLE").getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		createColor(LABEL_FOREGROUND, getColor("org.eclipse.ui.forms.TITLE").getRGB()); //$NON-NLS-1$
	}
}
