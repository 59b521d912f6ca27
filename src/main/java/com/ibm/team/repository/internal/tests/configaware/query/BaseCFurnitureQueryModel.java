/*
 * Query model for furniture, extending the capital model with a type string field; the office
 * model's furniture path returns its many variant.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCFurnitureQueryModel extends BaseCCapitalQueryModel {
    public interface ManyCFurnitureQueryModel extends BaseCFurnitureQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CFurnitureQueryModel extends BaseCFurnitureQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Root for queries that start at furniture directly rather than from an office.
         */
        public static final CFurnitureQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CFurnitureQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField type();
}
