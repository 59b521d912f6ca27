/*
 * Loads everything a plan view has not loaded yet and reports each entry and the end of loading to
 * listeners. loadAllItems first fetches any delayed item handles from the item store and turns
 * them into plan elements; then, or right away if none are delayed, updateModel walks the view
 * model with a visitor. The visitor asks each entry with unloaded children to load them and counts
 * these pending loads in fChildrenLoadWaitingCount. Each load's callback lowers the count and runs
 * updateModel again from the entry it expanded, so deeper levels are loaded pass by pass. The
 * all-loaded listeners fire after an update pass that ends with no load pending.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardUtil;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

/**
 * Load all unloaded items.
 */
public class AllItemsLoader extends DojoObject {
	
	public interface IItemLoadedListener extends IJSFunction {
		void itemLoaded(IViewEntry<?> entry);
	};
	
	public interface IAllItemsLoadedListener extends IJSFunction {
		void allItemsLoaded();
	};
	
	private final ViewModel fViewModel;
	private IViewModelUpdater fUpdateAccessor;
	/**
	 * Holds the number of child loads requested but not yet called back. Errors reset it to zero.
	 */
	private int fChildrenLoadWaitingCount = 0;
	private final ListenerList<IAllItemsLoadedListener> fLoadCompleteListeners;
	
	/**
	 * May be null, in which case entries are loaded without notification.
	 */
	private IItemLoadedListener fItemLoadedListener;

	/**
	 * 
	 * @param viewModel the view model
	 * @param itemLoadedListener listener to be called for each loaded item
	 */
	public AllItemsLoader(final ViewModel viewModel, IItemLoadedListener itemLoadedListener) {
		this.fViewModel = viewModel;
		fLoadCompleteListeners = new ListenerList<IAllItemsLoadedListener>();
		fItemLoadedListener = itemLoadedListener;
	}
	
	public void loadAllItems() {
		if (mustRetrieveUnloadedPlanItems()) {
			retrieveAllUnloadedItems();
		} else {
			updateModel(null);
		}
	}

	protected boolean mustRetrieveUnloadedPlanItems() {
		IPlanModel planModel = getPlanModel();
		if (planModel.getDelayedItemHandles().length > 0) {
			return true;
		}
		return false;
	}

	protected IPlanModel getPlanModel() {
		return (IPlanModel) fViewModel.getInput();
	}
	
	/**
	 * The error callback ends the monitor and reports the error. It runs no update pass, so an
	 * error here alone does not notify the all-loaded listeners.
	 */
	protected void retrieveAllUnloadedItems() {
		final IProgressMonitor monitor = new ProgressMonitor();
		final IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {
			@Override
			public void call(final Object errorObject) {
				monitor.done();
				reportError(errorObject);
			}
		};
		
		IFuture.IResultCallback<IUIItem[]> onDelayedChildrenLoaded = new IFuture.IResultCallback<IUIItem[]>() {
			@Override
			public void call(final IUIItem[] planItems) {
				// After the plan elements exist, a full update pass runs so the new elements are
				// visited as well.
				IFuture.IResultCallback<IPlanElement[]> onPlanElementsCreated = new IFuture.IResultCallback<IPlanElement[]>() {
					@Override
					public void call(final IPlanElement[] elements) {
						updateModel(null);
						monitor.done();
					}
				};
				IFuture<IPlanElement[], Object> future = com.ibm.team.apt.shared.client.internal.util.Future.newInstance(onPlanElementsCreated, onError, monitor);
				getPlanModel().createPlanElements(planItems, new IPlanningAttributeIdentifier[0], future);
			}
		};
		// The task declares 10 units of work; the item fetch reports through a child monitor.
		monitor.beginTask("Loading all plan items", 10);
		IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		IProgressMonitor childMonitor = monitor.child(6, 1);
		IFuture<IUIItem[], Object> future = com.ibm.team.apt.shared.client.internal.util.Future.newInstance(onDelayedChildrenLoaded, onError, childMonitor);
		store.withItems(getPlanModel().getDelayedItemHandles(), future, new Flag[]{Flag.IgnoreNotFoundItem});
	}
	
	
	private final IViewEntryVisitor fViewEntryVisitor = new IViewEntryVisitor() {
		public boolean visit(IViewEntry<?> entry) {
			// Board columns are not loaded themselves, but returning true keeps the traversal
			// going.
			if (BoardUtil.isBoardView(fViewModel) && BoardUtil.isBoardColumn(fViewModel, entry)) {
				// board columns themselves are not loaded
				return true;
			}
			
			if (entry instanceof ViewEntry) {
				final ViewEntry<?> viewEntry = (ViewEntry<?>)entry;
				if (viewEntry.hasUnloadedChildren()) {
					// The count is raised before the load is requested, so the endUpdate of the
					// current pass does not notify while this load is outstanding. For example,
					// two entries with unloaded children give a count of 2; only the pass started
					// by the second callback can end at 0 and fire the listeners.
					fChildrenLoadWaitingCount++;
					Future.ICallback<ViewEntry<?>> callback = new Future.ICallback<ViewEntry<?>>() {
						@Override
						public void call(ViewEntry<?> entryWithLoadedChildren) {
							entryLoaded(entryWithLoadedChildren);
							// The count is lowered before the next update pass, and that pass
							// raises it again for any deeper unloaded children before endUpdate
							// checks it.
							fChildrenLoadWaitingCount--;
							updateModel(entryWithLoadedChildren);
						}
					};
					viewEntry.getUnloadedChildren(callback);
				} else {
					entryLoaded(entry);
				}
				
			} else {
				entryLoaded(entry);
				
			}
			
			return true;
		}
	};

	void entryLoaded(IViewEntry<?> entry) {
		if (fItemLoadedListener != null) {
			fItemLoadedListener.itemLoaded(entry);
		}
	}
	
	/**
	 * loadAllItems passes null here, while each child-load callback passes the entry whose
	 * children it just loaded.
	 */
	protected void updateModel(final IViewEntry<?> entry) {
		beginUpdate();
		try {
			 fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				@Override
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					 fUpdateAccessor = updateAccessor;
					 fUpdateAccessor.accept(fViewEntryVisitor, entry);
					return null;
				}
			});
		} catch (Exception e) {
			// Any exception from the update is reported. The finally block still calls endUpdate,
			// so the viewer's begin and end calls stay paired.
			reportError(e);
		} finally {
			endUpdate();
		}
	}

	private void reportError(Object errorObject) {
		IMessageService messageService = (IMessageService)PlanningClient2.getInstance().getService(IMessageService.class);
		messageService.showMessage(new Status(Severity.ERROR, "Problem loading all items", errorObject));
		// Clears the pending count, so a later endUpdate treats no loads as pending.
		fChildrenLoadWaitingCount = 0;
	}

	protected void beginUpdate() {
		fViewModel.getViewer().beginUpdate();
	}
	
	protected void endUpdate() {
		fViewModel.getViewer().endUpdate();
		// Listeners are notified only when no child load is still outstanding.
		if (fChildrenLoadWaitingCount == 0) {
			notifyListeners();
		}
	}
	
	public void setItemLoadListener(IItemLoadedListener listener) {
		fItemLoadedListener = listener;
	}
	
	public void addListener(IAllItemsLoadedListener listener) {
		fLoadCompleteListeners.addListener(listener);
	}
	
	public void removeListener(IAllItemsLoadedListener listener) {
		fLoadCompleteListeners.removeListener(listener);
	}
	
	protected void notifyListeners() {
		for (IAllItemsLoadedListener listener : (IAllItemsLoadedListener[]) fLoadCompleteListeners.getListeners()) {
			listener.allItemsLoaded();
		}
	}
	
}
