/*
 * Implements the social site credential query model on top of SimpleItemQueryModelImpl, following
 * the same pattern as the linked community model. The constructor tags the model with the
 * SocialSiteCredential item type. initProperties creates the five string fields and records owner
 * as a reference, and getReference maps the name owner to the lazily created handle model. The
 * string accessors return the fields that initProperties assigned.
 */
package com.ibm.team.social.common.internal.model.query.impl;

import java.util.List;
import java.util.Map;

/**
 * Social Query Model
 * 
 * 
 */
public class SocialSiteCredentialQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements com.ibm.team.social.common.internal.model.query.BaseSocialSiteCredentialQueryModel.ManySocialSiteCredentialQueryModel,com.ibm.team.social.common.internal.model.query.BaseSocialSiteCredentialQueryModel.SocialSiteCredentialQueryModel {
    /**
     * Each string field below has no initializer and is assigned only in initProperties, so its
     * accessor returns null until that method has run.
     */
    private com.ibm.team.repository.common.internal.querypath.StringField url;

    private com.ibm.team.repository.common.internal.querypath.StringField username;

    private com.ibm.team.repository.common.internal.querypath.StringField password;

    private com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner;

    private com.ibm.team.repository.common.internal.querypath.StringField serverType;

    private com.ibm.team.repository.common.internal.querypath.StringField userId;

    public SocialSiteCredentialQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("SocialSiteCredential","com.ibm.team.social");
    }

    public com.ibm.team.repository.common.internal.querypath.StringField url() {
        return url;
    }

    public com.ibm.team.repository.common.internal.querypath.StringField username() {
        return username;
    }

    public com.ibm.team.repository.common.internal.querypath.StringField password() {
        return password;
    }

    public com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner() {
        // Synchronizing on this makes the check-and-create atomic, so every caller gets the same
        // owner model, even on first concurrent access.
        synchronized (this) {
            if (this.owner == null) {
                this.owner = new com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl(_implementation, "owner");
            }
            return this.owner;
        }
    }

    public com.ibm.team.repository.common.internal.querypath.StringField serverType() {
        return serverType;
    }

    public com.ibm.team.repository.common.internal.querypath.StringField userId() {
        return userId;
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Superclass properties are registered first. Each of this model's fields is then added to
        // allFieldNames in declaration order and mapped in allFields under the same name it is
        // listed by.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        url = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "url");
        allFieldNames.add("url");
        allFields.put("url", url);
        username = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "username");
        allFieldNames.add("username");
        allFields.put("username", username);
        password = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "password");
        allFieldNames.add("password");
        allFields.put("password", password);
        // Owner goes into allReferenceNames only, not allFields, because it is resolved through
        // getReference instead.
        allReferenceNames.add("owner");
        serverType = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "serverType");
        allFieldNames.add("serverType");
        allFields.put("serverType", serverType);
        userId = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "userId");
        allFieldNames.add("userId");
        allFields.put("userId", userId);
    }

    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
        // Names other than owner are left to the superclass.
        if ("owner".equals(name)) {
            return owner();
        }
        return super.getReference(name);
    }
}
