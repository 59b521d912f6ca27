// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * One choice of a radio group: chosen, the group's user data takes its value.
 */
public class TemplateRadioButton extends TemplateInput<TemplateRadioButton> {

	private final String label;
	private final String value;
	private Button button;

	TemplateRadioButton(TemplateCustomPanel panel, TemplateCustomPanel.UserData userData, String label, String value) {
		super(panel, userData);
		this.label = label;
		this.value = value;
	}

	@Override
	void render(Composite parent) {
		button = new Button(parent, SWT.RADIO | SWT.WRAP);
		button.setText(withMnemonic(label));
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		refresh();
		button.addListener(SWT.Selection, e -> {
			if (button.getSelection()) {
				userChanged(value);
			}
		});
		addControl(button);
	}

	@Override
	void refresh() {
		if (button == null || button.isDisposed()) {
			return;
		}
		button.setSelection(value != null && value.equals(getUserData().getValue()));
	}
}
