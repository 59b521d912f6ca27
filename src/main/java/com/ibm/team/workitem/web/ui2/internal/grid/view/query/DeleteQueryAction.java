/*
 * Offers a "Delete" action for a query row that, once the user confirms in a browser dialog, asks
 * the server through QueryClient to delete the query by its identifier. On success it publishes
 * "query/deleted" with that identifier, then "builder/postSave" with no arguments. On failure it
 * reports the server's message through WindowContext's error handling.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;
import com.ibm.team.workitem.web.client.internal.QueryClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;

public class DeleteQueryAction
	extends AbstractIdAction
{
	/**
	 * Read only when the action runs, so the identifier is taken at delete time rather than at
	 * construction.
	 */
	private final Query fQuery;
	
	public DeleteQueryAction(Query item)
	{
		super("com.ibm.team.workitem.action.deleteQuery", 1); //$NON-NLS-1$
		
		setName("Delete");
		setIcon(ImagePool.DELETE);
		setCanHandle(true);
		fQuery = item;
	}
	
	public void handle()
	{
		
		// If the user cancels, no request is sent and no event is published.
		if (BrowserEnvironment.window.confirm("The query will be permanently deleted. Proceed?")) {
			// Held in a final local so the anonymous success callback can include it in the
			// published event.
			final String itemId = fQuery.getIdentifier();
			ServiceResponseHandler.IServiceResponseCallback<QueryDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<QueryDTO[]>() {
				public void invoke(QueryDTO[] valueSet)
				{
					// The returned QueryDTO array is ignored; only the identifier of the deleted
					// query goes to subscribers.
					dojo.publish("query/deleted", new Object[]{itemId});
					dojo.publish("builder/postSave", new Object[]{});
				}
			};
			
			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
			{
				public void invoke(TeamRepositoryExceptionData result)
				{
                    WindowContext.ParmsHandleError parms = new WindowContext.ParmsHandleError();
                    parms.summaryMessage = "Error deleteing query";
                    // The summary is fixed text, and the server's message supplies the details.
                    parms.detailsMessage = result.message;
            
                    WindowContext.handleError(parms);
				}
			};
			
			// Pairs the success and failure callbacks into the single handler that the delete call
			// expects.
			ServiceResponseHandler<QueryDTO[]> handler = new ServiceResponseHandler<QueryDTO[]>(onSuccess, onFailure);
		    QueryClient.deleteQuery(itemId, handler);		
		}	
	
	}
	
}
