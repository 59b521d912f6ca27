package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for a string entry in a list.
 */
public interface BaseStringHelperQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyStringHelperQueryModel extends BaseStringHelperQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface StringHelperQueryModel extends BaseStringHelperQueryModel, ISingleQueryModel {
    }
}
