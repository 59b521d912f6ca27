/*
 * Installer panel for the SSO registry option, backed by one user-data value that starts as
 * "false". In admin mode it shows a description and a checkbox that writes "true" when ticked and
 * "false" when cleared. Other users only see a description with a documentation link placeholder
 * bound in, so the value keeps its default. validate and updateWidgets do nothing.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IProgressMonitor;

public class SSOOptions extends TemplateCustomPanel {
    private final UserData SSOUserData = createUserData("user.com.ibm.team.concert.dotnet.sso.registry.enable", "Set RTC SSO Registry").defaultValue("false");

	public SSOOptions() {
			super(ResourceManager.PanelName);
	}
	public void createWidgets(TemplateWidgetContainer parentContainer) {
		if(getCustomPanelData().getAgent().isAdminMode()){
			parentContainer.createLabel(ResourceManager.PanelDescription_Admin).style(TemplateConstants.LabelStyle.LINK);
			parentContainer.createCheckBox(SSOUserData,ResourceManager.SSOPanel_EnableSSOSelection, "true").deselectedValue("false").enabled(true).triggerUpdate(true);
		} else{
			parentContainer.createLabel(ResourceManager.bind(ResourceManager.PanelDescription_NonAdmin, "@DOC_LINK_SSO@")).style(TemplateConstants.LabelStyle.LINK);
		}
		
	}
	
	public void validate(IProgressMonitor monitor) {
	}
	@Override
	public void updateWidgets(UserData userData) {
	}
}
