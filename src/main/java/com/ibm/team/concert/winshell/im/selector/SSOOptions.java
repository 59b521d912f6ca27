/*
 * Installer custom panel for one single-sign-on registry option, held in a single user-data entry
 * that defaults to "false". In admin mode the panel shows a description label and a checkbox bound
 * to that entry. Otherwise it shows only an explanatory label. updateWidgets and validate are
 * empty, so no input is ever rejected.
 */
package com.ibm.team.concert.winshell.im.selector;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.concert.winshell.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IProgressMonitor;

public class SSOOptions extends TemplateCustomPanel {

  private final UserData SSOUserData = createUserData("user.com.ibm.team.concert.winshell.sso.registry.enable", "Set RTC SSO Registry") //$NON-NLS-1$ //$NON-NLS-2$
  .defaultValue("false"); //$NON-NLS-1$
  
    public SSOOptions () {
        super(ResourceManager.PanelName);
    }

    @Override
    public void createWidgets(TemplateWidgetContainer parentContainer) {
        // Only administrators get the checkbox, so in a non-admin session the entry keeps its
        // "false" default.
        if (getCustomPanelData().getAgent().isAdminMode()) {
          parentContainer.createLabel(ResourceManager.PanelDescription_Admin).style(TemplateConstants.LabelStyle.LINK);
  
          // Checking writes "true" into the entry and unchecking writes "false", the same value as
          // the default.
          parentContainer.createCheckBox(SSOUserData, ResourceManager.SSOPanel_EnableSSOSelection, "true").deselectedValue("false").enabled (true).triggerUpdate(true);      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
          // The non-admin description is passed through ResourceManager.bind with the literal
          // "@DOC_LINK_SSO@" as its argument and is shown in link style.
          parentContainer.createLabel(ResourceManager.bind(ResourceManager.PanelDescription_NonAdmin, "@DOC_LINK_SSO@")).style(TemplateConstants.LabelStyle.LINK); //$NON-NLS-1$
        }
        
      }
    
      @Override
      public void updateWidgets(UserData userData) {
      }
    
      @Override
      public void validate(IProgressMonitor monitor) {
      }    

}
