/*
 * Builds the context submenus that assign selected plan items to an iteration, owner, category or
 * tag, and the submenu that plans them for an iteration or a schedule time. Each public getter
 * returns a menu that is filled lazily. addDeferredContributionItem pairs a background job, which
 * prepares the plan attributes the menu depends on, with a UI job that then adds the actions. All
 * menus read the plan as the view model's current input. The tag and planning menus also capture
 * the selection at the moment the menu is requested. The addToMenu helpers add only enabled
 * actions and insert a separator just before the first one that is actually added.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.util.Categories;
import com.ibm.team.apt.internal.common.IWorkHoursDefinition;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.LinkedItemHashSet;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.progress.UIJob;

public class AssignActionFactory {
    
    private final IWorkbenchSite fSite;
    private final PlanViewModel fViewModel;

    public AssignActionFactory(IWorkbenchSite site, PlanViewModel viewModel) {
        fSite = site;
        fViewModel = viewModel;
    }

    /**
     * True only if every selected element is a PlanItem that is not a progress plan item; an empty
     * selection returns true because the loop never runs.
     */
    public boolean isEnabled() {
    	Collection<?> elements = fViewModel.getSelectedElements();
    	for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
    		Object elememt = (Object) iterator.next();
			if (!(elememt instanceof PlanItem)) {
				return false;
			}
			if (((PlanItem) elememt).isProgressPlanItem()){
				return false;
			}
		}
    	return true;
    }
    
    /**
     * The UI job runs only after the TARGET attribute is prepared. Entries appear only when the
     * plan is an iteration plan with a context iteration tree; for any other plan the menu stays
     * empty.
     */
    public IMenuManager getAssignTargetMenu() {
        MenuManager menu= new MenuManager(Messages.AssignActionFactory_MENU_PLAN_FOR_ITERATION_ONLY);
        UIJob runAfter = new UIJob(fSite.getShell().getDisplay(), "") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// get target iterations
				Node<IIteration> contextIterations = null;
				IIteration planIteration = null;
				IProjectAreaHandle projectAreaHandle = null;
				if (getPlan() instanceof ResolvedIterationPlan) {
					ResolvedIterationPlan plan = (ResolvedIterationPlan) getPlan();
					contextIterations = plan.getContextIterations();
					planIteration = plan.getInterval();
					projectAreaHandle = plan.getProjectAreaHandle();
				}
				if (contextIterations != null) {
					// Records iterations already offered, so an iteration reached through several
					// tree nodes is listed once.
					ItemSet<IIteration> set = new ItemHashSet<IIteration>(CMode.CURRENT_HANDLEONLY);
					for (Iterator<Node<IIteration>> iter = contextIterations.depthFirstIterator(); iter.hasNext();) {
				        Node<IIteration> node = (Node<IIteration>) iter.next();
				        IIteration iteration = (IIteration) node.getElement();
				        // Skips the tree root, the plan's own iteration and iterations without a
				        // deliverable; with no plan iteration, only the root and deliverable
				        // checks apply.
				        if (!node.isRoot()
				                && (planIteration == null || !planIteration.getItemId().equals(iteration.getItemId()))
				                && !set.contains(iteration) && iteration.hasDeliverable()) {
				            set.add(iteration);
				            menu.add(new AssignTargetAction(fSite, fViewModel, iteration, false));
				        }
				    }

				    // Closing entries: an action with a null iteration, then, after a separator,
				    // an action built with the plan's project area handle.
				    menu.add(new AssignTargetAction(fSite, fViewModel, null, false));
				    menu.add(new Separator());
				    menu.add(new AssignTargetAction(fSite, fViewModel, false, projectAreaHandle));
				}
				
				return Status.OK_STATUS;
			}
        };
        addDeferredContributionItem(menu, Arrays.asList(new IPlanningAttributeIdentifier[] { PlanItem.TARGET }), runAfter);
        
        return menu;
    }
    
    /**
     * Owner menu: copies the plan's owners, puts the null owner first, and lists the others sorted
     * by name with the cached locale collator.
     */
    public IMenuManager getAssignOwnerMenu() {
        final MenuManager menu= new MenuManager(Messages.AssignActionFactory_MENU_ASSIGN_OWNER);
        UIJob runAfter = new UIJob(fSite.getShell().getDisplay(), "") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// add user actions
				List<IContributor> owners = new ArrayList<IContributor>();
				for (IContributor owner: getPlan().getOwners()) {
					owners.add(owner);
				}
				// Removes the null owner from the list so it is not listed twice once it has been
				// placed at the top.
				owners.remove(getPlan().getNullOwner());
				Collections.sort(owners, new Comparator<IContributor>() {
					Collator collator= CollatorCache.getInstance();
					public int compare(IContributor o1, IContributor o2) {
						return collator.compare(o1.getName(), o2.getName());
					}
					
				});
				menu.add(new AssignOwnerAction(fSite, fViewModel, getPlan().getNullOwner()));
	        	for (IContributor contributor : owners) {
	        		menu.add(new AssignOwnerAction(fSite, fViewModel, contributor));
	        	}
				return Status.OK_STATUS;
			}
        };
        addDeferredContributionItem(menu, Arrays.asList(new IPlanningAttributeIdentifier[] { PlanItem.OWNER }), runAfter);
        return menu;
    }
    
    /**
     * Category menu: sorts the plan's categories and skips archived ones.
     */
    public IMenuManager getAssignCategoryMenu() {        
        final MenuManager menu= new MenuManager(Messages.AssignActionFactory_MENU_ASSIGN_CATEGORY);
        UIJob runAfter = new UIJob(fSite.getShell().getDisplay(), "") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				List<ICategory> categories = new ArrayList<ICategory>();
				for (ICategory category: getPlan().getCategories()) {
					categories.add(category);
				}
		        Categories.sort(categories);

		        // Each action receives the last non-archived category added before it, which
		        // AssignCategoryAction uses to build its label relative to the entry above it; the
		        // first entry gets null.
		        ICategory previousCategory = null;
		        for (ICategory category: categories) {
		            if (!category.isArchived()) {
		                menu.add(new AssignCategoryAction(fSite, fViewModel, previousCategory, category));
		                previousCategory = category;
		            }
		        }
				
				return Status.OK_STATUS;
			}
        };
        addDeferredContributionItem(menu, Arrays.asList(new IPlanningAttributeIdentifier[] { PlanItem.CATEGORY }), runAfter);

        return menu;
    }

    /**
     * With an empty selection the menu is returned with no content and no deferred job.
     */
    public IMenuManager getAssignTagMenu() {
        final Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
        final MenuManager menu= new MenuManager(Messages.AssignActionFactory_MENU_ASSIGN_TAG);
        if (!selectedEntries.isEmpty()) {
            List<IPlanningAttributeIdentifier> dependantAttributes = Arrays.asList(new IPlanningAttributeIdentifier[] { PlanItem.TAGS });
            UIJob runAfter = new UIJob(fSite.getShell().getDisplay(), "") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The set merges the selected items' own tags with popular tags from the plan
					// and recently used tags from the plugin registry, dropping duplicates before
					// the collator sort.
					Set<String> allTags = new HashSet<String>();
			        for (IViewEntry<?> entry : selectedEntries) {
			            Object node = entry.getElement();
			            if (node instanceof PlanItem) {
			                allTags.addAll(Arrays.asList(((PlanItem) node).getTags()));
			            }
			        }

			        allTags.addAll(fViewModel.getInput().getPopularTags(5));
			        IRecentlyUsedTagsRegistry recentlyUsedTagsRegistry = PlanningUIPlugin.getDefault().getRecentlyUsedTagsRegistry();
			        allTags.addAll(recentlyUsedTagsRegistry.getTags(3));

			        List<String> sortedTags = new ArrayList<String>(allTags);
			        Collections.sort(sortedTags, CollatorCache.getInstance());
			        for (String tag : sortedTags) {
			            addToMenu(new AssignTagAction(fSite, fViewModel, tag, recentlyUsedTagsRegistry), menu, false);
			        }

			        // The null-tag entry opens a tag dialog; it is preceded by a separator only if
			        // it is enabled.
			        addToMenu(new AssignTagAction(fSite, fViewModel, null, recentlyUsedTagsRegistry), menu, true);	
					return Status.OK_STATUS;
				}
            };
            addDeferredContributionItem(menu, dependantAttributes, runAfter);
		}
        return menu;
    }
    
    /**
     * Planning menu: iterations related to the selected items come first as scheduling groups when
     * the plan has planned them, then as plain target actions when it has not, and finally a
     * null-iteration action.
     */
    public IMenuManager getPlanningMenu() {
        final Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
        final MenuManager menu = new MenuManager(Messages.AssignActionFactory_MENU_PLAN_FOR_WITH_SCHEDULE);
        
        if (!selectedEntries.isEmpty()) {
            UIJob runAfter = new UIJob(fSite.getShell().getDisplay(), "") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// get iterations related to plan items
					LinkedItemHashSet<IIteration> set = new LinkedItemHashSet<IIteration>();
					for (IViewEntry<?> entry : selectedEntries) {
					    Object node = entry.getElement();
					    if (node instanceof PlanItem) {
					        for (IIteration iteration : ((PlanItem) node).getRelatedIterations()) {
					            if (!set.contains(iteration)) {
					                set.add(iteration);
					            }
					        }
					    }
					}
					
					// add actions
					ItemSet<IIteration> plannedIterations = getPlan().getPlannedIterations();
					   // True means a separator must come before the next enabled action.
					   // buildScheduleMenu returns whether its group added anything, so a later
					   // group opens with a separator only when the group just before it added an
					   // entry.
					   boolean needsSeparator = false;
					   for (IIteration iteration : plannedIterations) {
					       if (set.contains(iteration)) {
					           needsSeparator = buildScheduleMenu(selectedEntries, iteration, menu, needsSeparator);
					       }
					   }
					
					   for (Iterator<IIteration> iterator = set.iterator(); iterator.hasNext();) {
					       IIteration iteration = (IIteration) iterator.next();
					       if (!plannedIterations.contains(iteration)) {
					           // The first unplanned iteration actually added takes the pending
					           // separator and clears the flag, so the remaining target actions
					           // follow without separators.
					           needsSeparator &= !addToMenu(new AssignTargetAction(fSite, fViewModel, iteration, true), menu, needsSeparator);
					       }
					   }
					
					   // The final entry gets a separator only if the flag is still set, that is,
					   // when the last schedule group added entries and no unplanned target action
					   // followed.
					   addToMenu(new AssignTargetAction(fSite, fViewModel, null, true), menu, needsSeparator);
					
					return Status.OK_STATUS;
				}
            };
            addDeferredContributionItem(menu, Arrays.asList(new IPlanningAttributeIdentifier[] {PlanItem.TARGET, PlanItem.OWNER}), runAfter);
        }
        return menu;
    }

	/**
	 * Builds one group for an iteration: a plain target action labeled with the iteration, plus
	 * schedule-time actions when work hours can be found. Returns whether any action was added.
	 */
	private boolean buildScheduleMenu(Collection<IViewEntry<?>> selectedEntries, IIteration iteration, IMenuManager menu, boolean needsSeparator) {
        List<PlanViewModelAction<?>> actions = new ArrayList<PlanViewModelAction<?>>();
        IWorkHoursDefinition workHours = null;
        // Work hours come from each selected item's plan. For an iteration plan they are the
        // owner's, skipped for the null owner; for a personal plan they are the plan's own. A
        // later item overwrites an earlier result, so the last item that yields work hours
        // decides.
        for (IViewEntry<?> entry : selectedEntries) {
            Object element = entry.getElement();
            if (element instanceof PlanItem) {
                PlanItem planItem = (PlanItem) element;
                ResolvedPlan plan = planItem.getPlan();
                if (plan instanceof ResolvedIterationPlan) {
                    IContributor owner = planItem.getOwner();
                    if (!plan.getNullOwner().sameItemId(owner)) {
                        workHours = ((ResolvedIterationPlan) plan).getWorkHourDefinitions(owner);
                    }
                } else if (plan instanceof ResolvedPersonalPlan) {
                    workHours = ((ResolvedPersonalPlan) plan).getWorkHourDefinitions();
                }
            }
        }

        actions.add(new AssignPlanTargetAction(fSite, fViewModel, iteration, true, iteration.getLabel()));

        // Without work hours, for example when every selected item in an iteration plan is
        // unowned, only the plain target action is offered.
        if (workHours != null) {
            Date referenceTime = getPlan().getReferenceTime();

            ScheduleTime[] times = new ScheduleTime[] {
                    new ScheduleTime.LaterToday(referenceTime, workHours),
                    new ScheduleTime.Day(Messages.AssignActionFactory_PLAN_FOR_TOMORROW, 1, referenceTime, workHours),
                    new ScheduleTime.DayWithDayLabel(2, referenceTime, workHours),
                    new ScheduleTime.Weeks(Messages.AssignActionFactory_PLAN_FOR_LATER_THIS_WEEK, 0, 1, referenceTime, workHours),
                    new ScheduleTime.Weeks(Messages.AssignActionFactory_PLAN_FOR_NEXT_WEEK, 1, 1, referenceTime, workHours),
                    new ScheduleTime.Weeks(Messages.AssignActionFactory_PLAN_FOR_IN_TWO_WEEKS, 2, 2, referenceTime, workHours),
                    new ScheduleTime.Weeks(Messages.AssignActionFactory_PLAN_FOR_IN_ONE_MONTH, 4, 4, referenceTime, workHours),
                    new ScheduleTime.Future(Messages.AssignActionFactory_PLAN_FOR_FUTURE, 5, referenceTime, workHours)
            };

            // Each schedule time except the first is linked to the one before it in this fixed
            // order.
            for (int i = 0; i < times.length; i++) {
                ScheduleTime time = times[i];
                if (i > 0) {
                    time.setPrevious(times[i - 1]);
                }
                actions.add(new SchedulePlanItemAction(fSite, fViewModel, time, iteration));
            }
        }

        return addToMenu(actions, menu, needsSeparator);
    }

    /**
     * Pairs a preparation job with the UI job that fills the menu. shouldSchedule skips
     * preparation when the plan already has the attributes prepared. The plan is read from the
     * view model when the job runs, not when the menu is built.
     */
    private void addDeferredContributionItem(final MenuManager menu, final Collection<IPlanningAttributeIdentifier> dependantAttributes, UIJob runAfter) {
        Job runBefore =
            new FoundationJob(menu.getMenuText()) {
                    @Override
                    public boolean shouldSchedule() {
                        return !getPlan().isPrepared(dependantAttributes);
                    }

                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                        getPlan().prepare(getPlan(), dependantAttributes, monitor);
                        return Status.OK_STATUS;
                    }
                };
        menu.add(new DeferredContributionItem(runBefore, runAfter));
    }

    /**
     * Worked example: with needsSeparator true and actions [disabled, enabled, enabled], the first
     * is skipped and the flag stays set. The second is added after a separator, which clears the
     * flag, and the third is added plainly. The method returns true.
     */
    private boolean addToMenu(List<PlanViewModelAction<?>> actions, IMenuManager menu, boolean needsSeparator) {
        boolean result = false;
        for (PlanViewModelAction<?> action : actions) {
            boolean wasAdded = addToMenu(action, menu, needsSeparator);
            needsSeparator &= !wasAdded;
            result |= wasAdded;
        }
        return result;
    }

    private boolean addToMenu(PlanViewModelAction<?> action, IMenuManager menu, boolean needsSeparator) {
        // update() runs before the enablement check, so enablement and the checked state reflect
        // the current selection.
        action.update();
        if (action.isEnabled()) {
            if (needsSeparator) {
                menu.add(new Separator());
            }
            menu.add(action);
            return true;
        }
        return false;
    }

    private ResolvedPlan getPlan() {
        return fViewModel.getInput();
    }
}
