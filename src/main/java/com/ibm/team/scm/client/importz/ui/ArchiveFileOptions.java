/*
 * Options group for the archive file an import writes or reads: either a temporary archive that is
 * deleted afterwards or a named file, with a filename field and a browse button. Radio and text
 * changes write straight into the shared ImportConfiguration. A configuration listener registered
 * in the constructor keeps the radios and enablement in step with later changes until the parent
 * composite is disposed. initControls copies configuration values into the widgets, and both
 * setEnabled and configuration changes rerun updateEnablements.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class ArchiveFileOptions extends AbstractOptionsArea {

	private Text filenameText;
	private Group fileGroup;
	private final ImportConfiguration configuration;
	private Button useTempArchiveOption;
	private Button useCustomFileOption;
	private Button browseButton;
	private Label filenameLabel;
	/**
	 * Changed only through setEnabled; starts true so that only the history setting can disable
	 * the group at first.
	 */
	private boolean enabled = true;
	
	public ArchiveFileOptions(Composite parent, final ImportConfiguration configuration) {
		this.configuration = configuration;
		
		fileGroup = createGroup(parent, SCMImportMessages.ArchiveFileOptions_0, 3);

		// When importing from an archive the temporary and custom radios are not created, so both
		// fields stay null and only the filename row is shown.
		if (!configuration.isImportFromArchive()) {
			
			useTempArchiveOption = new Button(fileGroup, SWT.RADIO);
			useTempArchiveOption.setText(SCMImportMessages.ArchiveFileOptions_1);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.horizontalSpan = 3;
			useTempArchiveOption.setLayoutData(data);
			useTempArchiveOption.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					configuration.setDeleteArchiveFile(useTempArchiveOption.getSelection());
				}
			});
			
			useCustomFileOption = new Button(fileGroup, SWT.RADIO);
			useCustomFileOption.setText(SCMImportMessages.ArchiveFileOptions_2);
			data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.horizontalSpan = 3;
			useCustomFileOption.setLayoutData(data);
			useCustomFileOption.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					configuration.setDeleteArchiveFile(useTempArchiveOption.getSelection());
				}
			});
		}
		
		filenameLabel = new Label(fileGroup, SWT.NONE);
		filenameLabel.setText(SCMImportMessages.ArchiveFileOptions_3);
		filenameLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
		
		filenameText = new Text(fileGroup, SWT.BORDER | SWT.SINGLE);
		filenameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Every edit updates the configuration, including the setText calls in initControls and
		// after browsing.
		filenameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configuration.setArchiveFilename(filenameText.getText());
			}
		});
		
		browseButton = new Button(fileGroup, SWT.PUSH);
		browseButton.setText(SCMImportMessages.ArchiveFileOptions_4);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				promptForFile();
			}
		});
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		// If the configuration turns deletion off while the temporary radio is selected, the
		// selection moves to the custom-file radio so the widgets match. Every property change
		// then reruns updateEnablements.
		final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("deleteArchiveFile") && !configuration.isDeleteArchiveFile() && useTempArchiveOption.getSelection()) { //$NON-NLS-1$
					useTempArchiveOption.setSelection(false);
					useCustomFileOption.setSelection(true);
				}
				updateEnablements();
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener);

		// Removal is tied to the parent's disposal so the configuration stops calling into
		// disposed widgets.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(propertyChangeListener);
			}
		});

		updateEnablements();
	}

	@Override
	public void initControls() {
		filenameText.setText(configuration.getArchiveFilename());
		if (useTempArchiveOption != null) {
			useTempArchiveOption.setSelection(configuration.isDeleteArchiveFile());
			useCustomFileOption.setSelection(!configuration.isDeleteArchiveFile());
		}
	}

	/**
	 * The group is enabled only when this area is enabled and full history is imported. Inside it,
	 * a temporary archive disables the filename row because no name is needed. With a named file
	 * and an import that is not into the workspace, the temporary option is disabled instead.
	 */
	private void updateEnablements() {
		enableGroup(fileGroup, enabled && configuration.isImportFullHistory());
		if (enabled && configuration.isImportFullHistory() && useTempArchiveOption != null) {
			if (configuration.isDeleteArchiveFile()) {
				filenameLabel.setEnabled(false);
				filenameText.setEnabled(false);
				browseButton.setEnabled(false);
			} else if (!configuration.isImportIntoWorkspace()) {
				useTempArchiveOption.setEnabled(false);
			}
		}
	}

	
	private void promptForFile() {
		// Uses an open dialog when reading an existing archive and a save dialog when writing one,
		// starting from the current name and filtering to .tar files.
		FileDialog dialog = new FileDialog(fileGroup.getShell(), configuration.isImportFromArchive() ? SWT.OPEN : SWT.SAVE);
		dialog.setFileName(filenameText.getText());
		dialog.setFilterExtensions(new String[] { "*.tar" }); //$NON-NLS-1$
		dialog.setFilterNames(new String[] { SCMImportMessages.ArchiveFileOptions_6 });
		String path = dialog.open();
		// A null path means the dialog was cancelled, so the name is left unchanged.
		if (path != null) {
			filenameText.setText(path);
		}
	}

	public void setEnabled(boolean enabled) {
		// Only a real change in state reruns updateEnablements.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			updateEnablements();
		}
	}
	
}
