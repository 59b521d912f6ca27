/*
 * Declares a grouping model whose only queryable property is its collection of issues. This lets a
 * code review query reach issue fields through versionableIssues() on the review.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseVersionableIssueGroupQueryModel extends BaseHelperQueryModel {
    public abstract BaseIssueQueryModel.ManyIssueQueryModel issues();
    
    public abstract interface ManyVersionableIssueGroupQueryModel extends BaseVersionableIssueGroupQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface VersionableIssueGroupQueryModel extends BaseVersionableIssueGroupQueryModel, ISingleQueryModel {
        // empty
    }
}
