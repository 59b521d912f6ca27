/*
 * Declares the query surface for auditable validity info items. It has five string fields naming a
 * link type and the concept ids and content hashes of both ends, an enum status, and a
 * single-valued reference to a validity context model.
 */
package com.ibm.team.repository.service.internal.validitymodel.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.validitymodel.query.impl.ValidityInfoQueryModelImpl;

public interface BaseValidityInfoQueryModel extends BaseAuditableQueryModel {
    public IStringField linktype();
    public IStringField sourceConceptId();
    public IStringField sourceContentHash();
    public IStringField targetConceptId();
    public IStringField targetContentHash();
    public IEnumField status();
    /**
     * Returns the single-valued context model, so a query can step from an info item into its
     * context's name field.
     */
    public BaseValidityContextQueryModel.ValidityContextQueryModel validityContext();
    public interface ManyValidityInfoQueryModel extends BaseValidityInfoQueryModel, IManyItemQueryModel {}
    public interface ValidityInfoQueryModel extends BaseValidityInfoQueryModel, ISingleItemQueryModel {
        public static final ValidityInfoQueryModel ROOT = new ValidityInfoQueryModelImpl(null, null);
    }
}
