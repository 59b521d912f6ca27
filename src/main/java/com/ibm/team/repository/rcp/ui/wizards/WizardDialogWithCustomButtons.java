package com.ibm.team.repository.rcp.ui.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Variation of the classic wizard dialog that allows the caller to configure the 
 * title of the finish button
 */
public class WizardDialogWithCustomButtons extends WizardDialog {

	private boolean showProgressMonitor;
	/**
	 * Defaults to the standard JFace Finish label until setFinishButtonText is called.
	 */
	private String finishText = IDialogConstants.FINISH_LABEL;

	public WizardDialogWithCustomButtons(Shell parentShell, IWizard newWizard, boolean showProgressMonitor) {
		// This constructor passes false for isModal, so the dialog is modeless and resizable.
		this(parentShell, newWizard, showProgressMonitor, false);
	}
	
	/**
	 * Create a wizard dialog with the given parent and wizard. 
	 * @param parentShell shell for dialog parent
	 * @param newWizard wizard to run
	 * @param showProgressMonitor whether the progress monitor is shown
	 * @param isModal whether the dialog is modal; otherwise it is modeless and resizable
	 */
	public WizardDialogWithCustomButtons(Shell parentShell, IWizard newWizard, 
			boolean showProgressMonitor,
					boolean isModal) {
		super(parentShell, newWizard);
		// The shell style is replaced rather than extended, leaving out modal flags while adding
		// resize and maximize and keeping the default orientation.
		if (!isModal)
			this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | getDefaultOrientation());
		this.showProgressMonitor = showProgressMonitor;
	}

	/**
	 * Set the finish button text
	 * @param text text to use for the finish button
	 */
	public void setFinishButtonText(String text) {
		this.finishText = text;
		// Before the button bar exists there is no button yet; the stored text is applied later in
		// createButtonBar.
		updateFinishButton();
	}
	
	private void updateFinishButton() {
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			finishButton.setText(finishText);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createButtonBar(Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);
		// Runs after super creates the buttons, so text set before opening reaches the finish
		// button.
		updateFinishButton();
		return result;
	}
	
	/**
	 * Create the progress monitor control for this dialog. If the progress monitor
	 * is not shown, the returned part takes up no space.
	 * @param parent the composite that contains the progress monitor
	 * @param pmlayout the layout for the progress monitor
	 * @return ProgressMonitorPart that is a valid result of this method
	 */
	protected ProgressMonitorPart createProgressMonitorPart(
			Composite parent, GridLayout pmlayout) {
		if (!showProgressMonitor) {
			// A part is still returned, but with zero size in both computeSize forms, so it takes
			// no space in the layout.
			return new ProgressMonitorPart(parent, pmlayout) {
				public Point computeSize(int hint, int hint2) {
					return new Point(0, 0);
				}

				public Point computeSize(int hint, int hint2, boolean changed) {
					return new Point(0, 0);
				}
			};

		}
		return super.createProgressMonitorPart(parent, pmlayout);

	}
}
