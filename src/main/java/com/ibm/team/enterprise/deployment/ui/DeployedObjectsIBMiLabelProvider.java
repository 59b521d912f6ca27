/*
 * Label provider for the IBM i deployed objects tree: for IBM i object nodes it maps column
 * indexes 0 to 6 to node fields, and passes all other elements and columns to the automation label
 * provider.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsIBMiNode;
import com.ibm.team.enterprise.automation.ui.table.AutomationTreeLabelProvider;

public class DeployedObjectsIBMiLabelProvider extends AutomationTreeLabelProvider{
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		if(element instanceof AutomationObjectsIBMiNode){
			AutomationObjectsIBMiNode node = (AutomationObjectsIBMiNode) element;
			// Column order is object, type, subtype, library, modified, change type and work item
			// number; any other index falls through to the superclass.
			switch (columnIndex) {
				case 0:
					return (node.getObject());
				case 1:
					return (node.getObjectType());
				case 2:
					return(node.getObjectSubType());
				case 3:
					return (node.getLibrary());
				case 4:
					return(node.getModified());
				case 5:
					return (node.getTypeOfChange());
				case 6:
					return(node.getWorkItemNumber());
			}
		}
		return super.getColumnText(element, columnIndex);
		
	}
}
