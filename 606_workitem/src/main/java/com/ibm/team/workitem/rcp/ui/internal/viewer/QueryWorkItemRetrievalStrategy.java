/*
 * Runs a query expression against one repository and feeds the hits, page by page, into the root
 * of the result model while reporting progress. The root retrieval task calls
 * retrieveRootsBackground. That method sorts the expression, picks a project area and pages
 * through the results. When the server-side query expires, it reissues the query from the count
 * already read. The total size and a has-run flag are stored when retrieval ends, even by
 * exception. Between connect and disconnect the instance listens for global configuration changes
 * and keeps the latest reference.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.GlobalConfigurationChangeEvent;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IGlobalConfigurationListener;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.common.query.ResultSize;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class QueryWorkItemRetrievalStrategy extends WorkItemRetrievalStrategy implements
		IGlobalConfigurationListener {

    /**
     * Caps how far paging may resume after an expired query; it does not limit the size of a run
     * that never expires.
     */
    private static int MAX_RESULT_SIZE = 1000;
    /**
     * The first page holds 20 results; PAGE_SIZE_INCREMENT is passed to the query result as its
     * page size increment.
     */
    private static int INITIAL_PAGE_SIZE = 20;
    private static int PAGE_SIZE_INCREMENT = 80;

    private ITeamRepository fRepository;
    private Expression fExpression;
    private SortCriteria[] fSortCriteria;
    private String fDescription;
    private ResultSize fResultSize;
    private boolean fHasRun = false;
    private IProjectAreaHandle fProjectArea;
	private OSLCReference fGlobalConfigurationReference;
    
    QueryWorkItemRetrievalStrategy(ITeamRepository repository, IProjectAreaHandle projectArea, Expression expression, String description) {
        super();
        
        fRepository = repository;
        fProjectArea = projectArea;
        fExpression = expression;
        fDescription = description;
        fResultSize = ResultSize.UNINITIALIZED;
        // A null or empty description falls back to the generic retrieving message, which also
        // becomes the task name.
        if (fDescription == null || fDescription.length() == 0) {
            fDescription = Messages.QueryWorkItemRetrievalStrategy_RETRIEVING_RESULTS;
        }
        // Taken once here; after that only globalConfigurationChanged updates it, and only while
        // the instance is connected.
        fGlobalConfigurationReference = GlobalConfigurationManager.getInstance().getGlobalConfigurationReference(projectArea);
    }

    
    public void setSortCriteria(SortCriteria[] criteria) {
        fSortCriteria = criteria;
    }

    public SortCriteria[] getSortCriteria() {
        return fSortCriteria;
    }

    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }

	public OSLCReference getGlobalConfigurationReference() {
		return fGlobalConfigurationReference;
	}

	protected RetrievalTask getRootRetrievalTask() {
        return new RetrievalTask(null) {
            public String getDescription() {
                return fDescription;
            }

            public void retrieve(IProgressMonitor monitor) throws TeamRepositoryException {
                retrieveRootsBackground(monitor);
            }
        };
    }

    @SuppressWarnings("unchecked")
    protected void retrieveRootsBackground(IProgressMonitor monitor) throws TeamRepositoryException {
        // Stays UNINITIALIZED if the run fails before the size is read, and that is the value the
        // finally block then stores.
        ResultSize resultSize = ResultSize.UNINITIALIZED;
        try {
            checkMonitor(monitor);
            FoundationUIUtils.validateRepository(fRepository, false, monitor);
            Expression expression = QueryUtils.createSortedStatement(fExpression, fSortCriteria);
            IQueryClient queryClient = (IQueryClient) fRepository.getClientLibrary(IQueryClient.class);
            // A project area given at construction takes precedence; otherwise it is derived from
            // the expression, and if neither exists the run aborts.
            IProjectAreaHandle projectArea = fProjectArea != null ? fProjectArea : QueryUtils.getProjectArea(expression);
            if (projectArea == null) {
                throw new TeamRepositoryException(Messages.QueryWorkItemRetrievalStrategy_NO_CONNECTED_PROJECT_AREAS);
            }
			IQueryResult<IResult> result = queryClient.getExpressionResults(projectArea, expression);
            result.setPageSize(INITIAL_PAGE_SIZE);
            result.setPageSizeIncrement(PAGE_SIZE_INCREMENT);
            resultSize = result.getResultSize(monitor);
            int count = 0;
            int lastPageSize = INITIAL_PAGE_SIZE;
            // Total ticks equal the expected result count, and each page consumes as many ticks as
            // it holds items.
            monitor.beginTask(fDescription, resultSize.getTotal());
            // Re-run the query from the current position if it expires while paging
            while (count <= MAX_RESULT_SIZE) {
                try {
                    while (result.hasNext(monitor)) {
                        checkMonitor(monitor);
						List<IResult> page = result.nextPage(monitor);
                        // Remembered so that a reissued query starts with at least the size of the
                        // last page seen, and never below 20.
                        lastPageSize = page.size();
                        checkMonitor(monitor);
                        addResultItems(IResultModel.ROOT, page, new SubProgressMonitor(monitor, page.size()));
                        count += page.size();
                        fireProgressEvent(null, count, resultSize.getTotal());
                    }
                    // Normal end after the last page; the outer loop repeats only after an expiry.
                    break;
                } catch (QueryExpiredException ex) {
					result = queryClient.getExpressionResults(projectArea, expression);
                    result.setPageSize(Math.max(lastPageSize, INITIAL_PAGE_SIZE));
                    result.setPageSizeIncrement(PAGE_SIZE_INCREMENT);
                    result.setStartIndex(count);
                    resultSize = result.getResultSize(monitor);
                }
            }
        } finally {
            monitor.done();
            // Stored even when retrieval throws, so hasRun turns true after any attempt.
            fResultSize = resultSize;
            fHasRun = true;
        }
    }

    public ResultSize getExpectedResultSize() {
        return fResultSize;
    }

    public boolean hasRun() {
        return fHasRun;
    }


	public void globalConfigurationChanged(GlobalConfigurationChangeEvent event) {
		fGlobalConfigurationReference = event.getReference();
	}
	
	@Override
	public void connect() {
		super.connect();
		GlobalConfigurationManager.getInstance().addGlobalConfigurationListener(this);
	}
	
	@Override
	public void disconnect() {
		super.disconnect();
		GlobalConfigurationManager.getInstance().removeGlobalConfigurationListener(this);
	}
}
