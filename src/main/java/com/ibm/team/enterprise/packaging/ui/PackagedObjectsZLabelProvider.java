/*
 * Supplies cell text for z/OS packaged-object rows by reading fields from an
 * AutomationObjectsZNode by column index, and never supplies images.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationObjectsZNode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Specialized label provider for z/OS in the PackagedObjectsTable
 *
 */
public class PackagedObjectsZLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * The index order matches the z/OS table's column names: member, PDS, last modified, type of
     * change, then work item number. The shiplist layout has only columns 0 to 3, so index 4
     * serves the five-column work item layout.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof AutomationObjectsZNode){
            AutomationObjectsZNode zNode = (AutomationObjectsZNode) element;
            switch (columnIndex) {
            case 0 :
                return zNode.getMember();
            case 1 :
                return zNode.getPDS();
            case 2 :
                return zNode.getModified();
            case 3 :
                return zNode.getTypeOfChange();
            case 4 :
                return zNode.getWorkItemNumber();
            default :
                // Out-of-range indexes and elements that are not z nodes both yield null rather
                // than text.
                return null;
            }
        }

        return null;
    }
}
