/*
 * Adds work items created from a template wizard to the plan group selected in a plan view by
 * adopting their plan items into that group. Selection changes record a single selected group
 * entry and enable the action when a creatable work item type may be added below it. Running the
 * action on an iteration plan opens the wizard with category and iteration preset, and listens to
 * both the wizard and the plan while the modal dialog is open. When the wizard reports that
 * creation has finished, a forked progress task reads newly added plan items from a shared
 * blocking queue that the plan listener fills. It waits until each created work item has a plan
 * item, then adopts them all in one connected plan run.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.internal.template.AttributeVariable;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.ITemplateAttributeIdentifiers;
import com.ibm.team.workitem.common.template.ITemplateTypeIdentifiers;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.IWorkItemCreationListener;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.NewWorkItemsFromTemplateWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;

/**
 * This action displays the work item wizard for adding new work items
 * based on templates. If new work items are created, they are adopted
 * by the selected group element.
 */
public class AddWorkItemsFromTemplateAction extends MovePlanItemAction<PlatformObject> {

	private IProjectArea fProjectArea;
	private PlanViewModel fPlanViewModel;
	/**
	 * Created anew on each run, and the creation listener reads its new work items, so it must be
	 * set before the dialog opens.
	 */
	private NewWorkItemsFromTemplateWizard fWizard;

	public AddWorkItemsFromTemplateAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, PlatformObject.class, ONE_OR_MORE);
		this.fPlanViewModel = planViewModel;
		setText(Messages.AddWorkItemsFromTemplateAction_LABEL);
	}

	private IWorkItemCreationListener fWorkItemCreationListener = new WorkItemCreationListener();
	private IPlanElementListener fPlanElementListener = new PlanElementListener();
	/**
	 * Both are set on every single-entry group selection, even when the action stays disabled, and
	 * the adoption step reads them later as the target group and its view entry.
	 */
	private OutlineEntry<GroupElement> fGroupEntry;
	private GroupElement fSelectedElement;
	/**
	 * Hands items from the plan listener, which adds on whatever thread fires plan events, to the
	 * forked progress task, which blocks in take(). Items that match no created work item are
	 * dropped as they are taken.
	 */
	private BlockingQueue<PlanItem> fNewPlanItemQueue = new LinkedBlockingQueue<PlanItem>();
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		boolean enable = false;
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object entry = ((IStructuredSelection) selection).getFirstElement();
			if (entry instanceof OutlineEntry && EntryUtils.isType((OutlineEntry)entry, GroupElement.class)) {
				fGroupEntry = (OutlineEntry)entry;
				fSelectedElement = fGroupEntry.getElement();
				// Enable if any creatable work item type can be added below the entry
				Collection<IWorkItemType> types = fPlanViewModel.getInput().getCreatableWorkItemTypes();
				for (IWorkItemType type : types) {
					// Once enable is true, the || skips any further canAddItemBelow calls.
					enable = enable || getMovePolicy().canAddItemBelow((IViewEntry)entry, type);
				}
			}
		}
		// Any other selection, such as two entries or a non-group entry, leaves the action
		// disabled.
		setEnabled(enable);
	}

	
	@Override
	public void run(Collection<IViewEntry<PlatformObject>> selectedEntries) {
		IWorkbenchWindow win = getActiveWorkbenchWindow();
		if (win != null) {
			// Initialize the wizard
			ResolvedPlan plan = fPlanViewModel.getInput();
			fProjectArea = plan.getProjectArea();

			fWizard = new NewWorkItemsFromTemplateWizard(fProjectArea);
			// Attribute variables are preset below instead of being asked from the user.
			fWizard.setPromptForAttributeVariableValues(false);
			
			// Disallow selection of target project area, since we will only add to our own project area
			fWizard.setUserCanSelectProjectArea(false);
			// We can only handle this for iteration plans at the moment
			if (plan instanceof ResolvedIterationPlan) {
				// For other plan kinds the wizard is built but no dialog opens, so the action has
				// no visible effect.
				ResolvedIterationPlan iterationPlan = (ResolvedIterationPlan)plan;
				IAttributeVariable categoryAttr = new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY);
				IAttributeVariable iterationAttr = new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_ITERATION, ITemplateTypeIdentifiers.ITERATION);
				
				IProcessArea teamMemberArea = iterationPlan.getTeamMemberArea();
				// The category template variable gets the primary category of the plan's team
				// member area, and the iteration variable gets the plan's interval.
				ICategory category = iterationPlan.getPrimaryCategoryFor(teamMemberArea);
				IIteration interval = iterationPlan.getInterval();
				fWizard.setAttributeVariableValue(categoryAttr, category);
				fWizard.setAttributeVariableValue(iterationAttr, interval);
				try {
					// Register listeners to wait for creation of the work items
					fWizard.addListener(fWorkItemCreationListener);
					iterationPlan.addListener(fPlanElementListener);
					WizardDialog wizardDialog = new WizardDialog(win.getShell(), fWizard);
					wizardDialog.create();
					// open() blocks until the dialog closes, so the finally block removes both
					// listeners only after the wizard is done. Events that arrive after that are
					// not seen.
					wizardDialog.open();
				} finally {
					fWizard.removeListener(fWorkItemCreationListener);
					iterationPlan.removeListener(fPlanElementListener);
				}
			}
		}
	}
		
	
	private IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbenchWindow window= null;
		// Returns null when there is no workbench or no active window, and run then does nothing.
		IWorkbench workbench= PlanningUIPlugin.getDefault().getWorkbench();
		if (workbench != null) {
			window= workbench.getActiveWorkbenchWindow();
	    }
	    return window;
	}
	
	private class WorkItemCreationListener implements IWorkItemCreationListener {

		@Override
		public void workItemCreationFinished() {
			// Wait in a forked runnable until the plan has reported the
			// new plan items for the created work items, then adopt them
			IProgressService service = PlanningUIPlugin.getDefault().getWorkbench().getProgressService();
			try {
				// The first true forks the runnable and the second makes it cancelable. Failures
				// from execute arrive wrapped in InvocationTargetException and are only logged
				// below.
				service.run(true, true, new TeamRunnable() {

					private IProgressMonitor fMonitor = null;
			
					// Filled when the runnable is constructed, before service.run, from the
					// wizard's new work items. It uses the CMode.CURRENT_HANDLEONLY comparison
					// mode, so it can be matched against the handles that plan items report.
					private ItemHashSet<IWorkItemHandle> newWorkItemsFromWizard = new ItemHashSet<IWorkItemHandle>(fWizard.getNewWorkItems(), CMode.CURRENT_HANDLEONLY);
					
					@Override
					protected void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Kept in a field so the adoption runnable below can create sub-monitors
						// from it.
						fMonitor = monitor;
						// Two units per work item: one when its plan item arrives and one when it
						// is adopted. For example, 3 work items give 6 units.
						int totalWork = newWorkItemsFromWizard.size() * 2;
						monitor.beginTask(Messages.AddWorkItemsFromTemplateAction_ADOPT_WORK_ITEMS_MESSAGE, totalWork);
						
						ResolvedPlan plan = fPlanViewModel.getInput();
						// We only deal with iteration plans for now
						if (plan instanceof ResolvedIterationPlan) {
							final ResolvedIterationPlan iterationPlan = (ResolvedIterationPlan)plan;
							List<PlanItem> newItemsInPlan = new ArrayList<PlanItem>();
							// We can only adopt the work items to the new parent
							// when we have plan items for it, so now wait for
							// the plan changed event
							while ( ! newWorkItemsFromWizard.isEmpty()) {
								// take() blocks until the plan listener queues an item, so the
								// loop ends only after every created work item has been reported.
								// If the wizard created none, the loop is skipped and nothing is
								// adopted.
								PlanItem newItemInPlan = fNewPlanItemQueue.take();
								if (newWorkItemsFromWizard.contains(newItemInPlan.getWorkItemHandle())) {
									newItemsInPlan.add(newItemInPlan);
									// Removing the handle also means a second report for the same
									// work item is ignored.
									newWorkItemsFromWizard.remove(newItemInPlan.getWorkItemHandle());
									monitor.worked(1);
								}
							}

							// Directly adopt the new plan items to the selected element
							iterationPlan.runConnected(new PlanRunnable<InterruptedException>() {
								@Override
								public void run() throws InterruptedException {
									for (PlanItem planItem : newItemsInPlan) {
										fSelectedElement.adopt(planItem, fGroupEntry, new SubProgressMonitor(fMonitor, 1));
									}
								}
							});
						}
					}
				});
			} catch (InvocationTargetException ite) {
				PlanningUIPlugin.log(ite);
			} catch (InterruptedException ie) {
				PlanningUIPlugin.log(ie);
			}
		}
	}

	private class PlanElementListener implements IPlanElementListener {

		@Override
		public void planElementChanged(IPlanElementChangeEvent event) {
			IPlanElementDelta delta = event.getDelta();
			delta.accept(new IPlanElementDeltaVisitor() {

				@Override
				public boolean visit(IPlanElementDelta delta) {
					PlanElement planElement = delta.getPlanElement();
					// An added delta that is also a move change is skipped, so plan items that
					// merely moved within the plan are not queued.
					if (planElement instanceof PlanItem && delta.isAdded() && !delta.isMoveChange()) {
						fNewPlanItemQueue .add((PlanItem)planElement);
					}
					// Returning true also visits child deltas, so added items nested below other
					// elements are found.
					return true;
				}
				
			});
		}
	}
}
