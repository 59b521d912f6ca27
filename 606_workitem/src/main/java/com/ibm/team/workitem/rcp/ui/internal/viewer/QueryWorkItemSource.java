package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.internal.queries.ExpressionDescriptionGenerator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A work item source for a query.
 */
public class QueryWorkItemSource extends AbstractWorkItemSource {

    // The query
    private Query fQuery;
    // The strategy to retrieve work items
    private IWorkItemRetrievalStrategy fRetrievalStrategy;
    // Generates the description used as name for unnamed queries
    private ExpressionDescriptionGenerator fGenerator;
    // Boolean to indicate if the work source is resolved
    private boolean fIsResolved;

    /**
     * Creates a new query work item source.
     * 
     * @param query The query
     */
    public QueryWorkItemSource(Query query) {
        // The query must not be null, because every getter reads from it and the retrieval
        // strategy below is built from it.
        Assert.isNotNull(query);

        fQuery = query;
        // The retrieval strategy is built once here and never rebuilt, from the query's
        // repository, project area, expression and name.
        fRetrievalStrategy = new QueryWorkItemRetrievalStrategy(query.getTeamRepository(), query.getProjectArea(),
                query.getExpression(), query.getName());
        fIsResolved = false;
    }

    public String getName() {
        // fGenerator is set only by resolve() and only for an unnamed query, so before resolve()
        // an unnamed query returns its own null or empty name.
        if (fGenerator != null) {
            return fGenerator.getDescription();
        }
        return fQuery.getName();
    }

    public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        // If we don't have a query name we need to fetch the
        // rich query description. Otherwise we can use the
        // query's name.
        String name = fQuery.getName();
        // A null name and an empty name both count as unnamed.
        if (name == null || name.length() == 0) {
            ExpressionDescriptionGenerator generator = new ExpressionDescriptionGenerator(getProjectArea(), fQuery
                    .getExpression());
            generator.resolve(monitor);
            fGenerator = generator;
        }
        // This is also reached when no generator was needed. If generator.resolve() throws, both
        // the flag and fGenerator stay unset, so resolve() can be called again.
        fIsResolved = true;
    }

    public boolean isResolved() {
        return fIsResolved;
    }

    public ITeamRepository getTeamRepository() {
        return fQuery.getTeamRepository();
    }

    public IProjectAreaHandle getProjectArea() {
        return fQuery.getProjectArea();
    }

    public IWorkItemRetrievalStrategy getRetrievalStrategy() {
        return fRetrievalStrategy;
    }

    public Object getDefinition() {
        return fQuery;
    }

    public boolean isScored() {
        return QueryUtils.isFullTextExpression(fQuery.getExpression());
    }

    public QueryView getView(String defaultViewId) {
        return computeView(fQuery.getExpression(), defaultViewId, fQuery.getName());
    }

    public boolean isEditable() {
        // Editable only with a project area and an expression without unsupported parts.
        return (getProjectArea() != null && !containsUnsupportedExpressions(fQuery.getExpression()));
    }

    public Expression getExpression() {
        return fQuery.getExpression();
    }
}
