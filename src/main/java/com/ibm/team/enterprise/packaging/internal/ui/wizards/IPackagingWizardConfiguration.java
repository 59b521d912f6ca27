/*
 * Extends the automation wizard configuration with the packaging choices the wizard pages read and
 * write: child and impacted-object inclusion flags, include and exclude shiplists with separate
 * HFS variants, the package type, a timestamp, a UCD version name prompt, and whether to skip the
 * WI summary. Only accessors are declared; how values are stored and when they are read is left to
 * implementations.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.IAutomationWizardConfiguration;

/**
 * Interface to configure the new packaging definition wizard.
 * 
 *
 */
public interface IPackagingWizardConfiguration extends IAutomationWizardConfiguration {
	public boolean isIncludeChildren();

	public void setIncludeChildren(boolean isIncludeChildren);

	public boolean isIncludeImpactedObjects();

	public void setIncludeImpactedObjects(boolean isIncludeImpactedObjects);

	public String getIncludeShiplist();
	
	public void setIncludeShiplist(String includeShiplist);
	
	public String getExcludeShiplist();
	
	public void setExcludeShiplist(String excludeShiplist);

    public String getIncludeHFSShiplist();

    public void setIncludeHFSShiplist(String includeHFSShiplist);

    public String getExcludeHFSShiplist();

    public void setExcludeHFSShiplist(String excludeHFSShiplist);

	public String getPackageType();
	
	public void setPackageType(String packageType);
	
	public String getTimestamp();
	
	public void setTimestamp(String timestamp);

	public String getUcdVersionNamePrompt();
	
	public void setUcdVersionNamePrompt(String ucdVersionNamePrompt);	

	public boolean skipWISummary();
	
	public void setSkipWISummary(boolean skip);	
}
