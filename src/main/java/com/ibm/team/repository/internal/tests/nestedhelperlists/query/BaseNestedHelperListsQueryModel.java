package com.ibm.team.repository.internal.tests.nestedhelperlists.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.nestedhelperlists.query.impl.NestedHelperListsQueryModelImpl;

/**
 * The base query model that is generated for model object 'Nested Helper Lists'.
 * @see com.ibm.team.repository.common.query.ast IQueryModel
 */
public interface BaseNestedHelperListsQueryModel extends BaseAuditableQueryModel {

    /**
     * The application layer interface for the many NestedHelperLists query model.
     */
    public interface ManyNestedHelperListsQueryModel extends BaseNestedHelperListsQueryModel, IManyItemQueryModel {
    }

    /**
     * The application layer interface for the NestedHelperLists query model.
     */
    public interface NestedHelperListsQueryModel extends BaseNestedHelperListsQueryModel, ISingleItemQueryModel {
        /**
         * Shared root model for queries on this type. Null extent and null field mean it is not
         * reached through another model's path. Its class also implements the many-valued
         * interface, so one class backs both.
         */
        public static final NestedHelperListsQueryModel ROOT = new NestedHelperListsQueryModelImpl(null, null);

    }
}
