/*
 * Declares the query model for URL mapping items: string fields for the target and source URLs and
 * a navigation into the project move status, matching the three features the mapping item stores.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.URLMappingQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseURLMappingQueryModel extends BaseSimpleItemQueryModel {
    public interface URLMappingQueryModel extends BaseURLMappingQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance, built once at interface initialization with both constructor
         * arguments null.
         */
        public static final BaseURLMappingQueryModel.URLMappingQueryModel ROOT = new URLMappingQueryModelImpl(null, null);

    }
    public interface ManyURLMappingQueryModel extends BaseURLMappingQueryModel, IManyItemQueryModel {
    }
    public abstract IStringField targetURL();
    public abstract IStringField sourceURL();
    public abstract BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel projectMoveStatus();
}
