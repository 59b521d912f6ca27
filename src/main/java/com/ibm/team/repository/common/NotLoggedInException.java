package com.ibm.team.repository.common;

/**
 * The request needs a logged-in user and there is none. Carries, where known, the URL of the
 * repository that asked for the login.
 */
public class NotLoggedInException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * The key under which the repository URL is handed on with the exception's data.
	 */
	public static final String REPOSITORY_URL_KEY = "repositoryUrl"; //$NON-NLS-1$

	private static final String MESSAGE = "Not logged in"; //$NON-NLS-1$

	private final String repositoryUrl;

	public NotLoggedInException() {
		super(MESSAGE);
		this.repositoryUrl = null;
	}

	/**
	 * @param repositoryUrl the URL of the repository that needs the login, or <code>null</code>
	 */
	public NotLoggedInException(String repositoryUrl) {
		super(repositoryUrl == null ? MESSAGE : MESSAGE + ": " + repositoryUrl); //$NON-NLS-1$
		this.repositoryUrl = repositoryUrl;
	}

	/**
	 * @return the URL of the repository that needs the login, or <code>null</code>
	 */
	public String getRepositoryUrl() {
		return repositoryUrl;
	}
}
