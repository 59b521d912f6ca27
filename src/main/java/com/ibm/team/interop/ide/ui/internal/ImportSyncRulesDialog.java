/*
 * Prompts for one or more sync rules files with an SWT file dialog filtered to *.xml, opening in
 * the directory remembered from the last use. It returns the chosen files as File objects, or null
 * if the user cancels or selects nothing. A successful pick stores the directory in the plugin's
 * dialog settings for next time.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A file dialog that prompts the user for a sync rules file(s) to import.
 *
 */
public class ImportSyncRulesDialog {

	private static final String IMPORT_DIALOG_SETTINGS= "importSyncRules";  //$NON-NLS-1$
	private static final String SETTINGS_DIRECTORY_KEY= "directoryPath";  //$NON-NLS-1$
	
	public ImportSyncRulesDialog(Shell shell, boolean multi) {
		fShell = shell;
		fMulti = multi;
	}
	
	public List<File> open() {
		String defaultDirectoryPath= null;
		IDialogSettings allSettings= InteropIdeUIPlugin.getDefault().getDialogSettings();
		// On first use the section is created and no directory is remembered, so the filter path
		// stays null.
		IDialogSettings settings= allSettings.getSection(IMPORT_DIALOG_SETTINGS);
		if (settings == null) {
			settings= allSettings.addNewSection(IMPORT_DIALOG_SETTINGS);
		}
		else {
			defaultDirectoryPath= settings.get(SETTINGS_DIRECTORY_KEY);
		}
		
		FileDialog fileDialog= new FileDialog(fShell, fMulti ? SWT.MULTI : SWT.NONE);
		fileDialog.setFilterExtensions(new String[] { "*.xml" });
		fileDialog.setText(Messages.ImportSyncRulesDialog_FILE_DIALOG_TITLE);
		fileDialog.setFilterPath(defaultDirectoryPath);

		String path= fileDialog.open();
		if (path == null)
			return null;

		// getFileNames returns names relative to the filter path, so each is joined with that
		// directory; for example, directory d with names a.xml and b.xml gives d/a.xml and
		// d/b.xml.
		String[] names= fileDialog.getFileNames();
		if (names == null || names.length == 0)
			return null;

		List<File> files= new ArrayList<File>();
		String directory= fileDialog.getFilterPath();
		settings.put(SETTINGS_DIRECTORY_KEY, fileDialog.getFilterPath());
		for (String name : names) {
			files.add(new File(directory, name));
		}
		
		return files;
	}
	
	private final Shell fShell;
	private final boolean fMulti;
	
}
