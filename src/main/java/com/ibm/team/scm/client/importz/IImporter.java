/*
 * Declares three entry points that build a change set archive, each reporting progress to a
 * monitor; two also take a sort order string, while the third takes its input from one import data
 * object.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.internal.ISyncFileReader;
import com.ibm.team.scm.client.importz.internal.ISyncImportParticipant;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IImporter {

	public void createChangeSetArchive(ISyncFileReader fileReader, String sortOrder, IProgressMonitor progressMonitor) throws CoreException, IOException;

	public void createChangeSetArchive(ISyncImportParticipant initiatorParticipant, String sortOrder, IProgressMonitor progressMonitor) throws CoreException, IOException;

	/**
	 * Unlike the other two overloads, this one declares only TeamRepositoryException rather than
	 * CoreException and IOException.
	 */
	public void createChangeSetArchive(IImportData importData, IProgressMonitor progressMonitor) throws TeamRepositoryException;

}
