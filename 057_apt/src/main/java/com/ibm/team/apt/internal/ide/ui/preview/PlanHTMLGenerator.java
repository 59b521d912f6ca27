/*
 * Renders an iteration plan as HTML into the body buffer given by the caller. It first resolves
 * the stored handle to a full plan record. In embeddable mode it writes only a link to the plan.
 * Otherwise it loads the plan's iteration and progress and writes a title, a date line, a progress
 * bar and a progress report built by ProgressItemDomainAdapter.appendProgressReport. On any
 * outcome it then adds head entries through generateHead.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.BlockingItemResolver;
import com.ibm.team.apt.internal.ide.ui.util.Html;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.runtime.NullProgressMonitor;

public class PlanHTMLGenerator extends AbstractPlanHTMLGenerator {

	private IIterationPlanRecordHandle fIterationPlan;

	public PlanHTMLGenerator(IIterationPlanRecordHandle iterationPlan) {
		fIterationPlan = iterationPlan;
	}
	
	@Override
	public void generate(HashMap head, StringBuffer body, IDomainAdapter.Info info) {
		StringBuffer content = new StringBuffer();
		try {
			@SuppressWarnings("restriction")
			BlockingItemResolver itemResolver = new BlockingItemResolver();
			IIterationPlanRecord iterationPlan = itemResolver.resolvePartial(fIterationPlan, IIterationPlanRecord.FULL_PROFILE);
			// The resolved record replaces the handle in the field. This compiles because the
			// record type is assignable to the handle type.
			fIterationPlan = iterationPlan;
			// Embeddable mode writes only an anchor around the plan name. When no relative URI is
			// found, nothing goes into body, but the head is still generated.
			if (info.isEmbeddeble) {
				URI uri= Location.itemLocation(iterationPlan.getItemHandle(), null).toRelativeUri();
				if (uri != null) {
					Html.ANCHOR.open(content, new Html.Attribute("href", uri.toASCIIString())); //$NON-NLS-1$
					Html.append(content, iterationPlan.getName());
					Html.ANCHOR.close(content);
					body.append(content.toString());
				}
			} else {
				// The iteration is needed here only for its label and dates, so a partial UI
				// profile is resolved instead of the full item.
				IIteration iteration = itemResolver.resolvePartial(iterationPlan.getIteration(), Iterations.UI_PROFILE);

				IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(iterationPlan);
				ProgressInformation progressInformation;
				try {
					progressInformation = client.fetchPlanProgress2(iterationPlan, new NullProgressMonitor());
				} catch (TeamRepositoryException e) {
					// Wrapping the repository failure sends it to the same catch below, which
					// writes the failure message and logs.
					throw new InvocationTargetException(e);
				}
				
				ProgressItem progressItem = ProgressItem.create(progressInformation);
				
				// Everything is built in a separate buffer and handed to body only at the end. If
				// a step throws partway through, body receives only the failure text and none of
				// the partial markup.
				Html.DIV.open(content);
				Html.H5.open(content);
				Html.append(content, NLS.bind(Messages.PlanHTMLGenerator_CONTENT_TITLE, iterationPlan.getName(), iteration.getLabel()));
				Html.H5.close(content);
				
				// Exactly one date message is chosen. For example, with only a start date set, the
				// second branch formats that single date.
				if (iteration.getStartDate() != null && iteration.getEndDate() != null) {
					content.append(MessageFormat.format(Messages.PlanHTMLGenerator_CONTENT_DATES_BOTH, iteration.getStartDate(), iteration.getEndDate()));
				} else if (iteration.getStartDate() != null) {	
					content.append(MessageFormat.format(Messages.PlanHTMLGenerator_CONTENT_DATES_START, iteration.getStartDate()));
				} else if (iteration.getEndDate() != null) {
					content.append(MessageFormat.format(Messages.PlanHTMLGenerator_CONTENT_DATES_END, iteration.getEndDate()));
				} else {
					content.append(Messages.PlanHTMLGenerator_CONTENT_DATES_NONE);
				}			
				
				Html.BR.open(content);
				Html.DIV.close(content);
				
				Html.DIV.open(content, new Html.Attribute("style", "margin-top: 0.5em; margin-bottom: 0.5em;")); //$NON-NLS-1$ //$NON-NLS-2$
				renderProgressBar(content, progressItem);
				Html.DIV.close(content);
				
				ProgressItemDomainAdapter.appendProgressReport(content, progressItem);
				body.append(content.toString());
			}
		} catch (InvocationTargetException e) {
			body.append(Messages.PlanHTMLGenerator_FAILURE_CREATE_CONTENT);
			PlanningUIPlugin.log(
					"An exception occurred during the creation of the IIterationPlanRecord tooltip content", //$NON-NLS-1$
					e);
		} catch (InterruptedException e) {
			// nothing we have to do here
		}
		// This runs after success, failure or interruption, so the head is always filled.
		generateHead(head);
	}

}
