/*
 * Creates working copies for one external proxy item, named by a team repository and an item UUID,
 * and passes the resolve-state flag to each ExternalProxyWorkingCopy it builds. Two factories are
 * equal when they point at the same item in the same repository.
 */
package com.ibm.team.interop.rcp.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.Util;

public class ExternalProxyWorkingCopyFactory implements IWorkingCopyFactory {
	
	private final ITeamRepository fRepository;
	private final UUID fItemId;
	private final boolean fResolveState;
	
	
	public ExternalProxyWorkingCopyFactory(ITeamRepository repository, UUID itemId, boolean resolveState) {
		fRepository = repository;
		fItemId  = itemId;
		fResolveState = resolveState;
	}
	/**
	 * @see com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory#createWorkingCopy()
	 */
	public IWorkingCopy createWorkingCopy() throws CoreException {
		return new ExternalProxyWorkingCopy(fRepository, fItemId, fResolveState);
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof ExternalProxyWorkingCopyFactory) {
			ExternalProxyWorkingCopyFactory other = (ExternalProxyWorkingCopyFactory)o;
			// Repositories are compared by their ids, not by object identity. fResolveState is not
			// compared, so two factories that differ only in that flag are equal.
			if (!Util.equals(fRepository.getId(), other.fRepository.getId())) {
				return false;
			}
			if (!Util.equals(fItemId, other.fItemId)) {
				return false;
			}
			return true;
		}
		
		return false;
	}
}
