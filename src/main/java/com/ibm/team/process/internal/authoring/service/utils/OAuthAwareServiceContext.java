/*
 * Wraps an existing service context and passes its log, peer-service lookup, repository URL and
 * transaction calls straight through, adding an OAuth mode and user ID that are fixed at
 * construction.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

import org.apache.commons.logging.Log;

public class OAuthAwareServiceContext implements IOAuthAwareServiceContext {
	private IServiceContext fContext;
	private boolean fUse2LeggedOAuth;
	private String fUserId;

	public OAuthAwareServiceContext(IServiceContext context, boolean use2LeggedOAuth) {
		// The two-argument form leaves the user ID null, so getUserId returns null unless the
		// three-argument constructor is used.
		this(context, use2LeggedOAuth, null);
	}
	
	public OAuthAwareServiceContext(IServiceContext context, boolean use2LeggedOAuth, String userId) {
		fContext = context;
		fUse2LeggedOAuth = use2LeggedOAuth;
		fUserId = userId;
	}

	@Override
	public Log getLog() {
		return fContext.getLog();
	}

	@Override
	public <T> T getPeerService(Class<T> clazz) {
		return fContext.getPeerService(clazz);
	}

	@Override
	public String getTeamRepositoryURL() {
		return fContext.getTeamRepositoryURL();
	}

	@Override
	public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block) throws TeamRepositoryException {
		return fContext.runInTransaction(readOnly, block);
	}
	
	@Override
	public boolean isTwoLeggedOAuth() {
		return fUse2LeggedOAuth;
	}

	@Override
	public String getUserId() {
		return fUserId;
	}
}
