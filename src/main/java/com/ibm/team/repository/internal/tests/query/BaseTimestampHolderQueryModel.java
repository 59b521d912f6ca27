/*
 * Declares a simple item with one date-time field, ts, and many and single variants; the single
 * variant exposes a ROOT instance created with a null extent and a null field name.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.query.impl.TimestampHolderQueryModelImpl;

public interface BaseTimestampHolderQueryModel extends BaseSimpleItemQueryModel {
    public IDateTimeField ts();
    
    public interface ManyTimestampHolderQueryModel extends BaseTimestampHolderQueryModel, IManyItemQueryModel {
    }
    
    public interface TimestampHolderQueryModel extends BaseTimestampHolderQueryModel, ISingleItemQueryModel {
        /**
         * Built once, when the interface is initialized.
         */
        public static final TimestampHolderQueryModel ROOT = new TimestampHolderQueryModelImpl(null, null);
    }
}
