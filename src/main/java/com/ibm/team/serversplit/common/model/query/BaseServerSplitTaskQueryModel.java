/*
 * Declares the queryable fields of a server-split task: enum fields for operation, phase and
 * state, string source and target server URLs, and date-time creation and completion times. Its
 * projectArea() reference leads to a single project area model, while activities() leads to the
 * many-valued activity model, so conditions on a task's activities go through the many-item form.
 * The nested interfaces give single-item and many-item forms, and ROOT starts queries on tasks.
 */
package com.ibm.team.serversplit.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.serversplit.common.model.query.impl.ServerSplitTaskQueryModelImpl;

public interface BaseServerSplitTaskQueryModel extends BaseSimpleItemQueryModel {
    IEnumField operation();
    IEnumField phase();
    IEnumField state();

    IStringField sourceServerURL();
    IStringField targetServerURL();

    BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel projectArea();
    /**
     * Returns the many-item form of the activity model, unlike projectArea() above, which returns
     * the single-item form of the project area model.
     */
    BaseServerSplitActivityQueryModel.ManyServerSplitActivityQueryModel activities();

    IDateTimeField creationTime();
    IDateTimeField completionTime();

    public interface ServerSplitTaskQueryModel extends ISingleItemQueryModel, BaseServerSplitTaskQueryModel {
        /**
         * Shared static entry point built with two null arguments, used to start any task query.
         */
        public static final BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel ROOT = new ServerSplitTaskQueryModelImpl(null, null);
    }

    public interface ManyServerSplitTaskQueryModel extends IManyItemQueryModel, BaseServerSplitTaskQueryModel {
    }

}
