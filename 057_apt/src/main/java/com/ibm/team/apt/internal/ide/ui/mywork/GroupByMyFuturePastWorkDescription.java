/*
 * Groups plan items by their target iteration, showing only work that falls outside the plan's
 * planned iterations. The transformer admits each non-new, non-auxiliary item that has no target,
 * or whose target is missing from the planned iteration set. Each admitted item goes into one
 * IterationElement group built from its single TARGET structure value. The move policy lets work
 * items be dragged onto a group or an item, and adopts them into the nearest enclosing group. The
 * sorter puts open items before resolved ones. It orders iteration groups past, current, future
 * within one development line, by development line label across lines, and puts the group without
 * an iteration last.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.apt.internal.ide.ui.common.DropTarget;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.IterationElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.SortMode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class GroupByMyFuturePastWorkDescription extends GroupByDescription {
    /**
     * Priority first, then modified date. The list is unmodifiable because getSortModes hands this
     * one shared instance to every caller.
     */
    private static final List<SortMode> DEFAULT_SORT_MODES = Collections.unmodifiableList(Arrays.asList(new SortMode[] { SortMode.PRIORITY, SortMode.MODIFIED_DATE }));

	public static final String ID = "TARGET"; //$NON-NLS-1$
	
	public GroupByMyFuturePastWorkDescription() {
	    super(ID, Messages.GroupByMyFuturePastWorkDescription_LABEL);
	}
	
    @Override
    public PlanModelTransformer createModelTransformer(IAdaptable options) {
        return new IntervalGroupingTransformer();
    }
    
    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        return new IterationGroupingItemMovePolicy();
    }
    
	@Override
	public PartialViewerSorter createSorter() {
	    return new OpenClosedViewerSorter();
	}
	
	@Override
	public List<SortMode> getSortModes() {
	    return DEFAULT_SORT_MODES;
	}
	
	@Override
	public SortMode getDefaultSortMode() {
	    return SortMode.PRIORITY;
	}
	
    private static class IntervalGroupingTransformer extends AbstractJavaPlanModelTransformer {
    	/**
    	 * Snapshot of the plan's planned iterations, taken at the start of each refresh. It is
    	 * null when there is no plan, and then isElementIncluded rejects every item that has a
    	 * target.
    	 */
    	private ItemSet<IIteration> fPlannedIntervals;

        public IntervalGroupingTransformer() {
            // Structures elements by the TARGET attribute alone, so each element info carries
            // exactly one structure value, which getGroups asserts.
            super(Collections.singleton(PlanItem.TARGET));
        }

        @Override
        protected void onBeginRefresh() {
            ResolvedPlan plan = getPlan();
            // Read before delegating to the superclass, so the field already holds the current
            // plan's set for the rest of the refresh.
            fPlannedIntervals = plan != null ? plan.getPlannedIterations() : null;
            super.onBeginRefresh();
        }
        
        @Override
        protected Collection<GroupElement[]> getGroups(List<ElementInfo> elementInfoPath) {
            // Grouping has exactly one level, so the path always holds a single element info.
            Assert.isTrue(elementInfoPath.size() == 1);
            Object[] structureValues = elementInfoPath.get(0).getStructureValues();
            Assert.isLegal(structureValues.length == 1);
            Assert.isLegal(structureValues[0] == null || structureValues[0] instanceof IIteration);
            // The value may be null for an item with no target. That gives an IterationElement
            // without an iteration, which the sorter places last.
            IterationElement group = new IterationElement((IIteration)structureValues[0]);
            return Collections.singleton(new GroupElement[] { group });
        }
        
        @Override
        protected boolean isElementIncluded(PlanElement element) {
        	if (super.isElementIncluded(element) && element instanceof PlanItem) {
        		IIteration target = ((PlanItem)element).getTarget();
        		// Example: an item targeted at a planned iteration is rejected, and so is any new
        		// or auxiliary item. A normal item with no target is kept. A normal item targeted
        		// at an iteration outside a non-null planned set is also kept.
        		if (target != null && (fPlannedIntervals == null || fPlannedIntervals.contains(target)) || ((PlanItem)element).isNewItem() || ((PlanItem)element).isAuxiliaryPlanItem()) {
        			// items planned for a planned iteration, new items and auxiliary items are not shown here
        			return false;
        		}
        		return true;
        	}
        	return false;
        }
    }
    
	/**
	 * Decides whether a selection may be dropped onto a group or item, and adopts the dropped
	 * items into the target's group.
	 */
	static class IterationGroupingItemMovePolicy extends ItemMovePolicy {
		
		private IterationGroupingItemMovePolicy() {
		}
		
	    @Override
	    public DropLocation validateDrop(IStructuredSelection sourceSelection, DropTarget dropTarget) {
	    	// Starts as None and is set only by the kind of target. The method still returns None
	    	// unless at least one source counts as a valid adoption.
	    	DropLocation result = DropLocation.None;
	    	boolean hasValidAdoptions = false;
	    	
	    	Object target = dropTarget.getTargetEntry().getElement();
	    	IIteration targetIteration = null;

	    	if (target instanceof IterationElement) {
	    		// Dropping onto a group header targets that group's iteration, which is null for
	    		// the group of unplanned items.
	    		result = DropLocation.OntoUnderlayChildern;
	    		targetIteration = ((IterationElement)target).getIteration();
	    	} else
		    if (target instanceof PlanItem) {
	    		// Dropping onto an item targets that item's planned iteration.
	    		result = DropLocation.OntoParent;
	    		targetIteration = ((PlanItem)target).getTarget();
	    	}
	    	
	    	if (result != DropLocation.None) {
	    		for (Object source : sourceSelection.toArray()) {
	    			// One source from an incompatible project area sets the result to None, and
	    			// the check below then stops the loop, rejecting the whole drop.
	    			if (isIncompatibleProjectArea(source, dropTarget.getTargetEntry())) {
	    				// cannot drop anything from an incompatible project area
	    				result = DropLocation.None;
	    			} else
	    			if (source instanceof IWorkItemHandle) {
	    				// A bare handle is resolved through the plan. If that fails, it stays a
	    				// handle and falls to the else branch below, which accepts it as an
	    				// adoption.
	    				if (!(source instanceof IWorkItem)) {
	    					ResolvedPlan plan = getPlan(dropTarget.getTargetEntry());
	    					IWorkItem resolvedWorkItem = plan.getResolvedWorkItem((IWorkItemHandle)source);
	    					if (resolvedWorkItem != null) {
	    						source = resolvedWorkItem;
	    					}
	    				}
	    		
	    				if (source instanceof IWorkItem) {
	    			    	ResolvedPlan plan = getPlan(dropTarget.getTargetEntry());
	    					IWorkItem workItem = (IWorkItem)source;
	    					
	    					// A single closed work item in the selection invalidates the whole
	    					// drop.
	    					if (isClosed(workItem, plan)) {
	    						result = DropLocation.None;
	    					} else {
	    						if (!workItem.isPropertySet(IWorkItem.TARGET_PROPERTY)) {
	    							// work item not planned.
	    							hasValidAdoptions = true;
	    						} else {
	    							// work item is planned to a different iteration
	    							if (targetIteration != null && !targetIteration.sameItemId(workItem.getTarget())) {
	    								hasValidAdoptions = true; 
	    							} else {
	    								// work item is in a different group
	    								if (targetIteration == null && workItem.getTarget() != null) {
	    									hasValidAdoptions = true;
	    								} else {
	    									PlanItem planItem = plan.getPlanItem(workItem);
	    									if (planItem != null && planItem.isNewItem()) {
	    										hasValidAdoptions = true;
	    									}
	    								}
	    							}
	    						}
	    					}
	    				} else {
	    					hasValidAdoptions = true;
	    				}
	    			}
	    			if (result == DropLocation.None) {
	    				// incompatible drop. abort search for valid adoptions
	    				break;
	    			}
	    		}
	    	} 
	    	
	    	// A compatible target with no source that actually moves anywhere still yields None.
	    	return hasValidAdoptions ? result : DropLocation.None;
	    }

	    /**
	     * Only items belonging to the plan's project area are checked against the plan's workflow
	     * state groups. Items from another area, or with no project area set, are never treated as
	     * closed here.
	     */
	    private boolean isClosed(IWorkItem workItem, ResolvedPlan plan) {
	    	if (workItem.isPropertySet(IWorkItem.PROJECT_AREA_PROPERTY) && plan.getProjectAreaHandle().sameItemId(workItem.getProjectArea())) {
	    		if (plan.getCombinedWorkflowInfos().getStateGroup(workItem.getState2()) == 2) {
	    			return true;
	    		}
	    		return false;
	    	}
	    	return false;
	    }
	    
	    @Override
	    public boolean drop(IStructuredSelection sourceSelection, DropTarget dropTarget, IProgressService progressService) {
	    	final IViewEntry<?> targetEntry = dropTarget.getTargetEntry();
	    	// Finds the nearest GroupElement ancestor of the drop target inside a read access on
	    	// the model. The result may be null.
	    	IViewEntry<GroupElement> groupEntry = targetEntry.getModel().readModel(new IViewModelReadFunction<IViewEntry<GroupElement>,RuntimeException>() {
				@Override
				public IViewEntry<GroupElement> run(IViewModelReader readAccessor) throws RuntimeException {
					return readAccessor.getEntryNavigator(true).parentEntryOfType(targetEntry, GroupElement.class);
				}
			});
	    	
	    	// Final copy so the anonymous setter below can capture it.
	    	final IViewEntry<GroupElement> finalGroupEntry = groupEntry;
	    	boolean result = doResolveAndDrop(sourceSelection, new IPlanItemAttributeSetter() {
	    	    public String getWorkItemTypeIdentifier() {
	    	    	return null;
	    	    }
	    		public void setAttributes(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
	    			// The monitor is given one unit of work and is marked done in the finally
	    			// block, even when adopt throws.
	    			monitor.beginTask("", 1); //$NON-NLS-1$
	    			try {
		    			// Only unresolved items are adopted, and only when an enclosing group was
		    			// found.
		    			if (!planItem.isResolved() && finalGroupEntry != null) {
		    				finalGroupEntry.getElement().adopt(planItem, finalGroupEntry, new SubProgressMonitor(monitor,1));
		    			} 
	    			} finally {
	    				monitor.done();
	    			}
	    		}
	    	}, (PlanViewModel)targetEntry.getModel(), dropTarget.getEvent(), progressService);
	    	// After a successful drop, the dropped selection is selected within the group it was
	    	// adopted into.
	    	if (result && groupEntry!= null) {
	    		doSelect(sourceSelection, groupEntry);
	    	}
	    	return result;
	    }
	    
	    @Override
	    protected void itemAdded(PlanItem newPlanItem, OutlineItem newOutlineItem) {
	    	// when adopting a new item, open it, so we see its details
	    	if (newOutlineItem instanceof MyWorkOutlineItem) {
	    		((MyWorkOutlineItem)newOutlineItem).setShowDetails(true);
	    	}
	    	// The editor opens in the active page of the active workbench window.
	    	IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	    	// open the work item's editor, too
	    	WorkItemUI.open(activePage, newPlanItem.getWorkItemHandle());
	    }
	}
	
 	/**
 	 * Sorts open items ahead of resolved ones, and orders iteration groups by their place in time
 	 * and by development line.
 	 */
 	private static class OpenClosedViewerSorter extends PartialViewerSorter {
 		/**
 		 * Maps unresolved to 0 and resolved to 1. For example, an open item compared with a
 		 * resolved one gives 0 - 1 = -1, so the open item sorts first.
 		 */
 		private static final ElementComparer<PlanItem> fOpenClosedComparator = new ElementComparer<PlanItem>(PlanItem.class) {
 			@Override
 			public int compare(PlanItem o1, PlanItem o2) {
 				return (o1.isResolved() ? 1 : 0) - (o2.isResolved() ? 1 : 0);
 			}
 		};
 		
        public OpenClosedViewerSorter() {
            super(true);
            super.setItemComparator(null);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter#setItemComparator(com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter.ElementComparer)
         */
        @Override
        public void setItemComparator(ElementComparer<?> comparator) {
            // With no comparator given, only the open/closed order applies. Otherwise the
            // open/closed comparator is listed first in a composite, ahead of the given one.
            super.setItemComparator(comparator == null ? fOpenClosedComparator : new CompositeElementComparer(Arrays.<ElementComparer<?>>asList(fOpenClosedComparator, comparator)));
        }

        /* (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter#compare(int, com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
         */
        @Override
        public <T> int compare(int category, IViewEntry<T> e1, IViewEntry<T> e2, IViewModelReader readAccessor) {
            // Custom ordering applies only when both entries are iteration groups. Any other pair
            // goes to the superclass.
            if (EntryUtils.isType(e1, IterationElement.class) && EntryUtils.isType(e2, IterationElement.class)) {
                ResolvedPlan plan = ((PlanViewModel)e1.getModel()).getInput();
                IIteration i1 = ((IterationElement)e1.getElement()).getIteration();
                IIteration i2 = ((IterationElement)e2.getElement()).getIteration();
                if (i1 != null && i2 != null) {
                    if (i1.getDevelopmentLine().sameItemId(i2.getDevelopmentLine())) {
                        // same development line. determine the order in the hierarchy (past, current, future).
                        IterationHierarchy iterationHierarchy = plan.getDevelopmentLineIterationHierarchy(i1.getDevelopmentLine());
                        // The lists are checked in past, current, future order, and the first list
                        // that contains either iteration decides the result.
                        List<ItemList<IIteration>> iterations = new ArrayList<ItemList<IIteration>>();
                        iterations.add(iterationHierarchy.getAllPastIterations());
                        iterations.add(iterationHierarchy.getAllCurrentIterations());
                        iterations.add(iterationHierarchy.getAllFutureIterations());
                        for (ItemList<IIteration> sortedIterations : iterations) {
                            int index1 = sortedIterations.indexOf(i1);
                            int index2 = sortedIterations.indexOf(i2);
                            if (index1 == -1 && index2 == -1) {
                                continue;
                            }
                            if (index1 != -1 && index2 != -1) {
                                // Both are in the same list, so their positions decide. For
                                // example, current-list indexes 3 and 1 give 2, and i1 sorts after
                                // i2.
                                return index1 - index2;
                            }
                            // Only one is in this list, so that one sorts first. For example, i1
                            // in the past list and i2 only in the future list gives 0 - 1 = -1.
                            return (index1 != -1 ? 0 : 1) - (index2 != -1 ? 0 : 1);
                        }
                    } else {
                        // different development lines. get them and sort by label.
                        IDevelopmentLine dl1 = plan.getResolvedDevelopmentLine(i1.getDevelopmentLine());
                        IDevelopmentLine dl2 = plan.getResolvedDevelopmentLine(i2.getDevelopmentLine());
                        if (dl1 != null && dl2 != null) {
                            return CollatorCache.getInstance().compare(dl1.getLabel(), dl2.getLabel());
                        }
                    }
                    // Fallback for iterations found in none of the three lists, or for development
                    // lines that could not be resolved.
                    return ((GroupElement)e1.getElement()).compareTo((GroupElement)e2.getElement());
                }
                // Exactly one or both iterations are null. The group without an iteration sorts
                // last, and two such groups compare equal.
                return ((i1 == null? 1 : 0) - (i2 == null? 1 : 0));
            }
            return super.compare(category, e1, e2, readAccessor);
        }
    }
}
