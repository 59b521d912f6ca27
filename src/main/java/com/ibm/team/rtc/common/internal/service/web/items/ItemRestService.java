/*
 * Serves item REST requests by matching the URI to a constant of RequestHandler: read, write,
 * types or _refreshInfo. The read handler parses attribute profiles and requested handles and
 * queues them in a map ordered by profile. It then drains that map one profile at a time,
 * streaming a JSON array per item type. References found while serializing are queued back into
 * the same map under their nested profile. The write handler groups updates by attribute and item
 * type, deserializes them into items and saves each item type at the end. Errors are handled per
 * constant: read appends them to the body, the others send HTTP 500.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * Implements the REST service for accessing items.
 *
 */
public class ItemRestService extends TeamRawService implements IItemRestService  {
	
	/**
	 * Constant names are the legal URIs; handleRequest resolves them with valueOf, so renaming a
	 * constant changes the public URI.
	 */
	private static enum RequestHandler {
		
		read {
			// Written after each serialized group so a client can split the streamed body into one
			// JSON array per profile and item type.
			private static final String DELIM = "\r\n";
			// Marks an in-band error, because by the time an exception occurs earlier groups may
			// already have been sent and the status can no longer change.
			private static final String ERR_DELIM = "\r\n>>error<<\r\n";
			
			// Pairs a handle with the profile that selects which attributes to read; ordering is
			// that of the profile alone.
			class ItemRequest implements Comparable<ItemRequest> {
				final Handle handle;
				final Profile profile;
				
				public ItemRequest(Handle handle, Profile profile) {
					this.handle = handle;
					this.profile = profile;
				}

				public int compareTo(ItemRequest o) {
					return this.profile.compareTo(o.profile);
				}
				
				public String toString() {
					return String.format("[%s >> %s]", new Object[] {handle.getHandleValue(), profile});
				}
			}
			
			// Maps each attribute to the index in the p array of the profile used for items it
			// references, or -1 for none.
			class Profile implements Comparable<Profile> {
				private final Map<AttributeInfo,Long> fAttributes;
				private final Profiles fProfiles;
				
				@SuppressWarnings("unchecked")
				Profile(IItemService service, Profiles profiles, JSONObject source) {
					fProfiles = profiles;
					fAttributes = new HashMap<AttributeInfo,Long>();
					
					for (Iterator<Map.Entry<String,Long>> iter = source.entrySet().iterator();iter.hasNext();) {
						Map.Entry<String,Long> next = iter.next();
						AttributeInfo attribute = service.getAttribute(next.getKey());
						fAttributes.put(attribute, next.getValue());
					}
				}

				public Profile getNestedProfile(AttributeInfo attribute) {
					Long value = fAttributes.get(attribute);
					// The index is resolved here at lookup time, so a profile may name one that
					// appears later in the p array.
					return value != null && value != -1 ? (Profile)fProfiles.fProfiles.get(value.intValue()) : null;
				}

				public Set<AttributeInfo> getAttributeInfos() {
					return fAttributes.keySet();
				}

				/**
				 * Profiles with a larger reference count sort first, so
				 * ItemRequests.fData.firstKey returns the most-referencing pending profile; ties
				 * fall back to the attribute map's string form.
				 */
				public int compareTo(Profile other) {
					int references = this.references();
					int otherReferences = other.references();
					if (references > otherReferences)
						return -1;
					if (references < otherReferences)
						return 1;
					return this.fAttributes.toString().compareTo(other.fAttributes.toString());
				}
				
				/**
				 * Sums min(1, value), so each index above 0 adds one, index 0 adds nothing and -1
				 * subtracts one; values {-1, 0, 3} give 0.
				 */
				private int references() {
					int result = 0;
					Collection<Long> values = this.fAttributes.values();
					for (Iterator<Long> iterator = values.iterator();iterator.hasNext();) {
						result += Math.min(1L, ((Long)iterator.next()).longValue());
					}
					return result;
				}
				
				/**
				 * Equality and hash use only the attribute map, matching the tie-break in
				 * compareTo.
				 */
				public int hashCode() {
					return fAttributes.hashCode();
				}
				
				public boolean equals(Object other) {
					if (other == this)
						return true;
					if (other == null)
						return false;
					if (!(other instanceof Profile)) 
						return false;
					return fAttributes.equals(((Profile)other).fAttributes);
				}
				
				public String toString() {
					return fAttributes.keySet().toString();
				}

			}
			
			// Holds profiles in the order of the p array, so a list position is the index clients
			// use in h and in nested references.
			class Profiles {
				private final List<Profile> fProfiles = new ArrayList<Profile>();
				private final IItemService fService;
				
				public Profiles(IItemService service) {
					fService = service;
				}

				@SuppressWarnings("unchecked")
				public void addProfile(JSONObject source) {
					Profile profile = new Profile(fService, this, source);
					fProfiles.add(profile);
				}

				public Profile get(Long idx) {
					// -1 yields no profile; any other index outside the list throws
					// IndexOutOfBoundsException, which handleRequest routes to doHandleException.
					if (idx == -1L) {
						return null;
					}
					return fProfiles.get(idx.intValue());
				}
			}
				
			// Pending read work: profile, then item type, then handles; doHandleRequest both
			// drains it and refills it from reference callbacks.
			class ItemRequests {
				public final TreeMap<Profile,Map<String,List<Handle>>> fData = new TreeMap<Profile,Map<String,List<Handle>>>();
				private final Profiles fProfiles;
				
				public ItemRequests(Profiles profiles) {
					fProfiles = profiles;
				}
				
				public void addItemRequest(Map.Entry<String,Long> next) {
					Handle handle = Handle.fromValue(next.getKey());
					Profile profile = fProfiles.get((Long)next.getValue());
					ItemRequest request = new ItemRequest(handle, profile);
					addItemRequest(request);
				}

				public void addItemRequest(ItemRequest request) {
					Map<String,List<Handle>> map = fData.get(request.profile);
					if (map == null) {
						map = new HashMap<String,List<Handle>>();
						fData.put(request.profile, map);
					}
					List<Handle> requestsPerItemType = map.get(request.handle.getItemType());
					if (requestsPerItemType == null) {
						requestsPerItemType = new ArrayList<Handle>();
						map.put(request.handle.getItemType(), requestsPerItemType);
					}
					// Duplicates are dropped only while still pending; a handle whose group was
					// already removed and emitted can be queued and read again.
					if (!requestsPerItemType.contains(request.handle)) {
						requestsPerItemType.add(request.handle);
					}
				}
			}
			
			protected void doHandleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
				response.addHeader("Content-Type", "text/plain");
				// Chunked transfer lets each group be sent as soon as it is serialized instead of
				// buffering the whole response.
				response.addHeader("Transfer-Encoding", "chunked");
				Profiles profiles = new Profiles((IItemService)service.getService(IItemService.class));
				String[] values = request.getParameterValues("p");
				// Exactly one p value is accepted; a JSON value that is not an array fails at the
				// cast below and is reported through doHandleException.
				if (values == null || values.length != 1) {
					throw new TeamRepositoryException("parameter p must appear exactly once");
				}
				JSONArray jsonArray = (JSONArray)JSONArray.parse(new StringReader(values[0]));
				for (Iterator iter = jsonArray.iterator();iter.hasNext(); ) {
					profiles.addProfile((JSONObject)iter.next());
				}
				
				ItemRequests itemRequests = new ItemRequests(profiles);
		
				values = request.getParameterValues("h");
				if (values == null || values.length != 1) {
					throw new TeamRepositoryException("parameter h must appear exactly once");
				}
				// h maps each handle value string to a profile index into p.
				JSONObject jsonObject = (JSONObject)JSONObject.parse(new StringReader(values[0]));
				for (Iterator<Map.Entry<String,Long>> entries = jsonObject.entrySet().iterator();entries.hasNext();) {
					Map.Entry<String,Long> next = entries.next();
					itemRequests.addItemRequest(next);
				}
				
				Writer writer = response.getWriter();
				// Reference callbacks add to fData during this loop, so it runs until no queued
				// request remains; if attribute owner has index 1, each owner handle read under
				// profile 0 is queued and later read under profile 1.
				while (!itemRequests.fData.isEmpty()) {
					Profile profile = itemRequests.fData.firstKey();
					// Removing the group before processing means references that land on the same
					// profile create a fresh inner map instead of changing the one being iterated.
					Map<String,List<Handle>> map = itemRequests.fData.remove(profile);
					for (Iterator<Map.Entry<String,List<Handle>>> iter = map.entrySet().iterator();iter.hasNext();) {
						Map.Entry<String,List<Handle>> itemType2Handles = iter.next();
						ItemType itemType = ((IItemService)service.getService(IItemService.class)).getItemType(itemType2Handles.getKey());
						if (itemType == null) {
							throw new TeamRepositoryException(itemType2Handles.getKey());
						}
						Collection<AttributeInfo> attributes = profile.getAttributeInfos();
						List<Handle> handles = (List)itemType2Handles.getValue();
						List<?> items = itemType.getItemResolver().readItems(handles, attributes, false);
						// Every handle must resolve; one missing item fails the whole request
						// after earlier groups were already written.
						if (handles.size() != items.size()) {
							throw new ItemNotFoundException("SOME ITEMS ARE MISSING");
						}
						
						// One object per handle in handle order; attribute values are filled in
						// later by position, so the serializer must emit values in the order of
						// items.
						final JSONArray result = new JSONArray();
						for (Iterator iterator = handles.iterator();iterator.hasNext();) {
							Handle handle = (Handle)iterator.next();
							JSONObject attributeValues = new JSONObject();
							attributeValues.put("itemType", handle.getItemType());
							attributeValues.put("itemId", handle.getItemId());
							attributeValues.put("stateId", handle.getStateId());
							result.add(attributeValues);
						}
						
						for (Iterator<AttributeInfo> iterator = attributes.iterator();iterator.hasNext();) {
							final AttributeInfo attribute = iterator.next();
							final Profile nestedProfile = profile.getNestedProfile(attribute);
							// AtomicInteger serves as a mutable counter that the anonymous
							// callback can capture.
							final AtomicInteger idx = new AtomicInteger(0);
							JSONCollection.ICallback<Object> elementCallback = new JSONCollection.ICallback<Object>() {
									public void onItem(Object element) {
										JSONObject attributeValues = (JSONObject)result.get(idx.getAndIncrement());
										attributeValues.put(attribute.getIdentifier(), element);
									}
								};
							JSONCollection.ICallback<Handle> referenceCallback = new JSONCollection.ICallback<Handle>() {
									public void onItem(Handle element) {
										itemRequests.addItemRequest(new ItemRequest(element, nestedProfile));
									}
								};
							// Without a nested profile no reference callback is passed, so
							// referenced items of that attribute are not followed.
							JSONCollection collection = new JSONCollection(elementCallback, nestedProfile != null ? referenceCallback : null);
							((IAttributeSerializer) attribute.getSerializer(itemType)).insertValues(items, collection);
							// Fewer callback calls than items are caught here; more calls would
							// already have failed in result.get.
							if (idx.get() != items.size()) {
								throw new TeamRepositoryException(NLS.bind("{0} DID NOT PROVIDE A VALUE FOR ALL ITEMS", attribute.getIdentifier()));
							}
						}
						// Each group is flushed on its own so the client receives it before the
						// next group is read.
						result.serialize(writer);
						writer.write(DELIM);
						writer.flush();
					}
				}
				
				writer.flush();
				writer.close();
			}
			
			// Appends the marker, then the message and the exception class name with no separator,
			// after whatever output was already streamed.
			protected void doHandleException(ItemRestService service, HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
				PrintWriter writer = response.getWriter();
				writer.flush();
				writer.write(ERR_DELIM);
				writer.write(e.getMessage());
				writer.write(e.getClass().getName());
				writer.close();
			}
		},
		
		write {
			// One requested value for one attribute of one item.
			class AttributeUpdate {
				Handle handle;
				Object value;
			}
			
			// Attribute, then item type, then updates, so each deserializer receives all values
			// for one type in one batch.
			class AttributeUpdates {
				private final Map<AttributeInfo,Map<String,Collection<AttributeUpdate>>> fData;
				private final IItemService fService;
				
				AttributeUpdates(IItemService service) {
					fService = service;
					fData = new HashMap<AttributeInfo,Map<String,Collection<AttributeUpdate>>>();
				}
				
				void add(String attributeId, AttributeUpdate update) {
					AttributeInfo attribute = fService.getAttribute(attributeId);
					// An unknown attribute id aborts parsing; since saving happens only
					// afterwards, nothing is written.
					if (attribute == null) throw new IllegalArgumentException(attributeId);
					Map<String,Collection<AttributeUpdate>> map = fData.get(attribute);
					if (map == null) {
						map = new HashMap<String,Collection<AttributeUpdate>>();
						fData.put(attribute, map);
					}
					Collection<AttributeUpdate> updatesPerItemType = (Collection<AttributeUpdate>) map.get(update.handle.getItemType());
					if (updatesPerItemType == null) {
						updatesPerItemType = new ArrayList<AttributeUpdate>();
						map.put(update.handle.getItemType(), updatesPerItemType);
					}
					updatesPerItemType.add(update);
				}
			}
			
			protected void doHandleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
				// u is a JSON object mapping each handle value to an object of attribute id to new
				// value.
				String[] parameters = request.getParameterValues("u");
				if (parameters == null || parameters.length != 1) {
					throw new TeamRepositoryException("parameter u must appear exactly once");
				}
				IItemService itemService = (IItemService)service.getService(IItemService.class);
				AttributeUpdates attributeUpdates = new AttributeUpdates(itemService);
				JSONObject paramObject = (JSONObject)JSONObject.parse(new StringReader(parameters[0]));
				for (Iterator<Map.Entry<String,JSONObject>> iter = paramObject.entrySet().iterator();iter.hasNext();) {
					Map.Entry<String,JSONObject> next = iter.next();
					Handle handle = Handle.fromValue(next.getKey());
					for (Iterator<Map.Entry<String,Object>> rawValueIter = next.getValue().entrySet().iterator();rawValueIter.hasNext();) {
						Map.Entry<String,Object> rawUpdate = rawValueIter.next();
						AttributeUpdate attributeUpdate = new AttributeUpdate();
						attributeUpdate.handle = handle;
						attributeUpdate.value = rawUpdate.getValue();
						attributeUpdates.add(rawUpdate.getKey(), attributeUpdate);
					}
				}
				// Items are collected per item type across all attributes and saved only after
				// every deserialization has succeeded.
				Map<ItemType,List<Object>> pendingSaveItems = new HashMap<ItemType, List<Object>>();
				for (Iterator<Map.Entry<AttributeInfo,Map<String,Collection<AttributeUpdate>>>> updateIter = attributeUpdates.fData.entrySet().iterator();updateIter.hasNext();) {
					Map.Entry<AttributeInfo,Map<String,Collection<AttributeUpdate>>> attributeUpdate = updateIter.next();
					AttributeInfo attributeInfo = attributeUpdate.getKey();
					Map<String,Collection<AttributeUpdate>> value = attributeUpdate.getValue();
					for (Iterator<Map.Entry<String,Collection<AttributeUpdate>>> itemTypeUpates = value.entrySet().iterator();itemTypeUpates.hasNext();) {
						Map.Entry<String,Collection<AttributeUpdate>> next = itemTypeUpates.next();
						ItemType itemType = itemService.getItemType(next.getKey());
						if (itemType == null) {
							throw new TeamRepositoryException(String.format("%s IS NOT A ITEM TYPE", new Object[] { next.getKey() }));
						}
						if (!pendingSaveItems.containsKey(itemType)) {
							pendingSaveItems.put(itemType, new ArrayList<Object>());
						}
						Collection<AttributeUpdate> updates = next.getValue();
						JSONArray values = new JSONArray(updates.size());
						List<Handle> handles = new ArrayList<Handle>(updates.size());
						for (Iterator<AttributeUpdate> iterator = updates.iterator();iterator.hasNext();) {
							AttributeUpdate update = iterator.next();
							values.add(update.value);
							handles.add(update.handle);
						}
						// Each attribute group reads its own item objects, so a handle updated
						// under two attributes is added to the pending list twice.
						List<?> items = itemType.getItemResolver().readItems(handles, Collections.emptyList(), true);
						((IAttributeDeserializer) attributeInfo.getDeserializer(itemType)).deserializeValues(values, items);
						pendingSaveItems.get(itemType).addAll((List)items);
					}
				}
				
				// One writeItems call per item type; if a later writer fails, types written before
				// it stay saved.
				for (Iterator<Map.Entry<ItemType,List<Object>>> saveIter = pendingSaveItems.entrySet().iterator();saveIter.hasNext();) {
					Map.Entry<ItemType, List<Object>> entry = saveIter.next();
					IItemWriter<Object> itemWriter = (IItemWriter)entry.getKey().getItemWriter();
					if (itemWriter == null) {
						throw new TeamRepositoryException(String.format("NO WRITER FOR ITEM TYPE %s", new Object[] { entry.getKey().getIdentifier() }));
					}
					itemWriter.writeItems(entry.getValue());
				}
			}

			protected void doHandleException(ItemRestService service, HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR , e.getLocalizedMessage());
			}
		},
		
		/**
		 * Returns every item type with the identifier, short id and implementation of each
		 * attribute the item service reports for it.
		 */
		types {
			protected void doHandleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {

				JSONArray jsonArray = new JSONArray();
				Collection<ItemType> types = ((IItemService)service.getService(IItemService.class)).getAllItemTypes();
				for (ItemType type : types) {
					JSONObject json = new JSONObject();
					json.put("identifier", type.getIdentifier());
					json.put("shortId", type.getShortId());
					JSONArray attributes = new JSONArray();
					Collection<AttributeInfo> applicableAttributes = ((IItemService)service.getService(IItemService.class)).getAttributes(type);
					for (AttributeInfo info : applicableAttributes) {
						JSONObject attributeInfo = new JSONObject();
						attributeInfo.put("identifier", info.getIdentifier());
						attributeInfo.put("shortId", info.getShortId());
						attributeInfo.put("impl", info.getImplementation());
						attributes.add(attributeInfo);
					}
					json.put("attributes", attributes);
					jsonArray.add(json);
				}
				PrintWriter writer = response.getWriter();
				jsonArray.serialize(writer);
				writer.flush();
			}

			protected void doHandleException(ItemRestService service, HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR , e.getLocalizedMessage());
			}
		},
		
		/**
		 * Reloads attribute information in the item service and answers 200 with an empty body.
		 */
		_refreshInfo {
			protected void doHandleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response)
			    throws TeamRepositoryException, IOException {
				
				((IItemService)service.getService(IItemService.class)).reloadAttributeInfo();
				response.setStatus(200);;
			}

			protected void doHandleException(ItemRestService service, HttpServletRequest request, HttpServletResponse response,
			    Exception e) throws IOException {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR , e.getLocalizedMessage());
			}
		};
		
		/**
		 * Any Exception from doHandleRequest goes to the constant's own doHandleException;
		 * IOExceptions thrown there propagate to the caller.
		 */
		public void handleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				doHandleRequest(service, request, response);
			} catch (Exception e) {
				doHandleException(service, request, response, e);
			}
		}
		
		protected abstract void doHandleRequest(ItemRestService service, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException;
		protected abstract void doHandleException(ItemRestService service, HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException;
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.rtc.common.internal.service.web.items.IItemRestService#perform_POST(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(uri,request,response);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.rtc.common.internal.service.web.items.IItemRestService#perform_GET(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(uri,request,response);
	}
	
	/**
	 * The URI must equal a constant name exactly; null or an unknown name gets 400, the latter
	 * listing the legal names.
	 */
	protected void handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (uri == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "URI MUST BE PROVIDED");
			return;
		}
		RequestHandler handler;
		try {
			handler = RequestHandler.valueOf(RequestHandler.class, uri);
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, new StringBuilder("URI IS NOT KNOWN. LEGAL URIS ARE ").append(Arrays.toString(RequestHandler.values())).toString());
			return;
		}
		handler.handleRequest(this, request, response);
	}
}
