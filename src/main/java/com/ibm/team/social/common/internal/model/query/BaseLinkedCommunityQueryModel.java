/*
 * Declares the query model for linked community items: an owner item-handle reference and an
 * entryUri string field. It has a single-item variant that holds a shared ROOT and a many-item
 * variant for collection-valued paths.
 */
package com.ibm.team.social.common.internal.model.query;

/**
 * Social Query Model
 * 
 * 
 */
public interface BaseLinkedCommunityQueryModel extends com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel {
    public com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel.ItemHandleQueryModel owner();

    public com.ibm.team.repository.common.query.ast.IStringField entryUri();

    public interface ManyLinkedCommunityQueryModel extends BaseLinkedCommunityQueryModel,com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }

    public interface LinkedCommunityQueryModel extends com.ibm.team.social.common.internal.model.query.BaseLinkedCommunityQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Root model built with no extent and no field name, from which linked community queries
         * start.
         */
        public static final BaseLinkedCommunityQueryModel.LinkedCommunityQueryModel ROOT = new com.ibm.team.social.common.internal.model.query.impl.LinkedCommunityQueryModelImpl(null, null);
    }
}
