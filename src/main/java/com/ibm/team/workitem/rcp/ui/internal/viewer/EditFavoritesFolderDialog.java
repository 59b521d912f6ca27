/*
 * Asks for a favorites folder name and checks it on every keystroke against the names of the
 * parent folder's direct children, collected once in the constructor. Each edit trims the text
 * into fResult and sets an error status for a taken or empty name, which as a StatusDialog keeps
 * OK disabled; getText then returns the trimmed name.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditFavoritesFolderDialog extends StatusDialog {

    /**
     * Error shown when the trimmed name equals an existing sibling name.
     */
    private final IStatus fgAlreadyExistsStatus= new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.EditFavoritesFolderDialog_FAVORITE_ALREADY_EXISTS_MESSAGE, null); //$NON-NLS-1$
    /**
     * Error with an empty message: it blocks OK for a blank name without showing any text.
     */
    private final IStatus fgEmptyNameStatus= new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Names of the parent folder's direct children; matching is exact and case-sensitive, so with
     * a child named Bugs typing " Bugs " is rejected but "bugs" is accepted.
     */
    private HashSet<String> fNameSet= new HashSet<String>();
    private Text fText;
    private String fTitle;
    private String fMessage;
    private String fResult;
    private String fDefaultText;

    /**
     * Creates an input dialog with OK and Cancel buttons. Note that the dialog
     * will have no visual representation (no widgets) until it is told to open.
     */
    public EditFavoritesFolderDialog(Shell parent, FavoritesFolder parentFolder, String title, String message, String defaultText) {
        super(parent);
        fTitle= title;
        fDefaultText = defaultText;
        // A null default becomes an empty string so fText.setText gets a non-null value and the
        // first check reports an empty name.
        if (defaultText == null) {
            fResult= ""; //$NON-NLS-1$
        } else {
            fResult= defaultText;
        }
        fMessage= message;
        fillNameSet(parentFolder);
    }

    /**
     * Turns off the help control for this dialog.
     */
    public boolean isHelpAvailable() {
        return false;
    }

    private void fillNameSet(FavoritesFolder folder) {
        List<FavoritesNode> children = folder.getChildren();
        for (FavoritesNode child : children) {
            fNameSet.add(child.getText());
        }
    }
    
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (fTitle != null) {
            shell.setText(fTitle);
        }
    }

    protected Control createDialogArea(Composite parent) {
        Composite diagArea= (Composite) super.createDialogArea(parent);

        if (fMessage != null) {
            Label label= new Label(diagArea, SWT.WRAP);
            label.setText(fMessage);
            GridData data= new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
            data.widthHint= convertHorizontalDLUsToPixels(300);
            label.setLayoutData(data);
            label.setFont(parent.getFont());
        }

        fText= new Text(diagArea, SWT.SINGLE | SWT.BORDER);
        fText.setText(fResult);
        fText.selectAll();
        fText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateStatus();
            }
        });

        // Runs the check once before any typing so the default text is validated; a default
        // matching a sibling name starts with OK disabled.
        updateStatus();

        applyDialogFont(diagArea);
        return diagArea;
    }

    private void updateStatus() {
        fResult = fText.getText().trim();
        // The duplicate test runs before the empty test, so it takes precedence when both could
        // apply.
        if (fNameSet.contains(fResult)) {
            updateStatus(fgAlreadyExistsStatus);
        } else if ("".equals(fResult)) { //$NON-NLS-1$
            updateStatus(fgEmptyNameStatus);
        } else {
            updateStatus(Status.OK_STATUS);
        }

    }

    /**
     * Returns the trimmed string typed into this input dialog.
     */
    public String getText() {
        return fResult;
    }
}
