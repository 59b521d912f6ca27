/*
 * Holds the promotion wizard's options as plain fields, added to the inherited automation
 * configuration. The booleans start false, the exclusion array starts null, and the additional
 * work items live in one set created with the object. getAllWorkItems merges the inherited
 * selection result with those additional items.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationWizardConfiguration;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class PromotionWizardConfiguration
    extends AutomationWizardConfiguration
    implements IPromotionWizardConfiguration {

	private boolean isIncludeChildren = false;

    private boolean isSourceOnly = false;
    
    private boolean isConsiderIgnoreChanges = false;

    /**
     * Defaults to false. PromotionWorkItemSummaryWizardPage reads excludedImpactedFiles only when
     * this flag is true.
     */
    private boolean isIncludeImpactedFiles;

    private String[] excludedImpactedFiles;

    private ItemHandleAwareHashSet<IWorkItemHandle> additionalWorkItems = new ItemHandleAwareHashSet<IWorkItemHandle>();

    private boolean ignoreValidationErrorForImpactedFiles;

	

	@Override
	public boolean isIncludeChildren() {
		return isIncludeChildren;
	}

	@Override
    public boolean isSourceOnly(){
        return isSourceOnly;
    }
	
	@Override
	public void setIncludeChildren(boolean value) {
		isIncludeChildren = value;
		
	}
	
	@Override
    public void setSourceOnly(boolean value) {
	    isSourceOnly = value;
	}
    public boolean isConsiderIgnoreChanges() {
        return isConsiderIgnoreChanges;
    }

    @Override
    public void setConsiderIgnoreChanges(boolean value) {
        isConsiderIgnoreChanges = value;
    }

    @Override
    public boolean isIncludeImpactedFiles() {
        return isIncludeImpactedFiles;
    }

    @Override
    public void setIncludeImpactedFiles(boolean value) {
        isIncludeImpactedFiles = value;
    }

    @Override
    public String[] getExcludedImpactedFiles() {
        // The array is stored and returned as the same reference, with no copy, so later changes
        // to it by a caller show up here.
        return excludedImpactedFiles;
    }

    @Override
    public void setExcludedImpactedFiles(String[] excludes) {
        this.excludedImpactedFiles = excludes;
    }

    @Override
    public ItemHandleAwareHashSet<IWorkItemHandle> getAdditionalWorkItems() {
        return additionalWorkItems;
    }

    @Override
    public void setAdditionalWorkItems(ItemHandleAwareHashSet<IWorkItemHandle> newItems) {
        // The contents are replaced in place instead of replacing the field, so a set obtained
        // earlier from getAdditionalWorkItems sees the new items. A null argument just empties the
        // set.
        additionalWorkItems.clear();
        if (newItems != null) {
            additionalWorkItems.addAll(newItems);
        }
    }

    @Override
    public ItemHandleAwareHashSet<IWorkItemHandle> getAllWorkItems() {
        // A new set is built on each call, so adding to the result does not change the
        // configuration. The user's selection goes in first, followed by the additional items.
        ItemHandleAwareHashSet<IWorkItemHandle> allWorkItems = new ItemHandleAwareHashSet<IWorkItemHandle>();

        // The initial ones that were selected by user in tree browser
        allWorkItems.addAll(getSelectionResult());

        // Additional ones that got added due to "children" logic if applicable
        allWorkItems.addAll(additionalWorkItems);

        return allWorkItems;
    }

    @Override
    public boolean isIgnoreValidationErrorForImpactedFiles() {
        return ignoreValidationErrorForImpactedFiles;
    }

    @Override
    public void setIgnoreValidationErrorForImpactedFiles(boolean ignore) {
        this.ignoreValidationErrorForImpactedFiles = ignore;
    }

}
