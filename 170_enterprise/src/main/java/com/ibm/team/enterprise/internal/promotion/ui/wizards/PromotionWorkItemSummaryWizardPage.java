/*
 * Wizard page that shows a promotion summary tree for the configured work items. getSummaryNode()
 * compares a settings fingerprint from createSettingsState() with the previous one. When they
 * differ, it shows a placeholder and schedules a Job that fetches summary XML from the promotion
 * client and parses it into nodes. That Job then schedules a UIJob, which feeds the result to the
 * inherited summaryTree. summaryNode and previousSettings are shared between the UI thread and the
 * background job.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.enterprise.automation.common.internal.summary.NodeFactory;
import com.ibm.team.enterprise.automation.common.internal.summary.SummaryNode;
import com.ibm.team.enterprise.automation.common.summary.IChangeSetNode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemSummaryWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationViewerFilter;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.enterprise.build.client.promotion.IPromotionClient;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * The Promotion Request summary wizard page which is shown when creating a promotion request.
 * That view contains all the files impacted by
 * the selected work items, subject to filtering options selected by the user.
 *
 */

@SuppressWarnings("restriction")
public class PromotionWorkItemSummaryWizardPage
        extends AbstractAutomationWorkItemSummaryWizardPage
{
	/**
	 * Root of the shown tree: the placeholder, the parsed summary or an error node. The UI job
	 * reads it again.
	 */
	private ISummaryNode summaryNode;
	private IPromotionWizardConfiguration configuration;
	/**
	 * Fingerprint of the settings behind summaryNode; it is null until the first query, which
	 * forces that query.
	 */
	private String previousSettings;
	
	
	public PromotionWorkItemSummaryWizardPage(Shell shell, IPromotionWizardConfiguration config)
	{
		super(shell,config);
		
        setImageDescriptor(PromotionUIPlugin.getImageDescriptor("icons/wizban/promotionsummary_wizban.gif")); //$NON-NLS-1$

        configuration = config;
	}
	
	/**
	 * Hides every IChangeSetNode and lets all other elements through.
	 */
	class AbstractAutomationChangeSetViewerFilter extends ViewerFilter
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			boolean isAnOtherType = !(element instanceof IChangeSetNode);
			return isAnOtherType;
		}
	}

	/**
	 * Empty: no content is added beyond what the superclass builds.
	 */
	public void createCustomContent(Composite parent)
	{
	}
	protected ISummaryNode getSummaryNode() {
		String currSettings = createSettingsState();
	    // Any change in the settings drops the cached tree, so a new query starts.
	    if(previousSettings == null || !previousSettings.equals(currSettings)) {
	        summaryNode = null;
		}
	    if(summaryNode == null) {
	        // The fingerprint is recorded before the job runs, so later calls during the query
	        // return the placeholder instead of scheduling more jobs.
	        previousSettings = currSettings;
	        summaryNode = new SummaryNode(""); //$NON-NLS-1$
	        summaryNode.addChild(new SummaryNode(Messages.PromotionWorkItemImpactedFilesWizardPage_QUERYING_SUMMARY));
	        Job job = new Job(Messages.PromotionWorkItemImpactedFilesWizardPage_QUERYING_SUMMARY) {
	
	            @Override
	            protected IStatus run(IProgressMonitor monitor) {
	                // Settings are read again when the job runs, so they may differ from
	                // previousSettings if they changed in between.
	                ItemHandleAwareHashSet<IWorkItemHandle> workItemHandles = configuration.getAllWorkItems();
	                boolean isIncludeChildren = configuration.isIncludeChildren();
	                ITeamRepository repository = configuration.getTeamRepository();
	                IPromotionClient promotionClient = (IPromotionClient) repository.getClientLibrary(IPromotionClient.class);
	                try {
	                    String xmlContent;

	                    // Exclusions are sent only when impacted files are included; otherwise
	                    // null is passed.
	                    String[] excludes = null;
	                    if (configuration.isIncludeImpactedFiles()) {
	                        excludes = configuration.getExcludedImpactedFiles();
	                    }

	                    xmlContent = promotionClient.getWorkItemPromotionSummary2(workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]), isIncludeChildren, configuration.isIncludeImpactedFiles(), excludes, configuration.getChosenDefinition(), null);
	                    setSummaryNode(NodeFactory.getInstance().toSummary(xmlContent));
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                    summaryNode = new SummaryNode(""); //$NON-NLS-1$
	                    summaryNode.addChild(new SummaryNode(ex.getLocalizedMessage()));
	                }
	
	                
	                UIJob uiJob = new UIJob(
	                        Messages.PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_SUMMARY_JOB) {
	
	                    @Override
	                    public IStatus runInUIThread(IProgressMonitor monitor) {
	                        // The page may have closed while the query ran, so the tree is updated
	                        // only while its control still exists.
	                        if (!summaryTree.getControl().isDisposed()) {
	                            summaryTree.setInput(summaryNode);
	                            summaryTree.refresh();
	                       }
	                        return Status.OK_STATUS;
	                    }
	                };
	                uiJob.schedule();
	                return Status.OK_STATUS;
	            }
	        };
	        job.schedule();
	    }
		// On a new query this is the placeholder; the real result reaches the tree through the UI
		// job.
		return summaryNode;
	}
	/**
	 * Compose a string, which when unequal to the previous one, means that that the promotion
	 * request must be reloaded
	 * @return
	 */
	private String createSettingsState() {
		// Example: children on, impacted files off, a definition and two work items give
		// "true|false|<defUuid>|<uuidA>,<uuidB>,".
		StringBuilder buf = new StringBuilder(100);
		buf.append(configuration.isIncludeChildren());
		buf.append('|');
		buf.append(configuration.isIncludeImpactedFiles());
		buf.append('|');
		
		// exclusions note that replicas matter
		if(configuration.isIncludeImpactedFiles() && configuration.getExcludedImpactedFiles() != null) {
			for(String excl : configuration.getExcludedImpactedFiles()) {
				buf.append(excl);
				buf.append(' ');
			}
			buf.append('|');
		}

		if(configuration.getChosenDefinition() != null) {
			buf.append(configuration.getChosenDefinition().getItemId().getUuidValue());
			buf.append('|');
		}

		// Append sorted workitems
		List<IWorkItemHandle> sortedWorkItems = new ArrayList<IWorkItemHandle>(configuration.getAllWorkItems());
		// Sorting by item id makes the string independent of the set's iteration order, so the
		// same work items always give the same fingerprint.
		Collections.sort(sortedWorkItems, new Comparator<IWorkItemHandle>() {

			@Override
			public int compare(IWorkItemHandle object1, IWorkItemHandle object2) {
				return object1.getItemId().compareTo(object2.getItemId());
			}
		});
		
		for(IWorkItemHandle wi : sortedWorkItems){
			buf.append(wi.getItemId().getUuidValue());
			buf.append(',');
		}
		return buf.toString();
	}
	
    @Override
    protected List<AutomationViewerFilter> getSummaryFilters() {
        // The superclass list is modified directly, so it must be a mutable list.
        List<AutomationViewerFilter> promotionFilters = super.getSummaryFilters();
        promotionFilters.add(new AutomationViewerFilter(Messages.PromotionWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER_CHANGESETS,
            new AbstractAutomationChangeSetViewerFilter()));
        return promotionFilters;
    }

    protected String getHelpText() {
		return "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_summary"; //$NON-NLS-1$
    }
    public void performHelp() {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpText());
    }
    private void setSummaryNode(ISummaryNode summaryNode) {
        this.summaryNode = summaryNode;
    }

    @Override
    protected void viewChangeSetsInChangeExplorer() {
        // The target stream comes from the chosen definition, and the change sets come from the
        // inherited collectChangeSets.
        IWorkspaceHandle targetStreamHandle = BuildUtils.getTargetStream(configuration.getChosenDefinition(),
            configuration.getTeamRepository());
        AutomationUtil.openInChangeExplorer(collectChangeSets(), targetStreamHandle, configuration.getTeamRepository(),
            getShell());

    }
	
}
