/*
 * Declares the queryable fields of a server-split activity: an enum state, a string item type URI
 * and a numeric data size, so queries can filter activities by state or compare sizes. Task
 * queries reach this model through their many-valued activities() reference. The nested interfaces
 * add single-item and many-item behavior, and ROOT starts direct activity queries.
 */
package com.ibm.team.serversplit.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.serversplit.common.model.query.impl.ServerSplitActivityQueryModelImpl;

public interface BaseServerSplitActivityQueryModel extends BaseSimpleItemQueryModel {

    IEnumField state();
    IStringField itemTypeURI();
    INumericField dataSize();

    public interface ServerSplitActivityQueryModel extends ISingleItemQueryModel, BaseServerSplitActivityQueryModel {
        /**
         * Static and final, so every query rooted at activities shares this one instance built
         * with two null arguments.
         */
        public static final BaseServerSplitActivityQueryModel.ServerSplitActivityQueryModel ROOT = new ServerSplitActivityQueryModelImpl(null, null);
    }

    public interface ManyServerSplitActivityQueryModel extends IManyItemQueryModel, BaseServerSplitActivityQueryModel {
    }

}
