/*
 * Declares a team as a party, so it inherits name and the auditable properties, and adds members,
 * a many-valued reference to log contributor query models.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.query.impl.TeamQueryModelImpl;

public interface BaseTeamQueryModel extends BasePartyQueryModel {
    /**
     * Typed with the many variant, unlike the single-valued references elsewhere in these models.
     */
    public BaseLogContributorQueryModel.ManyLogContributorQueryModel members();
    
    public interface ManyTeamQueryModel extends BaseTeamQueryModel, IManyItemQueryModel {
    }
    
    public interface TeamQueryModel extends BaseTeamQueryModel, ISingleItemQueryModel {
        public static final TeamQueryModel ROOT = new TeamQueryModelImpl(null, null);
    }
}
