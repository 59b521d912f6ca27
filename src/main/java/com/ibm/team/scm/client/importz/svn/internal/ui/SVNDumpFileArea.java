/*
 * Builds a group with a label, a single-line text field and a browse button for the dump file
 * path. Every edit to the field is copied into the configuration under DUMP_FILE_NAME_PROPERTY,
 * keeping the configuration in step with the field. The constructor preloads a path from the
 * configuration, but only when it names an existing regular file. Browse opens a file dialog
 * seeded with the current text.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Area that enables the user to select the name of an SVN dump file
 */
public class SVNDumpFileArea extends AbstractOptionsArea {
	/**
	 * This key is shared with the configure page for both the configuration property and the
	 * dialog settings entry.
	 */
	public final static String DUMP_FILE_NAME_PROPERTY = "com.ibm.team.scm.client.importz.svn.dumpFileName"; //$NON-NLS-1$
	private Group fileGroup;
	private Label filenameLabel;
	private Text filenameText;
	private Button browseButton;

	public SVNDumpFileArea(Composite parent, final ImportConfiguration configuration) {
		// Three columns hold the label, text field and button on one row.
		fileGroup = createGroup(parent, SVNImportMessages.SVNDumpFileArea_1, 3);
		
		filenameLabel = new Label(fileGroup, SWT.NONE);
		filenameLabel.setText(SVNImportMessages.SVNDumpFileArea_2);
		filenameLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		
		filenameText = new Text(fileGroup, SWT.SINGLE | SWT.BORDER);
		filenameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The listener is registered before the initial setDumpFileName, so a preloaded path is
		// also written back to the configuration.
		filenameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configuration.setProperty(DUMP_FILE_NAME_PROPERTY, filenameText.getText());
			}
		});

		//set default dump file name to the saved preference
		String initialPath  = (String)configuration.getProperty(SVNDumpFileArea.DUMP_FILE_NAME_PROPERTY);
		// A stale or missing path leaves the field empty, and the page then reports the empty-name
		// error.
		if (initialPath != null) {
			setDumpFileName(initialPath);
		}
		
		browseButton = new Button(fileGroup, SWT.PUSH);
		browseButton.setText(SVNImportMessages.SVNDumpFileArea_3);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				promptForFile();
			}
		});
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	}
	
	private void promptForFile() {
		FileDialog dialog = new FileDialog(fileGroup.getShell(), SWT.OPEN);

		dialog.setFileName(filenameText.getText());

		String result = dialog.open();
		// open returns null when the dialog is cancelled, leaving the field and configuration
		// unchanged.
		if (result != null) {
			filenameText.setText(result);
		}
	}
	
	public String getDumpFileName() {
		return filenameText.getText();
	}
	
	public void setDumpFileName(String path) {
		File file = new File(path);
		// Directories and nonexistent paths are silently ignored rather than shown.
		if (file.exists() && file.isFile()) {
			filenameText.setText(path);
		}
	}

	/**
	 * There is nothing to enable or disable here; the page toggles the compressed-store area
	 * instead.
	 */
	protected void updateEnablements() {
		
	}
}
