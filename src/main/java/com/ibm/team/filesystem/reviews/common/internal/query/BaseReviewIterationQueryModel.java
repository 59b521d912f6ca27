/*
 * Declares the queryable properties of a review iteration: submit and done timestamps, an
 * iteration number, an active flag and its reviewer records. Because reviewerRecords() returns a
 * collection model, a condition on a code review can pass through reviewIterations() down to
 * individual reviewer fields.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseReviewIterationQueryModel extends BaseHelperQueryModel {
    public abstract IDateTimeField submitTimestamp();
    
    public abstract IDateTimeField doneTimestamp();
    
    public abstract INumericField iterationNumber();
    
    public abstract IBooleanField active();
    
    public abstract BaseReviewerRecordQueryModel.ManyReviewerRecordQueryModel reviewerRecords();
    
    public abstract interface ManyReviewIterationQueryModel extends BaseReviewIterationQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface ReviewIterationQueryModel extends BaseReviewIterationQueryModel, ISingleQueryModel {
        // empty
    }
}
