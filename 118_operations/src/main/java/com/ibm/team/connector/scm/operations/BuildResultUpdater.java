/*
 * Records a running sync's progress and logs against one build result in a team repository. The
 * constructor turns a UUID string into a handle that every later repository call reuses.
 * contribute renders a Contributor's text into memory as UTF-8, stores it as plain-text content
 * and attaches it as a log contribution with the given status. Activities start either top-level
 * or nested under the latest top-level one, whose id setCompletionStatus later completes after
 * optionally downgrading the result to WARNING. isBuildStillActive fetches the whole result and
 * reports whether its state is still not started or in progress.
 */
package com.ibm.team.connector.scm.operations;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.wvcm.WvcmException;

import org.eclipse.osgi.util.NLS;

public class BuildResultUpdater {

	private static final String ELIPSIS = "..."; //$NON-NLS-1$
	/**
	 * Leaves room for the ellipsis, so a shortened label is 247 characters plus "..." for 250 in
	 * total.
	 */
	private static final int MAX_LABEL_LENGTH = 250 - ELIPSIS.length();

	/**
	 * Callback that writes the text of one log contribution; contribute supplies the writer and
	 * flushes it afterwards.
	 */
	public interface Contributor {

		void writeContribution(PrintWriter out) throws WvcmException;

	}

	private IBuildResultHandle _buildResultHandle;
	private ITeamRepository _repo;
	private UUID _buildResultUuid;

	/**
	 * Numbers the stack-trace file names; it is post-incremented per call, so the first trace gets
	 * 0, the next 1, and so on.
	 */
	private int _stackTraces = 0;

	/**
	 * Id of the most recently started top-level activity; null until one starts, and nested
	 * activities and completion both depend on it.
	 */
	private String _topLevelActivityId = null;

	public BuildResultUpdater(
		ITeamRepository repo,
		String buildResultUuidString) {
		_repo = repo;
		_buildResultUuid = UUID.valueOf(buildResultUuidString);
		// Built once here; all later fetches, contributions and activity calls go through this
		// same handle.
		this._buildResultHandle =
			(IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
				_buildResultUuid,
				null);
	}

	public void contribute(String label, String fileName, BuildStatus status,
			Contributor contributor) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		// Characters are encoded as UTF-8 into the byte buffer, matching the encoding declared
		// when the content is stored.
		final OutputStreamWriter osw = new OutputStreamWriter(ps, "UTF-8");
		final PrintWriter out = new PrintWriter(new BufferedWriter(osw));
		contributor.writeContribution(out);
		// The writer is buffered, so without this flush the byte array read next could miss the
		// end of the text.
		out.flush();

		final InputStream inputstream = new ByteArrayInputStream(baos.toByteArray());

		// Stored as UTF-8 plain text with no line-delimiter conversion; the returned content is
		// what the contribution points to.
		IContent traceContent  = _repo.contentManager().storeContent(
				"text/plain", "UTF-8", //$NON-NLS-1$ //$NON-NLS-2$
				LineDelimiter.LINE_DELIMITER_NONE,
				inputstream, null, null);
		contributeContent(traceContent, label, fileName, status);
	}

	public void contributeExceptionStackTrace(final Throwable exceptionToContribute) {

		try {
			String label = Messages.BuildResultUpdater_SYNC_STACK_TRACE;

			// The label is the same for every trace, while the file name is bound with the
			// counter, for example 0 for the first trace and 1 for the second.
			String fileName =
				NLS.bind(Messages.BuildResultUpdater_SYNC_STACK_TRACE_WITH_FILENAME, String.valueOf(_stackTraces++));
			contribute(label, fileName, BuildStatus.ERROR, new Contributor() {

				public void writeContribution(PrintWriter out) throws WvcmException {
					exceptionToContribute.printStackTrace(out);
				}
			});
		} catch (Exception exceptionToLog) {
			// A failure while reporting an exception is only printed, so this method never throws
			// to its caller.
			exceptionToLog.printStackTrace();
		}
	}

	private void contributeContent(
			IContent content,
			String label,
			String fileName,
			BuildStatus status)
		throws Exception {
		IBuildResultContribution contribution =
			BuildItemFactory.createBuildResultContribution();
		contribution.setLabel(label);
		// Flagged as affecting the primary result, and marked as a log whose file name and stored
		// data travel with it.
		contribution.setImpactsPrimaryResult(true);
		contribution.setStatus(status);
		contribution.setExtendedContributionTypeId(
			IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
		contribution.setExtendedContributionProperty(
			IBuildResultContribution.PROPERTY_NAME_FILE_NAME,
			fileName);
		contribution.setExtendedContributionData(content);

		getTeamBuildClient().addBuildResultContribution(getBuildResultHandle(), contribution, null);
	}

	/**
	 * Only a sync that ended with conflicts changes the result status: a working copy is fetched,
	 * set to WARNING and saved before the top-level activity is completed. Repository and argument
	 * errors are printed, not thrown.
	 */
	public void setCompletionStatus(boolean syncEndedWithoutConflicts) throws WvcmException {
		try {
			ITeamBuildClient teamBuildClient = getTeamBuildClient();
			if (!syncEndedWithoutConflicts) {
				IBuildResult result =
					(IBuildResult) getBuildResult(null).getWorkingCopy();
				result.setStatus(BuildStatus.WARNING);
				teamBuildClient.save(result, null);
			}
			teamBuildClient.completeBuildActivity(getBuildResultHandle(), _topLevelActivityId, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
	}

	private ITeamBuildClient getTeamBuildClient() {
		// Looked up from the repository on every call rather than kept in a field.
		ITeamBuildClient teamBuildClient =
			(ITeamBuildClient) _repo.getClientLibrary(
				ITeamBuildClient.class);
		return teamBuildClient;
	}

	/**
	 * A null name starts nothing and returns null. A null parent marks a top-level activity, whose
	 * id replaces the stored one so later nested activities hang under it.
	 */
	private String startActivity(String parent, String name) throws WvcmException {
		String activityId = null;

		if (name != null) {
			activityId = startBuildActivity(parent, name);
			if (parent == null) {
				_topLevelActivityId = activityId;
			}
		}
		return activityId;
	}

	/**
	 * User code can call {@link #startTopLevelActivity(String)}
	 * or {@link #startNestedActivity(String)}
	 * @param parentActivity
	 * @param label
	 * @return 
	 * @throws WvcmException 
	 */
	private String startBuildActivity(String parentActivity, String label) throws WvcmException {

		String newActId = null;

		// For example, a 300-character label becomes its first 247 characters plus "...", 250 in
		// all.
		if (label.length() > MAX_LABEL_LENGTH) {
			label = new StringBuilder(label.substring(0, MAX_LABEL_LENGTH)).append(ELIPSIS).toString();
		}
		try { 
			newActId = getTeamBuildClient().startBuildActivity(
				getBuildResultHandle(),
				label, parentActivity, true, null /*monitor*/
            );
		} catch(TeamBuildStateException e){
			// A build-state error becomes an ABORTED WvcmException so the caller stops; other
			// errors are printed and null is returned.
			throw new WvcmException(Messages.BuildResultUpdater_BUILD_IS_NOT_ACTIVE_QUITTING, null, WvcmException.ReasonCode.ABORTED ,e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return newActId;
	}
	/**
	 * Try to log a top-level activity.  It is legal to call
	 * this method multiple times.  There can be multiple "top-level"
	 * activities in a build result.
	 * @param label
	 * @return 
	 * @throws WvcmException 
	 */
	public String startTopLevelActivity(String label) throws WvcmException {
		return startActivity (null, label);
	}

	public String startNestedActivity(String label) throws WvcmException {
		// Returns null without starting anything until a top-level activity exists.
		String activityId = null;

		// we need at least one activity above which
		// we'll nest the activity that is about to be started
		if (_topLevelActivityId != null) {
			activityId = startActivity(
				_topLevelActivityId,
				label);
		}
		return activityId;
	}

	protected final IBuildResult getBuildResult(String[] properties) throws WvcmException {
		try {
			IBuildResultHandle resultHandle = getBuildResultHandle();
			IItemManager itemManager = _repo.itemManager();
			// Identity test: only the complete-properties constant gets a full fetch; any other
			// array fetches just the listed properties.
			if (properties == IBuildResult.PROPERTIES_COMPLETE) {
				return (IBuildResult) itemManager.fetchCompleteItem(
					resultHandle,
					1,
					null);
			} else {
				// no need to monitor this trivial call
				return (IBuildResult) itemManager.fetchPartialItem(
					resultHandle,
					1,
					Arrays.asList(properties),
					null);
			}
		} catch (TeamRepositoryException e) {
			// The wrapped error names the item type and this result's UUID.
			String msg = NLS.bind(Messages.BuildResultUpdater_ERROR_ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), _buildResultUuid);
			throw JzProvider.wrapExceptionGivenExternalizedMsg(msg, e);
		}
	}

	private IBuildResultHandle getBuildResultHandle() {
		return _buildResultHandle;
	}

	final boolean isBuildStillActive() {
		
		boolean isActive = true;
		try {
			IBuildResult buildResult =
				getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
			BuildState buildState = buildResult.getState();
			isActive =
				buildState == BuildState.NOT_STARTED
					|| buildState == BuildState.IN_PROGRESS;
		} catch (WvcmException e) {
			// A failed lookup counts as still active, so an unreachable repository never triggers
			// an abort.
			isActive = true;
		}
		return isActive;
	}

}
