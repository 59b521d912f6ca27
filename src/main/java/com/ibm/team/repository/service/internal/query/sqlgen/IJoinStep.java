package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

/**
 * One table of the from clause of a generated query: the root table, or a table joined from the
 * step before it along a path of the query.
 */
public interface IJoinStep {

    /**
     * @return the alias of the table in the generated SQL
     */
    String alias();

    /**
     * @return the table this step joins
     */
    Table table();

    /**
     * @return the step this one is joined from, or null for the root
     */
    IJoinStep previous();

    /**
     * @return the steps joined from this one
     */
    List next();

    /**
     * @return the discriminators that restrict the rows of the table, or null
     */
    DiscriminatorCollection discriminators();

    void discriminators(DiscriminatorCollection aCollection);

    boolean isRoot();

    /**
     * @return whether no step is joined from this one
     */
    boolean isLeaf();

    /**
     * @return whether the table is written into the from clause
     */
    boolean isIncluded();

    /**
     * Leaves the table out of the from clause when none of the paths needs it.
     */
    void markInclusion(IItemType start, List paths, AstQuery aQuery) throws InternalRepositoryException;

    void setToInnerJoin();
}
