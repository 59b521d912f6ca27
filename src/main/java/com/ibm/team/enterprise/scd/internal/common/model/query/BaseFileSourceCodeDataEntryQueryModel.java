package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for an entry of a map from a file's UUID to its source code data.
 */
public interface BaseFileSourceCodeDataEntryQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyFileSourceCodeDataEntryQueryModel extends BaseFileSourceCodeDataEntryQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface FileSourceCodeDataEntryQueryModel extends BaseFileSourceCodeDataEntryQueryModel, ISingleQueryModel {
    }
}
