// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A text field of a template panel, bound to a user data: a label, the field, and for a
 * directory a button to choose one.
 */
public class TemplateProperty extends TemplateInput<TemplateProperty> {

	private final String label;
	private TemplateConstants.TextStyle style = TemplateConstants.TextStyle.NONE;
	private String description;
	private Text text;

	TemplateProperty(TemplateCustomPanel panel, TemplateCustomPanel.UserData userData, String label) {
		super(panel, userData);
		this.label = label;
	}

	public TemplateProperty style(TemplateConstants.TextStyle style) {
		this.style = style;
		return this;
	}

	/**
	 * What the field is for: its tool tip, and the message of the directory dialog.
	 */
	public TemplateProperty description(String description) {
		this.description = description;
		return this;
	}

	@Override
	void render(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);
		boolean directory = style == TemplateConstants.TextStyle.DIRECTORY;
		GridLayout layout = new GridLayout(directory ? 3 : 2, false);
		layout.marginWidth = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label labelControl = new Label(row, SWT.NONE);
		labelControl.setText(withMnemonic(label));
		text = new Text(row, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (description != null) {
			text.setToolTipText(description);
		}
		refresh();
		text.addModifyListener(e -> userChanged(text.getText()));
		if (directory) {
			Button browse = new Button(row, SWT.PUSH);
			browse.setText("..."); //$NON-NLS-1$
			browse.addListener(SWT.Selection, e -> {
				DirectoryDialog dialog = new DirectoryDialog(browse.getShell());
				if (description != null) {
					dialog.setMessage(description);
				}
				dialog.setFilterPath(text.getText());
				String chosen = dialog.open();
				if (chosen != null) {
					text.setText(chosen);
				}
			});
		}
		addControl(row);
	}

	@Override
	void refresh() {
		if (text == null || text.isDisposed()) {
			return;
		}
		String value = getUserData().getValue();
		String shown = value == null ? "" : value; //$NON-NLS-1$
		if (!shown.equals(text.getText())) {
			text.setText(shown);
		}
	}
}
