package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup of process areas (project areas and team areas) on a repository.
 * A process area given by a string is given by its name. Archived process areas are not found by
 * name.
 */
public class CCMProcessArea {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = CCMProcessArea.class.getSimpleName();

	/**
	 * The number of process area handles asked for in one query page.
	 */
	private static final int PAGE_SIZE = 512;

	/**
	 * Get the process area with the given name. When a project area has the name, that project area
	 * is returned; otherwise the first team area found with the name.
	 * 
	 * @return the process area, or <code>null</code> if no process area has the name
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IProcessArea getProcessArea(ITeamRepository repository, String processAreaName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IProcessArea result = null;

		for (IProcessAreaHandle handle : getProcessAreaHandlesByName(repository, processAreaName)) {
			IProcessArea processArea = getProcessArea(repository, handle, monitor, dbg);
			if (processArea instanceof IProjectArea) {
				result = processArea;
				break;
			}
			if (result == null) {
				result = processArea;
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), processAreaName, LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the handle of the process area with the given name, chosen as in
	 * {@link #getProcessArea(ITeamRepository, String, IProgressMonitor, IDebugger)}.
	 * 
	 * @return the handle of the process area
	 * @throws TeamRepositoryException
	 *         no process area has the name, or an error occurred accessing the server
	 */
	public static IProcessAreaHandle getProcessAreaHandle(ITeamRepository repository, String processAreaName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IProcessArea processArea = getProcessArea(repository, processAreaName, monitor, dbg);
		if (processArea == null) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, processAreaName));
		}
		IProcessAreaHandle result = (IProcessAreaHandle) processArea.getItemHandle();

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), processAreaName, LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the process area for the given handle.
	 * 
	 * @return the process area
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IProcessArea getProcessArea(ITeamRepository repository, IProcessAreaHandle processAreaHandle,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IProcessArea result = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle,
				IItemManager.DEFAULT, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get all the unarchived process areas of the repository, project areas and team areas alike.
	 * 
	 * @return the process areas
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IProcessArea> getProcessAreas(ITeamRepository repository, IProgressMonitor monitor,
			IDebugger dbg) throws TeamRepositoryException {
		BaseProcessAreaQueryModel.ProcessAreaQueryModel model = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.archived()._isFalse());
		List<IProcessAreaHandle> handles = queryHandles(repository, query, new Object[0]);
		List<IProcessArea> result = new ArrayList<IProcessArea>();
		if (!handles.isEmpty()) {
			result.addAll(repository.itemManager().fetchCompleteItems(handles, IItemManager.DEFAULT, monitor));
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the process areas for a list of process areas, given either by their names (strings) or by
	 * their handles. The kind of the list is taken from its first element.
	 * 
	 * @return the process areas; a name that no process area has gives no entry
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IProcessArea> getProcessAreas(ITeamRepository repository, List<?> processAreaList,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IProcessArea> result = new ArrayList<IProcessArea>();

		if (processAreaList != null && processAreaList.size() > 0) {
			if (processAreaList.get(0) instanceof String) {
				for (String processAreaName : (List<String>) processAreaList) {
					IProcessArea processArea = getProcessArea(repository, processAreaName, monitor, dbg);
					if (processArea != null) {
						result.add(processArea);
					}
				}
			} else if (processAreaList.get(0) instanceof IProcessAreaHandle) {
				result.addAll(repository.itemManager().fetchCompleteItems(processAreaList, IItemManager.DEFAULT, monitor));
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * The handles of the unarchived process areas with the given name, read page by page from the
	 * repository's query service.
	 */
	private static List<IProcessAreaHandle> getProcessAreaHandlesByName(ITeamRepository repository, String name)
			throws TeamRepositoryException {
		BaseProcessAreaQueryModel.ProcessAreaQueryModel model = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.name()._eq(query.newStringArg())._and(model.archived()._isFalse()));
		return queryHandles(repository, query, new Object[] { name });
	}

	/**
	 * The handles a process area query finds, read page by page from the repository's query service.
	 */
	@SuppressWarnings("unchecked")
	private static List<IProcessAreaHandle> queryHandles(ITeamRepository repository, IItemQuery query,
			Object[] parameters) throws TeamRepositoryException {
		List<IProcessAreaHandle> result = new ArrayList<IProcessAreaHandle>();
		IQueryService queryService = ((TeamRepository) repository).getQueryService();
		IItemQueryPage page = queryService.queryItems(query, parameters, PAGE_SIZE);
		result.addAll(page.getItemHandles());
		while (page.hasNext()) {
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
			result.addAll(page.getItemHandles());
		}
		return result;
	}
}
