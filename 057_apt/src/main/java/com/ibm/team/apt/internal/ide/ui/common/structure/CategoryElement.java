/*
 * Groups outline entries under a work item category. Adopting a plan item moves it into that
 * category by setting the category on the item, and the shown label is the category name.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.workitem.common.model.ICategory;

import org.eclipse.core.runtime.IProgressMonitor;

public class CategoryElement extends AbstractItemElement {

	private ICategory fCategory;

	public CategoryElement(ICategory category) {
		super(category.getItemHandle());

		fCategory= category;
	}

	public ICategory getCategory() {
		return fCategory;
	}

	@Override
	public String getLabel() {
		return fCategory.getName();
	}

	@Override
	public boolean adopt(PlanElement toAdopt, OutlineEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}

		PlanItem planItem= (PlanItem) toAdopt;
		planItem.setCategory(fCategory);

		return true;
	}
}
