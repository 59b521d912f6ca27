package com.ibm.team.build.internal.ui.teamcentral;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog to allow the user to choose the Team Central refresh interval
 */
public class BuildSectionConfigureRefreshDialog extends Dialog {

	private Composite fComposite;
	private Text fRefreshIntervalText;
	private int fRefreshIntervalMinutes;

	/**
	 * Builds a new dialog.
	 * 
	 * @param parentShell
	 *            the shell to create the dialog over.
	 * @param defaultRefreshIntevalMinutes
	 *            the refresh interval initially shown, in minutes.
	 */
	protected BuildSectionConfigureRefreshDialog(Shell parentShell,
			int defaultRefreshIntevalMinutes) {
		super(parentShell);
		fRefreshIntervalMinutes = defaultRefreshIntevalMinutes;
		// RESIZE is added to the default dialog style so the user can resize the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(
				BuildSectionMessages.BuildSectionConfigureRefreshDialog_CONFIGURE_REFRESH_DIALOG_TITLE);

		fComposite = new Composite(parent, SWT.NONE);
		fComposite.setLayout(new GridLayout(1, false));

		createRefreshIntervalComposite(fComposite);

		fComposite.layout();
		return fComposite;
	}

	private void createRefreshIntervalComposite(Composite parent) {

		Composite refreshIntervalComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		refreshIntervalComposite.setLayout(layout);

		// Allow them to refresh every X minutes
		new Label(refreshIntervalComposite, SWT.NONE)
				.setText(BuildSectionMessages.BuildSectionConfigureRefreshDialog_CONFIGURE_REFRESH_DIALOG_TEXT);

		fRefreshIntervalText = new Text(refreshIntervalComposite, SWT.BORDER);
		// The field starts with the interval given to the constructor. If the user cancels,
		// getRefreshIntervalMinutes still returns that value.
		fRefreshIntervalText.setText(Integer.toString(fRefreshIntervalMinutes));
		// The Verify listener runs before every insertion, so typed or pasted text that contains a
		// non-digit is refused as a whole.
		fRefreshIntervalText.addListener(SWT.Verify,
				createIntegerInputListener());
		GridData textGridData = new GridData();
		textGridData.widthHint = 40;
		fRefreshIntervalText.setLayoutData(textGridData);
		// The whole value is selected so that typing replaces it instead of appending to it.
		fRefreshIntervalText.selectAll();
	}

	/**
	 * Creates a Listener for validating Text widgets that will only accept
	 * integers
	 * 
	 * @return Listener
	 */
	protected Listener createIntegerInputListener() {
		return new Listener() {
			public void handleEvent(Event e) {
				// e.text is only the text being inserted. A deletion arrives with empty text, so
				// it skips the loop and is allowed.
				char[] chars = e.text.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					if (!Character.isDigit(chars[i])) {
						e.doit = false;
						return;
					}
				}
			}
		};
	}

	protected void okPressed() {
		// Save the refresh interval
		fRefreshIntervalMinutes = Integer.parseInt(getRefreshIntervalText()
				.getText());
		super.okPressed();
	}

	protected Text getRefreshIntervalText() {
		return fRefreshIntervalText;
	}

	/**
	 * Returns the value saved when OK was pressed, or the initial value if OK was never pressed.
	 */
	public int getRefreshIntervalMinutes() {
		return fRefreshIntervalMinutes;
	}
}
