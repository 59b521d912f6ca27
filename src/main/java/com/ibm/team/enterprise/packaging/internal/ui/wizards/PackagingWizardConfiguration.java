/*
 * Mutable holder for the packaging wizard's choices. It stores flags for including children,
 * including impacted objects and skipping the summary, plus include and exclude ship lists, both
 * regular and HFS. It also holds the package type, a timestamp and a UCD version name. The summary
 * page folds isIncludeChildren, isIncludeImpactedObjects and skipWISummary into its fingerprint,
 * so setting any of them before the page asks for its summary leads to a fresh query.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationWizardConfiguration;

/**
 * A bean class that represents the configuration of the Package wizard.
 * 
 */
public class PackagingWizardConfiguration extends AutomationWizardConfiguration implements IPackagingWizardConfiguration {
    /**
     * Both inclusion flags start false, so the first query sends {"false","false"} unless they are
     * set.
     */
    private boolean isIncludeChildren = false;
    private boolean includeImpactedObjects = false;
    private boolean skipWISummary;
    /**
     * Null means no ship list was given; the HFS lists below also start null.
     */
    private String includeShiplist = null;
    private String excludeShiplist = null;
    private String includeHFSShiplist;
    private String excludeHFSShiplist;
    /**
     * Package type defaults to "shiplist" until setPackageType changes it.
     */
    private String packageType = "shiplist";
    private String timestamp;
    /**
     * Exposed through getUcdVersionNamePrompt and setUcdVersionNamePrompt.
     */
    private String ucdVersionName;
    

    /**
     * Instantiates a new packaging wizard configuration.
     */
    public PackagingWizardConfiguration() {
		// Starts outside preview mode with the summary enabled.
		setPreviewMode(false);
        skipWISummary = false;
    }
    

    public boolean isIncludeChildren() {
        return isIncludeChildren;
    }


    public void setIncludeChildren(boolean isIncludeChildren) {
        this.isIncludeChildren = isIncludeChildren;
    }

    public String getIncludeShiplist() {
        return includeShiplist;
    }

    public void setIncludeShiplist(String includeShiplist) {
        this.includeShiplist = includeShiplist;
    }

    public boolean isIncludeImpactedObjects() {
        return includeImpactedObjects;
    }

    public void setIncludeImpactedObjects(boolean includeImpactedObjects) {
    	this.includeImpactedObjects = includeImpactedObjects;
    }

    public String getExcludeShiplist() {
        return excludeShiplist;
    }

    public void setExcludeShiplist(String excludeShiplist) {
        this.excludeShiplist = excludeShiplist;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }
    /**
     * Null until setTimestamp is called.
     */
    public String getTimestamp(){
        return this.timestamp;
    }
    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    public String getUcdVersionNamePrompt() {
    	return ucdVersionName;
    }
    public void setUcdVersionNamePrompt(String ucdVersionName){
    	this.ucdVersionName = ucdVersionName;
    }

    public String getIncludeHFSShiplist() {
        return includeHFSShiplist;
    }

    /**
     * The parameter name matches the regular setter, but the value goes into the HFS field.
     */
    public void setIncludeHFSShiplist(String includeShiplist) {
        this.includeHFSShiplist = includeShiplist;
    }

    public String getExcludeHFSShiplist() {
        return excludeHFSShiplist;
    }

    /**
     * Likewise writes the HFS exclude field despite the parameter name.
     */
    public void setExcludeHFSShiplist(String excludeShiplist) {
        this.excludeHFSShiplist = excludeShiplist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean skipWISummary() {
    	// When true, the summary page returns an empty root and queries nothing.
    	return skipWISummary;
    }

    public void setSkipWISummary(boolean skipWISummary) {
        this.skipWISummary = skipWISummary;
    }

}
