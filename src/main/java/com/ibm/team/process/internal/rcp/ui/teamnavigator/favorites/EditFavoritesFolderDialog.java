package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * Prompts for a folder name. The name may not be empty and may not equal the name of any existing
 * child of the parent folder.
 */
public class EditFavoritesFolderDialog extends StatusDialog {

	/**
	 * The title of the dialog.
	 */
	private String fTitle;

	/**
	 * The message to display, or <code>null</code> if none.
	 */
	private String fMessage;

	/**
	 * The input value; the empty string by default.
	 */
	private String fResult;

	/**
	 * Input text widget.
	 */
	private Text fText;

	private final IStatus fgAlreadyExistsStatus= new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", 0, Messages.EditFavoritesFolderDialog_FAVORITE_ALREADY_EXISTS_MESSAGE, null); //$NON-NLS-1$
	/**
	 * This error status has no message text. It only blocks OK while the name is empty, without
	 * showing an error line.
	 */
	private final IStatus fgEmptyNameStatus= new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

	private HashSet<String> fNameSet= new HashSet<String>();
	/**
	 * The initial input value, or <code>null</code> if none.
	 */
	private String fDefaultText;
	
	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * Note that the dialog will have no visual representation (no widgets)
	 * until it is told to open.
	 * 
	 * @param parent the parent shell, or null to create a top-level shell
	 * @param parentFolder the folder whose children's names may not be reused
	 * @param title the dialog title, or null if none
	 * @param message the message, or null if none
	 * @param defaultText the initial input value, or null if none (equivalent to the empty string)
	 */
	public EditFavoritesFolderDialog(Shell parent, FavoritesFolder parentFolder, String title, String message, String defaultText) {
		super(parent);
		fTitle= title;
		fDefaultText= defaultText;
		if (defaultText == null) {
			fResult= ""; //$NON-NLS-1$
		} else {
			fResult= defaultText;
		}
		fMessage= message;
		
		// Sibling names are read once, here. Children added to the folder later are not checked.
		fillNameSet(parentFolder);
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
	
	
	/**
	 * Collects the exact node texts, so the duplicate check is case-sensitive and compares against
	 * untrimmed sibling names.
	 */
	private void fillNameSet(FavoritesFolder folder) {
		List<FavoritesNode> children= folder.getChildren();
		Iterator iter= children.iterator();
		while (iter.hasNext()) {
			FavoritesNode node= (FavoritesNode) iter.next();
			fNameSet.add(node.getText());
		}
	}
	
	/**
	 * @see Window#configureShell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (fTitle != null) {
			shell.setText(fTitle);
		}
	}
	
	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);
		
		// create message	
		if (fMessage != null) {
			Label label= new Label(composite, SWT.WRAP);
			label.setText(fMessage);
			GridData data= new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint= convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		
		fText= new Text(composite, SWT.SINGLE | SWT.BORDER);
		fText.setText(fDefaultText != null ? fDefaultText : ""); //$NON-NLS-1$
		// Selects the default text so that the first keystroke replaces it.
		fText.selectAll();
		fText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}
		});

		// Validates the default text before any edit, so a null or empty default starts with OK
		// disabled and a duplicate default starts with an error.
		updateStatus();
		applyDialogFont(composite);
		return composite;
	}
	
	private void updateStatus() {
		// Whitespace is trimmed before checking, so " a " collides with an existing "a", and the
		// trimmed value is what getText() returns.
		fResult= fText.getText().trim();
		if (fNameSet.contains(fResult)) {
			updateStatus(fgAlreadyExistsStatus);
		} else if ("".equals(fResult)) { //$NON-NLS-1$
			updateStatus(fgEmptyNameStatus);
		} else {
			updateStatus(Status.OK_STATUS);
		}
	}
	
	
	/**
	 * Returns the text typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getText() {
		// Returns the last validated, trimmed text. If the dialog was never opened, it returns the
		// untrimmed default, or "" when the default is null.
		return fResult;
	}
}
