package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;

public class FieldTag extends EntryTag<String> {
	/**
	 * These are shared static instances, so calling setIndex on one changes the index for every
	 * user.
	 */
	public static FieldTag OWNER = new FieldTag(PlanItem.OWNER.getId());
	public static FieldTag PRIORITY = new FieldTag(PlanItem.PRIORITY.getId());
	public static FieldTag COMPLEXITY = new FieldTag("com.ibm.team.apt.attribute.planitem.complexity"); //$NON-NLS-1$
	public static FieldTag STATE = new FieldTag(PlanItem.STATE.getId());
	public static FieldTag DURATION = new FieldTag(PlanItem.DURATION.getId());

	/**
	 * Stays Integer.MAX_VALUE until setIndex is called.
	 */
	private int fIndex = Integer.MAX_VALUE;

	protected FieldTag(String id) {
		super(id);
	}

	/**
	 * Set the index of this tag.
	 * 
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		fIndex = index;
	}

	/**
	 * @return the index for this tag
	 */
	public int getIndex() {
		return fIndex;
	}

}
