/*
 * Labels ICategory elements in viewers with the category's name and the category image from the
 * image pool; for any other element the label is left untouched.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.model.ICategory;

import org.eclipse.jface.viewers.ViewerLabel;

public class CategoryLabelProvider extends TypeLabelProvider
{
    public CategoryLabelProvider() {}
    
    @Override
	public void updateLabel(ViewerLabel label, Object element) {
	    if (element instanceof ICategory) {
			label.setText(((ICategory)element).getName());
			label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.CATEGORY));
		}
	}

}
