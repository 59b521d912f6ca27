/*
 * Query model for person items, which the book, event, library and bookmobile models use to reach
 * people. Besides phone and name strings it links to an address and a content photo, and it
 * exposes eight many-valued extension entry paths, one per value kind, for querying extension
 * entries.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseCPersonQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
    public interface ManyCPersonQueryModel extends BaseCPersonQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface CPersonQueryModel extends BaseCPersonQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Root instance built with two null arguments; other models reach persons through their
         * own paths instead.
         */
        public static final CPersonQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.CPersonQueryModelImpl(null, null);
    }
    
    public com.ibm.team.repository.common.query.ast.IStringField phone();
    
    public BaseCAddressQueryModel.CAddressQueryModel address();
    
    /**
     * The photo path uses the common content query model, not one from this package.
     */
    public com.ibm.team.repository.common.model.query.BaseContentQueryModel.ContentQueryModel photo();
    
    public com.ibm.team.repository.common.query.ast.IStringField name();
    
    /**
     * Each extension path is many-valued and typed to one value kind, so a condition on an
     * extension goes through the accessor for its kind.
     */
    public com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    
    public com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
