/*
 * Query model for offices, extending the capital model and adding a many-valued path to the
 * office's furniture.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCOfficeQueryModel extends BaseCCapitalQueryModel {
    public interface ManyCOfficeQueryModel extends BaseCOfficeQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface COfficeQueryModel extends BaseCOfficeQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        public static final COfficeQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.COfficeQueryModelImpl(null, null);
    }
    
    /**
     * Returns the many variant, since one office can hold several furniture items.
     */
    public BaseCFurnitureQueryModel.ManyCFurnitureQueryModel furniture();
}
