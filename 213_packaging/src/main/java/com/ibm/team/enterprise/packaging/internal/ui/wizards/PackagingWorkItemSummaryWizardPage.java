/*
 * Wizard page that shows a server-computed packaging summary tree for the selected work items.
 * getSummaryNode builds a fingerprint of the configuration through createSettingsState. When the
 * fingerprint changes, it shows a placeholder "querying" node and starts a background Job. That
 * Job asks IPackagingClient for an XML summary, turns it into nodes with NodeFactory, and then
 * schedules a UIJob that pushes the result into summaryTree. The fields summaryNode, currentJob
 * and previousSettings are shared between calls and that background job, and callers passing
 * wait=true block until the query finishes.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.automation.common.internal.summary.NodeFactory;
import com.ibm.team.enterprise.automation.common.internal.summary.SummaryNode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemSummaryWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationViewerFilter;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class PackagingWorkItemSummaryWizardPage extends AbstractAutomationWorkItemSummaryWizardPage {
    
    /**
     * Cached tree root; the background job replaces it with either the parsed summary or an error
     * tree.
     */
    private ISummaryNode summaryNode;
    private IPackagingWizardConfiguration configuration;
    /**
     * Last query job started, kept so a newer query can cancel it or a caller can join it.
     */
    private Job currentJob;
    /**
     * Fingerprint from createSettingsState at the time of the last query; null before the first
     * call, which forces a query.
     */
    private String previousSettings;
    
    /**
     * Hides IOutputNode elements; getSummaryFilters registers it as the toggle for output nodes.
     */
    class AbstractAutomationOutputViewerFilter extends ViewerFilter
    {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) 
        {
			return  !(element instanceof IOutputNode);
        }
    }
    
    /**
     * Keeps config as the packaging interface so the page can read the packaging-only flags used
     * in the fingerprint and the query.
     */
    public PackagingWorkItemSummaryWizardPage(Shell parent, IPackagingWizardConfiguration config) {
    	super(parent, config);
    	
    	setImageDescriptor(PackagingUIPlugin.getImageDescriptor("icons/wizban/packagesummary_wizban.gif")); //$NON-NLS-1$
    	configuration = config;
    }    
  
    /**
     * {@inheritDoc}
     */
    @Override
    public void createCustomContent(Composite parent) {
		setDescription(Messages.PackageWorkItemSummaryWizardPage_PAGE_DESCRIPTION);

		Composite treeComposite = new Composite(parent, SWT.NONE);
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.margins(5, 5).create());
		treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).create());
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageText(Composite parent) {
        // Create the message
        Label treeLabel = new Label(parent, SWT.NONE);
        treeLabel.setText(Messages.PackageWorkItemSummaryWizardPage_SUMMARYTREE_LABEL);
        treeLabel.setLayoutData(GridDataFactory.fillDefaults().create());        
    }

	/**
	 * Non-blocking form: returns the current node, possibly the placeholder, while the query runs.
	 */
	@Override
	protected ISummaryNode getSummaryNode() {
		return getSummaryNode(false);
	}
    
    /**
     * {@inheritDoc}
     */
    public ISummaryNode getSummaryNode(boolean wait) {
        // Since the user can selectively decide on these properties, the state of the boolean
        // properties is stored and compared per current call.
        final String currSettings = createSettingsState();
        // Any change in flags, chosen definition or work item set drops the cache, forcing a new
        // query below.
        if (previousSettings == null || !previousSettings.equals(currSettings)){
            // If the state has changed, clear out the old summary node
            summaryNode = null;
        }
        if (summaryNode == null){
            // Update the settings for later comparison
            previousSettings = currSettings;
            summaryNode = new SummaryNode(""); //$NON-NLS-1$
            // When the summary is skipped the empty root is returned without a job;
            // previousSettings is already recorded, so repeat calls reuse this node.
            if (configuration.skipWISummary()) {
            	// no summary
            	return summaryNode;
            }
            // Placeholder child that stays visible until the job replaces summaryNode.
            summaryNode.addChild(new SummaryNode(Messages.PackagingWorkItemSummaryWizardPage_QUERYING_MSG_TEXT));
            // Only a job in RUNNING state is cancelled before the new one is created.
            if (currentJob != null && currentJob.getState() == Job.RUNNING){
                currentJob.cancel();
            }
            currentJob = new Job(Messages.PackagingWorkItemSummaryWizardPage_QUERY_JOB_NAME) {
                protected IStatus run(IProgressMonitor monitor) {
                    try{
                        // Selection and repository are read inside the job, on a worker thread, at
                        // the moment the job runs.
                        List<IWorkItemHandle> workItemHandles = configuration.getSelectionResult();
                        ITeamRepository repository = configuration.getTeamRepository();
                        final IPackagingClient packagingClient = (IPackagingClient)repository.getClientLibrary(IPackagingClient.class);        
                        // The string array carries the packaging properties in order, children
                        // flag first and impacted-objects flag second; for example children on and
                        // impacted off gives {"true","false"}.
                        String xmlContent = packagingClient.getWorkItemPackagingSummary2(
                        		workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]),
                        		new String[] { Boolean.toString(configuration.isIncludeChildren()), Boolean.toString(configuration.isIncludeImpactedObjects()) },                // Packaging properties, first one indicates to include children
                        		configuration.getChosenDefinition(),
                        		null); 
                        // The field is reassigned from the worker thread, and the UIJob below
                        // reads that new value.
                        summaryNode = NodeFactory.getInstance().toSummary(xmlContent);
                    }
                    catch(Exception e){
                    	// Any failure becomes a root with one child per message line; for example
                    	// a message "a\nb" yields two children.
                    	e.printStackTrace();
                        summaryNode = new SummaryNode(""); //$NON-NLS-1$
                        String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                        for (String line : message.split("\n")) {
                        	summaryNode.addChild(new SummaryNode(line));
                        }                        
                    }
                    // Widget updates must run on the UI thread, hence the UIJob; if the page's
                    // control is already disposed, the update is skipped.
                    UIJob uiJob = new UIJob(Messages.PackagingWorkItemSummaryWizardPage_UI_QUERY_UPDATE_JOB_NAME) {
                        public IStatus runInUIThread(IProgressMonitor monitor) {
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
            currentJob.schedule();
            // Blocking waits for the server query and the node assignment; the UIJob it schedules
            // may still be pending.
            if (wait){
                try {
                    currentJob.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (wait && currentJob != null && currentJob.getState() != Job.NONE){
            // Need to wait for current job to complete
            try {
            	currentJob.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } 
        }
        return summaryNode;
    }
    /**
     * Builds a fingerprint such as "true|false|false|<definition uuid>|<id1>,<id2>,", where each
     * flag is followed by '|' and each work item id by ','.
     */
    private String createSettingsState(){
        StringBuilder buf = new StringBuilder(100);
        buf.append(configuration.isIncludeChildren());
        buf.append('|');
        buf.append(configuration.isIncludeImpactedObjects());
        buf.append('|');
        buf.append(configuration.skipWISummary());
        buf.append('|');
        // The definition segment is left out entirely when no definition is chosen.
        if (configuration.getChosenDefinition() != null) {
   			buf.append(configuration.getChosenDefinition().getItemId().getUuidValue());
   			buf.append('|');
        }
        List<IWorkItemHandle> sortedWorkItems = new ArrayList<IWorkItemHandle>(configuration.getSelectionResult());
        // Sorting by item id makes the fingerprint independent of selection order, so reordering
        // alone does not trigger a new query.
        Collections.sort(sortedWorkItems, new Comparator<IWorkItemHandle>() {
            public int compare(IWorkItemHandle object1, IWorkItemHandle object2) {
                return object1.getItemId().compareTo(object2.getItemId());
            }});
        for (IWorkItemHandle wi : sortedWorkItems){
            buf.append(wi.getItemId().getUuidValue());
            buf.append(',');
        }
        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected List<AutomationViewerFilter> getSummaryFilters() {
		// Appends the output-node filter to the inherited filters rather than replacing them.
		List<AutomationViewerFilter> packagingFilters = super.getSummaryFilters();
		packagingFilters.add(new AutomationViewerFilter(
				Messages.PackageWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER_OUTPUTS, 
				new AbstractAutomationOutputViewerFilter()));
		return packagingFilters;
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected String getHelpText() {
		return "com.ibm.team.build.ui.wizard_enterprise_package_workitem_summary"; //$NON-NLS-1$
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected boolean provideViewChangeSetOption() {
		// This page offers no view-change-set option.
		return false;
	}
}
