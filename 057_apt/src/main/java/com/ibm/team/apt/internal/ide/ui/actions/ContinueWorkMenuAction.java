/*
 * Adds a plan-view menu that moves the selected open, non-top-level plan items into another
 * iteration while carrying their recorded work along. The outer action does nothing when run. It
 * only supplies a menu whose entries are rebuilt on each display, one ContinueWorkAction per
 * candidate iteration taken from the current plan. Choosing an entry may first ask, in a list
 * dialog, what to do with items that have no time spent, and then schedules a background job. That
 * job edits working copies of the selected work items, may create a new resolved item of the same
 * type that keeps the time already spent, saves twice, and disconnects the copies.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.ITimeSheetEntryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.dialogs.ListDialog;

public class ContinueWorkMenuAction extends PlanViewModelAction<PlanItem> {

	/**
	 * Created lazily by getMenuManager and then reused; its entries are discarded and rebuilt
	 * every time the menu opens.
	 */
	private MenuManager fMenuMgr;

	public ContinueWorkMenuAction(IWorkbenchSite site, PlanViewModel viewModel) {
		super(site, viewModel, PlanItem.class, ONE_OR_MORE);
		setText(Messages.ContinueWorkAction_LABEL);
	}

	/**
	 * Running the top-level item does nothing; the work is done by the per-iteration
	 * ContinueWorkAction entries that getMenuManager adds.
	 */
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		// The actions are added in the menu manager
	}

	@Override
	protected boolean checkSelection(Collection<IViewEntry<PlanItem>> selectedEntries) {
		// Enabled only for a non-empty selection in which no item is resolved and none is a
		// top-level plan item; one such item disables the whole action.
		if (selectedEntries.isEmpty()) {
			return false;
		}

		for (IViewEntry<PlanItem> entry : selectedEntries) {
			if (entry.getElement().isResolved() || entry.getElement().isTopLevelPlanItem()) {
				return false;
			}
		}

		return true;
	}

	public MenuManager getMenuManager() {
		if (fMenuMgr == null) {
			// setRemoveAllWhenShown clears the previous entries before menuAboutToShow runs, so
			// the offered iterations and the captured work items follow the current plan and
			// selection.
			fMenuMgr = new MenuManager(getText());
			fMenuMgr.setRemoveAllWhenShown(true);
			fMenuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					Collection<IViewEntry<?>> entries = getSelectedEntries();
					// Every action built below shares this one list, captured when the menu opens;
					// entries that are not PlanItems are skipped.
					ItemList<IWorkItem> selectedWorkItems = new ItemArrayList<IWorkItem>();
					for (IViewEntry<?> entry : entries) {
						Object element = entry.getElement();
						if (element instanceof PlanItem) {
							selectedWorkItems.add(((PlanItem) element).getWorkItem(true));
						}
					}

					// The set of ids blocks duplicate entries and excluded iterations; a plan that
					// is neither an iteration plan nor a personal plan leaves the menu empty.
					ResolvedPlan plan = getPlanViewModel().getInput();
					Set<UUID> ids = new HashSet<UUID>();

					// The plan's own iteration is seeded into ids so it is never offered; nodes
					// without an element and iterations seen earlier in the depth-first walk are
					// skipped.
					if (plan instanceof ResolvedIterationPlan) {
						ResolvedIterationPlan input = (ResolvedIterationPlan) plan;
						ids.add(input.getInterval().getItemId());
						Iterator<Node<IIteration>> iter = input.getContextIterations().depthFirstIterator();
						while (iter.hasNext()) {
							Node<IIteration> next = iter.next();
							if (next.getElement() != null) {
								if (!ids.contains(next.getElement().getItemId())) {
									ids.add(next.getElement().getItemId());
									fMenuMgr.add(new ContinueWorkAction(getSite(), next.getElement(), selectedWorkItems));
								}
							}
						}

					} else if (plan instanceof ResolvedPersonalPlan) {
						// Every planned iteration is seeded into ids first, so only intervals that
						// are not already planned become menu entries; null entries are ignored.
						ResolvedPersonalPlan input = (ResolvedPersonalPlan) plan;
						Iterator<IIteration> plannedIter = input.getPlannedIterations().iterator();
						while (plannedIter.hasNext()) {
							IIteration next = plannedIter.next();
							if (next != null) {
								ids.add(next.getItemId());
							}
						}
						Iterator<IIteration> iter = input.getIntervals().iterator();
						while (iter.hasNext()) {
							IIteration next = iter.next();
							if (next != null) {
								if (!ids.contains(next.getItemId())) {
									ids.add(next.getItemId());
									fMenuMgr.add(new ContinueWorkAction(getSite(), next, selectedWorkItems));
								}
							}
						}
					}
				}
			});
		}
		return fMenuMgr;
	}

	/**
	 * One menu entry that moves the captured work items to fIteration when run.
	 */
	public static class ContinueWorkAction extends Action {

		private final IWorkbenchSite fSite;
		/**
		 * Target iteration: its label is the menu text, and execute sets every selected work
		 * item's target to it.
		 */
		final IIteration fIteration;
		private final ItemList<IWorkItem> fWorkItems;
		private final StandardLabelProvider fLabelProvider;

		public ContinueWorkAction(IWorkbenchSite site, IIteration iteration, ItemList<IWorkItem> workItems) {
			super(iteration.getLabel(), IAction.AS_PUSH_BUTTON);
			fSite = site;
			// Renders the work items listed in the confirmation dialog.
			fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			fIteration = iteration;
			fWorkItems = workItems;
		}

		@Override
		public void run() {

			// Items whose time spent reads as -1, the same value execute writes to clear that
			// field, have no recorded work to carry over; they are collected for the dialog.
			ItemList<IWorkItem> noTimeSpentWorkItems = new ItemArrayList<IWorkItem>();
			for (IWorkItem workItem : fWorkItems) {
				if (WorkItems.getTimeSpent(workItem) == -1L) {
					noTimeSpentWorkItems.add(workItem);
				}
			}

			if (!noTimeSpentWorkItems.isEmpty()) {
				// Custom return codes, distinct from the dialog's OK (0) and Cancel (1) codes, so
				// the chosen option can be told apart after open() returns.
				final int REPLAN = 1024;
				final int CONTINUE = 2048;

				ListDialog dialog = new ListDialog(fSite.getShell()) {
					@Override
					protected void buttonPressed(int buttonId) {
						// Radio selections store their id as the return code without closing the
						// dialog; every other button keeps the base behaviour.
						if (buttonId == REPLAN || buttonId == CONTINUE) {
							setReturnCode(buttonId);
						} else {
							super.buttonPressed(buttonId);
						}
					}

					@Override
					protected void setReturnCode(int code) {
						// Pressing OK makes the base dialog set code 0; ignoring it keeps the
						// REPLAN or CONTINUE choice stored by the radios, while Cancel (1) still
						// passes through.
						if (code != 0) {
							super.setReturnCode(code);
						}
					}

					@Override
					protected Control createDialogArea(Composite container) {
						Composite result = (Composite) super.createDialogArea(container);
						new Label(result, SWT.NONE).setText(Messages.ContinueWorkAction_CHOISE);
						createButton(result, REPLAN, (NLS.bind(Messages.ContinueWorkAction_CHOISE_REPLAN, fIteration.getLabel())), SWT.RADIO, true);
						createButton(result, CONTINUE, Messages.ContinueWorkAction_CHOISE_CONTINUE, SWT.RADIO, false);
						return result;
					}

					// The button selected at creation stores its id as the return code right away,
					// so confirming without touching the radios yields REPLAN.
					protected Button createButton(Composite parent, int id, String label, int style, boolean selected) {
						Button button = new Button(parent, style);
						button.setText(label);
						button.setFont(JFaceResources.getDialogFont());
						button.setSelection(selected);
						// The id is kept on the widget so the shared listener can read it back
						// when the radio is selected.
						button.setData(new Integer(id));
						button.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								buttonPressed((Integer) event.widget.getData());
							}
						});
						if (selected) {
							setReturnCode(id);
						}
						return button;
					}
				};

				dialog.setTitle(Messages.ContinueWorkAction_CONFIRMATION_TITLE);
				dialog.setMessage(NLS.bind(Messages.ContinueWorkAction_CONFIRMATION_TEXT, fIteration.getLabel()));
				dialog.setLabelProvider(fLabelProvider);
				dialog.setContentProvider(new ArrayContentProvider());
				dialog.setInput(noTimeSpentWorkItems.toArray());
				int result = dialog.open();

				if (result == Window.CANCEL) {
					return;
				}

				// CONTINUE empties the list, so execute creates a new item for every selected
				// item; REPLAN keeps the list, so the listed items are only moved, with no new
				// item.
				if (result == CONTINUE) {
					noTimeSpentWorkItems.clear();
				}
			}

			// Cancellation arrives as a TeamOperationCanceledException and its status is dropped
			// here; any other status gets the default handling.
			FoundationJobContext context = new FoundationJobContext() {
				@Override
				public void handleStatus(Job job, IStatus status) {
					Throwable exception = status.getException();
					if (exception instanceof TeamOperationCanceledException) {
						return;
					}
					super.handleStatus(job, status);
				};
			};
			// The repository work runs in a background job; noTimeSpentWorkItems is not changed
			// again here after scheduling.
			new FoundationJob(Messages.ContinueWorkAction_CONFIRMATION_TITLE, context) {

				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					return execute(noTimeSpentWorkItems, monitor);
				}
			}.schedule();

		}

		/**
		 * Assumes fWorkItems is non-empty, because the project area and client are taken from
		 * element 0 and used for all items. A first save stores the moved originals and any new
		 * items together. Only if it succeeds are the new items resolved and referenced from the
		 * originals, followed by a second save. Working copies are disconnected whether or not
		 * either save succeeded.
		 */
		public IStatus execute(ItemList<IWorkItem> noTimeSpentWorkItems, IProgressMonitor monitor) throws TeamRepositoryException, MultiStaleDataException {
			// Seven ticks cover the attribute lookups and a few item steps; with SubMonitor,
			// newChild calls beyond the total report no further progress.
			SubMonitor progress = SubMonitor.convert(monitor, 7);
			IProjectAreaHandle projectArea = fWorkItems.get(0).getProjectArea();
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(fWorkItems.get(0));
			IWorkItemWorkingCopyManager copyManager = workItemClient.getWorkItemWorkingCopyManager();

			List<WorkItemWorkingCopy> workingCopies = new ArrayList<WorkItemWorkingCopy>();
			IAttribute estimate = workItemClient.findAttribute(projectArea, IWorkItem.DURATION_PROPERTY, progress.newChild(1));
			IAttribute correctedEstimate = workItemClient.findAttribute(projectArea, WorkItem.CORRECTED_ESTIMATE_PROPERTY, progress.newChild(1));
			IAttribute timeSpent = workItemClient.findAttribute(projectArea, WorkItem.TIME_SPENT_PROPERTY, progress.newChild(1));
			// Links each original to its new item so the second pass can add the back-reference
			// comment and resolve the new item.
			ItemMap<IWorkItem, IWorkItem> workItemToPrequel = new ItemHashMap<IWorkItem, IWorkItem>(CMode.CURRENT_HANDLEONLY);
			for (IWorkItem workItem : fWorkItems) {
				IWorkflowInfo workflowInfo = workItemClient.findWorkflowInfo(workItem, progress.newChild(1));
				// Built from the values as they are before any edit below, so the estimates and
				// time spent written later come from the original state.
				PlanDuration planDuration = new PlanDuration(workItem.getDuration(), WorkItems.getCorrectedEstimate(workItem), WorkItems.getTimeSpent(workItem), WorkItems
						.isResolved(workItem, workflowInfo));

				copyManager.connect(workItem, IWorkItem.FULL_PROFILE, progress.newChild(1));
				WorkItemWorkingCopy existingWorkingCopy = copyManager.getWorkingCopy(workItem);
				IWorkItem existingWorkItem = existingWorkingCopy.getWorkItem();
				workingCopies.add(existingWorkingCopy);

				IWorkItemReferences existingWorkItemReferences = existingWorkingCopy.getReferences();

				// Read before the removal further down, so the same entries can be relinked to the
				// new item.
				List<IReference> existingWorkItemTimeSheet = existingWorkItemReferences.getReferences(WorkItemEndPoints.WORK_TIME);
				// Items in the list move without a new item; every other item gets a new item of
				// the same type that keeps its spent work.
				if (!noTimeSpentWorkItems.contains(existingWorkItem)) {
					IWorkItemType workItemType = workItemClient.findWorkItemType(projectArea, existingWorkItem.getWorkItemType(), progress.newChild(1));
					WorkItemWorkingCopy workingCopy = copyManager.getWorkingCopy(copyManager.connectNew(workItemType, progress.newChild(1)));
					workingCopies.add(workingCopy);
					IWorkItem newWorkItem = workingCopy.getWorkItem();
					workItemToPrequel.put(existingWorkItem, newWorkItem);
					List<String> attributes = new ArrayList<String>();
					attributes.addAll(Arrays.asList(new String[] { IWorkItem.SUMMARY_PROPERTY, IWorkItem.OWNER_PROPERTY, IWorkItem.CATEGORY_PROPERTY, IWorkItem.TARGET_PROPERTY,
							IWorkItem.DESCRIPTION_PROPERTY }));
					// The new type's required attributes are copied as well; overlaps with the
					// fixed list are removed in copyAttributes.
					attributes.addAll(workItemClient.findRequiredAttributes(newWorkItem, null, progress.newChild(1)));
					copyAttributes(existingWorkItem, newWorkItem, attributes, progress.newChild(1));
					// The comment text names the original's id; it is created through the
					// original's comment list but appended only to the new item.
					XMLString content = XMLString.createFromPlainText(NLS.bind(Messages.ContinueWorkAction_COMMENT_PREQUEL, workItemType.getDisplayName(), existingWorkItem.getId()));
					IComment comment = existingWorkItem.getComments().createComment(PlanningClientPlugin.getTeamRepository(projectArea).loggedInContributor(), content);
					newWorkItem.getComments().append(comment);

					// The new item takes the original estimate, and its corrected estimate and
					// time spent both equal the time already spent, so it records exactly the
					// finished work.
					newWorkItem.setValue(estimate, planDuration.getOriginalEstimateDuration());
					newWorkItem.setValue(correctedEstimate, planDuration.getTimeSpentDuration());
					newWorkItem.setValue(timeSpent, planDuration.getTimeSpentDuration());

					workingCopy.getReferences().add(WorkItemEndPoints.RELATED_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(existingWorkItem));

					// The cast expects each work-time reference to be an item reference to a time
					// sheet entry.
					for (IReference reference : existingWorkItemTimeSheet) {
						workingCopy.getReferences().add(
								WorkItemEndPoints.WORK_TIME,
								IReferenceFactory.INSTANCE.createReferenceToItem((ITimeSheetEntryHandle) ((IItemReference) reference).getReferencedItem()));
					}

					copyParentReference(existingWorkItemReferences, workingCopy);

				}

				// Applies to every item: the original loses its time sheet links, and when a new
				// item was created those entries are now linked only from it.
				for (IReference reference : existingWorkItemTimeSheet) {
					existingWorkItemReferences.remove(reference);
				}

				existingWorkItem.setTarget(fIteration);

				// Time spent and corrected estimate are reset to -1, so the moved item starts with
				// no recorded work in the new iteration.
				existingWorkItem.setValue(timeSpent, -1L);
				existingWorkItem.setValue(correctedEstimate, -1L);

				// Example: a current estimate of 8h with 3h spent leaves 5h; with 10h spent the
				// result is -2h and is raised to -1; with nothing spent the current estimate is
				// kept.
				long newEstimate = planDuration.getCurrentEstimateDuration();
				if (planDuration.getTimeSpentDuration() > 0) {
					newEstimate = Math.max(-1L, newEstimate - planDuration.getTimeSpentDuration());
				}
				existingWorkItem.setValue(estimate, newEstimate);
			}

			// Saves the originals and new items in one call; the resulting status is returned
			// unless the second save replaces it.
			IDetailedStatus status = copyManager.save(workingCopies.toArray(new WorkItemWorkingCopy[workingCopies.size()]), progress.newChild(1));

			// New items have an id only after they are saved, so the back-reference comment on
			// each original and the resolve action wait for this second pass.
			if (status.isOK()) {
				for (Map.Entry<IWorkItem, IWorkItem> entry : workItemToPrequel.entrySet()) {
					IWorkItem workItem = entry.getKey();
					IWorkItem newWorkItem = entry.getValue();
					IWorkItemType workItemType = workItemClient.findWorkItemType(projectArea, newWorkItem.getWorkItemType(), progress.newChild(1));
					// Brings the saved new item's working copy up to date before its workflow
					// action is set.
					copyManager.refreshWithCurrent(newWorkItem, progress.newChild(1));
					WorkItemWorkingCopy workingCopy = copyManager.getWorkingCopy(newWorkItem);
					Identifier<IWorkflowAction> resolveActionId = workItemClient.findWorkflowInfo(newWorkItem, progress.newChild(1)).getResolveActionId();
					// A type whose workflow has no resolve action leaves the new item in its
					// current state.
					if (resolveActionId != null) {
						workingCopy.setWorkflowAction(resolveActionId.getStringIdentifier());
					}
					XMLString content = XMLString.createFromPlainText(NLS.bind(Messages.ContinueWorkAction_COMMENT_WORK, workItemType.getDisplayName(), newWorkItem.getId()));
					IComment comment = workItem.getComments().createComment(PlanningClientPlugin.getTeamRepository(projectArea).loggedInContributor(), content);
					workItem.getComments().append(comment);
				}
				// The second save's status replaces the first, so a failure here is what the job
				// reports.
				status = copyManager.save(workingCopies.toArray(new WorkItemWorkingCopy[workingCopies.size()]), progress.newChild(1));
			}

			// Releases every working copy connected or created above, including those of new
			// items.
			for (Iterator<WorkItemWorkingCopy> iter = workingCopies.iterator(); iter.hasNext();) {
				copyManager.disconnect(iter.next().getWorkItem());
			}
			return status;
		}

		private void copyParentReference(IWorkItemReferences existingWorkItemReferences, WorkItemWorkingCopy newWorkItemWorkingCopy) {
			// Only the first parent reference is cloned onto the new item; an original without a
			// parent leaves the new item without one.
			List<IReference> existingParent = existingWorkItemReferences.getReferences(WorkItemEndPoints.PARENT_WORK_ITEM);
			if (!existingParent.isEmpty()) {
				IWorkItemReferences references = newWorkItemWorkingCopy.getReferences();
				references.add(WorkItemEndPoints.PARENT_WORK_ITEM, existingParent.get(0).makeClone());
			}
		}

		/**
		 * Attribute ids are deduplicated first because the fixed list and the required attributes
		 * can overlap; each id is resolved in the source's project area and its value copied, one
		 * progress tick per distinct id.
		 */
		public void copyAttributes(IWorkItem source, IWorkItem target, Collection<String> attributes, IProgressMonitor monitor) throws TeamRepositoryException {
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(source);
			Set<String> set = new HashSet<String>(attributes);
			SubMonitor progress = SubMonitor.convert(monitor, set.size());
			for (String attribute : set) {
				IAttribute attr = workItemClient.findAttribute(source.getProjectArea(), attribute, progress.newChild(1));
				target.setValue(attr, source.getValue(attr));
			}
		}

	}

}
