/*
 * A base for commands that talk to a repository server: it reads the URL and admin credentials
 * from command parameters, logs in lazily, and hands out client-library service interfaces.
 * teamRepository() creates and logs in the repository on first use. A failed login is logged and
 * leaves the field null, so service lookups return null and the next call tries again. The three
 * cached services share one lock, and subclasses supply the message for a failed permission check.
 */
package com.ibm.team.repotools.usermanagement;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.RepositoryToolsApplication;
import com.ibm.team.repotools.usermanagement.nls.Messages;

import org.eclipse.osgi.util.NLS;

public abstract class AbstractRemoteCommand extends AbstractCommand {

	private static final String REPOSITORY_URL_PARM = "repositoryurl"; //$NON-NLS-1$
	private static final String ADMIN_USERID_PARM = "adminuserid";
	private static final String ADMIN_PASSWORD_PARM = "adminpassword";

	private ITeamRepository teamRepository;
	private IContributorService contributorService;
	private ILicenseAdminService licenseAdminService;
	private IRepositoryRemoteService repositoryRemoteService;
	/**
	 * Guards only the three cached service fields. The teamRepository field is created and read
	 * outside it.
	 */
	private Object LOCK = new Object();

	/**
	 * challenge returns this same object, so the stored credentials are supplied without any
	 * prompt.
	 */
	protected static class LoginHandler implements ITeamRepository.ILoginHandler, ITeamRepository.ILoginHandler.ILoginInfo {
		private String fUserId;
		private String fPassword;
		private LoginHandler(String userId, String password) {
			this.fUserId = userId;
			this.fPassword = password;
		}

		public String getUserId() {
			return this.fUserId;
		}

		public String getPassword() {
			return this.fPassword;
		}

		public ILoginInfo challenge(ITeamRepository repository) {
			// We know the username and password before the challenge, so just return what we have
			return this;
		}
	}

	private String getAdminUserid() {
		return getParameter(ADMIN_USERID_PARM);
	}

	private String getAdminPassword() {
		return getParameter(ADMIN_PASSWORD_PARM);
	}

	protected final String getRepositoryURI() {
		return getParameter(REPOSITORY_URL_PARM);
	}

	/**
	 * The handle is wrapped in a one-element array, and the first retrieved item is taken, so the
	 * fetch must return at least one item.
	 */
	protected final IItem fetchItem(IItemHandle itemHandle) throws TeamRepositoryException {
		IRepositoryRemoteService repositoryRemoteService = getRepositoryRemoteService();

		IItemHandle[] itemHandles = {itemHandle};
		FetchResult fetchResult = repositoryRemoteService.fetchOrRefreshItems(itemHandles, null);
		IItem fetchedItem = (IItem) fetchResult.getRetrievedItems().get(0);

		return fetchedItem;
	}

	/**
	 * Returns false without a message when no repository is available, since the login failure was
	 * already logged. On denial it logs the subclass message and logs out. Other exceptions
	 * propagate.
	 */
	protected final boolean assertJazzAdminsPermission() throws TeamRepositoryException {
		String adminUserId = getAdminUserid();
		try {
			IPermissionService service = getServiceFromClientLibrary(IPermissionService.class);
			if (service == null) {
				return false;
			}
			service.assertPermission("JazzAdmins"); //$NON-NLS-1$
		}

		catch (PermissionDeniedException e) {
			String message = getJazzPermissionsRequiredErrorMessage(adminUserId, getRepositoryURI());
			logError(message);
			doLogout();
			return false;
		}

		return true;
	}

	protected abstract String getJazzPermissionsRequiredErrorMessage(String adminUserId, String repositoryURL);

	/**
	 * The first non-null result is cached. A null result from a failed login is not kept, so a
	 * later call retries.
	 */
	protected final ILicenseAdminService getLicenseAdminService() throws TeamRepositoryException {

		synchronized(LOCK) {

			if (licenseAdminService == null) {
				licenseAdminService = getServiceFromClientLibrary(ILicenseAdminService.class);
			}
			return licenseAdminService;
		}
	}

	protected final IContributorService getContributorService() throws TeamRepositoryException {

		synchronized(LOCK) {

			if (contributorService == null) {
				contributorService = getServiceFromClientLibrary(IContributorService.class);
			}
			return contributorService;
		}
	}

	protected final IRepositoryRemoteService getRepositoryRemoteService() throws TeamRepositoryException {

		synchronized(LOCK) {

			if (repositoryRemoteService == null) {
				repositoryRemoteService = getServiceFromClientLibrary(IRepositoryRemoteService.class);
			}
			return repositoryRemoteService;
		}
	}

	/**
	 * Returns null when no logged-in repository could be obtained. The cast to
	 * IClientLibraryContext is what exposes getServiceInterface.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T getServiceFromClientLibrary(Class<T> serviceClass) throws TeamRepositoryException {
		ITeamRepository teamRepository = teamRepository();
		if (teamRepository == null) {
			return null;
		}
		return (T) ((IClientLibraryContext) teamRepository).getServiceInterface(serviceClass);
	}

	/**
	 * The field is tested directly, so logging out never triggers a new login. Failures are
	 * ignored.
	 */
	protected final void doLogout() {
		try {
			if (teamRepository != null && teamRepository.loggedIn()) {
				teamRepository().logout();
			}
		}
		catch (Exception ex) {
			// ignore
		}
	}

	private ITeamRepository teamRepository() throws TeamRepositoryException {
		if (teamRepository == null) {
			createTeamRepository();
		}
		return teamRepository;
	}

	/**
	 * login(null) relies on the registered LoginHandler for credentials. Authentication and
	 * connection failures are logged and reset the field to null. Any other
	 * TeamRepositoryException from login propagates with the field still set.
	 */
	private ITeamRepository createTeamRepository() throws TeamRepositoryException {
		teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(getRepositoryURI());

		String adminUserId = getAdminUserid();
		teamRepository.registerLoginHandler(new LoginHandler(adminUserId, getAdminPassword()));

		try {
			teamRepository.login(null);
		} catch (AuthenticationException e) {
			logError(NLS.bind(Messages.getString("AbstractRemoteCommand.InvalidUserAndPassword"),getRepositoryURI(), adminUserId)); //$NON-NLS-1$
			teamRepository = null;
		} catch (ConnectionException e) {
			String pattern = Messages.getString("AbstractRemoteCommand.CannotConnectToServer"); //$NON-NLS-1$
			String message = NLS.bind(pattern, getRepositoryURI());
			logError(message, e);
			teamRepository = null;
		}
		return teamRepository;
	}

	protected final void logNewLine() {
		logInfo(""); //$NON-NLS-1$
	}

	protected final void logInfoWithTab(String message) {
		logInfo("\t" + message); //$NON-NLS-1$
	}

	protected final void logInfoWithNewLine(String message) {
		logNewLine();
		logInfo(message);
	}

	/**
	 * Extra detail goes to the application's own routine rather than through logInfo.
	 */
	protected final void logExtraInfo(String message) {
		RepositoryToolsApplication.logExtraInfo(message);
	}
}
