/*
 * Extends the party query model with two string attributes for contributor-style data. It has a
 * single-item form with a shared ROOT and a many-item form.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogContributorQueryModel extends BasePartyQueryModel
{
    public interface LogContributorQueryModel
        extends BaseLogContributorQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, built once with both constructor arguments
         * null.
         */
        public static final BaseLogContributorQueryModel.LogContributorQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.LogContributorQueryModelImpl( null, null );
    }


    public interface ManyLogContributorQueryModel
        extends BaseLogContributorQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * String field that queries can match alongside the inherited party fields.
     */
    IStringField emailAddress();

    IStringField userId();

}
