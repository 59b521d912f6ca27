/*
 * Records the item ID of each folder handle passed to fetchCompleteFolder, then lets the
 * superclass do the fetch unchanged. The IDs go into one static list that every constructor call
 * replaces, so the list reflects only the most recently created instance, and getHandlesFetched
 * hands out a copy of it.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiUpdateMutator;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @see IBMiUpdateMutator
 */
@SuppressWarnings("restriction")
public class TestIBMiUpdateMutator extends IBMiUpdateMutator {
	/**
	 * Shared by all instances; null until the first constructor call.
	 */
	private static List<UUID> handlesFetched;

	public TestIBMiUpdateMutator(IConnection connection, Collection<IComponentStateSummary> componentStatesBefore,
			Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport2 updates,
			Collection<IItemUpdateReport> rawUpdates, Collection<ICopyFileArea> copyFileAreasToUpdate,
			UpdateDilemmaHandler dilemmaHandler, IDownloadListener downloadMonitor) {
		super(connection, componentStatesBefore, componentStatesAfter, updates, rawUpdates, copyFileAreasToUpdate,
				dilemmaHandler, downloadMonitor);
		// Runs after the super constructor, discarding IDs recorded by earlier instances.
		handlesFetched = new ArrayList<UUID>();
	}

	@Override
	protected IFolder fetchCompleteFolder(IConfiguration config, IFolderHandle handle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Recorded before delegating, so the ID stays even if the superclass fetch throws.
		handlesFetched.add(handle.getItemId());

		return super.fetchCompleteFolder(config, handle, monitor);
	}

	public static List<UUID> getHandlesFetched() {
		// Null if no instance exists yet; otherwise a snapshot that later fetches won't change.
		return handlesFetched == null ? null : new ArrayList<UUID>(handlesFetched);
	}
}
