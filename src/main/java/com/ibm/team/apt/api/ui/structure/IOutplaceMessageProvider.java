package com.ibm.team.apt.api.ui.structure;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * A view model transformer that can tell why an entry is shown outside its place: not in its group,
 * or not in the plan. The plan's marker cells and board cards list these reasons in their tooltips.
 */
public interface IOutplaceMessageProvider {

	public enum Scope {
		NotInGroup, NotInPlan
	}

	public static class Reason {
		public Scope scope;
		public String message;
	}

	/**
	 * @return the reasons for the entry, in the order they are shown; empty when there are none
	 */
	public Reason[] getOutplaceReason(IViewEntry<?> entry);
}
