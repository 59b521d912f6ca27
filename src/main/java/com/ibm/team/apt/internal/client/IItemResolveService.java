/*
 * Resolves items through a resolver, either deferred with the result passed to a listener and a
 * flag marking user-triggered requests, or blocking with repository exceptions thrown to the
 * caller.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IItemResolveService {
	public <T> void deferredResolve(IDeferredResolver<T> resolver, IDeferredResolveListener<T> listener, boolean userActionTriggered);
	
	public <T> T blockingResolve(IDeferredResolver<T> resolver) throws TeamRepositoryException;
}
