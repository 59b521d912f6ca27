package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Finds the iterations of a project area and reads and writes iteration paths. A path names an
 * iteration by the id of its development line (timeline) followed by the ids of the iterations
 * down to it, each after a '/', as in "/Main/Release 1/Sprint 2". A '/' inside an id is written
 * twice: "/Main/A//B" names the top-level iteration "A/B" of the development line "Main".
 */
public class IterationsHelper {

	private static final char SEPARATOR = '/';

	private static final String ESCAPED_SEPARATOR = "//"; //$NON-NLS-1$

	/** Splits on single slashes only, keeping "//" inside a segment. */
	private static final String SPLIT_PATTERN = "(?<!/)/(?!/)"; //$NON-NLS-1$

	/** The paths and the tree of iterations are read from complete items. */
	private static final ItemProfile<IIteration> ITERATION_PROFILE = ItemProfile.createFullProfile(IIteration.ITEM_TYPE);

	private static final ItemProfile<IDevelopmentLine> DEVELOPMENT_LINE_PROFILE = ItemProfile.createFullProfile(IDevelopmentLine.ITEM_TYPE);

	private static final ItemProfile<IProjectArea> PROJECT_AREA_PROFILE = ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE);

	private IterationsHelper() {
	}

	/**
	 * The path of an iteration, read into the ids of its development line and iterations.
	 */
	public static class IterationPath {

		private final List<String> fIds;

		/**
		 * @param path an iteration path, such as "/Main/Release 1/Sprint 2"
		 */
		public IterationPath(String path) {
			fIds = toIds(path);
		}

		/**
		 * @return whether the path names a top-level iteration of its development line (or the
		 *         development line alone)
		 */
		public boolean isRootIteration() {
			return fIds.size() <= 2;
		}

		/**
		 * @return the path of the parent: "/Main/Release 1" for "/Main/Release 1/Sprint 2"; for a
		 *         top-level iteration the path of its development line; null for no path
		 */
		public String getParentPath() {
			if (fIds.isEmpty())
				return null;
			return toPath(fIds.subList(0, fIds.size() - 1));
		}

		/**
		 * @param path an iteration path
		 * @return the ids the path names, development line first, with doubled slashes read back
		 *         to one; empty for null and for a text that does not begin with '/'
		 */
		public static List<String> toIds(String path) {
			if (path == null || path.length() == 0 || path.charAt(0) != SEPARATOR)
				return Collections.emptyList();
			List<String> ids = new ArrayList<String>();
			for (String segment : path.substring(1).split(SPLIT_PATTERN)) {
				if (segment.length() > 0)
					ids.add(segment.replace(ESCAPED_SEPARATOR, String.valueOf(SEPARATOR)));
			}
			return ids;
		}
	}

	private static String toPath(List<String> ids) {
		StringBuilder path = new StringBuilder();
		for (String id : ids) {
			path.append(SEPARATOR);
			path.append(id.replace(String.valueOf(SEPARATOR), ESCAPED_SEPARATOR));
		}
		return path.toString();
	}

	/**
	 * @param iteration an iteration
	 * @return the path of the iteration: its development line's id, then the ids of its
	 *         ancestors and its own id, each after a '/'
	 */
	public static String createIterationPath(IIterationHandle iteration, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> ids = new ArrayList<String>();
		IIteration current = auditableCommon.resolveAuditable(iteration, ITERATION_PROFILE, monitor);
		IDevelopmentLineHandle developmentLine = current.getDevelopmentLine();
		while (current != null) {
			ids.add(0, current.getId());
			IIterationHandle parent = current.getParent();
			current = parent != null ? auditableCommon.resolveAuditable(parent, ITERATION_PROFILE, monitor) : null;
		}
		IDevelopmentLine line = auditableCommon.resolveAuditable(developmentLine, DEVELOPMENT_LINE_PROFILE, monitor);
		ids.add(0, line.getId());
		return toPath(ids);
	}

	/**
	 * @param projectArea the project area whose development lines the path names
	 * @param path an iteration path, such as "/Main/Release 1/Sprint 2"
	 * @return the iteration the path names, archived or not; null when the path names none
	 */
	public static IIteration resolveIterationFromPath(IProjectAreaHandle projectArea, String path, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> ids = IterationPath.toIds(path);
		if (ids.size() < 2)
			return null;
		IProjectArea area = auditableCommon.resolveAuditable(projectArea, PROJECT_AREA_PROFILE, monitor);
		IDevelopmentLine line = null;
		for (IDevelopmentLine candidate : auditableCommon.resolveAuditables(Arrays.asList(area.getDevelopmentLines()), DEVELOPMENT_LINE_PROFILE, monitor)) {
			if (ids.get(0).equals(candidate.getId())) {
				line = candidate;
				break;
			}
		}
		if (line == null)
			return null;
		IIterationHandle[] candidates = line.getIterations();
		IIteration found = null;
		for (String id : ids.subList(1, ids.size())) {
			found = null;
			for (IIteration candidate : auditableCommon.resolveAuditables(Arrays.asList(candidates), ITERATION_PROFILE, monitor)) {
				if (id.equals(candidate.getId())) {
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
