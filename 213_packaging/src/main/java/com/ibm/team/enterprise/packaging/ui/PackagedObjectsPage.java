/*
 * Builds a build result editor page that shows a summary of a package and the objects it contains.
 * The constructor keeps the contributions, the summary contribution, a progress monitor and a z/OS
 * work-item flag, and reads the team repository from the build result context. When the page is
 * created, a summary section is stacked above an objects section. Summary rows come from extended
 * properties of the summary contribution, and the label of that same contribution picks which
 * objects tree is built. The summary hyperlink and the tree double-click both fetch a work item by
 * UUID through the shared repository and monitor, then open it in the workbench.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.ui.table.IAutomationObjectsNode;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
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

public class PackagedObjectsPage extends BuildResultPage {

	/**
	 * Packaged object contributions, passed unchanged as input to whichever tree is built; an
	 * empty array shows a message instead of a tree.
	 */
	private final IBuildResultContribution[] fContributions;
	/**
	 * Supplies every summary row value and, through its label, the choice of tree.
	 */
	private final IBuildResultContribution summaryContribution;
	/**
	 * Read once in the constructor so both the summary hyperlink and the tree double-click handler
	 * fetch work items from the same repository.
	 */
	ITeamRepository repository;
	/**
	 * Passed to each work item fetch.
	 */
	private final IProgressMonitor monitor;
	/**
	 * Used only by the zos branch, where it chooses the work-item column set over the shiplist
	 * one.
	 */
	private boolean isZosWorkItemPackaging = false;

	public PackagedObjectsPage(FormEditor editor,
							   String id,
							   String title,
							   String[] contributionIds,
							   IBuildResultContext buildResultContext,
							   IBuildResultContribution[] fContributions,
							   IBuildResultContribution summaryContribution,
							   IProgressMonitor monitor,
							   boolean isZosWorkItemPackaging)
	{
		super(editor, id, title, contributionIds, buildResultContext);
		this.fContributions = fContributions;
		this.summaryContribution = summaryContribution;
		this.monitor = monitor;
		this.isZosWorkItemPackaging = isZosWorkItemPackaging;
		this.repository = getBuildResultContext().getTeamRepository();
	}

	@Override
	protected void doCreatePageContent(Composite parent) {

		FormToolkit toolkit = getManagedForm().getToolkit();
		toolkit.setBorderStyle(SWT.BORDER);

		// fillDefaults gives a one-column grid with no margins, so the two sections stack top to
		// bottom in the order they are added below.
		GridLayoutFactory.fillDefaults().applyTo(parent);

		addSummary(parent, toolkit);

		addPackagedObjectsControl(parent, toolkit);
	}

	public AbstractBuildResultPage.PageGroup getPageGroup() {
		return AbstractBuildResultPage.PageGroup.ADDITIONS;
	}

	private void addSummary(Composite body, FormToolkit toolkit) {


		Section section =
				toolkit.createSection(body, Section.TITLE_BAR);

		// Grabs horizontal space only, so the summary keeps its natural height while the objects
		// section, which grabs both directions, takes the rest.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

		section.setText(Messages.PackagedObjectsPage_SUMMARY_TITLE);

		Composite composite = toolkit.createComposite(section);

		composite.setLayoutData(new GridData());
		// Two columns make each label and value pair one row; every helper below adds either both
		// widgets or neither, which keeps the pairs aligned.
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 10;
		composite.setLayout(layout);

		section.setClient(composite);

		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_PACKAGE_LABEL,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_LABEL),
				toolkit);
		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_APPLICATION_NAME,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME),
				toolkit);
		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_VERSION,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION),
				toolkit);
		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_APPLICATION_DESCRIPTION,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION),
				toolkit);
		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_HOSTNAME,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME),
				toolkit);
		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_PACKAGE_DIR,
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR),
				toolkit);
		String timestamp = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP);
		// A missing timestamp stays null so createSummaryLabel skips the row; a present one is
		// parsed as a long, and a non-numeric value would throw NumberFormatException here.
		String formatedTime = timestamp == null ? null : TimeFormatHelper.getDateString(Long.parseLong(timestamp));

		createSummaryLabel(composite,
				Messages.PackagedObjectsPage_TIMESTAMP,
				formatedTime,
				toolkit);

		String summaryWorkItemId =
				summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM);

		// An id of "-1" is treated like a missing id and shows the not-created message instead of
		// a link.
		if ((summaryWorkItemId != null) && !summaryWorkItemId.equals("-1")) //$NON-NLS-1$
		{
			// If the id is present but the UUID property is null, createHyperlink adds nothing, so
			// no work item row appears at all.
			createHyperlink(composite,
					Messages.PackagedObjectsPage_SUMMARY_WORK_ITEM,
					summaryWorkItemId,
					summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID),
					toolkit);
		}
		else
		{
			createSummaryLabel(composite,
					Messages.PackagedObjectsPage_SUMMARY_WORK_ITEM,
					Messages.PackagedObjectsSummaryPage_SUMMARY_WORK_ITEM_NOT_CREATED,
					toolkit);

		}

	}

	private void createHyperlink(Composite parent, String label,
			final String workItemNumber, final String workItemUUID, FormToolkit toolkit)
	{
		// Both values are needed: the number is the link text and the UUID is what gets fetched.
		// Returning before any widget is created keeps the two-column grid aligned.
		if ((workItemNumber == null) || (workItemUUID == null))
			return;

		toolkit.createLabel(parent, label);

		final Hyperlink summaryHyperlink =
				toolkit.createHyperlink(parent, workItemNumber, SWT.NONE);

		summaryHyperlink.setEnabled(true);
		summaryHyperlink.setUnderlined(true);

		summaryHyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e) {
				// The handle is built from the UUID string alone; the fetch below loads only the
				// project area and ID properties, which is enough for WorkItemUI to open it.
				IWorkItemHandle workItemHandle =
					(IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUID), null);
				List properties = new ArrayList();
				properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
				properties.add(IWorkItem.ID_PROPERTY);
				try {
					IWorkItem workItem = (IWorkItem) repository.itemManager().fetchPartialItem(workItemHandle, 0, properties,
							monitor);
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// With no active workbench window the click does nothing.
					if(window != null)
						WorkItemUI.open(window.getActivePage(),workItem);
				} catch (TeamRepositoryException e1) {
					// A failed fetch is only printed; the user sees no dialog.
					e1.printStackTrace();
				}
			}
		});
	}


	/**
	 * A null value drops the whole row, label included, so optional properties never leave an
	 * empty pair in the grid.
	 */
	private void createSummaryLabel(Composite parent, String label, String value, FormToolkit toolkit) {
		if (value == null)
			return;

		toolkit.createLabel(parent, label);
		toolkit.createLabel(parent, value);
	}


	private void addPackagedObjectsControl(Composite body, FormToolkit toolkit) {
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

		section.setText(Messages.PackagedObjectsContributionProvider_SUMMARY_TITLE);

		Composite outerComposite = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outerComposite);

		GridLayoutFactory.fillDefaults().applyTo(outerComposite);
		section.setClient(outerComposite);

		// With no contributions only the message is shown and no tree is built.
		if (fContributions.length == 0) {
			toolkit.createLabel(outerComposite,
					Messages.PackagedObjectsTable_NO_OBJECTS_PACKAGED);
		}
		else {
			// The label selects the tree: "ibmi", "luw" or "zos". Any other label leaves the
			// section with no content below the title.
			if(summaryContribution.getLabel().equals("ibmi"))
			{
				toolkit.createLabel(outerComposite, Messages.PackagedObjectsTable_DOUBLECLICK_MSG);

				// Passing false selects the build-result columns, which include a work item number
				// column.
				PackagedObjectsIBMiTree tree = new PackagedObjectsIBMiTree(toolkit, false, fContributions);
				tree.createContents(outerComposite);
				TreeViewer treeViewer = tree.getTreeViewer();
				// The listener opens the work item of the node double-clicked.
				treeViewer.addDoubleClickListener(getDoubleClickListener(treeViewer));
				tree.getTree().setToolTipText(Messages.PackagedObjectsTable_DOUBLECLICK_HOVER_MSG);
			}
			else if(summaryContribution.getLabel().equals("luw"))
			{
				// The luw tree gets no double-click hint, listener or tooltip.
				PackagedObjectsUnixTree tree = new PackagedObjectsUnixTree(toolkit, false, fContributions);
				tree.createContents(outerComposite);
			}
			else if(summaryContribution.getLabel().equals("zos"))
			{
				toolkit.createLabel(outerComposite, Messages.PackagedObjectsTable_DOUBLECLICK_MSG);

				// Here the page flag decides between the work-item and the shiplist column sets.
				PackagedObjectsZTree tree = new PackagedObjectsZTree(toolkit, isZosWorkItemPackaging, fContributions);
				tree.createContents(outerComposite);
				TreeViewer treeViewer = tree.getTreeViewer();
				treeViewer.addDoubleClickListener(getDoubleClickListener(treeViewer));
				tree.getTree().setToolTipText(Messages.PackagedObjectsTable_DOUBLECLICK_HOVER_MSG);
			}
		}
	}

	/**
	 * Reads the viewer's current selection rather than the event and acts on its first element
	 * only. Nothing happens for a non-structured selection, an element that is not an
	 * IAutomationObjectsNode, or a node without a work item UUID; fetch errors are ignored.
	 */
	private IDoubleClickListener getDoubleClickListener(final TreeViewer treeViewer) {
		return new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = treeViewer.getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return;
				}
				try {
					// For an empty selection this is null, and the instanceof check below then
					// skips it.
					Object element = ((IStructuredSelection)selection).getFirstElement();
					if (element instanceof IAutomationObjectsNode) {
						IAutomationObjectsNode node = (IAutomationObjectsNode)element;
						if(node.getWorkItemUUID() != null)
						{
							IWorkItemHandle workItemHandle =
								(IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(node.getWorkItemUUID()), null);
							List properties = new ArrayList();
							properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
				 			properties.add(IWorkItem.ID_PROPERTY);

				 			IWorkItem item = (IWorkItem) repository.itemManager().fetchPartialItem(workItemHandle, 0, properties,
				 					monitor);
				 			IWorkbenchWindow  window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				 			WorkItemUI.open(window.getActivePage(), item);
						}
					}
				} catch (TeamRepositoryException e) {
					// Do nothing.
				}
			}
		};
	}

	@Override
	protected Viewer getViewer() {
		// The page exposes no viewer; the trees are built as local variables and are not kept.
		return null;
	}
}
