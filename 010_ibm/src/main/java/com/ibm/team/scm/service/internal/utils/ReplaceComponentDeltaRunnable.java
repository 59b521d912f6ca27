/*
 * Wraps a component replace in a runnable that can first report what the replace changes in a
 * workspace's change history. The delta is computed lazily by comparing the old change history and
 * configuration against the seed ones, writing into the shared UpdateReport. For streams, the
 * delta and the replace runnable are handed to the change history modification advisors; other
 * workspaces run the replace directly. The same UpdateReport is returned either way.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.common.process.RepositoryRunnable;
import com.ibm.team.scm.service.internal.DeltaHelper;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.process.LazyReplacementComparisonSource;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

class ReplaceComponentDeltaRunnable implements RepositoryRunnable {
	private final Workspace workspace;
	private final LazyReplacementComparisonSource deltaSrc;
	private final UpdateReport result;
	private final boolean requireDetails;
	private final ScmTransactionContext rtc;
	private final IScmDeltaSource[] operands;
	private final RepositoryRunnable doReplace;
	private final ChangeHistory oldCH;
	private final ConfigurationHandle oldConfig;
	private final ChangeHistory seedCH;
	private final ConfigurationHandle seedConfiguration;

	ReplaceComponentDeltaRunnable(Workspace workspace,
			LazyReplacementComparisonSource deltaSrc, UpdateReport result,
			boolean requireDetails, ScmTransactionContext rtc, IScmDeltaSource[] operands, RepositoryRunnable doReplace,
			ChangeHistory oldCH, ConfigurationHandle oldConfig, ChangeHistory seedCH, ConfigurationHandle seedConfiguration) {
		this.workspace = workspace;
		this.deltaSrc = deltaSrc;
		this.result = result;
		this.requireDetails = requireDetails;
		this.rtc = rtc;
		this.operands = operands;
		this.doReplace = doReplace;
		this.oldCH = oldCH;
		this.oldConfig = oldConfig;
		this.seedCH = seedCH;
		this.seedConfiguration = seedConfiguration;
	}

	public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
		// The anonymous subclass supplies generate(), which diffs oldCH/oldConfig against
		// seedCH/seedConfiguration into result; nothing is compared until the delta is first asked
		// for.
		LazyChangeModificationHistoryDelta changeHistoryDelta = new LazyChangeModificationHistoryDelta(workspace, deltaSrc.getSource(), result) {
			@Override
			protected void generate() throws TeamRepositoryException {
				ConfigurationUtils.compareChangeHistoryConfigurations(oldCH, oldConfig, seedCH, seedConfiguration, result, rtc);
			}
		};
		// Asking for the update report here forces generate() to run now, so result holds the
		// detailed comparison even when no advisor later reads the delta; when details are not
		// required and the workspace is not a stream, the comparison never runs.
		if(requireDetails) {
			changeHistoryDelta.getUpdateReport();
		}
		// streams run the change history modification advisors around the replace
		if(workspace.isStream()) {
			// The deltas are built from changeHistoryDelta for the single replace operation id and
			// operands[0], so operands must hold at least one element on this path; doReplace is
			// passed along rather than called here.
			ProcessUtils.runAdvisorsFor("com.ibm.team.scm.service.changehistory.modification", workspace, DeltaHelper.getChangeHistoryModificationDeltas(changeHistoryDelta, Collections.singleton("com.ibm.team.scm.server.modifyStream/modify/stream/components/replace"), rtc, operands[0]), doReplace, rtc);
		}
		else { // other workspaces replace without advisors
			// No progress monitor is passed to the replace.
			doReplace.run(null);
		}
		// Returns the report shared with the delta and the replace, not anything produced by the
		// advisors.
		return result;
	}
}
