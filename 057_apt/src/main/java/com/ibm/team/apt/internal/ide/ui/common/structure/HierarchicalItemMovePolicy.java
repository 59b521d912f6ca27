/*
 * Supports dragging and dropping, indenting, outdenting, moving up and down, and adding siblings
 * for plan items in an outline where plan items nest under other plan items and under group
 * elements. The can* and validateDrop checks only read the outline, through a read runnable and an
 * EntryNavigator. The mutating methods run inside updateModel: they change the plan element tree
 * with moveTo and adopt, find the element's new primary entry, and place it with
 * updateAccessor.move. Revealing, selecting, restoring expansion and restarting the text editor
 * are deferred with executeAfterUpdate, because the new entries only settle once the update
 * finishes. preservingEditor wraps the indent and move operations so that an active edit on the
 * moving entry resumes on its new entry.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.SiblingInitializer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ITextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.progress.IProgressService;

/**
 * Move policy for hierarchical plans: plan items can become children of other plan items, and at
 * the top level they sit inside group elements.
 */
public class HierarchicalItemMovePolicy extends ItemMovePolicy {
	/**
	 * Checks every selected source against the target and returns the requested location only if
	 * each source passes and at least one source produced a valid adoption. The first failing
	 * source stops the loop and yields None. For example, selecting a contributor together with a
	 * work item gives None at once, because contributors are only accepted alone.
	 */
	@Override
	public DropLocation validateDrop(final IStructuredSelection sourceSelection, final OutlineEntry<?> targetEntry, final DropLocation location,
			DropTargetEvent event) {
		return targetEntry.getModel().readModel(new ModelReadRunnable<DropLocation, RuntimeException>() {
			@Override
			public DropLocation run(IOutlineModelReader readAccessor) throws RuntimeException {
				EntryNavigator n = readAccessor.getEntryNavigator(true);
				DropLocation result = location;
				// This flag stays false for sources that are neither contributors, work item
				// handles nor plan items, so such a selection yields None even though result is
				// never reset.
				boolean hasValidAdoptions = false;
				Object target = targetEntry.getElement();
				for (Object source : sourceSelection.toArray()) {
					// The project area check applies to every source before any type-specific
					// rule.
					if (isIncompatibleProjectArea(source, targetEntry)) {
						result = DropLocation.None;
					} else if (source instanceof IContributor) {
						// A contributor is only accepted when it is the sole selection and is
						// dropped Onto a plan item; drop then makes it the owner.
						if (isIncompatibleTeamRepository(source, targetEntry)) {
							result = DropLocation.None;
						} else if (sourceSelection.size() > 1) {
							result = DropLocation.None;
						} else if (target instanceof PlanItem && location == DropLocation.Onto) {
							hasValidAdoptions = true;
						} else {
							result = DropLocation.None;
						}
					} else if (source instanceof IWorkItemHandle) {
						// For Before and After, the source would become a sibling of the target,
						// so the target must be a plan item and its parent must be a group or a
						// plan item that accepts children.
						if (location != DropLocation.Onto) {
							if (!(target instanceof PlanItem)) {
								result = DropLocation.None;
							} else {
								Object parentElement = n.parentElement(targetEntry);
								boolean isParentGroup = parentElement instanceof GroupElement;
								boolean canHaveChildren = canHaveChildren(parentElement);
								if (isParentGroup || canHaveChildren) {
									// Rejects placing a work item inside its own subtree: the
									// check walks up from the would-be parent comparing item ids,
									// so an item can never become its own descendant.
									if (canHaveChildren && isWorkItemParentOfTarget((IWorkItemHandle) source, (PlanItem) parentElement)) {
										result = DropLocation.None;
									} else {
										// Determine the sibling sited at the dropped location in its new environment
										Object nextSibling;
										// Before looks at the predecessor and After at the
										// successor, which is the neighbour the dropped item would
										// sit next to.
										if (location == DropLocation.Before) {
											nextSibling = n.predecessor(targetEntry);
										} else {
											nextSibling = n.successor(targetEntry);
										}

										// If the sibling is null, then the work item can be adopted by the parent's group element, or the parent's parent
										// Otherwise, if the sibling is not a plan item, then the work item cannot be adopted
										// Otherwise, if the work item and the next sibling do not represent the same work item, then the work item can be adopted by the new
										// parent
										// Otherwise, the work item cannot be adopted by the new parent as it would cause duplication with the next sibling
										if (nextSibling == null
												|| (nextSibling instanceof PlanItem && !((IWorkItemHandle) source).sameItemId(((PlanItem) nextSibling).getWorkItemHandle()))) {
											// If the neighbour exists but is not a plan item, or
											// stands for the same work item, the flag stays false
											// and this source adds no valid adoption without
											// marking the drop as None.
											hasValidAdoptions = true;
										}
									}
								}
							}
						} else {
							// For Onto, a plan item target must accept children and must not be
							// the source or one of its descendants; any target that is not a plan
							// item passes.
							if (target instanceof PlanItem && !canHaveChildren(target)) {
								result = DropLocation.None;
							} else if (target instanceof PlanItem && isWorkItemParentOfTarget((IWorkItemHandle) source, (PlanItem) target)) {
								result = DropLocation.None;
							} else {
								hasValidAdoptions = true;
							}
						}
					} else if (source instanceof PlanItem) {
						// Plan item sources follow the same rules as work item handles, except
						// that progress plan items are refused and comparisons use the source's
						// own work item handle with sameItemId.
						if (((PlanItem) source).isProgressPlanItem()) {
							// Progress plan items cannot be dropped
							result = DropLocation.None;
						} else if (location != DropLocation.Onto) {
							if (!(target instanceof PlanItem)) {
								result = DropLocation.None;
							} else {
								Object parentElement = n.parentElement(targetEntry);
								boolean isParentGroup = parentElement instanceof GroupElement;
								boolean canHaveChildren = canHaveChildren(parentElement);
								if (isParentGroup || canHaveChildren) {
									if (canHaveChildren && isPlanItemParentOfTarget((PlanItem) source, (PlanItem) parentElement)) {
										result = DropLocation.None;
									} else {
										// Determine the sibling sited at the dropped location in its new environment
										Object nextSibling;
										if (location == DropLocation.Before) {
											nextSibling = n.predecessor(targetEntry);
										} else {
											nextSibling = n.successor(targetEntry);
										}

										// If the sibling is null, then the work item can be adopted by the parent's group element, or the parent's parent
										// Otherwise, if the sibling is not a plan item, then the work item cannot be adopted
										// Otherwise, if the work item and the next sibling do not represent the same work item, then the work item can be adopted by the new
										// parent
										// Otherwise, the work item cannot be adopted by the new parent as it would cause duplication with the next sibling
										if (nextSibling == null
												|| (nextSibling instanceof PlanItem && !((PlanItem) source).getWorkItemHandle().sameItemId(
														((PlanItem) nextSibling).getWorkItemHandle()))) {
											hasValidAdoptions = true;
										}
									}
								}
							}
						} else {
							if (target instanceof PlanItem && !canHaveChildren(target)) {
								result = DropLocation.None;
							} else if (target instanceof PlanItem && isPlanItemParentOfTarget((PlanItem) source, (PlanItem) target)) {
								result = DropLocation.None;
							} else {
								hasValidAdoptions = true;
							}
						}
					}

					// Look for a violation of the policy
					if (result == DropLocation.None) {
						break;
					}
				}

				// Example: one work item dropped After a plan item whose successor is the same
				// work item leaves the flag false, so None is returned even though result still
				// equals After.
				return hasValidAdoptions ? result : DropLocation.None;
			}
		});
	}

	/**
	 * A lone contributor is applied directly as the owner of the target item. Any other selection
	 * goes through doResolveAndDrop, whose attribute setter calls doDrop for each resolved plan
	 * item.
	 */
	@Override
	public boolean drop(final IStructuredSelection sourceSelection, final OutlineEntry<?> targetEntry, final DropLocation location, DropTargetEvent event,
			IProgressService progressService) {
		// Resolved before branching because the anonymous setter below needs it as a final local.
		final ResolvedPlan plan = getPlan(targetEntry);

		if (sourceSelection.size() == 1 && sourceSelection.getFirstElement() instanceof IContributor) {
			IContributor contributor = (IContributor) sourceSelection.getFirstElement();
			// validateDrop only approves a lone contributor Onto a plan item, so this holds for
			// any drop it approved.
			Assert.isTrue(targetEntry.getElement() instanceof PlanItem);
			((PlanItem) targetEntry.getElement()).setOwner(contributor);
			return true;
		} else {
			boolean result = doResolveAndDrop(sourceSelection, new IPlanItemAttributeSetter() {
				public String getWorkItemTypeIdentifier() {
					return null;
				}

				public void setAttributes(final PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
					doDrop(plan, targetEntry, location, planItem, monitor);
				}
			}, getViewModel(targetEntry), event, progressService);

			// After a successful drop, the group that encloses the target is looked up so that the
			// dropped sources can be selected within that group.
			if (result) {
				final OutlineEntry<GroupElement> groupEntry = targetEntry.getModel().readModel(new ModelReadRunnable<OutlineEntry<GroupElement>, RuntimeException>() {
					@Override
					public OutlineEntry<GroupElement> run(IOutlineModelReader readAccessor) throws RuntimeException {
						return readAccessor.getEntryNavigator(true).parentEntryOfType(targetEntry, GroupElement.class);
					}
				});

				doSelect(sourceSelection, groupEntry);
			}

			return result;
		}
	}

	/**
	 * Indenting makes the entry a child of the entry just before it, so a preceding plan item is
	 * required. isPlanItemInPrimaryGroup gates all four move checks in the same way.
	 */
	@Override
	public boolean canIncreaseIndent(final OutlineEntry<?> entry) {
		if (!isPlanItemInPrimaryGroup(entry)) {
			return false;
		}

		return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
				Object previous = readAccessor.getEntryNavigator(true).predecessor(entry);
				return (previous instanceof PlanItem);
			}
		}).booleanValue();
	}

	@Override
	public void increaseIndent(final OutlineEntry<?> entry) {
		// Moves the element under its predecessor plan item; the element's entry is replaced, so
		// the new primary entry is looked up instead of reusing the old one.
		final PlanViewModel viewModel = getViewModel(entry);
		viewModel.updateModel(new ModelUpdateRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IOutlineModelUpdater updateAccessor) throws RuntimeException {
				preservingEditor((OutlineEntry) entry, updateAccessor, new PreservingEditorRunnable() {
					@Override
					public OutlineEntry<PlanElement> run(OutlineEntry<PlanElement> entry, final IOutlineModelUpdater updateAccessor) {
						PlanElement planElement = entry.getElement();
						EntryNavigator n = updateAccessor.getEntryNavigator(true);
						// Taken before the move because afterwards the old entry no longer
						// reflects the element's place; it is applied to the new entry once the
						// update ends.
						final OutlineModel.ExpansionHull expansionHull = viewModel.getExpansionHull(entry);

						OutlineEntry<?> predecessorEntry = n.predecessorEntry(entry);
						OutlineEntry<PlanElement> newPrimaryEntry = null;
						// If the predecessor is no longer a plan item, nothing moves and null is
						// returned, so preservingEditor does not restart the editor and the
						// deferred runnable does nothing.
						if (EntryUtils.isType(predecessorEntry, PlanItem.class)) {
							PlanItem newParentItem = (PlanItem) predecessorEntry.getElement();
							planElement.moveTo(newParentItem);

							newPrimaryEntry = n.findPrimaryEntry(planElement);
						}

						// Restore the expansion hull on the new primary entry and reveal that entry AFTER the model is updated
						final OutlineEntry<PlanElement> finalNewPrimaryEntry = newPrimaryEntry;
						// Deferred because the new primary entry can only be expanded, revealed
						// and selected after the model update has completed.
						updateAccessor.executeAfterUpdate(new Runnable() {
							@Override
							public void run() {
								if (finalNewPrimaryEntry != null) {
									viewModel.setExpansionHull(finalNewPrimaryEntry, expansionHull);
									viewModel.revealEntry(finalNewPrimaryEntry);
									viewModel.setSelectedEntry(finalNewPrimaryEntry);
								}
							}
						});

						return finalNewPrimaryEntry;
					}
				});
				return null;
			}
		});
	}

	/**
	 * Outdenting requires the entry to sit under a plan item, and progress plan items may never be
	 * outdented.
	 */
	@Override
	public boolean canDecreaseIndent(final OutlineEntry<?> entry) {
		if (!isPlanItemInPrimaryGroup(entry)) {
			return false;
		}

		return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
				final EntryNavigator n = readAccessor.getEntryNavigator(true);
				return !((PlanItem) entry.getElement()).isProgressPlanItem() && (EntryUtils.isType(n.parentEntry(entry), PlanItem.class));
			}
		}).booleanValue();
	}

	/**
	 * Moves the item to its grandparent, directly after its former parent, and makes the following
	 * siblings its children so the visual order is kept. Example: parent P with children A, B, C;
	 * outdenting B puts B right after P and turns C into B's child, while A stays under P.
	 */
	@Override
	public void decreaseIndent(final OutlineEntry<?> entry) {
		final PlanViewModel viewModel = getViewModel(entry);
		viewModel.updateModel(new ModelUpdateRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IOutlineModelUpdater updateAccessor) throws RuntimeException {
				preservingEditor((OutlineEntry) entry, updateAccessor, new PreservingEditorRunnable() {
					@Override
					public OutlineEntry<? extends PlanElement> run(OutlineEntry<PlanElement> entry, final IOutlineModelUpdater updateAccessor) {
						PlanElement planElement = entry.getElement();
						EntryNavigator n = updateAccessor.getEntryNavigator(true);
						final OutlineModel.ExpansionHull expansionHull = viewModel.getExpansionHull(entry);

						// New parent will be the grandparent, and index for the item will be one past the current parent
						OutlineEntry<?> newParentEntry = n.parentEntry(entry, 2);
						// Read before any move, while the navigator still reflects the current
						// tree.
						final int targetIndex = n.index(n.parentEntry(entry)) + 1;

						// Collected before moveTo, because once the element moves its entry no
						// longer has these successors.
						List<PlanElement> siblingsToMove = new ArrayList<PlanElement>();
						OutlineEntry<?> candidateEntry = n.successorEntry(entry);
						while (candidateEntry != null) {
							// Successor entries that are not plan elements are skipped and stay
							// where they are.
							if (EntryUtils.isType(candidateEntry, PlanElement.class)) {
								siblingsToMove.add(((PlanElement) candidateEntry.getElement()));
							}
							candidateEntry = n.successorEntry(candidateEntry);
						}

						// A group is not a plan element, so when the grandparent is a group the
						// element is attached to the plan itself.
						if (EntryUtils.isType(newParentEntry, PlanElement.class)) {
							planElement.moveTo((PlanElement) newParentEntry.getElement());
						} else if (EntryUtils.isType(newParentEntry, GroupElement.class)) {
							planElement.moveTo(planElement.getPlan());
						}

						final OutlineEntry<PlanElement> primaryEntry = n.findPrimaryEntry(planElement);

						Assert.isTrue(primaryEntry != null && n.parentEntry(primaryEntry) == newParentEntry);
						if (primaryEntry != null) {
							// Placing the entry at targetIndex puts it directly after its former
							// parent among the grandparent's children.
							updateAccessor.move(primaryEntry, targetIndex);
						}

						// Done after the element is placed so that the collected siblings become
						// its children in their original order.
						for (PlanElement siblingToMove : siblingsToMove) {
							siblingToMove.moveTo(planElement);
						}

						// Reveal the new primary entry AFTER the model is updated
						updateAccessor.executeAfterUpdate(new Runnable() {
							@Override
							public void run() {
								viewModel.setExpansionHull(primaryEntry, expansionHull);
								viewModel.revealEntry(primaryEntry);
								viewModel.setSelectedEntry(primaryEntry);
							}
						});

						return primaryEntry;
					}
				});
				return null;
			}
		});
	}

	/**
	 * Allowed unless the entry is the first child of something other than a plan item; the first
	 * child of a plan item can still move up by leaving its parent.
	 */
	@Override
	public boolean canMoveUp(final OutlineEntry<?> entry) {
		if (!isPlanItemInPrimaryGroup(entry)) {
			return false;
		}

		return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
			public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
				final EntryNavigator n = readAccessor.getEntryNavigator(true);
				if (!n.isFirst(entry) || EntryUtils.isType(n.parentEntry(entry), PlanItem.class)) {
					return true;
				} else {
					return false;
				}
			}
		}).booleanValue();
	}

	/**
	 * Handles three situations: swapping with a preceding plan element, leaving a plan item parent
	 * to sit before it, or crossing into the nearest preceding group. The returned entry, if any,
	 * is revealed and selected after the update.
	 */
	@Override
	public void moveUp(final OutlineEntry<?> entry) {
		final PlanViewModel viewModel = getViewModel(entry);
		viewModel.updateModel(new ModelUpdateRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IOutlineModelUpdater updateAccessor) throws RuntimeException {
				final OutlineEntry<? extends PlanElement> toReveal = preservingEditor((OutlineEntry) entry, updateAccessor, new PreservingEditorRunnable() {
					@Override
					public OutlineEntry<? extends PlanElement> run(OutlineEntry<PlanElement> entry, final IOutlineModelUpdater updateAccessor) {
						PlanItem planItem = (PlanItem) entry.getElement();
						final EntryNavigator n = updateAccessor.getEntryNavigator(true);

						// Case I - Simple re-ordering
						// Predecessor is a element, so reorder
						OutlineEntry<?> predecessorEntry = n.predecessorEntry(entry);
						// Moving to the predecessor's index puts the entry before its predecessor.
						if (EntryUtils.isType(predecessorEntry, PlanElement.class)) {
							updateAccessor.move(entry, n.index(predecessorEntry));
							return entry;
						} else {
							OutlineEntry<?> parentEntry = n.parentEntry(entry, 1);
							OutlineEntry<?> grandParentEntry = n.parentEntry(entry, 2);

							// Case II - New parent will be the grandparent, and index for the item will be the current parent's index
							if (EntryUtils.isType(parentEntry, PlanElement.class)) {
								// The parent's index is taken so the item lands just before its
								// former parent. Example: grandparent children [X, P] with P at
								// index 1; moving P's first child up places it at index 1, ahead
								// of P.
								int newIndex = n.index(parentEntry);

								if (EntryUtils.isType(grandParentEntry, PlanElement.class)) {
									planItem.moveTo((PlanElement) grandParentEntry.getElement());
								} else if (EntryUtils.isType(grandParentEntry, GroupElement.class)) {
									planItem.moveTo(planItem.getPlan());
								}

								OutlineEntry<PlanItem> primaryEntry = n.findPrimaryEntry(planItem);
								Assert.isTrue(primaryEntry != null && n.parentEntry(primaryEntry) == grandParentEntry);
								updateAccessor.move(primaryEntry, newIndex);
								return primaryEntry;
							} else {
								OutlineEntry<GroupElement> newGroupEntry = null;
								if (EntryUtils.isType(predecessorEntry, GroupElement.class)) {
									// Case III - New group will be the predecessor groups, and index will be the last index of that group
									newGroupEntry = (OutlineEntry<GroupElement>) predecessorEntry;
								} else if (EntryUtils.isType(parentEntry, GroupElement.class)) {
									// Case 0 - Look for a group among the predecessors of the parent group
									predecessorEntry = n.predecessorEntry(parentEntry);
									// Walks backwards over the siblings before the parent group
									// and stops at the first group; plan items in between are
									// skipped.
									while (predecessorEntry != null) {
										if (EntryUtils.isType(predecessorEntry, GroupElement.class)) {
											newGroupEntry = (OutlineEntry<GroupElement>) predecessorEntry;
											break;
										}

										predecessorEntry = n.predecessorEntry(predecessorEntry);
									}

									// If a group was found in Case 0, walk down to the last groups that are contained within that group; new parent
									// group will be the last group in that group
									// Otherwise (instead of Case 0), it is possible to reparent the work item under the grandparent if it is a group
									// Otherwise, there is no where to go
									if (newGroupEntry != null) {
										OutlineEntry<GroupElement> lastChildGroup;
										// Descends into the last nested group repeatedly so the
										// item lands in the group shown immediately above it.
										while ((lastChildGroup = EntryUtils.lastEntryOfType(n.childEntries(newGroupEntry), GroupElement.class)) != null) {
											newGroupEntry = lastChildGroup;
										}
									} else if (newGroupEntry == null && EntryUtils.isType(grandParentEntry, GroupElement.class)) {
										// Case IV - Move the work item to the grandparent group
										newGroupEntry = (OutlineEntry<GroupElement>) grandParentEntry;
									}
								}

								// No group to move into, so nothing changes and no entry is
								// revealed or re-edited.
								if (newGroupEntry == null) {
									return null;
								}
								GroupElement groupElement = newGroupEntry.getElement();

								// Determine the index; find the last plan element, then add one for the next index
								int index = n.index(EntryUtils.lastEntryOfType(n.childEntries(newGroupEntry), PlanElement.class));

								// Move to plan and adopt
								planItem.moveTo(planItem.getPlan());
								// The item is first attached to the plan root and then adopted by
								// the target group, which must give it a primary entry under
								// newGroupEntry, as the assertion checks.
								groupElement.adopt(planItem, newGroupEntry, new NullProgressMonitor());

								OutlineEntry<PlanItem> primaryEntry = n.findPrimaryEntry(planItem);
								Assert.isTrue(primaryEntry != null && n.parentEntry(primaryEntry) == newGroupEntry);
								// An index of -1 is taken to mean the group has no plan element,
								// so the item goes to position 0; otherwise it goes one past the
								// last plan element, for example index 2 becomes 3.
								updateAccessor.move(primaryEntry, (index != -1) ? index + 1 : 0);
								return primaryEntry;
							}
						}
					}
				});

				// Only an actual move produces an entry to reveal and select.
				if (toReveal != null) {
					updateAccessor.executeAfterUpdate(new Runnable() {
						@Override
						public void run() {
							viewModel.revealEntry(toReveal);
							viewModel.setSelectedEntry(toReveal);
						}
					});
				}
				return null;
			}
		});
	}

	/**
	 * Only entries that are not last among their siblings qualify; there is no exception here for
	 * children of plan items.
	 */
	@Override
	public boolean canMoveDown(final OutlineEntry<?> entry) {
		if (!isPlanItemInPrimaryGroup(entry)) {
			return false;
		}

		return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
			public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
				final EntryNavigator n = readAccessor.getEntryNavigator(true);
				if (!n.isLast(entry)) {
					return true;
				} else {
					return false;
				}
			}
		}).booleanValue();
	}

	/**
	 * Mirror of moveUp: swapping with a following plan element, leaving a plan item parent to sit
	 * after it, or crossing into the nearest following group, where the item becomes the first
	 * plan element.
	 */
	@Override
	public void moveDown(final OutlineEntry<?> entry) {
		final PlanViewModel viewModel = getViewModel(entry);
		viewModel.updateModel(new ModelUpdateRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IOutlineModelUpdater updateAccessor) throws RuntimeException {
				final OutlineEntry<? extends PlanElement> toReveal = preservingEditor((OutlineEntry) entry, updateAccessor, new PreservingEditorRunnable() {
					@Override
					public OutlineEntry<? extends PlanElement> run(OutlineEntry<PlanElement> entry, final IOutlineModelUpdater updateAccessor) {
						PlanItem planItem = (PlanItem) entry.getElement();
						EntryNavigator n = updateAccessor.getEntryNavigator(true);

						// Case I - Simple re-ordering
						// Successor is a element, so reorder
						OutlineEntry<?> successorEntry = n.successorEntry(entry);
						if (EntryUtils.isType(successorEntry, PlanElement.class)) {
							// Moving to one past the successor's index places the entry after its
							// successor.
							updateAccessor.move(entry, n.index(successorEntry) + 1);
							return entry;
						} else {
							OutlineEntry<?> parentEntry = n.parentEntry(entry, 1);
							OutlineEntry<?> grandParentEntry = n.parentEntry(entry, 2);

							// Case II - New parent will be the grandparent, and index for the item will be one past the current parent's index
							if (EntryUtils.isType(parentEntry, PlanElement.class)) {
								// One past the parent's index so the item lands directly after its
								// former parent under the grandparent.
								int newIndex = n.index(parentEntry) + 1;

								if (EntryUtils.isType(grandParentEntry, PlanElement.class)) {
									planItem.moveTo((PlanElement) grandParentEntry.getElement());
								} else if (EntryUtils.isType(grandParentEntry, GroupElement.class)) {
									planItem.moveTo(planItem.getPlan());
								}

								OutlineEntry<PlanItem> primaryEntry = n.findPrimaryEntry(planItem);
								Assert.isTrue(primaryEntry != null && n.parentEntry(primaryEntry) == grandParentEntry);
								updateAccessor.move(primaryEntry, newIndex);
								return primaryEntry;
							} else {
								OutlineEntry<GroupElement> newGroupEntry = null;
								if (EntryUtils.isType(successorEntry, GroupElement.class)) {
									// Case III - New group will be the successor groups, and index will be the first index of that group
									newGroupEntry = (OutlineEntry<GroupElement>) successorEntry;
								} else {
									// Case 0 - Look for a group among the successors of the parent groups, walking up the tree
									while (newGroupEntry == null && EntryUtils.isType(parentEntry, GroupElement.class)) {
										successorEntry = n.successorEntry(parentEntry);
										while (successorEntry != null) {
											if (EntryUtils.isType(successorEntry, GroupElement.class)) {
												newGroupEntry = (OutlineEntry<GroupElement>) successorEntry;
												break;
											}
											successorEntry = n.successorEntry(successorEntry);
										}

										parentEntry = n.parentEntry(parentEntry);
									}
								}

								// No following group exists at any level, so nothing moves.
								if (newGroupEntry == null) {
									return null;
								}
								GroupElement groupElement = newGroupEntry.getElement();

								// Determine the index; find the first plan element
								int index = n.index(EntryUtils.firstEntryOfType(n.childEntries(newGroupEntry), PlanElement.class));

								// Move to plan and adopt
								planItem.moveTo(planItem.getPlan());
								groupElement.adopt(planItem, newGroupEntry, new NullProgressMonitor());

								OutlineEntry<PlanItem> primaryEntry = n.findPrimaryEntry(planItem);
								Assert.isTrue(primaryEntry != null && n.parentEntry(primaryEntry) == newGroupEntry);
								// The item goes before the group's first plan element, or to
								// position 0 when the index is -1.
								updateAccessor.move(primaryEntry, (index != -1) ? index : 0);
								return primaryEntry;
							}
						}
					}
				});

				if (toReveal != null) {
					updateAccessor.executeAfterUpdate(new Runnable() {
						@Override
						public void run() {
							viewModel.revealEntry(toReveal);
							viewModel.setSelectedEntry(toReveal);
						}
					});
				}
				return null;
			}
		});
	}

	/**
	 * Always true for plan item entries; Assert.isLegal throws for any other element.
	 */
	@Override
	public boolean canAddItemAbove(OutlineEntry<?> entry) {
		Assert.isLegal(entry.getElement() instanceof PlanItem);
		return true;
	}

	@Override
	public void addItemAbove(OutlineEntry<?> entry, String workItemType, IRunnableContext context) throws TeamRepositoryException {
		addSibling((OutlineEntry<PlanItem>) entry, workItemType, true, context);
	}

	/**
	 * Same contract as canAddItemAbove.
	 */
	@Override
	public boolean canAddItemBelow(OutlineEntry<?> entry) {
		Assert.isLegal(entry.getElement() instanceof PlanItem);
		return true;
	}

	@Override
	public void addItemBelow(OutlineEntry<?> entry, String workItemType, IRunnableContext context) throws TeamRepositoryException {
		addSibling((OutlineEntry<PlanItem>) entry, workItemType, false, context);
	}

	// ========================================================================
	// Helper Methods
	// ========================================================================

	private void addSibling(final OutlineEntry<PlanItem> entry, final String workItemType, final boolean above, IRunnableContext context)
			throws TeamRepositoryException {
		
		// Creates a new work item as a sibling of the entry: it gets the entry's parent element
		// (or the plan) as model parent, takes initial attributes from a nearby non-progress plan
		// item, and is adopted by the entry's enclosing group. successorEntry is the entry the new
		// item should precede.
		final ResolvedPlan plan = getPlan(entry);
		final PlanViewModel viewModel = (PlanViewModel) entry.getModel();
		viewModel.updateModel(new ModelUpdateRunnable<Void, TeamRepositoryException>() {
			@Override
			public Void run(IOutlineModelUpdater updateAccessor) throws TeamRepositoryException {
				EntryNavigator n = updateAccessor.getEntryNavigator(true);
				Object parentElement = n.parentElement(entry);
				
				// Computed inside the update because it walks the outline with the navigator.
				final PlanItem initializerSource = computeInitializerSource(entry, n);
								
				// Plan element is either parent as a element, or the plan itself
				final PlanElement modelParent = (parentElement instanceof PlanElement) ? (PlanElement) parentElement : plan;
				final OutlineEntry<GroupElement> groupEntry = n.parentEntryOfType(entry, GroupElement.class);
				OutlineEntry<? extends PlanElement> successorEntry = entry;
				
				// When adding below, the new item goes before the next plan element after the given entry, if any
				if(!above) {
					OutlineEntry<?> candidateEntry = n.successorEntry(entry);
					while (candidateEntry != null && !EntryUtils.isType(candidateEntry, PlanElement.class)) {
						candidateEntry = n.successorEntry(candidateEntry);
					}
					successorEntry = (OutlineEntry<? extends PlanElement>) candidateEntry;
				}

				addItem(viewModel, modelParent, new IPlanItemAttributeSetter() {
					public String getWorkItemTypeIdentifier() {
						return workItemType;
					}

					public void setAttributes(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {
						// Two units of work: one for copying attributes from the sibling and one
						// for adoption; when there is no initializer source the first unit is
						// never used, and done is always called in the finally block.
						monitor.beginTask(Messages.HierarchicalItemMovePolicy_JOB_INITIALIZE_WORKITEM, 2);
						try {
							if (initializerSource != null) {
								new SiblingInitializer(initializerSource).setAttributes(item, new SubProgressMonitor(monitor, 1));
							}

							// The new item is adopted by the group enclosing the entry it was
							// added next to.
							groupEntry.getElement().adopt(item, groupEntry, new SubProgressMonitor(monitor, 1));
						} finally {
							monitor.done();
						}

					}
				}, successorEntry, updateAccessor, context);
				return null;
			}
		});
	}

	/**
	 * Returns the entry's own plan item unless it is a progress plan item; in that case it walks
	 * up past progress plan item ancestors and returns the first ordinary plan item, or null once
	 * a non-plan-item is reached. Example: a progress item under another progress item under plan
	 * item X yields X.
	 */
	private PlanItem computeInitializerSource(final OutlineEntry<PlanItem> entry, EntryNavigator n) {
		PlanItem planItem = entry.getElement();
		if (!planItem.isProgressPlanItem()) {
			return planItem;
		}
		
		OutlineEntry<?> p = n.parentEntry(entry);
		while (EntryUtils.isType(p, PlanItem.class) && ((PlanItem)p.getElement()).isProgressPlanItem()) {
			p = n.parentEntry(p);
		}
		if (p.getElement() instanceof PlanItem) {
			return (PlanItem) p.getElement();
		} else {
			return null;
		}
	}

	/**
	 * Captures the state of the active text editor, runs the structural change, and when the moved
	 * entry was the one being edited and the change returned a new entry, restarts editing on the
	 * same field of that entry with the old text selection.
	 */
	private OutlineEntry<? extends PlanElement> preservingEditor(final OutlineEntry<PlanElement> entry, IOutlineModelUpdater updateAccessor,
			PreservingEditorRunnable code) {
		final PlanViewModel viewModel = getViewModel(entry);
		final PlanItemOutlineViewer viewer = (PlanItemOutlineViewer) viewModel.getViewer();
		final Outline outline = viewModel.getViewer().getOutline();

		// Get data from current editor session
		final AbstractTextEditor editor = outline.getCurrentTextEditor();
		boolean editingElementToBeIndented = false;
		String id = null;
		Point editorSelection = null;
		if (editor != null) {
			// Called before the structure changes, while the editor is still attached to the old
			// entry.
			outline.storeData();
			editorSelection = editor.getSelection();
			// True only when the editor is on the entry being moved; an edit on any other entry is
			// not restarted.
			editingElementToBeIndented = entry.equals(editor.getEntry());
			id = editor.getOwner().getId();
		}

		// Perform the operation
		final OutlineEntry<? extends PlanElement> newEntry = code.run(entry, updateAccessor);

		if (editingElementToBeIndented && newEntry != null) {
			final Point finalSelection = editorSelection;
			final String finalId = id;

			// Restart the edit session on the moved entry and restore the selection
			updateAccessor.executeAfterUpdate(new Runnable() {
				@Override
				public void run() {
					// Looked up inside the deferred runnable because the outline item for the new
					// entry exists only after the update.
					OutlineItem newItem = viewer.findOutlineItem(newEntry);
					PlanItemGadget content = (PlanItemGadget) newItem.getContent();
					// The stored owner id selects the summary or description field; any other id
					// yields a null owner.
					ITextEditor newEditor = (ITextEditor) outline.startEditSession(getOwner(content, finalId));
					newEditor.setSelection(finalSelection);
					viewer.startEditSession(newEntry);
				}
			});
		}
		return newEntry;
	}

	private interface PreservingEditorRunnable {
		public OutlineEntry<? extends PlanElement> run(OutlineEntry<PlanElement> movingEntry, IOutlineModelUpdater updateAccessor);
	}

	/**
	 * Maps an editor owner id to the matching text widget of the gadget; unknown ids return null.
	 */
	private GText getOwner(PlanItemGadget content, String id) {
		if ("summary".equals(id)) {
			return content.getSummary();
		} else if ("description".equals(id)) {
			return content.getDescription();
		}

		return null;
	}

	/**
	 * Walks from the target up through its plan item ancestors and returns true if any of them has
	 * the work item's id, meaning the work item is the target or one of its ancestors. The walk
	 * stops at the first parent that is not a plan item.
	 */
	private boolean isWorkItemParentOfTarget(IWorkItemHandle workItem, PlanItem target) {
		PlanElement subject = target;
		while (subject instanceof PlanItem) {
			if (((PlanItem) subject).getWorkItemHandle().getItemId().equals(workItem.getItemId())) {
				return true;
			}
			subject = subject.getParent();
		}
		return false;
	}

	/**
	 * Same walk as isWorkItemParentOfTarget, comparing with sameItemId against the source's work
	 * item handle.
	 */
	private boolean isPlanItemParentOfTarget(PlanItem source, PlanItem target) {
		PlanElement current = target;
		while (current instanceof PlanItem) {
			if (((PlanItem) current).getWorkItemHandle().sameItemId(source.getWorkItemHandle())) {
				return true;
			}
			current = current.getParent();
		}
		return false;
	}

	/**
	 * Anything other than a plan item, null included, cannot have children.
	 */
	private boolean canHaveChildren(Object target) {
		if (!(target instanceof PlanItem)) {
			return false;
		}

		return ((PlanItem) target).canHaveChildren();
	}

	/**
	 * Adopts the source item into the target's group, then either moves it under the target (Onto)
	 * or makes it a sibling of the target at the target's index, one further for After. Example:
	 * target at index 2 dropped After gives 3; if the sibling list has 3 entries the bound check
	 * fails and the item stays where moveTo put it.
	 */
	private boolean doDrop(final ResolvedPlan plan, final OutlineEntry<?> targetEntry, final DropLocation location, final PlanItem sourcePlanItem,
			final IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 2); //$NON-NLS-1$
		try {
			// Invariant
			Assert.isNotNull(sourcePlanItem);

			// At this point... we already know that it is safe to drop these work
			// items in this configuration
			Assert.isLegal(plan instanceof ResolvedIterationPlan);

			final PlanViewModel viewModel = getViewModel(targetEntry);
			Boolean result = viewModel.updateModel(new ModelUpdateRunnable<Boolean, RuntimeException>() {
				@Override
				public Boolean run(IOutlineModelUpdater updateAccessor) throws RuntimeException {
					EntryNavigator n = updateAccessor.getEntryNavigator(true);

					// Adopt the element to the group
					OutlineEntry<GroupElement> groupEntry = n.parentEntryOfType(targetEntry, GroupElement.class);
					// Without an enclosing group no adoption happens.
					if (groupEntry != null) {
						groupEntry.getElement().adopt(sourcePlanItem, groupEntry, new SubProgressMonitor(monitor, 1));
					}
					// If dropping "onto" a plan item, move it under that item
					if (location == DropLocation.Onto) {
						if (EntryUtils.isType(targetEntry, PlanItem.class)) { 
							sourcePlanItem.moveTo((PlanItem) targetEntry.getElement());
						}
					} else {
						// Read before moveTo, because the source joining the same sibling list can
						// shift the target's position.
						int newIndex = n.index(targetEntry);
						Object newParentElement = n.parentElement(targetEntry);
						sourcePlanItem.moveTo((newParentElement instanceof PlanElement) ? (PlanElement) newParentElement : plan);
						// The source's entry is searched inside the target's group subtree, and
						// the assertion checks that it became a sibling of the target.
						OutlineEntry<PlanItem> entry = n.findFirstEntryInSubtree(sourcePlanItem, groupEntry);
						Assert.isTrue(n.parentEntry(entry) == n.parentEntry(targetEntry));
						if (location == DropLocation.After) {
							newIndex++;
						}
						if ((newIndex >= 0) && (newIndex < n.siblingEntries(entry).size())) {
							updateAccessor.move(entry, newIndex);
						}
					}
					return Boolean.TRUE;
				}
			});
			return result.booleanValue();
		} finally {
			monitor.done();
		}
	}
}
