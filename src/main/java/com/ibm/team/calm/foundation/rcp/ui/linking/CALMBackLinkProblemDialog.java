/*
 * Shows a resizable warning dialog that lists back-link problems and lets the user pick how to go
 * on with a save. The problem strings are joined into one scrolling text box. Below it are three
 * radio buttons, each carrying a SaveStrategy as widget data, and a warning icon and note that are
 * enabled only while ignoring back links is chosen. A shared selection listener copies the chosen
 * radio's strategy into fResult, which getSaveStrategy returns. The dialog's own buttons are Save
 * and Cancel.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class CALMBackLinkProblemDialog extends MessageDialog {
	
	/**
	 * The choices offered by the three radio buttons; RETRY is preselected.
	 */
	public static enum SaveStrategy {
		RETRY, 
		IGNORE_BACKLINKS, 
		REVERT_LINKS
	}
	
	/**
	 * Strategy of the currently selected radio; it starts as RETRY and is changed only by the
	 * selection listener.
	 */
	private SaveStrategy fResult;
	
	/**
	 * Problem messages shown one per paragraph; this must be non-null, since createCustomArea
	 * calls size on it.
	 */
	private final List<String> fBackLinkProblems;

	public CALMBackLinkProblemDialog(Shell parentShell, String title, List<String> backLinkProblems) {
		// Passes no title image, and index 1 makes Cancel the default button, so pressing Enter
		// does not save.
		super(parentShell, 
				title, 
				null, 
				Messages.CALMBackLinkProblemDialog_DIALOG_DESCRIPTION,  
				MessageDialog.WARNING,
                new String []
                {
        			Messages.CALMBackLinkProblemDialog_BUTTON_SAVE,
                    IDialogConstants.CANCEL_LABEL
                }, 
                1);
		fBackLinkProblems = backLinkProblems;
		fResult = SaveStrategy.RETRY;
		// Adds SWT.RESIZE to the inherited shell style so the user can enlarge the problem list.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Reflects the last radio choice whether the user pressed Save or Cancel, so read it together
	 * with the dialog's return code.
	 */
	public SaveStrategy getSaveStrategy() {
		return fResult;
	}
	
	/**
	 * MessageDialog calls this while building the dialog area, after the constructor has set
	 * fResult, so each radio's initial selection and the warning's enabled state match that value.
	 */
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// add the text listing the back link problems
		Text text = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		
		String errorList = ""; //$NON-NLS-1$
		int count = 0;
		// Joins the messages with a blank line between them: [a, b] becomes "a\n\nb". An empty
		// list leaves the box empty.
		for (int i=0; i < fBackLinkProblems.size(); i++) {
			if (i > 0)
				errorList += "\n\n";  //$NON-NLS-1$
			errorList += fBackLinkProblems.get(i);
		}
		text.setText(errorList);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Fixes the width at 300 dialog units so that long messages wrap in the WRAP text box
		// instead of widening the dialog.
		gd.widthHint = convertHorizontalDLUsToPixels(300);
		if (count >= 8) {
			gd.heightHint = convertHeightInCharsToPixels(16);
		} else if (count < 8) {
			gd.heightHint = convertHeightInCharsToPixels(8);
		}
		text.setLayoutData(gd);

		
		// Add button to retry
		final Button retryButton = new Button(composite, SWT.RADIO);
		// Storing the strategy as widget data lets one listener serve all three radios; the
		// initial selection uses an identity comparison with fResult, which is correct because
		// enum constants are singletons.
		retryButton.setData(SaveStrategy.RETRY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		retryButton.setLayoutData(gd);
		retryButton.setText(Messages.CALMBackLinkProblemDialog_RETRY_LABEL); 
		retryButton.setSelection(fResult == retryButton.getData());
		retryButton.setFont(composite.getFont());
		
		// Add button to revert the links
		final Button revertButton = new Button(composite, SWT.RADIO);
		revertButton.setData(SaveStrategy.REVERT_LINKS);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		revertButton.setLayoutData(gd);
		revertButton.setText(Messages.CALMBackLinkProblemDialog_REVERT_LABEL); 
		revertButton.setSelection(fResult == revertButton.getData());
		revertButton.setFont(composite.getFont());

		// Add button to ignore back links
		final Button skipButton = new Button(composite, SWT.RADIO);
		skipButton.setData(SaveStrategy.IGNORE_BACKLINKS);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		skipButton.setLayoutData(gd);
		skipButton.setText(Messages.CALMBackLinkProblemDialog_SKIP_BACK_LINKS_LABEL); 
		skipButton.setSelection(fResult == skipButton.getData());
		skipButton.setFont(composite.getFont());
		
		// add the composite for the warning image and information
		Composite warningComp = new Composite(composite, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		warningComp.setLayout(gl);
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gd.horizontalIndent = convertWidthInCharsToPixels(2);
        warningComp.setLayoutData(gd);
        warningComp.setFont(composite.getFont());
		
		// add image
		final Label imageLabel = new Label(warningComp, SWT.LEFT | SWT.WRAP);
		imageLabel.setImage(Dialog.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
        imageLabel.setLayoutData(gd);
        // With RETRY as the starting strategy, the icon and the note below start out greyed.
        imageLabel.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
		
		// add text
		final Label label = new Label(warningComp, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = convertHorizontalDLUsToPixels(300);
        label.setLayoutData(gd);
		label.setText(Messages.CALMBackLinkProblemDialog_SKIP_BACK_LINKS_INFO);
		label.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
		label.setFont(warningComp.getFont());			
		
		// Add listener to track the chosen strategy and enable the warning only when back links are skipped
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				// if this is a Button update the result
				if (widget instanceof Button) {
					// SWT fires a selection event on both the radio being cleared and the one
					// being set, so only the newly selected button may overwrite fResult.
					if (((Button)widget).getSelection()) {
						fResult = (SaveStrategy) widget.getData();
    				}
				}
				// Re-evaluated on every event, so switching away from ignoring back links greys
				// the warning again.
				imageLabel.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
				label.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
			}
		};
		revertButton.addSelectionListener(listener);
		skipButton.addSelectionListener(listener);
		retryButton.addSelectionListener(listener);

		return composite;
	}
	
}
