package com.ibm.team.repository.rcp.ui.wizards;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A base wizard page that makes it easier to create the context for the wizard page
 */
public abstract class BaseWizardPage extends WizardPage {

	/**
	 * Created on the first call to getUserOperationRunner and reused afterwards.
	 */
	private JobRunner operationRunner;

	/**
	 * Abstract constructor for the page class
	 * @param pageName name of the page
	 * @param title user visible title
	 * @param titleImage user visible icon
	 * @see org.eclipse.jface.dialogs.DialogPage#DialogPage(String, String, ImageDescriptor)
	 */
	protected BaseWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Returns the user operation runner to use for running operations within the wizard.
	 * 
	 * @return an operation runner that interacts with the user
	 */
	public IOperationRunner getUserOperationRunner() {
		// Every later call returns this same runner.
		if (operationRunner == null)
			operationRunner = new JobRunner(true);
		return operationRunner;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * This method creates a Composite root object and calls
	 * {@link #createBody(Composite)} to create the content below the root
	 * object.
	 * <p>
	 * Subclasses should override {@link #createBody(Composite)} to create the
	 * page body.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public final void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		// super.setControl is needed here because this class's setControl always throws.
		super.setControl(control);
		// The root is already the page control, so getControl() is non-null while createBody runs.
		createBody(control);
	}

	/**
	 * Create the body of the page.
	 * 
	 * @param parent
	 *            The composite that each control should be added to
	 */
	protected abstract void createBody(Composite parent);

	
	/**
	 * Subclasses of this class should not directly call {@link #setControl(Control)}
	 * because the control for the page should be created from the body of the page 
	 * that is defined in {@link #createBody(Composite)}.
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setControl(org.eclipse.swt.widgets.Control)
	 */
	protected final void setControl(Control newControl) {
		// Final and throwing, so subclasses cannot replace the root composite made in
		// createControl.
		throw new UnsupportedOperationException("Should not be called by subclasses");  //$NON-NLS-1$
	}
	
}
