/*
 * Places every Unix build result contribution in a single HFS category, so the base provider shows
 * the files directly at the top level with no category row. Each node takes its name and directory
 * from the label and container properties, plus the formatted modified time and the change type as
 * stored.
 */
package com.ibm.team.enterprise.automation.ui.table;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;

import java.util.List;

public abstract class AutomationUnixTreeContentProvider extends AutomationTreeContentProvider {
	
	private AutomationCategoryNode hfsNode;
	
	protected void initCategories(List<AutomationCategoryNode> nodesList) {
		
        hfsNode = new AutomationCategoryNode(Messages.AbstractAutomationConfigurationEditor_ADD_HFS, 1);
        nodesList.add(hfsNode);
		
	}
	
	protected void createNode(IBuildResultContribution contribution) {
        AutomationObjectsUnixNode node = new AutomationObjectsUnixNode(contribution.getLabel(),
        		                                                contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER),
                												getStringTime(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED)),
                												contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE),
                                                   	// placeholder work item number
                												"1");
		// No resource type check is made here; each contribution is treated as a file.
		hfsNode.getChildren().add(node);
		
    }
	
    /**
     * Creates the string that represents the time.
     * @param timeInLong time in form of a long
     * @return time formatted in String
     */
	public String getStringTime (String timeInLong){
		// Overrides the base fallback: text that is not a number of milliseconds, or is null, is
		// returned unchanged instead of being parsed as a timestamp or turned into an empty
		// string.
		String time = timeInLong;
		try {

			time = TimeFormatHelper.getDateString(Long.parseLong(timeInLong));

		} catch (java.lang.NumberFormatException npe) {
			// do nothing
		}
		return time;
	}
	
	protected abstract String getTranslatedChangeType (String changeType);

	
}
