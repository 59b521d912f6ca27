/*
 * Fills the progress section of a work item preview, with the title taken from a message constant.
 * The content fetches the item's progress and its project area's complexity attribute, builds a
 * label provider from both, and writes a progress bar followed by progress and quality text.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupBuilder;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.PresentationMarkupPart;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressPresentationMarkupPart extends PresentationMarkupPart {

	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		builder.plain(Messages.ProgressPresentationMarkupPart_PROGRESS);
	}

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		// Both fetches run on the concrete client with the caller's monitor, and a
		// TeamRepositoryException from either leaves the part with no content.
		final IterationPlanClient planningClient = (IterationPlanClient) getTeamRepository().getClientLibrary(IIterationPlanClient.class);
		IProgressInformation progressInfo = planningClient.fetchWorkItemProgress(getItem(), monitor);
		IComplexityAttribute complexityAttribute = planningClient.findComplexityAttribute(getItem().getProjectArea(), monitor);
		
		// The progress object must also be an IScriptableProxy, since its script environment
		// drives the label provider.
		IProgressLabelProvider labelProvider = ProgressIDE.newLabelProvider(
				((IScriptableProxy) progressInfo).getScriptEnvironment(),
				complexityAttribute);
		
		ProgressBarMarkupStrategy strategy = new ProgressBarMarkupStrategy(labelProvider, progressInfo);
		
		// The bar's styles go into the part's shared head definitions. Its body goes into a
		// separate buffer, which is added through xml() before the plain progress and quality
		// texts; those two are joined by a single space.
		strategy.generateHead(getHeadDefinitions());
		StringBuilder html = new StringBuilder();
		strategy.generateBody(html);
		
		builder.xml(html.toString());
		builder.plain(labelProvider.getProgressText(progressInfo));
		builder.plain(" ");  //$NON-NLS-1$
		builder.plain(labelProvider.getQualityText(progressInfo));
	}

}
