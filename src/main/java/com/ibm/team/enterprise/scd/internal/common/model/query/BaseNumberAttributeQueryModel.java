package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for a number attribute of source code data.
 */
public interface BaseNumberAttributeQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyNumberAttributeQueryModel extends BaseNumberAttributeQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface NumberAttributeQueryModel extends BaseNumberAttributeQueryModel, ISingleQueryModel {
    }
}
