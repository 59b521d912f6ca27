/*
 * Builds an option group for the archive file used by an import, with a filename row of label,
 * text field and browse button. Two radio buttons above that row choose between a temporary
 * archive, which the configuration deletes, and a file the user names; they are created only when
 * the configuration is not importing from an archive. Widgets write edits straight into the
 * ImportConfiguration. A property listener on the configuration pulls changes back and recomputes
 * enablement, and it is removed when the parent composite is disposed. initControls must be called
 * after construction to load the filename and radio state.
 */
package com.ibm.team.scm.client.importz.internal.ui;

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

	public ArchiveFileOptions(Composite parent, final ImportConfiguration configuration) {
		this.configuration = configuration;

		// Three columns hold the label, text and browse button of one row.
		fileGroup = createGroup(parent,SCMImportMessages.ArchiveFileOptions_0,3);

		if (!configuration.isImportFromArchive()) {
		    // Use temp file option
		    useTempArchiveOption = new Button(fileGroup, SWT.RADIO);
		    useTempArchiveOption.setText(SCMImportMessages.ArchiveFileOptions_1);
		    GridData data = new GridData(SWT.FILL,SWT.FILL,true,false);
		    // Spanning all three columns puts each radio on its own row above the filename row.
		    data.horizontalSpan = 3;
		    useTempArchiveOption.setLayoutData(data);
		    useTempArchiveOption.addSelectionListener(new SelectionAdapter() {
		        @Override
		        public void widgetSelected(SelectionEvent e) {
		            configuration.setDeleteArchiveFile(useTempArchiveOption.getSelection());
		        }
		    });
		    // Use custom file option
		    useCustomFileOption = new Button(fileGroup, SWT.RADIO);
		    useCustomFileOption.setText(SCMImportMessages.ArchiveFileOptions_2);
            data = new GridData(SWT.FILL,SWT.FILL,true,false);
            data.horizontalSpan = 3;
		    useCustomFileOption.setLayoutData(data);
		    useCustomFileOption.addSelectionListener(new SelectionAdapter() {
		        @Override
		        public void widgetSelected(SelectionEvent e) {
		            // Reads the temp radio rather than this one, so choosing the custom radio
		            // stores deleteArchiveFile as false.
		            configuration.setDeleteArchiveFile(useTempArchiveOption.getSelection());
		        }
		    });
		}
	    // File Name Label
		filenameLabel= new Label(fileGroup, SWT.NONE);
		filenameLabel.setText(SCMImportMessages.ArchiveFileOptions_3);
		filenameLabel.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,false));
	    // File Name Text
		filenameText= new Text(fileGroup, SWT.SINGLE|SWT.BORDER);
		filenameText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		filenameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke updates the configuration, and so does each setText call made by
				// initControls or promptForFile.
				configuration.setArchiveFilename(filenameText.getText());
			}
		});
		// Browse Button
		browseButton = new Button(fileGroup, SWT.PUSH);
		browseButton.setText(SCMImportMessages.ArchiveFileOptions_4);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				promptForFile();
			}
		});
		browseButton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false));

		final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // When deleteArchiveFile is switched off elsewhere while the temp radio is still
                // selected, the radios are flipped to the custom option so the display matches the
                // configuration.
                if (event.getProperty().equals("deleteArchiveFile") && //$NON-NLS-1$
                    !configuration.isDeleteArchiveFile() &&
                    useTempArchiveOption.getSelection()) {
                    useTempArchiveOption.setSelection(false);
                    useCustomFileOption.setSelection(true);
                }
                updateEnablements();
            }
        };
		configuration.addPropertyChangeListener(propertyChangeListener);
        // Tying removal to the parent's disposal keeps the configuration from calling into
        // disposed widgets after the page closes.
        parent.addDisposeListener(new DisposeListener() {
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
		    // The two radios are set as opposites from the same flag, so exactly one ends up
		    // selected.
		    useTempArchiveOption.setSelection(configuration.isDeleteArchiveFile());
		    useCustomFileOption.setSelection(!configuration.isDeleteArchiveFile());
		}
	}

	@Override
	protected void updateEnablements() {
		// The whole group is enabled only when this area is enabled and full history is being
		// imported; the per-widget changes below then refine that state.
		enableGroup(fileGroup, isEnabled() && configuration.isImportFullHistory());
		// The radio-specific rules apply only when the radios were created, meaning the import is
		// not from an archive.
		if (isEnabled() && configuration.isImportFullHistory() && useTempArchiveOption != null) {
		    // With a temporary archive the file name is not the user's choice, so the whole
		    // filename row is greyed out.
		    if (configuration.isDeleteArchiveFile()) {
		        filenameLabel.setEnabled(false);
		        filenameText.setEnabled(false);
		        browseButton.setEnabled(false);
		    } else {
		        // disable "temp file" option if not importing into workspace
		        if (!configuration.isImportIntoWorkspace())
		            useTempArchiveOption.setEnabled(false);
		    }
		}
	}

	private void promptForFile() {
		// Importing from an archive needs an existing file to open; otherwise the user picks where
		// the archive will be saved.
		FileDialog dialog = new FileDialog(fileGroup.getShell(),
				configuration.isImportFromArchive() ? SWT.OPEN : SWT.SAVE);
		dialog.setFileName(filenameText.getText());
		dialog.setFilterExtensions(new String[] { "*.tar" }); //$NON-NLS-1$
		dialog.setFilterNames(new String[] { SCMImportMessages.ArchiveFileOptions_6});
		String path = dialog.open();
		// A cancelled dialog returns null and leaves the current name unchanged.
		if (path != null) {
			filenameText.setText(path);
		}
	}
}
