/*
 * Gives the planning web client one place to create, edit, save, delete and load items, all backed
 * by the shared UIItemStore cache. Reads hand back the cached item straight away or queue a fetch
 * of what is missing. Fetches of the same handle are merged through fOngoingRequests, and a burst
 * of requests is batched into a single postGetItems2 call. Raw DTOs are wrapped lazily in their
 * implementation classes, and the wrapper is cached on the DTO so later lookups return the same
 * object.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemCollection;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.PlanningClient;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.apt.web.client.internal.items.ItemUtil;
import com.ibm.team.apt.web.client.internal.items.UIItem;
import com.ibm.team.apt.web.client.internal.items.UIItemStore;
import com.ibm.team.rtc.foundation.web.ui.items.model.Handle;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.ItemDirector;
import com.ibm.team.rtc.foundation.web.ui.util.WebServiceGuard;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class PlanningItemStore extends DojoObject implements IPlanningItemStore {
	/**
	 * NLS.bind puts the pool counter into ${0}, so the first item created in a session gets the id
	 * __new_1, the next __new_2, and so on.
	 */
	private static final String PREFIX_NEW_ITEM = "__new_${0}"; //$NON-NLS-1$

	/**
	 * To distinguish items freshly created on the client side from items on the server.
	 */
	private static int fgNewIdPool = 1;
	/**
	 * A static singleton, so every PlanningItemStore reads and writes the same cache.
	 */
	private final UIItemStore fStore = UIItemStore.INSTANCE;
	private final ServiceClient fServiceClient;
	/**
	 * Maps a handle value to the future that settles when its fetch ends. fetchOrChainItems adds
	 * entries and the fetchItems callbacks remove them, so at most one request per handle is in
	 * flight.
	 */
	private final JSMap<IFuture<Void, Exception>> fOngoingRequests = new JSMap<IFuture<Void, Exception>>();
	/**
	 * Non-null only while a deferred batch is waiting for its timer; callers in the same turn
	 * append to it instead of scheduling another timer.
	 */
	private IUIItemHandle<?>[] fHandlesToFetch = null;
	/**
	 * Filled once in the constructor and used to turn a DTO's itemType string back into an
	 * ItemType.
	 */
	private final JSMap<ItemType> fItemTypeMap = new JSMap<ItemType>(); // itemClassName -> ItemType

	protected PlanningItemStore(ServiceClient planningClient) {
		fServiceClient = planningClient;
		buildItemTypeMap();
	}

	/**
	 * The DTO gets only a client-side id and a type name and is not added to the shared store, so
	 * withItem cannot find it by handle until it has been saved.
	 */
	public IUIItem newItem(ItemType type) {
		UIItemDTO source = new UIItemDTO();
		source.itemId = NLS.bind(PREFIX_NEW_ITEM, fgNewIdPool++);
		source.itemType = type.getQualifiedName();
		Class<IUIItem> clazz = ItemUtil.INSTANCE.getImplementation(type);
		return Types.<IUIItem> newInstance(clazz, source);
	}
	
	/**
	 * Copies every property of updates onto the item's underlying DTO, changing the item in place.
	 * The asserts forbid touching itemId, stateId and itemType, which identify the item. Items
	 * that are not UIItem instances come back unchanged.
	 */
	public <T extends IUIItem> T updateItem(T item, Object updates) {
		assert (item != null);
		assert (Properties.getProperty(updates, "itemId") == Undefined.VALUE()); //$NON-NLS-1$
		assert (Properties.getProperty(updates, "stateId") == Undefined.VALUE()); //$NON-NLS-1$
		assert (Properties.getProperty(updates, "itemType") == Undefined.VALUE()); //$NON-NLS-1$

		if (item instanceof UIItem) {
			UIItemDTO data = ((UIItem) item).getSource();
			String[] properties = Properties.getPropertyNames(updates);
			for (String property : properties) {
				Object value = Properties.getProperty(updates, property);
				Properties.setProperty(data, property, value);
			}
			return item;
		}

		return item;
	}

	public <T extends IUIItem> void saveItem(final T item, final IFuture<T, Object> future) {
		ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
			@Override
			public void invoke(ResultDTO result) {
				// Referenced items must be in the store before withItem runs; otherwise withItem
				// would miss the cache and fetch the item again.
				fStore.addItems(result.referencedItems, true);
				// Only the first returned handle is resolved, matching the single item put into
				// the request.
				IUIItemHandle<T> handle = UIItemHandle.fromHandle(result.items[0]);
				withItem(handle, future);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
			}
		};
		ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
		PutItemsParams params = new PutItemsParams();
		params.h = JSArrays.<String> create();
		params.json = JSArrays.<String> create();

		// The state handle is sent here, whereas deleteItem sends the item handle.
		IUIItemHandle<T> handle = UIItemHandle.stateHandleFor(item);
		JSArrays.push(params.h, handle.getHandleValue());

		if (item instanceof UIItem) {
			// The second argument of dojo.toJson turns on pretty printing.
			String result = dojo.toJson(item, true);
			JSArrays.push(params.json, result);
		} else {
			// Fails before any request is sent, because only UIItem instances can be serialized
			// here.
			future.errback(new JavaScriptException(NLS.bind("Can not save item - ${0}", handle.getHandleValue()))); //$NON-NLS-1$
			return;
		}
		fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postPutItems", params); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sends the item handle to postDeleteItems and resolves with null. The shared store is not
	 * changed here.
	 */
	public <T extends IUIItem> void deleteItem(T item, final IFuture<Void, Object> future) {
		ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
			@Override
			public void invoke(ResultDTO result) {
				future.callback(null);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
			}
		};
		ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
		PostItemsArgs params = new PostItemsArgs();
		params.h = new String[] { UIItemHandle.itemHandleFor(item).getHandleValue() };
		fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postDeleteItems", //$NON-NLS-1$//$NON-NLS-2$
				params);
	}
	
	/**
	 * Posts the content text for the handle through the web service guard, then, as saveItem does,
	 * merges referenced items and resolves with the stored item.
	 */
	public <T extends IUIItem> void saveContent(IUIItemHandle<T> handle, String content, final IFuture<T, Object> future) {
		ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {

			@Override
			public void invoke(ResultDTO result) {
				fStore.addItems(result.referencedItems, true);
				IUIItemHandle<T> handle = UIItemHandle.fromHandle(result.items[0]);
				withItem(handle, future);
			}

		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData error) {
				future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(error));
			}
		};
		ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
		ContentSaveParams params = new ContentSaveParams(handle.getHandleValue(), content);
		WebServiceGuard webServiceGuard = fServiceClient.getWebServiceGuard();
		WebServiceGuard.IServiceCall<ResultDTO> serviceCall = new WebServiceGuard.IServiceCall<ResultDTO>() {
			public void doInvoke(String serviceName, String method,
					ServiceResponseHandler<ResultDTO> handler, Object params) {
				PlanningClient.doInvokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postPutContent", params, fStore); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		// The service call always invokes postPutContent; the method name passed here is ignored
		webServiceGuard.invokeServiceCall(serviceCall, handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getContent", params); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Request body for postPutContent: h holds the handle value and c the content text.
	 */
	public static final class ContentSaveParams {
		public String h;
		public String c;
		
		public ContentSaveParams(String h, String c) {
			super();
			this.h = h;
			this.c = c;
		}
	}
	
	/**
	 * Fetches the content string through the guard and resolves with it unchanged. Its failure
	 * callback passes on the TeamRepositoryExceptionData as received, unlike the other methods,
	 * which convert it to an exception.
	 */
	public <T extends IUIItem> void withContent(IUIItemHandle<T> handle,final IFuture<String, Object> future){
		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			@Override
			public void invoke(String result) {
				future.callback(result);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData error) {
				future.errback(error);
			}
		};
		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
		ContentParams params = new ContentParams(handle.getHandleValue());
		WebServiceGuard webServiceGuard = fServiceClient.getWebServiceGuard();
		WebServiceGuard.IServiceCall<String> serviceCall = new WebServiceGuard.IServiceCall<String>() {

			public void doInvoke(String serviceName, String method,
					ServiceResponseHandler<String> handler, Object params) {
				// Unlike saveContent, this call uses the service name and method passed in by the
				// guard.
				PlanningClient.doInvokeService(handler, serviceName, method, params, fStore);
			}

		};
		webServiceGuard.invokeServiceCall(serviceCall, handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getContent",params); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Request body for getContent, carrying only the handle value.
	 */
	public static final class ContentParams{
		
		public String h;
		
		public ContentParams(String h){
			super();
			this.h  =h;
		}
		
	}
	
	/**
	 * With the Refresh flag the cached item is evicted first, so it is always fetched again.
	 * Otherwise a cached item is returned through the callback right away. On a miss, a
	 * single-handle fetch runs and the store is read again when it finishes; if the item is still
	 * absent, the future fails with an ItemNotFoundException naming the handle value.
	 */
	@Override
	public <T extends IUIItem> void withItem(final IUIItemHandle<T> handle, final IFuture<T, Object> future, Flag... flags) {
		Object item = null;
		if (Flag.contains(flags, Flag.Refresh))
			fStore.removeItem(handle);
		else
			item = itemFromStore(handle);
		if (item != null) {
			@SuppressWarnings("unchecked")
			T wrapped = (T) wrappedItem(handle.getType(), item);
			future.callback(wrapped);
		} else {
			Future<Void, Exception> future2 = new Future<Void, Exception>();
			future2.setErrCallback(new IFuture.IResultCallback<Exception>() {
				@Override
				public void call(Exception result) {
					future.errback(result);
				}
			});
			future2.setCallback(new IFuture.IResultCallback<Void>() {
				@SuppressWarnings("unchecked")
				@Override
				public void call(Void result) {
					Object item = itemFromStore(handle);
					if (item != null)
						future.callback((T) wrappedItem(handle.getType(), item));
					else
						future.errback(TeamRepositoryExceptionFactory.INSTANCE.createExceptionWithMessage(
								ItemNotFoundException.class, handle.getHandleValue()));
				}
			});
			@SuppressWarnings("rawtypes")
			IUIItemHandle[] handles = { handle };
			fetchOrChainItems(handles, future2);
		}
	}

	/**
	 * The result keeps the order of handles. OSLC resources are resolved through ItemDirector and
	 * are never fetched here. Only the missing indices are fetched, and then they are filled in
	 * place. For example, with handles [A, B, C] and only B uncached, missing is [1] and one fetch
	 * for B runs. If B is still absent and IgnoreNotFoundItem is set, [a, null, c] becomes [a, c].
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IUIItem> void withItems(IUIItemHandle<T>[] handles, final IFuture<T[], Object> future, Flag... flags) {
		T[] result = (T[]) new Object[handles.length];
		// Indices into handles whose items were not cached and must be fetched.
		final Integer[] missing = new Integer[0];
	
		// Evicting every handle first means that each non-OSLC entry lands in missing.
		if (Flag.contains(flags, Flag.Refresh))
			for (IUIItemHandle<T> handle : handles)
				fStore.removeItem(handle);
	
		for (int i = 0; i < handles.length; i++) {
			IUIItemHandle<T> handle = handles[i];
			if (handle.getType().isOslcResource()) {
				Item item = ItemDirector.getInstance().getItem(Handle.itemHandle("oslcItem", handle.getItemId()));
				result[i] = (T) wrappedItem(handle.getType(), item);
			} else {
				Object item = itemFromStore(handle);
				if (item != null)
					result[i] = (T) wrappedItem(handle.getType(), item);
				else if ("_yJkARv9bEd2L6dd7tp2HxA".equals(handle.getItemId()) || "_sM_UI_9bEd24fuo2IY3YYw".equals(handle.getItemId())) //$NON-NLS-1$ //$NON-NLS-2$
					result[i] = null;
				else
					JSArrays.push(missing, i);
			}
		}
	
		if (missing.length != 0) {
			Future<Void, Exception> future2 = new Future<Void, Exception>();
			future2.setErrCallback(new IFuture.IResultCallback<Exception>() {
				@Override
				public void call(Exception result) {
					future.errback(result);
				}
			});
			future2.setCallback(new IFuture.IResultCallback<Void>() {
				@Override
				public void call(Void object) {
					boolean fail = false;
					// Checking !fail stops the loop at the first unresolved item, so the future
					// fails only once.
					for (int i = 0; !fail && i < missing.length; i++) {
						int index = missing[i];
						Object item = itemFromStore(handles[index]);
						if (item != null)
							result[index] = (T) wrappedItem(handles[index].getType(), item);
						else if (Flag.contains(flags, Flag.IgnoreNotFoundItem))
							result[index] = null;
						else {
							future.errback(TeamRepositoryExceptionFactory.INSTANCE.createExceptionWithMessage(ItemNotFoundException.class,
									handles[index].getHandleValue()));
							fail = true;
						}
					}
	
					if (!fail) {
						// With IgnoreNotFoundItem the nulls are removed, so result indices no
						// longer line up with handles.
						if (Flag.contains(flags, Flag.IgnoreNotFoundItem))
							future.callback(ItemUtil.INSTANCE.<T>removeNulls(result));
						else
							future.callback(result);
					}
				}
			});
			IUIItemHandle<T>[] handlesToFetch = new IUIItemHandle[missing.length];
			for (int i = 0; i < missing.length; i++)
				handlesToFetch[i] = handles[missing[i]];
			// The handles are taken in the order of missing.
			fetchOrChainItems(handlesToFetch, future2);
		} else
			future.callback(result);
	}
	
	/**
	 * Works in two stages. First the collections are loaded, then their member handles are joined
	 * in collection order and loaded with withItems. The original future's error callback and
	 * progress monitor serve both stages. No flags are passed on, so one missing member fails the
	 * whole request.
	 */
	public <T extends IUIItem> void withItemCollections(IUIItemHandle<IUIItemCollection<T>>[] handles, final IFuture<T[], Object> future) {

		IFuture.IResultCallback<IUIItemCollection<T>[]> callback = new IFuture.IResultCallback<IUIItemCollection<T>[]>() {
			@Override
			public void call(IUIItemCollection<T>[] result) {
				@SuppressWarnings("unchecked")
				IUIItemHandle<T>[] allHandles = (IUIItemHandle<T>[]) JSArrays.create();
				for (int i = 0; i < result.length; i++) {
					JSArrays.<IUIItemHandle<T>> pushArray(allHandles, result[i].getItems());
				}
				withItems(allHandles, future);
			}
		};
		IFuture<IUIItemCollection<T>[], Object> onItemCollections = Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor());

		withItems(handles, onItemCollections);
	}

	
	/**
	 * Wraps DTOs without adding them to the store. A DTO whose type name is not in fItemTypeMap
	 * leaves its slot empty, so the result keeps the input's length and order.
	 */
	public <T extends IUIItem> Object[] getItems(UIItemDTO[] items) {
		Object[] results = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			ItemType itemType = getItemType(items[i].itemType);
			if (itemType != null)
				results[i] = wrappedItem(itemType, items[i]);
		}
		return results;
	}
			
	/**
	 * @param handle
	 * @return the wrapped item if it is present in the store, null otherwise. 
	 */
	
	@Override
	public <T extends IUIItem> Object getItemFromStore(IUIItemHandle<T> handle) {
		Object returnItem = null;
		Object item = itemFromStore(handle) ;
		if(item != null) {
			// The type comes from the DTO's own itemType string, not from the handle.
			ItemType itemType = getItemType(((UIItemDTO)item).itemType);
			returnItem = wrappedItem(itemType, item);			
		}
		return returnItem;			
	}
	
	public int getItemTypeCount(ItemType type) {
		return fStore.getItemTypeCount(type);
	}
	

	
	/**
	 * @param handle
	 * @return the UIItemDTO if it is present in the store, null otherwise. 
	 */
	private <T extends IUIItem> Object itemFromStore(IUIItemHandle<T> handle) {
		// Returns the raw DTO; callers wrap it with wrappedItem.
		Object item = fStore.getItem(handle);
		return item;
	}

	/**
	 * The wrapper is stored on the DTO under __dto_wrapper_, so repeated lookups of the same DTO
	 * return the same object. A different DTO object, such as one fetched again after a refresh,
	 * gets its own wrapper.
	 */
	private Object wrappedItem(ItemType type, Object item) {
		Object wrapper = Properties.getProperty(item, "__dto_wrapper_"); //$NON-NLS-1$
		if (wrapper == Undefined.VALUE()) {
			@SuppressWarnings("unchecked")
			Class<? extends IUIItem> clazz = (Class<? extends IUIItem>) ItemUtil.INSTANCE.getImplementation(type);
			wrapper = Types.newInstance(clazz, item);
			Properties.setProperty(item, "__dto_wrapper_", wrapper); //$NON-NLS-1$
		}
		return wrapper;
	}

	/* package */ interface IItemSerializer extends IJSFunction {
		String toJson(Object item);
	}

	/**
	 * Settles future once every unique handle's fetch, new or already running, has settled.
	 * Handles already in flight are chained rather than requested again.
	 */
	private void fetchOrChainItems(IUIItemHandle<?>[] handles, IFuture<Void, Exception> future) {
		// Eliminate duplicates
		JSSet visited = new JSSet();
		// splice shrinks the caller's array in place, and i-- makes the loop re-check the element
		// that shifted into slot i. For example, [A, B, A] loses its last entry at i = 2 and ends
		// with length 2.
		for (int i = 0; i < handles.length; i++) {
			String handleValue = handles[i].getHandleValue();
			if (visited.contains(handleValue)) {
				JSArrays.splice(handles, i, 1);
				i--;
			} else
				visited.add(handleValue);
		}

		// Created after the duplicates are removed, so its count equals the number of unique
		// handles.
		CountingFuture<Void, Exception> countingFuture = new CountingFuture<Void, Exception>(handles.length, future);
		IUIItemHandle<?>[] handlesToFetch = new IUIItemHandle<?>[0];
		for (int i = 0; i < handles.length; i++) {
			String handleValue = handles[i].getHandleValue();
			if (fOngoingRequests.contains(handleValue)) {
				// The pending future is chained to countingFuture and the chained future replaces
				// it in the map, so this call waits on the request already running.
				fOngoingRequests.put(handleValue, fOngoingRequests.get(handleValue).chain(countingFuture));
			} else {
				JSArrays.push(handlesToFetch, handles[i]);
				fOngoingRequests.put(handleValue, countingFuture);
			}
		}

		if (handlesToFetch.length > 0) {
			// When flag 32 is set, the request goes out now. Otherwise, setTimeout with 0 delay
			// runs after the current script finishes, so handles requested in the same turn share
			// one postGetItems2 call.
			if (PlanningUtil.hasFlag(32))
				fetchItems(handlesToFetch); // Fetch immediately
			else {
				if (fHandlesToFetch == null) {
					fHandlesToFetch = new IUIItemHandle<?>[0];
					JSArrays.pushArray(fHandlesToFetch, handlesToFetch);

					// Defer loading of items. This roughly matches the immediate model update and its transmission to the
					// client side by a servlet filter.
					BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
						@Override
						public void run() {
							fetchItems(fHandlesToFetch);
							// fetchItems already holds the array, so clearing the field only makes
							// the next request start a new batch.
							fHandlesToFetch = null;
						}
					}, 0);
				} else
					JSArrays.pushArray(fHandlesToFetch, handlesToFetch);
			}
		}
	}

	/**
	 * Sends one postGetItems2 request for all handles, with the handle values deduplicated through
	 * a JSSet. On success or failure, each handle's pending future is settled and its map entry
	 * removed. The success callback ignores the result body and only signals completion.
	 */
	private void fetchItems(IUIItemHandle<?>[] handles) {
		ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
			@Override
			public void invoke(ResultDTO result) {
				for (int i = 0; i < handles.length; i++) {
					fOngoingRequests.get(handles[i].getHandleValue()).callback(null);
					// Removing the entry after settling lets a later request for the same handle
					// start a new fetch.
					fOngoingRequests.remove(handles[i].getHandleValue());
				}
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				Exception e = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
				for (int i = 0; i < handles.length; i++) {
					fOngoingRequests.get(handles[i].getHandleValue()).errback(e);
					fOngoingRequests.remove(handles[i].getHandleValue());
				}
			}
		};
		ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
		JSSet handlesSet = new JSSet();
		for (int i = 0; i < handles.length; i++)
			handlesSet.add(handles[i].getHandleValue());
		fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetItems2", //$NON-NLS-1$ //$NON-NLS-2$
				new PostItemsArgs().handles(handlesSet.keys()));
	}

	/**
	 * Parallel arrays for postPutItems: h[i] is a state handle and json[i] the serialized item;
	 * saveItem sends one of each.
	 */
	public static final class PutItemsParams {
		public String[] h;
		public String[] json;
	}

	private static class PostItemsArgs {
		public String[] h;

		public native PostItemsArgs handles(String[] itemHandles);
	}

	/**
	 * Callers such as getItems treat a missing entry as an unknown type.
	 */
	private ItemType getItemType(String itemTypeStr) {
		return fItemTypeMap.get(itemTypeStr);
	}

	private void buildItemTypeMap() {
		for (ItemType itemType : ItemType.values()) {
			// Keys are qualified names, the same form newItem writes into UIItemDTO.itemType.
			fItemTypeMap.put(itemType.getQualifiedName(), itemType);
		}
	}

}
