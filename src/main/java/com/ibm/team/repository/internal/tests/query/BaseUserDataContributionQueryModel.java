/*
 * Declares a user data contribution as a log-ex contribution with one extra string field, comment,
 * so it inherits every property of that base and adds its own.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.query.impl.UserDataContributionQueryModelImpl;

public interface BaseUserDataContributionQueryModel extends BaseLogExContributionQueryModel {
    public IStringField comment();
    
    public interface ManyUserDataContributionQueryModel extends BaseUserDataContributionQueryModel, IManyItemQueryModel {
    }
    
    public interface UserDataContributionQueryModel extends BaseUserDataContributionQueryModel, ISingleItemQueryModel {
        /**
         * Shared single-valued root, constructed with a null extent and a null field name.
         */
        public static final UserDataContributionQueryModel ROOT = new UserDataContributionQueryModelImpl(null, null);
    }
}
