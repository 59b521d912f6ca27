/*
 * Supplies the text, image and numeric value of each column for elements in the build tree. Tree
 * nodes answer for themselves by column index; an element that is only an IWorkbenchAdapter gets
 * its label as text in every column, and any other element gets null.
 */
package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class BuildLabelProvider extends LabelProvider implements ITableLabelProvider {

    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IBuildTreeNode) {
            IBuildTreeNode treeNode = (IBuildTreeNode) element;
            return treeNode.getColumnText(columnIndex);
        } else if (element instanceof IWorkbenchAdapter) {
            // Covers elements that are not build tree nodes, such as the placeholder a deferred
            // tree shows while children load.
            return ((IWorkbenchAdapter) element).getLabel(null);
        }
        return null;
    }
    
    /**
     * Numeric value of a column, or null for anything that is not a tree node.
     */
    public Long getColumnAsLong(Object element, int columnIndex) {
        if (element instanceof IBuildTreeNode) {
            IBuildTreeNode treeNode = (IBuildTreeNode) element;
            return treeNode.getColumnAsLong(columnIndex);
        }
        return null;
    }
    
    public Image getColumnImage(Object element, int columnIndex) {
        if (element instanceof IBuildTreeNode) {
            IBuildTreeNode treeNode = (IBuildTreeNode) element;
            return treeNode.getColumnImage(columnIndex);
        }
        return null;
    }
}
