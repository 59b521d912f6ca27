/*
 * Declares the queryable properties of a reviewer record: start and done timestamps, a reviewer
 * status string, and the reviewer as a contributor model whose own fields can be queried further.
 * It is reached through reviewerRecords() on an iteration and comes in collection and single
 * forms.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseReviewerRecordQueryModel extends BaseHelperQueryModel {
    public abstract IDateTimeField startTimestamp();
    
    public abstract IDateTimeField doneTimestamp();
    
    public abstract IStringField reviewerStatusId();
    
    public abstract BaseContributorQueryModel.ContributorQueryModel reviewer();
    
    public abstract interface ManyReviewerRecordQueryModel extends BaseReviewerRecordQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface ReviewerRecordQueryModel extends BaseReviewerRecordQueryModel, ISingleQueryModel {
        // empty
    }
}
