package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for the source code data of one file.
 */
public interface BaseFileSourceCodeDataQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyFileSourceCodeDataQueryModel extends BaseFileSourceCodeDataQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface FileSourceCodeDataQueryModel extends BaseFileSourceCodeDataQueryModel, ISingleItemQueryModel {
    }
}
