/*
 * Declares the query model for an auditable party with one string property, name, plus many and
 * single variants; the team model extends this one, so it inherits name.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.query.impl.PartyQueryModelImpl;

public interface BasePartyQueryModel extends BaseAuditableQueryModel {
    public IStringField name();
    
    public interface ManyPartyQueryModel extends BasePartyQueryModel, IManyItemQueryModel {
    }
    
    public interface PartyQueryModel extends BasePartyQueryModel, ISingleItemQueryModel {
        /**
         * Created once when the interface is initialized, with both constructor arguments null.
         */
        public static final PartyQueryModel ROOT = new PartyQueryModelImpl(null, null);
    }
}
