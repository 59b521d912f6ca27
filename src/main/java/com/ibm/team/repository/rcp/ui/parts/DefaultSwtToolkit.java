package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Form toolkit that uses the default background and a border style for its widgets.
 *
 */
public class DefaultSwtToolkit extends WidgetToolkit {

    /**
     * Create a toolkit for the current display.
     */
    public DefaultSwtToolkit() {
        // Display.getCurrent returns null off the UI thread, and the display must not be null.
        this(Display.getCurrent());
    }

    /**
     * Create a new form toolkit for the specified display.
     * 
     * @param display
     *            swt display, not null.
     */
    public DefaultSwtToolkit(Display display) {
        super(display);
        // A null background makes widgets use the default background.
        setBackground(null);
        setBorderStyle(SWT.BORDER);
    }

    /**
     * Adapt a form control to the common look of the toolkit.
     * 
     * @param control
     *            control to be adapted.
     */
    public void adapt(Composite control) {
        super.adapt(control);
    }

    public Button createButton(Composite parent, String string, int style) {
        // The toolkit's orientation is added to the caller's style bits.
        Button button = new Button(parent, style | getOrientation());
        if (string != null)  button.setText(string);
        // Adapts the button with focus and keyboard tracking enabled.
        adapt(button, true, true);
        return button;
    }
}
