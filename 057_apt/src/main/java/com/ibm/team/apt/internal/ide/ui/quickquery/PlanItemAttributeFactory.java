/*
 * Builds the plan quick-query attributes (view, tags and development line) into a keyword map on
 * first use and answers lookups from that map. Both public methods call initialize first, so the
 * map exists before it is read.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttributeFactory;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanItemAttributeFactory implements IQuickQueryAttributeFactory {

	private Map<String, IQuickQueryAttribute> fAttributes;

	/**
	 * Exact, case-sensitive map lookup; returns null when no attribute has that keyword.
	 */
	public IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword) throws TeamRepositoryException {
		initialize(context);
		return fAttributes.get(keyword);
	}

	public List<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context) throws TeamRepositoryException {
		initialize(context);
		// A new list is returned, so callers can change it without touching the cached map.
		return new ArrayList<IQuickQueryAttribute>(fAttributes.values());
	}

	/**
	 * Synchronized and null-checked so that concurrent first calls build the map only once; the
	 * attributes keep the context passed on that first call, and later calls do not use theirs.
	 */
	private synchronized void initialize(IQuickQueryContext context) {
		if (fAttributes == null) {
			fAttributes = new HashMap<String, IQuickQueryAttribute>();

			ViewAttributes viewAttributes = new ViewAttributes();
			fAttributes.put(viewAttributes.getKeyword(), viewAttributes);

			PlanAwareTagsAttribute tagAttribute = new PlanAwareTagsAttribute(context);
			fAttributes.put(tagAttribute.getKeyword(), tagAttribute);

			PlanAwareDevLineAttribute devLineAttribute = new PlanAwareDevLineAttribute(context);
			fAttributes.put(devLineAttribute.getKeyword(), devLineAttribute);
		}
	}

	private ResolvedPlan getPlanContext(IQuickQueryContext context) {
		ResolvedPlan result = (ResolvedPlan) context.getAdapter(ResolvedPlan.class);
		if (result == null)
			throw new IllegalArgumentException("IQuickQueryContext not compatible with PlanItemAttributeFactory"); //$NON-NLS-1$

		return result;
	}

}
