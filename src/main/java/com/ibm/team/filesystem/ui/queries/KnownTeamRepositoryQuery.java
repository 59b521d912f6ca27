/*
 * Mirrors the team repositories registered with the platform repository service as cached
 * contents, rebuilding them on each add or remove; allocate registers the listener and deallocate
 * removes it, so events arrive only between those calls.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.viewers.CachingSet;

import java.util.HashSet;
import java.util.Set;

public class KnownTeamRepositoryQuery extends CachingSet<ITeamRepository> {

    public KnownTeamRepositoryQuery() {
        super();
        setContents(getElements());
    }

    protected void update() {
        asyncSetContents(getElements());
    }

    public String getName() {
        return Messages.KnownTeamRepositoryQuery_0;
    }

    protected void deallocate() {
    	TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this.listener);
    	super.deallocate();
    }

    protected void allocate() {
    	// Resync first, since repositories added or removed while deallocated went unheard without
    	// the listener.
    	setContents(getElements());
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this.listener);
    	super.allocate();
    }

    /**
     * Both callbacks ignore which repository changed and rebuild the whole set through update.
     */
    private ITeamRepositoryService.IRepositoryServiceListener listener = new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repositiory) {
	        update();
		}
		public void removedRepository(ITeamRepository repository) {
	        update();
		}
	};

	/**
	 * Copies the service's current array into a new set, so duplicates collapse and an empty array
	 * yields an empty set.
	 */
	public Set<ITeamRepository> getElements() {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		HashSet<ITeamRepository> result = new HashSet<ITeamRepository>();
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository teamRepository = repositories[i];
			result.add(teamRepository);
		}
		return result;
	}
}
