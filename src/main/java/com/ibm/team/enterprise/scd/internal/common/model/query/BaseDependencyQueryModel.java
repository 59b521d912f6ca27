package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for a dependency of a file's source code data.
 */
public interface BaseDependencyQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyDependencyQueryModel extends BaseDependencyQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface DependencyQueryModel extends BaseDependencyQueryModel, ISingleItemQueryModel {
    }
}
