/*
 * Query model for website helpers, with a single url string field; it declares no root and is
 * reachable from contact info's many-valued websites path.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseWebsiteQueryModel extends com.ibm.team.repository.common.model.query.BaseHelperQueryModel {
    public interface ManyWebsiteQueryModel extends BaseWebsiteQueryModel, com.ibm.team.repository.common.query.ast.IManyQueryModel {
    }
    
    public interface WebsiteQueryModel extends BaseWebsiteQueryModel, com.ibm.team.repository.common.query.ast.ISingleQueryModel {
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField url();
}
