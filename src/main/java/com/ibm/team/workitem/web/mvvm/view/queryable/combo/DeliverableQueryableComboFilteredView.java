package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.dom.HTMLElement;

public class DeliverableQueryableComboFilteredView extends QueryableComboView
{
	public DeliverableQueryableComboFilteredView(QueryableComboViewParams params, HTMLElement domNode)
	{
		super(params, domNode);
	}

	/**
	 * The filter box is always shown, regardless of the requested visibility.
	 */
	protected void _showFilterBox(boolean show)
	{
		// The show argument is ignored, so no caller can hide the filter box in this view.
		super._showFilterBox(true);
	}
}
