/*
 * Query model for address items that exposes four string fields for building conditions; nested
 * single and many variants let other models point to one address or to a collection of them.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCAddressQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
    public interface ManyCAddressQueryModel extends BaseCAddressQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CAddressQueryModel extends BaseCAddressQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Static root instance, created with null arguments, from which address queries can start.
         */
        public static final CAddressQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CAddressQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField street();
    
    public com.ibm.team.repository.common.query.ast.IStringField city();
    
    public com.ibm.team.repository.common.query.ast.IStringField state();
    
    public com.ibm.team.repository.common.query.ast.IStringField zip();
}
