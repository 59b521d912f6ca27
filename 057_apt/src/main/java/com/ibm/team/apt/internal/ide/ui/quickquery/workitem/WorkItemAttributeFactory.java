/*
 * Creates and caches the work item quick query attributes, one keyword-to-attribute map per
 * project area, building a map lazily the first time a context for that area is seen. Both lookup
 * methods call initialize first, and later calls for the same project area reuse the cached map.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttributeFactory;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkItemAttributeFactory implements IQuickQueryAttributeFactory {

	/**
	 * Keyed by project area handle; each value maps a keyword such as "state" to its attribute.
	 */
	private ItemMap<IProjectAreaHandle, Map<String, IQuickQueryAttribute>> fAttributes;

	public WorkItemAttributeFactory() {
		fAttributes= new ItemHashMap<IProjectAreaHandle, Map<String, IQuickQueryAttribute>>();
	}

	public IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword) throws TeamRepositoryException {
		initialize(context);
		// A keyword with no attribute gives null; matching is case-sensitive because it is a plain
		// map lookup.
		return fAttributes.get(context.getProjectArea()).get(keyword);
	}

	public List<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context) throws TeamRepositoryException {
		initialize(context);
		// Returns a copy of the cached attributes in the map's unspecified order.
		return new ArrayList<IQuickQueryAttribute>(fAttributes.get(context.getProjectArea()).values());
	}
	
	/**
	 * Synchronized so that two concurrent first calls for one project area do not both build and
	 * store a map.
	 */
	private synchronized void initialize(IQuickQueryContext context) {
		if (fAttributes.containsKey(context.getProjectArea())) {
			return;
		}
		Map<String, IQuickQueryAttribute> attributes= new HashMap<String, IQuickQueryAttribute>();
		for (IQuickQueryAttribute attribute : createContextInsensitiveAttributes()) {
			attributes.put(attribute.getKeyword(), attribute);
		}
		// Added after the context-insensitive set, so on a duplicate keyword the context-sensitive
		// attribute replaces the earlier one.
		for (IQuickQueryAttribute attribute : createContextSensitiveAttributes(context)) {
			attributes.put(attribute.getKeyword(), attribute);
		}
		fAttributes.put(context.getProjectArea(), attributes);
	}

	/**
	 * Returns an empty list, so every attribute currently comes from the context-sensitive set.
	 */
	private List<IQuickQueryAttribute> createContextInsensitiveAttributes() {
		List<IQuickQueryAttribute> result= new ArrayList<IQuickQueryAttribute>();
		return result;
	}

	/**
	 * The nine attributes are bound to the context that first triggered initialization; later
	 * contexts for the same project area receive these same instances.
	 */
	private List<IQuickQueryAttribute> createContextSensitiveAttributes(IQuickQueryContext context) {
		List<IQuickQueryAttribute> result= new ArrayList<IQuickQueryAttribute>();
		result.add(new PriorityAttribute(context));
		result.add(new SeverityAttribute(context));
		result.add(new CategoryAttribute(context));
		result.add(new DescriptionAttribute(context));
		result.add(new StateAttribute(context));
		result.add(new EstimateAttribute(context));
		result.add(new SummaryAttribute(context));		
		result.add(new TagsAttribute(context));
		result.add(new TypeAttribute(context));
		return result;
	}
}
