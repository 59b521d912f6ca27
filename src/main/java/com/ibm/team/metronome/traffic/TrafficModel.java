/*
 * Tracks the team repositories the platform knows, both at construction and through the add/remove
 * listener callbacks, and pairs each one with a Stats baseline. getHits sums each repository's
 * total service call count minus its baseline. clear moves every baseline to the current total, so
 * the sum restarts at zero.
 */
package com.ibm.team.metronome.traffic;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.Enumeration;
import java.util.Hashtable;

public class TrafficModel implements ITeamRepositoryService.IRepositoryServiceListener {

	Hashtable repositories = new Hashtable();

	public TrafficModel() {
		ITeamRepositoryService repositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] initial = repositoryService.getTeamRepositories();
		for (int i = 0; i < initial.length; i++) {
			// The existing repositories are registered before the listener is attached.
			addedRepository(initial[i]);
		}
		repositoryService.addRepositoryServiceListener(this);
	}
	
	@Override
	public void removedRepository(ITeamRepository repository) {
		repositories.remove(repository);
	}

	@Override
	public void addedRepository(ITeamRepository repository) {
		// A re-added repository gets a fresh Stats with a zero baseline, so all of its calls count
		// again.
		repositories.put(repository, new Stats(repository));
	}
	
	public int getHits() {
		int hits = 0;
		for (Enumeration e = repositories.elements(); e.hasMoreElements();) {
			Stats stats = (Stats) e.nextElement();
			// A total of 250 with a baseline of 200 contributes 50. The long difference is
			// narrowed to int by the compound assignment.
			hits += (stats.repo.statistics().getTotalServiceCallCount() - stats.hitsWhenReset);
		}
		return hits;
	}
	
	public void clear() {
		for (Enumeration e = repositories.elements(); e.hasMoreElements();) {
			Stats stats = (Stats) e.nextElement();
			stats.hitsWhenReset = stats.repo.statistics().getTotalServiceCallCount();
		}	
	}

	public class Stats{
		ITeamRepository repo;
		long hitsWhenReset;
		
		public Stats(ITeamRepository repo) {
			this.repo = repo;
		}
	}
}
