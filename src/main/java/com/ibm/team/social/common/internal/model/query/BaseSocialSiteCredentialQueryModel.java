/*
 * Declares the query model for social site credential items: string fields for url, username,
 * password, serverType and userId, plus an owner item-handle reference. It is split into
 * single-item and many-item variants, as with other simple items.
 */
package com.ibm.team.social.common.internal.model.query;

/**
 * Social Query Model
 * 
 * 
 */
public interface BaseSocialSiteCredentialQueryModel extends com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel {
    public com.ibm.team.repository.common.query.ast.IStringField url();

    public com.ibm.team.repository.common.query.ast.IStringField username();

    public com.ibm.team.repository.common.query.ast.IStringField password();

    /**
     * Owner refers to another item, so it yields a handle model rather than a string field.
     */
    public com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel.ItemHandleQueryModel owner();

    public com.ibm.team.repository.common.query.ast.IStringField serverType();

    public com.ibm.team.repository.common.query.ast.IStringField userId();

    public interface ManySocialSiteCredentialQueryModel extends BaseSocialSiteCredentialQueryModel,com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }

    public interface SocialSiteCredentialQueryModel extends com.ibm.team.social.common.internal.model.query.BaseSocialSiteCredentialQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Shared root model, created with a null extent and field name, from which credential
         * queries start.
         */
        public static final BaseSocialSiteCredentialQueryModel.SocialSiteCredentialQueryModel ROOT = new com.ibm.team.social.common.internal.model.query.impl.SocialSiteCredentialQueryModelImpl(null, null);
    }
}
