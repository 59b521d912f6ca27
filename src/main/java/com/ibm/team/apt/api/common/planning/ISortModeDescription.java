package com.ibm.team.apt.api.common.planning;

public interface ISortModeDescription extends IConfigurationElement {

	/**
	 * These fields have no modifiers, but interface fields are always public static final. The
	 * CTOR values are class name strings.
	 */
	public String NEW_RANK_CTOR = "com.ibm.team.apt.shared.ui.internal.sorting.NewRankingPlanItemSorter"; //$NON-NLS-1$
	public String RANK_CTOR = "com.ibm.team.apt.shared.ui.internal.sortmode.RankingPlanItemSorter"; //$NON-NLS-1$
	public String PARAM_ATTRIBUTE = "attribute"; //$NON-NLS-1$
	
	/**
	 * Detection if we are in a secondary selection context.
	 */
	public String NEW_RANK_SECONDARY_SELECTION_ATTRIBUTE = "secondary-selection"; //$NON-NLS-1$
	
}
