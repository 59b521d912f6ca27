/*
 * Declares the two queryable properties of an issue event, its modification timestamp and its
 * author, as a helper query model. ManyIssueEventQueryModel and IssueEventQueryModel add nothing
 * beyond marking the collection or single-value form.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseIssueEventQueryModel extends BaseHelperQueryModel {
    public abstract IDateTimeField modifiedTimestamp();
    
    public abstract BaseContributorQueryModel.ContributorQueryModel author();
    
    public abstract interface ManyIssueEventQueryModel extends BaseIssueEventQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface IssueEventQueryModel extends BaseIssueEventQueryModel, ISingleQueryModel {
        // empty
    }
}
