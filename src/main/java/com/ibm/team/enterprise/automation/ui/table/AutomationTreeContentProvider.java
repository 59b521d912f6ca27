/*
 * Holds a fixed list of category nodes and fills them from an array of build result contributions.
 * The constructor builds the list and lets the subclass add its categories. inputChanged empties
 * every category and hands each contribution to the subclass's createNode for placement.
 * getElements and getChildren then answer the viewer, hiding empty categories and flattening a
 * lone non-empty one.
 */
package com.ibm.team.enterprise.automation.ui.table;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the tree viewer
 *
 */

public abstract class AutomationTreeContentProvider implements ITreeContentProvider {

    protected List<AutomationCategoryNode> nodes;
    
    public AutomationTreeContentProvider() {
    	nodes = new ArrayList<AutomationCategoryNode>();
        // Runs before subclass fields and constructor bodies are set up, so initCategories may
        // rely only on its argument and not on subclass state.
        initCategories(nodes);
    }

    /**
     * Initialize categories.
     */
    protected abstract void initCategories(List<AutomationCategoryNode> nodesList);
	
    protected abstract void createNode(IBuildResultContribution contribution);
	
	/**
	 * <p>
	 * Populates the model with data.
	 */
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// Clearing first keeps a new input from being appended to the previous one; an input that
		// is not a contribution array leaves every category empty.
		for (AutomationCategoryNode node : nodes)
			node.getChildren().clear();
		
		if (newInput instanceof IBuildResultContribution[]) {

			for (IBuildResultContribution contribution : (IBuildResultContribution[])newInput) {
				createNode(contribution);
			}

		}

	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AutomationCategoryNode)
			return ((AutomationCategoryNode)inputElement).getChildren().toArray();
		if (inputElement instanceof IAutomationObjectsNode)
			return null;
		List<AutomationCategoryNode> nodesNotEmpty = new ArrayList<AutomationCategoryNode>(nodes.size());
		for (AutomationCategoryNode node : nodes)
			if (!node.getChildren().isEmpty())
				nodesNotEmpty.add(node);
		// With two or more non-empty categories the category rows are shown; with exactly one, its
		// objects go straight to the top level, so three library objects and no HFS files give
		// three rows and no heading.
		if (nodesNotEmpty.size() == 0)
			return new Object[0];
		else if (nodesNotEmpty.size() == 1)
			return nodesNotEmpty.get(0).getChildren().toArray();
		else return nodesNotEmpty.toArray();
	}
	
	public boolean hasChildren(Object element) {
		if (element instanceof AutomationCategoryNode)
			return true;
		return false;
	}

	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}
	
	public Object getParent(Object element) {
		return null;
	}

	public void dispose() {
		nodes = null;
	}
	
    /**
     * Creates the string that represents the time.
     * @param timeInLong time in form of a long, or a "yyyy-MM-dd HH:mm:ss" style timestamp
     * @return time formatted in String, or an empty string if it cannot be parsed
     */
	public String getStringTime (String timeInLong){
		String time = timeInLong;
		try {
			time = TimeFormatHelper.getDateString(Long.parseLong(timeInLong));
		} catch (java.lang.NumberFormatException t){
			// Text fallback read by fixed position: year 0-4, month 5-7, day 8-10, hour 11-13,
			// minute 14-16, second 17-19, with month 03 stored as 2. Separators are not checked,
			// and a short, null or non-numeric value returns an empty string.
			Calendar cal = Calendar.getInstance();
	        try {
	        cal.set (
		        Integer.parseInt(timeInLong.substring(0,4)), // calendar year
		        Integer.parseInt(timeInLong.substring(5,7)) - 1, // calendar months start at zero
		        Integer.parseInt(timeInLong.substring(8,10)),
		        Integer.parseInt(timeInLong.substring(11,13)),
		        Integer.parseInt(timeInLong.substring(14,16)),
		        Integer.parseInt(timeInLong.substring(17,19)));
		        time = TimeFormatHelper.getDateString(cal.getTimeInMillis());
	        } catch (Exception e) {
	        	return "";
	        }
			
		}
		return time;
	}

}
