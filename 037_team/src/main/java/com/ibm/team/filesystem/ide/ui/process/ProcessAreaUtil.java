/*
 * Static helpers that convert between process areas and name paths, where the first segment is the
 * project area name and the rest are team area names from the root down. toPath and fromPath
 * convert between objects and String arrays by querying the team area hierarchy and fetching items
 * from the repository. toString and fromString convert between arrays and slash-joined strings.
 * getRoles asks the client process for a process area's roles, and getRoleLabel picks the text
 * shown for a role.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ProcessAreaUtil {

	/**
	 * Returns null when the area is neither a team area nor a project area, or when the hierarchy
	 * lookup fails.
	 */
	public static String[] toPath(
			IProcessArea processArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (processArea instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea) processArea;
			IItemManager manager = ((ITeamRepository) teamArea.getOrigin())
					.itemManager();
			IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
			IProjectArea projectArea = (IProjectArea) manager
					.fetchCompleteItem(projectAreaHandle, 0,
							progress.newChild(10));

			// Collect the ancestors of the team area, nearest parent first
			List<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
			try {
				ITeamAreaHandle element = teamArea;
				// Climbs toward the root, adding each parent handle; the loop ends when getParent
				// yields null.
				while ((element = projectArea.getTeamAreaHierarchy().getParent(
						element)) != null) {
					teamAreaHandles.add(element);
				}
			} catch (TeamAreaHierarchyException e) {
				return null;
			}
			List<ITeamArea> teamAreas = manager.fetchCompleteItems(
					teamAreaHandles, 0,
					progress.newChild(90));
			// Holds the project name, one name per ancestor and the team area's own name, so a
			// team area with two ancestors gives a length of 4.
			String[] result = new String[1 + teamAreas.size() + 1];
			result[0] = projectArea.getName();
			result[result.length - 1] = teamArea.getName();
			// Ancestors come nearest first, so they are written backwards from the slot before the
			// last. For project P, root R, parent S and team T, the list [S, R] fills result[2]=S
			// and result[1]=R, which gives [P, R, S, T].
			int i = result.length - 2;
			for (ITeamArea parentTeamArea : teamAreas) {
				result[i] = parentTeamArea.getName();
				--i;
			}
			return result;
		} else if (processArea instanceof IProjectArea) {
			IProjectArea projectArea = (IProjectArea) processArea;
			return new String[] { projectArea.getName() };
		}
		return null;
	}

	/**
	 * Returns null when the path is empty, when its first segment is not this project area's name,
	 * when a segment has no matching team area, or when a hierarchy lookup fails. A one-segment
	 * path returns the project area itself.
	 */
	public static IProcessArea fromPath(
			IProjectArea projectArea,
			String[] processAreaPath,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// One tick per fetch; a path of n segments needs at most n-1 fetches.
		SubMonitor progress = SubMonitor.convert(monitor,
				processAreaPath.length);
		if (processAreaPath.length == 0
				|| !processAreaPath[0].equals(projectArea.getName())) {
			return null;
		} else if (processAreaPath.length == 1) {
			return projectArea;
		}
		IItemManager manager = ((ITeamRepository) projectArea.getOrigin())
				.itemManager();

		Set teamAreaHandles = projectArea.getTeamAreaHierarchy().getRoots();
		List<ITeamArea> teamAreas = manager
				.fetchCompleteItems(new ArrayList<ITeamAreaHandle>(
						teamAreaHandles), 0, progress
						.newChild(1));
		ITeamArea teamArea = null;
		// The loop has no exit test and ends only by returning. Each level matches one segment
		// among the team areas fetched for that level, then fetches the children of the match. For
		// ["P","R","S"], level 1 finds R among the roots, and level 2 finds S among R's children
		// and returns it.
		for (int level = 1;; ++level) {
			teamArea = findTeamArea(processAreaPath[level], teamAreas);
			if (teamArea == null) {
				return null;
			} else if (level == processAreaPath.length - 1) {
				return teamArea;
			}
			try {
				teamAreaHandles = projectArea.getTeamAreaHierarchy()
						.getChildren(teamArea);
			} catch (TeamAreaHierarchyException e) {
				return null;
			}
			teamAreas = manager.fetchCompleteItems(new ArrayList<ITeamAreaHandle>(
					teamAreaHandles), 0, progress
					.newChild(1));

		}
	}

	/**
	 * The first exact, case-sensitive name match wins, so a later sibling with the same name is
	 * never reached.
	 */
	private static ITeamArea findTeamArea(String teamAreaName,
			List<ITeamArea> teamAreas) {
		for (ITeamArea teamArea : teamAreas) {
			if (teamAreaName.equals(teamArea.getName())) {
				return teamArea;
			}
		}
		return null;
	}

	/**
	 * Puts '/' only between segments, so ["P","R"] gives "P/R" and an empty array gives "".
	 */
	public static String toString(String[] path) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < path.length; i++) {
			result.append(path[i]);
			if (i < path.length - 1) {
				result.append('/');
			}
		}
		return result.toString();
	}

	/**
	 * StringTokenizer skips empty tokens, so "/P//R/" yields ["P","R"] and an empty string yields
	 * an empty array.
	 */
	public static String[] fromString(String path) {
		StringTokenizer st = new StringTokenizer(path, "/"); //$NON-NLS-1$

		String[] result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i] = st.nextToken();
			i++;
		}
		return result;
	}

	/**
	 * Falls back to the role id when the role does not provide a label through IRole2.
	 */
	public static String getRoleLabel(IRole role) {
		if (role instanceof IRole2) {
			return ((IRole2) role).getRoleLabel();
		}
		return role.getId();
	}

	public static Collection<IRole> getRoles(AbstractProcessAspect aspect,
			IProcessArea processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Two ticks: one for looking up the client process and one for reading its roles.
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		ITeamRepository repo = (ITeamRepository) processArea.getOrigin();

		IProcessItemService service = ((IProcessItemService) repo
				.getClientLibrary(IProcessItemService.class));
		IClientProcess clientProcess = service.getClientProcess(processArea,
				progress.newChild(1));

		// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		return Arrays.asList(clientProcess.getRoles(processArea, progress
				.newChild(1)));

	}

}
