/*
 * Query model for contact info helpers with phone and email fields and a many-valued websites
 * path; its variants use the non-item markers and declare no root, so it is reached from a parent
 * model.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCContactInfoQueryModel extends com.ibm.team.repository.common.model.query.BaseHelperQueryModel {
    public interface ManyCContactInfoQueryModel extends BaseCContactInfoQueryModel, com.ibm.team.repository.common.query.ast.IManyQueryModel {
    }
    
    public interface CContactInfoQueryModel extends BaseCContactInfoQueryModel, com.ibm.team.repository.common.query.ast.ISingleQueryModel {
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField phone();
    
    public com.ibm.team.repository.common.query.ast.IStringField email();
    
    public BaseWebsiteQueryModel.ManyWebsiteQueryModel websites();
}
