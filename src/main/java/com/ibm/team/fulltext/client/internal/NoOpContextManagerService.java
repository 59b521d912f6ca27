/*
 * Stands in for a real context manager without any repository access or state. Only the
 * read-permission check returns; its result is a fixed false, so no context lookup is done.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContextManagerService;

import java.util.List;

/**
 * Context manager that reports read permissions as disabled; all other
 * queries are unsupported.
 */
public class NoOpContextManagerService implements IContextManagerService {

	@Override
	public boolean isReadPermissionEnabled() {
		// Constant result, independent of any user or context.
		return false;
	}

	@Override
	public IContributorHandle[] fetchMembersInContext(UUID contextId) throws TeamRepositoryException {
		// UnsupportedOperationException is unchecked, so it passes through callers that catch only
		// the declared TeamRepositoryException; the same holds for every method below.
		throw new UnsupportedOperationException();
	}

	@Override
	public UUID[] getAllUserContexts() throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UUID[] getPublicContexts() throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UUID[] getPubliclyVisibleContexts() throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UUID[] getUserContexts() throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPublic(UUID context) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPubliclyVisible(UUID context) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isUserInContext(UUID context) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isUserInContextURL(String contextURL) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UUID getContextIDFor(String contextURL) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getContextURLsForID(UUID contextId) throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}

}
