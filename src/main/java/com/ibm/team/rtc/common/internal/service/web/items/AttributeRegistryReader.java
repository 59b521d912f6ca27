/*
 * Builds, on each start() call, an index of attribute metadata from two extension points:
 * server-side attribute providers contribute serializers and deserializers per item type, and
 * client-side contributions add an implementation string and applicable types. Both readers fill
 * one temporary map keyed by identifier, so contributions to the same identifier from either
 * source merge into one AttributeInfo. After reading, attributes are sorted by identifier and each
 * gets a hexadecimal short id equal to its sorted position. getAllAttributes runs start() itself,
 * but getAttribute and getAttributes only read fields that start() fills, so start() must have run
 * before them.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.rtc.common.internal.service.web.items.buildIn.EMFAttributeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the attribute extension registry and handles everything related to provider/serializer/deserializer
 * registration.
 *
 */
public class AttributeRegistryReader  {
	/**
	 * Maps each item type to the attributes registered for it, filled through addAttributeToType
	 * while start() runs.
	 */
	private Map<ItemType, Set<AttributeInfo>> fAttributeInfoByItemType;
	/**
	 * Ordered by identifier; the array index of each entry is its short id read as hexadecimal.
	 */
	private AttributeInfo[] fAttributeInfoByShortId;
	private Map<String, AttributeInfo> fAttributeInfoByIdentifier;
	private final IItemService fService;
	private final Log fLog;
	
	public AttributeRegistryReader(IItemService service) {
		fService = service;
		fLog = LogFactory.getLog(AttributeRegistryReader.class.getName());
	}

	/**
	 * Calls start() on every call, so all indexes and AttributeInfo objects are rebuilt and short
	 * ids reassigned; the result is a fixed-size list view over the new array.
	 */
	public Collection<AttributeInfo> getAllAttributes() {
		start();
		return Arrays.asList(fAttributeInfoByShortId);
	}
	
	/**
	 * The string is first parsed as a hexadecimal short id ("1a" gives index 26), and only if
	 * parsing fails is it looked up as a full identifier, so an identifier made only of hex digits
	 * is treated as a short id. Only NumberFormatException is caught, so a hex value at or beyond
	 * the attribute count throws.
	 */
	public AttributeInfo getAttribute(String identifier) {
		try {
			int idx = Integer.parseInt(identifier, 16);
			return fAttributeInfoByShortId[idx];
		} catch (NumberFormatException e) {
			return fAttributeInfoByIdentifier.get(identifier);
		}
	}

	/**
	 * Returns the stored set itself, or an immutable empty list when no attribute names the type.
	 */
	public Collection<AttributeInfo> getAttributes(ItemType itemType) {
		Collection<AttributeInfo> contributedAttributes = fAttributeInfoByItemType.get(itemType);
		return contributedAttributes == null ? Collections.<AttributeInfo>emptyList() : contributedAttributes;
	}
	
	/**
	 * Each call replaces the by-type map and builds fresh AttributeInfo objects from scratch.
	 */
	synchronized void start() {
		fAttributeInfoByItemType = new HashMap<ItemType, Set<AttributeInfo>>();
		final Map<String, AttributeInfo> attributeCache = new HashMap<String, AttributeInfo>();
		
		ExtensionRegistryReader<Void> serverAttributeReader =
			new ExtensionRegistryReader<Void>(
			"com.ibm.team.rtc.common.service", "attributeProvider") //$NON-NLS-1$ //$NON-NLS-2$
		{
			@Override
			protected Void handleExtensionAdded(IConfigurationElement element) throws Exception {
				IConfigurationElement[] extensionServices = element.getChildren("extensionService"); //$NON-NLS-1$
				for (IConfigurationElement child : extensionServices) {
					
					// Create a descriptor and start it ... this will instantiate an instance of the attribute provider
					ExtensionServiceElementDescriptor<IAttributeProvider> descriptor = new ExtensionServiceElementDescriptor<IAttributeProvider>(child, IAttributeProvider.class);;
					// A provider that fails to start is logged and skipped; the remaining
					// extensionService children are still processed.
					try {
						descriptor.start();
					} catch (Exception e) {
						logException(e);
						continue;
					}
					IAttributeProvider provider = descriptor.getImplementation();
					
					// First handle all the serailizers
					Collection<IAttributeSerializer<?>> serializers = provider.getSerializers();
					if (serializers != null) {
						for (IAttributeSerializer<?> serializer : serializers) {
							AttributeInfo info = getOrCreateAttributeInfo(attributeCache, serializer.getIdentifier());
							Collection<ItemType> itemTypes = serializer.getApplicableItemTypes();
							for (ItemType type : itemTypes) {
								addAttributeToType(info, type);
								// Precedence per item type: an empty slot takes the serializer, a
								// default EMF serializer is replaced by any other one, a default
								// arriving after a specific one is ignored, and a second instance
								// of the same class is ignored. Two different non-default classes
								// for one attribute and type throw, which aborts reading this
								// extension.
								IAttributeSerializer<?> old = info.getSerializer(type);
								if (old == null) {
									info.putSerializer(type, serializer);
								} else if (old instanceof EMFAttributeProvider.EMFAttributeSerializer){
									fLog.info(String.format("[%s] REPLACED default serializer with [%s<<%s>>]", type.getIdentifier(), serializer.getIdentifier(), serializer.getClass().getName()));
									info.putSerializer(type, serializer);
								} else if (serializer instanceof EMFAttributeProvider.EMFAttributeSerializer) {
									fLog.info(String.format("[%s] IGNORE default serializer because there is a more specific one", type.getIdentifier()));
								} else if (old.getClass().equals(serializer.getClass())) {
									fLog.info(String.format("[%s] IGNORE the serializer because it is already set", type.getIdentifier()));
								} else {
									fLog.warn(String.format("Type identifier: [%s] IGNORE the serializer. This is probably an invalid attribute identifier [%s].", 
											type.getIdentifier(), info.getIdentifier()));
									/* do not allow
									 * two different (non default) serializers for the same itemtype and the same attribute
									 */
									throw new IllegalStateException();
								}
							}
						}
					}
					
					// Second, deserializers must not be overridden.
					Collection<IAttributeDeserializer<?>> deserializers = provider.getDeserializers();
					if (deserializers != null) {
						for (IAttributeDeserializer<?> deserializer : deserializers) {
							AttributeInfo info = getOrCreateAttributeInfo(attributeCache, deserializer.getIdentifier());
							Collection<ItemType> itemTypes = deserializer.getApplicableItemTypes();
							for (ItemType type : itemTypes) {
								addAttributeToType(info, type);
								IAttributeDeserializer<?> old = info.getDeserializer(type);
								// Unlike serializers, any second deserializer for the same
								// attribute and item type throws, even if it is of the same class.
								if (old != null) {
									/* do not allow
									 * two deserializers for the same itemtype and the same attribute
									 */
									throw new IllegalStateException();
								}
								info.putDeserializer(type, deserializer);
							}
						}
					}
				}
				
				return null;
			}
		};
		
		ExtensionRegistryReader<Void> clientAttributeReader =
			new ExtensionRegistryReader<Void>(
			"com.ibm.team.rtc.foundation.web.ui", "clientSideAttribute") //$NON-NLS-1$ //$NON-NLS-2$
		{
			private static final String ID = "id"; //$NON-NLS-1$
			private static final String IMPL = "implementation"; //$NON-NLS-1$
			private static final String APPLICABLE_TYPES = "applicableType"; //$NON-NLS-1$
			
			@Override
			protected Void handleExtensionAdded(IConfigurationElement element) throws Exception {
				
				String identifier = element.getAttribute(ID);
				String impl = element.getAttribute(IMPL);
				
				// Both the id and implementation attributes are required; otherwise the element is
				// logged and contributes nothing.
				if (identifier != null && impl != null) {
					AttributeInfo info = getOrCreateAttributeInfo(attributeCache, identifier);
					info.setImplementation(impl);
					
					// Add applicable types
					IConfigurationElement[] applicableTypes = element.getChildren(APPLICABLE_TYPES);
					for (int j=0; j<applicableTypes.length; j++ ) {
						String itemTypeId = applicableTypes[j].getAttribute(ID);
						ItemType type = fService.getItemType(itemTypeId);
						
						// An unknown item type is only logged; the attribute stays in the cache
						// with its implementation set.
						if (type != null) {
							addAttributeToType(info, type);
						} else {
							logError(String.format(
									"ITEM TYPE %s for ATTRIBUTE %s IS *UNKNOWN*", //$NON-NLS-1$
									itemTypeId, 
									info.getIdentifier()));
						}
					}
				} else {
					logError(String.format(
							"INVALID CLIENT SIDE ATTRIBUTE CONTRIBUTED FROM %s", //$NON-NLS-1$
							element.getContributor().getName()));
				}
				return null;
			}
		};
		// Each reader runs to completion in turn, both filling the shared attributeCache before
		// sorting.
		serverAttributeReader.start();
		serverAttributeReader.stop();
		clientAttributeReader.start();
		clientAttributeReader.stop();
		
		// let's sort all the attributes based on ids
		ArrayList<AttributeInfo> list = new ArrayList<AttributeInfo>(attributeCache.values());
		// sort id's ascending by identifier
		Collections.sort(list, new Comparator<AttributeInfo>() {
			public int compare(AttributeInfo left, AttributeInfo right) {
				return left.getIdentifier().compareTo(right.getIdentifier());
			}
		});
		
		int len = list.size();
		// Sized as len / 0.75 so len entries fit without rehashing at the default load factor,
		// e.g. 30 attributes give capacity 40.
		fAttributeInfoByIdentifier = new HashMap<String, AttributeInfo>((int) (len / .75));
		fAttributeInfoByShortId = new AttributeInfo[len];		
		ListIterator<AttributeInfo> iter = list.listIterator();
		while (iter.hasNext()) {
			// nextIndex() is read before next(), so idx is the position of the element about to be
			// returned; the attribute at position 26 gets short id "1a".
			int idx = iter.nextIndex();
			AttributeInfo next = iter.next();
			next.setShortId(Integer.toHexString(idx));
			fAttributeInfoByShortId[idx] = next;
			fAttributeInfoByIdentifier.put(next.getIdentifier(), next);
		}
		// The local map is emptied; the AttributeInfo objects stay reachable through the three
		// fields.
		attributeCache.clear();
	}

	/**
	 * Returns the entry for the identifier, creating and storing an empty one on first use so
	 * later contributions merge into it.
	 */
	private AttributeInfo getOrCreateAttributeInfo(Map<String, AttributeInfo> attributeInfo, String identifier) {
		AttributeInfo info = attributeInfo.get(identifier);
		if (info == null) {
			info = new AttributeInfo(identifier);
			attributeInfo.put(identifier, info);
		}
		return info;
	}

	/**
	 * Creates the set for a type on first use; adding the same info again for that type leaves the
	 * set unchanged.
	 */
	private void addAttributeToType(AttributeInfo info, ItemType type) throws TeamRepositoryException {
		Set<AttributeInfo> collection = fAttributeInfoByItemType.get(type);
		if (collection == null) {
			collection = new HashSet<AttributeInfo>();
			fAttributeInfoByItemType.put(type, collection);
		}
		collection.add(info);
	}
}
