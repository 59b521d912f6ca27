// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.ui.extensions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

import com.ibm.cic.common.ui.wizards.ISkippableWizardPage;

/**
 * A wizard page of the agent's install wizard, written against the wizard directly. The agent
 * gives it its data ({@link #setInitializationData}) before it creates the control, asks
 * {@link #evalPageEntry} whether to show it, and calls {@link #performFinish} when the user goes
 * on from it.
 */
public abstract class AbstractAgentWizardPage extends WizardPage implements ISkippableWizardPage {

	private IAdaptable initializationData;

	protected AbstractAgentWizardPage() {
		this(AbstractAgentWizardPage.class.getName());
	}

	protected AbstractAgentWizardPage(String pageName) {
		super(pageName);
		setTitle(pageName);
	}

	protected AbstractAgentWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Called by the agent before the page is created.
	 */
	public void setInitializationData(IAdaptable initializationData) {
		this.initializationData = initializationData;
	}

	public IAdaptable getInitializationData() {
		return initializationData;
	}

	/**
	 * A page is shown unless it says otherwise.
	 */
	public EvalStatus evalPageEntry() {
		return EvalStatus.EVAL_STOP;
	}

	public abstract IStatus performFinish(IProgressMonitor monitor);
}
