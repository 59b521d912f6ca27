/*
 * Builds an installer custom panel that shows two description lines and one checkbox, and keeps
 * the choice in the user data key for enabling SSO. A ticked box stores "true" and a cleared box
 * stores "false", which is also the default. The panel asks for a refresh each time it is shown.
 */
package com.ibm.team.install.jfs.app.sso.panel;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.install.jfs.app.sso.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;

public class SSOOptions extends TemplateCustomPanel {

	/**
	 * Defaults to "false", so SSO stays off unless the user ticks the box.
	 */
	private final UserData SSOUserData = createUserData("user.com.ibm.team.install.jfs.sso.oidc.enable", "Enable JSA-SSO") //$NON-NLS-1$ //$NON-NLS-2$
			.defaultValue("false"); //$NON-NLS-1$

	public SSOOptions() {
		super(Messages.PanelName);
	}

	@Override
	public void createWidgets(TemplateWidgetContainer parentContainer) {
		// describe what the panel does
		parentContainer.createLabel(Messages.PanelDescription);
		parentContainer.createLabel(Messages.PanelDescription2).style(TemplateConstants.LabelStyle.BOLD);
		// The Checkbox Selection for enabling SSO
		parentContainer.createCheckBox(SSOUserData, Messages.SSOPanel_EnableSSOSelection, "true")//$NON-NLS-1$
				.consoleKey('E').deselectedValue("false").triggerUpdate(true); //$NON-NLS-1$ 
	}

	@Override
	public void updateWidgets(UserData userData) {}

	@Override
	public boolean updateWidgetsOnVisible() {
		return true;
	}

	@Override
	public void validate(IProgressMonitor monitor) {

	}
}
