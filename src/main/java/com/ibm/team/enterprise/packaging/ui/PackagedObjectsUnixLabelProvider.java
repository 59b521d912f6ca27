/*
 * Label provider that maps columns of a Unix object node to file name, directory, modification
 * time and work item number.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsUnixNode;
import com.ibm.team.enterprise.automation.ui.table.AutomationTreeLabelProvider;

public class PackagedObjectsUnixLabelProvider extends AutomationTreeLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Other element types and any index not handled below fall through to the superclass text.
		if (element instanceof AutomationObjectsUnixNode) {
			AutomationObjectsUnixNode objectNode = (AutomationObjectsUnixNode)element;

			switch (columnIndex) {
			case 0:
				return objectNode.getFileName();

			case 1:
				return objectNode.getDirectory();

			case 2:
				return objectNode.getModified();

			case 3:
				return objectNode.getWorkItemNumber();
			}
		}

		return super.getColumnText(element, columnIndex);
	}

}
