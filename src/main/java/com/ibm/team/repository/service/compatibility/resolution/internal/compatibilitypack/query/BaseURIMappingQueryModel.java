/*
 * Declares the query model for URIMapping items: a string field for the uri, one for the eTag, and
 * a handle reference to another item, on top of the auditable query model. The single and many
 * variants share these members, and URIMappingQueryModelImpl implements both.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.query.impl.URIMappingQueryModelImpl;

public interface BaseURIMappingQueryModel extends BaseAuditableQueryModel {
    public interface ManyURIMappingQueryModel extends BaseURIMappingQueryModel, IManyItemQueryModel {
    }
    
    public interface URIMappingQueryModel extends BaseURIMappingQueryModel, ISingleItemQueryModel {
        /**
         * Shared instance built with no path and no field name.
         */
        BaseURIMappingQueryModel.URIMappingQueryModel ROOT = new URIMappingQueryModelImpl(null, null);
    }
    
    public IStringField uri();
    
    public IStringField eTag();
    
    public BaseItemHandleQueryModel.ItemHandleQueryModel item();
    
}
