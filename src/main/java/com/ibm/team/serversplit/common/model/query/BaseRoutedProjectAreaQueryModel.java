/*
 * Declares the queryable fields of a routed project area: its project area id and its target
 * server URL, both string fields. This model is what routed item and server-split task queries
 * reach through their projectArea() reference. Nested variants add single-item and many-item
 * behavior, and ROOT is the shared entry point.
 */
package com.ibm.team.serversplit.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.serversplit.common.model.query.impl.RoutedProjectAreaQueryModelImpl;

public interface BaseRoutedProjectAreaQueryModel extends BaseSimpleItemQueryModel {
    IStringField projectAreaId();
    IStringField targetServerURL();


    public interface RoutedProjectAreaQueryModel extends ISingleItemQueryModel, BaseRoutedProjectAreaQueryModel {
        /**
         * One shared instance created with two null arguments, available as the starting point of
         * any project area query.
         */
        public static final BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel ROOT = new RoutedProjectAreaQueryModelImpl(null, null);
    }

    public interface ManyRoutedProjectAreaQueryModel extends IManyItemQueryModel, BaseRoutedProjectAreaQueryModel {
    }

}
