package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Finds the iterations of a project area: all development lines' iterations, or the iterations
 * below given ones, depth first.
 */
public class IterationsHelper {

	private static final ItemProfile<IDevelopmentLine> DEVELOPMENT_LINE_PROFILE = ItemProfile.createFullProfile(IDevelopmentLine.ITEM_TYPE);

	private static final ItemProfile<IProjectArea> PROJECT_AREA_PROFILE = ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE);

	private static final ItemProfile<IIteration> ITERATION_PROFILE = ItemProfile.createFullProfile(IIteration.ITEM_TYPE);

	/**
	 * The path of an iteration: "/", the id of its development line, then the ids of the
	 * iterations from the top-level one down to it, each after a "/". A "/" inside an id is
	 * written "//". Example: "/Main/Release 1/Sprint 2".
	 */
	public static final class IterationPath {

		private static final String DELIMITER = "/"; //$NON-NLS-1$
		private static final String ESCAPED_DELIMITER = "//"; //$NON-NLS-1$
		private static final String SPLIT_PATTERN = "(?<!/)/(?!/)"; //$NON-NLS-1$

		private IterationPath() {
		}

		/**
		 * @param path a path
		 * @return the ids the path names, the development line's first; empty for
		 *         <code>null</code> and for a text that does not start with "/"
		 */
		public static List<String> toIds(String path) {
			if (path == null || !path.startsWith(DELIMITER))
				return Collections.emptyList();
			List<String> ids = new ArrayList<String>();
			for (String segment : path.substring(1).split(SPLIT_PATTERN)) {
				if (segment.length() > 0)
					ids.add(segment.replace(ESCAPED_DELIMITER, DELIMITER));
			}
			return ids;
		}

		static String toPath(List<String> ids) {
			StringBuilder path = new StringBuilder();
			for (String id : ids)
				path.append(DELIMITER).append(id.replace(DELIMITER, ESCAPED_DELIMITER));
			return path.toString();
		}
	}

	private IterationsHelper() {
	}

	/**
	 * @param iteration an iteration
	 * @return the iteration's path (see {@link IterationPath})
	 */
	public static String createIterationPath(IIterationHandle iteration, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		LinkedList<String> ids = new LinkedList<String>();
		IDevelopmentLineHandle line = null;
		IIterationHandle next = iteration;
		while (next != null) {
			IIteration current = auditableCommon.resolveAuditable(next, ITERATION_PROFILE, monitor);
			ids.addFirst(current.getId());
			if (line == null)
				line = current.getDevelopmentLine();
			next = current.getParent();
		}
		if (line != null)
			ids.addFirst(auditableCommon.resolveAuditable(line, DEVELOPMENT_LINE_PROFILE, monitor).getId());
		return IterationPath.toPath(ids);
	}

	/**
	 * @param projectArea the project area whose development lines the path is looked up in
	 * @param path the path of an iteration (see {@link IterationPath})
	 * @return the iteration of that path, or <code>null</code> when the project area has none
	 */
	public static IIteration resolveIterationFromPath(IProjectAreaHandle projectArea, String path, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> ids = IterationPath.toIds(path);
		if (ids.size() < 2)
			return null;
		IProjectArea area = auditableCommon.resolveAuditable(projectArea, PROJECT_AREA_PROFILE, monitor);
		IIterationHandle[] candidates = null;
		for (IDevelopmentLine line : auditableCommon.resolveAuditables(Arrays.asList(area.getDevelopmentLines()), DEVELOPMENT_LINE_PROFILE, monitor)) {
			if (line != null && ids.get(0).equals(line.getId())) {
				candidates = line.getIterations();
				break;
			}
		}
		IIteration found = null;
		for (String id : ids.subList(1, ids.size())) {
			if (candidates == null || candidates.length == 0)
				return null;
			found = null;
			for (IIteration candidate : auditableCommon.resolveAuditables(Arrays.asList(candidates), ITERATION_PROFILE, monitor)) {
				if (candidate != null && id.equals(candidate.getId())) {
					found = candidate;
					break;
				}
			}
			if (found == null)
				return null;
			candidates = found.getChildren();
		}
		return found;
	}

	/**
	 * @param projectArea a project area
	 * @param profile what to fetch of the iterations; it has to hold their children
	 * @param includeArchived whether archived development lines and iterations are included
	 * @return the iterations of all development lines of the project area, each line's in
	 *         the order of {@link #findAllIterations}
	 */
	public static List<IIteration> findIterations(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea, ItemProfile<IIteration> profile, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectArea area = auditableCommon.resolveAuditable(projectArea, PROJECT_AREA_PROFILE, monitor);
		List<IIteration> result = new ArrayList<IIteration>();
		for (IDevelopmentLine line : auditableCommon.resolveAuditables(Arrays.asList(area.getDevelopmentLines()), DEVELOPMENT_LINE_PROFILE, monitor)) {
			if (includeArchived || !line.isArchived())
				result.addAll(findAllIterations(auditableCommon, line.getIterations(), profile, includeArchived, monitor));
		}
		return result;
	}

	/**
	 * @param iterations iterations, such as the top-level iterations of a development line
	 * @param profile what to fetch of the iterations; it has to hold their children
	 * @param includeArchived whether archived iterations (and what lies below them) are included
	 * @return the iterations given and all iterations below them, each followed by its children
	 *         (depth first, in the order given); an iteration given twice comes twice
	 */
	public static List<IIteration> findAllIterations(IAuditableCommon auditableCommon, IIterationHandle[] iterations, ItemProfile<IIteration> profile, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IIteration> result = new ArrayList<IIteration>();
		collectIterations(auditableCommon, iterations, profile, includeArchived, result, monitor);
		return result;
	}

	private static void collectIterations(IAuditableCommon auditableCommon, IIterationHandle[] iterations, ItemProfile<IIteration> profile, boolean includeArchived, List<IIteration> result, IProgressMonitor monitor) throws TeamRepositoryException {
		if (iterations == null || iterations.length == 0)
			return;
		for (IIteration iteration : auditableCommon.resolveAuditables(Arrays.asList(iterations), profile, monitor)) {
			if (iteration == null || (!includeArchived && iteration.isArchived()))
				continue;
			result.add(iteration);
			collectIterations(auditableCommon, iteration.getChildren(), profile, includeArchived, result, monitor);
		}
	}
}
