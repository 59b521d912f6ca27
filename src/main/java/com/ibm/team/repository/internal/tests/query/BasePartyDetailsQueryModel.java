/*
 * Declares a query model over an auditable item that adds no properties of its own; its many and
 * single variants differ only in the marker interface each one mixes in.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.query.impl.PartyDetailsQueryModelImpl;

public interface BasePartyDetailsQueryModel extends BaseAuditableQueryModel {
    public interface ManyPartyDetailsQueryModel extends BasePartyDetailsQueryModel, IManyItemQueryModel {
    }
    
    public interface PartyDetailsQueryModel extends BasePartyDetailsQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance, built once with a null extent and a null field name.
         */
        public static final PartyDetailsQueryModel ROOT = new PartyDetailsQueryModelImpl(null, null);
    }
}
