/*
 * Describes the query fields of a process data provider. It extends the simple-item base instead
 * of the auditable base that the other query models here use, and adds only providerId.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProcessDataProviderQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProcessDataProviderQueryModel extends BaseSimpleItemQueryModel {

    public IStringField providerId();

    public interface ProcessDataProviderQueryModel extends BaseProcessDataProviderQueryModel, ISingleItemQueryModel {

        /**
         * Starting point for query paths over data providers.
         */
        public static final ProcessDataProviderQueryModel ROOT = new ProcessDataProviderQueryModelImpl(null, null);

    }

    public interface ManyProcessDataProviderQueryModel extends BaseProcessDataProviderQueryModel, IManyItemQueryModel {

    }
}
