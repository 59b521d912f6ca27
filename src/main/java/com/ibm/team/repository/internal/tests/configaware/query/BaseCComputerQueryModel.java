/*
 * Query model for computers; it inherits capitalId and category from the capital model and adds
 * the os string field, with its own single and many variants.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCComputerQueryModel extends BaseCCapitalQueryModel {
    public interface ManyCComputerQueryModel extends BaseCComputerQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CComputerQueryModel extends BaseCComputerQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Separate root, so a query can start at the computer type itself.
         */
        public static final CComputerQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CComputerQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField os();
}
