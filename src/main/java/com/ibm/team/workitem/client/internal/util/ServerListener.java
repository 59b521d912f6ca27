package com.ibm.team.workitem.client.internal.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

/**
 * Tells its subclass of the repositories that the repository service adds and removes, and of
 * their logins and logouts. Between {@link #install()} and {@link #uninstall()} it listens to the
 * service and takes part in the login of each of its repositories.
 */
public abstract class ServerListener {

	private final ITeamRepositoryService.IRepositoryServiceListener fServiceListener= new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repository) {
			repository.addLoginParticipant(fLoginParticipant);
			repositoryAdded(repository);
		}

		public void removedRepository(ITeamRepository repository) {
			repository.removeLoginParticipant(fLoginParticipant);
			repositoryRemoved(repository);
		}
	};

	private final ITeamRepository.ILoginParticipant fLoginParticipant= new ITeamRepository.ILoginParticipant() {
		public void handleLogin(ITeamRepository repository) {
			repositoryLogin(repository);
		}

		public void handleLogout(ITeamRepository repository) {
			repositoryLogout(repository);
		}
	};

	/**
	 * Starts listening to the repository service and to the logins of the repositories it holds.
	 */
	public void install() {
		ITeamRepositoryService service= TeamPlatform.getTeamRepositoryService();
		service.addRepositoryServiceListener(fServiceListener);
		for (ITeamRepository repository : service.getTeamRepositories()) {
			repository.addLoginParticipant(fLoginParticipant);
		}
	}

	/**
	 * Stops listening to the repository service and to its repositories.
	 */
	public void uninstall() {
		ITeamRepositoryService service= TeamPlatform.getTeamRepositoryService();
		service.removeRepositoryServiceListener(fServiceListener);
		for (ITeamRepository repository : service.getTeamRepositories()) {
			repository.removeLoginParticipant(fLoginParticipant);
		}
	}

	protected abstract void repositoryAdded(ITeamRepository repository);

	protected abstract void repositoryRemoved(ITeamRepository repository);

	protected abstract void repositoryLogin(ITeamRepository repository);

	protected abstract void repositoryLogout(ITeamRepository repository);
}
