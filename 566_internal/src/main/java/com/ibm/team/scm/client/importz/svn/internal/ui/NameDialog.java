/*
 * Modal dialog that lets the user rename the component target of one root folder, starting from
 * the folder's current target name. Each edit in the text field copies the text into name and
 * checks it against the mapping. A name the mapping already uses is flagged with an error message,
 * unless it is the folder's own current name. getName returns the last text typed.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SimpleSVN2ComponentPathMapping;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NameDialog extends TitleAreaDialog {

	private Text nameText;
	/**
	 * Holds the folder's current target name until the first edit, and after that always mirrors
	 * the text field.
	 */
	private String name;

	private final String description;
	private final String title;
	private final SVNFolder2ProjectMappingPage.ComponentRootFolder folder;
	private final SimpleSVN2ComponentPathMapping componentMapping;

	public NameDialog(Shell parentShell, String title, String description, SVNFolder2ProjectMappingPage.ComponentRootFolder folder, SimpleSVN2ComponentPathMapping componentMapping) {
		super(parentShell);
		this.title = title;
		this.description = description;
		this.folder = folder;
		this.componentMapping = componentMapping;
		this.name = folder.getTargetName();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	public String getName() {
		return name;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		setTitle(title);
		setMessage(description);

		Composite nameComposite = new Composite(composite, SWT.NONE);
		nameComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		nameComposite.setLayout(new GridLayout(2, false));

		Label label = new Label(nameComposite, SWT.NONE);
		label.setText(SVNImportMessages.SVNFolder2ProjectMappingArea_5);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		nameText = new Text(nameComposite, SWT.BORDER | SWT.SINGLE);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateEnablements();
			}

		});
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		applyDialogFont(composite);
		// Runs after the text field and its listener exist; setText sends a modify event, so the
		// initial name is validated at once.
		initializeValues();
		return composite;
	}

	private void initializeValues() {
		// A folder without a target name leaves the field empty and shows no error.
		if (name != null) {
			nameText.setText(name);
		}
	}

	protected void updateEnablements() {
		name = nameText.getText();
		// Keeping the folder's own name is always allowed; only a change to a name held by another
		// mapping entry is flagged.
		if (!name.equals(folder.getTargetName())) {
			if (componentMapping.hasProjectNamed(name)) {
				setErrorMessage(SVNImportMessages.SVNFolder2ProjectMappingArea_0);
				return;
			}
		}
		// Clearing the message is what removes an error left by an earlier keystroke.
		setErrorMessage(null);
	}
}
