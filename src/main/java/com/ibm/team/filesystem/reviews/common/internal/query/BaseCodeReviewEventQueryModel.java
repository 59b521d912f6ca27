/*
 * Declares the queryable properties of a code review event: its originator as a contributor model,
 * a type string, an iteration number and a creation timestamp. The Many and single subinterfaces
 * add no members of their own. They only mark the collection or single-value form, so conditions
 * written against these base fields work in either form.
 */
package com.ibm.team.filesystem.reviews.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseCodeReviewEventQueryModel extends BaseHelperQueryModel {
    public abstract BaseContributorQueryModel.ContributorQueryModel originator();
    
    public abstract IStringField type();
    
    public abstract INumericField iterationNumber();
    
    public abstract IDateTimeField creationTimestamp();
    
    public abstract interface ManyCodeReviewEventQueryModel extends BaseCodeReviewEventQueryModel, IManyQueryModel {
        // empty
    }
    
    public abstract interface CodeReviewEventQueryModel extends BaseCodeReviewEventQueryModel, ISingleQueryModel {
        // empty
    }
}
