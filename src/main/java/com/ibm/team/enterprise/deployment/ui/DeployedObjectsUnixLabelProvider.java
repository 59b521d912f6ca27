/*
 * Supplies the cell text for Unix deployed-file rows, with one node getter per column. All other
 * cases fall back to the base label provider.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsUnixNode;
import com.ibm.team.enterprise.automation.ui.table.AutomationTreeLabelProvider;

public class DeployedObjectsUnixLabelProvider extends AutomationTreeLabelProvider {
    
    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Only AutomationObjectsUnixNode rows are handled here. Other elements, and column indexes
        // outside 0 to 4, fall through to the superclass.
        if (element instanceof AutomationObjectsUnixNode) {
            AutomationObjectsUnixNode node = (AutomationObjectsUnixNode) element;
            switch (columnIndex) {
                case 0:
                    return node.getFileName();
                case 1:
                    return node.getDirectory();
                case 2:
                    return node.getModified();
                case 3:
                    return node.getTypeOfChange();
                // Column 4 holds the work item number, which is not among the four names in
                // DeployedObjectsUnixTree's arrays.
                case 4:
                    return node.getWorkItemNumber();
                default:
                    break;
            }
        }
        return super.getColumnText(element, columnIndex);
    }

}
