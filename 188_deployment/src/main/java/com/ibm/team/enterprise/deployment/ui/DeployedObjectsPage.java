package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.ui.table.IAutomationObjectsNode;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Deployment page contributed to the Build result editor. It displays summary and
 * contributed objects section.
 */
public class DeployedObjectsPage extends BuildResultPage {

    /**
     * Set of contributions describing the objects that were deployed for the associated
     * job execution.
     */
    private IBuildResultContribution[] fContributions;

    /**
     * Summary contribution that contains properties about the overall deployment
     * that occurred in the job execution.
     */
    private IBuildResultContribution summaryContribution;

    /**
     * Progress monitor passed to the work item fetches made by the summary hyperlink and the
     * double-click listener; reset replaces it.
     */
    private IProgressMonitor monitor;

    /**
     * Repository used to fetch work items
     */
    ITeamRepository repository;

    /**
     * Are we doing a work item deploy for z contribution?
     */
    boolean isZosWorkItemDeploy = false;

    public DeployedObjectsPage(FormEditor editor, String id, String title, String[] contributionIds,
	    IBuildResultContext buildResultContext, IBuildResultContribution[] contributions, IBuildResultContribution summaryContribution, boolean isZosWorkItemDeploy, IProgressMonitor monitor) {
	super(editor, id, title, contributionIds, buildResultContext);
	fContributions = contributions;
	this.summaryContribution = summaryContribution;
	this.monitor = monitor;
	this.isZosWorkItemDeploy = isZosWorkItemDeploy;
	// The repository is read once here; reset does not refresh it, so work items are always
	// fetched from this context's repository.
	repository = getBuildResultContext().getTeamRepository();
    }

    /**
     * Only swaps the title and the stored state; widgets already built by doCreatePageContent are
     * not rebuilt here.
     */
    public void reset(String title, IBuildResultContribution[] contributions, IBuildResultContribution summaryContribution, boolean isZosWorkItemDeploy, IProgressMonitor monitor) {
	this.setPartName(title);
	this.summaryContribution = summaryContribution;
	this.fContributions = contributions;
	this.isZosWorkItemDeploy = isZosWorkItemDeploy;
	this.monitor = monitor;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultPage#doCreatePageContent(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void doCreatePageContent(Composite parent) {
	FormToolkit toolkit = getManagedForm().getToolkit();
	// Set before any widget is created, because the toolkit applies its border style only to
	// widgets it creates afterwards.
	toolkit.setBorderStyle(SWT.BORDER);
	GridLayoutFactory.fillDefaults().applyTo(parent);
	addSummary(parent, toolkit);

	// The summary is always shown. The objects section is added only when there is at least one
	// contribution, so fContributions must not be null.
	if (fContributions.length > 0) {
	    addDeployObjectsControl(parent, toolkit);
	}

    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultPage#getPageGroup()
     */
    @Override
    public AbstractBuildResultPage.PageGroup getPageGroup() {
	return AbstractBuildResultPage.PageGroup.ADDITIONS;
    }

    /**
     * Adds a section containing summary information about the deployment that occurred as part
     * of a job execution, derived from the summary contribution.
     * 
     * @param body
     *            Composite containing the section to add the summary information to
     * @param toolkit
     *            FormToolkit object used to render parts of the editor page section
     */

    private void addSummary(Composite body, FormToolkit toolkit) {

	// Builds a two-column grid where each row is a label followed by its value; rows whose value
	// is missing are left out.
	Section section = toolkit.createSection(body, Section.TITLE_BAR);
	GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
	section.setText(Messages.DeployedObjectsPage_SUMMARY_TITLE);
	
	Composite composite = toolkit.createComposite(section);
	composite.setLayoutData(new GridData());
	// Two columns: every helper must add exactly two widgets, or none, or later labels end up in
	// the wrong column.
	GridLayout layout = new GridLayout(2, false);
	layout.marginLeft = 10;
	composite.setLayout(layout);
	section.setClient(composite);
	
	createSummaryLabel(
			  composite, 
			  Messages.DeployedObjectsPage_PACKAGE_LABEL,
			  summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_LABEL),
			  toolkit);
	
	createSummaryLabel(composite,
		Messages.DeployedObjectsPage_APPLICATION_NAME,
		summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME), toolkit);

	createSummaryLabel(composite, Messages.DeployedObjectsPage_VERSION,
		summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION), toolkit);

	createSummaryLabel(composite, Messages.DeployedObjectsPage_APPLICATION_DESCRIPTION,
		summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION), toolkit);
	
	createSummaryLabel(composite, Messages.DeployedObjectsPage_HOSTNAME,
			  summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME), toolkit);

	createSummaryLabel(composite, Messages.DeployedObjectsPage_PACKAGE_DIR,
			  summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR), toolkit);
	
	String timestamp = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP);
	createSummaryLabel(composite, Messages.DeployedObjectsPage_TIMESTAMP, timestamp, toolkit);

	String summaryWorkitemId = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM);
	// A missing property or "-1" means no summary work item was created, so plain text is shown
	// instead of a link.
	if (summaryWorkitemId == null || summaryWorkitemId.equals("-1")) {
	    createSummaryLabel(composite, Messages.DeployedObjectsPage_SUMMARY_WORK_ITEM, Messages.DeployedObjectsSummaryPage_SUMMARY_WORK_ITEM_NOT_CREATED, toolkit);
	}else{
	    // If the UUID property is missing, createHyperlink adds nothing and the whole row is left
	    // out.
	    createHyperlink(composite, Messages.DeployedObjectsPage_SUMMARY_WORK_ITEM, summaryWorkitemId, summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID), toolkit);
	}
    }

    /**
     * Creates the link for the work item as part of the summary information.
     * 
     * @param parent
     *            Composite the summary information section is being added to
     * @param label
     *            String containing the label to associate with the hyperlink
     * @param workItemNumber
     *            String containing the work item number to open on being clicked
     * @param workItemUUID
     *            String containing the uuid of the work item to open
     * @param toolkit
     *            FormToolkit object used to render parts of the editor page section
     */

    private void createHyperlink(Composite parent, String label, final String workItemNumber, final String workItemUUID, FormToolkit toolkit) {
	// Both the number and the UUID are needed. Otherwise neither the label nor the link is added,
	// which keeps the grid columns paired.
	if (workItemNumber != null && workItemUUID != null) {
	    toolkit.createLabel(parent, label);
	    Hyperlink summaryHyperlink = toolkit.createHyperlink(parent, workItemNumber, SWT.NONE);
	    summaryHyperlink.setEnabled(true);
	    summaryHyperlink.setUnderlined(true);
	    summaryHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
		public void linkActivated(HyperlinkEvent e) {
		    // The work item is looked up by its stored UUID; the number is only the link text.
		    IWorkItemHandle workItemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUID), null);
		    // Only the project area and ID are fetched, not the full work item.
		    List properties = new ArrayList();
		    properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
		    properties.add(IWorkItem.ID_PROPERTY);
		    try {
			IWorkItem workItem = (IWorkItem) repository.itemManager()
				.fetchPartialItem(workItemHandle, 0, properties, monitor);
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// getActiveWorkbenchWindow can return null, and then nothing is opened.
			if (window != null) {
			    WorkItemUI.open(window.getActivePage(), workItem);
			}

		    } catch (TeamRepositoryException e1) {
			// A failed fetch is only printed; the link stays as it is.
			e1.printStackTrace();
		    }
		}
	    });
	}
    }

    /**
     * Helper method to create labels and their attached values in the summary information section of the editor
     * 
     * @param parent
     *            Composite the summary information section is being added to
     * @param label
     *            String containing the label to associate with the value
     * @param value
     *            String containing the text associated with the label in the summary information section.
     * @param toolkit
     *            FormToolkit object used to render parts of the editor page section
     */

    private void createSummaryLabel(Composite parent, String label, String value, FormToolkit toolkit) {
	// A null value drops the whole row, label included, so the two-column grid stays aligned.
	if (value == null) {
	    return;
	}

	toolkit.createLabel(parent, label);
	toolkit.createLabel(parent, value);
    }

    /**
     * Create contents of the deploy objects section.
     * 
     * @param body
     *            Composite containing the section to add the objects tree to
     * @param toolkit
     *            the form toolkit used to create the page's form widgets
     */
    private void addDeployObjectsControl(Composite body, FormToolkit toolkit) {

	// Section title depends on the summary's type id: the deployment overview id gives the
	// deployed title, any other id gives the rollback title. The type id must not be null.
	Section section = toolkit.createSection(body, Section.TITLE_BAR);
	GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
	String typeId = summaryContribution.getExtendedContributionTypeId();
	if (typeId.equals(AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID)) {
	    section.setText(Messages.DeployedObjectsContributionProvider_SUMMARY_TITLE);
	} else {
	    section.setText(Messages.RollbackObjectsContributionProvider_SUMMARY_TITLE);
	}

	if (fContributions.length == 0) {
	    /*
	     * If the contributions list is of length 0 then no objects were
	     * deployed. In this case, instead of displaying objects we display a message indicating this.
	     */
	    toolkit.createLabel(section, Messages.DeployedObjectsTable_NO_OBJECTS_DEPLOYED);
	} else {
	    Composite outerComposite = toolkit.createComposite(section);
	    GridDataFactory.fillDefaults().grab(true, true).applyTo(outerComposite);
	    GridLayoutFactory.fillDefaults().applyTo(outerComposite);

	    section.setClient(outerComposite);

		// The summary label picks the tree: "ibmi", "luw" or "zos". Any other label leaves the
		// composite empty. Only the z/OS tree passes isZosWorkItemDeploy; the IBM i and Unix trees
		// always get false. The Unix tree gets no double-click listener.
		if (summaryContribution.getLabel().equals("ibmi")) {
			toolkit.createLabel(outerComposite, Messages.DeployedObjectsTable_DOUBLECLICK_MSG);

		    DeployedObjectsIBMiTree tree = new DeployedObjectsIBMiTree(toolkit, false, fContributions);
		    tree.createContents(outerComposite);
			final TreeViewer treeViewer = tree.getTreeViewer();
			treeViewer.addDoubleClickListener(getDoubleClickListener(treeViewer));
			tree.getTree().setToolTipText(Messages.DeployedObjectsTable_DOUBLECLICK_MSG);
		    
	    } else if (summaryContribution.getLabel().equals("luw")) {
		    DeployedObjectsUnixTree tree = new DeployedObjectsUnixTree(toolkit, false, fContributions);
		    tree.createContents(outerComposite);
	    } else if (summaryContribution.getLabel().equals("zos")) {
		    toolkit.createLabel(outerComposite, Messages.DeployedObjectsTable_DOUBLECLICK_MSG);

		    DeployedObjectsZTree tree = new DeployedObjectsZTree(toolkit, isZosWorkItemDeploy, fContributions);
		    tree.createContents(outerComposite);
		    final TreeViewer treeViewer = tree.getTreeViewer();
		    
		    treeViewer.addDoubleClickListener(getDoubleClickListener(treeViewer));
		    // Show a message after a delay
		    tree.getTree().setToolTipText(Messages.DeployedObjectsTable_DOUBLECLICK_MSG);
	    }
	}
    }
    
    /**
     * Opens the work item of the first selected node, and only when that node is an
     * IAutomationObjectsNode with a work item UUID. Other selections do nothing, and repository
     * failures are swallowed.
     */
    private IDoubleClickListener getDoubleClickListener(final TreeViewer treeViewer) {
		return new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection=treeViewer.getSelection();
				if(!(selection instanceof IStructuredSelection))
				return;
				IStructuredSelection structured=(IStructuredSelection)selection;
				try{

	                Object element=structured.getFirstElement();
					
					if(element instanceof IAutomationObjectsNode)
					{
						IAutomationObjectsNode node=(IAutomationObjectsNode)element;
						
		    		    if (node.getWorkItemUUID() != null) {
		    			    IWorkItemHandle workItemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(node.getWorkItemUUID()), null);
		    			    List properties = new ArrayList();
		    			    properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
		    			    properties.add(IWorkItem.ID_PROPERTY);
		    			    // Same partial fetch as the summary hyperlink: project area and ID
		    			    // only.
		    			    IWorkItem item =(IWorkItem)repository.itemManager().fetchPartialItem(workItemHandle, 0, properties, monitor);
		    			    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		    			    WorkItemUI.open(window.getActivePage(), item);
		    			}
						
						
					}									   
			    } catch (TeamRepositoryException e) {
			    	 // Ignored silently
			    }
				
			}
		};
	}

    @Override
    protected Viewer getViewer() {
	// The page exposes no single viewer to the base page.
	return null;
    }

}
