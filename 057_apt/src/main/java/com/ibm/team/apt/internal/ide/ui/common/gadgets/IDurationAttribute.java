/*
 * Contract for a duration field of a plan item: check whether it can be edited, then read or write
 * it.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.common.model.Duration;

public interface IDurationAttribute {

	public abstract boolean canEdit(PlanItem planItem);
	
	public abstract void setDuration(PlanItem planItem, Duration value);
	
	public Duration getDuration(PlanItem planItem) ;

}
