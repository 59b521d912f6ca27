/*
 * Models an auditable problem item for queries: an enum state, a numeric severity, a summary, a
 * responsible team and several collections. These collections are reports, attachments, emergency
 * contacts and interested parties. duplicateOf() returns the problem model itself, so a query can
 * follow a chain of duplicates and test fields on the problem at each step.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogProblemQueryModel extends BaseAuditableQueryModel
{
    public interface LogProblemQueryModel
        extends BaseLogProblemQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, built once with both constructor arguments
         * null.
         */
        public static final BaseLogProblemQueryModel.LogProblemQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.LogProblemQueryModelImpl( null, null );
    }


    public interface ManyLogProblemQueryModel
        extends BaseLogProblemQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }

    /**
     * Enum field, so predicates compare it against enumeration literals and not against free text.
     */
    IEnumField problemstate();

    BaseTeamQueryModel.TeamQueryModel teamResponsible();

    /**
     * Single-valued self-reference, so the same problem fields can be tested on the item this one
     * points to.
     */
    LogProblemQueryModel duplicateOf();

    /**
     * Many-valued path into the report helper model, whose reporter, dates, text and tags can then
     * be queried.
     */
    BaseLogReportQueryModel.ManyLogReportQueryModel reports();

    IStringField summary();

    INumericField severity();

    /**
     * Of the three many-valued contributor paths here, this one and interestedParties() both
     * return the contributor model.
     */
    BaseContributorQueryModel.ManyContributorQueryModel emergencyContacts();

    BaseLogAttachmentQueryModel.ManyLogAttachmentQueryModel attachments();

    BaseContributorQueryModel.ManyContributorQueryModel interestedParties();

}
