// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A widget of a template panel: first a description of what to show, then, once the panel's
 * control is made, the SWT controls that show it.
 */
public abstract class TemplateWidget {

	private boolean enabled = true;
	private boolean visible = true;
	private final List<Control> controls = new ArrayList<Control>();

	boolean isEnabled() {
		return enabled;
	}

	boolean isVisible() {
		return visible;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		applyState();
	}

	void setVisible(boolean visible) {
		this.visible = visible;
		applyState();
	}

	/**
	 * Makes the SWT controls in the parent.
	 */
	abstract void render(Composite parent);

	/**
	 * Shows the current value again (after the value was changed in code).
	 */
	void refresh() {
	}

	void addControl(Control control) {
		controls.add(control);
		applyState();
	}

	private void applyState() {
		for (Control control : controls) {
			if (control.isDisposed()) {
				continue;
			}
			control.setEnabled(enabled);
			control.setVisible(visible);
			Object layoutData = control.getLayoutData();
			if (layoutData instanceof GridData) {
				((GridData) layoutData).exclude = !visible;
			}
			if (control.getParent() != null) {
				control.getParent().layout(true, true);
			}
		}
	}
}
