/*
 * Declares the query model for authorization descriptor items: a contributor reference and a
 * boolean isAdmin field that queries can filter on. The single and many forms share these
 * accessors. The single form exposes a ROOT instance built from the implementation class with a
 * null extent and a null field name.
 */
package com.ibm.team.git.common.internal.model.query;

import com.ibm.team.git.common.internal.model.query.impl.AuthorizationDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseAuthorizationDescriptorQueryModel extends BaseSimpleItemQueryModel {

    public interface AuthorizationDescriptorQueryModel extends BaseAuthorizationDescriptorQueryModel, ISingleItemQueryModel {
    	public static final BaseAuthorizationDescriptorQueryModel.AuthorizationDescriptorQueryModel ROOT = new AuthorizationDescriptorQueryModelImpl(null, null);
    }

    public interface ManyAuthorizationDescriptorQueryModel extends BaseAuthorizationDescriptorQueryModel, IManyItemQueryModel {
    }

	public BaseContributorQueryModel.ContributorQueryModel contributor();
	public IBooleanField isAdmin();
}
