/*
 * Declares the query model for project move status items, which several other models here navigate
 * into: string fields for the source and target repository URLs and enum fields for end point,
 * type, phase and state.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ProjectMoveStatusQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProjectMoveStatusQueryModel extends BaseSimpleItemQueryModel {
    public interface ManyProjectMoveStatusQueryModel extends BaseProjectMoveStatusQueryModel, IManyItemQueryModel {
    }
    public interface ProjectMoveStatusQueryModel extends BaseProjectMoveStatusQueryModel, ISingleItemQueryModel {
        /**
         * Shared root, created once when the interface is initialized, with both constructor
         * arguments null.
         */
        public static final BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel ROOT = new ProjectMoveStatusQueryModelImpl(null, null);

    }
    public abstract IStringField sourceRepositoryURL();
    public abstract IStringField targetRepositoryURL();
    public abstract IEnumField endPoint();
    public abstract IEnumField type();
    public abstract IEnumField phase();
    public abstract IEnumField state();
}
