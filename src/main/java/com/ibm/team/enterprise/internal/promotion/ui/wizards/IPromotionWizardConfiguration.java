package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.IAutomationWizardConfiguration;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Wizard options for a promotion request: flags shaping which work items and files are included,
 * plus the extra work items pulled in through "Include children".
 */
public interface IPromotionWizardConfiguration
        extends IAutomationWizardConfiguration {

	 /**
     * includeChildren name
     */
    public final static String SETTINGS_INCLUDECHILDREN_KEY = "isIncludeChildren"; //$NON-NLS-1$
    
    /**
     * includeSourceAndBinaries name
     */
    public final static String SETTINGS_SOURCEANDBINARIES_KEY = "isSourceAndBinaries"; //$NON-NLS-1$

    /**
     * Settings key for the consider-ignore-changes option; unlike the neighbouring keys it carries
     * no Javadoc of its own.
     */
    public final static String SETTINGS_CONSIDERIGNORECHANGES_KEY = "isConsiderIgnoreChanges"; //$NON-NLS-1$

    /**
     * Include Impacted Files name
     */
    public final static String SETTINGS_IMPACTEDFILES_KEY = "isIncludeImpactedFiles"; //$NON-NLS-1$

    public boolean isSourceOnly();
    
    public void setSourceOnly(boolean value);

    public boolean isIncludeChildren();

    public void setIncludeChildren(boolean includeChildren);

    public boolean isConsiderIgnoreChanges();

    public void setConsiderIgnoreChanges(boolean value);

    public boolean isIncludeImpactedFiles();

    public void setIncludeImpactedFiles(boolean value);

    /**
     * May return null when no exclusions were set; the summary page reads it only while impacted
     * files are included.
     */
    public String[] getExcludedImpactedFiles();

    public void setExcludedImpactedFiles(String[] excludes);

    public boolean isIgnoreValidationErrorForImpactedFiles();

    public void setIgnoreValidationErrorForImpactedFiles(boolean ignore);

    /**
     * A collection of extra Work Items NOT initially chosen by the user but included due to Work Item relationships. These
     * are fetched via selecting the "Include children" option in the wizard.
     */
    public ItemHandleAwareHashSet<IWorkItemHandle> getAdditionalWorkItems();

    /**
     * Sets a collection of extra Work Items NOT initially chosen by the user but included due to Work Item relationships. These
     * are fetched via selecting the "Include children" option in the wizard.
     *
     * @param additionalWorkItems
     */
    public void setAdditionalWorkItems(ItemHandleAwareHashSet<IWorkItemHandle> additionalWorkItems);

    /**
     * Returns the basic set of workitems (initialWorkItemSelection) plus those found via "Include Children", if the option is chosen.
     */
    public ItemHandleAwareHashSet<IWorkItemHandle> getAllWorkItems();
}
