package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMStream;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.AcceptSourceType;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.ComponentType;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.DeliverTargetType;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.StreamType;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * <b>Task:</b> Create SCM Stream(s)<br>
 * <br>
 * Creates one or more streams.<br>
 * <br>
 * Example:<br>
 * <br>
 * <p>
 * Simple stream creation:
 * </p>
 * 
 * <pre>
 * {@code
 * <target name="create_streams">
 *   <trext:createstreams processareaname="${processareaname}">
 *      <stream name="Stream1" description="New Stream" />
 *      <stream name="Stream2" description="Another New Stream" />
 *   </trext:createstreams>
 * </target>
 * }
 * </pre>
 * 
 * <p>
 * Extended stream creation:
 * </p>
 * 
 * <pre>
 * {@code
 * <target name="create_streams">
 *   <trext:createstreams processareaname="${processareaname}">
 *      <stream name="MyStream" description="My extended stream">
 *          <components>
 *              <component name="Component 1" />
 *              <component name="Component 2" />
 *              <component name="Component 3" />
 *          </components>
 *          <acceptsources>
 *              <deliver name="Jazz_Build" current="true">
 *                  <component name="Component 1" />
 *                  <component name="Component 2" />
 *                  <component name="Component 3" />
 *              </deliver>
 *          </acceptsources>
 *          <delivertargets>
 *              <deliver name="Build_Snapshot" current="true" default="true">
 *                  <component name="Component 1" />
 *                  <component name="Component 2" />
 *              </deliver>
 *          </delivertargets>
 *      </stream>
 *   </trext:createstreams>
 * </target>
 * }
 * </pre>
 * 
 * <i>See also:</i>
 * <ul>
 * <li>{@link StreamType}</li>
 * <li>{@link ComponentsType}</li>
 * <li>{@link ComponentType}</li>
 * <li>{@link AcceptSourcesType}</li>
 * <li>{@link AcceptSourceType}</li>
 * <li>{@link DeliverTargetsType}</li>
 * <li>{@link DeliverTargetType}</li>
 * </ul>
 * <p>
 * Repository Connection Parameters:
 * </p>
 * <ul>
 * <li>repositoryaddress</li>
 * <li>userid</li>
 * <li>passwordfile</li>
 * </ul>
 * <p>
 * Task Parameters:
 * </p>
 * <ul>
 * <li>processareaname - required</li>
 * </ul>
 * 
 * @see com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.StreamType
 */
public class CreateStreamsTask extends AbstractExtensionsTeamTask {

	/**
	 * Creates each nested stream in the process area, then adds its components, accept sources and
	 * deliver targets, in that order. Failures inside a stream are logged and the loop moves on. A
	 * missing name or description ends the whole task, and streams already made stay in place.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {

		if (dbg.isFlow()) Debug.enter(dbg, simpleName);

		if (!Verification.isNonBlank(processAreaName))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);

		if (Verification.isEmpty(streams))
			throw new TeamRepositoryException(Messages.CST_REQUIRED);

		// Get Team Repository -----------------------------------------------
		ITeamRepository repo = getTeamRepository();

		// Resolve Process Area ----------------------------------------------
		IProcessAreaHandle processArea = CCMProcessArea.getProcessAreaHandle(
			repo, processAreaName, monitor, dbg
		);

		// Create Stream(s) --------------------------------------------------
		for (StreamType streamType : streams) {

			// These checks sit outside the try, so they are not caught below and abort all
			// remaining streams.
			if (!Verification.isNonBlank(streamType.getName()))
				throw new TeamRepositoryException(Messages.CST_REQUIRED_NAME);

			// Checked with isNonNull rather than isNonBlank as the name is.
			if (!Verification.isNonNull(streamType.getDescription()))
				throw new TeamRepositoryException(Messages.CST_REQUIRED_DESCRIPTION);

			// Anything thrown after createStream leaves the new stream in the repository,
			// configured only up to the failing step.
			try {
				IWorkspaceConnection wsconn = SCMStream.createStream(
					repo,
					processArea,
					streamType.getName(),
					streamType.getDescription(),
					monitor,
					dbg
				);

				// Add Component(s) to this Stream ---------------------------
				if (
					streamType.getComponents()    != null &&
					streamType.isComponentsValid()
				) {
					// All component additions are collected and applied in one call per stream.
					List<IFlowNodeConnection.IComponentOp> componentops =
						new ArrayList<IFlowNodeConnection.IComponentOp>();

					List<ComponentType> components =
						streamType.getComponents().getComponents();

					if (components != null && components.size() > 0) {
						for (ComponentType c : components) {
							IComponentHandle cihandle =
								SCMComponent.getComponentHandle(repo, c.getName(), monitor, dbg);

							// Each handle is also saved by name in componentMap, which outlives
							// this stream. Accept sources and deliver targets of this and later
							// streams can then refer to it.
							componentops.add(wsconn.componentOpFactory().addComponent(cihandle, false));
							// Save component handle --------------------------
							componentMap.put(c.getName(), cihandle);
						}
						// Apply component operations ------------------------
						wsconn.applyComponentOperations(componentops, monitor);
					}
				}

				// Create the set of Accept Sources for this Stream ----------
				if (
					streamType.getAcceptSources() != null &&
					streamType.isAcceptSourcesValid()
				) {
					List<AcceptSourceType> acceptSources =
						streamType.getAcceptSources().getAcceptSources();

					if (acceptSources != null && acceptSources.size() > 0) {
						// A fresh working copy is taken for each source and written back at the
						// end of the iteration, so entries from earlier iterations are kept.
						for (AcceptSourceType acceptSource : acceptSources) {
							// Get the handle of the accept source ---------------
							IWorkspaceHandle ashandle =
								SCMStream.getStreamHandleByName(repo, acceptSource.getName(), monitor, dbg);

							// Receives only the name-to-handle map filled while adding components.
							List<IComponentHandle> components_scope =
								acceptSource.getComponents(componentMap);

							// Create the flow table entry and add the flows -----
							IFlowTable ftable = wsconn.getFlowTable().getWorkingCopy();
							ftable.addAcceptFlow(ashandle, null, null, components_scope, null);
							ftable.setComponentScopes(ashandle, components_scope);

							// The entry is read back after adding because current and default are
							// set on the entry, not on the handle.
							IFlowEntry fentry = ftable.getAcceptFlow(ashandle);

							// Either flag may be set, both or neither.
							if (acceptSource.isCurrent()) ftable.setCurrent(fentry);
							if (acceptSource.isDefault()) ftable.setDefault(fentry);

							// Set the flow table ---------------------------------
							wsconn.setFlowTable(ftable, monitor);
						}
					}
				}

				// Create the set of Deliver Targets for this Stream ---------
				if (
					streamType.getDeliverTargets() != null &&
					streamType.isDeliverTargetsValid()
				) {
					List<DeliverTargetType> deliverTargets =
						streamType.getDeliverTargets().getDeliverTargets();

					if (deliverTargets != null && deliverTargets.size() > 0) {
						// Follows the same pattern as accept sources, with each target written
						// back on its own.
						for (DeliverTargetType deliverTarget : deliverTargets) {
							// Get the handle of the stream target ---------------
							IWorkspaceHandle stream =
								SCMStream.getStreamHandleByName(repo, deliverTarget.getName(), monitor, dbg);

							List<IComponentHandle> components_scope =
								deliverTarget.getComponents(componentMap);

							// Create the flow table entry and add the flows -----
							IFlowTable ftable = wsconn.getFlowTable().getWorkingCopy();
							ftable.addDeliverFlow(stream, null, null, components_scope, null);
							ftable.setComponentScopes(stream, components_scope);

							IFlowEntry fentry = ftable.getDeliverFlow(stream);

							if (deliverTarget.isCurrent()) ftable.setCurrent(fentry);
							if (deliverTarget.isDefault()) ftable.setDefault(fentry);

							// Set the flow table ---------------------------------
							wsconn.setFlowTable(ftable, monitor);
						}
					}
				}

				// Reached only when every step for this stream completed.
				log(
					NLS.bind(Messages.CST_SUCCESSFUL, streamType.getName()),
					Project.MSG_INFO
				);
			} catch (Exception e) {
				log(
					NLS.bind(Messages.CST_EXCEPTION, streamType.getName(), e.getMessage()),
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
	 * Name of the process area within which new streams will be created.
	 * @param processAreaName process area name
	 */
	public final void setProcessAreaName(String processAreaName) {
		this.processAreaName = processAreaName;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), processAreaName
		);
	}

	/**
	 * Add a stream to the task.
	 * @param stream stream type
	 * @throws TeamRepositoryException thrown if the stream type is not valid
	 */
	public final void add(StreamType stream) throws TeamRepositoryException {
		stream.setDebugger(dbg);
		streams.add(stream);
	}

	private String processAreaName;

	private final List<StreamType> streams = new ArrayList<StreamType>();

	/**
	 * Shared by all streams of one run and never cleared. A later component with a name already
	 * seen replaces the earlier handle.
	 */
	private final Map<String, IComponentHandle> componentMap =
		new HashMap<String, IComponentHandle>();
}
