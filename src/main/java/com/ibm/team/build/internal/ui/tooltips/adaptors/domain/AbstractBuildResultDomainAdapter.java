/*
 * Builds tooltip HTML generators for build results that have to be fetched from a repository.
 * createHTMLGenerator gets the record through fetchResultRecord and wraps it in a record
 * generator. On a missing item or another repository failure, it returns a generator that renders
 * a plain-text message instead. Subclasses supply input conversion and generator selection, and
 * this class supplies a fixed tooltip title.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildResultRecordHTMLGenerator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class AbstractBuildResultDomainAdapter extends AbstractBuildDomainAdapter {
	protected HTMLGenerator createHTMLGenerator(IBuildResultHandle handle,
			ITeamRepository repo, IProgressMonitor monitor) {
		// Stays null when repo is null, so callers get null rather than a message generator in
		// that case.
		HTMLGenerator generator = null;
		try {
			if (repo != null) {
				IBuildResultRecord buildResultRecord = fetchResultRecord(handle,
						repo, monitor);
				generator = new BuildResultRecordHTMLGenerator(
						buildResultRecord);
			}

		} catch (final ItemNotFoundException e) {
			// A missing item yields only a not-found label; unlike the branch below, nothing is
			// logged.
			generator = new HTMLGenerator() {
				@Override
				protected void createControl(Composite parent) {
					new Label(parent, XMLString
							.createFromPlainText(TooltipDomainAdaptorMessages.BuildChangeEventDomainAdapter_ITEM_NOT_FOUND_MESSAGE));
				}
			};
		} catch (final TeamRepositoryException e) {
			// Other repository failures are logged, then shown as an error label, a line break and
			// the exception's status message from TeamBuildJobHelper.
			BuildUIPlugin.log(e);
			generator = new HTMLGenerator() {
				@Override
				protected void createControl(Composite parent) {
					new Label(parent, XMLString
							.createFromPlainText(TooltipDomainAdaptorMessages.BuildChangeEventDomainAdapter_ERROR_MESSAGE));
					new LineBreak(parent);
					new Label(parent, XMLString
							.createFromPlainText(TeamBuildJobHelper
									.getStatusMessage(e)));
				}
			};
		}
		return generator;
	}

	protected IBuildResultRecord fetchResultRecord(final IBuildResultHandle handle,
			final ITeamRepository repo, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Looks up the build record client library on the repository, so repo must be non-null
		// here.
		ITeamBuildRecordClient client = (ITeamBuildRecordClient) repo
				.getClientLibrary(ITeamBuildRecordClient.class);
		// Fetches the record with the IBuildResult.PROPERTIES_VIEW_ITEM property set. A given
		// monitor is wrapped in a SubProgressMonitor taking one unit of its work, and a null
		// monitor is passed on as null.
		final IBuildResultRecord buildResultRecord = client
				.getBuildResultRecord(handle, IBuildResult.PROPERTIES_VIEW_ITEM, monitor != null ? new SubProgressMonitor(monitor,
						1) : monitor);
		return buildResultRecord;
	}
	
	/**
	 * Every input gets the same title; the argument is ignored.
	 */
	public String generateTitle(Object input) {
		return TooltipDomainAdaptorMessages.AbstractBuildResultDomainAdapter_BUILD_RESULT_TITLE;
	}
}
