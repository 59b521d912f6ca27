package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup of build engines on a repository. A build engine given by a
 * string is given by its id (the name the build engine is known by, not its UUID).
 */
public class BuildEngine {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = BuildEngine.class.getSimpleName();

	/**
	 * Get the build engine with the given id.
	 * 
	 * @return the build engine, or <code>null</code> if there is none with the id
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildEngine getBuildEngine(ITeamRepository repository, String buildEngineId,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IBuildEngine result = ClientFactory.getTeamBuildClient(repository).getBuildEngine(buildEngineId, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), buildEngineId, LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the build engine for the given handle.
	 * 
	 * @return the build engine
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildEngine getBuildEngine(ITeamRepository repository, IBuildEngineHandle buildEngineHandle,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IBuildEngine result = (IBuildEngine) repository.itemManager().fetchCompleteItem(buildEngineHandle, 0, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the build engines for a list of build engines, given either by their ids (strings) or by
	 * their handles. The kind of the list is taken from its first element.
	 * 
	 * @return the build engines; an id that no build engine has gives no entry
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IBuildEngine> getBuildEngines(ITeamRepository repository, List<?> buildEngineList,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IBuildEngine> result = new ArrayList<IBuildEngine>();

		if (buildEngineList != null && buildEngineList.size() > 0) {
			if (buildEngineList.get(0) instanceof String) {
				for (String buildEngineId : (List<String>) buildEngineList) {
					IBuildEngine buildEngine = getBuildEngine(repository, buildEngineId, monitor, dbg);
					if (buildEngine != null) {
						result.add(buildEngine);
					}
				}
			} else if (buildEngineList.get(0) instanceof IBuildEngineHandle) {
				result.addAll(repository.itemManager().fetchCompleteItems(buildEngineList, 0, monitor));
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the handles of all the build engines of the repository.
	 * 
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IBuildEngineHandle> getBuildEngineHandles(ITeamRepository repository, IProgressMonitor monitor,
			IDebugger dbg) throws TeamRepositoryException {
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT);
		List<IBuildEngineHandle> result = queryHandles(repository, query, new Object[0], monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the handles of the build engines of the given process area.
	 * 
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IBuildEngineHandle> getBuildEngineHandles(ITeamRepository repository,
			IProcessAreaHandle processArea, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		BaseBuildEngineQueryModel.BuildEngineQueryModel model = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.processArea()._eq(query.newItemHandleArg()));
		List<IBuildEngineHandle> result = queryHandles(repository, query, new Object[] { processArea }, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	private static List<IBuildEngineHandle> queryHandles(ITeamRepository repository, IItemQuery query,
			Object[] parameters, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IBuildEngineHandle> result = new ArrayList<IBuildEngineHandle>();
		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
				ClientFactory.getTeamBuildClient(repository), query, parameters);
		while (iter.hasNext(monitor)) {
			result.addAll(iter.next(ItemQueryIterator.MAX_PAGE_SIZE, monitor));
		}
		return result;
	}
}
