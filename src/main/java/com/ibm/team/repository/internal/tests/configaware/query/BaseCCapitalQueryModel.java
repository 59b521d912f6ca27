/*
 * Query model for capital items and the shared base that the computer, furniture and office query
 * models extend, so their queries also see capitalId and category.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCCapitalQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
    public interface ManyCCapitalQueryModel extends BaseCCapitalQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CCapitalQueryModel extends BaseCCapitalQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Root instance built with null arguments; each subtype model declares its own root.
         */
        public static final CCapitalQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CCapitalQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField capitalId();
    
    public com.ibm.team.repository.common.query.ast.IStringField category();
}
