/*
 * Same shape as the auditable read-access structure, with one string field, text, but built on the
 * simple item base instead of the auditable one, so it inherits the simple item properties.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.query.impl.ReadAccessTestStructQueryModelImpl;

public interface BaseReadAccessTestStructQueryModel extends BaseSimpleItemQueryModel {
    public IStringField text();
    
    public interface ManyReadAccessTestStructQueryModel extends BaseReadAccessTestStructQueryModel, IManyItemQueryModel {
    }
    
    public interface ReadAccessTestStructQueryModel extends BaseReadAccessTestStructQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance with a null extent and a null field name.
         */
        public static final ReadAccessTestStructQueryModel ROOT = new ReadAccessTestStructQueryModelImpl(null, null);
    }
}
