/*
 * Shows a dialog that asks for a release name, a build tag and a private flag, starting from a
 * default name given by the caller. Listeners copy each widget's value into a private field as the
 * user edits. Because of this, the getters still answer after the dialog closes and its widgets
 * are gone. The tag is stored with spaces turned into underscores, and OK is enabled only while
 * the name is non-empty.
 */
package com.ibm.team.build.internal.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateReleaseDialog extends Dialog {

	protected Text fReleaseNameText;

	protected Text fBuildTagText;

	protected Button fPrivateButton;

	private String fReleaseName;
	
	/**
	 * Always overwritten by the constructor, so this empty value is never what getBuildTag
	 * returns.
	 */
	private String fBuildTag = ""; //$NON-NLS-1$

	/**
	 * Starts false, matching the checkbox, which is created unchecked.
	 */
	private boolean fIsPrivate;

	/**
	 * defaultReleaseName must not be null, since replace is called on it; a default of "Release 1
	 * 2" keeps that name and starts the tag as "Release_1_2".
	 */
	public CreateReleaseDialog(Shell parentShell, String defaultReleaseName) {
		super(parentShell);
		fReleaseName = defaultReleaseName;
		fBuildTag = defaultReleaseName.replace(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	public String getReleaseName() {
		return fReleaseName;
	}
	
	public String getBuildTag() {
		return fBuildTag;
	}

	public boolean isReleasePrivate() {
		return fIsPrivate;
	}

	/**
	 * Builds a two-column grid in which labels take the first column and text fields fill the
	 * second; the description, the spacer rows and the checkbox span both columns.
	 */
	protected Control createDialogArea(Composite parent) {		
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
		dialogAreaComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		dialogAreaComposite.setLayoutData(gridData);
	
		createLabel(dialogAreaComposite, BuildUIDialogMessages.CreateReleaseDialog_DESCRIPTION, null);

		//	Add blank line
		Label label = new Label(dialogAreaComposite, SWT.NONE);
		gridData = new GridData();
  		gridData.horizontalSpan = 2;
  		gridData.heightHint = 10;
		label.setLayoutData(gridData);

		label = new Label(dialogAreaComposite, SWT.NONE);
		label.setText(BuildUIDialogMessages.CreateReleaseDialog_RELEASE_NAME); 
		label.setToolTipText(BuildUIDialogMessages.CreateReleaseDialog_RELEASE_NAME_TOOLTIP);
		label.setLayoutData(new GridData());

		fReleaseNameText = new Text(dialogAreaComposite, SWT.BORDER);
		fReleaseNameText.setText(fReleaseName);
		fReleaseNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener is added after setText, so filling in the default does not fire it; firing
		// it here would call getButton before the OK button exists.
		fReleaseNameText.addModifyListener(getNameTextModifyListener());
		fReleaseNameText.selectAll();
		
		label = new Label(dialogAreaComposite, SWT.NONE);
		label.setText(BuildUIDialogMessages.CreateReleaseDialog_BUILD_TAG);
		label.setToolTipText(BuildUIDialogMessages.CreateReleaseDialog_BUILD_TAG_TOOLTIP);
		label.setLayoutData(new GridData());

		fBuildTagText = new Text(dialogAreaComposite, SWT.BORDER);
		fBuildTagText.setText(fBuildTag);
		fBuildTagText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fBuildTagText.addModifyListener(getTagTextModifyListener());

		//	Add blank line
		label = new Label(dialogAreaComposite, SWT.NONE);
		gridData = new GridData();
  		gridData.horizontalSpan = 2;
  		gridData.heightHint = 10;
		label.setLayoutData(gridData);

		fPrivateButton = new Button(dialogAreaComposite, SWT.CHECK);
		fPrivateButton.setText(BuildUIDialogMessages.CreateReleaseDialog_PRIVATE);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		fPrivateButton.setLayoutData(gridData);
		fPrivateButton.addSelectionListener(getPrivateButtonListener());

		applyDialogFont(dialogAreaComposite);
		
		fReleaseNameText.setFocus();
		// An empty default starts the dialog with OK disabled, the same rule the name listener
		// applies on each edit.
		if (fReleaseNameText.getText().equals("")) { //$NON-NLS-1$
			Button okButton = getButton(IDialogConstants.OK_ID);
			// The button bar may not exist yet while the dialog area is built
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		}

		return dialogAreaComposite;
	}

	/**
	 * Keeps fReleaseName in step with the field and enables OK only while the text has at least
	 * one character; it relies on the OK button existing by the time the user types.
	 */
	private ModifyListener getNameTextModifyListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fReleaseName = fReleaseNameText.getText();
				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(fReleaseNameText.getText().length() > 0);
			}
		};
	}

	protected ModifyListener getTagTextModifyListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only the stored tag is converted, so typing "v 2" leaves "v 2" on screen and
				// "v_2" for getBuildTag; tabs and other whitespace are kept.
				fBuildTag = fBuildTagText.getText().replace(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}
	
	protected SelectionListener getPrivateButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsPrivate = fPrivateButton.getSelection();
			}
		};
	}

	/**
	 * Passing null for color gives the default foreground, as the description label does.
	 */
	protected Label createLabel(Composite composite, String text, Color color) {
		Label label = new Label(composite, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		label.setText(text);
		label.setForeground(color);
		return label;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(BuildUIDialogMessages.CreateReleaseDialog_TITLE);
	}

}
