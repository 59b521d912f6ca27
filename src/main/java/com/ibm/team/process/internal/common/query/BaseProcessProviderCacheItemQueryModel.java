/*
 * Declares the query model for process provider cache items. The base adds nothing to the
 * auditable model. It has a single-item variant with a shared ROOT and a many-item variant.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProcessProviderCacheItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseProcessProviderCacheItemQueryModel extends BaseAuditableQueryModel {

    public interface ProcessProviderCacheItemQueryModel extends BaseProcessProviderCacheItemQueryModel, ISingleItemQueryModel {

        /**
         * ROOT is one shared instance built with neither extent nor field name, created when this
         * nested interface is initialized.
         */
        public static final ProcessProviderCacheItemQueryModel ROOT = new ProcessProviderCacheItemQueryModelImpl(null, null);

    }

    public interface ManyProcessProviderCacheItemQueryModel extends BaseProcessProviderCacheItemQueryModel, IManyItemQueryModel {

    }
}
