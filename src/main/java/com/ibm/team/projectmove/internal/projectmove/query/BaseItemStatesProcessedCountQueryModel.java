/*
 * Declares the query model for processed-item counters: one numeric field for the count and
 * navigation into the project move status it refers to.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ItemStatesProcessedCountQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseItemStatesProcessedCountQueryModel extends BaseSimpleItemQueryModel {
    public interface ItemStatesProcessedCountQueryModel extends BaseItemStatesProcessedCountQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance, built once with both constructor arguments null and reused by
         * every query that starts here.
         */
        public static final BaseItemStatesProcessedCountQueryModel.ItemStatesProcessedCountQueryModel ROOT = new ItemStatesProcessedCountQueryModelImpl(null, null);

    }
    public interface ManyItemStatesProcessedCountQueryModel extends BaseItemStatesProcessedCountQueryModel, IManyItemQueryModel {
    }
    public abstract INumericField processedItemCount();
    public abstract BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel projectMoveStatus();
}
