/*
 * Gives viewer text for source-control objects: components and versionables by name, a versionable
 * handle by its item UUID, and any other element by its toString().
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.jface.viewers.LabelProvider;

public class BuildableSubsetLabelProvider2 extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof IComponent) {
            return ((IComponent)element).getName();
        } else if (element instanceof IVersionable){
            return ((IVersionable)element).getName();
        } else if (element instanceof IVersionableHandle){
            return ((IVersionableHandle)element).getItemId().getUuidValue();
        } else {
            return element.toString();
        }
    }

}
