/*
 * Models an auditable contribution item with a numeric priority, an owning team and child
 * contributions of the same type. Because children() returns this model again, queries can walk
 * the hierarchy any number of levels deep.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;

public interface BaseLogExContributionQueryModel extends BaseAuditableQueryModel
{
    public interface LogExContributionQueryModel
        extends BaseLogExContributionQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, created once with both constructor
         * arguments null.
         */
        public static final BaseLogExContributionQueryModel.LogExContributionQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.LogExContributionQueryModelImpl( null, null );
    }


    public interface ManyLogExContributionQueryModel
        extends BaseLogExContributionQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    INumericField priority();

    /**
     * Single-valued path into the team model.
     */
    BaseTeamQueryModel.TeamQueryModel owningTeam();

    /**
     * Self-referencing many-valued path: each child exposes the same priority, team and children
     * fields.
     */
    ManyLogExContributionQueryModel children();

}
