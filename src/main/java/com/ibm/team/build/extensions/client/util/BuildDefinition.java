package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.extensions.client.debug.DebuggerClient;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup of build definitions on a repository. A build definition given
 * by a string is given by its id (the name the build definition is known by, not its UUID).
 */
public class BuildDefinition {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = BuildDefinition.class.getSimpleName();

	/**
	 * Get the build definition with the given id.
	 * 
	 * @param repository
	 *        the repository details
	 * @param buildDefinitionId
	 *        the id of the build definition
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the build definition, or <code>null</code> if there is none with the id
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildDefinition getBuildDefinition(ITeamRepository repository, String buildDefinitionId,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IBuildDefinition result = ClientFactory.getTeamBuildClient(repository).getBuildDefinition(buildDefinitionId,
				monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), buildDefinitionId, LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the build definition for the given handle.
	 * 
	 * @param repository
	 *        the repository details
	 * @param buildDefinitionHandle
	 *        the handle of the build definition
	 * @return the build definition
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildDefinition getBuildDefinition(ITeamRepository repository,
			IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		return getBuildDefinition(repository, buildDefinitionHandle, null, new DebuggerClient());
	}

	/**
	 * Get the build definition for the given handle.
	 * 
	 * @param repository
	 *        the repository details
	 * @param buildDefinitionHandle
	 *        the handle of the build definition
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the build definition
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildDefinition getBuildDefinition(ITeamRepository repository,
			IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		IBuildDefinition result = (IBuildDefinition) repository.itemManager().fetchCompleteItem(buildDefinitionHandle,
				0, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the handle of the build definition with the given id.
	 * 
	 * @param repository
	 *        the repository details
	 * @param buildDefinitionId
	 *        the id of the build definition
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handle of the build definition, or <code>null</code> if there is none with the id
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IBuildDefinitionHandle getBuildDefinitionHandle(ITeamRepository repository, String buildDefinitionId,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IBuildDefinitionHandle result = null;

		IBuildDefinition buildDefinition = getBuildDefinition(repository, buildDefinitionId, monitor, dbg);
		if (buildDefinition != null) {
			result = (IBuildDefinitionHandle) buildDefinition.getItemHandle();
		}

		return result;
	}

	/**
	 * Get the build definitions for a list of build definitions, given either by their ids
	 * (strings) or by their handles. The kind of the list is taken from its first element.
	 * 
	 * @param repository
	 *        the repository details
	 * @param buildDefinitionList
	 *        the ids or the handles of the build definitions
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the build definitions; an id that no build definition has gives no entry
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IBuildDefinition> getBuildDefinitions(ITeamRepository repository, List<?> buildDefinitionList,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IBuildDefinition> result = new ArrayList<IBuildDefinition>();

		if (buildDefinitionList != null && buildDefinitionList.size() > 0) {
			if (buildDefinitionList.get(0) instanceof String) {
				for (String buildDefinitionId : (List<String>) buildDefinitionList) {
					IBuildDefinition buildDefinition = getBuildDefinition(repository, buildDefinitionId, monitor, dbg);
					if (buildDefinition != null) {
						result.add(buildDefinition);
					}
				}
			} else if (buildDefinitionList.get(0) instanceof IBuildDefinitionHandle) {
				result.addAll(repository.itemManager().fetchCompleteItems(buildDefinitionList, 0, monitor));
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the handles of all the build definitions of the repository.
	 * 
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IBuildDefinitionHandle> getBuildDefinitionHandles(ITeamRepository repository,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT);
		List<IBuildDefinitionHandle> result = queryHandles(repository, query, new Object[0], monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the handles of the build definitions of the given process area.
	 * 
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IBuildDefinitionHandle> getBuildDefinitionHandles(ITeamRepository repository,
			IProcessAreaHandle processArea, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel model = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.processArea()._eq(query.newItemHandleArg()));
		List<IBuildDefinitionHandle> result = queryHandles(repository, query, new Object[] { processArea }, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	private static List<IBuildDefinitionHandle> queryHandles(ITeamRepository repository, IItemQuery query,
			Object[] parameters, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IBuildDefinitionHandle> result = new ArrayList<IBuildDefinitionHandle>();
		ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(
				ClientFactory.getTeamBuildClient(repository), query, parameters);
		while (iter.hasNext(monitor)) {
			result.addAll(iter.next(ItemQueryIterator.MAX_PAGE_SIZE, monitor));
		}
		return result;
	}
}
