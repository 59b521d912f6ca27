package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.XMLHttpRequest;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.web.util.JsonIO;

/**
 * The central low-level client communication object. "writeItems", "readItems", "readOslcItem" are called.
 */
public class ItemClient extends DojoObject{

	/**
	 * Runs while the object is constructed, so each ItemClient sends one type request up front and
	 * getItemTypes always hands out this same future.
	 */
	private final Future<ItemTypeDTO[]> fItemTypes = fetchAllItemTypes();
	
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	//is the Jazz delimiter for a request result
	private static final String DELIM = "\r\n"; 
	//is the Jazz delimiter that appears when the request results in an error
	private static final String ERR_DELIM = "\r\n>>error<<\r\n"; 
	
	public static class ItemClientAttrs{
		/**
		 * Property identifier is "fItemTypes"
		 */
		public Future<ItemTypeDTO[]> fItemTypes;

		/**
		 * Set the value of property identifier "fItemTypes".
		 * @see ItemClientAttrs#fItemTypes
		 * @param itemTypes New value of the property.
		 * @return This object, so calls to setters can be chained.
		 */
		public native ItemClientAttrs fItemTypes(Future<ItemTypeDTO[]> itemTypes);
	}
	
	public static class ItemRequest{
		public Item fItem;
		public Profile fProfile;
		/**
		 * @param item The item to load.
		 * @param profile The requested profile.
		 */
		public ItemRequest(Item item, Profile profile){
		}
	}
	
	protected ItemClient(){
		
	}
	
	/**
	 * get the list of item types
	 * @return a {@Promise} which is success when the types were fetched.
	 */
	public Future<ItemTypeDTO[]> getItemTypes(){
		return fItemTypes;
	}

	
	/**
	 * Executes a xhr request to fetch all stored item types from server.
	 * @return a Future<ItemTypeDTO[]> which is resolved when all item types were fetched.
	 */
	@SuppressWarnings("unchecked")
	protected Future<ItemTypeDTO[]> fetchAllItemTypes() {
		Future<ItemTypeDTO[]> serverRequest = Future.<ItemTypeDTO[]> namedFuture("fetchAllItemTypes");
		XhrArgs xhrArgs = adaptFutureToXhrArgs(serverRequest);
		xhrArgs.url = "" + TeamServerClient._getServicePrefix()
		    + "com.ibm.team.rtc.common.internal.service.web.items.IItemRestService/types";
		xhrArgs.handleAs = "json";
		dojo.xhrGet(xhrArgs);
		return serverRequest;
	}

	@SuppressWarnings("unused")
	private static class WriteRequest{
		// serialized update map, sent as request parameter "u"
		public String u;
	}

	/**
	 * Updates the given items on the server with the attributes of their profiles.
	 * @param requests
	 * @return {@Promise} which is success when the write request has returned.
	 */
	public Future<Object> writeItems(ItemRequest[] requests) {
		// Keyed by item identifier, so several requests for one item merge into one update map; a
		// key in a later request overwrites the earlier value.
		JSMap<JSMap<Object>> updates = new JSMap<JSMap<Object>>();
		// Work on a copy because shift empties the array; the caller's array is left intact.
		ItemRequest[] copiedRequests = JSArrays.<ItemRequest> slice(requests, 0);
		while(copiedRequests.length > 0){
			ItemRequest request = JSArrays.shift(copiedRequests);
			final String identifier = request.fItem.getIdentifier();
			JSMap<Object> update = updates.get(identifier);
			if (update == null) {
					update = new JSMap<Object>();
					updates.put(identifier, update);
			}
			JSMap<Profile> profileData = request.fProfile.getData();
			// Only leaf attributes are written; attributes carrying a nested profile are skipped
			// with a warning.
			for (String key : profileData.keys()) {
					Profile nestedProfile = profileData.get(key);
					if (nestedProfile != null) {
							// Do not support this yet
							Console.warn("<<WRITE ITEMS>> nested profiles are not supported");
					}else{
						Object value = request.fItem.getAttributeValue(key);
						update.put(key, value);
					}
			}
		}
		final Future<Object> result = Future.<Object> defaultFuture();
		WriteRequest request = new WriteRequest();
		request.u = JsonIO.stringify(updates);
		XhrArgs  args = new XhrArgs();
		args.url = TeamServerClient._getServicePrefix() +
			"com.ibm.team.rtc.common.internal.service.web.items.IItemRestService/write";
		args.handleAs = "json";
		args.content = request;
		// The response body is not used; the returned future carries null.
		args.handle = new IoArgs.IIOCallback() {
			public void call(final Object response, final IoCallbackArgs ioArgs) {
				result.success(null);
			}
		};
		args.error = new IoArgs.IIOCallback() {
			public void call(final Object error, final IoCallbackArgs ioArgs) {
				result.error(error);
			}
		};
		dojo.xhrGet(args);
		return result;
	}
	
	@SuppressWarnings("unused")
	private static class Request{
		// serialized handles, sent as request parameter "h"
		String h;
		// serialized profiles, sent as request parameter "p"
		String p;
	}
	
	public static class ItemDTO{
		public String itemType;
		public String itemId;
		public String stateId;
	}
	
	/**
	 * Executes an xhr request to fetch the given items with the attributes of their profiles.<br>
	 * 
	 * @param itemRequests the items and profiles to load
	 * @return {@Promise} which is success when the request has returned. The result is an array of
	 *         {@linkplain ItemDTO} instances.
	 */
	public Future<ItemDTO[]> readItems(ItemRequest[] itemRequests) {
		// Maps each item identifier to the index of its profile in normalizedProfiles. An item
		// requested twice keeps the profile of its last request.
		JSMap<Integer> normalizedHandles = new JSMap<Integer>();
		JSMap<Integer>[] normalizedProfiles = JSArrays.create();
		// Identical Profile objects share one index, so each profile is serialized only once
		// however many items use it.
		final TypedJSMap<Profile, Integer> profile2index = new TypedJSMap<Profile, Integer>();
		for(ItemRequest itemRequest: itemRequests){
			normalizedHandles.put(itemRequest.fItem.getIdentifier(), normalizeProfile(itemRequest.fProfile, normalizedProfiles, profile2index));
		}
		
		return fetchNormalizedItems(normalizedHandles, normalizedProfiles);
	}
	
	/**
	 * Sub-profiles are pushed before their parent, so a parent's index is always higher than its
	 * children's. A leaf attribute maps to -1. Example: A = {x: leaf, y: B}, B = {z: leaf} gives [
	 * {z:-1}, {x:-1, y:0} ] and returns 1.
	 */
	private int normalizeProfile(Profile profile, JSMap<Integer>[] normalizedProfiles, TypedJSMap<Profile, Integer> profile2index) {
		if(profile2index.contains(profile)) {
			return profile2index.get(profile);
		}else {
			JSMap<Integer> result = new JSMap<Integer>();
			JSMap<Profile> data = profile.getData();
			for (String attrId: data.keys()){
				Profile subProfile = data.get(attrId);
				if(subProfile != null) {
					result.put(attrId, normalizeProfile(subProfile, normalizedProfiles, profile2index));
				}else {
					result.put(attrId, -1);
				}
			}
			JSArrays.push(normalizedProfiles, result);
			int index = normalizedProfiles.length-1;
			profile2index.put(profile, index);
			return index;
		}
	}
	
	private Future<ItemDTO[]> fetchNormalizedItems(JSMap<Integer> normalizedHandles, JSMap<Integer>[] normalizedProfiles){
		final Future<ItemDTO[]> serverRequest = Future.<ItemDTO[]>namedFuture("fetchNormalizedItems1");

		// Choose the method based on request size
		final XMLHttpRequest httpRequest = dojo._xhrObj();
		Request request = new Request();
		request.h = JsonIO.stringify(normalizedHandles);
		request.p = JsonIO.stringify(normalizedProfiles);
		String requestString = dojo.objectToQuery(request);
		String uri = TeamServerClient._getServicePrefix() +
			"com.ibm.team.rtc.common.internal.service.web.items.IItemRestService/read";
		String content = null;
		// A short request goes as a GET query string. Once URI plus query reaches 2000 characters,
		// the same encoded string is sent as a form-encoded POST body instead.
		if (uri.length() + requestString.length() < 2000) {
					httpRequest.open(METHOD_GET, uri+"?"+requestString);
		} else {
					httpRequest.open(METHOD_POST, uri);
					httpRequest.setRequestHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
					content = requestString;
		}
		// Offset of the first unparsed character, kept across readystate events so each chunk is
		// parsed only once.
		final ScopeVariable<Integer> idx = new ScopeVariable<Integer>(0);
		// Collects items across all events; it is only handed to the future once the state is DONE
		// with status 200.
		final ItemDTO[] items = new ItemDTO[0];
		httpRequest.onreadystatechange = new XMLHttpRequest.IReadyStateChangeCallback() {
			public void onReadyStateChange() {
				Object error = null;
				try {
					switch (httpRequest.readyState) {
					// LOADING falls through to DONE so chunks that have already arrived are parsed
					// early. On IE the partial text is skipped and everything is parsed at DONE.
					case LOADING:
								if (dojo.isIE()) {
									return;
								}
					case DONE:
								// The error marker anywhere in the text fails the whole request;
								// the text after the marker becomes the error value.
								int newIdx = httpRequest.responseText.indexOf(ERR_DELIM);
								if (newIdx >= 0) {
									error = httpRequest.responseText.substring(newIdx + ERR_DELIM.length());
								} else {
									// Each chunk ending in DELIM is one JSON array of ItemDTO.
									// Text without a closing DELIM yet waits for a later event.
									while ((newIdx = httpRequest.responseText.indexOf(DELIM, idx.value)) > 0) {
									  String json = httpRequest.responseText.substring(idx.value, newIdx);
									  ItemDTO[] someItems = (ItemDTO[]) JsonIO.parse(json);
									  JSArrays.pushArray(items, someItems);
									  idx.value = newIdx + DELIM.length();
									}
										
								}
					}
				} catch (Exception e) {
					// A JSON parse failure is reported through the future like a server error.
					error = e;
				}
				if (error != null) {
					serverRequest.error(error);
					// Detaching the handler keeps later state changes from settling the future a
					// second time.
					httpRequest.onreadystatechange = null;
					 
				} else if (httpRequest.readyState == XMLHttpRequest.ReadyState.DONE) {
					// Only status 200 resolves the future; any other status rejects it with the
					// raw response text.
					switch (httpRequest.status) {
					case 200: {
						serverRequest.success(items);
						break;
					}
					default: {
						serverRequest.error(httpRequest.responseText);
						break;
					}
					}
				}
			}
		};
		httpRequest.send(content);
		return serverRequest;
	}
	
	/**
	 * Executes an xhr request to fetch all requested properties of the item according to the profile.<br>
	 * @param itemRequest the item to load and the profile with the requested properties
	 * @return {@Promise} which is success when the request has returned. The result is the oslc item with the requested properties.
	 */
	@SuppressWarnings("unchecked")
	public Future<JSMap<Object>> readOslcItem(ItemRequest itemRequest){
		final Future<JSMap<Object>> serverRequest = Future.<JSMap<Object>>namedFuture("readOslcItem");
		String profile = itemRequest.fProfile.toQueryString();
		final String url;
		// An empty profile requests the item URL without oslc.properties.
		if(profile.equals("")){
			url = itemRequest.fItem.getItemId();
		}else{
			url = itemRequest.fItem.getItemId() + "?oslc.properties=" + profile;
		}
		
		//headers
		JSMap<String> requestHeaders = new JSMap<String>();
		requestHeaders.put("Accept", "application/json");
		requestHeaders.put("OSLC-Core-Version", "2.0");
		//args
		final XhrArgs args = new XhrArgs();
		args.url = url;
		args.headers= requestHeaders;
		Deferred<Object>  deferred = Xhr.xhrGet(args);
		
		deferred.addCallback(new Deferred.IDeferredHandler<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public Object handle(Object oslcResponse) {				
				// handleAs is not set, so the response arrives as text and is parsed here.
				JSMap<Object> oslcItemDto = (JSMap<Object>) JsonIO.parse((String) oslcResponse);
				serverRequest.success(oslcItemDto);
				// Returning the response passes it unchanged to later callbacks on the deferred.
				return oslcResponse;
			}
		});
		
		
		deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				String msg = "Request to '"+url+"' failed with message - "+error.message+"and status - "+error.status;
				serverRequest.error(msg);
				return error;
			}
		});
		
		return serverRequest;
		
	}
	
	@SuppressWarnings("unchecked")
	private static <R> XhrArgs adaptFutureToXhrArgs(final Future<R> future) {
		XhrArgs xhrArgs = new XhrArgs();
		xhrArgs.handle = new IoArgs.IIOCallback() {
			public void call(Object arg, IoCallbackArgs args) {
				future.success((R) arg);
			}
		};
		xhrArgs.error = new IoArgs.IIOCallback() {
			public void call(Object arg, IoCallbackArgs args) {
				future.error(arg);
			}
		};
		return xhrArgs;
	}
}
