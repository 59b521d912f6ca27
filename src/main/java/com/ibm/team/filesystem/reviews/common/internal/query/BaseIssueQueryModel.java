/*
 * Declares the queryable properties of a review issue. Conditions can filter on its category, the
 * must-fix and resolved flags, who resolved it and when, its author and creation time, the
 * versionable item it concerns, the change set it was raised on, tags, resolution and issue type.
 * Code reviews reach it as generalIssues() and versionable issue groups reach it as issues(), in
 * collection or single form.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

public interface BaseIssueQueryModel extends BaseHelperQueryModel {
    public abstract IStringField category();
    
    public abstract IBooleanField mustFix();
    
    public abstract IBooleanField resolved();
    
    public abstract IDateTimeField resolvedTimestamp();
    
    public abstract BaseContributorQueryModel.ContributorQueryModel resolvedUser();
    
    public abstract BaseContributorQueryModel.ContributorQueryModel author();
    
    public abstract BaseItemQueryModel.ItemQueryModel versionable();
    
    public abstract IDateTimeField creationTimestamp();
    
    /**
     * The change set is exposed as a bare UUID field rather than a change set model, so only its
     * ID can be compared.
     */
    public abstract IUUIDField raisedOnChangeSetId();
    
    public abstract IStringField tags();
    
    public abstract IStringField resolution();
    
    public abstract IStringField issueType();
    
    public abstract interface ManyIssueQueryModel extends BaseIssueQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface IssueQueryModel extends BaseIssueQueryModel, ISingleQueryModel {
        // empty
    }
}
