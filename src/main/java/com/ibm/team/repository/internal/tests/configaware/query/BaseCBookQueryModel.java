/*
 * Query model for book items; unlike most models here it builds on the simple-item base rather
 * than the auditable one, and adds title and author string fields.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCBookQueryModel extends com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel {
    public interface ManyCBookQueryModel extends BaseCBookQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CBookQueryModel extends BaseCBookQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        public static final CBookQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CBookQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField title();
    
    public com.ibm.team.repository.common.query.ast.IStringField author();
    
    /**
     * Returns the single-person model, so conditions can follow the link from a book into person
     * fields.
     */
    public BaseCPersonQueryModel.CPersonQueryModel checkedOutBy();
}
