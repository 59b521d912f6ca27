package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMStream;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.scmutilities.type.StreamType;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

/**
 * <b>Task:</b> Delete SCM Stream(s)<br/>
 * <br/>
 * Deletes one or more streams.<br/>
 * <br/>
 * Example:<br/>
 * <br/>
 * <pre>{@code
 * <target name="delete_streams">
 *   <trext:deletestreams processareaname="${processareaname}">
 *      <stream name="Stream 1" />
 *      <stream name="Stream 2" />
 *      <stream name="Stream 3" />
 *   </trext:deletestreams>
 * </target>
 * }</pre>
 * <p>
 * See also: {@link StreamType}
 * </p>
 * Repository Connection Parameters:
 * <ul>
 * <li>repositoryaddress</li>
 * <li>userid</li>
 * <li>passwordfile</li>
 * </ul>
 * Task Parameters
 * <ul>
 * <li>processareaname - required</li>
 * <li>deleteall - optional [default=false] - delete <b>all</b> streams in the given process area!</li>
 * <li>preview - optional [default=false] - if true preview the delete process - don't really delete the streams</li>
 * </ul>
 * 
 * @see StreamType
 */
public class DeleteStreamsTask extends AbstractExtensionsTeamTask {

	/**
	 * Deletes the nested streams, or with deleteall every stream of the process area. Preview only
	 * logs the names. Lookup and delete failures are logged per stream and the loop continues.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {

		if (dbg.isFlow()) Debug.enter(dbg, simpleName);

		// Nested streams are required only without deleteall, and processareaname only with it.
		if (!deleteAll && Verification.isEmpty(this.streams))
			throw new TeamRepositoryException(Messages.DST_REQUIRED);

		ITeamRepository repo = getTeamRepository();

		if (deleteAll) {
			if (!Verification.isNonBlank(processAreaName))
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);

			// Resolve process area name -------------------------------------
			IProcessAreaHandle process_area = CCMProcessArea.getProcessAreaHandle(
				repo, processAreaName, monitor, dbg
			);

			// Populate the set of streams to be deleted ---------------------
			List<IWorkspace> streams = SCMStream.getStreams(
				repo, process_area, monitor, dbg
			);

			// Nested streams are discarded, so only the queried streams are processed.
			this.streams.clear();

			for (IWorkspace stream : streams) {
				// Each found stream is wrapped in a StreamType so both modes share the loop below,
				// which looks streams up by name again.
				StreamType streamType = new StreamType(getProject());
				streamType.setDebugger(dbg);
				streamType.setName(stream.getName());

				this.streams.add(streamType);
			}

		}

		for (StreamType streamType : this.streams) {

			// A blank name throws out of the loop, and streams deleted before it stay deleted.
			if (!Verification.isNonBlank(streamType.getName()))
				throw new TeamRepositoryException(Messages.DST_REQUIRED_NAME);

			// Preview makes no repository lookup, so names that do not exist are still listed.
			if (!preview) {
				try {
					IWorkspaceHandle stream = SCMStream.findStreamHandleByName(
						repo, streamType.getName(), monitor, dbg
					);

					if (stream != null) {
						SCMStream.deleteStream(repo, stream, monitor, dbg);
						log(
							NLS.bind(Messages.DST_SUCCESSFUL, streamType.getName()),
							Project.MSG_INFO
						);
					} else {
						// A missing stream is logged at error level but does not fail the task.
						log(
							NLS.bind(Messages.DST_NOTFOUND, streamType.getName()),
							Project.MSG_ERR
						);
					}
				} catch (Exception e) {
					log(
						NLS.bind(Messages.DST_EXCEPTION, streamType.getName(), e.getMessage()),
						e, Project.MSG_ERR
					);
				}
			} else {
				log(
					NLS.bind(Messages.DST_PREVIEW, streamType.getName()),
					Project.MSG_INFO
				);
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, simpleName);
	}

	protected final boolean getDeleteAll() {
		return deleteAll;
	}

	/**
	 * Set the <i>deleteall</i> flag. Default is set to <i>false</i>. When set, all streams
	 * in the given process area will be deleted! The preview option can be used
	 * to see what streams would be deleted.
	 * <br/><br/>
	 * Setting this flag to <i>true</i> will result in the streams nested in the task
	 * being <b>ignored</b>. This is because they are obtained by querying the repository
	 * for all streams that exist in a specified process area.
	 * @param deleteAll the deleteAll to be set
	 */
	public final void setDeleteAll(boolean deleteAll) {
		this.deleteAll = deleteAll;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(deleteAll)
		);
	}

	protected final boolean getPreview() {
		return preview;
	}

	/**
	 * Set the <i>preview</i> flag. Default is set to <i>false</i>. If set to <i>true</i> then
	 * only <i>preview</i> the delete operation, i.e. no deletes will actually take place! This
	 * is an aid in determining the scope of such a delete operation.
	 * @param preview the preview to be set
	 */
	public final void setPreview(boolean preview) {
		this.preview = preview;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(preview)
		);
	}

	protected final String getProcessAreaName() {
		return processAreaName;
	}

	/**
	 * If using the <i>deleteall</i> attribute, set the name of the process area to contain
	 * the streams to be deleted.
	 * @param processAreaName the processAreaName to set
	 */
	public final void setProcessAreaName(String processAreaName) {
		this.processAreaName = processAreaName;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), processAreaName
		);
	}

	/**
	 * Adds a stream to this task.
	 * @param stream stream type
	 * @throws TeamRepositoryException thrown if the stream type is not valid
	 */
	public final void add(StreamType stream) throws TeamRepositoryException {
		stream.setDebugger(dbg);
		streams.add(stream);
	}

	private boolean deleteAll = false;
	private boolean preview = false;

	private String processAreaName;

	private final List<StreamType> streams = new ArrayList<StreamType>();
}
