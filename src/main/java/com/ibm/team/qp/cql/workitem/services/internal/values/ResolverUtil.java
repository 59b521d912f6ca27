/*
 * Loads full items for a list of handles with a given profile. It returns the given objects
 * themselves when every one is already a full item matching the profile; otherwise it fetches all
 * of them from the auditable server in one call.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.List;

public class ResolverUtil {

	public static<T extends IAuditable> List<T> resolve(List<? extends IAuditableHandle> values, ItemProfile<T> profile, ISessionContext sessionContext) throws TeamRepositoryException {
		// If all values already in the required state, then return
		List<T> resolved = allResolved(values, profile);
		if (resolved == null) {
			//resolve the values using the auditable server
			resolved = ((IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class)).resolveAuditables(values, profile, null);
		}
		return resolved;
	}
	
	/**
	 * Returns null as soon as one handle is not a full item or lacks a property the profile
	 * requires, which sends the caller to the server. An empty input yields an empty list, with no
	 * server call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends IAuditable> List<T> allResolved(List<? extends IAuditableHandle> values, ItemProfile<T> profile) {
		List<T> resolved = new ArrayList<T>();
		for (IAuditableHandle handle : values) {
			if (!(handle instanceof IAuditable)) {
				return null;
			}
			T auditable = (T) handle;

			if (!profile.isMatched(auditable)) {
				return null;
			}
			resolved.add(auditable);
		}
		return resolved;
	}
}
