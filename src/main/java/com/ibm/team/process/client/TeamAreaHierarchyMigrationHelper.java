package com.ibm.team.process.client;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Helper class to look up a development line of a project area through
 * {@link IProjectArea#getDevelopmentLines()}.
 */
public class TeamAreaHierarchyMigrationHelper {

	/**
	 * Looks for an {@link IDevelopmentLine} reachable through {@link IProjectArea#getDevelopmentLines()}
	 * of the given {@link IProjectAreaHandle}.
	 *
	 * @param projectAreaHandle The project area handle to fetch, eventually, the complete item from. The
	 *        projet area handled passed must not be <code>null</code>.
	 * @param developmentLineId the {@link IDevelopmentLine#getId() development line id} one
	 *        is looking for. Could be <code>null</code>.
	 * @param monitor a progress monitor, or <code>null</code> if progress reporting is not desired
	 * @return the development line with the given {@link IDevelopmentLine#getId() id} attribute or <code>null</code>. If the given
	 *         id is <code>null</code>, <code>null</code> is return as well.
	 * @throws TeamRepositoryException in case of problems fetching the complete items.
	 */
	public static IDevelopmentLineHandle getDevelopmentLine(IProjectAreaHandle projectAreaHandle, String developmentLineId, IProgressMonitor monitor) throws TeamRepositoryException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// The 1000 units are split evenly: 500 for fetching the project area and 500 for fetching
		// its development lines.
		monitor.beginTask("", 1000); //$NON-NLS-1$

		// The handle's origin is taken to be the repository, and both fetches below go through it.
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(projectAreaHandle, 0, new SubProgressMonitor(monitor, 500));

		IDevelopmentLineHandle developmentLineHandles[] = projectArea.getDevelopmentLines();
		// With no development lines, null is returned without a second fetch.
		if (developmentLineHandles == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Iterator<IDevelopmentLine> areas = ((List<IDevelopmentLine>) teamRepository.itemManager().fetchCompleteItems(Arrays.asList(developmentLineHandles), 0, new SubProgressMonitor(monitor, 500))).iterator();
		IDevelopmentLine nextDevelopmentLine;
		while (areas.hasNext()) {
			nextDevelopmentLine = areas.next();
			// Entries that could not be fetched come back null and are skipped. A null id never
			// matches, so all lines are still fetched before null is returned. The first matching
			// line wins.
			if (nextDevelopmentLine != null && developmentLineId != null && developmentLineId.equals(nextDevelopmentLine.getId())) {
				return nextDevelopmentLine;
			}
		}

		return null;
	}
}
