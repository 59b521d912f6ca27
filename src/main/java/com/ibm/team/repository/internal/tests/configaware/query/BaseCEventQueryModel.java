/*
 * Query model for event helpers, reached from a parent model since no root is declared; it offers
 * name and eventId strings, a date-time field, and many-valued paths to people and ratings.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCEventQueryModel extends com.ibm.team.repository.common.model.query.BaseHelperQueryModel {
    public interface ManyCEventQueryModel extends BaseCEventQueryModel, com.ibm.team.repository.common.query.ast.IManyQueryModel {
    }
    
    public interface CEventQueryModel extends BaseCEventQueryModel, com.ibm.team.repository.common.query.ast.ISingleQueryModel {
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField name();
    
    /**
     * Date-time field, so conditions here compare points in time rather than text.
     */
    public com.ibm.team.repository.common.query.ast.IDateTimeField date();
    
    public com.ibm.team.repository.common.query.ast.IStringField eventId();
    
    public BaseCPersonQueryModel.ManyCPersonQueryModel people();
    
    public BaseRatingQueryModel.ManyRatingQueryModel ratings();
}
