/*
 * Builds an options group for naming a baseline to create after import and, when the configuration
 * supports it, a checkbox for incremental baselines. The constructor creates the widgets and
 * listeners that copy each edit straight into the shared ImportConfiguration. initControls goes
 * the other way and loads the widgets from the configuration. updateEnablements makes every
 * control follow the area's enabled state.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BaselineOptions extends AbstractOptionsArea {

	private ImportConfiguration configuration;
	private Group baselineGroup;
	private Label nameLabel;
	private Text nameText;
	/**
	 * Null when the configuration does not support incremental baselines, so every later use is
	 * guarded.
	 */
	private Button createButton;

	public BaselineOptions(Composite parent, ImportConfiguration configuration) {
		super();
		this.configuration = configuration;
		this.baselineGroup = createGroup(parent,
				SCMImportMessages.BaselineOptions_0, 2);

		this.nameLabel = new Label(baselineGroup, SWT.NONE);
		nameLabel.setText(SCMImportMessages.BaselineOptions_1);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		nameText = new Text(baselineGroup, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		// Each keystroke writes the name to the configuration at once, so the configuration holds
		// the current value without a separate save step.
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String name = nameText.getText();
				// An empty field is stored as null, meaning no post-import baseline name, rather
				// than as an empty name.
				if (name.length() == 0) {
					name = null;
				}
				BaselineOptions.this.configuration
						.setPostImportBaselineName(name);
			}
		});

		// The checkbox is only created when supported, so it is never shown and createButton stays
		// null otherwise.
		if (configuration.isIncrementalBaselinesSupported()) {
			createButton = new Button(baselineGroup, SWT.CHECK);
			createButton.setText(SCMImportMessages.BaselineOptions_2);
			createButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					BaselineOptions.this.configuration
							.setCreateIncrementalBaselines(createButton
									.getSelection());
				}
			});
			// Spans both grid columns so the checkbox sits on its own row below the label and text
			// field.
			GridDataFactory.defaultsFor(createButton).grab(true, false).span(2,
					1).applyTo(createButton);
		}
	}

	@Override
	public void initControls() {
		super.initControls();
		String name = configuration.getPostImportBaselineName();
		// Reverses the listener's mapping: a null name is shown as an empty field, since the text
		// widget needs a string.
		if (name == null) {
			name = ""; //$NON-NLS-1$
		}
		nameText.setText(name);

		if (createButton != null) {
			createButton.setSelection(configuration
					.isCreateIncrementalBaselines());
		}
	}

	@Override
	protected void updateEnablements() {
		final boolean enabled = isEnabled();
		nameLabel.setEnabled(enabled);
		nameText.setEnabled(enabled);
		if (createButton != null) {
			createButton.setEnabled(enabled);
		}
	}
}
