/*
 * Describes one setup-wizard step: its id, display name, order, proxy flag and URL template.
 */
package com.ibm.team.vvc.server.core.setup;

public interface IWizardStep {
	  
	  public String getStepId();
	  
    public String getStepName();

    public int getOrder();

    public boolean getProxy();

    public String getUrl();
}
