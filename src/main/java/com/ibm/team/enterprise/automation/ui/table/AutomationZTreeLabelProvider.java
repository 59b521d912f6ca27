/*
 * Supplies column text for AutomationObjectsZNode rows: member, data set, modified time, change
 * type and work item number in columns 0 to 4.
 */
package com.ibm.team.enterprise.automation.ui.table;

/**
 * Label provider for the tree viewer
 *
 */

public class AutomationZTreeLabelProvider extends AutomationTreeLabelProvider {
	
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof AutomationObjectsZNode) {
			AutomationObjectsZNode column = (AutomationObjectsZNode) element; 
			switch(columnIndex) {
				case 0 :
					return column.getMember();
				case 1 :
					return column.getPDS();
				case 2 :
					return column.getModified();
				case 3 :
					return column.getTypeOfChange();
				case 4 :
					return column.getWorkItemNumber();
			}
	
		} 
		// Category rows, other nodes and columns past 4 fall through to the parent provider.
		return super.getColumnText(element, columnIndex);
	}

}
