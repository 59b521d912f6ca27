/*
 * Attaches tooltip support to a hyperlink so that hovering anywhere over it yields one fixed work
 * item query as the element to show.
 */
package com.ibm.team.build.internal.ui.tooltips.support;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.workitem.rcp.core.queries.Query;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class WorkItemQueryTooltipSupport extends TooltipSupport {

	private Query fQuery;

	public WorkItemQueryTooltipSupport(Hyperlink control, Query query) {
		super(control, true, true);
		ValidationHelper.validateNotNull("query", query);
		fQuery = query;
	}
	
	@Override
	public Object getElement(Control control, int x, int y) {
		// The control and coordinates are ignored, so every hover point maps to the same query.
		return fQuery;
	}

}
