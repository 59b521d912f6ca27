/*
 * Renders the preview HTML for an iteration folder: a heading with the escaped folder name, a line
 * with the iteration's date range and remaining work days, then a table with one row per iteration
 * plan of the selected team areas, each showing the plan name and a progress bar. generate drives
 * the pass, paging through plan records ten at a time and handing each non-empty page to
 * renderIterationPlan, which fetches names and progress in bulk. Markup collects in a local
 * builder and is copied into the caller's buffer only when the plan query succeeds; on failure a
 * message is written instead and the exception is logged.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.navigator.AbstractIterationFolder;
import com.ibm.team.apt.internal.ide.ui.util.Html;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Generates the preview of an iteration folder
 */
@SuppressWarnings("nls")
public class IterationFolderHTMLGenerator extends AbstractPlanHTMLGenerator {

	/**
	 * The folder whose iteration and navigator root drive every part of the output; set once by
	 * the constructor.
	 */
	private AbstractIterationFolder fIterationFolder;

	public IterationFolderHTMLGenerator(AbstractIterationFolder iterationFolder) {
		fIterationFolder= iterationFolder;
	}

	@Override
	public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info) {
		StringBuilder html= new StringBuilder();
		IIteration iteration= fIterationFolder.getIteration();

		// Retrieve iteration information
		Html.H5.open(html);
		// Escapes the plain folder name so characters such as < or & show as text rather than
		// being read as markup.
		XMLString xml= XMLString.createFromPlainText(fIterationFolder.getName());
		html.append(xml.getXMLText());
		Html.H5.close(html);

		Html.DIV.open(html);
		{
			Date start= iteration.getStartDate();
			Date end= iteration.getEndDate();
			// Chooses one of four date messages (both dates, start only, end only, neither); the
			// days-left suffix is added only when both dates are set.
			boolean areDatesSet= start != null && end != null;
			Html.SPAN.open(html);
			if (areDatesSet) {
				html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_DATES, start, end));
			} else if (start != null) {
				html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_END_DATE, start));
			} else if (end != null) {
				html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_START_END, end));
			} else {
				html.append(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_DATES);
			}
			if (areDatesSet) {
				html.append(' ');
				Html.SPAN.open(html, new Html.Attribute("class", "days-left"));
				// Remaining work days are total minus elapsed, both from getDays, which counts
				// whole days and drops 2/7 of them for weekends; for a 14-day iteration seven days
				// in, that is 10 - 5 = 5, and once the end has passed the difference goes negative
				// and is clamped to 0.
				long daysLeft= Math.max(getTotalIntervalWorkdays(iteration) - getIntervalWorkdaysSinceStart(iteration), 0);
				DurationFormat format= DurationFormat.getInstance();
				String unitString= format.getUnitString(DurationFormat.UNIT_DAYS, daysLeft, 0);
				html.append(NLS.bind(Messages.IterationFolderHTMLGenerator_DURATION_TIME_LEFT, new Object[] {daysLeft, unitString}));
				Html.SPAN.close(html);
			}
			Html.SPAN.close(html);
		}
		Html.DIV.close(html);
		Html.HR.close(html);
		
		Html.TABLE.open(html, new Html.Attribute("border", "0"), new Html.Attribute("width", "100%"));
			// The plan query needs a project area, so a team area at the navigator root is
			// replaced by its project area.
			DomainSubtreeRoot root= fIterationFolder.getRoot().getDomainSubtreeRoot();
			Object rootDomainElement= root.getCategoryElement();
			if (rootDomainElement instanceof ITeamArea) {
				rootDomainElement= ((ITeamArea) rootDomainElement).getProjectArea();
			}
			IProjectAreaHandle project= (IProjectAreaHandle) rootDomainElement;
			List<ITeamAreaHandle> teamAreas= ConnectedProjectAreaRegistry.getDefault().getSelectedTeamAreas(project);
			// With no team areas selected the method returns here, so nothing is appended to
			// buffer and generateHead is not called.
			if (teamAreas.isEmpty())
				return;
			ITeamRepository repo= (ITeamRepository)project.getOrigin();
			IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(repo);
			try {
				boolean hasIterationPlans= false;
				// Plan records are fetched ten per page; the flag records whether any page had
				// handles, so the no-plans row appears only when every page came back empty.
				IItemQueryPage page= client.fetchIterationPlanRecords(teamAreas, fIterationFolder.getIteration(), 10);
				List<IIterationPlanRecordHandle> handles= page.getItemHandles();
				if (!handles.isEmpty()) {
					renderIterationPlan(html, handles);
					hasIterationPlans= true;
				}
				while (page.hasNext()) {
					page= client.fetchNextQueryPage(page, 10);
					handles= page.getItemHandles();
					if (!handles.isEmpty()) {
						renderIterationPlan(html, handles);
						hasIterationPlans= true;
					}
				}
				if (!hasIterationPlans) {
					Html.TR.open(html);
						Html.TD.open(html); {
							html.append(Messages.IterationFolderHTMLGenerator_NO_PLANS);
						}
						Html.TD.close(html);
					Html.TR.close(html);
				}
				// The buffer receives the collected markup only on this success path; on an
				// exception handleException writes just the failure message.
				buffer.append(html.toString());
			} catch (TeamRepositoryException e) {
				handleException(buffer, e);
			} catch (InvocationTargetException e) {
				handleException(buffer, e);
			}
		
		Html.TABLE.close(html);
		// Adds the shared CSS to headDefinitions after the body; generateHead does nothing when
		// its key is already present.
		generateHead(headDefinitions);
	}
	
	/**
	 * Renders one table row per plan in the page: a name cell, then a full-width progress bar
	 * cell.
	 */
	private void renderIterationPlan(StringBuilder html, List<IIterationPlanRecordHandle> handles) throws TeamRepositoryException, InvocationTargetException {
		if (handles.isEmpty())
			return;
		// Repository and client are taken from the first handle, so all handles of a page are
		// treated as coming from that repository.
		ITeamRepository repo= PlanningClientPlugin.getTeamRepository(handles.get(0));
		IItemManager itemManager= repo.itemManager();
		IIterationPlanClient client= PlanningClientPlugin.getIterationPlanClient(handles.get(0));
		// Progress for the whole page comes from one call, and the records are fetched with only
		// the name property, which is all the row needs.
		List<ProgressInformation> progressInformation= client.fetchPlanProgress2(handles, new NullProgressMonitor());
		List<IIterationPlanRecord> plans= itemManager.fetchPartialItems(handles, 0, Arrays.asList(IIterationPlanRecord.NAME_PROPERTY), new NullProgressMonitor());
		ListIterator<IIterationPlanRecord> iter= plans.listIterator();
		while (iter.hasNext()) {
			IIterationPlanRecord plan= iter.next();
			// nextIndex minus one is the index of the plan just returned, so progress is paired
			// with plans by position; both lists must follow the order of handles.
			ProgressInformation progress= progressInformation.get(iter.nextIndex() - 1);
			Html.TR.open(html);
				Html.TD.open(html); {
					XMLString nameText= XMLString.createFromPlainText(plan.getName());
					Html.append(html, nameText.getXMLText());					
				}
				Html.TD.close(html);
				Html.TD.open(html, new Html.Attribute("width", "100%")); { //$NON-NLS-1$//$NON-NLS-2$
					renderProgressBar(html, ProgressItem.create(progress));
				}
				Html.TD.close(html);
			Html.TR.close(html);
		}
	}
	
	/**
	 * Puts a user-facing failure message into the output buffer and logs the exception.
	 */
	private void handleException(StringBuffer buffer, Exception e) {
		buffer.append(Messages.IterationFolderHTMLGenerator_FAILURE_CREATING_CONTENT);
		PlanningUIPlugin.log("An exception occurred during the creation of the IterationFolder tooltip content", e);
	}
}
