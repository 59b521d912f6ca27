/*
 * Supplies the text for each cell of a z/OS deployed-object table row by reading the matching
 * field of an AutomationObjectsZNode, and supplies no images.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsZNode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * z/OS label provider for displaying deployed objects in table columns.
 *
 */
public class DeployedObjectZLabelProvider extends LabelProvider implements ITableLabelProvider {

    public DeployedObjectZLabelProvider() {
    	
    }

    /**
     * No column shows an icon, so every cell gets a null image.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Column indexes 0 to 4 map to member, PDS, modified time, type of change and work item
     * number, the same order as the z/OS table's work item columns.
     */
    public String getColumnText(Object obj, int columnIndex) {
        if (obj instanceof AutomationObjectsZNode) {
            AutomationObjectsZNode node = (AutomationObjectsZNode) obj;
			// Member column
            if (columnIndex == 0)
                return node.getMember();
            // PDS column
            else if (columnIndex == 1)
            	return node.getPDS();
            // Modified column
            else if (columnIndex == 2)
                return node.getModified();
            // Type of Change column
            else if (columnIndex == 3)
                return node.getTypeOfChange();
            //Work item number column
            else if (columnIndex == 4)
                return node.getWorkItemNumber();
        }
        // Reached for any object that is not an AutomationObjectsZNode, or for any index outside 0
        // to 4.
        return null;
    }
}
