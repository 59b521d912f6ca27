package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The toolkit that parts create their widgets with. A form toolkit gives the widgets the look
 * of a form (form colours, flat borders); an SWT toolkit gives plain widgets on the default
 * background, as in a dialog.
 */
public class WidgetToolkit extends FormToolkit {

	/**
	 * Creates a toolkit with the look of a form, for the current display.
	 * 
	 * @return a new toolkit, never null
	 */
	public static WidgetToolkit createFormToolkit() {
		return new WidgetToolkit(Display.getCurrent());
	}

	/**
	 * Creates a toolkit for plain widgets on the default background, for the current display.
	 * 
	 * @return a new toolkit, never null
	 */
	public static WidgetToolkit createSwtToolkit() {
		return new DefaultSwtToolkit();
	}

	/**
	 * Creates a toolkit with the look of a form for the given display.
	 * 
	 * @param display
	 *            swt display, not null.
	 */
	public WidgetToolkit(Display display) {
		super(display);
	}
}
