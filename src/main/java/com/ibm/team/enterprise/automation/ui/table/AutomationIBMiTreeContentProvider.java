/*
 * Sorts IBMi build result contributions into two tree categories, library objects first and HFS
 * files second. The base provider calls initCategories from its constructor, then calls createNode
 * once for each contribution whenever the input changes. Each node built here gets a formatted
 * modified time and a change type translated by the concrete subclass.
 */
package com.ibm.team.enterprise.automation.ui.table;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;

import java.util.List;

public abstract class AutomationIBMiTreeContentProvider extends AutomationTreeContentProvider {
	
	/**
	 * Both fields are assigned in initCategories while the base constructor runs, so they must
	 * keep no initializer; an initializer would run after that call and wipe the nodes out.
	 */
	private AutomationCategoryNode objectsNode;
	private AutomationCategoryNode hfsNode;
	
	protected void initCategories(List<AutomationCategoryNode> nodesList) {
		
        objectsNode = new AutomationCategoryNode(Messages.AbstractAutomationConfigurationEditor_ADD_LIBRARY_OBJECTS, 1);
        hfsNode = new AutomationCategoryNode(Messages.AbstractAutomationConfigurationEditor_ADD_HFS, 2);
        nodesList.add(objectsNode);
        nodesList.add(hfsNode);
		
	}
	
	protected void createNode(IBuildResultContribution contribution) {
		AutomationObjectsIBMiNode node = new AutomationObjectsIBMiNode(contribution.getLabel(),
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE), 
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE),
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER), 
																getStringTime(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED)), 
																getTranslatedChangeType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE)), 
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM),
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID),
																contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE));
    	// A node counts as HFS only when its resource type is exactly "file"; any other value,
    	// including null, lands in the library objects category.
    	if (node.isHFS())
    		hfsNode.getChildren().add(node);
    	else
    		objectsNode.getChildren().add(node);
		
    }
	
    /**
     * Creates the string that represents the time.
     * @param timeInLong time in form of a long
     * @return time formatted in String
     */
	public String getStringTime (String timeInLong){
		// Unlike the base version, a value that is not a plain number of milliseconds, or is null,
		// comes back unchanged rather than being parsed as a text timestamp.
		String time = timeInLong;
		try {

			time = TimeFormatHelper.getDateString(Long.parseLong(timeInLong));

		} catch (java.lang.NumberFormatException npe) {
			// do nothing;
		}
		return time;
	}
	
	protected abstract String getTranslatedChangeType (String string);

	
}
