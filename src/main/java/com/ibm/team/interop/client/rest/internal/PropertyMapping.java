package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IPropertyMapping;
import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * Maps an external property to an item property
 */
public class PropertyMapping extends JSONObject implements IPropertyMapping {
	/**
	 * Constructs a <code>PropertyMapping</code>
	 */
	public PropertyMapping() {
		// Only the class name is set, so isIncoming and isOutgoing return false until those
		// properties are put.
		put(Item.QUALIFIED_CLASS_NAME, PropertyMapping.QUALIFIED_CLASS_NAME);
	}

	/**
	 * Constructs an instance from a {@link JSONObject}
	 * 
	 * @param other
	 */
	public PropertyMapping(JSONObject other) {
		// No class name is set here; the source's properties are kept as they are.
		super(other);
	}

	/**
	 * Returns the external property name
	 */
	public String getExternalPropertyName() {
		return (String) get(EXTERNAL_PROPERTY_NAME_PROPERTY);
	}

	/**
	 * Returns the item property name
	 */
	public String getItemPropertyName() {
		return (String) get(ITEM_PROPERTY_NAME_PROPERTY);
	}

	/**
	 * Returns whether the property should be synced from external values to
	 * item values
	 */
	public boolean isIncoming() {
		// The flag is stored as a string, so a Boolean value in the map throws ClassCastException.
		// A missing value gives false, and any text other than "true" (ignoring case) also gives
		// false.
		String incoming = (String) get(INCOMING_PROPERTY_NAME);
		if (incoming == null) {
			return false;
		}
		return Boolean.parseBoolean(incoming);
	}

	/**
	 * Returns whether the property should be synced from internal item values
	 * to external values
	 */
	public boolean isOutgoing() {
		// Same rules as isIncoming: string storage, false when missing, true only for the text
		// "true" in any case.
		String outgoing = (String) get(OUTGOING_PROPERTY_NAME);
		if (outgoing == null) {
			return false;
		}
		return Boolean.parseBoolean(outgoing);
	}

	/**
	 * The qualified class name of the PropertyMapping class
	 */
	static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:PropertyMapping"; //$NON-NLS-1$

	/**
	 * The name of the external property name
	 */
	private static final String EXTERNAL_PROPERTY_NAME_PROPERTY = "externalPropertyName"; //$NON-NLS-1$

	/**
	 * The name of the item (internal) property name
	 */
	private static final String ITEM_PROPERTY_NAME_PROPERTY = "itemPropertyName"; //$NON-NLS-1$

	/**
	 * The name of the incoming property name
	 */
	private static final String INCOMING_PROPERTY_NAME = "incoming"; //$NON-NLS-1$

	/**
	 * The name of the outgoing property name
	 */
	private static final String OUTGOING_PROPERTY_NAME = "outgoing"; //$NON-NLS-1$

	private static final long serialVersionUID = 560131162299896379L;
}
