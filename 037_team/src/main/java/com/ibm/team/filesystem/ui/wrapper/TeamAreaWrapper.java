/*
 * Wraps a team area as a process area wrapper and keeps the typed team area so getTeamArea can
 * return it without a cast.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;

public class TeamAreaWrapper extends ProcessAreaWrapper {

    private ITeamArea teamArea;

    public TeamAreaWrapper(ITeamRepository repo, ITeamArea teamArea) {
        super(teamArea, repo);
        this.teamArea = teamArea;
    }
    
    /**
     * With no repository given, the repository is looked up from the team area itself through
     * ClientRepositoryUtil.
     */
    public TeamAreaWrapper(ITeamArea teamArea) { 
        super(teamArea, ClientRepositoryUtil.getRepository(teamArea));
        this.teamArea = teamArea;
    }

    /**
     * @return the team area
     */
    public ITeamArea getTeamArea() {
        return this.teamArea;
    }
    
}
