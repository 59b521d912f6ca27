/*
 * Runs on the target repository while moved items are saved, giving each incoming build definition
 * or build engine an id that no existing item of its kind has; every other item is returned
 * unchanged. The pre-move and post-move hooks only delegate to the base class.
 */
package com.ibm.team.build.internal.service.projectmove;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class BuildProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {

	@Override
	public void postProjectMove() throws TeamRepositoryException {
		super.postProjectMove();
	}

	@Override
	public IStatus preProjectMove() throws TeamRepositoryException {
		return super.preProjectMove();
	}

	/**
	 * Probes ids until the build service finds none: for id "ci", if "ci" is taken it tries
	 * "ci.moved", then "ci.moved.2", "ci.moved.3" and so on. The id is set on the passed item,
	 * which is then returned.
	 */
	public IItem preSaveItemInTarget(IItem item, boolean isCurrent, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		if (item instanceof IBuildDefinition) {
			IBuildDefinition buildDefinition = (IBuildDefinition) item;
			String id = buildDefinition.getId();
			String uniqueId = id;
			int i = 0;
			while (getBuildService().getBuildDefinition(uniqueId) != null) {
				uniqueId = ++i == 1 ? NLS.bind("{0}.moved", id) : NLS.bind("{0}.moved.{1}", id, i);
			}
			buildDefinition.setId(uniqueId);
			return item;
		} else if (item instanceof IBuildEngine) {
			IBuildEngine buildEngine = (IBuildEngine) item;
			String id = buildEngine.getId();
			String uniqueId = id;
			int i = 0;
			while (getBuildService().getBuildEngine(uniqueId) != null) {
				uniqueId = ++i == 1 ? NLS.bind("{0}.moved", id) : NLS.bind("{0}.moved.{1}", id, i);
			}
			buildEngine.setId(uniqueId);
			return item;
		}
		return item;
	}

	/**
	 * The build service is looked up on each call and is queried once per id tried.
	 */
	private ITeamBuildService getBuildService() {
		return (ITeamBuildService) getService(ITeamBuildService.class);
	}

}
