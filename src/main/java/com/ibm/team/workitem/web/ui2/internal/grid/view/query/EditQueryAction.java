/*
 * Offers an "Edit" action for a query row that navigates the window to the edit URI that
 * WorkItemUtil builds from the query's identifier, with no server call made here.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;

public class EditQueryAction
	extends AbstractIdAction
{
	private final Query fQuery;
	
	public EditQueryAction(Query query)
	{
		super("com.ibm.team.workitem.action.editQuery", 1); //$NON-NLS-1$
		
		setName("Edit");
		setIcon(ImagePool.ROWEDIT);
		setCanHandle(true);
		fQuery = query;
	}
	
	public void handle()
	{
		WindowContext.setWindowLocation2(WorkItemUtil.getEditQueryUri(fQuery.getIdentifier()));
	}
}
