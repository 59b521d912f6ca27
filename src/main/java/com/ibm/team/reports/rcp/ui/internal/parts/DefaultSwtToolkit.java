/*
 * A FormToolkit set up for plain SWT use: a null background and a bordered style. Its buttons take
 * the toolkit's orientation and are adapted for both focus and keyboard tracking.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultSwtToolkit extends FormToolkit {
	public DefaultSwtToolkit() {
		// Uses the current display, so it must be called on the UI thread.
		this(Display.getCurrent());
	}

	public DefaultSwtToolkit(Display display) {
		super(display);
		// establish transparency
		setBackground(null);
		setBorderStyle(SWT.BORDER);
	}
	
	public void adapt(Composite composite) {
		super.adapt(composite);
	}

	public Button createButton(Composite parent, String text, int style) {
		Button button = new Button(parent, style | getOrientation());
		// A null text leaves the button without a label.
		if (text != null) {
			button.setText(text);
		}
		adapt(button, true, true);
		return button;
	}

}
