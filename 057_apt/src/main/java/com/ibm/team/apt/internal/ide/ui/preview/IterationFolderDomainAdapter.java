/*
 * Builds preview content for three planning folder kinds: iteration folders, the recently viewed
 * plans folder and the current plans folder. generateContentAsHTML collects the folder's plan
 * records through the content provider's deferred fetch and writes a heading, which for iteration
 * folders includes the date range. It then fetches progress for all plans in one call and emits
 * one table row per plan. Each row holds a progress bar plus progress and quality texts. The text,
 * title and job-info methods use only the folder name.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.ide.ui.navigator.AbstractIterationFolder;
import com.ibm.team.apt.internal.ide.ui.navigator.CurrentPlansFolder;
import com.ibm.team.apt.internal.ide.ui.navigator.PlanningContentProvider;
import com.ibm.team.apt.internal.ide.ui.navigator.PlanningDomainFolder;
import com.ibm.team.apt.internal.ide.ui.navigator.RecentlyViewedPlansFolder;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.progress.IElementCollector;

public class IterationFolderDomainAdapter extends DomainAdapter {

    /**
     * The folder types this adapter accepts; convertToDomainObject tests them in this order and
     * returns the first match.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends PlanningDomainFolder>> fgTypes= 
        Arrays.asList(AbstractIterationFolder.class, RecentlyViewedPlansFolder.class, CurrentPlansFolder.class);
    
    /**
     * Returns the input cast to the first matching folder type, or null when it matches none;
     * every public method treats null as nothing to show.
     */
    protected Object convertToDomainObject(Object object) {
        for (Class<? extends PlanningDomainFolder> type : fgTypes) {
            if(type.isInstance(object)) {
                return type.cast(object);
            }
        }
        return null;
    }
    
    public void generateContentAsHTML(HashMap head, StringBuffer buffer, Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
        PlanningDomainFolder folder= (PlanningDomainFolder)convertToDomainObject(input);
        if(folder==null) {
            return;
        }
        // Three units: one for collecting plans and one for fetching progress; the last is spread
        // over the per-plan rows once the plan count is known.
        SubMonitor progress= SubMonitor.convert(monitor, 3);
        final List<IIterationPlanRecord> plans= new ArrayList<IIterationPlanRecord>();
        // Keeps only IIterationPlanRecord elements from the deferred fetch, so other children such
        // as subfolders are ignored; done needs no work.
        IElementCollector planCollector= new IElementCollector() {
            public void add(Object[] elements, IProgressMonitor monitor) {
                for (Object element : elements) {
                    add(element, monitor);
                }
            }
            public void add(Object element, IProgressMonitor monitor) {
                if(element instanceof IIterationPlanRecord) {
                    plans.add((IIterationPlanRecord)element);
                }
            }
            public void done() {
            }
        };
        // The content provider is reached through the root folder's domain subtree root and is
        // used again below to resolve the project area.
        PlanningContentProvider contentProvider= (PlanningContentProvider)folder.getRoot().getDomainSubtreeRoot().getDomain().getContentProvider();
        contentProvider.fetchDeferredChildren(toTreePath(folder), planCollector, progress.newChild(1));
        // When there are no plans, nothing is written at all, not even the heading.
        if(plans.isEmpty()) {
            return;
        }
        
        if(input instanceof AbstractIterationFolder) {
            Html.BOLD.open(buffer);
            buffer.append(NLS.bind(Messages.IterationFolderDomainAdapter_ITERATION_FOLDER_TITLE, XMLStrings.escape(folder.getName())));
            Html.BOLD.close(buffer);
            Html.DIV.open(buffer);
            IIteration iteration = ((AbstractIterationFolder)input).getIteration();
            Date startDate= iteration.getStartDate();
            Date endDate= iteration.getEndDate();
            // Four cases choose the message: both dates give a range, a start date alone or an end
            // date alone gives an open range, and no dates gives the plain no-dates text.
            boolean datesSet= startDate!=null && endDate!=null;
            Html.SPAN.open(buffer);
            if (datesSet) {
                buffer.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_DATES,
                            startDate, endDate));
            } else if (startDate != null) {
                buffer.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_END_DATE,
                                      startDate));
            } else if (endDate != null) {
                buffer.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_START_END,
                                      endDate));
            } else {
                buffer.append(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_DATES);
            }
            Html.SPAN.close(buffer);
            Html.DIV.close(buffer);
        } else {
            Html.BOLD.open(buffer);
            buffer.append(XMLStrings.escape(folder.getName()));
            Html.BOLD.close(buffer);
        }
        Html.HR.open(buffer);
        Html.TABLE.open(buffer, new Html.Attribute("border", "0"), new Html.Attribute("width", "100%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // A TeamRepositoryException raised while fetching progress or building a row is logged,
        // and the table tag is still closed after that.
        try {
            IProjectAreaHandle projectArea= contentProvider.getProjectAreaHandle(folder);
            ITeamRepository repository= PlanningClientPlugin.getTeamRepository(projectArea);
            IterationPlanClient client= (IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(repository);
            // The loop below reads progressInformations by the same index as plans, so it relies
            // on one entry per plan in the same order.
            List<IProgressInformation> progressInformations= client.fetchPlanProgress(plans, progress.newChild(1));
            // Resets the remaining work so that each plan row consumes exactly one unit, e.g. five
            // plans give five child monitors.
            progress.setWorkRemaining(plans.size());
            for(int index=0; index<plans.size(); index++) {
                Html.TR.open(buffer);
                generatePlanMarkup(head, buffer, plans.get(index), progressInformations.get(index), progress.newChild(1));
                Html.TR.close(buffer);
            }
        } catch (TeamRepositoryException e) {
            PlanningClientPlugin.log(e);
        }
        Html.TABLE.close(buffer);
    }
    
    /**
     * Writes one table cell for a plan: an escaped title, then the progress bar markup, for which
     * the strategy may also add entries to head. Below it come the progress text floated left and
     * the quality text floated right. The complexity attribute of the plan's owner is looked up
     * once per plan and feeds the label provider.
     */
    protected void generatePlanMarkup(HashMap<String, String> head, StringBuffer buffer, IIterationPlanRecord plan, IProgressInformation progressInformation, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 1);
        IIterationPlanClient client= PlanningClientPlugin.getIterationPlanClient(plan);
        IComplexityAttribute attribute = client.findComplexityAttribute(plan.getOwner(), progress.newChild(1));
        // The cast requires the progress information to be an IScriptableProxy, because the label
        // provider is built from its script environment.
        IProgressLabelProvider labelProvider= ProgressIDE.newLabelProvider(((IScriptableProxy)progressInformation).getScriptEnvironment(), attribute);
        ProgressBarMarkupStrategy strategy= new ProgressBarMarkupStrategy(labelProvider, progressInformation);

        Html.TD.open(buffer, new Html.Attribute("width", "100%")); //$NON-NLS-1$ //$NON-NLS-2$
        Html.append(buffer, NLS.bind(Messages.IterationFolderDomainAdapter_PLAN_TITLE, XMLStrings.escape(plan.getName())));
        Html.BR.open(buffer);
        
        strategy.generateHead(head);
        strategy.generateBody(buffer);
        Html.DIV.open(buffer, new Html.Attribute("style", "float: left;")); //$NON-NLS-1$ //$NON-NLS-2$
        Html.append(buffer, labelProvider.getProgressText(progressInformation));
        Html.DIV.close(buffer);
        Html.DIV.open(buffer, new Html.Attribute("style", "float: right; clear: both;")); //$NON-NLS-1$ //$NON-NLS-2$
        Html.append(buffer, labelProvider.getQualityText(progressInformation));
        Html.DIV.close(buffer);
        Html.TD.close(buffer);
    }
    
    /**
     * Plain-text content is just the folder name, or null for unsupported input.
     */
    public String generateContentAsText(Object input) {
        return generateTitle(input);
    }

    public String generateTitle(Object input) {
        input= convertToDomainObject(input);
        return (input!=null) ? ((PlanningDomainFolder)input).getName() : null;
    }

    /**
     * Hover tooltips get no job info; otherwise the detail message names the folder, and
     * unsupported input falls back to the generic message.
     */
    public String generateJobInfo(Object input, IDomainAdapter.Info info) {
        if(info.isHoverTooltip)
            return null;
        input= convertToDomainObject(input);
        return (input!=null) ? NLS.bind(Messages.IterationFolderDomainAdapter_JOB_INFO_DETAIL, ((PlanningDomainFolder)input).getName()) : Messages.IterationFolderDomainAdapter_JOB_INFO;
    }
    
    /**
     * Builds the path from the top folder down to the given one by walking getParent and inserting
     * each folder at the front. The walk stops at the first parent that is not a
     * PlanningDomainFolder. For root R holding folder A holding B, the path for B is [R, A, B].
     */
    private TreePath toTreePath(PlanningDomainFolder folder) {
        ArrayList<Object> path= new ArrayList<Object>();
        PlanningDomainFolder parentFolder= folder;
        while(parentFolder!=null) {
            path.add(0, parentFolder);
            Object obj= parentFolder.getParent();
            parentFolder= (obj instanceof PlanningDomainFolder) ? (PlanningDomainFolder)obj : null;
        }
        return path.isEmpty() ? TreePath.EMPTY : new TreePath(path.toArray());
    }

}
