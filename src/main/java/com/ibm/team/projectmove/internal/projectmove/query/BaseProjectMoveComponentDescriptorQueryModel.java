/*
 * Declares the query model for project move component descriptor items, offering a single string
 * field, componentId, with single-item and many-item variants.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ProjectMoveComponentDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProjectMoveComponentDescriptorQueryModel extends BaseSimpleItemQueryModel {
    public interface ManyProjectMoveComponentDescriptorQueryModel extends BaseProjectMoveComponentDescriptorQueryModel, IManyItemQueryModel {
    }
    public interface ProjectMoveComponentDescriptorQueryModel extends BaseProjectMoveComponentDescriptorQueryModel, ISingleItemQueryModel {
        /**
         * Shared root for queries, created once at interface initialization with both constructor
         * arguments null.
         */
        public static final BaseProjectMoveComponentDescriptorQueryModel.ProjectMoveComponentDescriptorQueryModel ROOT = new ProjectMoveComponentDescriptorQueryModelImpl(null, null);

    }
    public abstract IStringField componentId();
}
