package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for choosing where to export synchronization rules.
 */
public class ExportSyncRulesDialog {
    
    /**
     * The settings to use for a synchronization rules export.
     */
    private static final String EXPORT_DIALOG_SETTINGS = "exportSyncRules"; //$NON-NLS-1$
    
    /**
     * The key to use to save dialog settings.
     */
    private static final String SETTINGS_DIRECTORY_KEY = "directoryPath"; //$NON-NLS-1$
    
    /**
     * The parent shell to use.
     */
    private final Shell fShell;
    
    /**
     * The default file name to use.
     */
    private final String fDefaultFileName;
    
    /**
     * Creates an instance.
     * 
     * @param shell The parent shell to use.
     * @param defaultFileName The default file name to use - may be <code>null</code>.
     */
    public ExportSyncRulesDialog(Shell shell, String defaultFileName) {
        fShell = shell;
        fDefaultFileName = defaultFileName;
    }
    
    /**
     * Retrieves the user chosen file.
     * 
     * @return The file - may be <code>null</code>.
     */
    public File open() {
        // Stays null on first use, so the dialogs open in their platform default location.
        String defaultDirectoryPath = null;
        IDialogSettings allSettings = InteropIdeUIPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = allSettings.getSection(EXPORT_DIALOG_SETTINGS);
        if (settings == null) {
            // Creates the section on first use so the put calls below always have a target.
            settings = allSettings.addNewSection(EXPORT_DIALOG_SETTINGS);
        } else {
            defaultDirectoryPath = settings.get(SETTINGS_DIRECTORY_KEY);
        }
        
        // With a default name, the user saves one file; without one, the user picks a directory.
        if (fDefaultFileName != null) {
            FileDialog fileDialog = new FileDialog(fShell, SWT.SAVE);
            fileDialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
            fileDialog.setFilterPath(defaultDirectoryPath);
            fileDialog.setFileName(fDefaultFileName);
            fileDialog.setText(Messages.ExportSyncRulesDialog_FILE_DIALOG_TITLE);
            String filePath = fileDialog.open();
            if (filePath == null) {
                return null;
            }
            // Remembers the chosen directory, not the file, so the next export opens there.
            settings.put(SETTINGS_DIRECTORY_KEY, fileDialog.getFilterPath());
            File file = new File(filePath);
            // The SWT save dialog does not ask about overwriting by default, so confirmation is
            // done here.
            if (file.exists()) {
                if (!MessageDialog.openConfirm(fShell, Messages.ExportSyncRulesDialog_CONFIRM_OVERWRITE_TITLE,
                        NLS.bind(Messages.ExportSyncRulesDialog_CONFIRM_OVERWRITE_MESSAGE, 
                        		file.getName(), file.getParent()))) {
                    // Declining the overwrite returns null, just like cancelling. The directory
                    // has already been remembered at this point.
                    return null;
                }
            }
            return file;
        } else {
            DirectoryDialog dirDialog = new DirectoryDialog(fShell);
            dirDialog.setText(Messages.ExportSyncRulesDialog_DIRECTORY_DIALOG_TITLE);
            dirDialog.setMessage(Messages.ExportSyncRulesDialog_DIRECTORY_DIALOG_DESCRIPTION);
            dirDialog.setFilterPath(defaultDirectoryPath);
            String dirPath = dirDialog.open();
            if (dirPath == null) {
                return null;
            }
            settings.put(SETTINGS_DIRECTORY_KEY, dirPath);
            // The returned directory is not checked for existence or writability.
            return new File(dirPath);
        }
    }
    
}
