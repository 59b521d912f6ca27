package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Provides labels for an element of type Subset.  Overrides 
 * the default image for a subset 
 * 
 */
public class SubsetLabelProvider extends TypeLabelProvider{

	/**
	 * Elements that are not ISubset are left untouched, and the superclass is not called for them,
	 * so their label keeps whatever it already held.
	 */
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof ISubset){
			ISubset subset = (ISubset)element;
			label.setImage(Activator.getImage("icons/obj16/buildsubset.gif"));
			label.setText(subset.getLabel());
		}
	}

}
