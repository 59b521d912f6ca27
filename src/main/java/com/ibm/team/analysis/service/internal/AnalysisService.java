package com.ibm.team.analysis.service.internal;

import com.ibm.team.analysis.common.IAnalysisContribution;
import com.ibm.team.analysis.common.IAnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.AnalysisConventions;
import com.ibm.team.analysis.common.internal.model.query.BaseAnalysisContributionQueryModel;
import com.ibm.team.analysis.common.service.IAnalysisService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnalysisService extends AbstractService implements IAnalysisService {

	public IAnalysisContribution getAnalysisContribution(final String  contributionID, final String[] requiredProperties) throws TeamRepositoryException
	{
	    AnalysisConventions.validate("contributionID", contributionID, 1);
	    AnalysisConventions.validate("requiredProperties", requiredProperties, 4);
	    
	    // Reads pass true to runInTransaction, and the updates below pass false.
	    return runInTransaction(true, new ITransactionRunnable<IAnalysisContribution>() {
			public IAnalysisContribution run() throws TeamRepositoryException {
				IItemHandle contributionHandle = IAnalysisContribution.ITEM_TYPE.createItemHandle(UUID.valueOf(contributionID), null);
				return (IAnalysisContribution) itemService().fetchItem(contributionHandle, requiredProperties);
			}
		});
	}
	
    public IAnalysisContribution[] getAnalysisContributions(final String[] requiredProperties) throws TeamRepositoryException 
	{
	    AnalysisConventions.validate("requiredProperties", requiredProperties, 4);

	    return runInTransaction(true, new ITransactionRunnable<IAnalysisContribution[]>() {
			
			@SuppressWarnings("unchecked")
			public IAnalysisContribution[] run() throws TeamRepositoryException {
		        //query for all the analysis contributions in the repository.
		        BaseAnalysisContributionQueryModel.AnalysisContributionQueryModel queryModel = BaseAnalysisContributionQueryModel.AnalysisContributionQueryModel.ROOT;
		        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		        
		        IQueryService qs = queryService();
		        //fetch 10 at a time
		        IItemQueryPage queryResult = qs.queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
				// The first page is copied into a new list so later pages can be appended to it.
				List<IAnalysisContributionHandle> contributionHandles = new LinkedList<IAnalysisContributionHandle>(queryResult.getItemHandles());
		        while(queryResult.hasNext()) {
		            // Each following page reuses the query token, starts where the previous page
		            // ended and keeps its size of 10; the loop stops once hasNext is false.
		            queryResult = (IItemQueryPage)qs.fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), queryResult.getSize());
		            List<IAnalysisContributionHandle> contributions = (List<IAnalysisContributionHandle>)queryResult.getItemHandles();
		            contributionHandles.addAll(contributions);
		        }
				IItemHandle[] contributionItemHandles = new IItemHandle[contributionHandles.size()];
				contributionHandles.toArray(contributionItemHandles);
		        // All handles are fetched in one batch with the same required properties.
		        IItem[] contributionItems = itemService().fetchItems(contributionItemHandles, requiredProperties);
				List<IItem> contributionItems2 = new ArrayList<IItem>(contributionItems.length);

				// Null entries in the fetched array are skipped, so the result can be shorter than
				// the handle list.
				for(IItem contribution : contributionItems) {
					if (contribution != null) {
						contributionItems2.add(contribution);
					}
				}
				// Storing into an IAnalysisContribution array throws ArrayStoreException for any
				// item of another type.
				return contributionItems2.toArray(new IAnalysisContribution[contributionItems2.size()]);
			}
		});
	}
    
    public IQueryService queryService() {
        return (IQueryService) getService(IQueryService.class);
    }
    
    public IRepositoryItemService itemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    
    public void remove(final IAnalysisContributionHandle[] contributionHandles) throws TeamRepositoryException {
        AnalysisConventions.validate("contributionHandles", contributionHandles, 5);
        // An empty array is accepted and no transaction is started.
        if (contributionHandles.length > 0) { 
            runInTransaction(false, new ITransactionRunnable<IAnalysisContribution>() {
                public IAnalysisContribution run() throws TeamRepositoryException {
                    TeamRepositoryException caughtException = null;
                    //iterate through each of the contributionHandles, and delete them
                    for (IAnalysisContributionHandle contributionHandle : contributionHandles) {
                        // A failed delete does not stop the loop: every handle is tried, then only
                        // the first exception is rethrown and later ones are dropped.
                        try {
                            itemService().deleteItem(contributionHandle);
                        } catch (TeamRepositoryException e) {
                            // we will snapshot the first exception, and save it for rethrow
                            // once all the handles have been tried.
                            if (caughtException == null) {
                                caughtException = e;
                            }
                        }
                    }
                    if (caughtException != null) {
                       throw caughtException;
                    }
                    // The runnable's result is unused; null only satisfies the return type.
                    return null;
                }
            });
        }
    }
    
    public IAnalysisContribution save(final IAnalysisContribution contribution) throws TeamRepositoryException {
        AnalysisConventions.validate("contribution", contribution, 1);
        return runInTransaction(false, new ITransactionRunnable<IAnalysisContribution>() {
            public IAnalysisContribution run() throws TeamRepositoryException {
                // The item returned by saveItem is passed back, not the argument.
                return (IAnalysisContribution) itemService().saveItem(contribution);
            }});
		
    }
}
