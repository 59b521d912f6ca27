/*
 * Exposes the set, get, delete, append and replace operations on source code data by passing each
 * call, with its arguments unchanged, to the matching method of the internal IScdService.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.api.IScdServiceAPI;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * A layer on top of the ScdService that exposes its source code data operations as API.
 *
 */
public class ScdServiceAPI extends AbstractScdService implements IScdServiceAPI {
	/**
	 * Assigned only in activate, after the superclass activation; every public method forwards
	 * through it, so calls made before activation would throw NullPointerException.
	 */
	private IScdService scdServiceInternal;
	@Override
	protected void activate() {
		super.activate();
		scdServiceInternal = getService(IScdService.class);
	}

	public void setSourceCodeData(IWorkspaceHandle stream, IScdPropertyFile[] propertyFiles, int maxUpdateWaitTime) throws TeamRepositoryException {
		scdServiceInternal.setSourceCodeDataServerSideAPI(stream, propertyFiles, maxUpdateWaitTime);
	}

	public IScdPropertyFile[] getSourceCodeData(IWorkspaceHandle stream, IFileItemHandle[] files) throws TeamRepositoryException {
		return scdServiceInternal.getSourceCodeDataServerSideAPI(stream, files);
	}

	/**
	 * Unlike the other forwards, this one calls the method named deleteSourceCodeDataAPI, passing
	 * the scanPropertiesOnly flag along.
	 */
	public void deleteSourceCodeData(IWorkspaceHandle stream, IFileItemHandle[] files, boolean scanPropertiesOnly, int maxUpdateWaitTime) throws TeamRepositoryException {
		scdServiceInternal.deleteSourceCodeDataAPI(stream, files, scanPropertiesOnly, maxUpdateWaitTime);
	}

	public void appendSourceCodeData(IWorkspaceHandle stream, IScdPropertyFile[] scdFiles, int maxUpdateWaitTime, boolean createScdIfNeeded) throws TeamRepositoryException {
		scdServiceInternal.appendSourceCodeDataServerSideAPI(stream, scdFiles, maxUpdateWaitTime, createScdIfNeeded);
	}

	public void replaceSourceCodeData(IWorkspaceHandle stream, IScdPropertyFile[] scdFiles, int maxUpdateWaitTime, boolean createScdIfNeeded) throws TeamRepositoryException {
		scdServiceInternal.replaceSourceCodeDataServerSideAPI(stream, scdFiles, maxUpdateWaitTime, createScdIfNeeded);
	}

}
