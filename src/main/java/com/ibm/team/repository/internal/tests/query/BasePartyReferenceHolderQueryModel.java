/*
 * Declares a simple item whose one reference, party, points at a single party query model, so
 * queries can step from a holder into the party's name and auditable properties.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.query.impl.PartyReferenceHolderQueryModelImpl;

public interface BasePartyReferenceHolderQueryModel extends BaseSimpleItemQueryModel {
    public BasePartyQueryModel.PartyQueryModel party();
    
    public interface ManyPartyReferenceHolderQueryModel extends BasePartyReferenceHolderQueryModel, IManyItemQueryModel {
    }
    
    public interface PartyReferenceHolderQueryModel extends BasePartyReferenceHolderQueryModel, ISingleItemQueryModel {
        /**
         * Root instance, built with a null extent and a null field name.
         */
        public static final PartyReferenceHolderQueryModel ROOT = new PartyReferenceHolderQueryModelImpl(null, null);
    }
}
