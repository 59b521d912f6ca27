package com.ibm.team.qp.data.converters.internal;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;
import java.util.Map;

/**
 * A work item resolved by {@link WorkItemsResolver} which should contain all of the attributes that will be needed by
 * the conversion code
 */
public class ResolvedWorkItem {

	/**
	 * These values are filled only when requested, which happens for the tree view.
	 */
	public enum ComputedProperty {
		hasChildren, hasParent
	}

	private final IWorkItem fWorkItem;
	private final Map<ComputedProperty, Object> fComputedData = new HashMap<ComputedProperty, Object>();

	public ResolvedWorkItem(IWorkItem workItem) {
		fWorkItem = workItem;
	}

	public void addComputedValue(ComputedProperty property, Object value) {
		fComputedData.put(property, value);
	}

	public IWorkItem getWorkItem() {
		return fWorkItem;
	}

	/**
	 * Returns null for a property that was never computed.
	 */
	public Object getComputedValue(ComputedProperty property) {
		return fComputedData.get(property);
	}
}
