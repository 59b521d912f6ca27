/*
 * Query model for library items, the hub that links to address, books, members, contact info,
 * events and bookmobile models, so a query rooted here can follow those paths.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCLibraryQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
    public interface ManyCLibraryQueryModel extends BaseCLibraryQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CLibraryQueryModel extends BaseCLibraryQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        public static final CLibraryQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CLibraryQueryModelImpl(null, null);
    }
    
    public BaseCAddressQueryModel.CAddressQueryModel address();
    
    public BaseCBookQueryModel.ManyCBookQueryModel books();
    
    public BaseCPersonQueryModel.ManyCPersonQueryModel members();
    
    /**
     * Contact info is a helper model without its own root, so paths like this one are how queries
     * reach it.
     */
    public BaseCContactInfoQueryModel.CContactInfoQueryModel contactInfo();
    
    public BaseCEventQueryModel.ManyCEventQueryModel events();
    
    public BaseBookmobileQueryModel.BookmobileQueryModel bookmobile();
}
