package com.ibm.team.repository.common;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.StringDTO;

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

	/** Whether a repository URL (perhaps null) was given. */
	private final boolean hasRepositoryUrl;

	public NotLoggedInException() {
		super(MESSAGE);
		this.repositoryUrl = null;
		this.hasRepositoryUrl = false;
	}

	/**
	 * @param repositoryUrl the URL of the repository that needs the login, or <code>null</code>
	 */
	public NotLoggedInException(String repositoryUrl) {
		super(repositoryUrl == null ? MESSAGE : MESSAGE + ": " + repositoryUrl); //$NON-NLS-1$
		this.repositoryUrl = repositoryUrl;
		this.hasRepositoryUrl = true;
	}

	/**
	 * @return the URL of the repository that needs the login, or <code>null</code>
	 */
	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	/**
	 * Carries the repository URL, where one was given (even null), under
	 * {@link #REPOSITORY_URL_KEY}.
	 */
	@Override
	public Map<String, EObject> getSerializableData() {
		Map<String, EObject> data = super.getSerializableData();
		if (hasRepositoryUrl) {
			StringDTO url = RepositoryFactory.eINSTANCE.createStringDTO();
			url.setString(repositoryUrl);
			data.put(REPOSITORY_URL_KEY, url);
		}
		return data;
	}
}
