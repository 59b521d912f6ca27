/*
 * A modal dialog that collects an export format and a destination path. The format combo is filled
 * from the factory's exporters, sorted by label, and each label is mapped to its exporter through
 * the combo's setData. OK stays disabled while either input is blank. okPressed copies the path
 * text and the looked-up exporter into fields before the widgets are disposed, so getFileLocation
 * and getMethod return values only after OK. Browse seeds a save-file dialog with the current
 * exporter's extension filter and the current path split into folder and name.
 */
package com.ibm.team.enterprise.build.ui.data.export;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used:
 * 
 * 	- choosing the method of exporting {eg. CSV}
 * 	- choosing the file location to save the export
 * 
 * Dialog looks like:
 * 
 * |------------------------------------------|
 * | Prompt                                   |
 * | File format:    {combo                  }|
 * | Destination:    {field          } |Browse|
 * |------------------------------------------|
 * 
 */
public class ExportMetadataQueryResultDialog extends TrayDialog {

	private Combo methodCombo;

	private Text fileLocationField;
	private Button browseBtn;

	private String fileLocation;
	private IMetadataQueryResultExporter exporter;
	
	public ExportMetadataQueryResultDialog(Shell shell) {
		super(shell);
		// Adds resizing to the default shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE); // resize
		setHelpAvailable(false);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ExportMetadataQueryResultDialog_TITLE);
	}
	
	protected Control createDialogArea(Composite parent) {
		// The casts rely on the parent's dialog area using a GridLayout with GridData. It is
		// switched to three columns for the label, field and button row.
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 3;
		((GridData) composite.getLayoutData()).minimumWidth = 400;

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportMetadataQueryResultDialog_PROMPT);
		// The prompt spans all three columns.
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportMetadataQueryResultDialog_FILE_FORMAT);
		GridDataFactory.fillDefaults().applyTo(label);

		this.methodCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The combo spans two columns so it lines up with the field and the Browse button
		// together.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(methodCombo);
		// This must run after the combo exists, because it adds items to methodCombo.
		fillExporters();
		
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.ExportMetadataQueryResultDialog_DESTINATION);
		GridDataFactory.fillDefaults().applyTo(label);

		this.fileLocationField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileLocationField);
		fileLocationField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Validation runs again on every text change.
				updateButtons();
			}
		});

		this.browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.ExportMetadataQueryResultDialog_BROWSE);
		GridDataFactory.fillDefaults().applyTo(browseBtn);

		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dlg = new FileDialog(getParentShell(), SWT.SAVE);
				// The exporter is looked up by the visible label, the same key fillExporters
				// stored it under.
				IMetadataQueryResultExporter exporter = (IMetadataQueryResultExporter)methodCombo.getData(methodCombo.getText());
				if(exporter != null && exporter.getFileExtension() != null) {
					// The filter is the factory's normalised form, such as "*.csv".
					dlg.setFilterExtensions(new String[]{exporter.getFileExtension()});
				}
                String[] filePathAndName = retrieveFilePathAndName();
                if (filePathAndName[0] != null) {
                    dlg.setFilterPath(filePathAndName[0]);
                }
                if (filePathAndName[1] != null) {
                    dlg.setFileName(filePathAndName[1]);
                }
				String selectedFile = dlg.open();
				// A null result means the file dialog was cancelled, so the field keeps its text.
				if(selectedFile != null) {
					fileLocationField.setText(selectedFile);
				}
				updateButtons();
			}
		});

		return composite;
	}

	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// The OK button exists only after super.createButtonBar, and getButton would return null
		// before it. This sets the initial state, which is disabled while the destination is
		// empty.
		updateButtons();
		return buttonBar;
	}

	private void fillExporters() {
		List<IMetadataQueryResultExporter> exporters = MetadataQueryResultExporterFactory.getInstance().getAllExporters();
		
		// Sorting by label gives a stable order regardless of the map order the factory returns.
		// compareTo is case-sensitive, so upper-case labels sort first.
		Collections.sort(exporters,new Comparator<IMetadataQueryResultExporter>() {
			public int compare(IMetadataQueryResultExporter exporter1, IMetadataQueryResultExporter exporter2) {
				return exporter1.getLabel().compareTo(exporter2.getLabel());
			}
		});
		
		for(IMetadataQueryResultExporter exporter : exporters) {
			methodCombo.add(exporter.getLabel());
			// Labels act as keys. Two exporters with the same label would both be listed, but both
			// entries would map to the one stored last.
			methodCombo.setData(exporter.getLabel(), exporter);
		}
		// With no exporters, select(0) is out of range and SWT ignores it. The combo text then
		// stays empty, and validation keeps OK disabled.
		methodCombo.select(0);
	}
	
	protected void okPressed() {
		// Widget values must be read here, before super.okPressed closes the dialog and disposes
		// them.
		fileLocation = fileLocationField.getText();
		String exporterId = methodCombo.getText();
		exporter = (IMetadataQueryResultExporter)methodCombo.getData(exporterId);
		super.okPressed();
	}
	
	public String getFileLocation() {
		return fileLocation;
	}

	public IMetadataQueryResultExporter getMethod() {
		return exporter;
	}

	private void updateButtons() {
		getButton(IDialogConstants.OK_ID).setEnabled(validateInputs());
	}

	private boolean validateInputs() {
		// check for a selected export method
		if(methodCombo.getText().trim().isEmpty()) {
			return false;
		}
		
		// check for location to save file
		if(fileLocationField.getText().trim().isEmpty()) {
			return false;
		}

		return true;
	}

    /**
     * Return an array of current chosen file path and file name.
     * The array always has two elements, either can be null if not available.
     */
    private String[] retrieveFilePathAndName() {
        String filePath = null;
        String fileName = null;
        try {
            if(this.fileLocationField != null) {
                String fileLocationText = this.fileLocationField.getText();
                if (fileLocationText != null && fileLocationText.length() > 0) {
                    // With "/" as separator, "/tmp/out.csv" gives index 4, so the path is "/tmp/"
                    // and the name is "out.csv". "out.csv" gives -1, so the path is null and the
                    // name is the whole text. "/tmp/" gives a null name. "/out.csv" gives index 0,
                    // so the path stays null.
                    int index = fileLocationText.lastIndexOf(File.separator);
                    if (index > 0) {
                        filePath = fileLocationText.substring(0, index + 1);
                    }
                    if (index < fileLocationText.length() - 1) {
                        fileName = fileLocationText.substring(index + 1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the pair is returned with whatever had been set.
            Activator.getDefault().logError(e);
        }
        String[] result = {filePath, fileName};
        return result;
    }

}
