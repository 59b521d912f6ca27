/*
 * Supplies IBM i packaged object tree text by mapping each column of an AutomationObjectsIBMiNode
 * to one node getter. Other element types, and column indexes outside 0 to 5, go to the parent
 * label provider.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsIBMiNode;
import com.ibm.team.enterprise.automation.ui.table.AutomationTreeLabelProvider;

public class PackagedObjectsIBMiLabelProvider extends AutomationTreeLabelProvider {

	public PackagedObjectsIBMiLabelProvider() {
		super();
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof AutomationObjectsIBMiNode) {
			AutomationObjectsIBMiNode node = (AutomationObjectsIBMiNode)element;
			// The case order decides which node field each column shows: object, type, subtype,
			// library, modified and work item number.
			switch (columnIndex) {
			case 0:
				return node.getObject();
			case 1:
				return node.getObjectType();
			case 2:
				return node.getObjectSubType();
			case 3:
				return node.getLibrary();
			case 4:
				return node.getModified();
			case 5:
				return node.getWorkItemNumber();
			}
		}
		return super.getColumnText(element, columnIndex);
	}
}
