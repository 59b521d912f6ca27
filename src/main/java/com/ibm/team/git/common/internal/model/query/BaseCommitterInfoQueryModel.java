/*
 * Declares the query model for committer info, a helper type rather than an item, holding name and
 * email strings and a contributor reference. The single and many variants share these accessors,
 * and unlike the item models here, neither declares a ROOT instance.
 */
package com.ibm.team.git.common.internal.model.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseCommitterInfoQueryModel extends BaseHelperQueryModel {

    public interface CommitterInfoQueryModel extends BaseCommitterInfoQueryModel, ISingleQueryModel {
    }

    public interface ManyCommitterInfoQueryModel extends BaseCommitterInfoQueryModel, IManyQueryModel {
    }

	public IStringField name();
	public IStringField email();
	public BaseContributorQueryModel.ContributorQueryModel contributor();
}
