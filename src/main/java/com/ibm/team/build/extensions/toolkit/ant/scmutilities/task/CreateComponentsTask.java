package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.ComponentType;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

/**
 * <b>Task:</b> Create SCM Component(s)<br>
 * <br>
 * Creates one or more SCM components.<br>
 * <br>
 * Example:<br>
 * <br>
 * 
 * <pre>
 * {@code
 * <target name="create_components">
 *   <trext:createcomponents processareaname="${processareaname}">
 *      <component name="Component 1" />
 *      <component name="Component 2" />
 *      <component name="Component 3" />
 *   </trext:createcomponents>
 * </target>
 * }
 * </pre>
 * 
 * Repository Connection Parameters:
 * <ul>
 * <li>repositoryaddress</li>
 * <li>userid</li>
 * <li>passwordfile</li>
 * </ul>
 * Task Parameters:
 * <ul>
 * <li>processareaname - required</li>
 * </ul>
 */
public class CreateComponentsTask extends AbstractExtensionsTeamTask {

	/**
	 * Checks both inputs before connecting, then creates each nested component in turn. A failure
	 * on one component is logged at error level and the rest are still tried, so the task itself
	 * does not fail for it.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {

		if (dbg.isFlow()) Debug.enter(dbg, simpleName);

		// A blank process area name or no nested components ends the task before any repository
		// call.
		if (!Verification.isNonBlank(processAreaName))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);

		if (Verification.isEmpty(components))
			throw new TeamRepositoryException(Messages.CCT_REQUIRED);

		// Get Team Repository -----------------------------------------------
		ITeamRepository repo = getTeamRepository();

		// Locate Process Area handle ----------------------------------------
		IProcessAreaHandle processArea = CCMProcessArea.getProcessAreaHandle(
			repo, processAreaName, monitor, dbg
		);

		// Create Components -------------------------------------------------
		for (ComponentType componentType : components) {
			try {
				// Components created before a failing one are kept; nothing is rolled back.
				SCMComponent.createComponent(
					repo, processArea, componentType.getName(), monitor, dbg
				);
				log(
					NLS.bind(Messages.CCT_SUCCESSFUL, componentType.getName()),
					Project.MSG_INFO
				);
			} catch (Exception e) {
				log(
					NLS.bind(Messages.CCT_EXCEPTION, componentType.getName(), e.getMessage()),
					e, Project.MSG_ERR
				);
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, simpleName);
	}

	protected final String getProcessAreaName() {
		return processAreaName;
	}

	/**
	 * Name of the process area within which new components will be created.
	 * @param processAreaName the processAreaName to be set
	 */
	public final void setProcessAreaName(String processAreaName) {
		this.processAreaName = processAreaName;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(processAreaName)
		);
	}

	/**
	 * Add a <i>component</i> to the task.
	 * @param componentType the componentType to add
	 * @throws TeamRepositoryException thrown if the component type is not valid
	 */
	public final void add(ComponentType componentType) throws TeamRepositoryException {
		// Nested elements share the task's debugger, so their tracing follows the task's flow
		// setting.
		componentType.setDebugger(dbg);
		components.add(componentType);
	}

	private String processAreaName;

	/**
	 * Filled by Ant through add, in the order the elements appear, which is also the creation
	 * order.
	 */
	private final List<ComponentType> components = new ArrayList<ComponentType>();
}
