/*
 * Declares the query model for project move data descriptor items with two string fields,
 * componentId and marker, so a query can match descriptors on both together.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ProjectMoveDataDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProjectMoveDataDescriptorQueryModel extends BaseSimpleItemQueryModel {
    public interface ManyProjectMoveDataDescriptorQueryModel extends BaseProjectMoveDataDescriptorQueryModel, IManyItemQueryModel {
    }
    public interface ProjectMoveDataDescriptorQueryModel extends BaseProjectMoveDataDescriptorQueryModel, ISingleItemQueryModel {
        /**
         * Root instance shared by all callers, built once with both constructor arguments null.
         */
        public static final BaseProjectMoveDataDescriptorQueryModel.ProjectMoveDataDescriptorQueryModel ROOT = new ProjectMoveDataDescriptorQueryModelImpl(null, null);

    }
    public abstract IStringField componentId();
    public abstract IStringField marker();
}
