/*
 * Describes the queryable properties of a code review item as typed fields and nested query
 * models, so queries can filter on its dates, author and status or follow links to change sets,
 * workspace, issues, iterations and events. Collection links return the Many variant and single
 * links return a single-item model, which is how a query path moves from a review into related
 * items.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.filesystem.reviews.common.internal.query.impl.CodeReviewQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.scm.common.internal.query.BaseChangeSetQueryModel;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

public interface BaseCodeReviewQueryModel extends BaseAuditableQueryModel {
    /**
     * Conditions on this many-item model range over the review's several change sets.
     */
    public abstract BaseChangeSetQueryModel.ManyChangeSetQueryModel changeSets();
    
    public abstract BaseWorkspaceQueryModel.WorkspaceQueryModel targetWorkspace();
    
    public abstract BaseVersionableIssueGroupQueryModel.ManyVersionableIssueGroupQueryModel versionableIssues();
    
    public abstract BaseIssueQueryModel.ManyIssueQueryModel generalIssues();
    
    public abstract BaseItemHandleQueryModel.ItemHandleQueryModel workItem();
    
    public abstract IDateTimeField creationDate();
    
    public abstract IDateTimeField creationTimestamp();
    
    public abstract BaseContributorQueryModel.ContributorQueryModel author();
    
    /**
     * Status is a string field, so status conditions compare identifiers as text.
     */
    public abstract IStringField reviewStatusId();
    
    public abstract BaseReviewIterationQueryModel.ManyReviewIterationQueryModel reviewIterations();
    
    public abstract BaseCodeReviewEventQueryModel.ManyCodeReviewEventQueryModel codeReviewEvents();
    
    public abstract IDateTimeField closeTimestamp();
    
    public abstract interface ManyCodeReviewQueryModel extends BaseCodeReviewQueryModel, IManyItemQueryModel {
        // empty
    }

    
    public abstract interface CodeReviewQueryModel extends BaseCodeReviewQueryModel, ISingleItemQueryModel {

        /**
         * One shared root instance, built with two null arguments, from which code review query
         * paths can start.
         */
        public final static CodeReviewQueryModel ROOT = new CodeReviewQueryModelImpl(null, null); 
    }
}
