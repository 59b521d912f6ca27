package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * A null result leaves the query unfiltered in WorkItemQueryBuilder.build.
 */
public interface IPredicateBuilder {

    /**
     * Build the predicate based on criteria supplied.
     */
    public abstract IPredicate build() throws TeamRepositoryException;

}
