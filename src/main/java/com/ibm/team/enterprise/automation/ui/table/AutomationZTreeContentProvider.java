/*
 * Sorts contributions into an MVS category and an HFS category, with sort orders 1 and 2. The base
 * provider calls initCategories in its constructor and createNode for each contribution on every
 * input change. Each node gets the label, container, formatted time, translated change type, work
 * item details and resource type.
 */
package com.ibm.team.enterprise.automation.ui.table;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;

import java.util.List;

public abstract class AutomationZTreeContentProvider extends AutomationTreeContentProvider {
	
	/**
	 * Both fields are set by initCategories during the base constructor, so they must stay without
	 * initializers, which would otherwise reset them afterwards.
	 */
	private AutomationCategoryNode mvsNode;
	private AutomationCategoryNode hfsNode;
	
	protected void initCategories(List<AutomationCategoryNode> nodesList) {
		
        mvsNode = new AutomationCategoryNode(Messages.AbstractAutomationConfigurationEditor_ADD_MVS, 1);
        hfsNode = new AutomationCategoryNode(Messages.AbstractAutomationConfigurationEditor_ADD_HFS, 2);
        nodesList.add(mvsNode);
        nodesList.add(hfsNode);
		
	}
	
	protected void createNode(IBuildResultContribution contribution) {
    // getStringTime is not overridden in this class, so the base fallback applies and an
    // unparsable timestamp becomes an empty string.
    AutomationObjectsZNode node = new AutomationObjectsZNode(contribution.getLabel(),
                                                   contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER),
                                                   getStringTime(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED)), 
                                                   getTranslatedChangeType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE)),
                                                   contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM),
                                                   contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID),
                                                   contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE));
        // Resource types "file" and "directory" go to HFS; anything else, including null, goes to
        // MVS.
        if (node.isHFS())
			hfsNode.getChildren().add(node);
		else
        	mvsNode.getChildren().add(node);
		
    }
	
	protected abstract String getTranslatedChangeType (String changeType); 

	
}
