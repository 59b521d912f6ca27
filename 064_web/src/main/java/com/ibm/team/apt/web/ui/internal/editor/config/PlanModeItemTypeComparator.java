/*
 * Orders resolved plan modes by their plan mode's item type, so shared plan-mode descriptions sort
 * after plan modes of other types.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.ItemType;

class PlanModeItemTypeComparator implements JSArrays.IComparator<ResolvedPlanMode>
{
	PlanModeItemTypeComparator(ResolvedPlanMode.ResolvedPlanModeList list)
	{
		this.list = list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jdojo.util.JSArrays.IComparator#compare(java.lang.Object, java.lang.Object)
	 */
	 
	@Override
	public int compare(ResolvedPlanMode o1, ResolvedPlanMode o2)
	{
		ItemType typea = o1.getPlanMode().getItemType();
		ItemType typeb = o2.getPlanMode().getItemType();
		// Equal types give 0, a shared description in o1 against another type gives 1, and every
		// other case gives -1.
		if (typea == typeb)
			return 0;
		else if (typea == ItemType.SharedPlanModeDesc)
			return 1;
		else
			return -1;
	}

	final ResolvedPlanMode.ResolvedPlanModeList list;

}
