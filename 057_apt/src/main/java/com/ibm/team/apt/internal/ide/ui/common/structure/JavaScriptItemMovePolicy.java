/*
 * Routes outline move, indent and create commands through up to three script handlers: the view
 * mode, the group provider and the entry sorter. Each operation builds a script request object,
 * asks every configured handler whether it agrees, and acts only if no handler refuses and at
 * least one handler answered. Keyboard moves use a Strategy to work out a target entry and a drop
 * location inside a view-model read or update pass, then reuse the same vote. When the outline is
 * in custom sort mode, moves flag the plan's auxiliary data as changed. New items are created in a
 * runnable context, then selected and opened for summary editing.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.LegacyHelper;
import com.ibm.team.apt.internal.ide.ui.common.DropTarget;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewer;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineItem;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.GroupProviderProxy;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ScriptableSorter;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ViewModeTransformerProxy;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ITextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.progress.IProgressService;

public class JavaScriptItemMovePolicy extends ItemMovePolicy {

	/**
	 * The work that preservingEditor wraps. It returns the entry the open text editor should move
	 * to after the update, or null to leave the editor closed.
	 */
	private interface PreservingEditorRunnable {
		IViewEntry<? extends PlanElement> run(IViewEntry<PlanElement> entry, IViewModelUpdater updateAccessor);
	}
	
	/**
	 * Targets the moved entry itself with Demote. Where the entry ends up is left to the handlers
	 * that accept the request.
	 */
	private static final class DemoteStrategy extends Strategy {
		private DemoteStrategy() {
			super();
		}

		@Override
		public void calculate(IViewEntry<?> entry, IViewModelReader readAccessor) {
			fTargetEntry = entry;
			fLocation = DropLocation.Demote;
		}
	}

	/**
	 * Finds the drop point one step below the entry. If the entry is the last child, the drop
	 * point can leave its parent, and it can step into the first slot of the next group.
	 */
	private static final class MoveDownStrategy extends Strategy {
		private MoveDownStrategy() {
			super();
		}

		@Override
		public void calculate(IViewEntry<?> entry, IViewModelReader readAccessor) {
			// Plan elements walk the full navigator. Any other entry walks a filtered navigator
			// that sees only visible entries of the moving element's class, so a group steps over
			// whole sibling groups rather than into their items.
			boolean isMovingPlanElement = EntryUtils.isType(entry, PlanElement.class);
			IViewModelNavigator n = readAccessor.getEntryNavigator(true);
			if (!isMovingPlanElement) {
				final Class<?> elementClass = entry.getElement().getClass();
				n = readAccessor.getFilterEntryNavigator(new IViewModelNavigator.IViewModelNavigatorFilter() {
					@Override
					public boolean select(IViewEntry<?> entry) {
						if (entry.isVisible() && elementClass.isInstance(EntryUtils.element(entry))) {
							return true;
						}
						return false;
					}
				});
			}
			fLocation = DropLocation.After;
			fTargetEntry = n.successorEntry(entry);
			// The entry is the last child. A plan element under a plan item stays there: the
			// target remains null, so canMove reports false. Otherwise the target becomes the
			// parent's successor, with location After.
			if (fTargetEntry == null) {
				IViewEntry<?> parentEntry = n.parentEntry(entry);
				if (!EntryUtils.isType(parentEntry, PlanItem.class) || !isMovingPlanElement) {
					fTargetEntry = n.successorEntry(parentEntry);
				}
			}
			// For example, an item that is last in group G1, with group G2 next, first targets G2.
			// It is then redirected to G2's first child with Before, so it becomes the first item
			// of G2. If G2 is empty, the target stays G2 with After.
			if (EntryUtils.isType(fTargetEntry, GroupElement.class) && isMovingPlanElement) {
				List<IViewEntry<?>> childEntries = n.childEntries(fTargetEntry);
				if (childEntries.size() > 0) {
					fTargetEntry = childEntries.get(0);
					fLocation = DropLocation.Before;
				}
			}
		}
	}

	/**
	 * The mirror of MoveDownStrategy. If the entry is the first child, it goes before its
	 * plan-element parent, or after the last child of the preceding group.
	 */
	private static final class MoveUpStrategy extends Strategy {
		private MoveUpStrategy() {
			super();
		}

		@Override
		public void calculate(IViewEntry<?> entry, IViewModelReader readAccessor) {
			boolean isMovingPlanElement = EntryUtils.isType(entry, PlanElement.class);
			IViewModelNavigator n = readAccessor.getEntryNavigator(true);
			if (!isMovingPlanElement) {
				final Class<?> elementClass = entry.getElement().getClass();
				n = readAccessor.getFilterEntryNavigator(new IViewModelNavigator.IViewModelNavigatorFilter() {
					@Override
					public boolean select(IViewEntry<?> entry) {
						if (entry.isVisible() && elementClass.isInstance(EntryUtils.element(entry))) {
							return true;
						}
						return false;
					}
				});
			}
			fLocation = DropLocation.Before;
			// A null predecessor means the entry is the first child.
			fTargetEntry = n.predecessorEntry(entry);
			if (fTargetEntry == null) {
				fTargetEntry = n.parentEntry(entry);
				// A plan element whose parent is a plan element keeps the parent as target with
				// Before, so it moves above its parent. Every other case targets the parent's
				// predecessor with After.
				if (!EntryUtils.isType(fTargetEntry, PlanElement.class) || !isMovingPlanElement) {
					fTargetEntry = n.predecessorEntry(fTargetEntry);
					if (EntryUtils.isType(fTargetEntry, GroupElement.class) && isMovingPlanElement) {
						// use the last child of the preceding group rather than the group itself
						List<IViewEntry<?>> childEntries = n.childEntries(fTargetEntry);
						if (childEntries.size() > 0) {
							fTargetEntry = childEntries.get(childEntries.size() - 1);
						}
					}
					fLocation = DropLocation.After;
				}
			}
		}
	}

	private static final class PromoteStrategy extends Strategy {
		private PromoteStrategy() {
			super();
		}

		@Override
		public void calculate(IViewEntry<?> entry, IViewModelReader readAccessor) {
			fTargetEntry = entry;
			fLocation = DropLocation.Promote;
		}
	}

	/**
	 * calculate writes its result into these two fields, and callers read them straight after.
	 * Each command creates a fresh strategy, so the fields are never shared between calls.
	 */
	private static abstract class Strategy {
		protected IViewEntry<?> fTargetEntry;
		protected DropLocation fLocation;
		
		public abstract void calculate(IViewEntry<?> entry, IViewModelReader readAccessor);
	}
	
	/**
	 * Wrapped so the script modules loaded here belong to this policy. The Move and Create modules
	 * must be loaded before ScriptUtilities can build the request classes they define.
	 */
	private IScriptEnvironment fScriptEnvironment;
	/**
	 * The three handler fields are optional and may stay null. getHandlers and getCreateHandlers
	 * include only those that are set, in the order view mode, group provider, sorter.
	 */
	protected ViewModeTransformerProxy fViewMode;
	protected GroupProviderProxy fGroupProvider;
	protected ScriptableSorter fEntrySorter;

	public JavaScriptItemMovePolicy(IScriptEnvironment scriptEnvironment) {
		fScriptEnvironment = new WrappedScriptEnvironment(scriptEnvironment);
		((IScriptingHelper) fScriptEnvironment.adapt(IScriptingHelper.class)).dojoRequire("com.ibm.team.apt.shared.ui.Move"); //$NON-NLS-1$
		((IScriptingHelper) fScriptEnvironment.adapt(IScriptingHelper.class)).dojoRequire("com.ibm.team.apt.shared.ui.Create"); //$NON-NLS-1$
	}

	public void setViewMode(ViewModeTransformerProxy viewMode) {
		fViewMode = viewMode;
	}

	public void setGroupProvider(GroupProviderProxy groupProvider) {
		fGroupProvider = groupProvider;
	}
	
	public void setEntrySorter(ScriptableSorter entrySorter) {
		fEntrySorter = entrySorter;
	}
	
	/**
	 * Runs inside one read pass and rejects the whole drop if any source is from an incompatible
	 * project area or is refused by the handlers. Work item handles are first resolved to plan
	 * items. A handle with no plan item skips the handler check but still counts as valid. An
	 * empty selection returns None.
	 */
	@Override
	public DropLocation validateDrop(final IStructuredSelection sourceSelection, final DropTarget dropTarget) {
		return dropTarget.getTargetEntry().getModel().readModel(new IViewModelReadFunction<DropLocation, RuntimeException>() {
			@Override
			public DropLocation run(IViewModelReader readAccessor) throws RuntimeException {
				final IViewEntry<?> targetEntry = dropTarget.getTargetEntry();
				ResolvedPlan plan = getPlan(targetEntry);
				boolean hasValidAdoptions = false;
				for (Object source : sourceSelection.toArray()) {
					if (isIncompatibleProjectArea(source, targetEntry)) {
						return DropLocation.None;
					}
					if (source instanceof IWorkItemHandle) {
						source = plan.getPlanItem((IWorkItemHandle) source);
					}
					// The source entry is null because dropped objects come from the selection,
					// not from an existing outline entry.
					if (source != null && !canMove(source, null, targetEntry, dropTarget.getLocation(), readAccessor)) {
						return DropLocation.None;
					}
					hasValidAdoptions = true;
				}
				return hasValidAdoptions ? dropTarget.getLocation() : DropLocation.None;
			}
		});
	}

	@Override
	public boolean drop(final IStructuredSelection sourceSelection, final DropTarget dropTarget, final IProgressService progressService) {
		final IViewEntry<?> targetEntry = dropTarget.getTargetEntry();
		DropTargetEvent event = dropTarget.getEvent();
		// Each plan item resolved from the selection is moved in its own update pass, using the
		// same target and location as the drop.
		boolean result = doResolveAndDrop(sourceSelection, new IPlanItemAttributeSetter() {
			public String getWorkItemTypeIdentifier() {
				return null;
			}

			@Override
			public void setAttributes(final PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
				getViewModel(targetEntry).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						move(planItem, null, targetEntry, dropTarget.getLocation(), updateAccessor);
						return null;
					}
				});
			}
		}, getViewModel(targetEntry), event, progressService);
		IPlanOutlineSettings settings = (IPlanOutlineSettings) this.getViewModel(targetEntry).getOutlineSettings();
		// The flag is set even if the drop failed.
		if (LegacyHelper.isCustomSortMode(settings.getSortMode())) {
			((ResolvedIterationPlan) getPlan(targetEntry)).setAuxiliaryDataChanged();
		}
		// After a successful drop into a group, the dropped sources are selected within that
		// enclosing group. No selection is made when the target is not inside a group.
		if (result) {
			IViewEntry<GroupElement> groupEntry = targetEntry.getModel().readModel(new IViewModelReadFunction<IViewEntry<GroupElement>, RuntimeException>() {
				@Override
				public IViewEntry<GroupElement> run(IViewModelReader readAccessor) throws RuntimeException {
					IViewModelNavigator n = readAccessor.getEntryNavigator(true);
					return n.parentEntryOfType(targetEntry, GroupElement.class);
				}
			});
			if (groupEntry != null) {
				doSelect(sourceSelection, groupEntry);
			}
			if (groupEntry != null) {
				doSelect(sourceSelection, groupEntry);
			}
		}
		return result;
	}

	/**
	 * Each of these command pairs checks with a read-only canMove and acts with executeMove, and
	 * both use a new strategy of the same kind.
	 */
	@Override
	public boolean canIncreaseIndent(IViewEntry<?> entry) {
		return canMove(entry, new DemoteStrategy());
	}

	@Override
	public void increaseIndent(IViewEntry<?> entry) {
		executeMove(entry, new DemoteStrategy());
	}

	@Override
	public boolean canDecreaseIndent(IViewEntry<?> entry) {
		return canMove(entry, new PromoteStrategy());
	}

	@Override
	public void decreaseIndent(IViewEntry<?> entry) {
		executeMove(entry, new PromoteStrategy());
	}

	@Override
	public boolean canMoveUp(IViewEntry<?> entry) {
		return canMove(entry, new MoveUpStrategy());
	}
	
	@Override
	public void moveUp(IViewEntry<?> entry) {
		executeMove(entry, new MoveUpStrategy());
	}

	@Override
	public boolean canMoveDown(IViewEntry<?> entry) {
		return canMove(entry, new MoveDownStrategy());
	}
	
	@Override
	public void moveDown(IViewEntry<?> entry) {
		executeMove(entry, new MoveDownStrategy());
	}

	/**
	 * The create commands map to CreateLocation Before, After or Child and share canCreate and
	 * executeCreate.
	 */
	@Override
	public boolean canAddItemAbove(IViewEntry<?> entry, IWorkItemType workItemType) {
		return canCreate(entry, CreateLocation.Before, workItemType);
	}

	@Override
	public void addItemAbove(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		executeCreate(entry, CreateLocation.Before, workItemType, context);
	}

	@Override
	public boolean canAddItemBelow(IViewEntry<?> entry, IWorkItemType workItemType) {
		return canCreate(entry, CreateLocation.After, workItemType);
	}

	@Override
	public void addItemBelow(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		executeCreate(entry, CreateLocation.After, workItemType, context);
	}

	@Override
	public boolean canAddItemToGroup(IViewEntry<GroupElement> groupEntry, IWorkItemType workItemType) {
		return canCreate(groupEntry, CreateLocation.Child, workItemType);
	}

	@Override
	public void addItemToGroup(IViewEntry<?> groupEntry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		executeCreate(groupEntry, CreateLocation.Child, workItemType, context);
	}

	/**
	 * Computes the target inside a read pass. A strategy that finds no target, such as a move down
	 * from the last item under a plan item, yields false without asking any handler.
	 */
	private boolean canMove(final IViewEntry<?> entry, final Strategy strategy) {
		return entry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				strategy.calculate(entry, readAccessor);
				if (strategy.fTargetEntry != null) {
					return canMove(entry.getElement(), entry, strategy.fTargetEntry, strategy.fLocation, readAccessor);
				}
				return false;
			}
		});
	}

	/**
	 * The move and the lookup of the entry to reveal happen in one update pass, so the moved
	 * element's new primary entry is found in the updated structure.
	 */
	@SuppressWarnings("unchecked")
	private void executeMove(final IViewEntry<?> entry, final Strategy strategy) {
		final PlanViewModel viewModel = getViewModel(entry);
		viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				IViewEntry<? extends PlanElement> toReveal = preservingEditor((IViewEntry<PlanElement>) entry, updateAccessor, new PreservingEditorRunnable() {
					@Override
					public IViewEntry<? extends PlanElement> run(IViewEntry<PlanElement> entry, IViewModelUpdater updateAccessor) {
						strategy.calculate(entry, updateAccessor);
						if (strategy.fTargetEntry != null) {
							move(entry.getElement(), entry, strategy.fTargetEntry, strategy.fLocation, updateAccessor);
						}
						// Only plan items are revealed and followed by the editor. A group move
						// returns null.
						return EntryUtils.isType(entry, PlanItem.class)
							? updateAccessor.getEntryNavigator(true).findPrimaryEntry((PlanElement) entry.getElement())
							: null;
					}
				});
				if (toReveal != null) {
					final IViewEntry<? extends PlanElement> e = toReveal;
					// Deferred until the update finishes, so reveal and selection act on the
					// rebuilt view.
					updateAccessor.executeAfterUpdate(new IViewModelFunction() {
						@Override
						public void run() {
							viewModel.revealEntry(e);
							viewModel.setSelectedEntry(e);
						}
					});
				}
				return null;
			}
		});
		// The flag is set after the update pass has finished, and whether or not the move
		// happened.
		IPlanOutlineSettings settings = (IPlanOutlineSettings) getViewModel(entry).getOutlineSettings();
		if (LegacyHelper.isCustomSortMode(settings.getSortMode())) {
			((ResolvedIterationPlan)this.getPlan(entry)).setAuxiliaryDataChanged();
		}
	}

	/**
	 * The same vote as canMove. A null request or no answering handler gives false, and any
	 * refusal gives false at once.
	 */
	private boolean canCreate(final IViewEntry<?> target, final CreateLocation location, final IWorkItemType workItemType) {
		return target.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				ICreateHandler.ICreateRequest request = createItemCreateRequest(target, workItemType, location);
				boolean result = false;
				if (request != null) {
					for (ICreateHandler handler : getCreateHandlers()) {
						ICreateHandler.ICreateResponse response = handler.canCreate(request, readAccessor);
						if (response != null) {
							if (!response.canCreate()) {
								return false;
							}
							result = true;
						}
					}
				}
				return result;
			}
		});
	}

	/**
	 * Runs the work forked and cancelable in the given context. Inside one update pass it repeats
	 * the vote, creates the plan item, and lets each accepting handler fill in its attributes.
	 */
	private void executeCreate(final IViewEntry<?> target, final CreateLocation location, final IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		final PlanViewModel viewModel = getViewModel(target);
		final ResolvedPlan plan = viewModel.getInput();
		try {
			context.run(true, true, new TeamRunnable() {
				@Override
				public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, TeamRepositoryException {
					viewModel.updateModel(new IViewModelUpdateFunction<Void, TeamRepositoryException>() {
						@Override
						public Void run(final IViewModelUpdater updateAccessor) throws TeamRepositoryException {
							ICreateHandler.ICreateRequest request = createItemCreateRequest(target, workItemType, location);
							final List<ICreateHandler> handlers = getCreateHandlers();
							// Holds one slot per handler, including nulls, so setAttributes can
							// pair response i with handler i.
							final List<ICreateHandler.ICreateResponse> responses = new ArrayList<ICreateHandler.ICreateResponse>(handlers.size());
							boolean result = false;
							if (request != null) {
								for (ICreateHandler handler : handlers) {
									ICreateHandler.ICreateResponse response = handler.canCreate(request, updateAccessor);
									responses.add(response);
									if (response != null) {
										if (!response.canCreate()) {
											return null;
										}
										result = true;
									}
								}
							}
							if (result) {
								PlanItem newPlanItem = plan.createNewPlanItem(plan, new IPlanItemAttributeSetter() {
									public String getWorkItemTypeIdentifier() {
										return workItemType.getIdentifier();
									}

									@Override
									public void setAttributes(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {
										// Each non-null response receives the new item before its
										// handler's create call.
										for (int i=0; i<handlers.size(); ++i) {
											ICreateHandler.ICreateResponse response = responses.get(i);
											if (response != null) {
												response.setNewItem(item);
												handlers.get(i).create(response, updateAccessor);
											}
										}
									}
								}, monitor);
								newPlanItem.modified();
								IViewModelNavigator n = updateAccessor.getEntryNavigator(false);
								final IViewEntry<PlanItem> primaryEntry = n.findPrimaryEntry(newPlanItem);
								if (primaryEntry != null) {
									// After the update, the new entry is selected and revealed. If
									// its outline item is a plan item row, editing starts on its
									// summary.
									updateAccessor.executeAfterUpdate(new IViewModelFunction() {
										@Override
										public void run() {
											viewModel.setSelectedEntry(primaryEntry);
											viewModel.revealEntry(primaryEntry);
											PlanViewer planViewer = viewModel.getViewer();
											OutlineItem newOutlineItem = planViewer.findOutlineItem(primaryEntry);
											if (newOutlineItem instanceof PlanItemOutlineItem) {
												planViewer.getOutline().startEditSession(
														((PlanItemOutlineItem)newOutlineItem).getPlanItemGadget().getSummary());
											}
										}
									});
								}
							}
							return null;
						}
					});
				}
			});
		} catch (InterruptedException e) {
			// A TeamRepositoryException wrapped as the cause is rethrown as is, and anything else
			// is wrapped. The caller therefore sees only TeamRepositoryException.
			if (e.getCause() instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) e.getCause();
			}
			throw new TeamRepositoryException(e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) e.getCause();
			} else {
				throw new TeamRepositoryException(e);
			}
		}
	}
	
	/**
	 * The order of this list sets the order in which handlers vote and then move. At most three
	 * handlers exist, which matches the initial capacity.
	 */
	private List<IMoveHandler> getHandlers() {
		List<IMoveHandler> result = new ArrayList<IMoveHandler>(3);
		if (fViewMode != null) {
			result.add(fViewMode);
		}
		if (fGroupProvider != null) {
			result.add(fGroupProvider);
		} 
		if (fEntrySorter != null) {
			result.add(fEntrySorter);
		}
		return result;
	}

	/**
	 * Same handlers in the same order, seen through the create interface.
	 */
	private List<ICreateHandler> getCreateHandlers() {
		List<ICreateHandler> result = new ArrayList<ICreateHandler>(3);
		if (fViewMode != null) {
			result.add(fViewMode);
		}
		if (fGroupProvider != null) {
			result.add(fGroupProvider);
		} 
		if (fEntrySorter != null) {
			result.add(fEntrySorter);
		}
		return result;
	}

	/**
	 * A null response means the handler abstains. One refusal returns false, and true needs at
	 * least one acceptance. An unsupported drop location gives a null request and so false.
	 */
	private boolean canMove(Object source, IViewEntry<?> sourceEntry, IViewEntry<?> target, DropLocation dropLocation, IViewModelReader readAccessor) {
		boolean result = false;
		IMoveHandler.IMoveRequest request = createItemMoveRequest(source, sourceEntry, target, dropLocation);
		if (request != null) {
			for (IMoveHandler handler : getHandlers()) {
				IMoveHandler.IMoveResponse response = handler.canMove(request, readAccessor);
				if (response != null) {
					if (!response.canMove()) {
						return false;
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Two phases. All handlers vote before any acts, so one refusal stops the move before any
	 * handler has changed the model. Accepting handlers then move in list order, each with its own
	 * response.
	 */
	private void move(Object source, IViewEntry<?> sourceEntry, IViewEntry<?> target, DropLocation dropLocation, IViewModelUpdater updateAccessor) {
		IMoveHandler.IMoveRequest request = createItemMoveRequest(source, sourceEntry, target, dropLocation);
		if (request != null) {
			List<IMoveHandler> handlers = getHandlers();
			List<IMoveHandler.IMoveResponse> responses = new ArrayList<IMoveHandler.IMoveResponse>(handlers.size());
			for (int i=0; i<handlers.size(); ++i) {
				IMoveHandler.IMoveResponse response = handlers.get(i).canMove(request, updateAccessor);
				responses.add(response);
				if (response != null && !response.canMove()) {
					return;
				}
			}
			for (int i=0; i<handlers.size(); ++i) {
				IMoveHandler.IMoveResponse response = responses.get(i);
				if (response != null) {
					handlers.get(i).move(response, updateAccessor);
				}
			}
		}
	}

	/**
	 * Builds the script Move.Request from source, source entry (null for drops), target and
	 * location code. Returns null when the location has no code.
	 */
	private IMoveHandler.IMoveRequest createItemMoveRequest(Object source, IViewEntry<?> sourceEntry, IViewEntry<?> target, DropLocation dropLocation) {
		int location = getMoveRequestLocation(dropLocation);
		if (location != 0) {
			return (IMoveHandler.IMoveRequest) ScriptUtilities.newInstance(fScriptEnvironment, IMoveHandler.IMoveRequest.class, "com.ibm.team.apt.shared.ui.Move.Request", //$NON-NLS-1$
					new Object[] {
							source,
							sourceEntry,
							target,
							location});
		}
		return null;
	}

	// maps a drop location to the script request's location code; 0 means unsupported
	private int getMoveRequestLocation(DropLocation location) {
		switch (location) {
		case After:
			return 1;
		case Before:
			return 2;
		case Demote:
			return 4;
		case Onto:
			return 3;
		case Promote:
			return 5;
		// Any other location, such as None, gets 0, so no request is built.
		default:
			return 0;
		}
	}

	private ICreateHandler.ICreateRequest createItemCreateRequest(IViewEntry<?> target, IWorkItemType workItemType, CreateLocation createLocation) {
		int location = getCreateRequestLocation(createLocation);
		if (location != 0) {
			return (ICreateHandler.ICreateRequest) ScriptUtilities.newInstance(fScriptEnvironment, ICreateHandler.ICreateRequest.class, "com.ibm.team.apt.shared.ui.Create.Request", //$NON-NLS-1$
					new Object[] {
							target,
							workItemType,
							location});
		}
		return null;
	}

	/**
	 * Child and any other location map to 3. This mapping never returns 0, so
	 * createItemCreateRequest never returns null here.
	 */
	private int getCreateRequestLocation(CreateLocation location) {
		switch (location) {
		case After:
			return 1;
		case Before:
			return 2;
		default:
			return 3;
		}
	}
	
	/**
	 * If a text editor is open, its pending data is stored and its selection and owner field id
	 * are recorded before the move. Only if the editor was on the moved entry, and the move
	 * returns a new entry, is editing reopened after the update.
	 */
	private IViewEntry<? extends PlanElement> preservingEditor(final IViewEntry<PlanElement> entry, final IViewModelUpdater updateAccessor, PreservingEditorRunnable code) {
		final PlanViewModel viewModel = JavaScriptItemMovePolicy.this.getViewModel(entry);
		final PlanItemOutlineViewer viewer = (PlanItemOutlineViewer) viewModel.getViewer();
		final Outline outline = viewModel.getViewer().getOutline();
		AbstractTextEditor editor = outline.getCurrentTextEditor();
		final Point selection;
		final boolean isEdited;
		final String id;
		if (editor != null) {
			outline.storeData();
			selection = editor.getSelection();
			// Editing is restored only for the moved entry itself. An editor open on another entry
			// is left alone.
			isEdited = entry.equals(editor.getEntry());
			id = editor.getOwner().getId();
		} else {
			id = null;
			isEdited = false;
			selection = null;
		}
		final IViewEntry<? extends PlanElement> newEntry = code.run(entry, updateAccessor);
		if (isEdited && newEntry != null) {
			// reopen the editor on the moved entry with the previous selection
			updateAccessor.executeAfterUpdate(new IViewModelFunction() {
				@Override
				public void run() {
					OutlineItem newItem = viewer.findOutlineItem(newEntry);
					PlanItemGadget content = (PlanItemGadget) newItem.getContent();
					((ITextEditor) outline.startEditSession(getOwner(content, id))).setSelection(selection);
					viewer.startEditSession(newEntry);
				}
			});
		}
		return newEntry;
	}

	/**
	 * Maps a recorded editor owner id back to the matching text field of the moved item's gadget.
	 * "summary" gives the summary and "description" the description; any other id gives null.
	 */
	private GText getOwner(PlanItemGadget content, String id) {
		if ("summary".equals(id)) { //$NON-NLS-1$
			return content.getSummary();
		}
		if ("description".equals(id)) { //$NON-NLS-1$
			return content.getDescription();
		}
		return null;
	}
}
