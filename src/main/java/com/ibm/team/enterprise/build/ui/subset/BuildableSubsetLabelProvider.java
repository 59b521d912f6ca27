/*
 * Gives viewer text: a BuildableFilesNode shows its own label, and any other element shows its
 * toString().
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildableFilesNode;

import org.eclipse.jface.viewers.LabelProvider;

public class BuildableSubsetLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof BuildableFilesNode) {
            return ((BuildableFilesNode)element).getLabel();
        } else {
            return element.toString();
        }
    }

}
