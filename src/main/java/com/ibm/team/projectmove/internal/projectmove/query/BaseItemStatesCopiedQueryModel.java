/*
 * Declares the query model for records of copied item states: a numeric id, UUID fields for the
 * copied item and its copied state, and navigation into the related project move status.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ItemStatesCopiedQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;

public interface BaseItemStatesCopiedQueryModel extends BaseSimpleItemQueryModel {
    public interface ItemStatesCopiedQueryModel extends BaseItemStatesCopiedQueryModel, ISingleItemQueryModel {
        /**
         * Root instance shared by all callers, created once with both constructor arguments null.
         */
        public static final BaseItemStatesCopiedQueryModel.ItemStatesCopiedQueryModel ROOT = new ItemStatesCopiedQueryModelImpl(null, null);

    }
    public interface ManyItemStatesCopiedQueryModel extends BaseItemStatesCopiedQueryModel, IManyItemQueryModel {
    }
    public abstract INumericField id();
    public abstract IUUIDField copiedItemId();
    public abstract IUUIDField copiedStateId();
    public abstract BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel projectMoveStatus();
}
