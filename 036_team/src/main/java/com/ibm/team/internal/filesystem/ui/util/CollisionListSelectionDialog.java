/*
 * A resizable check-list selection dialog. It can add a button that re-checks the dialog's initial
 * element selections, swaps the message label for a wrapping one, and stores its bounds in its own
 * dialog-settings section. createDialogArea depends on the base class having already built the
 * Select All button. The new button goes into that button's parent composite.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class CollisionListSelectionDialog extends ListSelectionDialog {
    /**
     * One above IDialogConstants.CLIENT_ID (1024), the first id JFace leaves for client buttons,
     * so it cannot clash with the standard Select All and Deselect All ids.
     */
    private final static int SELECT_OUT_OF_SYNC_ID = 1025;
    private static final String SELECT_OUT_OF_SYNC_TITLE = Messages.CollisionListSelectionDialog_0;
    /**
     * LineDelimiterListSelectionDialog uses the same section name, so both dialogs share one
     * stored size and position.
     */
    private final static String DIALOG_SETTINGS_SECTION = "CollisionListSelectionDialogSettings"; //$NON-NLS-1$
    /**
     * Read only in createDialogArea, so it must be set in the constructor before the dialog opens.
     */
    private final boolean createOutOfSyncButton;

    public CollisionListSelectionDialog(Shell parentShell, 
            Object input, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider, String message, boolean createOutOfSyncButton) {
        super(parentShell, input, contentProvider, labelProvider, message);
        // make this dialog resizable
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.createOutOfSyncButton= createOutOfSyncButton;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        if (createOutOfSyncButton) {
            // The Select All button exists only after super.createDialogArea has run, so this
            // lookup has to come after that call.
            Button selectAllButton= getButton(IDialogConstants.SELECT_ALL_ID);
            Composite buttonComposite= selectAllButton.getParent();
            Button selectOutOfSyncButton = 
                createButton(buttonComposite, SELECT_OUT_OF_SYNC_ID, SELECT_OUT_OF_SYNC_TITLE, false);
            // Places the new button directly after Select All within the shared button composite.
            selectOutOfSyncButton.moveBelow(selectAllButton);
            // With no initial selections the listener would do nothing, so the button starts
            // disabled.
            if (getInitialElementSelections().isEmpty()) {
                selectOutOfSyncButton.setEnabled(false);
            }
            SelectionListener listener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (getInitialElementSelections().isEmpty()) {
                        return;
                    } else {
                        CheckboxTableViewer viewer= getViewer();
                        // Only adds checks. Items the user checked by hand stay checked, so this
                        // is not a reset to the initial state.
                        for (Iterator it = getInitialElementSelections().iterator(); it
                                .hasNext();) {
                            Object itemToSelect = it.next();
                            viewer.setChecked(itemToSelect, true);
                        }
                    }
                }
            };
            selectOutOfSyncButton.addSelectionListener(listener);
        }
        return composite;
    }
    
    /**
     * Takes the text from the label the base class built, disposes that label, and shows the text
     * in a new SWT.WRAP label, so long messages wrap instead of widening the dialog.
     */
    protected Label createMessageArea(Composite composite) {
		Label superLabel= super.createMessageArea(composite);
		String message= superLabel.getText();
		superLabel.dispose();
		Label realLabel= new Label(composite, SWT.WRAP);
		realLabel.setText(message);
		// Width hint 300 with -1 (SWT.DEFAULT) height. The label fills the horizontal space it is
		// given and grows in height as the text wraps.
		GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(realLabel);
		return realLabel;
    }
    
    /**
     * Dialog reads and writes its saved bounds here. The section is created on first use, so later
     * openings restore the last size and position.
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
