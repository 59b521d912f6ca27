/*
 * Describes a simple test item whose only own queryable attribute is a date-time value. It has a
 * single-item form with a shared ROOT and a many-item form for collections.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;

public interface BaseDateHolderQueryModel extends BaseSimpleItemQueryModel
{
    public interface DateHolderQueryModel
        extends BaseDateHolderQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, built once with both constructor arguments
         * null.
         */
        public static final BaseDateHolderQueryModel.DateHolderQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.DateHolderQueryModelImpl( null, null );
    }


    public interface ManyDateHolderQueryModel
        extends BaseDateHolderQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }

    /**
     * Date-time field that predicates can compare against.
     */
    IDateTimeField date();

}
