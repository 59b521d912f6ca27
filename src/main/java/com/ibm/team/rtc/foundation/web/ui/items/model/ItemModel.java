/*
 * Loads the attributes a Profile asks for onto an item, splitting the work into server-fetched
 * attributes and client-side attributes. initialize builds the init profile and walks it against
 * the item, either requesting every attribute or only undefined ones. Server-side attributes go
 * into the shared ServerRequests batch, and client-side ones become deferred requests. Non-OSLC
 * requests queued within one 25 ms window are read in one readItems call that shares a single
 * future, while each OSLC item gets its own readOslcItem call and future. After the responses are
 * mixed into ItemStore items, the deferred requests run through ClientItemModel, and then the
 * caller's future succeeds with the item.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;

public class ItemModel extends DojoObject {
	private final ItemClient fItemClient;
	private final AttributeRegistry fAttributeRegistry;
	private final ServerRequests fServerRequests;
	private final ClientItemModel fClientItemModel;
	/**
	 * True while a timeout for executeServerRequest is pending, so later initialize calls only add
	 * to the batch and schedule no second timer.
	 */
	private boolean fServerRequestScheduled = false; 
	private final ItemStore fItemStore;
	
	public ItemModel(ItemClient itemClient, ItemStore itemStore, EventBus eventMeister, AttributeRegistry attributeRegistry) {
		fItemClient = itemClient;
		fItemStore = itemStore;
		fAttributeRegistry = attributeRegistry;
		fServerRequests = new ServerRequests();
		fClientItemModel = new ClientItemModel(eventMeister, fAttributeRegistry);
	}
	
	private static class ServerItemRequest {
		private Item fItem;
		private Profile fProfile;
		ServerItemRequest(Item item, Profile profile) {}
	}
	private static class OslcItemRequest extends ServerItemRequest {
		private Future<Void> fOslcItemFuture;
		
		OslcItemRequest(Item item, Profile profile, Future<Void> oslcItemFuture) {
			super(item, profile);
		}
	}
	
	/**
	 * Holds the pending server reads between scheduling and execution; executeServerRequest takes
	 * its maps and batch future and replaces them with empty state.
	 */
	private static class ServerRequests extends DojoObject {
		private TypedJSMap<Item,ServerItemRequest> fItemRequests;
		private TypedJSMap<OslcItem, OslcItemRequest> fOslcRequests;
		private Future<Void> fCurrentFuture;
		/**
		 * add sets this and startAdding clears it, so initialize can tell whether its own profile
		 * walk queued any server work.
		 */
		private boolean fSomethingAdded = false;
		
		public void startAdding() {
			fSomethingAdded = false;
		}
		public boolean somethingAdded() {
			return fSomethingAdded;
		}
		
		public ServerRequests() {
			fItemRequests = new TypedJSMap<Item,ServerItemRequest>();
			fOslcRequests = new TypedJSMap<OslcItem, OslcItemRequest>();
			fCurrentFuture = null;
		}
		
		private ServerItemRequest getRequest(Item item) {
			if(item instanceof OslcItem) {
				return fOslcRequests.get((OslcItem)item);
			} else {
				return fItemRequests.get(item);
			}
		}
		
		/**
		 * A queued OSLC item gets its own future; any other item gets the shared batch future,
		 * which is null when no non-OSLC request has been queued since the last execution.
		 */
		public Future<Void> getFuture(Item item) {
			if(item instanceof OslcItem) {
				OslcItemRequest request = (OslcItemRequest)fOslcRequests.get((OslcItem)item);
				if(request != null) {
					return request.fOslcItemFuture;
				}
			}
			return fCurrentFuture; 
		}
		
		/**
		 * A single profile {attrId: onlyServerSideSubProfile} is built for all items; an item
		 * already queued has it merged into its existing request, so adding "a" and then "b" for
		 * the same item ends as one request for {a,b}.
		 */
		public void add(Item[] items, String attrId, Profile onlyServerSideSubProfile) {
			fSomethingAdded = true; // we know here that some items are added, we just don't know if they are new or not...
			Profile profile = new Profile().attr(attrId, onlyServerSideSubProfile);
			for (Item item : items) {
				ServerItemRequest request = getRequest(item);
				if (request != null) {
					request.fProfile.mixin(profile);
				} else {
					addRequest(item, profile);
				}
			}
		}
		
		/**
		 * The profile is cloned per item because add passes the same instance to every item, and a
		 * later mixin for one item must not change the others' requests.
		 */
		private void addRequest(Item item, Profile p) {
			if(item instanceof OslcItem) {
				final Future<Void> oslcRequestFuture = Future.namedFuture("ItemModel.oslcRequest");
				fOslcRequests.put((OslcItem)item, new OslcItemRequest(item, p.doClone(), oslcRequestFuture));
			} else {
				// The batch future is created by the first non-OSLC request and shared by all of
				// them until executeServerRequest clears it.
				if (fCurrentFuture == null) {
					fCurrentFuture = Future.namedFuture("ItemModel.ServerRequest");
				}
				fItemRequests.put(item, new ServerItemRequest(item, p.doClone()));
			}
		}
	}
	
	/**
	 * With forceRefresh every top-level attribute of the init profile is requested even if already
	 * defined; otherwise only undefined attributes are requested, descending into defined ones. An
	 * empty init profile completes the future at once.
	 */
	public void initialize(final Item item, Profile profile, final boolean forceRefresh, final Future<Item> future) {
		profile = fAttributeRegistry.buildInitProfile(profile);
		if (profile.isEmpty()) {
			future.success(item);
			return;
		}
		final Item[] singleItems = new Item[] {item};
		final ClientAttrRequests deferredRequests = new ClientAttrRequests();
		fServerRequests.startAdding();
		if(forceRefresh) {
			// nothing additional is known yet
			JSMap<Profile> data = profile.getData();
			for (String attrId : data.keys()) {
				Profile subProfile = data.get(attrId);
				addAttribute(deferredRequests, singleItems, attrId, subProfile, true);
			}			
		} else {
			addOnlyUninitialized(deferredRequests, singleItems, profile);
		}
		final boolean needsServerRequest = fServerRequests.somethingAdded();
		if (needsServerRequest) {
			// The caller's future waits for the server data, because deferred client-side requests
			// may need to resolve items through attributes that this read loads.
			fServerRequests.getFuture(item).adaptTo(future, new Future.ICallback<Void>() { public void call(Void result) {
				withServerSideAttributes(item, deferredRequests, future);
			}});
			
			// Waiting 25 ms lets initialize calls made in the same window share one server round
			// trip.
			if (!fServerRequestScheduled) {
				fServerRequestScheduled = true;
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
						public void run() {
							// The flag is cleared before executing so that a call arriving during
							// the read schedules a new batch.
							fServerRequestScheduled = false;
							executeServerRequest();
						}}, 25);				
			}
		} else {
			withServerSideAttributes(item, deferredRequests, future); 
		}
	}

	/**
	 * For each attribute the items are split into those where it is defined and those where it is
	 * not. Defined values, whether single items or arrays, become the items for recursing with the
	 * sub-profile. For example, with {owner:{name}} and an owner already loaded but no name on it,
	 * only "name" is requested, and only for the owner item.
	 */
	private void addOnlyUninitialized(ClientAttrRequests deferredRequests, Item[] items, Profile profile) {
		JSMap<Profile> data = profile.getData();
		for (String attrId : data.keys()) {
			Item[] initialized = JSArrays.<Item>create();
			Item[] uninitialized = JSArrays.<Item>create();
			for (Item item : items) {
				if (item.isDefined(attrId)) {
					JSArrays.push(initialized, item);
				} else {
					JSArrays.push(uninitialized, item);
				}
			}
			Profile subProfile = data.get(attrId);
			if (initialized.length > 0 && subProfile != null) {
				Item[] subItems = JSArrays.<Item>create();
				for (Item item : initialized) {
					Object attributeValue = item.getAttributeValue(attrId);
					if (dojo.isArray(attributeValue)) {
						JSArrays.pushArray(subItems, (Item[])attributeValue);
					} else {
						JSArrays.push(subItems, (Item) attributeValue);
					}
				}
				addOnlyUninitialized(deferredRequests, subItems, subProfile);
			}
			if (uninitialized.length > 0) { 
				addAttribute(deferredRequests, uninitialized, attrId, subProfile, false);
			}
		}
	}

	/**
	 * Client-side attributes become deferred requests on these items; server-side ones are queued
	 * for the server.
	 */
	private void addAttribute(ClientAttrRequests deferredRequests, Item[] items, String attrId, Profile subProfile, boolean forceRefresh) {
		assert items.length > 0;
		Attribute attribute = fAttributeRegistry.getAttribute(attrId);
		if (attribute instanceof ClientSideAttribute) {
			deferredRequests.add(new KnownItems(items), attrId, subProfile, forceRefresh);
		} else {
			if (subProfile != null) {
				// This runs before fServerRequests.add because it removes client-side attributes
				// from subProfile in place, so the server request never asks for them.
				addAttributeRecursiveAndTrimProfile(deferredRequests, new UnknownItems(new KnownItems(items), attribute), subProfile, forceRefresh);
			} 
			fServerRequests.add(items, attrId, subProfile);
		}
	}

	/**
	 * Add and trims a profile of client side modifiable attributes. 
	 */
	private void addAttributeRecursiveAndTrimProfile(ClientAttrRequests deferredRequests, UnknownItems unknownItems, Profile profile, boolean forceRefresh) {
		// Each client-side attribute is deferred against UnknownItems, which reach the target
		// items through the attribute chain only after the server response has filled it.
		// Server-side attributes with a sub-profile recurse with the chain one attribute longer.
		assert profile != null;
		JSMap<Profile> data = profile.getData();
		for (String attrId : data.keys()) {
			Attribute attribute = fAttributeRegistry.getAttribute(attrId);
			Profile subProfile = data.get(attrId);
			if (attribute instanceof ClientSideAttribute) {
				deferredRequests.add(unknownItems /* defer */, attrId, subProfile, forceRefresh);
				// remove the sub profile from the server profile
				data.remove(attrId);
			} else {
				if (subProfile != null) {
					addAttributeRecursiveAndTrimProfile(deferredRequests, new UnknownItems(unknownItems, attribute), subProfile, forceRefresh);
				}
			}
		}
	}

	/**
	 * Completes the future directly when nothing was deferred; otherwise it completes only after
	 * every deferred client-side initialization finishes.
	 */
	private void withServerSideAttributes(final Item item, ClientAttrRequests deferredRequests, final Future<Item> future) {
		if (deferredRequests.isEmpty()) {
			future.success(item);
		} else {
			addDeferredRequests(deferredRequests).adaptTo(future, new Future.ICallback<Void>() {
				public void call(Void result) {
					future.success(item);
				}});
		}
	}

	/**
	 * resolve() is called here, after the server data has arrived, so UnknownItems chains read the
	 * freshly loaded attribute values.
	 */
	private Future<Void> addDeferredRequests(ClientAttrRequests deferredRequests) {
		CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();
		for (DeferredItemRequest request : deferredRequests.fDeferredItemRequests) {
			futureBuilder.add(fClientItemModel.initialize(request.fItems.resolve(), request.fProfile, request.fForceRefresh));
		}
		return futureBuilder.build();
	}


	/**
	 * The batch state is taken and reset before any read starts, so calls made while reads are
	 * outstanding build a new batch. Each returned DTO is mixed into the store item found by its
	 * state handle before the batch future succeeds.
	 */
	private void executeServerRequest() {
		final ServerItemRequest[] serverItemRequests = fServerRequests.fItemRequests.values();
		final OslcItemRequest[] oslcServerItemRequests = (OslcItemRequest[]) fServerRequests.fOslcRequests.values();
		fServerRequests.fItemRequests = new TypedJSMap<Item, ServerItemRequest>();
		fServerRequests.fOslcRequests = new TypedJSMap<OslcItem, OslcItemRequest>();
		final Future<Void> future = fServerRequests.fCurrentFuture;
		fServerRequests.fCurrentFuture = null;
		// A batch can hold only OSLC requests, in which case there is no readItems call.
		if(serverItemRequests.length > 0 && future != null) {
			ItemClient.ItemRequest[] itemRequests = new ItemClient.ItemRequest[serverItemRequests.length];
			for (int i = 0; i < serverItemRequests.length; i++) {
				itemRequests[i] = new ItemClient.ItemRequest(serverItemRequests[i].fItem, serverItemRequests[i].fProfile);
			}
			
			fItemClient.readItems(itemRequests).adaptTo(future, new Future.ICallback<ItemClient.ItemDTO[]>() {
				public void call(ItemClient.ItemDTO[] result) {
					for (ItemClient.ItemDTO rawItem : result) {
						fItemStore.getItem(Handle.stateHandle(rawItem.itemType, rawItem.itemId, rawItem.stateId)).mixinServerResponse(rawItem);
					}
					future.success(null);
			}});
		}
		// OSLC requests
		dojo.forEach(oslcServerItemRequests, new dojo.Iterator<ServerItemRequest>() {
			public void apply(ServerItemRequest serverItemRequest, int index, ServerItemRequest[] array) {
				final ItemClient.ItemRequest itemRequest = new ItemClient.ItemRequest(serverItemRequest.fItem, serverItemRequest.fProfile);
				final Future<Void> oslcFuture = ((OslcItemRequest)serverItemRequest).fOslcItemFuture;
				fItemClient.readOslcItem(itemRequest).adaptTo(oslcFuture, new Future.ICallback<JSMap<Object>>() {
					public void call(JSMap<Object> oslcItemDto) {
						fItemStore.getItem(Handle.itemHandle(OslcItem.TYPE, itemRequest.fItem.getItemId())).mixinServerResponse(oslcItemDto);
						oslcFuture.success(null);
					}
				});
			}
		});
	}
	

	/**
	 * Gives the items a deferred request applies to, either fixed or reached later through
	 * attributes.
	 */
	private interface IItemsToLoad {
		public Item[] resolve();
	}

	/**
	 * The items are known
	 */
	private static class KnownItems extends DojoObject implements IItemsToLoad{
		private Item[] fItems;
		KnownItems(Item[] items) {
			fItems = items;
		}
		public Item[] resolve() {
			return fItems;
		}
	}
	
	/**
	 * The items need to be loaded from a raw (or known) parent object.
	 */
	private static class UnknownItems extends DojoObject implements IItemsToLoad {
		private final IItemsToLoad fBaseItems;
		private final Attribute fAttribute;
		
		UnknownItems(IItemsToLoad baseItems, Attribute attribute) {
			fBaseItems = baseItems;
			fAttribute = attribute;
		}
		
		/**
		 * Array values are flattened into the result. For example,
		 * UnknownItems(UnknownItems(KnownItems[X], owner), team) first gives X's owners and then
		 * each owner's team values.
		 */
		public Item[] resolve() {
			Item[] result = new Item[0];
			for (Item baseItem : fBaseItems.resolve()) {
				Object attributeValue = baseItem.getAttributeValue(fAttribute.getAttrId());
				if (dojo.isArray(attributeValue)) {
					JSArrays.pushArray(result, (Item[])attributeValue);
				} else {
					JSArrays.push(result, (Item) attributeValue);
				}
			}
			return result;
		}
	}
	
	private static class DeferredItemRequest {
		IItemsToLoad fItems;
		Profile fProfile;
		boolean fForceRefresh;
		DeferredItemRequest(IItemsToLoad items, Profile profile, boolean forceRefresh) {}
	}
	/**
	 * Each entry asks for one attribute, with its sub-profile, on one set of items.
	 */
	private static class ClientAttrRequests extends DojoObject {
		private final DeferredItemRequest[] fDeferredItemRequests = JSArrays.create();
		
		public void add(IItemsToLoad items, String attrId, Profile subProfile, boolean forceRefresh) {
			JSArrays.push(fDeferredItemRequests, new DeferredItemRequest(items, new Profile().attr(attrId, subProfile), forceRefresh));
		}
		public boolean isEmpty() {
			if (fDeferredItemRequests.length == 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
