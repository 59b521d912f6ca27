package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for a string attribute of source code data.
 */
public interface BaseStringAttributeQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyStringAttributeQueryModel extends BaseStringAttributeQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface StringAttributeQueryModel extends BaseStringAttributeQueryModel, ISingleQueryModel {
    }
}
