/*
 * A resizable list selection dialog that swaps the base message label for a wrapping label with a
 * 450-pixel width hint. It keeps its bounds in the dialog settings of the UI plug-in.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.ui.UiPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class LineDelimiterListSelectionDialog extends ListSelectionDialog {
    /**
     * Same string as CollisionListSelectionDialog's section, so the two dialogs read and overwrite
     * the same stored bounds.
     */
    private final static String DIALOG_SETTINGS_SECTION = "CollisionListSelectionDialogSettings"; //$NON-NLS-1$

    public LineDelimiterListSelectionDialog(Shell parentShell, 
            Object input, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider, String message) {
        super(parentShell, input, contentProvider, labelProvider, message);
        // make this dialog resizable
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Copies the base label's text into a new SWT.WRAP label and disposes the original. The wider
     * hint of 450, against 300 in the collision dialog, leaves more room per line.
     */
    protected Label createMessageArea(Composite composite) {
		Label superLabel= super.createMessageArea(composite);
		String message= superLabel.getText();
		superLabel.dispose();
		Label realLabel= new Label(composite, SWT.WRAP);
		realLabel.setText(message);
		GridDataFactory.fillDefaults().grab(true, false).hint(450, -1).applyTo(realLabel);
		return realLabel;
    }
    
    /**
     * Returns the named section, adding it on first call, so Dialog can persist and restore bounds
     * across openings.
     */
    protected IDialogSettings getDialogBoundsSettings() {
        IDialogSettings settings = UiPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
        if (section == null) {
                section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
        }
        return section;
   }
}
