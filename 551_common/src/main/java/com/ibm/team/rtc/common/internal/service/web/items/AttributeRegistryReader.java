/*
 * Builds lookup tables from extension-registry contributions, mapping attribute identifiers, hex
 * short ids and item types to AttributeInfo entries. start runs two extension readers in order:
 * server-side attribute providers first, then client-side attribute declarations. Both readers
 * fill one identifier-keyed cache, so the two kinds share a single AttributeInfo per identifier.
 * It then sorts all entries by identifier, gives each its list position as a hex short id, and
 * fills the array and map that getAttribute and getAllAttributes read. getAttribute and
 * getAttributes only read the tables, so start must have run before them.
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

public class AttributeRegistryReader {

	/**
	 * Filled by addAttributeToType during start. Each item type maps to the set of attributes
	 * contributed for it; since AttributeInfo equality is by identifier, the set holds no
	 * duplicates.
	 */
	private Map<ItemType, Set<AttributeInfo>> fAttributeInfoByItemType;

	/**
	 * Indexed by the numeric value of the short id, so slot i holds the entry whose short id is
	 * Integer.toHexString(i).
	 */
	private AttributeInfo[] fAttributeInfoByShortId;

	private Map<String, AttributeInfo> fAttributeInfoByIdentifier;

	private final IItemService fService;
	private final Log fLog;

	public AttributeRegistryReader(IItemService service) {
		this.fService = service;
		this.fLog = LogFactory.getLog(AttributeRegistryReader.class.getName());
	}

	/**
	 * Rebuilds all three tables on every call, each time with new AttributeInfo objects, and
	 * returns a fixed-size list view over the short-id array.
	 */
	public Collection<AttributeInfo> getAllAttributes() {
		start();
		return Arrays.asList(this.fAttributeInfoByShortId);
	}

	public AttributeInfo getAttribute(String identifier) {
		// An identifier that parses as base 16 is always looked up as a short id; for example "1a"
		// reads slot 26. Only strings that fail to parse fall back to the full-identifier map.
		try {
			final int idx = Integer.parseInt(identifier, 16);
			return this.fAttributeInfoByShortId[idx];
		} catch (NumberFormatException e) {
			return this.fAttributeInfoByIdentifier.get(identifier);
		}
	}

	public Collection<AttributeInfo> getAttributes(ItemType itemType) {
		final Collection<AttributeInfo> contributedAttributes = this.fAttributeInfoByItemType.get(itemType);
		// An item type with no contributed attributes gets an empty list rather than null.
		return (contributedAttributes == null) ? Collections.<AttributeInfo> emptyList() : contributedAttributes;
	}

	synchronized void start() {

		// A fresh map replaces the earlier one, so entries from a previous run are dropped before
		// the readers add to it.
		fAttributeInfoByItemType = new HashMap<ItemType, Set<AttributeInfo>>();
		final Map<String, AttributeInfo> attributeCache = new HashMap<String, AttributeInfo>();

		final ExtensionRegistryReader<Void> serverAttributeReader = new ExtensionRegistryReader<Void>(
				"com.ibm.team.rtc.common.service", "attributeProvider") {

			@Override
			protected Void handleExtensionAdded(IConfigurationElement element) throws Exception {

				final IConfigurationElement[] children = element.getChildren("extensionService");
				for (IConfigurationElement child : children) {
					ExtensionServiceElementDescriptor<IAttributeProvider> descriptor = new ExtensionServiceElementDescriptor<IAttributeProvider>(child, IAttributeProvider.class);
					// A provider whose descriptor fails to start is logged and skipped; the other
					// extensionService children still load.
					try {
						descriptor.start();
					} catch (Exception e) {
						logException(e);
						continue;
					}
					final IAttributeProvider provider = descriptor.getImplementation();

					final Collection<IAttributeSerializer<?>> serializers = provider.getSerializers();
					if (serializers != null) {
						for (IAttributeSerializer<?> serializer : serializers) {
							final AttributeInfo info = getOrCreateAttributeInfo(attributeCache, serializer.getIdentifier());
							final Collection<ItemType> itemTypes = serializer.getApplicableItemTypes();
							for (ItemType type : itemTypes) {
								addAttributeToType(info, type);
								// Rules per item type: the first serializer is stored. A stored
								// EMFAttributeSerializer is replaced by any other serializer,
								// while a new EMFAttributeSerializer never replaces a specific
								// one. A second instance of the same class is ignored, and two
								// different non-default classes raise IllegalStateException.
								IAttributeSerializer<?> old = info.getSerializer(type);
								if (old == null) {
									info.putSerializer(type, serializer);
								} else if (old instanceof EMFAttributeProvider.EMFAttributeSerializer) {
									fLog.info(String.format("[%s] REPLACED default serializer with [%s<<%s>>]",
											new Object[] { type.getIdentifier(), serializer.getIdentifier(), serializer.getClass().getName() }));

									info.putSerializer(type, serializer);
								} else if (serializer instanceof EMFAttributeProvider.EMFAttributeSerializer) {
									fLog.info(String.format("[%s] IGNORE default serializer because there is a more specific one",
											new Object[] { type.getIdentifier() }));
								} else if (old.getClass().equals(serializer.getClass())) {
									fLog.info(String.format("[%s] IGNORE the serializer because it is already set", new Object[] { type.getIdentifier() }));

								} else {
									throw new IllegalStateException();
								}
							}
						}
					}

					final Collection<IAttributeDeserializer<?>> deserializers = provider.getDeserializers();
					if (deserializers != null) {
						for (IAttributeDeserializer<?> deserializer : deserializers) {
							final AttributeInfo info = getOrCreateAttributeInfo(attributeCache, deserializer.getIdentifier());
							final Collection<ItemType> itemTypes = deserializer.getApplicableItemTypes();
							for (ItemType type : itemTypes) {
								addAttributeToType(info, type);
								IAttributeDeserializer<?> old = info.getDeserializer(type);
								// Unlike serializers, any second deserializer for the same
								// identifier and item type raises IllegalStateException.
								if (old == null) {
									info.putDeserializer(type, deserializer);
								} else {
									throw new IllegalStateException();
								}
							}
						}
					}

				}
				return null;
			}
		};

		final ExtensionRegistryReader<Void> clientAttributeReader = new ExtensionRegistryReader<Void>(
				"com.ibm.team.rtc.foundation.web.ui", "clientSideAttribute") {

			private static final String ID = "id";
			private static final String IMPL = "implementation";
			private static final String APPLICABLE_TYPES = "applicableType";

			@Override
			protected Void handleExtensionAdded(IConfigurationElement element) throws Exception {
				final String identifier = element.getAttribute(ID);
				final String impl = element.getAttribute(IMPL);
				// Both the id and implementation attributes are required; an incomplete element is
				// logged and skipped before any entry is created.
				if (identifier == null || impl == null) {
					logError(String.format("INVALID CLIENT SIDE ATTRIBUTE CONTRIBUTED FROM %s", element.getContributor().getName()));
					return null;
				}
				final AttributeInfo info = getOrCreateAttributeInfo(attributeCache, identifier);
				// The server reader has already run, so this throws IllegalStateException when the
				// same identifier has already received a serializer.
				info.setImplementation(impl);
				final IConfigurationElement[] applicableTypes = element.getChildren(APPLICABLE_TYPES);
				for (int j = 0; j < applicableTypes.length; j++) {
					final String itemTypeId = applicableTypes[j].getAttribute(ID);
					final ItemType type = fService.getItemType(itemTypeId);
					// An unknown item type id is logged and skipped; the attribute keeps its other
					// applicable types.
					if (type != null) {
						addAttributeToType(info, type);
					} else {
						logError(String.format("ITEM TYPE %s for ATTRIBUTE %s IS *UNKNOWN*", itemTypeId, info.getIdentifier()));
					}
				}
				return null;
			}
		};

		// Server providers are read before client declarations, so an identifier claimed by both
		// fails in setImplementation rather than in putSerializer.
		serverAttributeReader.start();
		serverAttributeReader.stop();
		clientAttributeReader.start();
		clientAttributeReader.stop();

		final ArrayList<AttributeInfo> list = new ArrayList<AttributeInfo>(attributeCache.values());
		// Sorting by identifier makes the short ids depend only on the set of identifiers, not on
		// map or registry order.
		Collections.sort(list, new Comparator<AttributeInfo>() {
			public int compare(AttributeInfo left, AttributeInfo right) {
				return left.getIdentifier().compareTo(right.getIdentifier());
			}
		});

		final int len = list.size();
		// Sized so len entries stay under the default 0.75 load factor without resizing; for 30
		// attributes the capacity is 40.
		this.fAttributeInfoByIdentifier = new HashMap<String, AttributeInfo>((int) (len / 0.75));
		this.fAttributeInfoByShortId = new AttributeInfo[len];

		// short ids are the hex positions in the identifier-sorted list
		final ListIterator<AttributeInfo> iter = list.listIterator();
		while (iter.hasNext()) {
			final int idx = iter.nextIndex();
			final AttributeInfo next = iter.next();
			// Index 0 gives "0", index 10 gives "a" and index 255 gives "ff"; each index matches
			// the array slot filled on the next line.
			next.setShortId(Integer.toHexString(idx));
			this.fAttributeInfoByShortId[idx] = next;
			this.fAttributeInfoByIdentifier.put(next.getIdentifier(), next);
		}

		attributeCache.clear();

	}

	private AttributeInfo getOrCreateAttributeInfo(Map<String, AttributeInfo> attributeInfo, String identifier) {
		AttributeInfo info = attributeInfo.get(identifier);
		if (info == null) {
			info = new AttributeInfo(identifier);
			attributeInfo.put(identifier, info);
		}
		return info;
	}

	/**
	 * Creates the set for a type on first use; adding the same attribute twice for one type leaves
	 * a single entry.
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
