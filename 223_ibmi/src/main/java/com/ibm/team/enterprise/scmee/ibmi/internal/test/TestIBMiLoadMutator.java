package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiLoadMutator;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestIBMiLoadMutator extends IBMiLoadMutator
{
	private static List<UUID> handlesFetched;  // This may cause unit tests using multiple IBMiLoadMutators to fail since it is a static  
	
	public TestIBMiLoadMutator(ISandbox sandbox, LoadDilemmaHandler dilemmaHandler, LoadTracing loadTracing)
	{
		super(sandbox, dilemmaHandler, loadTracing);
		// Each new mutator replaces the shared list, so only the latest instance's fetches are
		// kept.
		handlesFetched = new ArrayList<UUID>();
	}

	@Override
	protected IFolder fetchCompleteFolder(IConfiguration config, IFolderHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The id is recorded before fetching, so a fetch that throws is still listed.
		handlesFetched.add(handle.getItemId());
		IFolder folder = super.fetchCompleteFolder(config, handle, monitor);
		return folder;
	}
	
	/**
	 * Gets the list of folders that were fetched
	 * @return a list of the item ids of folders fetched by this mutator 
	 */
	public static List<UUID> getHandlesFetched()
	{
		// Returns a copy, or null if no mutator has been created yet.
		return handlesFetched == null ? null : new ArrayList<UUID>(handlesFetched);
	}
}
