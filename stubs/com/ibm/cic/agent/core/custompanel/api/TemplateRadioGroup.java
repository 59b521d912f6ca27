// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A group of choices of a template panel, bound to one user data that holds the value of the
 * chosen one.
 */
public class TemplateRadioGroup extends TemplateWidget {

	private final TemplateCustomPanel panel;
	private final TemplateCustomPanel.UserData userData;
	private final List<TemplateRadioButton> buttons = new ArrayList<TemplateRadioButton>();

	TemplateRadioGroup(TemplateCustomPanel panel, TemplateCustomPanel.UserData userData) {
		this.panel = panel;
		this.userData = userData;
	}

	public TemplateRadioButton createRadioButton(String label, String value) {
		TemplateRadioButton button = new TemplateRadioButton(panel, userData, label, value);
		buttons.add(button);
		return button;
	}

	@Override
	void render(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (TemplateRadioButton button : buttons) {
			button.render(group);
		}
		addControl(group);
	}
}
