// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.ui.extensions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page that an offering adds to the agent's install wizard. The agent gives it its data
 * ({@link #setInitializationData}) before it creates the page's control, and calls
 * {@link #performFinish} when the user goes on from it.
 */
public abstract class CustomPanel extends WizardPage {

	private CustomPanelData data;

	protected CustomPanel(String name) {
		super(name);
		setTitle(name);
	}

	/**
	 * Called by the agent before the page is created.
	 */
	public void setInitializationData(CustomPanelData data) {
		this.data = data;
	}

	public CustomPanelData getCustomPanelData() {
		return data;
	}

	public IAdaptable getInitializationData() {
		return data;
	}

	/**
	 * Done when the user leaves the page forward; a page with nothing to keep has nothing to do.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
