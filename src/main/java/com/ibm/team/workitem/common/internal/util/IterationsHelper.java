package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IDevelopmentLine;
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

	private IterationsHelper() {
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
