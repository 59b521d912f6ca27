package com.ibm.team.enterprise.smpe.client.util;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides simplified access to functionality of
 * the Project Area java objects 
 * 
 */
public class ProcessAreaEE {

	/**
	 * Label passed to the debug output.
	 */
	private static final String className = ProcessAreaEE.class.getSimpleName();

	/**
	 * Gets Project Areas from the Java client library which have owned
	 * System Definitions.
	 * 
	 * @param repository	The repository to use
	 * @param systemType	The type of System Definition for which to search
	 * 
	 * @return The list of Project Areas matching the request
	 * 
	 * @throws TeamRepositoryException
	 */
	public static List<IProjectArea> getSystemDefinitionProjectAreas(
			ITeamRepository repository, IItemType systemType)
			throws TeamRepositoryException {

		// Passes a null monitor and a debugger bound to ProcessAreaEE.
		return getSystemDefinitionProjectAreas(repository, systemType, null,
				new Debugger(ProcessAreaEE.class));
	}

	/**
	 * Gets Project Areas from the Java client library which have owned
	 * System Definitions.
	 * 
	 * @param repository	The repository to use
	 * @param systemType	The type of System Definition for which to search
	 * @param monitor		A progress monitor
	 * 
	 * @return The list of Project Areas matching the request
	 * 
	 * @throws TeamRepositoryException
	 */
	public static List<IProjectArea> getSystemDefinitionProjectAreas(
			ITeamRepository repository, IItemType systemType,
			IProgressMonitor monitor) throws TeamRepositoryException {

		return getSystemDefinitionProjectAreas(repository, systemType, monitor,
				new Debugger(ProcessAreaEE.class));
	}

	/**
	 * Gets Project Areas from the Java client library which have owned
	 * System Definitions.
	 * 
	 * @param repository	The repository to use
	 * @param systemType	The type of System Definition for which to search
	 * @param dbg			A debug object
	 * 
	 * @return The list of Project Areas matching the request
	 * 
	 * @throws TeamRepositoryException
	 */
	public static List<IProjectArea> getSystemDefinitionProjectAreas(
			ITeamRepository repository, IItemType systemType, IDebugger dbg)
			throws TeamRepositoryException {

		return getSystemDefinitionProjectAreas(repository, systemType, null,
				dbg);
	}

	/**
	 * Gets Project Areas from the Java client library which have owned
	 * System Definitions.
	 * 
	 * @param repository	The repository to use
	 * @param systemType	The type of System Definition for which to search
	 * @param monitor		A progress monitor
	 * @param dbg			A debug object
	 * 
	 * @return The list of Project Areas matching the request
	 * 
	 * @throws TeamRepositoryException
	 */
	public static List<IProjectArea> getSystemDefinitionProjectAreas(
			final ITeamRepository repository, final IItemType systemType,
			IProgressMonitor monitor, final IDebugger dbg)
			throws TeamRepositoryException {
		
		// getClientLibrary returns Object, hence the cast.
		ISystemDefinitionModelClient sysDefClient = 
				(ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
		
		// Get all project areas
		List<IProjectArea> all = CCMProcessArea.getProjectAreas(repository, monitor, dbg);
		// Sized to the total count, the most entries the filter can keep.
		List<IProjectArea> projectAreaList = new ArrayList<IProjectArea>(all.size());

		for (IProjectArea pa : all) {
			// keep active project areas owning system definitions of the given type
			if (pa != null && !pa.isArchived()
					&& sysDefClient.hasSystemDefinitions(pa, systemType, -1, false, null)) {
				projectAreaList.add(pa);
			}
		}

		// sort results according to process name
		Collections.sort(projectAreaList, new Comparator<IProjectArea>() {
			@Override
			public int compare(IProjectArea o1, IProjectArea o2) {
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null name
				// would throw NullPointerException.
				String label1 = o1.getName();
				String label2 = o2.getName();
				return label1.compareTo(label2);
			}
		});

		if (dbg.isDebug()) {
			// Logs only how many areas matched.
			Debug.inout(dbg, new String[] { className,
					new MethodName() {}.getName(),
					Integer.toString(projectAreaList.size()) });
		}

		// A new list owned by the caller; it is empty when no area matches.
		return projectAreaList;
	}
}
