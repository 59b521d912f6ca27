/*
 * Static helpers that adapt plan elements to IPlanItem to filter them, map them to work item
 * handles, or test whether their work item is new. The private constructor keeps the class from
 * being instantiated.
 */
package com.ibm.team.apt.web.client.internal.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItem;

public class PlanElementUtils extends DojoObject {

	private PlanElementUtils() {
	}
	
	/**
	 * An element is kept only when it adapts to a plan item whose work item is not new. Elements
	 * without an IPlanItem adapter are dropped.
	 */
	public static IPlanElement[] filterOutNewAndNonPlanItems(IPlanElement... planElements) {
		return dojo.filter(planElements, new dojo.Selector<IPlanElement>() {
			public boolean select(IPlanElement value, int index, IPlanElement[] array) {
				IPlanItem planItem = value.getAdapter(IPlanItem.class);
				if (planItem != null && !PlanElementUtils.isNewPlanItem(planItem)) {
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	/**
	 * Expects each element to adapt to IPlanItem, which is true of the output of
	 * filterOutNewAndNonPlanItems.
	 */
	public static IUIItemHandle<IWorkItem>[] mapToWorkItemHandles(IPlanElement[] planElements) {
		return dojo.map(planElements, new dojo.Mapper<IPlanElement, IUIItemHandle<IWorkItem>>() {
			public IUIItemHandle<IWorkItem> map(IPlanElement planElement, int index, IPlanElement[] array) {
				IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
				IUIItemHandle<IWorkItem> workItem = UIItemHandle.itemHandleFor(planItem.getWorkItem());
				return workItem;
			}
		});			
	}
	
	public static boolean isNewPlanElement(IPlanElement planElement) {
		IPlanItem item = planElement.getAdapter(IPlanItem.class);
		return item != null && isNewPlanItem(item);
	}

	/**
	 * Returns false for a null item or an item with no work item, and true only when the work item
	 * reports isNew.
	 */
	public static boolean isNewPlanItem(IPlanItem item) {
		return item != null && item.getWorkItem() != null && item.getWorkItem().isNew();
	}

}
