/*
 * Dialog that asks for a wiki page name and checks it as the user types. The checks are non-blank,
 * wiki page naming rules, and no collator match with an existing page name. The OK button starts
 * disabled. Each edit of the text field runs updateStatus, which sets an error status or the OK
 * status on the StatusDialog. The text is copied into the result when the dialog closes, whatever
 * closed it, so getResult is read afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.common.wiki.WikiPath;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AttachedPageNameDialog extends org.eclipse.jface.dialogs.StatusDialog {

	/**
	 * Names that the typed name must not equal; they are compared with the collator from
	 * CollatorCache, not with String.equals.
	 */
	private List<String> fExistingPages;
	private Text fPageName;
	private String fResult;
	private final String fLabel;
	private final String fPresetName;

	/**
	 * Uses the default name label and no preset name.
	 */
	public AttachedPageNameDialog(Shell parent, List<String> pageNames) {
		this(parent, Messages.AttachedPageNameDialog_NAME_LABEL, null, pageNames);
	}
	
	public AttachedPageNameDialog(Shell parent, String label, String presetName, List<String> pageNames) {
		super(parent);
		fExistingPages = pageNames;
		fLabel = label;
		fPresetName = presetName;
		setTitle(Messages.AttachedPageNameDialog_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		result.setLayout(layout);
		
		Label label = new Label(result, SWT.NONE);
		label.setText(fLabel);
		
		fPageName = new Text(result, SWT.BORDER);
		// The preset is fully selected, so the first keystroke replaces it.
		if (fPresetName != null) {
			fPageName.setText(fPresetName);
			fPageName.selectAll();
		}
		
		// The listener is added after the preset text is set, so the preset itself does not
		// trigger validation and OK stays disabled until the user edits.
		fPageName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}
		});
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = convertWidthInCharsToPixels(60);
		fPageName.setLayoutData(gridData);
		
		UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_pages"); //$NON-NLS-1$
		
		Dialog.applyDialogFont(result);
		return result;
	}
	
	@Override
	public void create() {
		// The OK button exists only after super.create builds the button bar, so it can be
		// disabled only at this point.
		super.create();
		// set disabled initially
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	
	public String getResult() {
		return fResult;
	}
	
	@Override
	public boolean close() {
		// Reads the field before super.close disposes the widgets.
		fResult = fPageName.getText();
		return super.close();
	}
	
	private void updateStatus() {
		String message = null;
		String name = fPageName.getText().trim();

		if (name.length() == 0) {
			message = Messages.AttachedPageNameDialog_MESSAGE_MISSING_PAGENAME;
			IStatus status = new Status(IStatus.ERROR, PlanningUI.getPluginId(), 4, message, null);
			updateStatus(status);
		} else {

			// A name that still matches the preset disables OK and returns before any status is
			// set.
			if (fPresetName != null) {
				if (CollatorCache.getInstance().equals(fPresetName, name)) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					return;
				}
			}


			// isValidPageName returns null for a valid name, otherwise an error message. A valid
			// name with no duplicate leaves message null, which later yields the OK status.
			if ((message = WikiPath.isValidPageName(name)) == null) {
				// For example, typing "Notes" when the list holds "Notes" sets the duplicate error
				// and stops the scan.
				for (Iterator iterator = fExistingPages.iterator(); iterator.hasNext();) {
					String pageName = (String) iterator.next();
					if (CollatorCache.getInstance().equals(pageName, name)) {
						message = Messages.AttachedPageNameDialog_MESSAGE_DUPLICATE_PAGENAME;
						IStatus status = new Status(IStatus.ERROR, PlanningUI.getPluginId(), 4, message, null);
						updateStatus(status);
						break;
					}
				}
			} else {
				IStatus status = new Status(IStatus.ERROR, PlanningUI.getPluginId(), 4, message, null);
				updateStatus(status);
			}
		}
		// Reached with null only when the name is non-empty, differs from the preset, is valid and
		// matches no existing page.
		if (message == null) {
			updateStatus(Status.OK_STATUS);
		}
	}

	
}
