/*
 * Declares the team-area query model, which adds no members to the process-area model and only
 * supplies the single-item variant with its shared ROOT and a many-item variant.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.TeamAreaQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseTeamAreaQueryModel extends BaseProcessAreaQueryModel {

    public interface TeamAreaQueryModel extends BaseTeamAreaQueryModel, ISingleItemQueryModel {

        public static final TeamAreaQueryModel ROOT = new TeamAreaQueryModelImpl(null, null);

    }

    public interface ManyTeamAreaQueryModel extends BaseTeamAreaQueryModel, IManyItemQueryModel {

    }
}
