/*
 * Holds everything registered for one attribute identifier: its hex short id, plus either a
 * client-side implementation string or per-item-type serializers and deserializers. The setters
 * keep these two kinds apart. Equality and hash use the identifier alone, so sets and maps treat
 * two instances with the same identifier as one.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import java.util.HashMap;
import java.util.Map;

public class AttributeInfo {

	private final String fIdentifier;
	private String fShortId;
	private String fImplementation;

	private final Map<ItemType, IAttributeSerializer<?>> fSerializers;
	private final Map<ItemType, IAttributeDeserializer<?>> fDeserializers;

	public AttributeInfo(String identifier) {
		this.fIdentifier = identifier;
		// Each map holds at most one entry per item type, keyed by the type.
		this.fSerializers = new HashMap<ItemType, IAttributeSerializer<?>>(6);
		this.fDeserializers = new HashMap<ItemType, IAttributeDeserializer<?>>(6);
	}

	public String getIdentifier() {
		return this.fIdentifier;
	}

	void setShortId(String value) {
		// The short id may be assigned only once; a second call throws IllegalStateException.
		if (this.fShortId != null) {
			throw new IllegalStateException();
		} else {
			this.fShortId = value;
		}
	}

	String getShortId() {
		return this.fShortId;
	}

	void setImplementation(String implementation) {
		// An implementation can be set only while no serializer is registered; otherwise this
		// throws.
		if (!this.fSerializers.isEmpty()) {
			throw new IllegalStateException();
		} else {
			this.fImplementation = implementation;
		}
	}

	public String getImplementation() {
		return this.fImplementation;
	}

	void putSerializer(ItemType itemType, IAttributeSerializer<?> serializer) {
		// Rejected once an implementation has been set; a later put for the same item type
		// replaces the earlier serializer.
		if (this.fImplementation != null) {
			throw new IllegalStateException("CLIENT SIDE ATTRIBUTE CAN NOT HAVE A SERIALZIER");
		}
		fSerializers.put(itemType, serializer);
	}

	public IAttributeSerializer<?> getSerializer(ItemType itemType) {
		return this.fSerializers.get(itemType);
	}

	void putDeserializer(ItemType itemType, IAttributeDeserializer<?> deserializer) {
		if (this.fImplementation != null) {
			throw new IllegalStateException("CLIENT SIDE ATTRIBUTE CAN NOT HAVE A DESERIALZIER");
		}
		fDeserializers.put(itemType, deserializer);
	}

	public IAttributeDeserializer<?> getDeserializer(ItemType itemType) {
		return this.fDeserializers.get(itemType);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof AttributeInfo)) {
			return false;
		} else {
			final AttributeInfo other = (AttributeInfo) obj;
			return getIdentifier().equals(other.getIdentifier());
		}
	}

	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}

}
