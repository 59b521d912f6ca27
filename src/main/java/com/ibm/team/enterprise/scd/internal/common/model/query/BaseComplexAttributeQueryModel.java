package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for a complex attribute of source code data: a named group of nested attributes.
 */
public interface BaseComplexAttributeQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyComplexAttributeQueryModel extends BaseComplexAttributeQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface ComplexAttributeQueryModel extends BaseComplexAttributeQueryModel, ISingleItemQueryModel {
    }
}
