// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box of a template panel, bound to a user data: checked, the data takes the selected
 * value; unchecked, the deselected one.
 */
public class TemplateCheckBox extends TemplateInput<TemplateCheckBox> {

	private final String label;
	private final String selectedValue;
	private String deselectedValue = ""; //$NON-NLS-1$
	private Button button;

	TemplateCheckBox(TemplateCustomPanel panel, TemplateCustomPanel.UserData userData, String label, String selectedValue) {
		super(panel, userData);
		this.label = label;
		this.selectedValue = selectedValue;
	}

	public TemplateCheckBox deselectedValue(String value) {
		this.deselectedValue = value;
		return this;
	}

	@Override
	void render(Composite parent) {
		button = new Button(parent, SWT.CHECK | SWT.WRAP);
		button.setText(withMnemonic(label));
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		refresh();
		button.addListener(SWT.Selection, e -> userChanged(button.getSelection() ? selectedValue : deselectedValue));
		addControl(button);
	}

	@Override
	void refresh() {
		if (button == null || button.isDisposed()) {
			return;
		}
		String value = getUserData().getValue();
		button.setSelection(selectedValue != null && selectedValue.equals(value));
	}
}
