/*
 * Declares what can be queried on a routed item: its identifier as a string field and its project
 * area as a single-valued reference. Through that reference, conditions on the project area's own
 * fields can be applied. The nested interfaces add single-item and many-item query behavior, and
 * ROOT is the shared starting point for queries.
 */
package com.ibm.team.serversplit.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.serversplit.common.model.query.impl.RoutedItemQueryModelImpl;

public interface BaseRoutedItemQueryModel extends BaseSimpleItemQueryModel {
    IStringField itemIdentifier();
    BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel projectArea();

    public interface RoutedItemQueryModel extends ISingleItemQueryModel, BaseRoutedItemQueryModel {
        /**
         * Static and final, so one instance built with two null arguments is shared by every query
         * that starts here.
         */
        public static final BaseRoutedItemQueryModel.RoutedItemQueryModel ROOT = new RoutedItemQueryModelImpl(null, null);
    }
    public interface ManyRoutedItemQueryModel extends IManyItemQueryModel, BaseRoutedItemQueryModel {
    }

}
