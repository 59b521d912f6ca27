package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;

/**
 * Base class for input pages in the query parameter dialog
 */
public abstract class QueryParameterValuePage extends _Widget implements IQueryParameterValuePage {
	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#getSection()
	 */
	@Override
	public abstract ConditionSection getSection();

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#focus()
	 */
	@Override
	public void focus() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#getAttributeLabel()
	 */
	@Override
	public String getAttributeLabel() {
		// Default for pages without a label; callers get null unless a subclass overrides this.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#updateContents(JSMap)
	 */
	@Override
	public void updateContents(JSMap<UIItem[]> conditionValues) {
		// do nothing
	}
}
