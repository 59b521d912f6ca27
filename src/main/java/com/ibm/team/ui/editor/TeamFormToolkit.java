package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The form toolkit of team form editors ({@link TeamFormEditor#createToolkit(Display)}). Its widgets
 * take the team form colors ({@link TeamFormColors}); editors that need their own widgets subclass
 * it.
 */
public class TeamFormToolkit extends FormToolkit {

	/**
	 * Creates a toolkit with its own team form colors for the given display. The colors are not
	 * shared, so disposing the toolkit disposes them.
	 * 
	 * @param display
	 *            the display the widgets are created on
	 */
	public TeamFormToolkit(Display display) {
		super(new TeamFormColors(display));
	}

	/**
	 * Creates a toolkit that uses the given form colors, which may be shared between toolkits.
	 * 
	 * @param colors
	 *            the form colors to use
	 */
	public TeamFormToolkit(FormColors colors) {
		super(colors);
	}
}
