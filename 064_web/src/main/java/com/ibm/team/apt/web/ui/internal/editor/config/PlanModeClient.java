/*
 * Loads the plan modes (plan views) of one project area from the planning item store and turns
 * each one into a ResolvedPlanMode, which pairs the mode with the configuration elements it refers
 * to. It can also save or delete a mode and gather the data needed to edit one. Every fetch runs
 * asynchronously: handles go to the item store, and the items that come back feed the next
 * callback. The last callback passes a result to the caller's IFuture, and errors go to the
 * caller's err callback. The only shared state is the three final fields set in the constructor.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.planning.ISharedPlanMode;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.items.UIItem;
import com.ibm.team.apt.web.client.internal.util.CombinedId;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode.PlanViewList;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode.ResolvedPlanModeList;
import com.ibm.team.apt.web.ui.internal.util.PlanCheckFilter;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;

/**
 * Apart from getProjectArea, every public method returns nothing and reports its result through
 * the supplied future, usually after two or three chained store round trips.
 */
public class PlanModeClient extends DojoObject {
	
	private final IUIItemHandle<IProjectArea> fProjectArea;
	private final PlanningClient2 fPlanningClient;
	/**
	 * Taken from the planning client once at construction; all lookups use it, while savePlanMode
	 * saves through the store of PlanningClient2.getInstance() instead.
	 */
	private final PlanningItemStore fItemStore;
	
	public PlanModeClient(IUIItemHandle<IProjectArea> projectArea, PlanningClient2 planningClient) {
		fProjectArea= projectArea;
		fPlanningClient= planningClient;
		fItemStore= fPlanningClient.getItemStore();
	}
	
	public IUIItemHandle<IProjectArea> getProjectArea() {
		return fProjectArea;
	}
	
	/**
	 * Only ISharedPlanMode carries a validity flag, so any other plan mode counts as valid here.
	 */
	private static boolean isOk(IPlanMode planMode) {
		if (planMode instanceof ISharedPlanMode) {
			return ((ISharedPlanMode) planMode).isOk();
		}
		return true;
	}

	/**
	 * Logs only in debug mode and only for a positive count; for example, a count of 3 logs "3
	 * plan views are invalid and cannot be displayed..." and a count of 0 logs nothing.
	 */
	private static void showMessageIfInvalidModes(int count) {
		if (!PlanningUtil.isDebugMode()) {
			return;
		}
		if (count == 1) {
			Console.debug("A plan view is invalid and cannot be displayed. Delete the plan view from the project area editor in the Eclipse client.");
		} else if (count > 1) {
			String msg= JSStrings.substitute("${0} plan views are invalid and cannot be displayed. Delete the plan views from the project area editor in the Eclipse client.", new String [] { count+"" });
			Console.debug(msg);
		}
	}
	
	/*
	 * Resolves the plan mode and calls the future back with the single
	 * resolved plan mode.
	 */
	public void resolvePlanViewDesc(IUIItemHandle<IPlanMode> planModeHandle, final IFuture<ResolvedPlanMode, Object> future) {
		// Adapts the array result of onResolvedPlanModes to the caller's single-value future by
		// passing on the first element; errors bypass this callback and go straight to the caller.
		final IFuture<ResolvedPlanMode[], Object> onResolvedPlanModes= Future.newInstance(new IResultCallback<ResolvedPlanMode[]>() {
			@Override
			public void call(ResolvedPlanMode[] planModes) {
				future.callback(planModes[0]);
			}
		}, future.getErrCallback(), null);

		// First step of the chain: fetch the plan mode item itself, then resolve it as a
		// one-element array.
		IFuture<IPlanMode, Object> onPlanView= Future.newInstance(new IResultCallback<IPlanMode>() {
			@Override
			public void call(IPlanMode planView) {
				onResolvedPlanModes(new IPlanMode[] { planView}, onResolvedPlanModes);
			}
		}, future.getErrCallback(), null);

		fItemStore.withItem(planModeHandle, onPlanView);
	}
	
	/**
	 * Works in two phases so that all modes need only one store call: first one flat handle array
	 * is built, and then the returned flat item array is cut back into one slice per mode. For
	 * example, mode A with a group mode and 2 plan checks and mode B with a group mode and no
	 * checks give 4 handles and offsets [3, 4], so A gets items 0 to 2 and B gets item 3.
	 */
	private void onResolvedPlanModes(final IPlanMode[] planViews, final IFuture<ResolvedPlanMode[], Object> future, Flag... flags) {
		final IPlanMode[] validPlanModes= JSArrays.create();
		IUIItemHandle[] handles= JSArrays.create();
		// end index in handles of the items belonging to each valid plan mode
		final int[] offsets= new int[0];
		int invalidPlanModeCount= 0;
		for (IPlanMode planView : planViews) {
			// Modes failing isOk are dropped before any fetch, so they get no entry in offsets and
			// no slice.
			if (!isOk(planView)) {
				invalidPlanModeCount++;
				continue;
			}
			JSArrays.push(validPlanModes, planView);
			JSArrays.push(handles, planView.getGroupMode());
			JSArrays.pushArray(handles, planView.getPlanChecks());
			// Pushed after the mode's handles are added, so each entry is the exclusive end of
			// that mode's range and also the start of the next one.
			JSArrays.pushInt(offsets, handles.length, new int[0]);
		}

		PlanModeClient.showMessageIfInvalidModes(invalidPlanModeCount);
		
		Future<IUIItem[], Object> onItems= new Future<IUIItem[], Object>();
		onItems.setErrCallback(future.getErrCallback());
		onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
			@Override
			public void call(IUIItem[] items) {
				ResolvedPlanMode[] result= (ResolvedPlanMode[]) JSArrays.create();
				int invalidPlanModeCount= 0;
				int from= 0;
				for (int i= 0; i < offsets.length; i++) {
					int to= offsets[i];
					// Shifting consumes validPlanModes in the same order that offsets was filled,
					// keeping mode i paired with range i; this relies on the callback running
					// once, because shift empties the array.
					IPlanMode planMode= (IPlanMode) JSArrays.shift(validPlanModes);
					// The slicing assumes the store returns items in the same order as the handles
					// it was given.
					IConfigurationElement[] elements= (IConfigurationElement[]) JSArrays.slice(items, from, to);
					// Filters, colors and columns are appended as whole arrays, and the view mode,
					// sort mode and bars configuration as single entries; any null among them
					// makes validateElements reject the whole mode.
					JSArrays.pushArray(elements, planMode.getFilters());
					JSArrays.pushArray(elements, planMode.getColors());
					JSArrays.pushArray(elements, planMode.getColumns());
					JSArrays.push(elements, planMode.getViewMode());
					JSArrays.push(elements, planMode.getSortMode());
					JSArrays.push(elements, planMode.getBarsConfiguration());
					// Modes rejected here are counted apart from those dropped by isOk, so each
					// phase logs its own debug message.
					if (!validateElements(elements)) {
						invalidPlanModeCount++;
					} else {
						ResolvedPlanMode resolvedPlanMode= new ResolvedPlanMode(planMode, elements);
						JSArrays.push(result, resolvedPlanMode);
					}
					from= to;
				}
				showMessageIfInvalidModes(invalidPlanModeCount);
				future.callback(result);
			}
			
		});
		
		// Calls withItems reflectively so that each element of the flags varargs becomes its own
		// trailing argument after the handles and the callback.
		Functions.applyDirect(fItemStore, "withItems", JSArrays.concat(new Object[] { handles, onItems}, flags));
	}
	
	/**
	 * Chain: fetch the listed views, pick the one to display, collect the valid shared views plus
	 * that one, and resolve them. Finally the caller gets a PlanViewList holding the simple view
	 * list and the resolved list keyed by the plan record's default mode id. Only those collected
	 * views are fully resolved; the rest stay as plain items.
	 */
	public void fetchPlanViews(final IPlanRecord planRecord, final IUIItemHandle<IPlanMode>[] handles, final String requestPlanViewId, final IFuture<PlanViewList, Object> future, Flag... flags) {
		// PlanModeDesc handles are fetched as LeanPlanView items at this stage, so the full
		// non-shared mode is loaded later only for the view that is displayed.
		IUIItemHandle[] planViewHandles= mapPlanViews(handles);
		
		final IFuture<IUIItem[], Object> onPlanViews= Future.newInstance(new IResultCallback<IUIItem[]>() {
			@Override
			public void call(final IUIItem[] planViews) {
				final IFuture<IPlanMode[], Object> onPlanViewsToResolve= Future.newInstance(new IResultCallback<IPlanMode[]>() {
					@Override
					public void call(IPlanMode[] planViewsToResolve) {
						final IFuture<ResolvedPlanMode[], Object> onResolvedPlanViews= Future.newInstance(new IResultCallback<ResolvedPlanMode[]>() {
							@Override
							public void call(ResolvedPlanMode[] resolvedPlanModes) {
								PlanViewList planViewList= new PlanViewList(getSimplePlanViews(planViews), new ResolvedPlanModeList(resolvedPlanModes, planRecord.getDefaultPlanModeId()));
								future.callback(planViewList);
							}
						}, future.getErrCallback(), null);
						onResolvedPlanModes(planViewsToResolve, onResolvedPlanViews);
					}
				}, future.getErrCallback(), future.getProgressMonitor());
				// getPlanViewToDisplay runs synchronously on the fetched items before the
				// asynchronous collection step.
				onPlanViewsToResolve(planViews, getPlanViewToDisplay(planRecord, requestPlanViewId, planViews), onPlanViewsToResolve);
			}
		}, future.getErrCallback(), future.getProgressMonitor());
		
		fItemStore.withItems(planViewHandles, onPlanViews, flags);
	}

	/**
	 * Priority is the requested id, then the plan record's default mode id, then the first fetched
	 * view. In the fallback, a shared descriptor keeps its own handle, and any other item is
	 * addressed by a PlanModeDesc handle built from its item id.
	 */
	private IUIItemHandle<IUIItem> getPlanViewToDisplay(IPlanRecord planRecord, final String requestPlanViewId, IUIItem[] planViews) {
		IUIItemHandle<IUIItem> planViewToDisplay= getPlanViewHandle(planViews, requestPlanViewId);
		if (planViewToDisplay == null) {
			planViewToDisplay= getPlanViewHandle(planViews, planRecord.getDefaultPlanModeId());
		}
		if (planViewToDisplay == null) {
			if (planViews[0].getItemType() == ItemType.SharedPlanModeDesc) {
				planViewToDisplay= UIItemHandle.itemHandleFor(planViews[0]);
			} else {
				planViewToDisplay= UIItemHandle.itemHandleFrom(ItemType.PlanModeDesc, planViews[0].getItemId());
			}
		}
		return planViewToDisplay;
	}

	/**
	 * Valid shared views match on their configuration id; every other view matches on part 1 of
	 * its combined item id and yields a PlanModeDesc handle rather than the handle of the fetched
	 * item. Returns null when nothing matches, which sends getPlanViewToDisplay on to its next
	 * choice.
	 */
	protected IUIItemHandle<IUIItem> getPlanViewHandle(IUIItem[] planViews, final String planViewId) {
		for (IUIItem planView : planViews) {
			if (isValidSharedPlanMode(planView)) {
				if (planViewId.equals(((IConfigurationElement) planView).getId())) {
					return UIItemHandle.itemHandleFor(planView);
				}
			} else {
				if (CombinedId.getIdByIndex(planView.getItemId(), 1).equals(planViewId)) {
					return UIItemHandle.itemHandleFrom(ItemType.PlanModeDesc, planView.getItemId());
				}
			}
		}
		return null;
	}

	/*
	 * Collects the valid shared plan views and, if the plan view to display
	 * is not one of them, fetches that plan view and adds it as well.
	 */
	protected void onPlanViewsToResolve(IUIItem[] planViews, IUIItemHandle<IUIItem> planViewToDisplay, final IFuture<IPlanMode[], Object> onPlanViews) {
		IPlanMode[] result= JSArrays.create();
		boolean isRequestedPlanViewShared= false;
		for (IUIItem planView : planViews) {
			if (isValidSharedPlanMode(planView)) {
				JSArrays.push(result, planView);
				// Handle values are compared with ==; once a match is found the flag stays true
				// for the rest of the loop.
				isRequestedPlanViewShared= isRequestedPlanViewShared || (planViewToDisplay.getHandleValue() == UIItemHandle.itemHandleFor(planView).getHandleValue());
			}
		}
		// When the display target is not among the valid shared views, it is fetched on its own
		// and appended last, and onPlanViews fires only after that fetch; otherwise it fires at
		// once.
		if (!isRequestedPlanViewShared) {
			IFuture<IUIItem, Object> onPlanMode= Future.newInstance(new IResultCallback<IUIItem>() {
				@Override
				public void call(IUIItem nonSharedPlanMode) {
					JSArrays.push(result, nonSharedPlanMode);
					onPlanViews.callback(result);
				}
			}, onPlanViews.getErrCallback(), onPlanViews.getProgressMonitor());
			fItemStore.withItem(planViewToDisplay, onPlanMode);
		} else {
			onPlanViews.callback(result);
		}
	}

	/**
	 * Two passes: the first collects the ids of valid shared views, and the second keeps those
	 * shared views plus every other view whose combined-id part 1 is not among them. For example,
	 * a valid shared view with id "x" and a lean view whose id part 1 is "x" leave only the shared
	 * one. Shared descriptors that are not ok are dropped entirely.
	 */
	private IUIItem[] getSimplePlanViews(IUIItem[] planViews) {
		JSSet sharedIds= new JSSet();
		for (IUIItem planView : planViews) {
			if (isValidSharedPlanMode(planView)) {
				sharedIds.add(((IConfigurationElement) planView).getId());
			}
		}
		IUIItem[] result= JSArrays.create();
		for (IUIItem planView : planViews) {
			if (planView.getItemType() == ItemType.SharedPlanModeDesc) {
				if (planView instanceof ISharedPlanMode && ((ISharedPlanMode) planView).isOk()) {
					JSArrays.push(result, planView);
				}
			} else {
				String id= CombinedId.getIdByIndex(planView.getItemId(), 1);
				if (!sharedIds.contains(id)) {
					JSArrays.push(result, planView);
				}
			}
		}
		return result;
	}

	/**
	 * All three checks are needed: the item type must be SharedPlanModeDesc, the object must
	 * implement ISharedPlanMode, and isOk must return true.
	 */
	private boolean isValidSharedPlanMode(IUIItem planView) {
		if (planView.getItemType() == ItemType.SharedPlanModeDesc && planView instanceof ISharedPlanMode && ((ISharedPlanMode) planView).isOk()) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the input order and length; only PlanModeDesc handles are swapped, for LeanPlanView
	 * handles with the same item id.
	 */
	private IUIItemHandle<IUIItem>[] mapPlanViews(IUIItemHandle<IPlanMode>[] handles) {
		IUIItemHandle[] planViewHandles= JSArrays.create();
		for (IUIItemHandle<IPlanMode> handle : handles) {
			if (handle.getType() == ItemType.PlanModeDesc) {
				JSArrays.push(planViewHandles, UIItemHandle.itemHandleFrom(ItemType.LeanPlanView, handle.getItemId()));
			} else {
				JSArrays.push(planViewHandles, handle);
			}
		}
		return planViewHandles;
	}
	
	/**
	 * Fetches the plan mode items, then resolves them. The same flags reach both the mode fetch
	 * and the fetch of each mode's group mode and plan checks. The resolved array is wrapped with
	 * the plan record's default mode id.
	 */
	public void fetchResolvedPlanModes(final IPlanRecord planRecord, final IUIItemHandle<IPlanMode>[] handles, final IFuture<ResolvedPlanModeList, Object> future, Flag... flags) {
		Future<IPlanMode[], Object> onPlanMode= new Future<IPlanMode[], Object>();
		onPlanMode.setErrCallback(future.getErrCallback());
		onPlanMode.setCallback(new IFuture.IResultCallback<IPlanMode[]>() {
			@Override
			public void call(IPlanMode[] planModes) {
				Future<ResolvedPlanMode[], Object> onResolvedPlanModes= new Future<ResolvedPlanMode[], Object>();
				onResolvedPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode[]>() {
					@Override
					public void call(ResolvedPlanMode[] result) {
						future.callback(new ResolvedPlanModeList(result, planRecord.getDefaultPlanModeId()));
					}
				});
				onResolvedPlanModes.setErrCallback(future.getErrCallback());
				onResolvedPlanModes(planModes, onResolvedPlanModes, flags);
			}
		});
		Functions.applyDirect(fItemStore, "withItems", JSArrays.concat(new Object[] { handles, onPlanMode}, flags));
	}

	/**
	 * Returns false at the first null element, or at the first UIItem whose source is null; other
	 * non-null element types are accepted unchecked. An empty array is valid.
	 */
	private static boolean validateElements(IConfigurationElement[] elements) {
		boolean isValid= true;
		for (IConfigurationElement element : elements) {
			if (element == null) {
				isValid= false;
			} else if (element instanceof UIItem) {
				UIItem<?> item= (UIItem<?>) element;
				isValid= item.getSource() != null; 
			}
			if (!isValid) {
				break;
			}
		}
		return isValid;
	}
	
	/**
	 * The planning client delivers the mode handles through a dojo Deferred, and they are then
	 * resolved by fetchResolvedPlanModes. Of the caller's flags, only Refresh is passed on;
	 * anything else becomes Flag.None. The errback forwards the error to the future and returns it
	 * unchanged.
	 */
	public void fetchPlanModesForPlan(final IPlanRecord planRecord, final IFuture<ResolvedPlanModeList, Object> future, Flag... flags) {
		final Deferred<IUIItemHandle<IPlanMode>[]> deferred= new Deferred<IUIItemHandle<IPlanMode>[]>();
		deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				future.errback(object);
				return object;
			}
		});
		deferred.addCallback(new Deferred.IDeferredHandler<IUIItemHandle<IPlanMode>[]>() {
			@Override
			public IUIItemHandle<IPlanMode>[] handle(IUIItemHandle<IPlanMode>[] handles) {
				fetchResolvedPlanModes(planRecord, handles, future, (Flag.contains(flags, Flag.Refresh) ? Flag.Refresh : Flag.None));
				return handles;
			}
		});
		fPlanningClient.fetchPlanModes(UIItemHandle.itemHandleFor(planRecord), deferred);
	}

	/**
	 * Turns the callback-style withItem lookup into a promise that resolves with the plan type, or
	 * rejects with a JSError wrapping whatever error object the store reported.
	 */
	private Promise<IPlanType> _resolvePlanType(IUIItemHandle<IPlanType> planTypeHandle) {
		final com.ibm.jdojo.Deferred<IPlanType> result= new com.ibm.jdojo.Deferred<IPlanType>();
		IFuture<IPlanType, Object> onPlanType = Future.newInstance(new IResultCallback<IPlanType>() {
			@Override
			public void call(IPlanType planType) {
				result.resolve(planType);
			}
		}, new IResultCallback<Object>() {
			@Override
			public void call(Object error) {
				result.reject(new JSError(error));
			}
		}, null);
		fItemStore.withItem(planTypeHandle, onPlanType);
		return result;
	}
	
	/**
	 * Resolves the plan type first, because PlanCheckFilter needs it. Then it loads six
	 * project-area item collections, each addressed by a combined id of the project area id and an
	 * ItemType ordinal: view modes, group modes, filters, sort modes, planning attributes and link
	 * types.
	 */
	public void fetchPlanModeEditData(final ResolvedPlanMode planMode, final IFuture<PlanModeConfigWidget.PlanModeEditData, Object> future, IUIItemHandle<IPlanType> planTypeHandler) {
		_resolvePlanType(planTypeHandler).then(new Promise.IDeferredHandler<IPlanType>() {
			@Override
			public IPlanType handle(IPlanType planType) {
				IResultCallback<IConfigurationElement[]> callback= new IResultCallback<IConfigurationElement[]>() {
					@Override
					public void call(IConfigurationElement[] result) {
						PlanModeConfigWidget.PlanModeEditData data= new PlanModeConfigWidget.PlanModeEditData();
						data.originalPlanMode= planMode;
						// The edit data holds both the resolved mode and a copy, so edits can go
						// to the copy while the original stays available.
						data.planMode= planMode.copy();

						final PlanCheckFilter planCheckFilter= new PlanCheckFilter(planType, isTraditional(fProjectArea));
						data.configurationElements= (IUIItem[]) dojo.filter(result, new dojo.Selector<IConfigurationElement>() {
							@Override
							public boolean select(IConfigurationElement element, int index, IConfigurationElement[] array) {
								// An element is offered for editing only if it passes all three
								// tests: it is not the quick-query group mode, it is not a default
								// configuration element, and the plan check filter for this plan
								// type and process nature accepts it.
								if (_isNotQuickQueryGroupMode(element)	&& !ResolvedPlanMode.isDefaultConfigurationElement(element) && planCheckFilter.applies(element)) {
									return true;
								}
								return false;
							}
						});
						future.callback(data);
					}
				};

				IFuture<IConfigurationElement[], Object> onItems= Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor());

				IUIItemHandle[] handles= JSArrays.create();
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.ViewModeDesc.ordinal() })));
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.GroupModeDesc.ordinal() })));
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.FilterDesc.ordinal() })));
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.SortModeDesc.ordinal() })));
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.PlanningAttributeDesc.ordinal() })));
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedId.of(new Object[] { fProjectArea.getItemId(), ItemType.LinkType.ordinal() })));
				
				fItemStore.withItemCollections(handles, onItems);
				// The promise handler's return value is not used; the result reaches the caller
				// only through future.callback.
				return null;
			}
		});
	}

	/**
	 * Returns false only for the quick-query group mode, which keeps it out of the editable
	 * elements.
	 */
	private boolean _isNotQuickQueryGroupMode(IConfigurationElement element) {
		if ((element instanceof IConfigurationElement) && element.getId() ==  "com.ibm.team.apt.groupmode.quickQuery") { //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	
	/**
	 * After the save, the item returned by the store is resolved the same way as in
	 * onResolvedPlanModes, except that validateElements is not applied. The group mode comes from
	 * the saved result and the plan checks from the argument.
	 */
	public void savePlanMode(final IPlanMode planMode, final IFuture<ResolvedPlanMode, Object> future) {
		Future<IPlanMode, Object> onSaveItem= new Future<IPlanMode, Object>();
		onSaveItem.setErrCallback(future.getErrCallback());
		onSaveItem.setCallback(new IResultCallback<IPlanMode>() {
			@Override
			public void call(IPlanMode result) {
				IUIItemHandle[] handles= JSArrays.create();
				JSArrays.push(handles, result.getGroupMode());
				JSArrays.pushArray(handles, planMode.getPlanChecks());
				Future<IConfigurationElement[], Object> onItems= new Future<IConfigurationElement[], Object>();
				onItems.setErrCallback(future.getErrCallback());
				onItems.setCallback(new IResultCallback<IConfigurationElement[]>() {
					@Override
					public void call(IConfigurationElement[] items) {
						JSArrays.pushArray(items, result.getFilters());
						JSArrays.pushArray(items, result.getColors());
						JSArrays.pushArray(items, result.getColumns());
						
						JSArrays.push(items, result.getViewMode());
						JSArrays.push(items, result.getSortMode());
						JSArrays.push(items, result.getBarsConfiguration());
						ResolvedPlanMode resolvedPlanMode= new ResolvedPlanMode(result, items);
						future.callback(resolvedPlanMode);
					}
				});
				fItemStore.withItems(handles, onItems);
			}
		});
		PlanningItemStore store= PlanningClient2.getInstance().getItemStore();
		store.saveItem(planMode, onSaveItem);
	}
	
	/**
	 * Deletes the mode and then looks up the same mode id again with Flag.Refresh. If the store
	 * reports ItemNotFoundException, the caller gets null. If a mode is still returned, it is
	 * resolved like a saved mode and passed on. Any other lookup error goes to the caller's
	 * errback.
	 */
	public void deletePlanMode(final ResolvedPlanMode resolvedPlanMode, final IFuture<ResolvedPlanMode, Object> future) {
		Future<IPlanMode, Object> onPlanMode= new Future<IPlanMode, Object>();
		onPlanMode.setErrCallback(new IResultCallback<Object>() {
			@Override
			public void call(Object result) {
				if (result instanceof ItemNotFoundException) {
					future.callback(null);
					return;
				}
				future.errback(result);
			}
		});
		onPlanMode.setCallback(new IFuture.IResultCallback<IPlanMode>() {
			@Override
			public void call(IPlanMode result) {
				IUIItemHandle[] handles= JSArrays.create();
				JSArrays.push(handles, result.getGroupMode());
				JSArrays.pushArray(handles, result.getPlanChecks());
				Future<IConfigurationElement[], Object> onItems= new Future<IConfigurationElement[], Object>();
				onItems.setErrCallback(future.getErrCallback());
				onItems.setCallback(new IFuture.IResultCallback<IConfigurationElement[]>() {
					@Override
					public void call(IConfigurationElement[] items) {
						JSArrays.pushArray(items, result.getFilters());
						JSArrays.pushArray(items, result.getColors());
						JSArrays.pushArray(items, result.getColumns());
						JSArrays.push(items, result.getViewMode());
						JSArrays.push(items, result.getSortMode());
						JSArrays.push(items, result.getBarsConfiguration());
						ResolvedPlanMode resolvedPlanMode= new ResolvedPlanMode(result, items);
						future.callback(resolvedPlanMode);
					}
				});
				fItemStore.withItems(handles, onItems);
			}
		});
		final IPlanMode planMode= resolvedPlanMode.getPlanMode();
		// Declared after onPlanMode because the lookup runs only inside this delete callback, once
		// the deletion has succeeded.
		Future<Void, Object> onDeleteItem= new Future<Void, Object>();
		onDeleteItem.setErrCallback(future.getErrCallback());
		onDeleteItem.setCallback(new IResultCallback<Void>() {
			@Override
			public void call(Void result) {
				// Keeps part 0 of the deleted item's combined id and pairs it with the mode's own
				// id; an item id with part 0 "P" and mode id "m" gives CombinedId.of(["P", "m"]).
				String itemId= CombinedId.of(new Object[] { CombinedId.getIdByIndex(planMode.getItemId(), 0), resolvedPlanMode.getPlanMode().getId() });
				IUIItemHandle<IPlanMode> handle= UIItemHandle.stateHandleFrom(ItemType.PlanModeDesc, itemId, null);
				fItemStore.withItem(handle, onPlanMode, Flag.Refresh);
			}
		});
		fItemStore.deleteItem(planMode, onDeleteItem);
	}
	
	/**
	 * A null project area counts as not traditional; otherwise the answer comes from the process
	 * nature in the project configuration held by the PlanningClient2 singleton.
	 */
	private boolean isTraditional(IUIItemHandle<IProjectArea> projectArea) {
		if (projectArea == null) {
			return false;
		}
		IProjectConfiguration projectConfiguration= PlanningClient2.getInstance().getProjectConfiguration(projectArea);
		IProcessNature processNature= projectConfiguration.getProcessNature();
		return processNature.isTraditional();
	}

}
