/*
 * Offers the tags found on the resolved plan's items as quick-query proposals and takes everything
 * else, including expression building, from the tag attribute it extends. The proposals are
 * gathered again on every call by walking all plan items.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.quickquery.workitem.TagsAttribute;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class PlanAwareTagsAttribute extends TagsAttribute {
	public PlanAwareTagsAttribute(IQuickQueryContext context) {
		super(context);
	}

	@Override
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		// An important-only request gets no proposals, so tags appear only in the full list.
		if (importantOnly)
			return Collections.EMPTY_SET;

		// Keyed by tag text so that a tag used by several items yields a single proposal, the
		// first one created; the values come back in HashMap order, not plan order.
		Map<String, IQuickQueryParameter> resultMap = new HashMap<String, IQuickQueryParameter>();

		for (PlanItem planItem : getPlanContext().getAllPlanItems()) {
			Collection<String> tags = planItem.getTags();
			for (String tag : tags) {
				if (!resultMap.containsKey(tag))
					resultMap.put(tag, new SimpleQuickQueryParameter(tag, MessageFormat.format(Messages.PlanAwareTagsAttribute_DESCRIPTION_PROPOSAL, tag)));
			}
		}

		return resultMap.values();
	}

	private ResolvedPlan getPlanContext() {
		ResolvedPlan result = (ResolvedPlan) getContext().getAdapter(ResolvedPlan.class);
		if (result == null)
			throw new IllegalArgumentException("IQuickQueryContext not compatible with PlanAwareTagsAttribute"); //$NON-NLS-1$

		return result;
	}
}
