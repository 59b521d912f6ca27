/*
 * Query model for rating helpers with a userid string field; it declares no root and is reachable
 * from an event's ratings path.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseRatingQueryModel extends com.ibm.team.repository.common.model.query.BaseHelperQueryModel {
    public interface ManyRatingQueryModel extends BaseRatingQueryModel, com.ibm.team.repository.common.query.ast.IManyQueryModel {
    }
    
    public interface RatingQueryModel extends BaseRatingQueryModel, com.ibm.team.repository.common.query.ast.ISingleQueryModel {
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField userid();
    
    /**
     * Numeric rather than string field, matching the Integer star count held by the rating object.
     */
    public com.ibm.team.repository.common.query.ast.INumericField numStars();
}
