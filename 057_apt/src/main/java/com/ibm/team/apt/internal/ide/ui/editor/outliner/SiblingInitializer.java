/*
 * Sets up a new plan item from an existing sibling, giving it the same work item type, owner, tags
 * and category.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.PlanItem;

import org.eclipse.core.runtime.IProgressMonitor;

public class SiblingInitializer implements IPlanItemAttributeSetter {
	
	private PlanItem fSibling;

	public SiblingInitializer(PlanItem sibling) {
		fSibling = sibling;
	}

	public String getWorkItemTypeIdentifier() {
		return fSibling.getItemType().getIdentifier();
	}

	/**
	 * Reads owner, tags and category from the sibling at call time and copies them onto the item;
	 * the monitor is not used.
	 */
	public void setAttributes(PlanItem item, IProgressMonitor monitor) {
		item.setOwner(fSibling.getOwner());
		item.setTags(fSibling.getTags());
		item.setCategory(fSibling.getCategory());
	}

}
