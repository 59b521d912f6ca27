package com.ibm.team.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A base implementation of <code>IFormPart</code> that contains a title and
 * an expansion toggle decoration. Can be used when creating standard parts that
 * must represent the two above elements in the way consistent with the rest of
 * the form.  Simplifies creating parts that contain clients that can be
 * optionally expanded or closed.
 * <p>
 * Note that if a section does not have style <code>ExpandableComposite.TWISTIE</code> 
 * the section is always expanded and must provide a mechanism to expand/collapse it if needed.
 * <p>
 * Clients may instantiate or subclass this class.
 * </p>
 */

public class TeamSectionPart extends SectionPart {
	private Control fLastFocusControl = null;

	/**
	 * Creates the part with the provided section.
	 * @param section
	 */
	public TeamSectionPart(Section section) {
		super(section);
		installActivationListener(getSection());
	}

	/**
	 * Creates the part inside the provided parent using the provided toolkit.
	 * The part will manage its own section.
	 *
	 */
	public TeamSectionPart(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
		installActivationListener(getSection());
	}
	
	/**
	 * Installed on the section by both constructors. On deactivation it records the focused
	 * control when it lies inside the section, so setFocus can return there. Focus elsewhere keeps
	 * the earlier value.
	 */
	private void installActivationListener(Control control) {

		Listener listener =
			new Listener() {

				public void handleEvent(Event event) {
					Display display= event.widget.getDisplay();
					Control focusControl= display.getFocusControl();
					if (isParent((Control)event.widget, focusControl))
						fLastFocusControl= focusControl;

				}
				// True also when child is parent itself; a null child gives false.
				private boolean isParent(Control parent, Control child) {
					while (parent != child && child != null)
						child= child.getParent();
					if (parent == child)
						return true;
					return false;
				}
			};
		control.addListener(SWT.Deactivate, listener);
	}	
	
	public void setFocus() {
		Control control = getLastFocusControl();
		if (control != null) {
			control.setFocus();
		} else {
			super.setFocus();
		}
	}
	
	/**
	 * A disposed control is dropped so setFocus falls back to the SectionPart default.
	 */
	protected Control getLastFocusControl() {
		if (fLastFocusControl!= null && fLastFocusControl.isDisposed())
			fLastFocusControl = null;
		return fLastFocusControl;
	}	
}
