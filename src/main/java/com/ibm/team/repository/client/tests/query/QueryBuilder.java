package com.ibm.team.repository.client.tests.query;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to aid in the construction of queries
 */
public class QueryBuilder {
    
    private IItemQuery query;
    /**
     * Null until setQuery is called. addParameter, executeQuery and toString need setQuery first.
     */
    private List<Object> queryParameters;

    /**
     * Returns the query being built
     * 
     * @return the query being built, or null if setQuery has not been invoked
     */
    public IQuery getQuery() {
        return query;
    }
    
    /**
     * Adds additional parameters to the query 
     * @param obj a parameter to be added
     */
    public void addParameter(Object obj) {
        queryParameters.add(obj);
    }

    /**
     * Sets the query to be built
     * 
     * @param query The query to be built
     * @return the given query
     */
    public IItemQuery setQuery(IItemQuery query) {
        this.query = query;
        // Setting a new query drops any parameters added for the previous one.
        queryParameters = new ArrayList<Object>();
        return query;
    }

    /**
     * Invokes the given query service on the current content of this query builder
     * @param service The query service used to invoke the query
     * @param pageSize The requested page size
     * @return an IItemQueryPage
     * @throws TeamRepositoryException
     */
    public IItemQueryPage executeQuery(IQueryService service, int pageSize) throws TeamRepositoryException { 
        // Parameters are passed positionally in the order they were added.
        return service.queryItems(query, queryParameters.toArray(new Object[queryParameters.size()]), pageSize);
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The query must be an AstQuery, or this cast throws ClassCastException.
        buf.append(((AstQuery) query).toJavaString());
        buf.append('\n');
        buf.append("Input args:\n");
        // Each index printed matches the parameter's position in the array passed to queryItems.
        for (int i = 0; i < queryParameters.size(); ++i) {
            buf.append(i);
            buf.append(": ");
            buf.append(queryParameters.get(i));
            buf.append('\n');
        }
        return buf.toString();
    }
}
